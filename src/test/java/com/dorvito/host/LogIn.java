package com.dorvito.host;

import android.widget.EditText;

import com.dorvito.R;
import com.dorvito.main.LoginActivity;
import com.dorvito.main.MainActivity;
import com.dorvito.service.DorvitoService;

/** A new install: launch, sign in on the login screen, wait for the tabs and the user's rooms. */
public final class LogIn {
	private LogIn() {
	}

	public static MainActivity as(Device device, String username, String password) {
		device.launch();
		LoginActivity login = device.waitForScreen(LoginActivity.class);
		((EditText) login.findViewById(R.id.nameText)).setText(username);
		((EditText) login.findViewById(R.id.pwdText)).setText(password);
		device.click(R.id.loginBtn);
		MainActivity main = device.waitForScreen(MainActivity.class);
		device.waitFor("the rooms joined", () -> DorvitoService.isJoinRoom);
		return main;
	}
}
