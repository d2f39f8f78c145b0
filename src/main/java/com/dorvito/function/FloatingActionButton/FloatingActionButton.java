/*
 * Builds a circular button background in code: a state list of two oval gradient drawables, one
 * for the pressed state and one for all others, with a 6 dp elevation on API 21 and above. All
 * three constructors lead into the last, so inflated and code-created buttons look the same.
 */
package com.dorvito.function.FloatingActionButton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.dorvito.util.DensityUtils;

/**
 * A round coloured button floating over the content (with a shadow from Android 5); its icon is
 * the src of the layout.
 */
public class FloatingActionButton extends ImageButton {

	private static final int COLOR_NORMAL = 0xFF4888F9;
	private static final int COLOR_PRESSED = 0xFF3A6FCC;
	private static final int ELEVATION_DP = 6;

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.imageButtonStyle);
	}

	public FloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		StateListDrawable background = new StateListDrawable();
		// The pressed entry must come before the empty state set, because a state list uses the
		// first entry that matches and an empty set matches every state.
		background.addState(new int[] { android.R.attr.state_pressed }, circle(COLOR_PRESSED));
		background.addState(new int[0], circle(COLOR_NORMAL));
		setBackground(background);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setElevation(DensityUtils.dip2px(context, ELEVATION_DP));
		}
	}

	private static GradientDrawable circle(int color) {
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(color);
		return circle;
	}
}
