package com.dorvito.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What a user does on the screens beyond a tap on an id: find and tap texts in popups, dialogs and lists, drag, long-press. */
public final class Screens {
	private Screens() {
	}

	/** The shown view under root whose text is this, or null. */
	public static TextView find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the view showing this text under root (a screen, a popup, a dialog). */
	public static void tap(Device device, View root, String text) {
		View view = root == null ? null : find(root, text);
		if (view == null) {
			fail("Nothing shows \"" + text + "\"");
		}
		view.performClick();
		device.idle();
	}

	/** The content of the popup window on top (a long-press menu, a picker); fails when none shows. */
	public static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup == null || !popup.isShowing()) {
			fail("No popup is shown");
		}
		return popup.getContentView();
	}

	/** The window of the dialog on top, or null. */
	public static View dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
	}

	/** Taps an item with this text in the popup on top. */
	public static void tapInPopup(Device device, String text) {
		tap(device, popup(), text);
	}

	/** Taps the button with this id in the popup on top. */
	public static void tapInPopup(Device device, int id) {
		popup().findViewById(id).performClick();
		device.idle();
	}

	/** Taps a button or a row with that text in the dialog on top. */
	public static void tapInDialog(Device device, String text) {
		tap(device, dialog(), text);
	}

	/**
	 * Lets the background work under way end, as a user who waits a moment does: the service's pool runs nothing but its
	 * loop, and quiet holds, for a while.
	 */
	public static void settle(Device device, java.util.function.BooleanSupplier quiet) {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) com.dorvito.thread.ThreadManager.getLongPool();
		int[] times = { 0 };
		device.waitFor("the background work", () -> (times[0] = pool.getActiveCount() <= 1 && quiet.getAsBoolean() ? times[0] + 1 : 0) >= 5);
	}

	/**
	 * Opens a tab whose plate is locked to the users with its module. Each tab tap refreshes the modules, which are empty a
	 * moment while the refresh stores them (or not yet there after the login): a tap that meets that is refused with a toast,
	 * and the user taps again once the refresh is done.
	 */
	public static void lockedTab(Device device, int tab) {
		device.click(tab);
		for (int i = 0; i < 3 && !device.top().findViewById(tab).isSelected(); i++) {
			settle(device, () -> true);
			device.click(tab);
		}
	}

	/** The user's pace between two taps (some screens drop a second tap within half a second). */
	public static void pause(Device device) {
		long start = System.currentTimeMillis();
		device.waitFor("a moment", () -> System.currentTimeMillis() - start > 600);
	}

	/** A finger dragging down over a view by dy pixels (in a list: back to older rows). */
	public static void drag(Device device, View view, int dy) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 4f;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
		device.idle();
	}

	/** Long-presses a view as a finger does (the chat rows read the touch point before the long click). */
	public static void longPress(Device device, View view) {
		view.performLongClick();
		device.idle();
	}

	/** Long-presses a row of a list as a finger does; whether the list took it. */
	public static boolean longPress(Device device, AbsListView list, View row) {
		int position = list.getPositionForView(row);
		boolean taken = list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
		device.idle();
		return taken;
	}

	/** Lays a list or grid out again at its size (a phone's screen while it has none), as the next frame would, so its rows show the adapter's items. */
	private static void layOut(AbsListView list) {
		int w = list.getWidth() > 0 ? list.getWidth() : 480, h = list.getHeight() > 0 ? list.getHeight() : 800;
		list.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getLeft() + w, list.getTop() + h);
	}

	/** The shown row of a list with this text, or null. */
	public static View shown(ListView list, String text) {
		layOut(list);
		return find(list, text);
	}

	/** The row (or cell) of a list or grid that shows this text, scrolled into view; null when none does. */
	public static View rowShowing(AbsListView list, String text) {
		for (int i = -1; i < list.getCount(); i++) {
			if (i >= 0) {
				list.setSelection(i);
			}
			ShadowLooper.idleMainLooper();
			layOut(list);
			View view = find(list, text);
			if (view != null) {
				while (view.getParent() != list) {
					view = (View) view.getParent();
				}
				return view;
			}
		}
		return null;
	}

	/** The laid-out row of a list that shows the adapter item at position (scrolls to it first). */
	public static View row(Device device, ListView list, int position) {
		int at = position + list.getHeaderViewsCount();
		list.setSelection(at);
		device.idle();
		layOut(list);
		View child = list.getChildAt(at - list.getFirstVisiblePosition());
		if (child == null) {
			fail("Row " + position + " is not shown");
		}
		return child;
	}

	/** The position of the first item of the list's adapter that matches (headers not counted), or -1. */
	private static int indexOf(ListView list, Predicate<Object> item) {
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null && item.test(list.getAdapter().getItem(i))) {
				return i - list.getHeaderViewsCount();
			}
		}
		return -1;
	}

	/** Whether the list's adapter holds an item that matches. */
	public static boolean has(ListView list, Predicate<Object> item) {
		return indexOf(list, item) >= 0;
	}

	/** The row of a list whose adapter item matches, once the list holds it (scrolled to and laid out). */
	public static View rowOf(Device device, ListView list, Predicate<Object> item) {
		device.waitFor("the list to hold the row", () -> has(list, item));
		return row(device, list, indexOf(list, item));
	}

	/** Taps the row of a list that shows the adapter item at position. */
	public static void tapRow(Device device, ListView list, int position) {
		int at = position + list.getHeaderViewsCount();
		list.performItemClick(row(device, list, position), at, list.getItemIdAtPosition(at));
		device.idle();
	}

	/** Taps the row of a list whose adapter item matches. */
	public static void tapRow(Device device, ListView list, Predicate<Object> item) {
		tapRow(device, list, indexOf(list, item));
	}

	/** The texts the list's rows show in their view with this id (each row as the adapter makes it). */
	public static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Taps the row (or cell) showing text in a list or grid under root (the list itself, a dialog's window, a pager of grids). */
	public static void pick(Device device, View root, String text) {
		for (AbsListView list : listsIn(root, new ArrayList<>())) {
			View row = rowShowing(list, text);
			if (row != null) {
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
				device.idle();
				return;
			}
		}
		fail("No \"" + text + "\" in a list");
	}

	/** Taps the row showing text in the list of the dialog on top (a picker of rooms or chats). */
	public static void pickInDialog(Device device, String text) {
		pick(device, dialog(), text);
	}

	private static List<AbsListView> listsIn(View root, List<AbsListView> found) {
		if (root instanceof AbsListView) {
			found.add((AbsListView) root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			listsIn(((ViewGroup) root).getChildAt(i), found);
		}
		return found;
	}
}
