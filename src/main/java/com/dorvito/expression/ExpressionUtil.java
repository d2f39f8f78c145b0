package com.dorvito.expression;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expressions in message text. An expression is written as a code "[/f0NN]" (NN two digits) and
 * shown as the drawable named "f0NN"; where the app has no such drawable, a round face with the
 * number stands in for it.
 */
public class ExpressionUtil {

	/** Codes run from [/f000] to [/f099]. */
	static final int EXPRESSION_COUNT = 100;
	/** Every code has this many characters. */
	static final int CODE_LENGTH = 7;
	static final Pattern CODE = Pattern.compile("\\[/f0\\d{2}\\]");
	private static final int SIZE_SP = 22;

	/**
	 * The text with each expression code shown as its picture; the codes stay the text, so
	 * toString() gives them back.
	 */
	public static CharSequence getText(Context context, String text) {
		SpannableString spannable = new SpannableString(text);
		int size = (int) (context.getResources().getDisplayMetrics().scaledDensity * SIZE_SP);
		Matcher matcher = CODE.matcher(text);
		while (matcher.find()) {
			Drawable drawable = getDrawable(context, matcher.group(), size);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	static String getCode(int index) {
		return String.format(Locale.US, "[/f%03d]", index);
	}

	/**
	 * The picture of a code, size pixels square.
	 */
	static Drawable getDrawable(Context context, String code, int size) {
		String name = code.substring(2, code.length() - 1);
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		Drawable drawable = id != 0 ? context.getResources().getDrawable(id)
				: new FaceDrawable(name.substring(name.length() - 2));
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}

	/** The stand-in picture: a yellow disc with the expression's number. */
	private static class FaceDrawable extends Drawable {
		private final String mLabel;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int mAlpha = 255;

		FaceDrawable(String label) {
			mLabel = label;
			mPaint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		public void draw(Canvas canvas) {
			Rect bounds = getBounds();
			float radius = Math.min(bounds.width(), bounds.height()) / 2f;
			mPaint.setColor(0xFFFFC83D);
			mPaint.setAlpha(mAlpha);
			canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, mPaint);
			mPaint.setColor(Color.DKGRAY);
			mPaint.setAlpha(mAlpha);
			mPaint.setTextSize(radius);
			float baseline = bounds.exactCenterY() - (mPaint.descent() + mPaint.ascent()) / 2f;
			canvas.drawText(mLabel, bounds.exactCenterX(), baseline, mPaint);
		}

		@Override
		public void setAlpha(int alpha) {
			mAlpha = alpha;
			invalidateSelf();
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			mPaint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
