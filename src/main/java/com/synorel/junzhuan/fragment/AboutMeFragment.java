/*
 * Builds the "me" tab: a login prompt or the user's name with a round avatar, plus entries for
 * favourites, own topics, messages, profile, settings and feedback. At start it reads username and
 * uid from SPUtils and shows the logged-in header when both are present. Login and profile screens
 * are started for a result. Request 100 brings back a username and uid to show, and request 200
 * with result 200 switches back to the logged-out header. Favourites and own topics need a
 * non-empty BaseApplication.cookiemap, while the profile entries check the stored uid instead.
 */
package com.synorel.junzhuan.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synorel.junzhuan.BaseApplication;
import com.synorel.junzhuan.R;
import com.synorel.junzhuan.activity.LoginActivity;
import com.synorel.junzhuan.activity.MyFavTopicActivity;
import com.synorel.junzhuan.activity.MyProfileActivity;
import com.synorel.junzhuan.activity.MyTopicActivity;
import com.synorel.junzhuan.bean.UserInfo;
import com.synorel.junzhuan.utils.Constants;
import com.synorel.junzhuan.utils.LogUtil;
import com.synorel.junzhuan.utils.SPUtils;

public class AboutMeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Only username and uid are used here; both are set together before each updateLoggedinViews
	 * call.
	 */
	UserInfo info = new UserInfo();
	private View mRootView;
	private TextView mTvUnLogin;
	private ImageView mIvHead;
	private TextView mTvUsername;
	private  LinearLayout mLlUserHead;

	@Nullable
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = View.inflate(getContext(), R.layout.frag_about_me, null);
		initView();
		initMiddleView();
		return mRootView;
	}

	private void initView() {
		mTvUnLogin = (TextView)mRootView.findViewById(R.id.tv_unlogin);
		// Starts in the logged-out state; the SP check at the end of this method switches it when
		// a stored login exists.
		mTvUnLogin.setVisibility(View.VISIBLE);
		mTvUnLogin.setClickable(true);
		mTvUnLogin.setOnClickListener(this);
		mLlUserHead = (LinearLayout) mRootView.findViewById(R.id.ll_user_head);
		// INVISIBLE rather than GONE, so the header keeps its space while hidden.
		mLlUserHead.setVisibility(View.INVISIBLE);
		mLlUserHead.setOnClickListener(this);

		mTvUsername = (TextView) mRootView.findViewById(R.id.tv_me_username);
		mIvHead = (ImageView) mRootView.findViewById(R.id.iv_me_headimg);
		//绘制圆形头像
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mIvHead.setOutlineProvider(new ViewOutlineProvider() {
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				@Override
				public void getOutline(View view, Outline outline) {
					outline.setOval(0, 0, view.getWidth(), view.getHeight());
				}
			});
			mIvHead.setClipToOutline(true);
		}

		//1.获取SP
		String username = SPUtils.getFromSP("username");
		String uid = SPUtils.getFromSP("uid");
		// Both values must be non-empty; a stored username without a uid leaves the logged-out
		// view in place.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(uid)) {
			info.uid = uid;
			info.username = username;
			updateLoggedinViews();
		}
	}

	private void initMiddleView() {
		LinearLayout llMyFav = (LinearLayout) mRootView.findViewById(R.id.ll_my_fav);
		LinearLayout llMyTopics = (LinearLayout) mRootView.findViewById(R.id.ll_my_topics);
		LinearLayout llMyMessages = (LinearLayout) mRootView.findViewById(R.id.ll_my_messages);
		LinearLayout llMyProfile = (LinearLayout) mRootView.findViewById(R.id.ll_my_profile);
		LinearLayout llSetting = (LinearLayout) mRootView.findViewById(R.id.ll_setting);
		LinearLayout llFeedback = (LinearLayout) mRootView.findViewById(R.id.ll_feedback);

		llMyTopics.setOnClickListener(this);
		llMyFav.setOnClickListener(this);
		llMyMessages.setOnClickListener(this);
		llMyProfile.setOnClickListener(this);
		llSetting.setOnClickListener(this);
		llFeedback.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that carry no intent are ignored, so the header keeps its current state.
		if (data != null) {
			// Request 100 is the login screen; its resultCode is not checked, only the extras, and
			// null extras are handled by the null checks in updateLoggedinViews.
			if (requestCode == 100) {
				String username = data.getStringExtra("username");
				String uid = data.getStringExtra("uid");
				info.uid = uid;
				info.username = username;
				updateLoggedinViews();
			} else if (requestCode == 200
					&& resultCode == 200) {
				updateLogoutViews();
			}
		}
	}

	private void updateLogoutViews() {
		mTvUnLogin.setVisibility(View.VISIBLE);
		mLlUserHead.setVisibility(View.INVISIBLE);
	}

	//更新头像和用户名
	private void updateLoggedinViews() {
		mTvUnLogin.setVisibility(View.INVISIBLE);
		mLlUserHead.setVisibility(View.VISIBLE);
		if (info.username != null) {
			mTvUsername.setText(info.username);
		}
		// The uid must be all digits before it goes into the avatar URL; a null uid skips loading
		// and leaves the current image in place.
		if(info.uid != null && info.uid.matches("\\d*")){
			String imgurl = Constants.getHeadImgUrl(info.uid);
			// Caching in memory and on disk lets the tab reuse the image on later views; RGB_565
			// uses 2 bytes per pixel instead of 4 for ARGB_8888 and drops alpha.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(imgurl, mIvHead, options);
			LogUtil.d("图片地址：" + imgurl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_user_head:
			case R.id.ll_my_profile: {
				// Profile access is gated on the stored uid, not on the cookie map that the
				// favourites and topics entries check.
				if (TextUtils.isEmpty(SPUtils.getFromSP("uid"))) {
					Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent4 = new Intent(getContext(), MyProfileActivity.class);
					startActivityForResult(intent4, 200);
				}
			} break;
			case R.id.tv_unlogin: {
				Intent intent = new Intent(getContext(), LoginActivity.class);
				startActivityForResult(intent, 100);
			}
			break;
			case R.id.ll_my_fav: {
				// The cookie map holds the session; an empty map counts the same as none.
				if (BaseApplication.cookiemap == null || BaseApplication.cookiemap.size() < 1) {
					Toast.makeText(getContext(), "请先登陆", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent3 = new Intent(getContext(), MyFavTopicActivity.class);
					startActivity(intent3);
				}
			}
			break;
			case R.id.ll_my_topics: {
				if (BaseApplication.cookiemap == null || BaseApplication.cookiemap.size() < 1) {
					Toast.makeText(getContext(), "请先登陆", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent2 = new Intent(getContext(), MyTopicActivity.class);
					startActivity(intent2);
				}
			} break;
			case R.id.ll_my_messages: {
				Toast.makeText(getContext(), "敬请期待", Toast.LENGTH_SHORT).show();
			} break;
			case R.id.ll_feedback: {
				// Passes the mail to an installed mail app through a chooser; the message/rfc822
				// type limits the choices to apps that handle email.
				Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
				String[] tos={"feedback@mail.example"};
				feedbackIntent.putExtra(Intent.EXTRA_EMAIL, tos);
				feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "反馈");
				feedbackIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(feedbackIntent,"邮件反馈"));
			} break;
			case R.id.ll_setting: {
				Toast.makeText(getContext(), "没什么好设置哒", Toast.LENGTH_SHORT).show();
			}break;
		}

	}
}
