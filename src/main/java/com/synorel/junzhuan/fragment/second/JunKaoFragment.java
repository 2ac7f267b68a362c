/*
 * Lists the topics fetched from Constants.junkaoUrl in a list that loads more when pulled at the
 * bottom. loadDataFromServer sets mDao and mDataList, and createSuccessView binds mDataList to a
 * TopicListAdapter. A bottom pull fetches the page named by the last topic's nextPageUrl on a pool
 * thread and appends it on the UI thread. No row click handler is set, so tapping a topic opens
 * nothing.
 */
package com.synorel.junzhuan.fragment.second;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synorel.junzhuan.R;
import com.synorel.junzhuan.adapter.TopicListAdapter;
import com.synorel.junzhuan.bean.TopicInfo;
import com.synorel.junzhuan.fragment.BaseFragment;
import com.synorel.junzhuan.netdao.TopicListDao;
import com.synorel.junzhuan.utils.Constants;
import com.synorel.junzhuan.utils.ThreadManager;
import com.synorel.junzhuan.utils.UiUtils;
import com.synorel.junzhuan.view.LoadingView;

import java.util.List;

public class JunKaoFragment extends BaseFragment {
    private PullToRefreshListView mPlv;
    /**
     * Backs the adapter directly. Load-more grows this list in place.
     */
    private List<TopicInfo> mDataList;
    private BaseAdapter mAdapter;
    private TopicListDao mDao;

    @Override
    public LoadingView.LoadingState loadDataFromServer() {
        mDao = new TopicListDao();
        mDataList = mDao.getTopicListFromServer(Constants.junkaoUrl);
        // Only a null result counts as LOAD_FAILED. An empty list returns LOAD_SUCCESS, unlike the
        // other board fragments, which test size() == 0.
        return mDataList == null? LoadingView.LoadingState.LOAD_FAILED: LoadingView.LoadingState.LOAD_SUCCESS;
    }

    @Override
    public View createSuccessView() {
        View rootView = View.inflate(getContext(), R.layout.topic_plv, null);
        mPlv = (PullToRefreshListView) rootView.findViewById(R.id.pLv);
        mAdapter = new TopicListAdapter(getContext(), mDataList);
        mPlv.setAdapter(mAdapter);
        // PULL_FROM_END limits the gesture to the bottom of the list, where it triggers the
        // next-page fetch.
        mPlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mPlv.getLoadingLayoutProxy().setRefreshingLabel("正在加载...嘿咻嘿咻");
                mPlv.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                mPlv.getLoadingLayoutProxy().setReleaseLabel("松手开始加载");
                // The network fetch runs on the long-task pool from ThreadManager, not on the UI
                // thread.
                ThreadManager.getInstance().createLongPool().execute(new Runnable() {
                    private List<TopicInfo> moreList;

                    @Override
                    public void run() {
                        if(mDao==null){
                            mDao = new TopicListDao();
                        }
                        // The next page's relative path is read from the last loaded topic and
                        // joined to Constants.baseUrl before fetching.
                        String loadMoreUrl = mDataList.get(mDataList.size() - 1).nextPageUrl;
                        if(loadMoreUrl!=null){
                            moreList = mDao.getTopicListFromServer(Constants.baseUrl+loadMoreUrl);
                        }
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty next page ends in the "没有更多了" toast. Otherwise
                                // the topics are appended and the adapter is notified.
                                if(moreList==null||moreList.size()==0){
                                    Toast.makeText(getContext(),"没有更多了",Toast.LENGTH_SHORT).show();
                                }else {
                                    mDataList.addAll(moreList);
                                    mAdapter.notifyDataSetChanged();
                                    Toast.makeText(getContext(),"加载成功",Toast.LENGTH_SHORT).show();
                                }
                                // Always ends the refreshing state, whether or not topics were
                                // appended.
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
        // Starts the server load only when no topics are held yet.
        if(mDataList==null||mDataList.size() <=0){
            showViewFromServer();
        }
    }
}
