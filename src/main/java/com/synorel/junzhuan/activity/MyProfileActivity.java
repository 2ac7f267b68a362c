/*
 * Shows a user's profile: name, HTML detail text and head image. With a "uid" extra it shows that
 * user and hides the logout button. Without one it uses the uid saved at login and offers logout.
 * loadDataFromServer fetches the UserInfo; createSuccessView then builds the layout and fills it
 * through updateView, which needs userInfo to be set.
 */
package com.synorel.junzhuan.activity;

import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synorel.junzhuan.BaseActivity;
import com.synorel.junzhuan.BaseApplication;
import com.synorel.junzhuan.R;
import com.synorel.junzhuan.bean.UserInfo;
import com.synorel.junzhuan.netdao.UserInfoDao;
import com.synorel.junzhuan.utils.LogUtil;
import com.synorel.junzhuan.utils.SPUtils;
import com.synorel.junzhuan.utils.URLImageParser;
import com.synorel.junzhuan.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivHead;
	private TextView tvUsername;
	private TextView tvDetail;
	private Button btnLogout;
	private UserInfo userInfo;
	private View rootView;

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
		ActionBar actionBar = getSupportActionBar();
		String author = getIntent().getStringExtra("author");
		// The "author" extra only changes the title; the "uid" extra decides which profile loads.
		if (!TextUtils.isEmpty(author)) {
			actionBar.setTitle(author + "的资料");
		} else {
			actionBar.setTitle("我的资料");
		}
	}

	@Override
	public LoadingView.LoadingState loadDataFromServer() {

		UserInfoDao infoDao = new UserInfoDao();
		String uid = getIntent().getStringExtra("uid");
		if (TextUtils.isEmpty(uid)) {
			// Without a uid extra, the uid saved by the login screen is used, so this is the
			// user's own profile.
			uid = SPUtils.getFromSP("uid");
		}
		userInfo = infoDao.getUserInfo(uid);
		// A null result from the dao means LOAD_FAILED.
		return userInfo == null ? LoadingView.LoadingState.LOAD_FAILED
				: LoadingView.LoadingState.LOAD_SUCCESS;
	}

	@Override
	public View createSuccessView() {
		rootView = View.inflate(this, R.layout.activity_my_profile, null);
		ivHead = (ImageView) rootView.findViewById(R.id.iv_me_headimg);
		tvUsername = (TextView) rootView.findViewById(R.id.tv_me_username);
		tvDetail = (TextView) rootView.findViewById(R.id.tv_me_detail);
		btnLogout = (Button) rootView.findViewById(R.id.btn_logout);
		String uid = getIntent().getStringExtra("uid");
		// A uid extra means another user's profile, which gets no logout button.
		if (!TextUtils.isEmpty(uid)) {
			btnLogout.setVisibility(View.GONE);
		} else {
			btnLogout.setOnClickListener(this);
		}
		updateView();
		return rootView;
	}

	private void updateView() {
		tvUsername.setText(userInfo.username);
		// URLImageParser is passed as the ImageGetter, which Html.fromHtml asks for a drawable for
		// each img tag in the detail HTML.
		Spanned spanned = Html.fromHtml(userInfo.detail, new URLImageParser(
				tvDetail), null);
		// The scrolling movement method lets long detail text scroll inside the TextView.
		tvDetail.setMovementMethod(ScrollingMovementMethod.getInstance());
		tvDetail.setText(spanned);

		// Images are cached in memory and on disk and decoded as RGB_565, which takes 2 bytes per
		// pixel instead of the 4 used by ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(userInfo.headImgUrl, ivHead, options);

		LogUtil.d("图片地址：" + userInfo.headImgUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_logout:
			// Logout clears the global cookies and overwrites the saved name, password and uid
			// with empty strings. It then returns the launching intent with result code 200.
			BaseApplication.cookiemap = null;
			SPUtils.saveToSP("username", "");
			SPUtils.saveToSP("password", "");
			SPUtils.saveToSP("uid", "");
			// 返回结果码200
			setResult(200, getIntent());
			finish();
			break;

		default:
			break;
		}
		Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show();
	}
}
