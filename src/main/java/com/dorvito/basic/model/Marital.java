/*
 * Bean for one marital-status entry: an int id, zh and en text, and string create and edit times.
 * Each field is read and written only through its get/set pair, and the class also publishes the
 * status codes.
 */
package com.dorvito.basic.model;

public class Marital {
	private int marital_id;
	private String marital_zh;
	private String marital_en;
	private String create_time;
	private String edit_time;

	/**
	 * The codes run from 0 to 4 with no gaps. 0 matches an unassigned int's default, so an unset
	 * status reads as SELECTION_PLEASE.
	 */
	public static final int SELECTION_PLEASE = 0;
	public static final int SELECTION_UNMARRIED = 1;
	public static final int SELECTION_MARRIED = 2;
	public static final int SELECTION_DIVORCE = 3;
	public static final int SELECTION_WIDOWED = 4;

	public String getMarital_zh() {
		return marital_zh;
	}

	public void setMarital_zh(String marital_zh) {
		this.marital_zh = marital_zh;
	}

	public String getMarital_en() {
		return marital_en;
	}

	public void setMarital_en(String marital_en) {
		this.marital_en = marital_en;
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

	public int getMarital_id() {
		return marital_id;
	}

	public void setMarital_id(int marital_id) {
		this.marital_id = marital_id;
	}

}
