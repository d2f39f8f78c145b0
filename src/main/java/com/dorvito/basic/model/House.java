/*
 * Plain holder of one t_house row: the server's id of the choice, its names in the two languages
 * and its two times, with getters and setters only.
 */
package com.dorvito.basic.model;

/**
 * One choice of the housing list (t_house).
 */
public class House {
	/**
	 * house_id is UNIQUE in t_house; the table's own row id has no field here.
	 */
	private int house_id;
	private String house_zh;
	private String house_en;
	private String create_time;
	private String edit_time;

	public int getHouse_id() {
		return house_id;
	}

	public void setHouse_id(int house_id) {
		this.house_id = house_id;
	}

	public String getHouse_zh() {
		return house_zh;
	}

	public void setHouse_zh(String house_zh) {
		this.house_zh = house_zh;
	}

	public String getHouse_en() {
		return house_en;
	}

	public void setHouse_en(String house_en) {
		this.house_en = house_en;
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
