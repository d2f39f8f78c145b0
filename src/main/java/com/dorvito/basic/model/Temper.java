/*
 * Bean for one temper entry: an int id, zh and en text, and string create and edit times behind
 * get/set pairs. It also carries a small set of int codes.
 */
package com.dorvito.basic.model;

public class Temper {
	private int temper_id;
	private String temper_zh;
	private String temper_en;
	private String create_time;
	private String edit_time;

	/**
	 * These codes have the same names and values as the ones in Sex, but they are separate fields,
	 * so each set can change alone. 0 matches an unset int's default.
	 */
	public static final int SELECTION_PLEASE = 0;
	public static final int SELECTION_MALE = 1;
	public static final int SELECTION_FEMALE = 2;

	public int getTemper_id() {
		return temper_id;
	}

	public void setTemper_id(int temper_id) {
		this.temper_id = temper_id;
	}

	public String getTemper_zh() {
		return temper_zh;
	}

	public void setTemper_zh(String temper_zh) {
		this.temper_zh = temper_zh;
	}

	public String getTemper_en() {
		return temper_en;
	}

	public void setTemper_en(String temper_en) {
		this.temper_en = temper_en;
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

}
