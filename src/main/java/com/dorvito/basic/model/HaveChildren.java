/*
 * Bean for one entry on having children: an int id, zh and en text, and string create and edit
 * times behind get/set pairs. It also holds the int selection codes for this answer. Field and
 * accessor names use children rather than the class name, so bean properties appear as
 * children_id, children_zh and so on.
 */
package com.dorvito.basic.model;

public class HaveChildren {

	private int children_id;
	private String children_zh;
	private String children_en;
	private String create_time;
	private String edit_time;

	/**
	 * The codes run from 0 to 4 with no gaps. 0 matches an unset int's default value.
	 */
	public static final int SELECTION_PLEASE = 0;
	public static final int SELECTION_NO = 1;
	public static final int SELECTION_YES_TOGETHER = 2;
	public static final int SELECTION_YES_SOMETIME = 3;
	public static final int SELECTION_YES_NOT_AROUND = 4;

	public int getChildren_id() {
		return children_id;
	}

	public void setChildren_id(int children_id) {
		this.children_id = children_id;
	}

	public String getChildren_zh() {
		return children_zh;
	}

	public void setChildren_zh(String children_zh) {
		this.children_zh = children_zh;
	}

	public String getChildren_en() {
		return children_en;
	}

	public void setChildren_en(String children_en) {
		this.children_en = children_en;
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
