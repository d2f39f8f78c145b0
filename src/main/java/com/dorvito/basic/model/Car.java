/*
 * Plain holder of one t_car row: the server's id of the choice, its names in the two languages and
 * its two times, with getters and setters only.
 */
package com.dorvito.basic.model;

/**
 * One choice of the car list (t_car).
 */
public class Car {
	/**
	 * car_id is UNIQUE in t_car; the table's own row id has no field here.
	 */
	private int car_id;
	private String car_zh;
	private String car_en;
	private String create_time;
	private String edit_time;

	public int getCar_id() {
		return car_id;
	}

	public void setCar_id(int car_id) {
		this.car_id = car_id;
	}

	public String getCar_zh() {
		return car_zh;
	}

	public void setCar_zh(String car_zh) {
		this.car_zh = car_zh;
	}

	public String getCar_en() {
		return car_en;
	}

	public void setCar_en(String car_en) {
		this.car_en = car_en;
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
