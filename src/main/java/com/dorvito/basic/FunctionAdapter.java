/*
 * Flattens a list of Function categories into one list, each category giving its header row and
 * then its modules. getCount sums the categories' row counts, and getItem and getItemViewType walk
 * the categories the same way, so they agree on which rows are headers. isEnabled follows the view
 * type, and the label language is read once from shared preferences when the adapter is built.
 */
package com.dorvito.basic;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvito.basic.model.FunctionItem;
import com.dorvito.constant.BolaawApplication;

import java.util.ArrayList;

/**
 * Lists each category's top module as a section title, with its first-level modules under it. Only
 * the modules can be tapped.
 */
public class FunctionAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	private final LayoutInflater inflater;
	private final ArrayList<Function> categories;
	/**
	 * Read only once, so a later change of the language setting shows only in a newly built
	 * adapter.
	 */
	private final String language = BolaawApplication.sharedPreferences.getString("language", null);

	public FunctionAdapter(Context context, ArrayList<Function> categories) {
		this.inflater = LayoutInflater.from(context);
		this.categories = categories;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Function category : categories) {
			count += category.getItemCount();
		}
		return count;
	}

	@Override
	public FunctionItem getItem(int position) {
		for (Function category : categories) {
			if (position < category.getItemCount()) {
				return category.getItem(position);
			}
			// Example: with categories of 3 and 4 rows, position 5 becomes 5-3=2 and returns the
			// second module of the second category. A position at or past the total ends in the
			// exception.
			position -= category.getItemCount();
		}
		throw new IndexOutOfBoundsException("position " + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		for (Function category : categories) {
			if (position < category.getItemCount()) {
				// position is now local to this category, so 0 is its header.
				return position == 0 ? TYPE_HEADER : TYPE_ITEM;
			}
			position -= category.getItemCount();
		}
		throw new IndexOutOfBoundsException("position " + position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
			// The gray background is set only at inflate time, which holds because the list hands
			// back a recycled view only for a row of the same view type.
			if (getItemViewType(position) == TYPE_HEADER) {
				view.setBackgroundColor(Color.LTGRAY);
			}
		}
		FunctionItem item = getItem(position);
		// A missing language setting is treated as Chinese, as in FunctionActivity.
		if (language == null || language.equals("zh")) {
			view.setText(item.function_zh);
		} else {
			view.setText(item.function_en);
		}
		return view;
	}
}
