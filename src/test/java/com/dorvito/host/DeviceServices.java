/*
 * Makes the app's service calls reach real Service objects that Robolectric builds. Static maps
 * hold the running service for each component, the intent of each bound connection and the binder
 * for each intent; every context shares them until reset. Start, stop and bind post their work to
 * the main looper, so the service's callbacks arrive only when the test idles it, while unbind
 * acts at once. create builds and creates a service on first use, and publish copies the running
 * set to the shadow ActivityManager after each change to that set.
 */
package com.dorvito.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app's services as a device does: startService creates the service and delivers onStartCommand,
 * bindService creates it, calls onBind (or onRebind) with the caller's intent and hands the binder to the
 * connection, unbindService calls onUnbind, stopService destroys it. Robolectric alone only records the calls.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class DeviceServices extends ShadowContextImpl {
	/**
	 * Keyed by component, so there is one instance per service class until stopService, kill or
	 * reset removes it.
	 */
	private static final Map<ComponentName, Service> running = new HashMap<>();
	private static final Map<ServiceConnection, Intent> connections = new HashMap<>();
	/**
	 * Keyed by FilterComparison, so intents that filterEquals share a binder; a stored key makes
	 * the next bind call onRebind instead of onBind.
	 */
	private static final Map<Intent.FilterComparison, IBinder> binders = new HashMap<>();
	/**
	 * Shared by all services and left as it is by reset: the first start gets id 1, the next gets
	 * 2, and so on.
	 */
	private static int startId;

	/** Forgets the services of the previous test's application. */
	public static void reset() {
		running.clear();
		connections.clear();
		binders.clear();
	}

	/** The system ends a running service with its process: no callback reaches it. */
	public static void kill(Class<? extends Service> type) {
		running.remove(new ComponentName(RuntimeEnvironment.getApplication(), type));
		publish();
	}

	@Implementation
	@Override
	protected ComponentName startService(final Intent intent) {
		super.startService(intent);
		final ComponentName component = intent.getComponent();
		// Implicit intents are not resolved, so nothing runs and null comes back.
		if (component == null) {
			return null;
		}
		// The service is created and started on a later looper pass, so the caller returns before
		// onCreate.
		post(() -> {
			Service service = create(component, intent);
			if (service != null) {
				service.onStartCommand(intent, 0, ++startId);
			}
		});
		return component;
	}

	@Implementation
	@Override
	protected boolean stopService(Intent intent) {
		super.stopService(intent);
		final ComponentName component = intent.getComponent();
		// A start still waiting on the looper does not count as running yet, so stopping it now
		// gives false.
		if (component == null || !running.containsKey(component)) {
			return false;
		}
		post(() -> {
			Service service = running.remove(component);
			if (service != null) {
				service.onDestroy();
				publish();
			}
		});
		return true;
	}

	@Implementation
	@Override
	protected boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
		final ComponentName component = intent.getComponent();
		if (component == null) {
			return false;
		}
		// Registered before the post, so an unbindService that comes before the looper runs
		// cancels the bind at 317.
		connections.put(connection, intent);
		post(() -> {
			if (!connections.containsKey(connection)) {
				return;
			}
			Service service = create(component, intent);
			Intent.FilterComparison key = new Intent.FilterComparison(intent);
			IBinder binder;
			// With two binds of equal intents, the first calls onBind and stores the binder, and
			// the second reuses it and calls onRebind.
			if (binders.containsKey(key)) {
				binder = binders.get(key);
				service.onRebind(intent);
			} else {
				binder = service.onBind(intent);
				binders.put(key, binder);
			}
			connection.onServiceConnected(component, binder);
		});
		return true;
	}

	@Implementation
	@Override
	protected void unbindService(ServiceConnection connection) {
		Intent intent = connections.remove(connection);
		if (intent == null) {
			throw new IllegalArgumentException("Service not registered: " + connection);
		}
		Service service = running.get(intent.getComponent());
		// onUnbind is called only when no remaining connection holds an intent equal to this one.
		if (service != null && !connections.containsValue(intent)) {
			service.onUnbind(intent);
		}
	}

	private static Service create(ComponentName component, Intent intent) {
		Service service = running.get(component);
		if (service == null) {
			try {
				Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
				ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
				service = controller.get();
				// It is stored and published before onCreate, so getRunningServices already lists
				// it while it is being created.
				running.put(component, service);
				publish();
				controller.create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return service;
	}

	/** What ActivityManager.getRunningServices tells the app. */
	private static void publish() {
		List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
		for (ComponentName component : running.keySet()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = component;
			// Every running service is reported as started, including those that are only bound.
			info.started = true;
			infos.add(info);
		}
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
