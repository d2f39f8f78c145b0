/*
 * Bean for one movie entry: an int id, zh and en text, and create and edit times as strings. Each
 * is private and reached through its get/set pair, and JavaBeans introspection reports the
 * underscored names such as movie_id.
 */
package com.dorvito.basic.model;

public class Movie {
	private int movie_id;
	private String movie_zh;
	private String movie_en;
	private String create_time;
	private String edit_time;

	public int getMovie_id() {
		return movie_id;
	}

	public void setMovie_id(int movie_id) {
		this.movie_id = movie_id;
	}

	public String getMovie_zh() {
		return movie_zh;
	}

	public void setMovie_zh(String movie_zh) {
		this.movie_zh = movie_zh;
	}

	public String getMovie_en() {
		return movie_en;
	}

	public void setMovie_en(String movie_en) {
		this.movie_en = movie_en;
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
