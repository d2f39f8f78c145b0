package com.dorvito.host;

import android.view.View;

import com.dorvito.R;

/** What the personal tools' tests share: logging in to the tabs, the open popup, list rows, and another device's requests. */
public final class Tools {
	private Tools() {
	}

	/** Opens tab 3: its plate lock lets the user in once the modules have come from the server. */
	public static void tab3(Device device) {
		device.waitFor("tab 3", () -> {
			device.click(R.id.tab3);
			View test = device.top().findViewById(R.id.begin_happytest);
			return test != null && test.isShown();
		});
	}

	/**
	 * Lets the background work under way (syncs, a list's fetch) end before the user acts, as a user who waits a moment
	 * does: no list waits for its fetch, and the service's pool runs nothing but its loop for a while.
	 */
	public static void settle(Device device) {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) com.dorvito.thread.ThreadManager.getLongPool();
		int[] quiet = { 0 };
		device.waitFor("the background work", () -> (quiet[0] = pool.getActiveCount() <= 1 && !com.dorvito.constant.Const.isSyning
				&& !com.dorvito.function.goal.GoalActivity.isOnLine && !com.dorvito.function.planning.PlanActivity.isOnLine
				&& !com.dorvito.function.abo.AboActivity.isOnLine && !com.dorvito.function.results.ResultsActivity.isOnLine
				&& !com.dorvito.function.thinking.ThinkingActivity.isOnLine ? quiet[0] + 1 : 0) >= 5);
	}
}
