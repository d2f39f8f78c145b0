/*
 * Wraps one MediaPlayer in a process-wide instance that requests or gives up audio focus and
 * adjusts that player when focus changes. getInstance builds the single instance with
 * double-checked locking on LOCK, and the volatile field makes the built object visible to other
 * threads. Later calls return that same instance and ignore their MediaPlayer argument. muteAudio
 * registers the shared focus listener, and its callback starts, pauses, ducks or releases the
 * player.
 */
package com.dorvito.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 *  管理通话音频的管理类
 *
 */

public class BlAudioManager {
	private MediaPlayer mMediaPlayer;
	public static volatile BlAudioManager mInstance = null;
	private static final Object LOCK = new Object();

	private BlAudioManager(MediaPlayer _mMediaPlayer) {
		mMediaPlayer = _mMediaPlayer;
	}

	public static BlAudioManager getInstance(MediaPlayer _mMediaPlayer) {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new BlAudioManager(_mMediaPlayer);
				}
			}
		}
		return mInstance;
	}

	/**
	 * After a permanent loss the player is released and the field set to null. Every later focus
	 * event then returns early at the null check, and this instance controls no player any more.
	 */
	private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			System.out.println("***:onAudioFocusChange focusChange = "+focusChange);
			if (mMediaPlayer == null) {
				return;
			}
			switch (focusChange) {
		        case AudioManager.AUDIOFOCUS_GAIN:
		            // 重新获得焦点
		            if (!mMediaPlayer.isPlaying()) {
		                mMediaPlayer.start();
		            }
		            mMediaPlayer.setVolume(1.0f, 1.0f); // 恢复音量
		            break;
		        case AudioManager.AUDIOFOCUS_LOSS:
		            // 永久丢失焦点，比如切换到另一个播放器.
		            if (mMediaPlayer.isPlaying()) {
		            	mMediaPlayer.stop();
		            }
		            mMediaPlayer.release();
		            mMediaPlayer = null;
		            break;
		        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
		            // 短暂性丢失焦点
		        	if (mMediaPlayer.isPlaying()) {
		            	mMediaPlayer.pause();
		            }
		            break;
		        // Ducking lowers both channels to 0.1, and a later AUDIOFOCUS_GAIN restores them
		        // to 1.0.
		        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
		            // 短暂性丢失焦点，但是你可以小声继续播放
		        	if (mMediaPlayer.isPlaying()) {
		            	mMediaPlayer.setVolume(0.1f, 0.1f);
		            }
		            break;
			}
		}
	};

	/**
	 * 静音处理运放音频文件的方法
	 */
	public boolean muteAudio(boolean bMute) {
		AudioManager am = (AudioManager) Utils.getContext().getSystemService(Context.AUDIO_SERVICE);
		int result = 0;
		boolean isSuccess = false;
		if(bMute){
			// True requests transient focus on the music stream. False abandons focus with the
			// same listener object, so the system matches it to the earlier request.
			result = am.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			isSuccess = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? true : false);
		}else{
			// Abandon audio focus when playback complete
			result = am.abandonAudioFocus(mOnAudioFocusChangeListener);
			isSuccess = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? true : false);
		}
		System.out.println("**:pauseMusic bMute=" + bMute + " result=" + isSuccess);
		return isSuccess;
	}
}
