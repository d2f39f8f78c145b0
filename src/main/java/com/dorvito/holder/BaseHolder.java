package com.dorvito.holder;

import android.view.View;

/**
 * One list row: builds its view once and redraws it for each item it is given.
 */
public abstract class BaseHolder<T> {

	private final View rootView;

	public BaseHolder() {
		rootView = initView();
		rootView.setTag(this);
	}

	protected abstract View initView();

	protected abstract void RefreshUI(T data);

	public void setData(T data) {
		RefreshUI(data);
	}

	public View getRootView() {
		return rootView;
	}
}
