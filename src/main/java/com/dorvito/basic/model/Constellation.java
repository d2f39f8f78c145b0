/*
 * Bean for one constellation entry: an int id, zh and en text, and create and edit times, each
 * private and reached only through its get/set pair. The accessors keep the underscored names, so
 * JavaBeans introspection reports properties such as constellation_id rather than a camel-case
 * form.
 */
package com.dorvito.basic.model;

public class Constellation {
	private int constellation_id;
	private String constellation_zh;
	private String constellation_en;
	/**
	 * Times are held as plain strings, so no parsing or format check happens here.
	 */
	private String create_time;
	private String edit_time;

	public int getConstellation_id() {
		return constellation_id;
	}

	public void setConstellation_id(int constellation_id) {
		this.constellation_id = constellation_id;
	}

	public String getConstellation_zh() {
		return constellation_zh;
	}

	public void setConstellation_zh(String constellation_zh) {
		this.constellation_zh = constellation_zh;
	}

	public String getConstellation_en() {
		return constellation_en;
	}

	public void setConstellation_en(String constellation_en) {
		this.constellation_en = constellation_en;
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
