package com.dorvito.util.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.dorvito.util.DensityUtils;
import com.dorvito.util.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the rows of a {@link WheelViewAdapter} drawn around a centre band, the row
 * in the band being the current item. Dragging or flinging moves the rows and always comes to rest
 * on a row; every row that passes the band fires the changing listeners, in order.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final int DEFAULT_ROW_HEIGHT_DP = 40;
	private static final int SNAP_DURATION = 250;
	private static final int SHADE_COLOR = 0xF0FFFFFF;
	private static final int BAND_LINE_COLOR = 0xFFDDDDDD;

	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
	/** Pixels the rows sit below their resting place; at most half a row either way. */
	private int mOffset;
	/** Height of one row, measured from the adapter's first row; 0 until measured. */
	private int mItemHeight;

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	/** Row views reused from one frame to the next, one per drawing slot. */
	private final List<View> mRowCache = new ArrayList<View>();

	private final Scroller mScroller;
	private boolean mScrolling;
	/** The running scroll is the last one: it ends with a row in the band. */
	private boolean mSnapping;
	private int mLastScrollerY;

	private VelocityTracker mVelocityTracker;
	private float mDownY;
	private float mLastTouchY;
	private boolean mDragged;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;

	private final Paint mBandPaint = new Paint();
	private final Paint mTopShadePaint = new Paint();
	private final Paint mBottomShadePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
		mBandPaint.setColor(BAND_LINE_COLOR);
		mBandPaint.setStrokeWidth(Math.max(1, DensityUtils.dip2px(context, 1)));
	}

	/**
	 * Shows another adapter's rows. The current index is kept as it is and no listener is told.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mRowCache.clear();
		mItemHeight = 0;
		stopScrolling();
		requestLayout();
		invalidate();
	}

	/**
	 * Moves straight to the row at index and, when that changes the current item, tells the
	 * changing listeners before returning. Without rows, or with an index outside them, nothing
	 * happens.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0 || index < 0 || index >= count) {
			return;
		}
		stopScrolling();
		if (index != mCurrentItem) {
			changeCurrentItem(index);
		}
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * The number of rows the wheel is tall.
	 */
	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void changeCurrentItem(int newItem) {
		int oldItem = mCurrentItem;
		mCurrentItem = newItem;
		for (int i = 0; i < mChangingListeners.size(); i++) {
			mChangingListeners.get(i).onChanged(this, oldItem, newItem);
		}
	}

	private int getItemHeight() {
		if (mItemHeight > 0) {
			return mItemHeight;
		}
		if (getItemsCount() > 0) {
			View row = mAdapter.getItem(0, null, null);
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			row.measure(unspecified, unspecified);
			mItemHeight = row.getMeasuredHeight();
			if (mItemHeight > 0) {
				return mItemHeight;
			}
		}
		return DensityUtils.dip2px(getContext(), DEFAULT_ROW_HEIGHT_DP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getItemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom();
		int width = getSuggestedMinimumWidth();
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			View row = null;
			for (int i = 0; i < getItemsCount(); i++) {
				row = mAdapter.getItem(i, row, null);
				row.measure(unspecified, unspecified);
				width = Math.max(width, row.getMeasuredWidth() + getPaddingLeft() + getPaddingRight());
			}
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mTopShadePaint.setShader(new LinearGradient(0, 0, 0, h / 2f, SHADE_COLOR, 0x00FFFFFF, Shader.TileMode.CLAMP));
		mBottomShadePaint.setShader(new LinearGradient(0, h / 2f, 0, h, 0x00FFFFFF, SHADE_COLOR, Shader.TileMode.CLAMP));
	}

	private int getCenterY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int rowHeight = getItemHeight();
		int centerY = getCenterY();
		if (count > 0) {
			int rowWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
			int widthSpec = MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
			int reach = mVisibleItems / 2 + 1;
			int slot = 0;
			for (int i = Math.max(0, mCurrentItem - reach); i <= Math.min(count - 1, mCurrentItem + reach); i++) {
				View cached = slot < mRowCache.size() ? mRowCache.get(slot) : null;
				View row = mAdapter.getItem(i, cached, null);
				if (slot < mRowCache.size()) {
					mRowCache.set(slot, row);
				} else {
					mRowCache.add(row);
				}
				slot++;
				row.measure(widthSpec, heightSpec);
				row.layout(0, 0, rowWidth, rowHeight);
				int top = centerY - rowHeight / 2 + (i - mCurrentItem) * rowHeight + mOffset;
				canvas.save();
				canvas.translate(getPaddingLeft(), top);
				row.draw(canvas);
				canvas.restore();
			}
		}
		canvas.drawRect(0, 0, getWidth(), getHeight() / 2f, mTopShadePaint);
		canvas.drawRect(0, getHeight() / 2f, getWidth(), getHeight(), mBottomShadePaint);
		float bandTop = centerY - rowHeight / 2f;
		float bandBottom = centerY + rowHeight / 2f;
		canvas.drawLine(0, bandTop, getWidth(), bandTop, mBandPaint);
		canvas.drawLine(0, bandBottom, getWidth(), bandBottom, mBandPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch catches the rows where they are; the release brings them to rest.
			mScroller.forceFinished(true);
			mScrolling = false;
			mDownY = mLastTouchY = event.getY();
			mDragged = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			float y = event.getY();
			if (!mDragged && Math.abs(y - mDownY) > mTouchSlop) {
				mDragged = true;
				mLastTouchY = y;
			}
			if (mDragged) {
				int dy = (int) (y - mLastTouchY);
				if (dy != 0) {
					scrollRows(dy);
					mLastTouchY += dy;
				}
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
			int velocity = (int) mVelocityTracker.getYVelocity();
			if (mDragged && Math.abs(velocity) > mMinFlingVelocity) {
				fling(velocity);
			} else if (!mDragged) {
				moveToRowAt(event.getY());
			} else {
				snap();
			}
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			snap();
			releaseVelocityTracker();
			break;
		default:
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * Moves the rows down by dy pixels (up when negative), making each row that reaches the band
	 * the current one. Returns true when the first or last row stopped the movement.
	 */
	private boolean scrollRows(int dy) {
		int rowHeight = getItemHeight();
		int half = rowHeight / 2;
		mOffset += dy;
		while (mOffset > half && mCurrentItem > 0) {
			mOffset -= rowHeight;
			changeCurrentItem(mCurrentItem - 1);
		}
		while (mOffset < -half && mCurrentItem < getItemsCount() - 1) {
			mOffset += rowHeight;
			changeCurrentItem(mCurrentItem + 1);
		}
		boolean stopped = false;
		if (mOffset > half) {
			mOffset = half;
			stopped = true;
		} else if (mOffset < -half) {
			mOffset = -half;
			stopped = true;
		}
		invalidate();
		return stopped;
	}

	private void fling(int velocity) {
		mSnapping = false;
		mScrolling = true;
		mLastScrollerY = 0;
		mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		postInvalidateOnAnimation();
	}

	/**
	 * Brings the nearest row into the band.
	 */
	private void snap() {
		startFinalScroll(-mOffset);
	}

	/**
	 * A tap away from the band brings the tapped row into it.
	 */
	private void moveToRowAt(float y) {
		int rowHeight = getItemHeight();
		float firstTop = getCenterY() - rowHeight / 2f + mOffset;
		int steps = (int) Math.floor((y - firstTop) / rowHeight);
		int target = Math.max(0, Math.min(getItemsCount() - 1, mCurrentItem + steps));
		startFinalScroll(-(target - mCurrentItem) * rowHeight - mOffset);
	}

	private void startFinalScroll(int distance) {
		if (distance == 0) {
			mScrolling = false;
			invalidate();
			return;
		}
		mSnapping = true;
		mScrolling = true;
		mLastScrollerY = 0;
		mScroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
		postInvalidateOnAnimation();
	}

	private void stopScrolling() {
		mScroller.forceFinished(true);
		mScrolling = false;
		mOffset = 0;
	}

	@Override
	public void computeScroll() {
		if (!mScrolling) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			boolean stopped = scrollRows(y - mLastScrollerY);
			mLastScrollerY = y;
			if (stopped && !mSnapping) {
				mScroller.forceFinished(true);
			}
		}
		if (!mScroller.isFinished()) {
			postInvalidateOnAnimation();
			return;
		}
		mScrolling = false;
		if (!mSnapping) {
			snap();
		}
	}
}
