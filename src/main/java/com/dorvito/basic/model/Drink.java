/*
 * Bean for one drink entry: an int id, zh and en text, and string create and edit times behind
 * get/set pairs. It also publishes the int selection codes for this choice.
 */
package com.dorvito.basic.model;

public class Drink {
	private int drink_id;
	private String drink_zh;
	private String drink_en;
	/**
	 * Times are plain strings, stored exactly as set.
	 */
	private String create_time;
	private String edit_time;
	/**
	 * The SELECTION_ codes run from 0 to 4 with no gaps. 0 is also the default of any int that is
	 * never assigned, so an unset code reads as SELECTION_PLEASE.
	 */
	public static final int SELECTION_PLEASE = 0;
	public static final int SELECTION_NO = 1;
	public static final int SELECTION_YES_SOMETIME = 2;
	public static final int SELECTION_YES_SOCIAL = 3;
	public static final int SELECTION_YES_PLENTY = 4;

	public int getDrink_id() {
		return drink_id;
	}

	public void setDrink_id(int drink_id) {
		this.drink_id = drink_id;
	}

	public String getDrink_zh() {
		return drink_zh;
	}

	public void setDrink_zh(String drink_zh) {
		this.drink_zh = drink_zh;
	}

	public String getDrink_en() {
		return drink_en;
	}

	public void setDrink_en(String drink_en) {
		this.drink_en = drink_en;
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
