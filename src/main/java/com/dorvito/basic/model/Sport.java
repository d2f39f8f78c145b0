/*
 * Public-field record: int id, zh and en strings, and create and edit times as strings.
 */
package com.dorvito.basic.model;

public class Sport {
	public int sport_id;
	public String sport_zh;
	public String sport_en;
	public String create_time;
	public String edit_time;
}
