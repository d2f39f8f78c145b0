/*
 * Keeps one matrix, mMatrix, that maps bitmap pixels to view coordinates. setImageBitmap and
 * onSizeChanged both rebuild it through fitImage, once a bitmap and a sized frame both exist.
 * Touch events go to a scale detector and a gesture detector. Pinch and double tap reach zoomBy,
 * and drags reach onScroll. Each changes the matrix and then calls keepFrameCovered, which shifts
 * it back and redraws. onDraw and clip draw with the same matrix, so the clipped square matches
 * what the frame shows.
 */
package com.dorvito.view.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import com.dorvito.util.DensityUtils;

/**
 * The avatar crop area: a picture that can be moved (drag), zoomed (pinch, double tap) under a
 * square frame that spans the width less a margin each side. The picture always covers the frame;
 * outside the frame it is dimmed. {@link #clip()} gives the square under the frame.
 */
public class ClipImageLayout extends RelativeLayout {

	/**
	 * For example, if dip2px gives 60 px on a 1080 x 1500 view, onSizeChanged makes the side
	 * min(960, 1380) = 960, with left 60 and top 270.
	 */
	private static final int FRAME_MARGIN_DP = 20;
	/**
	 * A multiple of mMinScale: zoomBy keeps the scale between mMinScale and four times it.
	 */
	private static final float MAX_ZOOM = 4f;
	private static final int DIM_COLOR = 0x99000000;

	private Bitmap mBitmap;
	private final Matrix mMatrix = new Matrix();
	private final RectF mFrame = new RectF();
	/**
	 * Scratch rectangle that keepFrameCovered refills on every move, so no rectangle is allocated
	 * per touch event.
	 */
	private final RectF mImageRect = new RectF();
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final Paint mDimPaint = new Paint();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** The scale at which the picture just covers the frame. */
	private float mMinScale = 1f;

	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipImageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A ViewGroup skips onDraw by default; without this the picture, dimming and border would
		// never be painted.
		setWillNotDraw(false);
		mDimPaint.setColor(DIM_COLOR);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		// At least 1 px, so the border stays visible even where dip2px rounds to 0.
		mBorderPaint.setStrokeWidth(Math.max(1, DensityUtils.dip2px(context, 1)));
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Scaling about the pinch centre keeps the point under the fingers in place.
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector go on to report scrolls and double taps
				// for the rest of the gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drags are ignored during a pinch, so the picture is not moved by both gestures
				// at once.
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				// The distances are old position minus new, so they are negated to follow the
				// finger.
				mMatrix.postTranslate(-distanceX, -distanceY);
				keepFrameCovered();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles between 2x and 1x mMinScale. With mMinScale 0.5, a scale of 0.5 goes to
				// 1.0; a scale of 1.0 is not below 0.99, so the next tap returns to 0.5. The 0.01
				// absorbs float error.
				float target = getScale() < mMinScale * 2 - 0.01f ? mMinScale * 2 : mMinScale;
				zoomBy(target / getScale(), e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		fitImage();
		invalidate();
	}

	/**
	 * The part of the picture under the frame, as a square bitmap the size of the frame on screen.
	 */
	public Bitmap clip() {
		// The canvas is shifted so the frame's top-left corner lands at (0, 0), and the picture is
		// drawn with the on-screen matrix.
		int size = Math.round(mFrame.width());
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.translate(-mFrame.left, -mFrame.top);
		canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float margin = DensityUtils.dip2px(getContext(), FRAME_MARGIN_DP);
		float side = Math.min(w - 2 * margin, h - 2 * margin);
		float left = (w - side) / 2f;
		float top = (h - side) / 2f;
		mFrame.set(left, top, left + side, top + side);
		// Refitting resets any earlier zoom or pan.
		fitImage();
	}

	/** Scales the picture to just cover the frame and centres it on the frame. */
	private void fitImage() {
		if (mBitmap == null || mFrame.isEmpty()) {
			return;
		}
		// The larger ratio makes both sides cover. A 960 px frame over a 1920 x 1280 bitmap gives
		// max(0.5, 0.75) = 0.75, so the picture is 1440 x 960.
		mMinScale = Math.max(mFrame.width() / mBitmap.getWidth(), mFrame.height() / mBitmap.getHeight());
		mMatrix.reset();
		mMatrix.postScale(mMinScale, mMinScale);
		mMatrix.postTranslate(mFrame.centerX() - mBitmap.getWidth() * mMinScale / 2f,
				mFrame.centerY() - mBitmap.getHeight() * mMinScale / 2f);
	}

	/**
	 * Only uniform scales and translations are posted, so MSCALE_X is the zoom on both axes.
	 */
	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (mBitmap == null) {
			return;
		}
		float scale = getScale();
		// Clamps the target, then recomputes the factor so postScale lands on it. With min 0.75
		// and scale 2.8, a factor of 1.2 asks for 3.36; that is clamped to 3, so the factor
		// becomes about 1.071.
		float target = Math.max(mMinScale, Math.min(mMinScale * MAX_ZOOM, scale * factor));
		factor = target / scale;
		mMatrix.postScale(factor, factor, focusX, focusY);
		keepFrameCovered();
	}

	/** Moves the picture back so that no part of the frame is left uncovered. */
	private void keepFrameCovered() {
		mImageRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		mMatrix.mapRect(mImageRect);
		float dx = 0;
		float dy = 0;
		// The scale is never below mMinScale, so the picture is at least as wide and tall as the
		// frame. On each axis, at most one edge can be inside the frame.
		if (mImageRect.left > mFrame.left) {
			dx = mFrame.left - mImageRect.left;
		} else if (mImageRect.right < mFrame.right) {
			dx = mFrame.right - mImageRect.right;
		}
		if (mImageRect.top > mFrame.top) {
			dy = mFrame.top - mImageRect.top;
		} else if (mImageRect.bottom < mFrame.bottom) {
			dy = mFrame.bottom - mImageRect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
		// This single invalidate serves both the drag and the zoom paths.
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return super.onTouchEvent(event);
		}
		// Both detectors see every event; returning true keeps the rest of the gesture coming
		// here.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
		}
		int w = getWidth();
		int h = getHeight();
		// Top and bottom bands span the full width, while the side bands cover only the frame's
		// height, so no area is dimmed twice.
		canvas.drawRect(0, 0, w, mFrame.top, mDimPaint);
		canvas.drawRect(0, mFrame.bottom, w, h, mDimPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mDimPaint);
		canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mDimPaint);
		canvas.drawRect(mFrame, mBorderPaint);
	}
}
