/*
 * Plain holder of one t_string row, its fields named after the table's columns, with getters and
 * setters only and no checks.
 */
package com.dorvito.basic.model;

/**
 * Text of one UI string in both languages (t_string), looked up by str_name.
 */
public class AppStr {
	private int str_id;
	/**
	 * str_name is the lookup key; str_zh and str_en hold the same string in the two languages.
	 */
	private String str_name;
	private String str_zh;
	private String str_en;
	/**
	 * Both times are kept as text, as the table stores them.
	 */
	private String create_time;
	private String edit_time;

	public int getStr_id() {
		return str_id;
	}

	public void setStr_id(int str_id) {
		this.str_id = str_id;
	}

	public String getStr_name() {
		return str_name;
	}

	public void setStr_name(String str_name) {
		this.str_name = str_name;
	}

	public String getStr_zh() {
		return str_zh;
	}

	public void setStr_zh(String str_zh) {
		this.str_zh = str_zh;
	}

	public String getStr_en() {
		return str_en;
	}

	public void setStr_en(String str_en) {
		this.str_en = str_en;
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
