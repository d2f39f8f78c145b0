/*
 * Public-field record: int id, zh and en strings, and create and edit times as strings.
 */
package com.dorvito.basic.model;

public class Country {
	public int country_id;
	public String country_zh;
	public String country_en;
	public String create_time;
	public String edit_time;
}
