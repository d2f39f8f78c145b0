/*
 * Plain holder of one t_monthly row: the server's id of the choice, its names in the two languages
 * and its two times, with getters and setters only.
 */
package com.dorvito.basic.model;

/**
 * One choice of the monthly income list (t_monthly).
 */
public class Monthly {
	/**
	 * monthly_id is UNIQUE in t_monthly; the table's own row id has no field here.
	 */
	private int monthly_id;
	private String monthly_zh;
	private String monthly_en;
	private String create_time;
	private String edit_time;

	public int getMonthly_id() {
		return monthly_id;
	}

	public void setMonthly_id(int monthly_id) {
		this.monthly_id = monthly_id;
	}

	public String getMonthly_zh() {
		return monthly_zh;
	}

	public void setMonthly_zh(String monthly_zh) {
		this.monthly_zh = monthly_zh;
	}

	public String getMonthly_en() {
		return monthly_en;
	}

	public void setMonthly_en(String monthly_en) {
		this.monthly_en = monthly_en;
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
