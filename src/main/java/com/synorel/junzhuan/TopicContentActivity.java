/*
 * Shows one forum thread's posts in a pull-to-refresh list and lets a logged-in user mark it as a
 * favorite, remove it from favorites, share it and reply to it. initView reads the TopicInfo from
 * the intent and builds mContentUrl, loadDataFromServer fetches the first page into mDataList, and
 * createSuccessView builds the list, header and reply box over that same list. Network calls run
 * on ThreadManager threads, and their results reach views through runOnUiThread. mDataList is
 * shared by all features: its first entry supplies share text and the favorite formhash, and its
 * last entry supplies the next-page URL, reply URL and reply formhash. mTopicInfo.isFav and
 * removeFavUrl carry favorite state between the lookup, add and remove paths, and
 * BaseApplication.cookiemap serves as the login session.
 */
package com.synorel.junzhuan;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.synorel.junzhuan.adapter.TopicContentAdapter;
import com.synorel.junzhuan.bean.TopicContentInfo;
import com.synorel.junzhuan.bean.TopicInfo;
import com.synorel.junzhuan.dialog.WaitDialog;
import com.synorel.junzhuan.netdao.TopicContentDao;
import com.synorel.junzhuan.netdao.TopicListDao;
import com.synorel.junzhuan.utils.Constants;
import com.synorel.junzhuan.utils.ThreadManager;
import com.synorel.junzhuan.utils.UiUtils;
import com.synorel.junzhuan.view.LoadingView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 帖子内容详情
 */
public class TopicContentActivity extends BaseActivity implements
		View.OnClickListener {
	private PullToRefreshListView mPlv;
	private List<TopicContentInfo> mDataList;
	private TopicContentDao mDao;
	private TopicInfo mTopicInfo;
	private String mContentUrl;
	private View mRootView;
	private EditText mEtContent;
	private ImageButton mIbSend;
	private TopicContentAdapter mAdapter;
	private TopicListDao listDao;
	private List<TopicInfo> favList;
	String[] mPermissionList = new String[] {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.SET_DEBUG_APP,
			Manifest.permission.SYSTEM_ALERT_WINDOW,
			Manifest.permission.GET_ACCOUNTS };

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with the onPause call so the analytics agent sees this screen's session start and
		// end.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	private GestureDetector gestureDetector;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.d("TopicContentActivity", "onPrepareOptionsMenu()执行了");
		// checkFav turns true only after a lookup has finished, so later menu preparations skip
		// the server round trip.
		if (!checkFav) {
			checkIsFav(menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	boolean checkFav = false;

	/**
	 * Loads the user's favorite list on a background thread and matches this topic against it by
	 * its "tid=" part. On a match it sets isFav and removeFavUrl, then sets the menu icon on the
	 * UI thread.
	 */
	private void checkIsFav(final Menu menu) {
		ThreadManager.execute(new Runnable() {

			@Override
			public void run() {
				listDao = new TopicListDao();
				String favUrl = Constants.getFavTopicUrl();
				favList = listDao.getMyFavTopicListNew(favUrl);
				String contentUrl = mTopicInfo.contentUrl;
				if (favList != null) {
					for (TopicInfo info : favList) {
						String url = info.contentUrl;
						// Example: a favorite URL "forum.php?mod=viewthread&tid=123&mobile=2"
						// gives sub "tid=123", and the topic matches if its own contentUrl
						// contains that text.
						int start = url.indexOf("tid=");
						int end = url.indexOf("&mobile");
						String sub = url.substring(start, end);
						if (contentUrl.contains(sub)) {
							mTopicInfo.isFav = true;
							// Saves the site's removal link for this favorite so handleRemoveFav
							// can load it later.
							mTopicInfo.removeFavUrl = info.removeFavUrl;
							break;
						}
					}
				}
				checkFav = true;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The filled icon marks a favorite and the outlined icon marks a topic
						// that is not one.
						MenuItem item = menu.findItem(R.id.action_fav);
						if (mTopicInfo.isFav) {
							item.setIcon(R.mipmap.ic_favorite_white_18dp);
						} else {
							item.setIcon(R.mipmap.ic_favorite_border_white_18dp);
						}
					}
				});
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d("TopicContentActivity", "onCreateOptionsMenu()执行了");

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_topic_content, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// For the favorite item, an existing favorite asks for confirmation before removal, while
		// a non-favorite is added at once. Handled items return true, and any other id goes to the
		// superclass.
		int id = item.getItemId();
		switch (id) {
		case R.id.action_fav:
			if (mTopicInfo.isFav) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TopicContentActivity.this);
				builder.setMessage("确定要取消收藏吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handleRemoveFav(item);
							}
						});
				builder.setNegativeButton("取消", null);
				builder.show();
			} else {
				hanleAddToFav(item);
			}
			break;
		case R.id.action_share:
			handleShare();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void handleShare() {
		// Sharing needs the first post, because its content forms the share text. With nothing
		// loaded, the call does nothing.
		if (mDataList != null && mDataList.size() > 0) {
			SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] { SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
					SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.EMAIL };
			UMImage image = new UMImage(this, BitmapFactory.decodeResource(
					getResources(), R.mipmap.logo));
			new ShareAction(this)
					.setDisplayList(displaylist)
					.withText("我在军转网手机客户端看到一篇帖子: " + mDataList.get(0).content)
					.withTitle(mTopicInfo.title).withTargetUrl(mContentUrl)
					.withMedia(image).open();
		}
	}

	private void handleRemoveFav(final MenuItem item) {
		// A null cookie map means no login session, so no request is sent.
		if (BaseApplication.cookiemap == null) {
			Toast.makeText(this, "还没登录哦", Toast.LENGTH_SHORT).show();
		} else {
			final WaitDialog dialog = new WaitDialog(this);
			dialog.setMessage("正在取消收藏...");
			dialog.show();
			ThreadManager.execute(new Runnable() {

				@Override
				public void run() {
					// 必须先访问一次页面拿到formhash
					try {
						String removeFavUrl = Constants.baseUrl
								+ mTopicInfo.removeFavUrl;
						Document doc = Jsoup.connect(removeFavUrl)
								.timeout(5000)
								.cookies(BaseApplication.cookiemap).get();
						// The first form on the removal page gives the post action. Its first
						// three inputs, in order, are read as referer, deletesubmit and formhash.
						// A page with fewer inputs throws here, and the catch reports failure.
						Elements elementsByTag = doc.select("form");
						Element element = elementsByTag.get(0);
						String action = element.attr("action");
						Elements inputElements = element.select("input");
						String referer = inputElements.get(0).attr("value");
						String deletesubmit = inputElements.get(1).attr(
								"value");
						String formhash = inputElements.get(2).attr("value");
						String deletesubmitbtn = "确定";

						Map<String, String> paramap = new HashMap<String, String>();
						paramap.put("referer", referer);
						paramap.put("deletesubmit", deletesubmit);
						paramap.put("formhash", formhash);
						paramap.put("deletesubmitbtn", deletesubmitbtn);
						// The form action is relative, so it is joined to the site root before
						// posting.
						String postUrl = "http://w.junzhuan.com/" + action;
						Document favSuccDoc = Jsoup.connect(postUrl)
								.timeout(8000)
								.cookies(BaseApplication.cookiemap)
								.data(paramap).post();
						String resultHtml = favSuccDoc.html();
						Log.d("取消收藏结果：", resultHtml);
						// Success is judged only by a marker text in the returned HTML.
						if (resultHtml.contains("操作成功")) {
							handleOk("取消成功！", dialog, false, item);
						} else {
							handleFailed("取消失败", dialog);
						}

					} catch (Exception e) {
						e.printStackTrace();
						handleFailed("取消失败" + e.getMessage(), dialog);
					}
				}
			});
		}
	}

	/**
	 * Applies a finished favorite change on the UI thread: it closes the wait dialog, stores the
	 * new isFav and swaps the icon. Adding passes true and removing passes false.
	 */
	private void handleOk(final String info, final Dialog dialog,
			final boolean isFav, final MenuItem item) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
				mTopicInfo.isFav = isFav;
				Toast.makeText(TopicContentActivity.this, info,
						Toast.LENGTH_SHORT).show();
				if (isFav) {
					item.setIcon(R.mipmap.ic_favorite_white_18dp);
				} else {
					item.setIcon(R.mipmap.ic_favorite_border_white_18dp);
				}
			}
		});
	}

	/**
	 * Closes the wait dialog and shows the message, leaving isFav and the icon unchanged.
	 */
	private void handleFailed(final String info, final Dialog dialog) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
				Toast.makeText(TopicContentActivity.this, info,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Posts a favorite request using the formhash parsed with the first post, then reads the new
	 * favorite id from the response.
	 */
	private void hanleAddToFav(final MenuItem item) {
		if (BaseApplication.cookiemap == null) {
			Toast.makeText(this, "还没登录哦", Toast.LENGTH_SHORT).show();
		} else {
			final WaitDialog dialog = new WaitDialog(this);
			dialog.setMessage("正在收藏...");
			dialog.show();
			ThreadManager.execute(new Runnable() {

				@Override
				public void run() {
					try {
						String favpostUrl = Constants
								.getPostFavUrl(mTopicInfo.contentUrl);
						Map<String, String> cookiemap = BaseApplication.cookiemap;

						Map<String, String> paramap = new HashMap<String, String>();
						paramap.put("favoritesubmit", "true");
						// An empty mDataList throws here, and the catch reports "收藏失败".
						paramap.put("formhash", mDataList.get(0).formhash);
						Document doc = Jsoup.connect(favpostUrl)
								.cookies(cookiemap).timeout(8000).data(paramap)
								.post();

						String result = doc.html();
						Log.d("收藏结果：", result);
						// Example: a response containing "'favid':'42'})" puts start just after
						// the prefix and end at "'})", so favid is "42". If the prefix is absent,
						// indexOf gives -1 and start becomes 8. The end > start test then skips
						// the update when the closing marker is absent or earlier.
						String subStart = "'favid':'";
						String subEnd = "'})";
						int start = result.indexOf(subStart);
						start += subStart.length();
						int end = result.indexOf(subEnd);
						if (end > start) {
							String favid = result.substring(start, end);
							Log.d("结果：favid", favid);
							// Building the removal URL here lets a removal on this same screen
							// work without reloading the favorite list.
							mTopicInfo.removeFavUrl = "home.php?mod=spacecp&ac=favorite&op=delete&favid="
									+ favid + "&type=thread&mobile=1";
						}
						// A duplicate favorite and any unknown reply are both reported as
						// failures, so isFav stays false.
						if (result.contains("信息收藏成功")) {
							handleOk("收藏成功", dialog, true, item);
						} else if (result.contains("您已收藏，请勿重复收藏")) {
							handleFailed("收藏失败", dialog);
						} else {
							handleFailed("收藏失败", dialog);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handleFailed("收藏失败" + e.getMessage(), dialog);
					}
				}
			});
		}
	}

	@Override
	protected void initView() {
		mTopicInfo = (TopicInfo) getIntent().getSerializableExtra("topicInfo");
		// contentUrl is relative, and the full URL is also used as the share target and for the
		// first page load.
		mContentUrl = Constants.baseUrl + mTopicInfo.contentUrl;
		String title = getIntent().getStringExtra("bartitle");
		getSupportActionBar().setTitle(title);
	}

	@Override
	public LoadingView.LoadingState loadDataFromServer() {
		mDao = new TopicContentDao();
		mDataList = mDao.getTopicListFromServer(mContentUrl);
		// An empty first page counts as a failed load, so the success view is built only with at
		// least one post. Later code relies on that for get(0) and get(size - 1).
		return mDataList.size() < 1 ? LoadingView.LoadingState.LOAD_FAILED
				: LoadingView.LoadingState.LOAD_SUCCESS;
	}

	@Override
	public View createSuccessView() {
		mRootView = View.inflate(this, R.layout.activity_topic_conent, null);
		mPlv = (PullToRefreshListView) mRootView.findViewById(R.id.pLv);

		View replyView = mRootView.findViewById(R.id.ll_replyview);
		// The reply box is shown only with at least two cookies. handleReplyTopic still requires
		// five before it posts.
		if (BaseApplication.cookiemap == null
				|| BaseApplication.cookiemap.size() < 2) {
			replyView.setVisibility(View.GONE);
		} else {
			// 有回复权限才加载回复页面
			replyView.setVisibility(View.VISIBLE);
			initReplyViews();
		}
		// 设置头
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		// The header is inflated without a parent, so list layout params are set before it goes
		// above the posts.
		View headerView = initHeaderView();
		headerView.setLayoutParams(params);
		ListView mLv = mPlv.getRefreshableView();
		mLv.addHeaderView(headerView);
		mAdapter = new TopicContentAdapter(this, mDataList, mTopicInfo.author);
		mPlv.setAdapter(mAdapter);
		// Only pulling up at the bottom triggers a load, and each one appends the next page.
		mPlv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				mPlv.getLoadingLayoutProxy().setRefreshingLabel("正在加载...嘿咻嘿咻");
				mPlv.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
				mPlv.getLoadingLayoutProxy().setReleaseLabel("松手开始加载");
				ThreadManager.getInstance().createLongPool()
						.execute(new Runnable() {
							// Carries the fetched page from the background runnable to the UI
							// runnable.
							private List<TopicContentInfo> moreList;

							@Override
							public void run() {
								if (mDao == null)
									mDao = new TopicContentDao();
								// The next-page link comes from the last loaded post. A null
								// moreUrl joined to the base gives text ending in "null", and that
								// is what the following checks test for.
								String moreUrl = Constants.baseUrl
										+ mDataList.get(mDataList.size() - 1).moreUrl;
								if (moreUrl == null || moreUrl.endsWith("null")) {
									// 有时候moreUrl会不存在
									if (mDataList.size() - 2 >= 0) {
										moreUrl = Constants.baseUrl
												+ mDataList.get(
														mDataList.size() - 2).moreUrl;
									}

								}
								// If neither of the last two posts has a link, nothing is fetched.
								// moreList then stays null and the user sees "没有更多了".
								if (!moreUrl.endsWith("null")) {
									moreList = mDao
											.getTopicListFromServer(moreUrl);
								}
								UiUtils.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (moreList == null
												|| moreList.size() == 0) {
											Toast.makeText(
													TopicContentActivity.this,
													"没有更多了", Toast.LENGTH_SHORT)
													.show();
										} else {
											// The adapter was built over mDataList, so appending
											// here and notifying shows the new posts.
											mDataList.addAll(moreList);
											moreList = null;
											mAdapter.notifyDataSetChanged();
											Toast.makeText(
													TopicContentActivity.this,
													"加载成功",
													Toast.LENGTH_SHORT).show();
										}
										// Ends the refresh animation on every path, including when
										// no more posts exist.
										mPlv.onRefreshComplete();
									}
								});
							}
						});

			}
		});
		return mRootView;
	}

	private void initReplyViews() {
		mEtContent = (EditText) mRootView.findViewById(R.id.et_reply_content);
		mIbSend = (ImageButton) mRootView.findViewById(R.id.ib_reply_send);
		if (BaseApplication.cookiemap != null
				&& BaseApplication.cookiemap.size() < 2) {
		}
		// Replies are sent from the button click, and onClick routes it to handleReplyTopic.
		mIbSend.setOnClickListener(this);
	}

	private View initHeaderView() {
		View view = View.inflate(getApplicationContext(),
				R.layout.topic_detail_header, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_topic_titile);
		TextView tvReplyeCount = (TextView) view
				.findViewById(R.id.tv_topic_replycount);

		tvTitle.setText(mTopicInfo.title);
		// Without a reply count from the topic list, the number of loaded posts is shown.
		// Otherwise only the part before "/" is kept, for example "12/345" gives "12".
		if (mTopicInfo.replyCount == null) {
			tvReplyeCount.setText("共" + mDataList.size() + "条回复");
		} else {
			String str = mTopicInfo.replyCount;
			if (str.contains("/")) {
				str = str.split("/")[0];
			}
			tvReplyeCount.setText("共" + str + "条回复");
		}

		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_reply_send:
			handleReplyTopic();
			break;
		}
	}

	/**
	 * 回复帖子
	 */
	private void handleReplyTopic() {
		// Trimmed text shorter than 10 characters is rejected before any session check.
		final String content = mEtContent.getText().toString().trim();
		if (TextUtils.isEmpty(content) || content.length() < 10) {
			Toast.makeText(this, "内容长度必须大于10个字符哦", Toast.LENGTH_SHORT).show();
		} else if (BaseApplication.cookiemap == null
				|| BaseApplication.cookiemap.size() < 5) {
			// Posting needs at least five cookies, a stricter rule than the two needed to show the
			// reply box.
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		} else {
			final WaitDialog dialog = new WaitDialog(this);
			dialog.setMessage("正在回帖。。。");
			dialog.show();
			ThreadManager.execute(new Runnable() {

				@Override
				public void run() {
					try {
						// The reply URL and formhash come from the newest loaded post, so they
						// follow the last page fetched.
						TopicContentInfo newInfo = mDataList.get(mDataList
								.size() - 1);
						String replyUrl = Constants.baseUrl + newInfo.replyUrl;
						String formhash = newInfo.formhash;
						Log.d("回帖地址：", replyUrl);
						Map<String, String> datamap = new HashMap<String, String>();
						// Every reply gets a signature with the device model appended after the
						// user's text.
						String suffix = "\n\n-\n发自 军转客户端 by  " + Build.MODEL;
						String message = content + suffix;
						datamap.put("message", message);
						datamap.put("formhash", formhash);
						datamap.put("replysubmit", "回复");
						Document doc = Jsoup.connect(replyUrl)
								.cookies(BaseApplication.cookiemap)
								.data(datamap).post();
						String result = doc.html();
						Log.d("回帖结果", result);
						// The reply counts as posted only if the returned page contains the
						// submitted text. That page is then parsed, and only its last post is
						// appended.
						if (result.contains(content)) {
							if (mDao == null) {
								mDao = new TopicContentDao();
							}
							final List<TopicContentInfo> list = mDao
									.parseFromHtml(result);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 列表的数据只在UI线程里改
									if (list.size() > 0) {
										mDataList.add(list.get(list.size() - 1));
									}
									dialog.dismiss();
									mEtContent.setText("");
									mAdapter.notifyDataSetChanged();
									Toast.makeText(TopicContentActivity.this,
											"回帖成功！", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									Toast.makeText(TopicContentActivity.this,
											"回帖失败！", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								Toast.makeText(TopicContentActivity.this,
										"回帖失败！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
