/*
 * Callbacks for back, full-screen and retry actions; retry receives an error status.
 */
package com.dorvito.function.player.listener;

public interface OnVideoControlListener {

    void onBack();

    void onFullScreen();

    void onRetry(int erroStatus);

}
