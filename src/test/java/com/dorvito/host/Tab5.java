package com.dorvito.host;

import android.widget.EditText;

import com.dorvito.R;
import com.dorvito.main.LoginActivity;
import com.dorvito.main.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Logs in through the login screen and opens the main page's tab 5 (the "Other" plate). */
public final class Tab5 {
	private Tab5() {
	}

	/** Starts the stand-in from stubs/accounts with one more plate in its app lock. */
	public static void startStandInLocking(String plate) throws Exception {
		String data = new String(Files.readAllBytes(Paths.get(System.getProperty("stubs.dir"), "accounts")), StandardCharsets.UTF_8);
		Path file = File.createTempFile("accounts", ".txt").toPath();
		Files.write(file, data.replaceFirst("(name=appLock\tvalue=[^\t\n]*)", "$1," + plate).getBytes(StandardCharsets.UTF_8));
		stub.server.Main.start(file.toString(), null);
	}

	/** Launches the app, logs in as username and waits for the main tabs. */
	public static MainActivity login(Device device, String username, String password) {
		device.launch();
		LoginActivity login = device.waitForScreen(LoginActivity.class);
		((EditText) login.findViewById(R.id.nameText)).setText(username);
		((EditText) login.findViewById(R.id.pwdText)).setText(password);
		device.click(R.id.loginBtn);
		return device.waitForScreen(MainActivity.class);
	}

	/** Logs in and taps tab 5; returns when its entries are on screen. */
	public static MainActivity open(Device device, String username, String password) {
		MainActivity main = login(device, username, password);
		device.click(R.id.tab5);
		device.waitFor("tab 5", () -> main.findViewById(R.id.tv_other_share) != null && main.findViewById(R.id.tv_other_share).isShown());
		return main;
	}
}
