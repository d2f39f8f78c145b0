package com.dorvito.function.widget;

/**
 * Callback for a tap on one grid cell, given by row and column.
 */
public interface GridItemClickListener {
	/**
	 * 个数一个个数添加,方便行列判断
	 * @param rowNumber "第x行"
	 * @param columnNumber "第x列"
	 * @param signName "item的名称"
	 */
	void click(int rowNumber, int columnNumber, String signName);
}
