package com.dorvito.host;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvito.main.LoginActivity;
import com.dorvito.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command's app side (scripts/start.sh): boots the app in Robolectric from its launcher, logs in with
 * -Daccount and -Dpassword when they are given, and prints the screen it reaches and the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandIn.start();
		Device device = new Device();
		device.launch();
		// Which screen follows the splash depends on whether a login is stored, so the wait ends
		// on any screen that is not the splash.
		device.waitFor("the first screen", () -> !(device.top() instanceof com.dorvito.main.SpalashActivity));
		String account = System.getProperty("account", "");
		// With the empty default for account, or on any screen other than the login screen, the
		// login step is skipped.
		if (!account.isEmpty() && device.top() instanceof LoginActivity) {
			LogIn.type(device, device.top(), account, System.getProperty("password", ""));
			// A toast also ends the wait, so a refused login is printed instead of waiting for a
			// main screen that never comes.
			device.waitFor("the login's answer", () -> device.top() instanceof MainActivity || ShadowToast.getTextOfLatestToast() != null);
			device.waitFor("the screen to settle", () -> false == device.top().isFinishing(), 3000);
		}
		StringBuilder shown = new StringBuilder();
		texts(device.top().getWindow().getDecorView(), shown);
		System.out.println("[app] screen: " + device.top().getClass().getSimpleName());
		System.out.println("[app] shows: " + shown);
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("[app] last message: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Depth-first walk that skips a hidden view together with its whole subtree and joins
	 * non-empty texts with " | ", so "Sign in" followed by "Password" gives "Sign in | Password".
	 */
	private static void texts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
