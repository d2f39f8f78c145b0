/*
 * Wraps an IjkMediaPlayer behind a small state machine and reports its events to one
 * PlayerCallback. Playback needs both a path and a surface; openVideo builds a new native player
 * only when both are set, and setVideoPath calls it for the caller. The player reads the media
 * through the HTTP cache proxy's URL. curState moves from IDLE to PREPARING, then to PREPARED when
 * the player's prepared event arrives, and then through PLAYING, PAUSED, COMPLETED or ERROR. Until
 * the state is PREPARED or later, the control and query methods do nothing or return defaults.
 */
package com.dorvito.function.player;

import android.media.AudioManager;
import android.util.Log;
import android.view.SurfaceHolder;

import com.dorvito.constant.BolaawApplication;
import com.dorvito.function.player.listener.PlayerCallback;
import com.dorvito.function.videocache.HttpProxyCacheServer;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class BDVideoPlayer
{

  private static final String TAG = "VideoPlayer";

  public static final int STATE_ERROR = -1;
  public static final int STATE_IDLE = 0;
  public static final int STATE_PREPARING = 1;
  public static final int STATE_PREPARED = 2;
  public static final int STATE_PLAYING = 3;
  public static final int STATE_PAUSED = 4;
  public static final int STATE_PLAYBACK_COMPLETED = 5;

  /**
   * Changed only through setCurrentState, so the callback hears about every transition.
   */
  private int curState = STATE_IDLE;

  private SurfaceHolder surfaceHolder = null;
  private PlayerCallback callback;

  private IjkMediaPlayer player = null;
  private String path;
  private int currentBufferPercentage;

  public BDVideoPlayer()
  {
    setCurrentState(STATE_IDLE);
  }



  /**
   * May be null or set late, because every event checks for a callback before forwarding.
   */
  public void setCallback(PlayerCallback callback)
  {

    this.callback = callback;
  }

  /**
   * Only stores the holder; if the path was set first, call restart or openVideo afterwards to
   * begin loading.
   */
  public void setDisplay(SurfaceHolder surfaceHolder)
  {
    this.surfaceHolder = surfaceHolder;
  }

  /**
   * If no surface is set yet, openVideo returns at once and only the path is kept; a later restart
   * opens it.
   */
  public void setVideoPath(String path)
  {
    this.path = path;
    openVideo();
  }

  public String getVideoPath()
  {
    return path;
  }

  public void openVideo()
  {
    if((path == null) || (surfaceHolder == null))
    {
      // not ready for playback just yet, wait until we have a surface to
      // work with
      return;
    }

    // Releases any earlier native player first, so at most one is alive; the callback sees IDLE
    // before PREPARING.
    reset();

    try
    {

	  	// The native libraries must be loaded before the IjkMediaPlayer constructor runs.
	  	IjkMediaPlayer.loadLibrariesOnce(null);
	  	IjkMediaPlayer.native_profileBegin("libijkplayer.so");
      
      player = new IjkMediaPlayer();

      // Options only apply when set before setDataSource and prepareAsync; the values go to the
      // library unchanged.
      player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 200);
		  player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
		  player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);

      player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1L);
      player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);

      player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
		  player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 3000);

		  //跳帧
		  player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0);
		  //infbuf
		  player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);//不限制缓存大小
		  player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
      
      // All listeners are registered before prepareAsync, so no early event is missed.
      player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener()
      {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent)
        {
          System.out.println("===========onBufferingUpdate===========");
          // Kept so getBufferPercentage can answer between updates.
          currentBufferPercentage = percent;
          if(callback != null)
          {
            callback.onBufferingUpdate(mp, percent);
          }
        }
      });

      player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener()
      {
        @Override
        public void onCompletion(IMediaPlayer mp)
        {
          System.out.println("===========setOnCompletionListener===========");
          setCurrentState(STATE_PLAYBACK_COMPLETED);
          if(callback != null)
          {
            callback.onCompletion(mp);
          }
        }
      });

      player.setOnInfoListener(new IMediaPlayer.OnInfoListener()
      {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra)
        {
          System.out.println("===========setOnInfoListener===========");
          if(callback != null)
          {
            // Only buffering start and end drive the loading indicator; other info codes are
            // ignored, and false is returned for every code.
            if((what == IMediaPlayer.MEDIA_INFO_BUFFERING_START))
            {
              callback.onLoadingChanged(true);
            }else if((what == IMediaPlayer.MEDIA_INFO_BUFFERING_END))
            {
              callback.onLoadingChanged(false);
            }
          }
          return false;
        }
      });

      player.setOnErrorListener(mErrorListener);

      player.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener()
      {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num,
            int sar_den)
        {
          System.out.println("===========setOnVideoSizeChangedListener===========");
          if(callback != null)
          {
            callback.onVideoSizeChanged(mp, width, height);
          }
        }
      });

      player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener()
      {
        @Override
        public void onPrepared(IMediaPlayer mp)
        {
          System.out.println("===========setOnPreparedListener===========");
          // Preparation finishes asynchronously, so a start() call made while the state is still
          // PREPARING is ignored. Callers should start playback from the onPrepared callback.
          setCurrentState(STATE_PREPARED);

          if(callback != null)
          {
            callback.onPrepared(mp);
          }
        }
      });

      // Clears the previous source's value so getBufferPercentage does not carry it over.
      currentBufferPercentage = 0;


      HttpProxyCacheServer proxy = BolaawApplication.getProxy(BolaawApplication.getContext());
      // The player reads the proxy URL, while getVideoPath still returns the original path.
      String proxyUrl = proxy.getProxyUrl(path);
      player.setDataSource(proxyUrl);
      player.setDisplay(surfaceHolder);
      player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      player.setScreenOnWhilePlaying(true);


      // Returns immediately; the prepared listener fires later.
      player.prepareAsync();


      setCurrentState(STATE_PREPARING);
    } catch(IOException | IllegalArgumentException ex)
    {
      Log.w(TAG, "Unable to open content: " + path, ex);
      setCurrentState(STATE_ERROR);
      mErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);


    }
  }

	/**
	 * Writes 1 or 0 to three hardware-decoding options; like the other options, it has effect only
	 * before prepareAsync.
	 */
	private void setEnableMediaCodec(IjkMediaPlayer ijkMediaPlayer, boolean isEnable) {
		int value = isEnable ? 1 : 0;
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", value);
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", value);
		ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", value);
	}

  /**
   * Acts only in PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED; in any other state the call is
   * silently ignored.
   */
  public void start()
  {
	  Log.i("DDD","start");
    if(isInPlaybackState())
    {
      player.start();
      setCurrentState(STATE_PLAYING);
    }
  }

  /**
   * Rebuilds a new player from the stored path and surface, so playback starts over from the
   * beginning. After stop() has cleared the surface, this does nothing until setDisplay is called
   * again.
   */
  public void restart()
  {
	  Log.i("DDD","restart");
	  openVideo();
  }

  /**
   * Changes the state only if the player is actually playing; pausing when already paused or
   * completed leaves the state as it is.
   */
  public void pause()
  {
    if(isInPlaybackState())
    {
      if(player.isPlaying())
      {
        player.pause();
        setCurrentState(STATE_PAUSED);
      }
    }
  }

  /**
   * Unlike stop, this keeps surfaceHolder, so openVideo can run again straight away.
   */
  public void reset()
  {
    if(player != null)
    {
      player.reset();
      player.release();
      player = null;
      setCurrentState(STATE_IDLE);
    }
  }

  /**
   * PREPARING shows the loading indicator; ERROR, IDLE and PREPARED hide it. PLAYING, PAUSED and
   * COMPLETED leave it to the buffering info events.
   */
  private void setCurrentState(int state)
  {
    this.curState = state;
    if(callback != null)
    {
      callback.onStateChanged(curState);
      switch(state)
      {
        case BDVideoPlayer.STATE_ERROR:
        case BDVideoPlayer.STATE_IDLE:
        case BDVideoPlayer.STATE_PREPARED:
          callback.onLoadingChanged(false);
          break;
        case BDVideoPlayer.STATE_PREPARING:
          callback.onLoadingChanged(true);
          break;
      }
    }
  }

  public void stop()
  {
    if(player != null)
    {
      player.stop();
      player.release();
      player = null;
      surfaceHolder = null;
      setCurrentState(STATE_IDLE);
    }
  }


  public long getDuration()
  {
    // Returns -1 while nothing is playable, for example before preparation finishes.
    return isInPlaybackState() ? player.getDuration() : -1;
  }

  public long getCurrentPosition()
  {
    return isInPlaybackState() ? player.getCurrentPosition() : 0;
  }

  public void seekTo(long msc)
  {
    if(isInPlaybackState())
    {
      player.seekTo(msc);
    }
  }

  public boolean isPlaying()
  {
    return isInPlaybackState() && player.isPlaying();
  }

  /**
   * Returns the last reported percent while a player exists, and 0 after reset or stop.
   */
  public int getBufferPercentage()
  {
    if(player != null)
    {
      return currentBufferPercentage;
    }
    return 0;
  }

  /**
   * True only with a live player in PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED.
   */
  public boolean isInPlaybackState()
  {
    return (player != null && curState != STATE_ERROR && curState != STATE_IDLE && curState != STATE_PREPARING);
  }

  public int getVideoWidth() {
	  return player != null ? player.getVideoWidth() : 0;
  }

  public int getVideoHeight() {
	  return player != null ? player.getVideoHeight() : 0;
  }

  /**
   * Moves to ERROR and returns true, marking the error as handled so no completion follows.
   */
  private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener()
  {
    @Override
    public boolean onError(IMediaPlayer mp, int framework_err, int impl_err)
    {
      setCurrentState(STATE_ERROR);
      return true;
    }
  };

}
