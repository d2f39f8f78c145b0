package com.dorvito.function.widget;

/**
 * One cell of a GridViewPager: its name and its icon's drawable id (0 for none).
 */
public class Model {
	public String name;
	public int iconRes;

	public Model(String name, int iconRes) {
		this.name = name;
		this.iconRes = iconRes;
	}
}
