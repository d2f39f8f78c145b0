package com.dorvito.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvito.util.DensityUtils;
import com.dorvito.util.Utils;

/**
 * A ListView with pull-down-to-refresh. Its one header view (list position 0) is the refresh bar:
 * pulling the list down from its top opens it ("pull to refresh", then "release to refresh"
 * once it is fully open); releasing it open fires {@link OnRefreshListener#onRefresh()} once and
 * keeps it open with a spinner until {@link #onRefreshComplete()}. The pull is read in
 * onTouchEvent, so callers are free to set their own scroll and touch listeners.
 */
public class MyListView extends ListView {

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;
	/** The bar opens by one pixel for this many pixels of finger movement. */
	private static final int PULL_RATIO = 2;

	private OnRefreshListener mRefreshListener;
	private final LinearLayout mHeaderContent;
	private final ProgressBar mProgress;
	private final TextView mTip;
	private final int mContentHeight;
	private int mState = STATE_DONE;
	private boolean mTracking;
	private float mStartY;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		int pad = DensityUtils.dip2px(context, 12);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderContent.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mHeaderContent.setPadding(0, pad, 0, pad);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgress.setVisibility(View.GONE);
		LinearLayout.LayoutParams progressLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		progressLp.rightMargin = pad / 2;
		mHeaderContent.addView(mProgress, progressLp);
		mTip = new TextView(context);
		mTip.setTextColor(Color.GRAY);
		mTip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTip.setText(Utils.getAppString("widgets_pull_to_refresh"));
		mHeaderContent.addView(mTip);

		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mProgress.setVisibility(View.INVISIBLE);
		mHeaderContent.measure(unspecified, unspecified);
		mProgress.setVisibility(View.GONE);
		mContentHeight = mHeaderContent.getMeasuredHeight();

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
	}

	/** Spelled with a lower-case "on", as the chat screens call it. */
	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/** Closes the refresh bar. */
	public void onRefreshComplete() {
		setState(STATE_DONE);
		setHeaderHeight(0);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		mProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_RELEASE) {
			mTip.setText(Utils.getAppString("widgets_release_to_refresh"));
		} else if (state == STATE_REFRESHING) {
			mTip.setText(Utils.getAppString("widgets_refreshing"));
		} else {
			mTip.setText(Utils.getAppString("widgets_pull_to_refresh"));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTracking = isAtTop();
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState == STATE_REFRESHING) {
				break;
			}
			if (!mTracking && isAtTop()) {
				mTracking = true;
				mStartY = ev.getY();
			}
			if (mTracking) {
				int pull = (int) (ev.getY() - mStartY) / PULL_RATIO;
				if (pull > 0) {
					setHeaderHeight(Math.min(pull, mContentHeight * 3));
					setState(pull >= mContentHeight ? STATE_RELEASE : STATE_PULL);
					setSelection(0);
					return true;
				}
				if (mState != STATE_DONE) {
					setHeaderHeight(0);
					setState(STATE_DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			if (mState == STATE_PULL || mState == STATE_RELEASE) {
				if (mState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					setState(STATE_REFRESHING);
					setHeaderHeight(mContentHeight);
					if (mRefreshListener != null) {
						mRefreshListener.onRefresh();
					}
				} else {
					setState(STATE_DONE);
					setHeaderHeight(0);
				}
				// The pull was ours: the list must not take it as a tap on a row.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
