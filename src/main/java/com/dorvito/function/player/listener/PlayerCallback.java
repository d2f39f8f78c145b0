/*
 * Callbacks from ijkplayer for state, buffering percent, preparation, completion, video size and
 * loading changes; onError receives the concrete IjkMediaPlayer, not the interface.
 */
package com.dorvito.function.player.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public interface PlayerCallback {

    void onStateChanged(int playerState);

    void onBufferingUpdate(IMediaPlayer mp, int percent);

    void onPrepared(IMediaPlayer mp);

    void onCompletion(IMediaPlayer mp);

    void onError(IjkMediaPlayer mp, int what, int extra);

    void onVideoSizeChanged(IMediaPlayer mp, int width, int height);

    void onLoadingChanged(boolean isBuffering);
}
