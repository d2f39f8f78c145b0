/*
 * Plain holder of one tb_basic_config row, with getters and setters only and no checks; there is
 * no field for the BasicConfig_id row id.
 */
package com.dorvito.basic.model;

/**
 * A named server setting (tb_basic_config); value is often a comma-separated list.
 */
public class BasicConfig {
	/**
	 * config_id is the server's id of the setting and is UNIQUE in the table.
	 */
	private int config_id;
	private int center_id;
	private String name;
	/**
	 * Raw text as stored; splitting a comma-separated value is left to the caller.
	 */
	private String value;
	private String create_time;
	private String edit_time;

	public int getConfig_id() {
		return config_id;
	}

	public void setConfig_id(int config_id) {
		this.config_id = config_id;
	}

	public int getCenter_id() {
		return center_id;
	}

	public void setCenter_id(int center_id) {
		this.center_id = center_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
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
