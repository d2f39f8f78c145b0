/*
 * Bean for one smoking entry: an int id, zh and en text, and string create and edit times. Each
 * field is private and reached through its get/set pair, and the class also holds the int
 * selection codes.
 */
package com.dorvito.basic.model;

public class Smoke {
	private int smoke_id;
	private String smoke_zh;
	private String smoke_en;
	private String create_time;
	private String edit_time;

	/**
	 * These five codes have the same names and values as the ones in Drink, but they are separate
	 * constants, so changing one set leaves the other as it is. 0 matches an unset int.
	 */
	public static final int SELECTION_PLEASE = 0;
	public static final int SELECTION_NO = 1;
	public static final int SELECTION_YES_SOMETIME = 2;
	public static final int SELECTION_YES_SOCIAL = 3;
	public static final int SELECTION_YES_PLENTY = 4;

	public int getSmoke_id() {
		return smoke_id;
	}

	public void setSmoke_id(int smoke_id) {
		this.smoke_id = smoke_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getEdit_time() {
		return edit_time;
	}

	public void setEdit_time(String edit_time) {
		this.edit_time = edit_time;
	}

	public String getSmoke_zh() {
		return smoke_zh;
	}

	public void setSmoke_zh(String smoke_zh) {
		this.smoke_zh = smoke_zh;
	}

	public String getSmoke_en() {
		return smoke_en;
	}

	public void setSmoke_en(String smoke_en) {
		this.smoke_en = smoke_en;
	}

}
