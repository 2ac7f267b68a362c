/*
 * Logs the user in to the forum by posting a login form with the entered name and password.
 * initViews fills the fields from saved preferences, onClick rejects empty fields with a toast,
 * and handleLogin posts the form on a worker thread behind a wait dialog. On success the cookies
 * go into BaseApplication.cookiemap and the credentials and numeric uid are saved. The activity
 * then finishes with result code 100, carrying username and uid. Every outcome dismisses the
 * dialog on the UI thread.
 */
package com.synorel.junzhuan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.synorel.junzhuan.BaseApplication;
import com.synorel.junzhuan.R;
import com.synorel.junzhuan.dialog.WaitDialog;
import com.synorel.junzhuan.utils.Constants;
import com.synorel.junzhuan.utils.SPUtils;
import com.synorel.junzhuan.utils.ThreadManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

	private EditText etId;
	private EditText etPwd;
	private Button btnLogin;
	private WaitDialog dialog;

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initActionBar();
		initViews();
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setTitle("登陆");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in initActionBar arrives as android.R.id.home and simply closes the
		// screen.
		case android.R.id.home:
			this.finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initViews() {
		etId = (EditText) findViewById(R.id.et_id);
		etPwd = (EditText) findViewById(R.id.et_passsword);
		// 从SP中获得数据，并设置上
		String id = SPUtils.getFromSP("username");
		String pwd = SPUtils.getFromSP("password");
		// The null checks leave the fields empty when nothing has been saved yet.
		if (id != null) {
			etId.setText(id);
		}
		if (pwd != null) {
			etPwd.setText(pwd);
		}

		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);

		dialog = new WaitDialog(this);
	}

	@Override
	public void onClick(View v) {
		// Input is trimmed, so a name made only of spaces counts as empty.
		String id = etId.getText().toString().trim();
		String pwd = etPwd.getText().toString().trim();

		if (TextUtils.isEmpty(id)) {
			Toast.makeText(this, "用户名不能为空哦！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(this, "密码不能为空哦！", Toast.LENGTH_SHORT).show();
		} else {
			handleLogin(id, pwd);
		}
	}

	private void handleLogin(final String id, final String pwd) {
		// The sign-in is reported to analytics before the request is sent, whatever its outcome.
		MobclickAgent.onProfileSignIn(id);
		// 显示进度对话框
		dialog.setMessage("正在登陆。。。");
		dialog.show();

		ThreadManager.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// 1、模拟登陆
					String loginUrl = Constants.loginUrl;
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("referer",
							"http://w.junzhuan.com/forum.php?mobile=1");
					paramMap.put("fastloginfield", "username");
					paramMap.put("username", id);
					paramMap.put("password", pwd);
					paramMap.put("submit", "登陆");

					// The request gives up after 8000 ms. A timeout or other network error throws
					// into the catch below, which shows the network toast.
					Connection conn = Jsoup.connect(loginUrl).timeout(8000)
							.data(paramMap).method(Connection.Method.POST);
					Connection.Response response = conn.execute();

					// 2、解析返回结果，判断是否登陆成功
					Map<String, String> cookieMap = response.cookies();
					String html = response.body();
					// The reply is taken as a logged-in page only if it contains the entered user
					// name.
					if (html.contains(id)) {
						// 2.1、获得用户的userid，并保存到SP中
						int start = html.indexOf("uid=");
						// The uid is the text between "uid=" and "&amp;do=profile". start + 4
						// skips the four characters of "uid=", so "uid=123&amp;do=profile" gives
						// "123". If either marker is missing, or the end marker comes first, uid
						// stays null.
						int end = html.indexOf("&amp;do=profile");
						String uid = null;
						if (start != -1 && end > start) {
							uid = html.substring(start + 4, end);
						}
						// finalUid is an effectively final copy so the UI runnable below can
						// capture it.
						final String finalUid = uid;
						// uid可能是其他信息，验证该字符串是否由数字组成
						if (uid != null && uid.length() > 0
								&& uid.matches("\\d*")) {
							// 把返回的cookie保存到全局变量中
							BaseApplication.cookiemap = cookieMap;
							// 保存到SP中
							SPUtils.saveToSP("username", id);
							SPUtils.saveToSP("password", pwd);
							SPUtils.saveToSP("uid", uid);

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(LoginActivity.this, "登陆成功",
											Toast.LENGTH_SHORT).show();
									dialog.dismiss();

									// The launching intent is reused as the result, so the caller
									// gets back its own extras plus username and uid under result
									// code 100.
									Intent intent = getIntent();
									// 用户名
									intent.putExtra("username", id);
									intent.putExtra("uid", finalUid);
									setResult(100, intent);
									finish();
								}
							});
							// Returning here skips the failure message that follows.
							return;
						}
					}
					// 登陆失败：回复里没有用户名，或取不到数字的uid
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(LoginActivity.this, "登陆失败，用户名或密码有误。",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});
				} catch (Exception e) {
					// Any exception thrown while requesting or parsing ends in the network failure
					// message.
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(LoginActivity.this, "登陆失败，请检查网络。",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});
				}
			}
		});
	}

}
