package com.dorvito.host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone the app runs on in tests: a device's file layout (/data/data/com.dorvito/files and a storage/ card,
 * relative to the tests' working directory, target/device), a launcher that starts SpalashActivity, and an activity
 * stack that opens what the app starts, closes what it finishes and hands results back.
 */
public class Device {
	private final Application app;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	public Device() throws Exception {
		DeviceServices.reset();
		app = RuntimeEnvironment.getApplication();
		Path files = Paths.get("data/data/com.dorvito/files");
		Files.createDirectories(files.getParent());
		Files.deleteIfExists(files);
		Files.createSymbolicLink(files, app.getFilesDir().toPath());
		File card = new File("storage/emulated/0").getAbsoluteFile();
		card.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(card.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	public Application app() {
		return app;
	}

	/** Taps the app's icon: the launcher starts SpalashActivity, then whatever it opens. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(intent);
		idle();
		return top();
	}

	/** Opens a screen as the app would with this intent (used where a screen is reached from outside the app). */
	public Activity open(Intent intent) {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause();
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			stack.add(controller);
			controller.setup();
			if (stack.size() > 1) {
				stack.get(stack.size() - 2).stop();
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> type) {
		Activity top = top();
		if (!type.isInstance(top)) {
			fail("Expected " + type.getSimpleName() + " on top, but it is " + (top == null ? "nothing" : top.getClass().getSimpleName()));
		}
		return (T) top;
	}

	/** Runs the main thread's queue once, then follows the screens the app started or finished. */
	public void idle() {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			if (!follow()) {
				return;
			}
		}
	}

	/** Lets the app work (main thread, its threads and the server) until the condition holds. */
	public void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, condition, 20000);
	}

	public void waitFor(String what, BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what + " (top: " + (top() == null ? "none" : top().getClass().getSimpleName())
						+ ", last toast: " + ShadowToast.getTextOfLatestToast() + ")");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until a screen of this type is on top. */
	public <T extends Activity> T waitForScreen(Class<T> type) {
		waitFor(type.getSimpleName(), () -> type.isInstance(top()));
		return type.cast(top());
	}

	public void click(int id) {
		View view = top().findViewById(id);
		if (view == null) {
			fail("No view " + app.getResources().getResourceEntryName(id) + " on " + top().getClass().getSimpleName());
		}
		view.performClick();
		idle();
	}

	/** The intent of the last screen outside the app (a system picker, the camera) the app opened for a result. */
	public Intent outsideRequest() {
		return shadowOf(top()).peekNextStartedActivityForResult().intent;
	}

	/** The user is done on that outside screen: its result goes back to the screen that asked, as the system hands it. */
	public void handBack(int resultCode, Intent data) {
		shadowOf(top()).receiveResult(outsideRequest(), resultCode, data);
		idle();
	}

	/** The back key. */
	public void back() {
		top().onBackPressed();
		idle();
	}

	private boolean follow() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				stack.remove(i);
				boolean wasTop = i == stack.size();
				controller.pause().stop().destroy();
				if (wasTop && !stack.isEmpty()) {
					ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
					Activity finished = controller.get();
					try {
						shadowOf(below.get()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
								shadowOf(finished).getResultIntent());
					} catch (RuntimeException notForResult) {
						// The finished screen was started with startActivity: there is no result to hand back.
					}
					below.start().resume();
				}
				changed = true;
			}
		}
		Intent next = shadowOf(app).getNextStartedActivity();
		while (next != null) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				open(next);
				changed = true;
			}
			next = shadowOf(app).getNextStartedActivity();
		}
		return changed;
	}
}
