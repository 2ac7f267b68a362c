/*
 * Shows one board's topic list. initView reads the board address and title from the launching
 * intent, loadDataFromServer fetches the first page into mDataList, and createSuccessView shows
 * that same list in a pull-to-refresh list view. Tapping a row records its content address as read
 * and opens the topic. Pulling up from the end fetches the page named by the last topic's
 * nextPageUrl on a pooled worker thread, then appends it on the UI thread.
 */
package com.synorel.junzhuan;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synorel.junzhuan.adapter.TopicListAdapter;
import com.synorel.junzhuan.bean.TopicInfo;
import com.synorel.junzhuan.netdao.TopicListDao;
import com.synorel.junzhuan.utils.Constants;
import com.synorel.junzhuan.utils.SPUtils;
import com.synorel.junzhuan.utils.ThreadManager;
import com.synorel.junzhuan.utils.UiUtils;
import com.synorel.junzhuan.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TopicListActivity extends BaseActivity {

	public String mBoardUrl;
	public String mTitle;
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
		// The caller must supply the extras "boardUrl" and "title". The address is fetched as
		// given, while mTitle becomes the action bar title and is also passed on to the content
		// screen.
		mBoardUrl = getIntent().getStringExtra("boardUrl");
		mTitle = getIntent().getStringExtra("title");
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(mTitle);
	}

	@Override
	public View createSuccessView() {
		View rootView = View.inflate(this, R.layout.topic_plv, null);
		mPlv = (PullToRefreshListView) rootView.findViewById(R.id.pLv);
		mAdapter = new TopicListAdapter(this, mDataList);
		mPlv.setAdapter(mAdapter);
		// Only pulling from the end is enabled, so a refresh always means loading the next page
		// and never reloading the first.
		mPlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 设置条目的点击事件
		mPlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list view counts a header row before the data, so positions are offset by
				// one: the first topic arrives as position 1 and maps to index 0.
				TopicInfo topicInfo = mDataList.get(position - 1);
				String readedTopics = SPUtils.getFromSP("readedTopics");
				// Read topics are kept as one string of content addresses, each followed by "##".
				// The contains check stops an address being appended twice, so reading topic b
				// after a gives "a##b##". The adapter is then notified so the row can redraw as
				// read.
				if (!readedTopics.contains(topicInfo.contentUrl)) {
					SPUtils.saveToSP("readedTopics", readedTopics
							+ topicInfo.contentUrl + "##");
				}
				// 刷新UI
				mAdapter.notifyDataSetChanged();
				// 跳转到内容界面
				Intent intent = new Intent(TopicListActivity.this,
						TopicContentActivity.class);
				intent.putExtra("bartitle", mTitle);
				intent.putExtra("topicInfo", topicInfo);
				startActivity(intent);
			}
		});

		// 设置刷新监听事件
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
								// The dao is created on the worker thread the first time more
								// pages are loaded and is kept in mDao for later pages.
								if (mDao == null) {
									mDao = new TopicListDao();
								}
								// The next page address comes from the last loaded topic and is
								// relative, so baseUrl is prefixed to it. When it is null no
								// request is made and moreList stays null, which the UI step
								// reports as no more topics.
								String loadMoreUrl = mDataList.get(mDataList.size() - 1).nextPageUrl;
								if (loadMoreUrl != null) {
									moreList = mDao
											.getTopicListFromServer(Constants.baseUrl + loadMoreUrl);
								}

								// List changes and toasts happen back on the UI thread.
								// onRefreshComplete runs on both outcomes so the footer indicator
								// always resets.
								UiUtils.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// 更新UI，刷新界面
										if (moreList == null
												|| moreList.size() == 0) {
											Toast.makeText(TopicListActivity.this, "没有更多了",
													Toast.LENGTH_SHORT).show();
										} else {
											// moreList is cleared after appending so the runnable
											// no longer holds the page.
											mDataList.addAll(moreList);
											// 释放
											moreList = null;
											mAdapter.notifyDataSetChanged();
											Toast.makeText(TopicListActivity.this, "加载成功",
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

	@Override
	public LoadingView.LoadingState loadDataFromServer() {
		TopicListDao dao = new TopicListDao();
		// An empty first page yields LOAD_FAILED; any topics yield LOAD_SUCCESS.
		mDataList = dao.getTopicListFromServer(mBoardUrl);
		return mDataList.size() < 1 ? LoadingView.LoadingState.LOAD_FAILED
				: LoadingView.LoadingState.LOAD_SUCCESS;
	}
}
