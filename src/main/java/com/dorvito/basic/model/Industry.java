/*
 * Holder of one t_industry row. The tree fields and the two names are public and also have getters
 * and setters, so callers may use either; the table's flag column has no field here.
 */
package com.dorvito.basic.model;

/**
 * One row of the industry tree (t_industry): industry_pid 0 is a top industry.
 */
public class Industry {
	/**
	 * Has a setter but no getter, so a stored id can't be read back through this class.
	 */
	private int id;
	/**
	 * The server's id of the industry, UNIQUE in t_industry; a top industry's children point at
	 * it.
	 */
	public int industry_id;
	public int industry_pid;
	public int industry_sid;
	public String industry_zh;
	public String industry_en;
	private String create_time;
	private String edit_time;

	public void setId(int id) {
		this.id = id;
	}

	public int getIndustry_id() {
		return industry_id;
	}

	public void setIndustry_id(int industry_id) {
		this.industry_id = industry_id;
	}

	public int getIndustry_pid() {
		return industry_pid;
	}

	public void setIndustry_pid(int industry_pid) {
		this.industry_pid = industry_pid;
	}

	public int getIndustry_sid() {
		return industry_sid;
	}

	public void setIndustry_sid(int industry_sid) {
		this.industry_sid = industry_sid;
	}

	public String getIndustry_zh() {
		return industry_zh;
	}

	public void setIndustry_zh(String industry_zh) {
		this.industry_zh = industry_zh;
	}

	public String getIndustry_en() {
		return industry_en;
	}

	public void setIndustry_en(String industry_en) {
		this.industry_en = industry_en;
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
