/*
 * Draws grid dividers with the theme's listDivider drawable. getItemOffsets reserves a divider's
 * width to the right of each cell and its height below. onDraw paints the drawable into those
 * gaps. Both use the same last-column and last-row tests, so the space and the lines agree. A
 * cell's place in the grid comes from its adapter position and the span count alone.
 */
package com.dorvito.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lines between the cells of a grid, drawn with the theme's list divider: a vertical line right of
 * every cell but the last column's and a horizontal line under every cell but the last row's.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

	private final Drawable mDivider;

	public DividerGridItemDecoration(Context context) {
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.listDivider });
		mDivider = a.getDrawable(0);
		a.recycle();
	}

	private static int getSpanCount(RecyclerView parent) {
		RecyclerView.LayoutManager manager = parent.getLayoutManager();
		// Any other layout manager counts as one column, so every cell is in the last column and
		// gets no vertical line.
		return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
	}

	private static boolean isLastColumn(int position, int spanCount) {
		// With 3 spans, positions 2, 5 and 8 end a row.
		return (position + 1) % spanCount == 0;
	}

	private static boolean isLastRow(int position, int spanCount, int itemCount) {
		// Rounds up: 7 items in 3 spans make 3 rows, so positions 6 and up are in the last row.
		int rows = (itemCount + spanCount - 1) / spanCount;
		return position / spanCount == rows - 1;
	}

	private int dividerWidth() {
		// At least one pixel, since drawables without an intrinsic size report -1; zero when the
		// theme has no divider.
		return mDivider == null ? 0 : Math.max(1, mDivider.getIntrinsicWidth());
	}

	private int dividerHeight() {
		return mDivider == null ? 0 : Math.max(1, mDivider.getIntrinsicHeight());
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// A view with no adapter position, such as one being removed, gets no space.
		if (position == RecyclerView.NO_POSITION) {
			outRect.set(0, 0, 0, 0);
			return;
		}
		int spanCount = getSpanCount(parent);
		int itemCount = state.getItemCount();
		int right = isLastColumn(position, spanCount) ? 0 : dividerWidth();
		int bottom = isLastRow(position, spanCount, itemCount) ? 0 : dividerHeight();
		outRect.set(0, 0, right, bottom);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (mDivider == null) {
			return;
		}
		int spanCount = getSpanCount(parent);
		int itemCount = state.getItemCount();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION) {
				continue;
			}
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			int left = child.getLeft() - params.leftMargin;
			int top = child.getTop() - params.topMargin;
			int right = child.getRight() + params.rightMargin;
			int bottom = child.getBottom() + params.bottomMargin;
			if (!isLastRow(position, spanCount, itemCount)) {
				// Runs past the cell by a divider width, so it covers the corner where this cell's
				// vertical line meets the one below.
				mDivider.setBounds(left, bottom, right + dividerWidth(), bottom + dividerHeight());
				mDivider.draw(c);
			}
			if (!isLastColumn(position, spanCount)) {
				mDivider.setBounds(right, top, right + dividerWidth(), bottom);
				mDivider.draw(c);
			}
		}
	}
}
