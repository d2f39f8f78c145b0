// Stand-in for WebRTC's video renderer (a renderer; not served by any registry): a handle on its surface.
package org.webrtc;

public class VideoRenderer {
	private final SurfaceViewRenderer target;

	public VideoRenderer(SurfaceViewRenderer target) {
		this.target = target;
	}

	public long GetRenderPointer() {
		return System.identityHashCode(target);
	}
}
