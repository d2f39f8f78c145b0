/*
 * Runs a crash through the app's handling while the process is kept alive: a SecurityManager
 * refuses System.exit and records that it was tried. A thread that throws with no handler stands
 * for the crash. The test then checks the crash log on external storage, the one-second restart
 * alarm aimed at SpalashActivity, and, after the alarm's intent is opened by hand, that the
 * restarted app uploads the log and deletes it.
 */
package com.dorvito.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.dorvito.host.Device;
import com.dorvito.host.LogIn;
import com.dorvito.host.StandIn;
import com.dorvito.main.MainActivity;
import com.dorvito.main.SpalashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

/**
 * A crash schedules SpalashActivity a second later and ends the process (here the exit is refused, so the
 * test JVM lives on); the restarted app uploads the crash log to the stand-in's upload servlet.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashRestartTest {
	@Test
	@SuppressWarnings("removal")
	public void aCrashRestartsTheAppWhichUploadsItsLog() throws Exception {
		StandIn.start();
		Device device = new Device();
		MainActivity first = LogIn.as(device, "alice", "alice123");

		// An array, so the anonymous SecurityManager can write the flag.
		final boolean[] exited = { false };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exited[0] = true;
				// Throwing makes the exit fail, so the test JVM is not ended.
				throw new SecurityException("exit refused in the test");
			}
		});
		long crashedAt = System.currentTimeMillis();
		Thread worker = new Thread(() -> {
			// Nothing catches this, so the thread's uncaught exception goes to the default
			// handler.
			throw new IllegalStateException("the lecture list broke");
		});
		try {
			worker.start();
			worker.join();
		} finally {
			// Removed in finally so later tests run with no SecurityManager.
			System.setSecurityManager(null);
		}
		assertTrue(exited[0]);

		File crashDir = new File(Environment.getExternalStorageDirectory(), "com.dorvito/crash");
		File[] logs = crashDir.listFiles();
		// Exactly one log, so the lookups below can use logs[0].
		assertEquals(1, logs.length);
		String logText = new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(logText.contains("the lecture list broke"));

		AlarmManager alarms = (AlarmManager) device.app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, restart.getType());
		// The alarm must fall one second after the crash: no earlier than crashedAt + 1000, no
		// later than now + 1000.
		assertTrue(restart.getTriggerAtMs() >= crashedAt + 1000 && restart.getTriggerAtMs() <= System.currentTimeMillis() + 1000);
		Intent restartIntent = shadowOf(restart.operation).getSavedIntent();
		assertEquals(SpalashActivity.class.getName(), restartIntent.getComponent().getClassName());

		// The alarm goes off: the app starts again from the splash, signed in, and sends the log to the server.
		first.finish();
		// Finishing the first screen and opening the saved intent plays the alarm going off.
		device.open(restartIntent);
		device.waitForScreen(MainActivity.class);
		device.waitFor("the log uploaded and removed", () -> crashDir.listFiles().length == 0);
		// The server copy, found under the log's file name, must match the local log byte for
		// byte.
		assertEquals(logText, new String(StandIn.get("http://app.example/error/" + logs[0].getName()), StandardCharsets.UTF_8));
	}
}
