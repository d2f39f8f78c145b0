/*
 * Draws 27 index letters in equal-height cells down the view, maps touch positions to cells and
 * highlights the touched one. A DOWN or MOVE calls the listener only when the cell index changes.
 * An UP or CANCEL clears the highlight and background before calling onTouchingLetterEnd.
 */
package com.dorvito.function.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvito.util.DensityUtils;

/**
 * Vertical "#", "A".."Z" index bar. While touched it reports the letter under the finger each
 * time that letter changes, and reports the end of the touch.
 */
public class ContactListView extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s, float y, float x);

		void onTouchingLetterEnd();
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener listener;
	/**
	 * Index of the highlighted letter, -1 when no touch is active.
	 */
	private int touched = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ContactListView(Context context) {
		this(context, null);
	}

	public ContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(DensityUtils.dip2px(context, 11));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter's baseline sits half a text size below the middle of its cell, which roughly
		// centres the glyphs.
		float cell = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == touched ? Color.RED : Color.DKGRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x22000000);
			// Scales the finger's y to a cell index: with a 540 px height, y 45 gives 45 / 540 *
			// 27 = 2.25, so index 2 and letter B. The clamp keeps touches above or below the view
			// on the first or last letter.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			if (index != touched) {
				touched = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index], event.getY(), event.getX());
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			touched = -1;
			invalidate();
			if (listener != null) {
				listener.onTouchingLetterEnd();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
