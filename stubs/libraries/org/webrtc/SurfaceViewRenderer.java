// Stand-in for WebRTC's video surface (a renderer; not served by any registry): a plain SurfaceView that accepts init.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {
	private EglBase.Context eglContext;

	public SurfaceViewRenderer(Context context) {
		super(context);
	}

	public void init(EglBase.Context sharedContext, Object rendererEvents) {
		eglContext = sharedContext;
	}
}
