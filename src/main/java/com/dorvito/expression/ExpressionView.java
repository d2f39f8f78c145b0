/*
 * Builds the panel in code: a ViewPager whose pages are seven-by-three GridViews, and under it one
 * dot per page whose color follows the selected page. Each page shows a slice of ExpressionUtil's
 * codes by index. A tap on an expression inserts ExpressionUtil.getText of its code, so the
 * field's text keeps the code under an ImageSpan, and deleteBack relies on that same code format.
 * Taps do nothing until setEditText has been called.
 */
package com.dorvito.expression;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvito.util.DensityUtils;

/**
 * The expression panel: pages of expressions with a delete key at the end of each page, and a
 * row of page dots. A tap puts the expression's code, shown as its picture, at the cursor of the
 * EditText given by {@link #setEditText}; the delete key removes a whole code at once.
 */
public class ExpressionView extends LinearLayout {

	private static final int COLUMNS = 7;
	private static final int ROWS = 3;
	/** Expressions on one page; the last cell of a page is the delete key. */
	private static final int PER_PAGE = COLUMNS * ROWS - 1;
	private static final int CELL_DP = 44;

	private EditText mEditText;
	private final LinearLayout mDots;

	public ExpressionView(Context context) {
		this(context, null);
	}

	public ExpressionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Ceiling division: with 100 expressions and 20 per page, (100+19)/20 = 5 pages.
		int pageCount = (ExpressionUtil.EXPRESSION_COUNT + PER_PAGE - 1) / PER_PAGE;

		ViewPager pager = new ViewPager(context);
		pager.setAdapter(new PagesAdapter(pageCount));
		// Three rows of cells high, matching the cell height CellsAdapter gives each cell.
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, CELL_DP) * ROWS));

		mDots = new LinearLayout(context);
		mDots.setGravity(Gravity.CENTER);
		int dotSize = DensityUtils.dip2px(context, 6);
		int dotMargin = DensityUtils.dip2px(context, 4);
		for (int i = 0; i < pageCount; i++) {
			View dot = new View(context);
			// Each dot has its own GradientDrawable so markPage can recolor them one by one.
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			dot.setBackground(shape);
			LayoutParams lp = new LayoutParams(dotSize, dotSize);
			lp.leftMargin = lp.rightMargin = dotMargin;
			mDots.addView(dot, lp);
		}
		LayoutParams dotsLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dotsLp.topMargin = dotsLp.bottomMargin = dotMargin;
		addView(mDots, dotsLp);
		// Marks the starting page, since the listener is added afterwards and reports only changes
		// of page.
		markPage(0);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markPage(position);
			}
		});
	}

	public void setEditText(EditText editText) {
		mEditText = editText;
	}

	/**
	 * The chat screens ask for the panel without GIF expressions; this panel has only the still
	 * ones, so there is nothing to take away.
	 */
	public void setNoGif() {
	}

	private void markPage(int page) {
		// Relies on every dot's background being the GradientDrawable set in the constructor.
		for (int i = 0; i < mDots.getChildCount(); i++) {
			((GradientDrawable) mDots.getChildAt(i).getBackground()).setColor(i == page ? 0xFF888888 : 0xFFD0D0D0);
		}
	}

	private void insertExpression(int index) {
		if (mEditText == null) {
			return;
		}
		Editable text = mEditText.getText();
		// The selection ends may come in either order, or be -1 with no cursor, in which case both
		// clamp to 0 and the code goes at the start; a selection is replaced.
		int start = Math.max(0, Math.min(mEditText.getSelectionStart(), mEditText.getSelectionEnd()));
		int end = Math.max(0, Math.max(mEditText.getSelectionStart(), mEditText.getSelectionEnd()));
		text.replace(start, end, ExpressionUtil.getText(getContext(), ExpressionUtil.getCode(index)));
	}

	/** Deletes the selection, or the code or the character before the cursor. */
	private void deleteBack() {
		if (mEditText == null) {
			return;
		}
		Editable text = mEditText.getText();
		int start = Math.min(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
		int end = Math.max(mEditText.getSelectionStart(), mEditText.getSelectionEnd());
		if (start < 0) {
			return;
		}
		if (start != end) {
			text.delete(start, end);
			return;
		}
		if (end == 0) {
			return;
		}
		// Example: in "ab[/f012]" with the cursor at 9, codeStart is 2, the seven characters match
		// CODE and all go; with the cursor at 2, codeStart is -5 and only "b" goes.
		int codeStart = end - ExpressionUtil.CODE_LENGTH;
		// The check is on the text alone, so a code typed by hand is also deleted whole.
		if (codeStart >= 0 && ExpressionUtil.CODE.matcher(text.subSequence(codeStart, end)).matches()) {
			text.delete(codeStart, end);
		} else {
			text.delete(end - 1, end);
		}
	}

	private class PagesAdapter extends PagerAdapter {
		private final int mPageCount;

		PagesAdapter(int pageCount) {
			mPageCount = pageCount;
		}

		@Override
		public int getCount() {
			return mPageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int page) {
			GridView grid = new GridView(getContext());
			grid.setNumColumns(COLUMNS);
			grid.setGravity(Gravity.CENTER);
			// Example: page 4 starts at index 80 and holds min(20, 100-80) = 20 expressions; with
			// 100 a multiple of 20, every page is full.
			final int first = page * PER_PAGE;
			final int count = Math.min(PER_PAGE, ExpressionUtil.EXPRESSION_COUNT - first);
			grid.setAdapter(new CellsAdapter(first, count));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Blank cells between count and PER_PAGE fall through here, and CellsAdapter
					// also disables them.
					if (position < count) {
						insertExpression(first + position);
					} else if (position == PER_PAGE) {
						deleteBack();
					}
				}
			});
			// The grid itself is the page's key object, which isViewFromObject compares by
			// identity.
			container.addView(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/** One page: its expressions, blank cells up to the last one, and the delete key. */
	private class CellsAdapter extends BaseAdapter {
		private final int mFirst;
		private final int mCount;

		CellsAdapter(int first, int count) {
			mFirst = first;
			mCount = count;
		}

		@Override
		public int getCount() {
			// Always a full page of cells, so the delete key stays in the last cell (position 20)
			// even on a short page.
			return PER_PAGE + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return position < mCount || position == PER_PAGE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused only if it is an ImageView; its layout, padding and image
			// are all set again, so nothing from an earlier position remains.
			ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
			int cellSize = DensityUtils.dip2px(getContext(), CELL_DP);
			cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
			cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Example: if dip2px gives 132px for 44dp, the padding is 22px and the expression is
			// drawn 88px square.
			int pad = cellSize / 6;
			cell.setPadding(pad, pad, pad, pad);
			if (position < mCount) {
				cell.setImageDrawable(ExpressionUtil.getDrawable(getContext(),
						ExpressionUtil.getCode(mFirst + position), cellSize - 2 * pad));
			} else if (position == PER_PAGE) {
				cell.setImageResource(android.R.drawable.ic_input_delete);
			} else {
				// Clears a blank cell so a recycled view doesn't keep an earlier picture.
				cell.setImageDrawable(null);
			}
			return cell;
		}
	}
}
