package com.dorvito.function.chat.video.media;

import android.view.View;
import android.widget.MediaController;

/**
 * MediaController interface
 */

public interface IMediaController {

	/**
	 * Set the view that acts as the anchor for the control view.
	 * @param view The view to which to anchor the controller when it is visible.
	 */
	void setAnchorView(View view);

	/**
	 * Set the MediaPlayer to control.
	 * @param player The MediaPlayerControl that this controller should control.
	 */
	void setMediaPlayer(MediaController.MediaPlayerControl player);

	/**
	 * Enable or disable the controller.
	 */
	void setEnabled(boolean enabled);

	/**
	 * Check whether the controller is showing or not.
	 * @return whether the controller is showing or not.
	 */
	boolean isShowing();

	/**
	 * Show the controller on screen.
	 */
	void show();

	/**
	 * Show the controller on screen.
	 * @param timeout The timeout in milliseconds.
	 */
	void show(int timeout);

	/**
	 * Hide the controller from screen.
	 */
	void hide();

	/**
	 * Show the controller only once on screen if it has never been shown.
	 */
	void showOnce(View view);
}
