/*
 * Plain holder of one tb_type row: the server's id of the choice, its names in the two languages
 * and its two times, with getters and setters only.
 */
package com.dorvito.basic.model;

/**
 * One choice of the company type list (tb_type).
 */
public class CompanyType {
	/**
	 * type_id is UNIQUE in tb_type; the table's row id and flag column have no field here.
	 */
	private int type_id;
	private String type_zh;
	private String type_en;
	private String create_time;
	private String edit_time;

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public String getType_zh() {
		return type_zh;
	}

	public void setType_zh(String type_zh) {
		this.type_zh = type_zh;
	}

	public String getType_en() {
		return type_en;
	}

	public void setType_en(String type_en) {
		this.type_en = type_en;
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
