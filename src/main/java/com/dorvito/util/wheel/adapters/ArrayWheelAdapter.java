package com.dorvito.util.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvito.util.DensityUtils;

/**
 * Wheel adapter over an array: each row is a centred single-line TextView built in code showing
 * the item's toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private static final int TEXT_SIZE_SP = 18;
	private static final int ROW_PADDING_DP = 8;

	private final Context mContext;
	private final T[] mItems;
	private final DataSetObservable mObservable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		mItems = items;
	}

	/**
	 * The text of one row, or null when the index is outside the array.
	 */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= mItems.length || mItems[index] == null) {
			return null;
		}
		return mItems[index].toString();
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView row = obtainRow(cachedView);
		CharSequence text = getItemText(index);
		row.setText(text == null ? "" : text);
		return row;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parent) {
		TextView row = obtainRow(cachedView);
		row.setText("");
		return row;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mObservable.unregisterObserver(observer);
	}

	private TextView obtainRow(View cachedView) {
		if (cachedView instanceof TextView) {
			return (TextView) cachedView;
		}
		TextView row = new TextView(mContext);
		row.setGravity(Gravity.CENTER);
		row.setSingleLine(true);
		row.setTextColor(Color.parseColor("#333333"));
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		int pad = DensityUtils.dip2px(mContext, ROW_PADDING_DP);
		row.setPadding(pad, pad, pad, pad);
		// A measured TextView reads its layout params when its text changes, as the wheel's reused rows do.
		row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}
}
