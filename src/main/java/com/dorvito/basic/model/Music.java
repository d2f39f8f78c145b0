/*
 * Bean for one music entry: an int id, zh and en text, and create and edit times as strings. Each
 * is private and reached through its get/set pair, and JavaBeans introspection reports the
 * underscored names such as music_id.
 */
package com.dorvito.basic.model;

public class Music {
	private int music_id;
	private String music_zh;
	private String music_en;
	private String create_time;
	private String edit_time;

	public int getMusic_id() {
		return music_id;
	}

	public void setMusic_id(int music_id) {
		this.music_id = music_id;
	}

	public String getMusic_zh() {
		return music_zh;
	}

	public void setMusic_zh(String music_zh) {
		this.music_zh = music_zh;
	}

	public String getMusic_en() {
		return music_en;
	}

	public void setMusic_en(String music_en) {
		this.music_en = music_en;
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
