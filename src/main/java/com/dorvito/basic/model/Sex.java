/*
 * Bean for one sex entry: an int id, zh and en text, and string create and edit times behind
 * get/set pairs. It also publishes the int codes for this choice.
 */
package com.dorvito.basic.model;

public class Sex {
	private int sex_id;
	private String sex_zh;
	private String sex_en;
	private String create_time;
	private String edit_time;
	/**
	 * Three codes run from 0 to 2. 0 equals an unset int's default, so a value never assigned
	 * reads as SELECTION_PLEASE.
	 */
	public static final int SELECTION_PLEASE = 0;
	public static final int SELECTION_MALE = 1;
	public static final int SELECTION_FEMALE = 2;

	public int getSex_id() {
		return sex_id;
	}

	public void setSex_id(int sex_id) {
		this.sex_id = sex_id;
	}

	public String getSex_zh() {
		return sex_zh;
	}

	public void setSex_zh(String sex_zh) {
		this.sex_zh = sex_zh;
	}

	public String getSex_en() {
		return sex_en;
	}

	public void setSex_en(String sex_en) {
		this.sex_en = sex_en;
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
