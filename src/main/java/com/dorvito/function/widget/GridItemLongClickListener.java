package com.dorvito.function.widget;

/**
 * Same arguments as GridItemClickListener, but fired for a long press.
 */
public interface GridItemLongClickListener {
	/**
	 * 个数一个个数添加,方便行列判断
	 * @param rowNumber "第x行"
	 * @param columnNumber "第x列"
	 * @param signName "item的名称"
	 */
	void click(int rowNumber, int columnNumber, String signName);
}
