package com.dorvito.function.blutils.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView whose text shrinks so that it fits the width, down to half the size it was
 * given; a shorter text gets the full size back.
 */
public class ScaleTextView extends TextView {

	private static final float MIN_SCALE = 0.5f;

	/** The size from the layout (or the last setTextSize), in pixels; 0 until the constructor ends. */
	private float mFullSize;
	private final Paint mMeasurePaint = new Paint();

	public ScaleTextView(Context context) {
		this(context, null);
	}

	public ScaleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public ScaleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSingleLine(true);
		mFullSize = getTextSize();
		fit(getWidth());
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		mFullSize = getTextSize();
		fit(getWidth());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			fit(w);
		}
	}

	private void fit(int viewWidth) {
		if (mFullSize <= 0 || viewWidth <= 0) {
			return;
		}
		int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (available <= 0) {
			return;
		}
		mMeasurePaint.set(getPaint());
		mMeasurePaint.setTextSize(mFullSize);
		float textWidth = mMeasurePaint.measureText(getText().toString());
		float size = mFullSize;
		if (textWidth > available) {
			size = Math.max(mFullSize * MIN_SCALE, mFullSize * available / textWidth);
		}
		if (size != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
