/*
 * Bean for one houseword entry: an int id, zh and en text, and string create and edit times. Each
 * field is reached only through its get/set pair.
 */
package com.dorvito.basic.model;

public class HouseWord {
	private int houseword_id;
	private String houseword_zh;
	private String houseword_en;
	private String create_time;
	private String edit_time;

	/**
	 * The accessors spell HouseWord with a capital W, while the fields are all lower case.
	 * JavaBeans introspection therefore names the property houseWord_id, while field-based mapping
	 * sees houseword_id.
	 */
	public int getHouseWord_id() {
		return houseword_id;
	}

	public void setHouseWord_id(int houseword_id) {
		this.houseword_id = houseword_id;
	}

	public String getHouseWord_zh() {
		return houseword_zh;
	}

	public void setHouseWord_zh(String houseword_zh) {
		this.houseword_zh = houseword_zh;
	}

	public String getHouseWord_en() {
		return houseword_en;
	}

	public void setHouseWord_en(String houseword_en) {
		this.houseword_en = houseword_en;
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
