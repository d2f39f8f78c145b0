package com.dorvito.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/** What a user does on the screens beyond a tap on an id: sign in, and pick texts in popups, dialogs and lists. */
public final class Screens {
	private Screens() {
	}

	/** The first shown view under root whose text is text, or null. */
	public static View find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void tap(View root, String text, String where) {
		View view = root == null ? null : find(root, text);
		if (view == null) {
			fail("No \"" + text + "\" in the " + where);
		}
		view.performClick();
	}

	/** Taps an item of the popup on top (a long-press menu, a picker). */
	public static void tapInPopup(Device device, String text) {
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap(popup == null || !popup.isShowing() ? null : popup.getContentView(), text, "popup");
		device.idle();
	}

	/** Taps a button or a row with that text in the dialog on top. */
	public static void tapInDialog(Device device, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap(dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView(), text, "dialog");
		device.idle();
	}

	/** The dialog on top, or null. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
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

	/** Lays a list out again at its size, as the next frame would, so its rows show the adapter's items. */
	public static void layOut(android.widget.ListView list) {
		int w = list.getWidth() > 0 ? list.getWidth() : 480, h = list.getHeight() > 0 ? list.getHeight() : 800;
		list.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getLeft() + w, list.getTop() + h);
	}

	/** The shown row of a list with this text, or null. */
	public static View shown(android.widget.ListView list, String text) {
		layOut(list);
		return find(list, text);
	}

	/** The laid-out row of a list that shows the adapter item at position (scrolls to it first). */
	public static View row(Device device, android.widget.ListView list, int position) {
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

	/** Whether the list's adapter holds an item that matches. */
	public static boolean has(android.widget.ListView list, java.util.function.Predicate<Object> item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) != null && item.test(list.getAdapter().getItem(i))) {
				return true;
			}
		}
		return false;
	}

	/** The row of a list whose adapter item matches (scrolled to and laid out). */
	public static View rowOf(Device device, android.widget.ListView list, java.util.function.Predicate<Object> item) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object at = list.getAdapter().getItem(i);
			if (at != null && item.test(at)) {
				return row(device, list, i - list.getHeaderViewsCount());
			}
		}
		fail("No such row in the list");
		return null;
	}

	/** Taps the row showing text in the list of the dialog on top (a picker of rooms or chats). */
	public static void pickInDialog(Device device, String text) {
		Dialog dialog = dialog();
		pick(device, dialog == null ? null : dialog.getWindow().getDecorView(), text);
	}

	/** Taps the item showing text in a list or grid under root (e.g. a chat's grid of things to send). */
	public static void pick(Device device, View root, String text) {
		for (android.widget.AbsListView list : listsIn(root, new java.util.ArrayList<>())) {
			if (list.getWidth() == 0) {
				list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 480, 800);
			} else if (list instanceof android.widget.ListView) {
				layOut((android.widget.ListView) list);
			}
			for (int i = 0; i < list.getChildCount(); i++) {
				if (find(list.getChildAt(i), text) != null) {
					int position = list.getFirstVisiblePosition() + i;
					list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
					device.idle();
					return;
				}
			}
		}
		fail("No \"" + text + "\" in a list");
	}

	private static java.util.List<android.widget.AbsListView> listsIn(View root, java.util.List<android.widget.AbsListView> found) {
		if (root instanceof android.widget.AbsListView) {
			found.add((android.widget.AbsListView) root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				listsIn(((ViewGroup) root).getChildAt(i), found);
			}
		}
		return found;
	}
}
