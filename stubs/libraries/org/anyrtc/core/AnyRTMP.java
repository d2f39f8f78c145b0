// Stand-in for anyRTC's RTMP engine (a device and live-push service; not served by any registry).
package org.anyrtc.core;

import org.webrtc.EglBase;

public class AnyRTMP {
	private static final AnyRTMP INSTANCE = new AnyRTMP();
	private final EglBase egl = new EglBase();

	public static AnyRTMP Inst() {
		return INSTANCE;
	}

	public EglBase Egl() {
		return egl;
	}
}
