/*
 * Shows a list of Models as swipeable pages of icon grids, with a row of page dots below. init
 * splits the list into pages of pageSize items and creates one dot per page. The pager's adapter
 * then builds each page's GridView when the pager asks for it, from a subList view of the shared
 * data, and each page change updates the dots. pageSize is read both in init and whenever a page
 * is built, so setPageSize belongs before init. The listeners are read at click time, so they can
 * be set at any point.
 */
package com.dorvito.function.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.holder.BaseHolder;
import com.dorvito.main.adapter.CustomBaseAdapter;
import com.dorvito.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Icon grid split into swipeable pages of two rows, with a dot per page below. Listeners get the
 * page index, the item's index in the whole list and the item's name.
 */
public class GridViewPager extends LinearLayout {

	/**
	 * The column count comes from pageSize and ROWS, and the pager's height is CELL_HEIGHT_DP *
	 * ROWS, so 160 dp converted to pixels.
	 */
	private static final int ROWS = 2;
	private static final int CELL_HEIGHT_DP = 80;

	private int pageSize = 8;
	private GridItemClickListener clickListener;
	private GridItemLongClickListener longClickListener;
	private List<Model> data = new ArrayList<Model>();
	private ViewPager pager;
	private LinearLayout dots;

	public GridViewPager(Context context) {
		this(context, null);
	}

	public GridViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(context, CELL_HEIGHT_DP * ROWS)));
		dots = new LinearLayout(context);
		dots.setGravity(Gravity.CENTER);
		addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	public GridViewPager setPageSize(int pageSize) {
		this.pageSize = pageSize;
		return this;
	}

	public GridViewPager setGridItemClickListener(GridItemClickListener listener) {
		this.clickListener = listener;
		return this;
	}

	public GridViewPager setGridItemLongClickListener(GridItemLongClickListener listener) {
		this.longClickListener = listener;
		return this;
	}

	/**
	 * Builds the pages for the given items, starting on the first page.
	 */
	public void init(List<Model> data) {
		this.data = data;
		// Rounds up: 17 items with pageSize 8 give (17 + 7) / 8 = 3 pages, and an empty list gives
		// 0 pages and no dots.
		int pageCount = (data.size() + pageSize - 1) / pageSize;
		dots.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			ImageView dot = new ImageView(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = DensityUtils.dip2px(getContext(), 5);
			dots.addView(dot, lp);
		}
		// Pages are only worth indicating when there is more than one.
		dots.setVisibility(pageCount > 1 ? VISIBLE : GONE);
		pager.setAdapter(new PageAdapter(pageCount));
		// Marks the first dot to match the first page, which a newly set adapter shows.
		selectDot(0);
	}

	/**
	 * Only the dot whose index equals page gets the pressed drawable; a page with no matching dot
	 * leaves every dot in the normal state.
	 */
	private void selectDot(int page) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			dots.getChildAt(i).setBackgroundResource(i == page ? R.drawable.icon_point_press
					: R.drawable.icon_point_nor);
		}
	}

	private class PageAdapter extends PagerAdapter {
		private final int pageCount;

		PageAdapter(int pageCount) {
			this.pageCount = pageCount;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int page) {
			GridView grid = new GridView(getContext());
			// pageSize divided by ROWS, rounded up: 8 gives 4 columns, and 7 also gives 4, with
			// the second row one cell short.
			grid.setNumColumns((pageSize + ROWS - 1) / ROWS);
			grid.setGravity(Gravity.CENTER);
			// The page's offset in the whole list, used both to slice the items and to report
			// whole-list indexes.
			final int first = page * pageSize;
			// The last page is cut at data.size(): with 17 items and pageSize 8, page 2 holds only
			// index 16. The slice is a view on data, so the list's size should not change while
			// pages are shown.
			final List<Model> items = data.subList(first, Math.min(first + pageSize, data.size()));
			grid.setAdapter(new CustomBaseAdapter<Model>(items) {
				@Override
				protected BaseHolder<Model> getHolder() {
					return new CellHolder();
				}
			});
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (clickListener != null) {
						// Turns a page-local position into a whole-list index: position 1 on page
						// 2 with pageSize 8 reports 17.
						clickListener.click(page, first + position, items.get(position).name);
					}
				}
			});
			grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Returning false leaves the long press unhandled when no listener is set.
					if (longClickListener == null) {
						return false;
					}
					longClickListener.click(page, first + position, items.get(position).name);
					return true;
				}
			});
			container.addView(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The grid that instantiateItem returned is the page's key, which isViewFromObject
			// matches by identity.
			container.removeView((View) object);
		}
	}

	private class CellHolder extends BaseHolder<Model> {
		private ImageView icon;
		private TextView name;

		@Override
		protected View initView() {
			View view = View.inflate(getContext(), R.layout.item_grid_view_pager, null);
			icon = (ImageView) view.findViewById(R.id.iv_grid_icon);
			name = (TextView) view.findViewById(R.id.tv_grid_name);
			return view;
		}

		@Override
		protected void RefreshUI(Model model) {
			icon.setImageResource(model.iconRes);
			name.setText(model.name);
		}
	}
}
