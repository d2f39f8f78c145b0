package com.dorvito.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that pages round and round. Its adapter has a copy of the last page in front and a
 * copy of the first page behind (N pages give N + 2, page 0 = last, page N + 1 = first): when
 * paging comes to rest on a copy, the pager moves without animation to the page it copies.
 */
public class CycleViewPager extends ViewPager {

	private PagerAdapter mObservedAdapter;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Once the code that changed the data is done: its page listeners may rest on what it sets up after the change.
			post(new Runnable() {
				@Override
				public void run() {
					showFirstRealPage();
				}
			});
		}
	};

	public CycleViewPager(Context context) {
		this(context, null);
	}

	public CycleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state != SCROLL_STATE_IDLE || getAdapter() == null) {
					return;
				}
				int count = getAdapter().getCount();
				if (count <= 2) {
					return;
				}
				int current = getCurrentItem();
				if (current == 0) {
					setCurrentItem(count - 2, false);
				} else if (current == count - 1) {
					setCurrentItem(1, false);
				}
			}
		});
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		if (mObservedAdapter != null) {
			mObservedAdapter.unregisterDataSetObserver(mDataObserver);
		}
		super.setAdapter(adapter);
		mObservedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mDataObserver);
		}
		showFirstRealPage();
	}

	/**
	 * Leaves a copy page for the real one it stands for, so that the first page shown is page 1.
	 */
	private void showFirstRealPage() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 2) {
			return;
		}
		int current = getCurrentItem();
		if (current == 0 || current >= adapter.getCount() - 1) {
			setCurrentItem(1, false);
		}
	}
}
