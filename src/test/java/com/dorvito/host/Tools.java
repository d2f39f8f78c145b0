package com.dorvito.host;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.http.HttpRequest;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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

	/** Taps a button of the popup window the app showed last. */
	public static void popup(Device device, int id) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("a popup is open", popup);
		View view = popup.getContentView().findViewById(id);
		assertNotNull("the popup holds the button", view);
		view.performClick();
		device.idle();
	}

	/** Taps the button with this text in the dialog the app showed last. */
	public static void dialog(Device device, String text) {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull("a dialog is open", dialog);
		View button = find(dialog.getWindow().getDecorView(), text);
		assertNotNull("the dialog shows " + text, button);
		button.performClick();
		device.idle();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts the list shows in each row's view with this id. */
	public static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Taps a row of the list. */
	public static void tapRow(Device device, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		device.idle();
	}

	/** A request of another device (the web page) to the stand-in: POST, or GET when args start with "?". */
	public static String web(String url, String args) {
		return args.startsWith("?") ? HttpRequest.sendGet(url, args.substring(1)) : HttpRequest.sendPost(url, args);
	}
}
