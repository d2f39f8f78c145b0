package com.dorvito.basic;

import com.dorvito.basic.model.FunctionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of FunctionActivity's list: a top module followed by its first-level modules.
 * Position 0 is the top module itself.
 */
public class Function {

	private final FunctionItem header;
	private final List<FunctionItem> items = new ArrayList<FunctionItem>();

	public Function(FunctionItem header) {
		this.header = header;
	}

	public void addItem(FunctionItem item) {
		items.add(item);
	}

	public int getItemCount() {
		return items.size() + 1;
	}

	public FunctionItem getItem(int position) {
		return position == 0 ? header : items.get(position - 1);
	}
}
