/*
 * Holder of one tb_profession row. Every field is public and also has a getter and setter, so
 * callers may read or write either way without any checks.
 */
package com.dorvito.basic.model;

/**
 * One row of the profession tree (tb_profession): pid 0 and mid 0 is a top level, mid 0 the
 * second level, otherwise the third.
 */
public class Profession {
	/**
	 * profession_id is UNIQUE in tb_profession; the table's own row id has no field here.
	 */
	public int profession_id;
	/**
	 * Example of the level rule: pid 0 with mid 0 is a top level, pid 5 with mid 0 a second level,
	 * and any nonzero mid a third level.
	 */
	public int pid;
	public int mid;
	public int sid;
	public String profession_zh;
	public String profession_en;
	/**
	 * Both times are kept as text, as the table stores them.
	 */
	public String create_time;
	public String edit_time;

	public int getProfession_id() {
		return profession_id;
	}

	public void setProfession_id(int profession_id) {
		this.profession_id = profession_id;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getProfession_zh() {
		return profession_zh;
	}

	public void setProfession_zh(String profession_zh) {
		this.profession_zh = profession_zh;
	}

	public String getProfession_en() {
		return profession_en;
	}

	public void setProfession_en(String profession_en) {
		this.profession_en = profession_en;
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
