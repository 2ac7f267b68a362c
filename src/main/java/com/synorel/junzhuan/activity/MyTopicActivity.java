/*
 * Loads the list returned for the my-topics URL into a pull-to-refresh list, and opens a tapped
 * topic in TopicContentActivity unless its type is "grey", in which case only a toast is shown.
 * loadDataFromServer fills mDataList. createSuccessView needs that list already filled, because it
 * hands it to the adapter and reads it on every click and every load. Pulling up at the end of the
 * list fetches the page named by the last item's nextPageUrl on a pooled thread, then appends the
 * results and notifies the adapter on the UI thread.
 */
package com.synorel.junzhuan.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synorel.junzhuan.BaseActivity;
import com.synorel.junzhuan.R;
import com.synorel.junzhuan.TopicContentActivity;
import com.synorel.junzhuan.adapter.TopicListAdapter;
import com.synorel.junzhuan.bean.TopicInfo;
import com.synorel.junzhuan.netdao.TopicListDao;
import com.synorel.junzhuan.utils.Constants;
import com.synorel.junzhuan.utils.ThreadManager;
import com.synorel.junzhuan.utils.UiUtils;
import com.synorel.junzhuan.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MyTopicActivity extends BaseActivity {
    private PullToRefreshListView mPlv;
    private List<TopicInfo> mDataList;
    private BaseAdapter mAdapter;
    private TopicListDao mDao;

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the onPause call below so the analytics agent can time how long this screen
        // stays visible.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void initView() {
        getSupportActionBar().setTitle("我的帖子");
    }

    @Override
    public LoadingView.LoadingState loadDataFromServer() {
        TopicListDao dao = new TopicListDao();
        String url = Constants.getMyTopicUrl();
        mDataList = dao.getMyTopicList(url);
        // An empty first page counts as LOAD_FAILED, so a user with no topics gets the failed
        // state rather than an empty list.
        return mDataList.size() < 1 ? LoadingView.LoadingState.LOAD_FAILED : LoadingView.LoadingState.LOAD_SUCCESS;
    }

    @Override
    public View createSuccessView() {
        View rootView = View.inflate(this, R.layout.topic_plv, null);
        mPlv= (PullToRefreshListView) rootView.findViewById(R.id.pLv);
        mAdapter = new TopicListAdapter(MyTopicActivity.this, mDataList);
        mPlv.setAdapter(mAdapter);
        // Only a pull up from the bottom triggers onRefresh, which loads the next page; there is
        // no pull-down reload of the first page.
        mPlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts its header loading view as position 0, so a tap
                // at position 1 maps to mDataList index 0.
                TopicInfo topicInfo = mDataList.get(position-1);
                // A "grey" type marks a deleted topic, which is never opened.
                if("grey".equals(topicInfo.type)){
                    Toast.makeText(MyTopicActivity.this,"该帖已被删除，无法查看。",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(MyTopicActivity.this, TopicContentActivity.class);
                    intent.putExtra("bartitle", "我的帖子");
                    intent.putExtra("topicInfo", topicInfo);
                    startActivity(intent);
                }

            }
        });
        mPlv.setOnRefreshListener(new  PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The labels are set again on each load so the footer shows the load-more
                    // wording.
                    mPlv.getLoadingLayoutProxy().setRefreshingLabel("正在加载...嘿咻嘿咻");
                    mPlv.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                    mPlv.getLoadingLayoutProxy().setReleaseLabel("松手开始加载");
                    ThreadManager.getInstance().createLongPool().execute(new Runnable() {
                        private List<TopicInfo> moreList;
                        @Override
                        public void run() {
                            // The DAO is created on the first load and reused by every later load.
                            if (mDao == null) {
                                mDao = new TopicListDao();
                            }
                            // The link to the following page is read from the current last item. A
                            // null or empty value skips the fetch and leaves moreList null.
                            String nextPage = mDataList.get(mDataList.size()-1).nextPageUrl;
                            if(nextPage!=null&&!TextUtils.isEmpty(nextPage)){
                                // nextPageUrl is appended to Constants.baseUrl to form the full
                                // request URL.
                                String myTopicUrl = Constants.baseUrl + nextPage;
                                moreList = mDao.getMyTopicList(myTopicUrl);
                            }
                            UiUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null or empty result shows "no more" instead of appending
                                    // anything.
                                    if (moreList != null && moreList.size() != 0) {
                                        mDataList.addAll(moreList);
                                        moreList =null;
                                        mAdapter.notifyDataSetChanged();
                                        Toast.makeText(MyTopicActivity.this, "加载成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(MyTopicActivity.this, "没有更多了", Toast.LENGTH_SHORT).show();
                                    }
                                    // This runs on both paths so the footer leaves its loading
                                    // state; without it the list would stay stuck refreshing.
                                    mPlv.onRefreshComplete();
                                }
                            });
                        }
                    });
                }
            });

        return rootView;
    }

}
