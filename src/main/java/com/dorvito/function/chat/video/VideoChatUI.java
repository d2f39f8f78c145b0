/*
 * Wraps one WebRTC SurfaceViewRenderer in a RelativeLayout and keeps the username passed to its
 * constructor alongside it.
 */
package com.dorvito.function.chat.video;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.webrtc.SurfaceViewRenderer;

public class VideoChatUI extends RelativeLayout {
	public SurfaceViewRenderer sv_video;
	public String username="";
	public VideoChatUI(Context context,String cusername) {
		super(context);
		username=cusername;
		// LinearLayout params take effect only when this view sits in a LinearLayout parent, full
		// width with height from content.
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(llParams);

		sv_video = new SurfaceViewRenderer(context);
		LinearLayout.LayoutParams params_video = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(sv_video, params_video);
	}


}
