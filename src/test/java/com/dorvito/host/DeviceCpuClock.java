package com.dorvito.host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.lang.management.ManagementFactory;

/**
 * SystemClock.currentThreadTimeMillis as on a phone: the CPU time the calling thread has used, so it moves while the
 * thread works (Robolectric's own answers the standing uptime clock). Use with @Config(shadows = DeviceCpuClock.class).
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class DeviceCpuClock extends ShadowPausedSystemClock {
	@Implementation
	protected static long currentThreadTimeMillis() {
		return ManagementFactory.getThreadMXBean().getCurrentThreadCpuTime() / 1000000;
	}
}
