package com.synorel.junzhuan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.synorel.junzhuan.BaseApplication;

/**
 * The app's saved settings: login data and the read topics.
 */
public class SPUtils {

	private static SharedPreferences getSP() {
		return BaseApplication.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * Gives "" when the key was never saved.
	 */
	public static String getFromSP(String key) {
		return getSP().getString(key, "");
	}

	public static void saveToSP(String key, String value) {
		getSP().edit().putString(key, value).apply();
	}
}
