/*
 * Holds one process-wide executor, created in the static initializer, and hands Runnables to it
 * through the singleton's addToPool. Because the queue is unbounded, tasks beyond the five core
 * threads wait in the queue instead of starting more threads.
 */
package com.ixtevan.airgesturegallery.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton Thread Pool class
 * 
 * 
 */
public class ThreadPoolUtil {

	private static final ThreadPoolExecutor _EXECUTOR;
	private static final ThreadPoolUtil _INSTANCE;

	static {
		_EXECUTOR = new ThreadPoolExecutor(5, 30, 5000, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
		_INSTANCE = new ThreadPoolUtil();
	}

	private ThreadPoolUtil() {

	}

	public static ThreadPoolUtil getInstance() {
		return _INSTANCE;
	}

	public void addToPool(Runnable r) {
		_EXECUTOR.execute(r);
	}

}
