/*
 * Plain holder of one tb_size row: the server's id of the choice, its names in the two languages
 * and its two times, with getters and setters only.
 */
package com.dorvito.basic.model;

/**
 * One choice of the company size list (tb_size).
 */
public class CompanySize {
	/**
	 * size_id is UNIQUE in tb_size; the table's row id and flag column have no field here.
	 */
	private int size_id;
	private String size_zh;
	private String size_en;
	private String create_time;
	private String edit_time;

	public int getSize_id() {
		return size_id;
	}

	public void setSize_id(int size_id) {
		this.size_id = size_id;
	}

	public String getSize_zh() {
		return size_zh;
	}

	public void setSize_zh(String size_zh) {
		this.size_zh = size_zh;
	}

	public String getSize_en() {
		return size_en;
	}

	public void setSize_en(String size_en) {
		this.size_en = size_en;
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
