package com.dorvito.host;

import android.app.Activity;
import android.widget.EditText;

import com.dorvito.R;
import com.dorvito.main.LoginActivity;
import com.dorvito.main.MainActivity;
import com.dorvito.service.DorvitoService;

/** A new install: launch, sign in on the login screen, wait for the tabs, the session and the user's rooms. */
public final class LogIn {
	private LogIn() {
	}

	public static MainActivity as(Device device, String username, String password) {
		device.launch();
		type(device, device.waitForScreen(LoginActivity.class), username, password);
		return signedIn(device);
	}

	/** Types the name and the password on the login screen and taps its login button. */
	public static void type(Device device, Activity login, String username, String password) {
		((EditText) login.findViewById(R.id.nameText)).setText(username);
		((EditText) login.findViewById(R.id.pwdText)).setText(password);
		device.click(R.id.loginBtn);
	}

	/** Waits for the tabs, the session online and the user's rooms joined. */
	public static MainActivity signedIn(Device device) {
		MainActivity main = device.waitForScreen(MainActivity.class);
		device.waitFor("the session and the rooms joined", () -> DorvitoService.isOnline && DorvitoService.isJoinRoom);
		return main;
	}
}
