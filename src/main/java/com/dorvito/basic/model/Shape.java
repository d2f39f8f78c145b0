/*
 * Public-field record: int id, zh and en strings, and create and edit times as strings.
 */
package com.dorvito.basic.model;

public class Shape {
	public int shape_id;
	public String shape_zh;
	public String shape_en;
	public String create_time;
	public String edit_time;
}
