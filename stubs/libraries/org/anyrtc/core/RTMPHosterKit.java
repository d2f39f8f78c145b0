// Stand-in for anyRTC's live-push kit (camera, microphone and RTMP push: a device; not served by any registry).
// It keeps the switches it is given and reports the stream as opened and closed; no media is captured or sent.
package org.anyrtc.core;

import android.app.Activity;

public class RTMPHosterKit {
	private final RTMPHosterHelper helper;
	private boolean videoEnabled;
	private boolean audioEnabled;
	private String url;

	public RTMPHosterKit(Activity activity, RTMPHosterHelper helper) {
		this.helper = helper;
	}

	public void SetVideoEnable(boolean enable) {
		videoEnabled = enable;
	}

	public void SetAudioEnable(boolean enable) {
		audioEnabled = enable;
	}

	public void SetVideoCapturer(long renderPointer, boolean front) {
	}

	public void StartRtmpStream(String url) {
		this.url = url;
		helper.OnRtmpStreamOK();
	}

	public void StopRtmpStream() {
		if (url != null) {
			url = null;
			helper.OnRtmpStreamClosed();
		}
	}

	public void Clear() {
		url = null;
	}
}
