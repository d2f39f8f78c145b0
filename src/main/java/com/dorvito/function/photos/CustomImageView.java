/*
 * Tints the photo with a translucent black SRC_ATOP filter while pressed, which darkens only the
 * image pixels.
 */
package com.dorvito.function.photos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Photo cell that darkens while pressed.
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (pressed) {
			setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		} else {
			// Release clears every colour filter, including one set by other code.
			clearColorFilter();
		}
	}
}
