/*
 * Lists the topics the logged-in user has saved as favourites. loadDataFromServer fetches the page
 * at Constants.getFavTopicUrl() into mDataList, and createSuccessView shows that list in a
 * pull-to-refresh list view where a tap opens the topic. Pulling from the end loads the page named
 * by the last item's nextPageUrl on a pooled worker thread and appends it on the UI thread.
 */
package com.synorel.junzhuan.activity;

import android.content.Intent;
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

public class MyFavTopicActivity extends BaseActivity {

	private TopicListDao mDao;
	private List<TopicInfo> mDataList;
	private PullToRefreshListView mPlv;
	private BaseAdapter mAdapter;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void initView() {
		getSupportActionBar().setTitle("收藏的帖子");
	}

	@Override
	public LoadingView.LoadingState loadDataFromServer() {

		TopicListDao dao = new TopicListDao();
		String url = Constants.getFavTopicUrl();// 获得收藏帖子的地址请求
		// An empty list gives LOAD_FAILED, so having no favourites shows the failure state rather
		// than an empty list.
		mDataList = dao.getMyFavTopicListNew(url);

		return mDataList.size() < 1 ? LoadingView.LoadingState.LOAD_FAILED
				: LoadingView.LoadingState.LOAD_SUCCESS;
	}
	@Override
	public View createSuccessView() {
		View rootView = View.inflate(this, R.layout.topic_plv, null);
		mPlv = (PullToRefreshListView) rootView.findViewById(R.id.pLv);
		mAdapter = new TopicListAdapter(this, mDataList);
		mPlv.setAdapter(mAdapter);
		// Only the end can be pulled, so a refresh always means loading more.
		mPlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions include the list view's header row, so position 1 is the first
				// favourite at index 0.
				TopicInfo topicInfo = mDataList.get(position - 1);
				// Favourites whose type is "grey" are treated as deleted topics and only produce a
				// toast. Putting the constant first also handles a null type.
				if ("grey".equals(topicInfo.type)) {
					Toast.makeText(MyFavTopicActivity.this, "该帖已被删除，无法查看。",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(MyFavTopicActivity.this,
							TopicContentActivity.class);
					// The content screen gets a fixed bar title rather than a board name.
					intent.putExtra("bartitle", "我的帖子");
					intent.putExtra("topicInfo", topicInfo);
					startActivity(intent);
				}
			}
		});

		mPlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mPlv.getLoadingLayoutProxy().setRefreshingLabel("正在加载...嘿咻嘿咻");
				mPlv.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
				mPlv.getLoadingLayoutProxy().setReleaseLabel("松手开始加载");

				// 从服务器请求数据
				ThreadManager.getInstance().createLongPool()
						.execute(new Runnable() {
							private List<TopicInfo> moreList;

							@Override
							public void run() {
								// mDao is created on the first load-more and reused after that.
								if (mDao == null) {
									mDao = new TopicListDao();
								}
								// The address is relative. It is parsed by getTopicListFromServer,
								// the parser used for board pages, not by getMyFavTopicListNew,
								// which loads the first page. A null address leaves moreList null,
								// which shows the no-more message.
								String loadMoreUrl = mDataList.get(mDataList.size() - 1).nextPageUrl;
								if (loadMoreUrl != null) {
									moreList = mDao
											.getTopicListFromServer(Constants.baseUrl + loadMoreUrl);
								}

								// The list and adapter change only on the UI thread, and
								// onRefreshComplete runs on both branches to reset the footer.
								UiUtils.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (moreList == null
												|| moreList.size() == 0) {
											Toast.makeText(MyFavTopicActivity.this, "没有更多了",
													Toast.LENGTH_SHORT).show();
										} else {
											// moreList is cleared after appending so the runnable
											// drops its reference to the page.
											mDataList.addAll(moreList);
											// 释放
											moreList = null;
											mAdapter.notifyDataSetChanged();
											Toast.makeText(MyFavTopicActivity.this, "加载成功",
													Toast.LENGTH_SHORT).show();
										}
										// 更新完刷新刷新控件的状态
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
