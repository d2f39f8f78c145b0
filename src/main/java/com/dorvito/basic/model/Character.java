/*
 * Public-field record: int id, zh and en strings, and create and edit times kept as strings.
 */
package com.dorvito.basic.model;

/**
 * Inside this package the simple name Character refers to this class, not java.lang.Character.
 */
public class Character {
	public int character_id;
	public String character_zh;
	public String character_en;
	public String create_time;
	public String edit_time;
}
