package com.dorvito.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.dorvito.R;

/**
 * SwipeRefreshLayout around a ListView that also loads more: a drag upwards at the end of the list
 * (when nothing is loading or refreshing) shows a footer and fires {@link OnLoadListener#onLoad()};
 * {@link #setLoading(boolean) setLoading(false)} takes the footer away.
 */
public class RefreshLayout extends SwipeRefreshLayout {

	private final int mTouchSlop;
	private OnLoadListener mLoadListener;
	private ListView mListView;
	private View mFooter;
	private boolean mLoading;
	private float mDownY;

	public RefreshLayout(Context context) {
		this(context, null);
	}

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mLoadListener = listener;
	}

	private ListView getListView() {
		if (mListView == null) {
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof ListView) {
					mListView = (ListView) getChildAt(i);
					break;
				}
			}
		}
		return mListView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			if (mDownY - event.getRawY() > mTouchSlop && canLoad()) {
				setLoading(true);
				mLoadListener.onLoad();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean canLoad() {
		ListView list = getListView();
		if (mLoadListener == null || mLoading || isRefreshing() || list == null || list.getAdapter() == null) {
			return false;
		}
		int count = list.getAdapter().getCount();
		if (count == 0 || list.getLastVisiblePosition() != count - 1) {
			return false;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		return last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	/**
	 * With true the list shows the loading footer (layout footer_mylistview) at its end; with
	 * false the footer goes.
	 */
	public void setLoading(boolean loading) {
		ListView list = getListView();
		if (list == null || loading == mLoading) {
			mLoading = loading;
			return;
		}
		mLoading = loading;
		if (loading) {
			if (mFooter == null) {
				mFooter = View.inflate(getContext(), R.layout.footer_mylistview, null);
			}
			list.addFooterView(mFooter, null, false);
		} else {
			list.removeFooterView(mFooter);
		}
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
