/*
 * Loads the topic list from Constants.zizhuUrl, shows it in a pull-to-refresh list, opens a tapped
 * topic and appends the next page when the list is pulled up from its end. loadDataFromServer
 * fills mDataList before createSuccessView wraps that same list in the adapter. The click handler
 * and the load-more task then read it, and load-more appends to it in place. onActivityCreated
 * starts the server load only while mDataList is null or empty.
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

/**
 * 自主择业
 */
public class ZizhuFragment extends BaseFragment {

    private TopicListDao mDao;
    /**
     * One list object is shared by the adapter, the click handler and load-more, so appending to
     * it and calling notifyDataSetChanged is enough to show new rows.
     */
    private List<TopicInfo> mDataList;
    private PullToRefreshListView mPlv;
    private BaseAdapter mAdapter;

    /**
     * TopicListDao.getTopicListFromServer returns an empty list rather than null when fetching or
     * parsing fails, so size() is safe here and zero items counts as a failed load.
     */
    @Override
    public LoadingView.LoadingState loadDataFromServer() {
        mDao = new TopicListDao();
        mDataList = mDao.getTopicListFromServer(Constants.zizhuUrl);
        return mDataList.size()==0?LoadingView.LoadingState.LOAD_FAILED: LoadingView.LoadingState.LOAD_SUCCESS;

    }

    @Override
    public View createSuccessView() {

        View rootView = View.inflate(getContext(), R.layout.topic_plv,null);
        mPlv = (PullToRefreshListView) rootView.findViewById(R.id.pLv);
        mAdapter = new TopicListAdapter(getContext(),mDataList);
        mPlv.setAdapter(mAdapter);
        // Only pulling up from the bottom triggers onRefresh, so the gesture is used to load more
        // rather than to reload the first page.
        mPlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // 设置条目点击事件
        mPlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are offset by one header row, so position 1 maps to mDataList index 0.
                TopicInfo topicInfo = mDataList.get(position-1);
                //保存到SP, 表示已经阅读过的新闻
                String readedTopics= SPUtils.getFromSP("readedTopics");
                // The read record is one string with each URL followed by "##"; the substring
                // check keeps a URL from being appended twice.
                if (!readedTopics.contains(topicInfo.contentUrl)) {
                    //这篇新闻没有读过, 保存记录.
                    SPUtils.saveToSP("readedTopics", readedTopics+topicInfo.contentUrl+"##");
                }
                //刷新列表中item的点击效果
                mAdapter.notifyDataSetChanged();

                //跳转到帖子详情页
                Intent contentIntent = new Intent(getContext(),TopicContentActivity.class);
                // The detail screen gets a fixed bar title plus the whole TopicInfo, so TopicInfo
                // must be storable in an Intent extra.
                contentIntent.putExtra("bartitle","自主择业");
                contentIntent.putExtra("topicInfo",topicInfo);
                startActivity(contentIntent);
            }
        });

        // 设置上拉刷新监听
        mPlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mPlv.getLoadingLayoutProxy().setRefreshingLabel("正在加载...嘿咻嘿咻");
                mPlv.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                mPlv.getLoadingLayoutProxy().setReleaseLabel("松手开始加载");
                //子线程加载网络数据
                ThreadManager.getInstance().createLongPool().execute(new Runnable() {
                    // Kept as a field so the nested UI-thread Runnable can read the background
                    // result; it stays null when there is no next-page URL.
                    private List<TopicInfo> moreList;

                    @Override
                    public void run() {
                        if (mDao == null) {
                            mDao = new TopicListDao();
                        }
                        //下一页的网址在最后一个帖子的nextPageUrl属性里记录着
                        String loadMoreUrl = mDataList.get(mDataList.size()-1).nextPageUrl;
                        if (loadMoreUrl!=null) {
                            // The stored href is relative, so it is prefixed with
                            // Constants.baseUrl.
                            moreList = mDao.getTopicListFromServer(Constants.baseUrl+loadMoreUrl);
                        }

                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null result (no next page) and an empty result (fetch failed
                                // or nothing parsed) both show "no more".
                                if (moreList!=null&&moreList.size()!=0) {
                                    mDataList.addAll(moreList);
                                    mAdapter.notifyDataSetChanged();
                                    Toast.makeText(getContext(), "加载成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                                }
                                // Called on both branches so the footer loading indicator is
                                // dismissed whether or not data arrived.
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
        // When data is already held, the existing list is reused and no request is made.
        if (mDataList!=null&&mDataList.size()>0) {
        } else {
            showViewFromServer();
        }

    }
}
