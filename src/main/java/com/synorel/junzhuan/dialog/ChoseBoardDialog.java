/*
 * Lets the user pick one of three boards, then prepares a new-topic screen for it. A tap turns the
 * list position into a board id and a new-topic URL. handlePostNewTopic then checks for a login
 * cookie, shows a WaitDialog and fetches that page on a ThreadManager worker. From the page it
 * reads the formhash, posttime and form action. Back on the UI thread it starts NewTopicActivity
 * with those values and the board name as extras. The context passed in must be an Activity,
 * because results are posted back through runOnUiThread.
 */
package com.synorel.junzhuan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorel.junzhuan.BaseApplication;
import com.synorel.junzhuan.R;
import com.synorel.junzhuan.activity.NewTopicActivity;
import com.synorel.junzhuan.utils.Constants;
import com.synorel.junzhuan.utils.ThreadManager;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ChoseBoardDialog extends Dialog {
	public ChoseBoardDialog(Context context) {
		super(context);
		init(context);
	}

	private TextView _messageTv;

	public ChoseBoardDialog(Context context, int defStyle) {
		super(context, defStyle);
		init(context);
	}

	protected ChoseBoardDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	/**
	 * Null-tolerant helper: dismisses the dialog when there is one and returns false, and returns
	 * true only when there was nothing to dismiss. hide and show below follow the same pattern.
	 */
	public static boolean dismiss(ChoseBoardDialog waitdialog) {
		boolean flag;
		if (waitdialog != null) {
			waitdialog.dismiss();
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}

	public static boolean hide(ChoseBoardDialog waitdialog) {
		boolean flag;
		if (waitdialog != null) {
			waitdialog.hide();
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}
	private void init(final Context context) {
		// Must run before setContentView, which comes last in init; requesting a window feature
		// after the content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_board, null);
		ListView lvBoards = (ListView) contentView.findViewById(R.id.lv_boards);
		// The list order fixes the board id, which is position + 4: position 0 (安置交流) gives 4,
		// position 1 (自主择业) gives 5, position 2 (退伍复员) gives 6.
		final String[] strs = {"安置交流", "自主择业", "退伍复员"};
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				strs);
		lvBoards.setAdapter(adapter);
		lvBoards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String newTopicUrl = Constants.getNewTopicUrl(position + 4);//+4代表板块的ID
				handlePostNewTopic(context, newTopicUrl);
				// Only the chooser closes here; the WaitDialog opened by handlePostNewTopic is a
				// separate dialog and stays up until the background fetch ends.
				dismiss();
			}
		});

		setContentView(contentView);
	}

	//获取formhash，posttime，发帖链接
	private void handlePostNewTopic(final Context context, final String newTopicUrl) {
		// A null cookie map means no login yet, and the page fetch needs the session cookies, so
		// nothing is requested.
		if (BaseApplication.cookiemap == null) {
			Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
		} else {
			// Shown on the UI thread before the background work starts; each exit path below
			// dismisses it.
			final WaitDialog dialog = new WaitDialog(context);
			dialog.setMessage("正在处理。");
			dialog.show();
			ThreadManager.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// This runs on a worker thread because Android forbids network calls on
						// the main thread; the cookies send the logged-in session.
						final Connection connection = Jsoup.connect(newTopicUrl).cookies(BaseApplication.cookiemap);
						Connection.Response response = connection.execute();
						String html = response.body();
						Document document = Jsoup.parse(html);
						// get(0) throws when no matching input exists; that exception lands in the
						// catch block below, which shows the same failure toast.
						final String formhash = document.select("input[name='formhash']").get(0).attr("value");
						final String posttime = document.select("input[name='posttime']").get(0).attr("value");
						// The form's action attribute is appended to the site root to build the
						// absolute URL that NewTopicActivity posts to.
						final String postUrl = "http://w.junzhuan.com/" + document.select("form[id='postform']").get(0).attr("action");
						if (!TextUtils.isEmpty(formhash) && !TextUtils.isEmpty(posttime) && !TextUtils.isEmpty(postUrl)) {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									Intent intent = new Intent(context, NewTopicActivity.class);
									intent.putExtra("formhash", formhash);
									intent.putExtra("posttime", posttime);
									intent.putExtra("postUrl", postUrl);
									// The board label is chosen from the fid text in the fetched
									// URL, matching the ids built from position + 4; any URL
									// without fid=4 or fid=5 falls to 退伍复员.
									if (newTopicUrl.contains("fid=4")) {
										intent.putExtra("board", "安置交流");
									} else if (newTopicUrl.contains("fid=5")) {
										intent.putExtra("board", "自主择业");
									} else {
										intent.putExtra("board", "退伍复员");
									}
									context.startActivity(intent);
								}
							});
						} else {
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "处理失败，请重试", Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							});
						}
					} catch (Exception e) {
						// Network errors, parse errors and missing elements all end here and get
						// the same toast as the empty-field case.
						e.printStackTrace();
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "处理失败，请重试", Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						});
					}

				}
			});
		}
	}

	public static boolean show(ChoseBoardDialog waitdialog) {
		boolean flag;
		if (waitdialog != null) {
			waitdialog.show();
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}
}
