/*
 * Converts dp to pixels and posts work to the main thread.
 */
package com.synorel.junzhuan.utils;

import android.os.Handler;
import android.os.Looper;

import com.synorel.junzhuan.BaseApplication;

public class UiUtils {

	public static int dip2px(int dip) {
		float density = BaseApplication.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which gives 5.
		return (int) (dip * density + 0.5f);
	}

	public static void runOnUiThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
