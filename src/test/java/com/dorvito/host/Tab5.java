package com.dorvito.host;

import com.dorvito.R;
import com.dorvito.main.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The main page's tab 5 (the "Other" plate), after logging in through the login screen. */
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

	/** Logs in and taps tab 5; returns when its entries are on screen. */
	public static MainActivity open(Device device, String username, String password) {
		MainActivity main = LogIn.as(device, username, password);
		device.click(R.id.tab5);
		device.waitFor("tab 5", () -> main.findViewById(R.id.tv_other_share) != null && main.findViewById(R.id.tv_other_share).isShown());
		return main;
	}
}
