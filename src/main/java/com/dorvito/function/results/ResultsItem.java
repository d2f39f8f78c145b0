/*
 * Holds one tb_results row as public, serializable fields, filled and read by ResultsDao and
 * ResultsManager.
 */
package com.dorvito.function.results;

import java.io.Serializable;

public class ResultsItem implements Serializable {

	public String result_id;
	public String username;
	public String content;
	public String action;
	/**
	 * Display position; findAllResults overwrites it with a running count.
	 */
	public int number=1;
	public boolean checked ;
	/**
	 * Sync state: 0 synced, 1 pending add, 2 pending edit, 3 pending delete, 4 set for pushed
	 * records.
	 */
	public int flag;
	public int id = 0;
	public String token;
	public String create_time;
	public String edit_time;
	/**
	 * NEW (0) is written after a successful sync. ALTER (1) equals the pending-add flag.
	 */
	public static final int NEW = 0;
	public static final int ALTER = 1;

	public ResultsItem() {
		super();
	}

	public ResultsItem(int number, String result_id, int id, String username,
			String content, String create_time, String edit_time, int flag,
			String token) {
		super();
		this.number = number;
		this.result_id = result_id;
		this.id = id;
		this.username = username;
		this.content = content;
		this.create_time = create_time;
		this.edit_time = edit_time;
		this.flag = flag;
		this.token = token;
	}

	@Override
	public String toString() {
		return "ResultsItem [number=" + number + ", result_id=" + result_id
				+ ", id=" + id + ", username=" + username + ", content="
				+ content + ", create_time=" + create_time + ", edit_time="
				+ edit_time + ", flag=" + flag + ", token=" + token + "]";
	}
	
	
}
