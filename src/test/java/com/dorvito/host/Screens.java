package com.dorvito.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.main.LoginActivity;
import com.dorvito.main.MainActivity;
import com.dorvito.xmpp.XmppConnection;

import org.robolectric.shadows.ShadowDialog;

/** What a user does on the screens beyond a tap on an id: sign in, and pick texts in popups, dialogs and lists. */
public final class Screens {
	private Screens() {
	}

	/** From a new install: launch, log in on the login screen, and wait for the tabs and the user's rooms. */
	public static MainActivity signIn(Device device, String username, String password) {
		device.launch();
		LoginActivity login = device.waitForScreen(LoginActivity.class);
		((EditText) login.findViewById(R.id.nameText)).setText(username);
		((EditText) login.findViewById(R.id.pwdText)).setText(password);
		device.click(R.id.loginBtn);
		MainActivity main = device.waitForScreen(MainActivity.class);
		device.waitFor("the rooms joined", () -> com.dorvito.service.DorvitoService.isJoinRoom
				&& !XmppConnection.getInstance().getAllRooms().isEmpty());
		return main;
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

	/** Long-presses a view as a finger does (the chat rows read the touch point before the long click). */
	public static void longPress(Device device, View view) {
		view.performLongClick();
		device.idle();
	}

	/** The laid-out row of a list that shows the adapter item at position (scrolls to it first). */
	public static View row(Device device, android.widget.ListView list, int position) {
		int at = position + list.getHeaderViewsCount();
		list.setSelection(at);
		device.idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View child = list.getChildAt(at - list.getFirstVisiblePosition());
		if (child == null) {
			fail("Row " + position + " is not shown");
		}
		return child;
	}
}
