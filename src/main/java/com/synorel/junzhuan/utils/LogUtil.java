/*
 * Writes debug messages to logcat under the one tag junzhuan.
 */
package com.synorel.junzhuan.utils;

import android.util.Log;

public class LogUtil {

	public static void d(String msg) {
		Log.d("junzhuan", msg);
	}
}
