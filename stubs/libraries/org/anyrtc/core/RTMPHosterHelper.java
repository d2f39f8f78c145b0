// Stand-in for anyRTC's live-push callbacks (not served by any registry).
package org.anyrtc.core;

public interface RTMPHosterHelper {
	void OnRtmpStreamOK();

	void OnRtmpStreamFailed(int code);

	void OnRtmpStreamReconnecting(int times);

	void OnRtmpStreamStatus(int delayMs, int netBand);

	void OnRtmpStreamClosed();
}
