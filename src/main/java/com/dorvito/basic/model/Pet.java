/*
 * Bean for one pet entry: an int id, zh and en text, and create and edit times as strings. Each is
 * private and reached through its get/set pair, and JavaBeans introspection reports the
 * underscored names such as pet_id.
 */
package com.dorvito.basic.model;

public class Pet {
	private int pet_id;
	private String pet_zh;
	private String pet_en;
	private String create_time;
	private String edit_time;

	public int getPet_id() {
		return pet_id;
	}

	public void setPet_id(int pet_id) {
		this.pet_id = pet_id;
	}

	public String getPet_zh() {
		return pet_zh;
	}

	public void setPet_zh(String pet_zh) {
		this.pet_zh = pet_zh;
	}

	public String getPet_en() {
		return pet_en;
	}

	public void setPet_en(String pet_en) {
		this.pet_en = pet_en;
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
