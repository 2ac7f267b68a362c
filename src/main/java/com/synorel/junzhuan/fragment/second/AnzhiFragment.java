/*
 * Shows a paged topic list for one board on top of the loading flow in BaseFragment.
 * loadDataFromServer fetches the first page from Constants.anzhiUrl and reports failure when it is
 * empty. createSuccessView binds mDataList to a pull-to-refresh list and wires up two actions. A
 * tap records the topic's content URL as read and opens TopicContentActivity. A pull at the bottom
 * fetches the next page on a background pool and appends it on the UI thread. onActivityCreated
 * starts the server load only while no topics are held.
 */
package com.synorel.junzhuan.fragment.second;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synorel.junzhuan.R;
import com.synorel.junzhuan.TopicContentActivity;
import com.synorel.junzhuan.adapter.TopicListAdapter;
import com.synorel.junzhuan.bean.TopicInfo;
import com.synorel.junzhuan.fragment.BaseFragment;
import com.synorel.junzhuan.netdao.TopicListDao;
import com.synorel.junzhuan.utils.Constants;
import com.synorel.junzhuan.utils.SPUtils;
import com.synorel.junzhuan.utils.ThreadManager;
import com.synorel.junzhuan.utils.UiUtils;
import com.synorel.junzhuan.view.LoadingView;

import java.util.List;

public class AnzhiFragment extends BaseFragment {
    private PullToRefreshListView mPlv;
    /**
     * Shared by the adapter, the click handler and the load-more task. Load-more appends to this
     * same list in place, so the adapter sees the new rows.
     */
    private List<TopicInfo> mDataList;
    private BaseAdapter mAdapter;
    /**
     * Created in loadDataFromServer, and created lazily by the load-more task if it is still null.
     */
    private TopicListDao mDao;

    @Override
    public void onResume() {
        super.onResume();
        if(mDataList!=null&&mDataList.size()>0){
        }
    }

    @Override
    public LoadingView.LoadingState loadDataFromServer() {
        mDao = new TopicListDao();
        mDataList = mDao.getTopicListFromServer(Constants.anzhiUrl);
        // An empty first page counts as LOAD_FAILED, and any topics count as LOAD_SUCCESS.
        return mDataList.size() == 0? LoadingView.LoadingState.LOAD_FAILED: LoadingView.LoadingState.LOAD_SUCCESS;
    }

    @Override
    public View createSuccessView() {
        View rootView = View.inflate(getContext(), R.layout.topic_plv, null);
        mPlv = (PullToRefreshListView) rootView.findViewById(R.id.pLv);
        mAdapter = new TopicListAdapter(getContext(), mDataList);
        mPlv.setAdapter(mAdapter);
        // With PULL_FROM_END only a pull at the bottom fires onRefresh, so here it acts as "load
        // more" rather than a reload.
        mPlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List-view positions are one ahead of mDataList indices, so row position 1 maps
                // to mDataList.get(0).
                TopicInfo topicInfo = mDataList.get(position-1);
                // The read record is one string of content URLs, each followed by "##". For
                // example, "" becomes "u1##" after tapping u1, and tapping u1 again leaves it
                // unchanged because contains already finds it.
                String readedTopics = SPUtils.getFromSP("readedTopics");
                if(!readedTopics.contains(topicInfo.contentUrl)){
                    SPUtils.saveToSP("readedTopics",readedTopics+ topicInfo.contentUrl +"##");
                }
                // Redraws the rows after the read record may have changed, before leaving for the
                // content screen.
                mAdapter.notifyDataSetChanged();
                Intent intent = new Intent(getContext(),TopicContentActivity.class);
                intent.putExtra("bartitle","安置交流");
                intent.putExtra("topicInfo",topicInfo);
                startActivity(intent);
            }
        });
        /**
         * 加载更多
         */
        mPlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mPlv.getLoadingLayoutProxy().setRefreshingLabel("正在加载...嘿咻嘿咻");
                mPlv.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                mPlv.getLoadingLayoutProxy().setReleaseLabel("松手开始加载");
                ThreadManager.getInstance().createLongPool().execute(new Runnable() {
                    // A field on the worker runnable, so the UI-thread runnable nested inside it
                    // can read the fetched page.
                    private List<TopicInfo> moreList;

                    @Override
                    public void run() {
                        if(mDao==null){
                            mDao = new TopicListDao();
                        }
                        // The next page's path comes from the last loaded topic and is prefixed
                        // with Constants.baseUrl. If it is null, moreList stays null and the
                        // "没有更多了" toast is shown.
                        String loadMoreUrl = mDataList.get(mDataList.size() - 1).nextPageUrl;
                        if(loadMoreUrl!=null){
                            moreList = mDao.getTopicListFromServer(Constants.baseUrl+loadMoreUrl);
                        }
                        // Changes to the list and the adapter are posted back to the UI thread
                        // rather than made on the pool thread.
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(moreList==null||moreList.size()==0){
                                    Toast.makeText(getContext(),"没有更多了",Toast.LENGTH_SHORT).show();
                                }else {
                                    mDataList.addAll(moreList);
                                    // Drops this runnable's reference once the items have been
                                    // copied into mDataList.
                                    moreList = null;
                                    mAdapter.notifyDataSetChanged();
                                    Toast.makeText(getContext(),"加载成功",Toast.LENGTH_SHORT).show();
                                }
                                // Called in both branches, so the bottom loading indicator is
                                // dismissed whether or not new topics arrived.
                                mPlv.onRefreshComplete();
                            }
                        });
                    }
                });

            }
        });
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Skips the server load when topics are already held, for example when the view is
        // recreated while this fragment still has its list.
        if(mDataList==null||mDataList.size() <=0){
            showViewFromServer();
        }
    }
}
