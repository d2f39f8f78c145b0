// Stand-in for the PhotoView library's view (not served by any registry): an ImageView that reports taps on its photo.
package uk.co.senab.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private PhotoViewAttacher.OnPhotoTapListener photoTapListener;
	private final GestureDetector detector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (photoTapListener == null || getDrawable() == null) {
					return false;
				}
				RectF rect = new RectF(getDrawable().getBounds());
				getImageMatrix().mapRect(rect);
				rect.offset(getPaddingLeft(), getPaddingTop());
				if (!rect.contains(e.getX(), e.getY())) {
					return false;
				}
				photoTapListener.onPhotoTap(PhotoView.this, (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	/**
	 * Touches only feed tap detection; the PhotoView library zooms on pinch or double tap and pans
	 * the photo, which this stub lacks.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event) | super.onTouchEvent(event);
	}
}
