/*
 * Bean for one entry on how soon to marry: an int id, zh and en text, and string create and edit
 * times behind get/set pairs. It also holds the int selection codes for this answer. Accessors
 * keep the underscored field names, so bean tools see how_marital_id and the other fields by those
 * names.
 */
package com.dorvito.basic.model;

public class HowMarital {
	private int how_marital_id;
	private String how_marital_zh;
	private String how_marital_en;
	private String create_time;
	private String edit_time;

	/**
	 * Six codes run from 0 to 5 with no gaps. 0 is the default of any unassigned int, so a value
	 * never set reads as SELECTION_PLEASE. A new code would take 6.
	 */
	public static final int SELECTION_PLEASE = 0;
	public static final int SELECTION_FLASH_MARRIAGE = 1;
	public static final int SELECTION_IN_ONE_YEAR = 2;
	public static final int SELECTION_IN_TOW_YEAR = 3;
	public static final int SELECTION_IN_THREE_YEAR = 4;
	public static final int SELECTION_TIME_COME = 5;

	public int getHow_marital_id() {
		return how_marital_id;
	}

	public void setHow_marital_id(int how_marital_id) {
		this.how_marital_id = how_marital_id;
	}

	public String getHow_marital_zh() {
		return how_marital_zh;
	}

	public void setHow_marital_zh(String how_marital_zh) {
		this.how_marital_zh = how_marital_zh;
	}

	public String getHow_marital_en() {
		return how_marital_en;
	}

	public void setHow_marital_en(String how_marital_en) {
		this.how_marital_en = how_marital_en;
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
