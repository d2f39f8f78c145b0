/*
 * Plain holder of one tb_experience row: the server's id of the choice, its names in the two
 * languages and its two times, with getters and setters only.
 */
package com.dorvito.basic.model;

/**
 * One choice of the work experience list (tb_experience).
 */
public class Experience {
	/**
	 * experience_id is UNIQUE in tb_experience; the table's row id and flag column have no field
	 * here.
	 */
	private int experience_id;
	private String experience_zh;
	private String experience_en;
	/**
	 * Both times are kept as text, as the table stores them.
	 */
	private String create_time;
	private String edit_time;

	public int getExperience_id() {
		return experience_id;
	}

	public void setExperience_id(int experience_id) {
		this.experience_id = experience_id;
	}

	public String getExperience_zh() {
		return experience_zh;
	}

	public void setExperience_zh(String experience_zh) {
		this.experience_zh = experience_zh;
	}

	public String getExperience_en() {
		return experience_en;
	}

	public void setExperience_en(String experience_en) {
		this.experience_en = experience_en;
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
