// Stand-in for WebRTC's EGL holder (a renderer; not served by any registry): only the context handle the app passes on.
package org.webrtc;

public class EglBase {
	public interface Context {
	}

	private final Context context = new Context() {
	};

	public Context getEglBaseContext() {
		return context;
	}
}
