/*
 * Sends background work to one shared pool of three threads, which is made on first use.
 */
package com.synorel.junzhuan.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs network work off the UI thread.
 */
public class ThreadManager {
	private static final ThreadManager sInstance = new ThreadManager();
	private ExecutorService mLongPool;

	public static ThreadManager getInstance() {
		return sInstance;
	}

	public static void execute(Runnable runnable) {
		getInstance().createLongPool().execute(runnable);
	}

	/**
	 * The method is synchronized so that two first callers cannot each build a pool.
	 */
	public synchronized ExecutorService createLongPool() {
		if (mLongPool == null) {
			mLongPool = Executors.newFixedThreadPool(3);
		}
		return mLongPool;
	}
}
