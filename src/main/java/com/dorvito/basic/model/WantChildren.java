/*
 * Bean for one entry on wanting children: an int id, zh and en text, and string create and edit
 * times behind get/set pairs. It also holds the int selection codes for this answer. Fields use
 * camel-case wantChildren, so bean properties appear as wantChildren_id and the like.
 */
package com.dorvito.basic.model;

public class WantChildren {
	private int wantChildren_id;
	private String wantChildren_zh;
	private String wantChildren_en;
	private String create_time;
	private String edit_time;

	/**
	 * The codes run from 0 to 4 with no gaps. 0 is the default of an unassigned int, so a value
	 * never set reads as SELECTION_PLEASE. A further code would take 5.
	 */
	public static final int SELECTION_PLEASE = 0;
	public static final int SELECTION_DEPEND = 1;
	public static final int SELECTION_WISH = 2;
	public static final int SELECTION_NOT_WISH = 3;
	public static final int SELECTION_FUTURE = 4;

	public int getWantChildren_id() {
		return wantChildren_id;
	}

	public void setWantChildren_id(int wantChildren_id) {
		this.wantChildren_id = wantChildren_id;
	}

	public String getWantChildren_zh() {
		return wantChildren_zh;
	}

	public void setWantChildren_zh(String wantChildren_zh) {
		this.wantChildren_zh = wantChildren_zh;
	}

	public String getWantChildren_en() {
		return wantChildren_en;
	}

	public void setWantChildren_en(String wantChildren_en) {
		this.wantChildren_en = wantChildren_en;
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
