/*
 * Feeds a list into an AdapterView and reuses rows through BaseHolder. A new holder is created
 * only when no recycled view is offered, and each holder's root view carries the holder in its
 * tag.
 */
package com.dorvito.main.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorvito.holder.BaseHolder;

import java.util.List;

/**
 * List adapter whose rows are BaseHolders: a subclass only says which holder draws a row.
 */
public abstract class CustomBaseAdapter<T> extends BaseAdapter {

	private final List<T> datas;

	public CustomBaseAdapter(List<T> datas) {
		this.datas = datas;
	}

	protected abstract BaseHolder<T> getHolder();

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseHolder<T> holder;
		if (convertView == null) {
			holder = getHolder();
		} else {
			// The tag is the holder that BaseHolder's constructor stored on its root view, so
			// every recycled view must come from getHolder.
			holder = (BaseHolder<T>) convertView.getTag();
		}
		holder.setData(getItem(position));
		return holder.getRootView();
	}
}
