/*
 * Plays one video with custom controls around BDVideoPlayer. Playback starts in surfaceCreated,
 * not onCreate. onPrepared seeks to any saved position and starts, and each move to the playing
 * state starts a handler loop that refreshes the seek bar and time every second until playback
 * stops. Player callbacks are moved to the UI thread with runOnUiThread before they touch views or
 * fields. surfaceDestroyed saves the position and stops the player, so a surface that comes back
 * reopens the video and resumes there.
 */
package com.dorvito.function.player;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.function.player.bean.IVideoInfo;
import com.dorvito.function.player.listener.OnVideoControlListener;
import com.dorvito.function.player.listener.PlayerCallback;
import com.dorvito.util.Utils;
import com.dorvito.view.BlActivity;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays the "info" extra (an IVideoInfo such as MediaInfo) through BDVideoPlayer on a SurfaceView,
 * with a title bar, play/pause, a seek bar with times, a buffering spinner, an error line that
 * retries on tap, and a full-screen toggle. A tap on the picture shows or hides the bars.
 */
public class BlPlayerActivity extends BlActivity implements PlayerCallback, OnVideoControlListener,
		SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Message id of the once-a-second progress refresh.
	 */
	private static final int WHAT_PROGRESS = 1;
	/**
	 * The seek bar runs in thousandths of the duration, not in milliseconds.
	 */
	private static final int SEEK_MAX = 1000;

	private BDVideoPlayer player;
	private IVideoInfo info;
	/**
	 * Last state reported through onStateChanged, handed to onRetry.
	 */
	private int playerState = BDVideoPlayer.STATE_IDLE;
	/** Position to return to when the surface comes back or after a retry. */
	private long resumePosition = 0;
	/**
	 * 0 until onVideoSizeChanged reports a size; fitSurface does nothing before that.
	 */
	private int videoWidth, videoHeight;
	private boolean isFullScreen = false;
	/**
	 * True while the user drags the thumb, so showProgress leaves the thumb where the finger put
	 * it.
	 */
	private boolean isTracking = false;

	private FrameLayout flPlayer;
	private SurfaceView surfaceView;
	private View topBar, bottomBar;
	private ImageView ivPlay;
	private TextView tvTime, tvError;
	private SeekBar seekBar;
	private ProgressBar pbLoading;

	/**
	 * Built with the activity on the main thread, so handleMessage runs there. The loop re-posts
	 * itself only while playing; onStateChanged starts it again.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_PROGRESS) {
				showProgress();
				if (player.isPlaying()) {
					sendEmptyMessageDelayed(WHAT_PROGRESS, 1000);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_bl_player);
		// The extra must be present, because the title below is read from it.
		info = (IVideoInfo) getIntent().getSerializableExtra("info");

		flPlayer = (FrameLayout) findViewById(R.id.fl_player);
		surfaceView = (SurfaceView) findViewById(R.id.sv_player);
		topBar = findViewById(R.id.ll_player_top);
		bottomBar = findViewById(R.id.ll_player_bottom);
		ivPlay = (ImageView) findViewById(R.id.iv_player_play);
		tvTime = (TextView) findViewById(R.id.tv_player_time);
		tvError = (TextView) findViewById(R.id.tv_player_error);
		seekBar = (SeekBar) findViewById(R.id.sb_player);
		pbLoading = (ProgressBar) findViewById(R.id.pb_player_loading);
		((TextView) findViewById(R.id.tv_player_name)).setText(info.getMediaName());
		tvError.setText(Utils.getAppString("player_error_retry"));
		seekBar.setMax(SEEK_MAX);

		findViewById(R.id.iv_player_back).setOnClickListener(this);
		findViewById(R.id.iv_player_full_screen).setOnClickListener(this);
		ivPlay.setOnClickListener(this);
		tvError.setOnClickListener(this);
		surfaceView.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				isTracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				isTracking = false;
				// Example: duration 120000 ms and progress 250 seek to 30000 ms. An unknown
				// duration (0 or less) leaves the position alone.
				long duration = player.getDuration();
				if (duration > 0) {
					player.seekTo(duration * bar.getProgress() / SEEK_MAX);
				}
			}
		});

		// The surface callback is registered after the player exists, because surfaceCreated uses
		// it.
		player = new BDVideoPlayer();
		player.setCallback(this);
		surfaceView.getHolder().addCallback(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_player_back:
			onBack();
			break;
		case R.id.iv_player_full_screen:
			onFullScreen();
			break;
		case R.id.tv_player_error:
			onRetry(playerState);
			break;
		case R.id.iv_player_play:
			if (player.isPlaying()) {
				player.pause();
			} else {
				player.start();
			}
			break;
		case R.id.sv_player:
			// The top bar's visibility acts as the shared state, so both bars always show or hide
			// together.
			int visibility = topBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
			topBar.setVisibility(visibility);
			bottomBar.setVisibility(visibility);
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		player.setDisplay(holder);
		// The path is set only for the first surface. A surface that returns after
		// surfaceDestroyed stopped the player reopens the stored path instead.
		if (player.getVideoPath() == null) {
			player.setVideoPath(info.getMediaPath());
		} else {
			player.openVideo();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A position is kept only from a player in a playback state; otherwise the earlier value
		// stays.
		if (player.isInPlaybackState()) {
			resumePosition = player.getCurrentPosition();
		}
		player.stop();
	}

	@Override
	public void onStateChanged(final int state) {
		// Callbacks can arrive off the main thread, so state and views change on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playerState = state;
				ivPlay.setImageResource(state == BDVideoPlayer.STATE_PLAYING ? R.drawable.start : R.drawable.stop);
				tvError.setVisibility(state == BDVideoPlayer.STATE_ERROR ? View.VISIBLE : View.GONE);
				if (state == BDVideoPlayer.STATE_PLAYING) {
					// Removing first keeps a single refresh loop even when the playing state is
					// reported twice.
					handler.removeMessages(WHAT_PROGRESS);
					handler.sendEmptyMessage(WHAT_PROGRESS);
				}
			}
		});
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, final int percent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Example: 40 percent buffered gives a secondary progress of 400.
				seekBar.setSecondaryProgress(percent * SEEK_MAX / 100);
			}
		});
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The saved position is used once and then cleared, so a later prepare starts from
				// 0 unless the surface was destroyed again.
				if (resumePosition > 0) {
					player.seekTo(resumePosition);
					resumePosition = 0;
				}
				player.start();
				showProgress();
			}
		});
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stops the refresh loop, then shows the final position once.
				handler.removeMessages(WHAT_PROGRESS);
				showProgress();
			}
		});
	}

	@Override
	public void onError(IjkMediaPlayer mp, int what, int extra) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Shown whatever the state is; onStateChanged hides it again on its next report of
				// a state other than error.
				tvError.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onVideoSizeChanged(IMediaPlayer mp, final int width, final int height) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				videoWidth = width;
				videoHeight = height;
				fitSurface();
			}
		});
	}

	@Override
	public void onLoadingChanged(final boolean isBuffering) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pbLoading.setVisibility(isBuffering ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onFullScreen() {
		// One flag drives both the window's full-screen flag and the orientation, so each tap
		// flips the two together.
		isFullScreen = !isFullScreen;
		if (isFullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onRetry(int erroStatus) {
		tvError.setVisibility(View.GONE);
		player.restart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Posted rather than run now, when flPlayer may still have its old size, so fitSurface
		// reads the size after the change.
		flPlayer.post(new Runnable() {
			@Override
			public void run() {
				fitSurface();
			}
		});
	}

	/**
	 * Sizes the surface to the video's aspect ratio inside the screen area.
	 */
	private void fitSurface() {
		int boxWidth = flPlayer.getWidth();
		int boxHeight = flPlayer.getHeight();
		// A zero size means the video size or the layout is not known yet. onVideoSizeChanged and
		// onConfigurationChanged call this again later.
		if (videoWidth <= 0 || videoHeight <= 0 || boxWidth <= 0 || boxHeight <= 0) {
			return;
		}
		// Uses the smaller factor to keep the whole picture visible. Example: a 1080x608 box and a
		// 1280x720 video give min(0.84375, 0.8444) = 0.84375, so the surface is 1080x607.
		float scale = Math.min((float) boxWidth / videoWidth, (float) boxHeight / videoHeight);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
		lp.width = (int) (videoWidth * scale);
		lp.height = (int) (videoHeight * scale);
		surfaceView.setLayoutParams(lp);
	}

	private void showProgress() {
		long duration = player.getDuration();
		long position = player.getCurrentPosition();
		if (duration > 0 && !isTracking) {
			// Long arithmetic before the division avoids int overflow. Example: 30000 ms of 120000
			// ms gives 250.
			seekBar.setProgress((int) (position * SEEK_MAX / duration));
		}
		// An unknown negative duration shows as 00:00:00.
		tvTime.setText(formatTime(position) + "/" + formatTime(Math.max(duration, 0)));
	}

	private static String formatTime(long millis) {
		long seconds = millis / 1000;
		// Example: 3725000 ms is 3725 s, shown as 01:02:05.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing alone keeps the position. If the surface is then destroyed, surfaceDestroyed
		// saves the position for the return.
		player.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending refreshes are dropped first so none reaches the player after it stops.
		handler.removeCallbacksAndMessages(null);
		player.stop();
	}
}
