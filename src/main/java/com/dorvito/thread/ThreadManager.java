package com.dorvito.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared worker pools. The long pool grows as needed, because some of its tasks (the
 * service's connection watch) never end and must not hold back the others.
 */
public class ThreadManager {

	private static ExecutorService longPool;
	private static ExecutorService downloadPool;

	/** For network, XMPP and database work. */
	public static synchronized ExecutorService getLongPool() {
		if (longPool == null) {
			longPool = Executors.newCachedThreadPool();
		}
		return longPool;
	}

	/** For downloads, apart from the long pool. */
	public static synchronized ExecutorService getDownloadPool() {
		if (downloadPool == null) {
			downloadPool = Executors.newCachedThreadPool();
		}
		return downloadPool;
	}
}
