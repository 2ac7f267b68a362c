/*
 * Reads xUtils response streams into strings and logs in to the forum with Jsoup. autoLogin posts
 * the login form and pulls the uid out of the returned page. On success it publishes the session
 * cookies in BaseApplication.cookiemap and saves the username, password and uid through SPUtils,
 * where Constants reads the uid back.
 */
package com.synorel.junzhuan.utils;

import android.util.Log;

import com.lidroid.xutils.http.ResponseStream;
import com.synorel.junzhuan.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

/**
 * 网络请求工具类
 */
public class NetUtils {

	/**
	 * readLine strips line terminators and the lines are appended with nothing between them, so a
	 * multi-line body comes back as one line; bytes are decoded with the platform default charset.
	 */
	public static String StreamToStr(ResponseStream responseStream)
			throws UnsupportedEncodingException, IOException {

		InputStream inStream = responseStream.getBaseStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inStream));
		StringBuffer sb = new StringBuffer();
		String str;
		while ((str = reader.readLine()) != null) {
			sb.append(str);
		}
		return sb.toString();
	}

	/**
	 * Returns nothing: success or failure shows only in the log and in whether SPUtils and
	 * BaseApplication.cookiemap were updated.
	 */
	public static void autoLogin(String param_username, String param_password) {
		Log.d("NetUtils_line_44", "尝试自动登陆中。。。");
		try {
			String url = Constants.loginUrl;
			Map<String, String> data = new HashMap<String, String>();
			data.put("referer", "http://w.junzhuan.com/forum.php?mobile=1");
			data.put("fastloginfield", "username");
			data.put("username", param_username);
			data.put("password", param_password);
			data.put("submit", "登陆");

			Connection con = Jsoup.connect(url).data(data)
					.method(Connection.Method.POST);
			Connection.Response response = con.execute();
			Map<String, String> cookiemap = response.cookies();
			String html = response.body();

			String uid = null;
			if (html.contains(param_username)) {

				// the uid sits between "uid=" and the profile link's "&amp;do=profile"
				int start = html.indexOf("uid=");
				int end = html.indexOf("&amp;do=profile");
				// Both searches find the first occurrence, e.g. ...uid=1024&amp;do=profile yields
				// 1024; a missing marker or an end before the start leaves uid null.
				if (start != -1 && end > start) {
					uid = html.substring(start + 4, end);
				}

				if (uid != null) {

					uid = uid.length() > 0 ? uid : null;
					// An empty id became null just above, so this digit-only check rejects any id
					// with other characters before anything is saved.
					if (uid != null && uid.matches("\\d*")) {

						BaseApplication.cookiemap = cookiemap;
						// 存储用户名、密码、uid
						SPUtils.saveToSP("username", param_username);
						SPUtils.saveToSP("password", param_password);
						SPUtils.saveToSP("uid", uid);
						Log.d("NetUtils_line_76", "自动登陆成功");

					}
				}

			} else {
				Log.d("NetUtils_line_107", "自动登陆失败，用户名或密码有误。");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("NetUtils_line_107", "自动登陆失败：" + e.getMessage());
		}
	}
}
