/*
 * Shows one participant's tile in a video or voice chat. Each instance adds a VideoChatUI surface
 * to a shared root layout. If the tile belongs to the local user it publishes the camera and
 * microphone over RTMP through RTMPHosterKit; otherwise it plays that user's RTMP stream with
 * IjkMediaPlayer. Instances made by the first constructor register in the shared
 * VideoChatActivity.videos list, and their index there decides whether they start full screen or
 * as a top-row thumbnail. Tapping a thumbnail swaps its geometry with the big tile, tapping the
 * big tile toggles the control overlay, and exit releases the streaming resources.
 */
package com.dorvito.function.chat.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.main.model.Event;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.Utils;

import java.io.IOException;
import java.io.Serializable;

import org.anyrtc.core.AnyRTMP;
import org.anyrtc.core.RTMPHosterHelper;
import org.anyrtc.core.RTMPHosterKit;
import org.greenrobot.eventbus.EventBus;
import org.webrtc.VideoRenderer;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The class is its own RTMPHosterHelper, so the hoster's stream callbacks arrive here; its onClick
 * has no cases, so views given this listener do nothing.
 */
@SuppressLint({ "HandlerLeak", "ShowToast", "InflateParams" })
public class BlVideo implements Serializable, View.OnClickListener,RTMPHosterHelper {
	private static final long serialVersionUID = 1L;
	
	private Activity activity;
	private Context mContext = null;
	
	private int vChatType = 0;
	
	
	// Static, so every tile shares one visibility state for the overlay: showControl() flips it,
	// while the init methods, switchSurfaceView and the delayed-hide runnable reset it to false.
	public static boolean showControl = false;
	// Tile size and margins in pixels; switchSurfaceView trades these with the big tile, and
	// zoomView applies them to the view.
	private int width = 0;
	private int height = 0;
	
	private int margin_left = 0;
	private int margin_right = 0;
	private int margin_top = 0;
	private int margin_bottom = 0;

	public String username;
	private String vChatID;
	private String video_path = "";

	// Marks the single full-screen tile; a tap on it toggles the controls, while a tap on any
	// other tile swaps it in.
	public boolean isBigVideo = false;
	
	private VideoChatUI videoUI;
	
	private RelativeLayout rootLayout;
	private RelativeLayout rl_control;
	private LinearLayout ll_title,ll_left,ll_middle,ll_right;
	private Button btn_left,btn_middle,btn_right;
	private TextView tv_left,tv_middle,tv_right;

	// Index of this tile in VideoChatActivity.videos, read before the tile is added, so the first
	// tile gets 0; switchSurfaceView relies on it matching the list index.
	private int place = 0;
	
	private int screenHeight;
	private int screenWidth;
	
	// A row holds three thumbnails with four gaps of this size; the starting 100x150 thumbnail
	// size below is replaced in both constructors.
	private final int defaultMargin = 40;
	private int smallWidth = 100;
	private int smallHeight = 150;
	
	private SurfaceHolder holder;
	private IjkMediaPlayer ijkPlayer;

	private AnyRTMP mAnyRTMP = null;
	private RTMPHosterKit mHoster = null;
	private VideoRenderer mRenderer = null;
	
	public BlVideo(){
		
	}
	
	public  BlVideo(Activity activity,RelativeLayout rootLayout,RelativeLayout rl_control,String vChatID,String username,int rtmp_type){
		this.activity = activity;
		this.mContext = activity;
		this.vChatID = vChatID;
		this.username = username;
		this.rootLayout = rootLayout;
		
		// Publishing and playing both use the pattern <chat id>-<username>, so a remote tile finds
		// the stream that user's own tile publishes.
		video_path = "rtmp://media.example/live/"+vChatID+"-"+username;
		
		// Must run before videos.add(this) below, or the first tile would get 1.
		place = VideoChatActivity.videos.size();
		
		//使用控制器布局做视图
		this.rl_control=rl_control;
		// The overlay is shared by all tiles, so every instance looks up the same title, button
		// and label views.
		ll_title = (LinearLayout)rl_control.findViewById(R.id.ll_title);
		ll_left = (LinearLayout)rl_control.findViewById(R.id.ll_left);
		ll_middle = (LinearLayout)rl_control.findViewById(R.id.ll_middle);
		ll_right = (LinearLayout)rl_control.findViewById(R.id.ll_right);
		btn_left =(Button)rl_control.findViewById(R.id.btn_left);
		btn_middle =(Button)rl_control.findViewById(R.id.btn_middle);
		btn_right =(Button)rl_control.findViewById(R.id.btn_right);
		tv_left = (TextView)rl_control.findViewById(R.id.tv_left);
		tv_middle = (TextView)rl_control.findViewById(R.id.tv_middle);
		tv_right = (TextView)rl_control.findViewById(R.id.tv_right);
		
		this.vChatType = rtmp_type;
		videoUI = new VideoChatUI(mContext,username);
    	this.rootLayout.addView(videoUI);
    	videoUI.setVisibility(View.VISIBLE);
		videoUI.sv_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isBigVideo){
					showControl();
				}else{
					switchSurfaceView();
				}
			}
		});
		
		DisplayMetrics dm = Utils.getContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// With a 1080-pixel-wide screen: (1080 - 160) / 3 = 306 wide, then 306/2*3 = 459 high;
		// halving before tripling drops the odd pixel of an odd width.
		smallWidth = (screenWidth - 4 * defaultMargin) / 3;
		smallHeight = smallWidth/2 * 3;
		
		holder = videoUI.sv_video.getHolder();
		// A translucent surface format lets overlapping thumbnails and the controls show through
		// where nothing is drawn.
		holder.setFormat(PixelFormat.TRANSLUCENT);
		
		if(place == 0){
			width = screenWidth;
			height = screenHeight;
			isBigVideo = true;
		}else{
			width = smallWidth;
			height = smallHeight;
			// Thumbnails run left to right: with the 306-pixel width above, place 1 sits at x =
			// 40, place 2 at 386 and place 3 at 732, all 40 pixels from the top.
			margin_left = defaultMargin + (smallWidth+defaultMargin)*(place-1);
			margin_top = defaultMargin;
			margin_right = 0;
			margin_bottom = 0;
		}
		
		// Only the signed-in user's own tile publishes; every other tile plays a remote stream.
		if(username.equals(DorvitoService.USER_NAME)){
			initRTMPSession();
		}else{
			initPlayer();
		}
		
		// Added before showControl() so that videos.size() == 1 there means this is the only tile,
		// which selects the ringing layout.
		VideoChatActivity.videos.add(this);
		// The init step has just set the flag to false, so this toggle shows the overlay.
		showControl(); //首次调用初始化控制器
		
		// A second tile means someone has joined: the bell-stopping event is posted and the new
		// tile is swapped into full screen.
		if(place == 1){
			Event event = new Event();
			event.action = "action_stop_bell_player_on_video_chat";
			EventBus.getDefault().post(event);
			
			switchSurfaceView();
		}
	}
	
	/**
	 * 
	 * @param activity activity对象
	 * @param rootLayout 承载所有视频界面的大布局
	 * @param liveID 发起者ID
	 * @param username 用户名称
	 * @param rtmp_type 0:音频视图    1:视频视图
	 */
	public BlVideo(Activity activity,RelativeLayout rootLayout,String liveID,String username,int rtmp_type){
		// Single-stream variant: rl_control stays null, so showControl() returns at once; place
		// stays 0, the tile is not added to VideoChatActivity.videos, and it starts full screen.
		this.activity = activity;
		this.mContext = activity;
		this.vChatID = liveID;
		this.username = username;
		this.rootLayout = rootLayout;
		video_path = "rtmp://media.example/live/"+liveID+"-"+username;
		
		this.vChatType = rtmp_type;
		videoUI = new VideoChatUI(mContext,username);
    	this.rootLayout.addView(videoUI);
    	videoUI.setVisibility(View.VISIBLE);
		videoUI.sv_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isBigVideo){
					showControl();
				}else{
					switchSurfaceView();
				}
			}
		});

		DisplayMetrics dm = Utils.getContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		smallWidth = (screenWidth - 4 * defaultMargin) / 3;
		smallHeight = smallWidth/2 * 3;
		
		holder = videoUI.sv_video.getHolder();
		holder.setFormat(PixelFormat.TRANSLUCENT);
		
		
			width = screenWidth;
			height = screenHeight;
			isBigVideo = true;
		
		if(username.equals(DorvitoService.USER_NAME)){
			initRTMPSession();
		}else{
			initPlayer();
		}
	}
    
    

    // publishes the local user's stream
    private void initRTMPSession()
    {
    	System.out.println("--------------本地摄像机预览--------------"); 
        showControl = false;
        // The shared AnyRTMP instance provides the EGL context that the surface is initialised
        // with below.
        mAnyRTMP = AnyRTMP.Inst();
        mHoster = new RTMPHosterKit(activity, this);
		// Voice calls hide the tile completely and publish audio only.
		if (vChatType == VideoChatActivity.VChatType_Voice) {
			videoUI.setVisibility(View.GONE); // hide for audio
			mHoster.SetVideoEnable(false);
		}
		if (vChatType == VideoChatActivity.VChatType_Video) {
	        // should call init before using egl
	        videoUI.sv_video.init(mAnyRTMP.Egl().getEglBaseContext(), null);
	        mHoster.SetVideoEnable(true);
	        mRenderer = new VideoRenderer(videoUI.sv_video);
	        // The renderer pointer lets the hoster draw the local camera preview on this tile's
	        // surface.
	        mHoster.SetVideoCapturer(mRenderer.GetRenderPointer(), true);
			videoUI.setVisibility(View.VISIBLE); // show for video
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.setMargins(margin_left, margin_top, margin_right, margin_bottom);
			videoUI.sv_video.setLayoutParams(params);
			// Thumbnails are placed above the full-screen surface and marked as a media overlay so
			// they draw on top of it.
			if(place == 0){
				videoUI.sv_video.setZOrderOnTop(false);
			}else{
				videoUI.sv_video.setZOrderOnTop(true);
				videoUI.sv_video.setZOrderMediaOverlay(true);
			}
		}
        // Sets video publishing from the chat type alone, so any type other than video publishes
        // audio only.
        mHoster.SetVideoEnable(vChatType == VideoChatActivity.VChatType_Video);
        mHoster.SetAudioEnable(true);
    
        startRtmpStream();
        holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
    }
    // Does nothing when there is no hoster, as on remote tiles or after exit().
    public void startRtmpStream()
    {
        if (null != mHoster)
        {
            mHoster.StartRtmpStream(video_path);
        }
    }

	/**
	 * 初始化音视频初始信息
	 */
	private void initPlayer() {
		showControl = false;
		// Voice tiles have no surface to wait for, so playback starts at once; video tiles start
		// the player in surfaceCreated below.
		if(vChatType == VideoChatActivity.VChatType_Voice){ // hide for audio
			videoUI.setVisibility(View.GONE); 
			startIjkPlayer();
		}
		if(vChatType == VideoChatActivity.VChatType_Video){ // show for video
			videoUI.setVisibility(View.VISIBLE); 
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.setMargins(margin_left, margin_top, margin_right, margin_bottom);
			videoUI.sv_video.setLayoutParams(params);
			if(place == 0){
				videoUI.sv_video.setZOrderOnTop(false);
			}else{
				videoUI.sv_video.setZOrderOnTop(true);
				videoUI.sv_video.setZOrderMediaOverlay(true);
			}
		}
		
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Clears the new surface to black, then replaces any running player. Because
				// removing and re-adding the view in switchSurfaceView recreates the surface,
				// playback restarts bound to it.
				Canvas canvas = holder.lockCanvas();
				canvas.drawColor(Color.BLACK);
				holder.unlockCanvasAndPost(canvas);
				if(ijkPlayer != null){
					ijkPlayer.stop();
					ijkPlayer.release();
					ijkPlayer = null;
				}
				startIjkPlayer();
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				System.out.println("-------surfaceDestroyed------");
			}
		});
	}

	private void startIjkPlayer() {
		// The native libraries load only once per process; the profile call names the ijkplayer
		// native library.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		ijkPlayer = new IjkMediaPlayer();
		// These options aim at low start-up delay for a live stream: short stream analysis, a
		// probe size of 256 for voice or 10240 for video, no packet buffering, frame dropping, and
		// a buffer capped by a 3000 ms max_cached_duration.
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
		if(vChatType == VideoChatActivity.VChatType_Voice){
			ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 256);
		}
		if(vChatType == VideoChatActivity.VChatType_Video){
			ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240);
		}
		// for live
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
		// for prebuffer
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 3000);
        // for decode
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0);
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,"infbuf", 1);	
		// Disable H.264 loop filter
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC,"skip_loop_filter", 48);
		ijkPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1);		
		try {
			// Rebuilds the same path as the constructor from the chat id and username.
			video_path = "rtmp://media.example/live/"+vChatID+"-"+username;
			ijkPlayer.setDataSource(video_path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ijkPlayer.prepareAsync();		
		// Only video tiles get a display, so voice tiles play audio only; start() follows
		// prepareAsync() directly rather than waiting for a prepared callback.
		if(vChatType == VideoChatActivity.VChatType_Video){
			ijkPlayer.setDisplay(holder);
		}
		ijkPlayer.start();
	}
	
	
	
	/**
	 * showControl默认是关闭的，对于主动方和被动方和类型的初始化来说都是一样的只是按键和显示文字会有所变化
	 * 
	 */
	private void showControl(){
		// Tiles from the single-stream constructor have no overlay, so nothing happens.
		if(rl_control == null){
			return;
		}
		rl_control.bringToFront();
		showControl = !showControl;

		// Voice calls and the ringing state with only one tile keep the overlay visible, whatever
		// the toggle gave.
		if(vChatType == VideoChatActivity.VChatType_Voice || VideoChatActivity.videos.size() == 1){//语音聊天下视图需要永远展示
			showControl = true;
		}
		
		if(showControl){
			rl_control.setVisibility(View.VISIBLE);
			if(vChatType == VideoChatActivity.VChatType_Video){
				
				// While ringing, the caller sees only a middle cancel button, and the callee sees
				// hang-up and answer buttons.
				if(VideoChatActivity.videos.size() == 1){
					if(VideoChatActivity.isSender){
						ll_left.setVisibility(View.GONE);
						ll_right.setVisibility(View.GONE);
						tv_middle.setText(Utils.getAppString("cancel"));
					}else{
						ll_middle.setVisibility(View.GONE);
						btn_left.setBackgroundResource(R.drawable.btn_hangup_icon);
						btn_right.setBackgroundResource(R.drawable.btn_answer_icon);
						tv_left.setText(Utils.getAppString("vchat_hand_up"));
						tv_right.setText(Utils.getAppString("vchat_answer"));
					}
				}
				else{
					// During a video call with others present, all three buttons are shown, the
					// title bar is hidden, and the overlay hides itself after 5000 ms.
					ll_left.setVisibility(View.VISIBLE);
					ll_middle.setVisibility(View.VISIBLE);
					ll_right.setVisibility(View.VISIBLE);
					btn_left.setBackgroundResource(R.drawable.btn_convert_icon);
					btn_middle.setBackgroundResource(R.drawable.btn_hangup_icon);
					btn_right.setBackgroundResource(R.drawable.btn_camera_icon);
					tv_left.setText(Utils.getAppString("vchat_switch_to_voice"));
					tv_middle.setText(Utils.getAppString("vchat_hand_up"));
					tv_right.setText(Utils.getAppString("vchat_conversion_camera"));
					ll_title.setVisibility(View.GONE);//视频显示出的title是不需要的
					delayedHideControl(5*1000);//隐藏控制器
				}
			}
			// Voice calls keep the title bar and never schedule an auto-hide.
			if(vChatType == VideoChatActivity.VChatType_Voice){//语音下控制动态隐藏和title栏放开动态说明
				ll_title.setVisibility(View.VISIBLE);
				if(VideoChatActivity.videos.size() == 1){
					if(VideoChatActivity.isSender){
						btn_left.setBackgroundResource(R.drawable.btn_voice_ban_on);
						btn_middle.setBackgroundResource(R.drawable.btn_hangup_icon);
						btn_right.setBackgroundResource(R.drawable.btn_speaker_on);
						tv_middle.setText(Utils.getAppString("cancel"));
					}else{
						ll_middle.setVisibility(View.GONE);
						btn_left.setBackgroundResource(R.drawable.btn_hangup_icon);
						btn_right.setBackgroundResource(R.drawable.btn_answer_icon);
						tv_left.setText(Utils.getAppString("vchat_hand_up"));
						tv_right.setText(Utils.getAppString("vchat_answer"));
					}
				}
				else{
					ll_left.setVisibility(View.VISIBLE);
					ll_middle.setVisibility(View.VISIBLE);
					ll_right.setVisibility(View.VISIBLE);
					btn_left.setBackgroundResource(R.drawable.btn_voice_ban_on);
					btn_middle.setBackgroundResource(R.drawable.btn_hangup_icon);
					btn_right.setBackgroundResource(R.drawable.btn_speaker_on);
					tv_left.setText(Utils.getAppString("vchat_mute"));
					tv_middle.setText(Utils.getAppString("vchat_hand_up"));
					tv_right.setText(Utils.getAppString("vchat_hands_free"));
				}
			}
			
		}else{
			rl_control.setVisibility(View.GONE);
		}
	}

	// Marks every tile in the shared list as a voice tile and hides its surface.
	private void changToVoice(){
		for (int i = 0; i < VideoChatActivity.videos.size(); i++) {
			BlVideo v_callUserVideo= VideoChatActivity.videos.get(i);
			v_callUserVideo.vChatType = VideoChatActivity.VChatType_Voice;
			v_callUserVideo.videoUI.setVisibility(View.GONE);
		}
	}
	
	// Static, so at most one pending hide exists across all tiles.
	public static Handler hideControlHandler = null;
	public static Runnable hideControlRunnable = null;
	// Any hide still pending is cancelled first, so each new show restarts the timer. The runnable
	// clears both statics, so the next call creates a fresh Handler bound to the calling thread's
	// looper.
	private void delayedHideControl(int s){
		if (hideControlHandler == null){
			hideControlHandler = new Handler();
		}else{
			hideControlHandler.removeCallbacks(hideControlRunnable);
			hideControlRunnable = null;
		}
		hideControlRunnable = new Runnable(){
			public void run(){
				rl_control.setVisibility(View.GONE);
				BlVideo.showControl = false;
				BlVideo.hideControlRunnable = null;
				BlVideo.hideControlHandler = null;
			}
		};
		hideControlHandler.postDelayed(hideControlRunnable, s);
	}
	
	// Trades geometry with the current big tile. For example, if the place 2 thumbnail (306x459 at
	// 386,40) is tapped while place 0 is full screen, place 0 takes 306x459 at 386,40 and is
	// unmarked, and this tile takes the full-screen size.
	public void switchSurfaceView() {
		// Reset so that the showControl() call at the end flips the flag to true and shows the
		// overlay over the new big tile.
		showControl = false;
		
		int tmp_width = width;
		int tmp_height = height;
		int tmp_margin_left = margin_left;
		int tmp_margin_top = margin_top;
		int tmp_margin_right = margin_right;
		int tmp_margin_bottom = margin_bottom;
		
		//变换内容
		for (int i = 0; i < VideoChatActivity.videos.size(); i++) {
			BlVideo v_callUserVideo= VideoChatActivity.videos.get(i);
			if(v_callUserVideo.isBigVideo){

				width = v_callUserVideo.width;
				height = v_callUserVideo.height;
				margin_left = v_callUserVideo.margin_left;
				margin_top =  v_callUserVideo.margin_top;
				margin_right = v_callUserVideo.margin_right;
				margin_bottom = v_callUserVideo.margin_bottom;
				

				v_callUserVideo.width = tmp_width;
				v_callUserVideo.height = tmp_height;
				v_callUserVideo.margin_left = tmp_margin_left;
				v_callUserVideo.margin_top = tmp_margin_top;
				v_callUserVideo.margin_right = tmp_margin_right;
				v_callUserVideo.margin_bottom = tmp_margin_bottom;
				v_callUserVideo.setBigVideo(false);
			}
		}
		
		// Removing and re-adding the view recreates its surface, so the new size and z-order take
		// effect; for remote tiles this also fires surfaceCreated and restarts their player.
		rootLayout.removeView(videoUI);//新的view刷新，new出来的surfaceview刷新
		
		//设置大小
		zoomView(this, RelativeLayout.CENTER_IN_PARENT);
		
		rootLayout.addView(videoUI);
		
		videoUI.sv_video.setZOrderOnTop(false);
		
		// The other tiles are re-added after the big one and pinned to the top, so they stack
		// above it as overlays.
		for (int j = 0; j < VideoChatActivity.videos.size(); j++) {
			BlVideo otherCallUserVideo= VideoChatActivity.videos.get(j);
			if(j != place){
				rootLayout.removeView(otherCallUserVideo.videoUI);//新的view刷新，new出来的surfaceview刷新
				
				zoomView(otherCallUserVideo, RelativeLayout.ALIGN_PARENT_TOP);

				rootLayout.addView(otherCallUserVideo.videoUI);
				otherCallUserVideo.videoUI.sv_video.setZOrderOnTop(true);
				otherCallUserVideo.videoUI.sv_video.setZOrderMediaOverlay(true);
			}
		}
		
		rl_control.bringToFront();
		
		isBigVideo = true;
		showControl();
		
	}
	
	// Gives any view a fixed size, margins and one RelativeLayout rule; -1 is RelativeLayout.TRUE,
	// which switches the rule on.
	private void setView(View view,int width,int height,int margin_left,int margin_top,int margin_right,int margin_bottom,int rule) {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		//1.设置布局对齐方式
		p = new RelativeLayout.LayoutParams(width, height);
		p.addRule(rule, -1);

		p.setMargins(margin_left, margin_top, margin_right, margin_bottom);
		view.setLayoutParams(p);
	}
	
	// The inner surface fills its tile with a transparent background, and the outer VideoChatUI
	// gets the target tile's stored size, margins and rule.
	private void zoomView(BlVideo targetView,int rule) {
		//1.设置布局对齐方式
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		p.addRule(rule, -1);
		
		targetView.videoUI.sv_video.setLayoutParams(p);
		targetView.videoUI.sv_video.setBackgroundResource(android.R.color.transparent);
		
		p = new RelativeLayout.LayoutParams(targetView.width, targetView.height);
		p.addRule(rule, -1);
		p.setMargins(targetView.margin_left, targetView.margin_top, targetView.margin_right, targetView.margin_bottom);
		targetView.videoUI.setLayoutParams(p);
	}


	public void setBigVideo(boolean b){
		this.isBigVideo = b;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}
	
	// Each resource is checked for null and then cleared, so a second call skips what is already
	// released; audio focus is abandoned at the end.
	public void exit(){
		if (null != mHoster){
            mHoster.StopRtmpStream();
            mHoster.Clear();
            mHoster = null;
		}
		if(ijkPlayer != null){
			ijkPlayer.stop();
	        ijkPlayer.release();
	        ijkPlayer = null;
		}
		if(holder != null){
			holder=null;
		}

        AudioManager am = (AudioManager)Utils.getContext().getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
	}


    // Of the hoster callbacks, success is only logged and the failure, reconnect, status and close
    // callbacks have empty bodies.
    @Override
    public void OnRtmpStreamOK() {
        System.out.println("--------------OnRtmpStreamOK-------------"); 
    }

    @Override
    public void OnRtmpStreamFailed(int code)
    {
    	
    }

    @Override
    public void OnRtmpStreamReconnecting(int times)
    {

    }

    @Override
    public void OnRtmpStreamStatus(int delayMs, int netBand)
    {

    }

	@Override
	public void OnRtmpStreamClosed() {
		
	}

}
