/*
 * Bean for one nation entry: an int id, zh and en text, and create and edit times. Each is private
 * and reached only through its get/set pair.
 */
package com.dorvito.basic.model;

public class Nation {
	private int nation_id;
	private String nation_zh;
	private String nation_en;
	/**
	 * Times are kept as plain strings, so whatever text a caller sets is stored unchanged.
	 */
	private String create_time;
	private String edit_time;

	public int getNation_id() {
		return nation_id;
	}

	public void setNation_id(int nation_id) {
		this.nation_id = nation_id;
	}

	public String getNation_zh() {
		return nation_zh;
	}

	public void setNation_zh(String nation_zh) {
		this.nation_zh = nation_zh;
	}

	public String getNation_en() {
		return nation_en;
	}

	public void setNation_en(String nation_en) {
		this.nation_en = nation_en;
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
