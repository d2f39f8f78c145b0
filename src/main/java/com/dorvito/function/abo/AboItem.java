/*
 * Holds one tb_abo row in public mutable fields, plus number, which AboDAO.findAllAbos sets as a
 * running position, and a checked field.
 */
package com.dorvito.function.abo;

import java.io.Serializable;

public class AboItem implements Serializable {
	public String abo_id, username, content, time, createTime, token;
	/**
	 * Defaults kept when a constructor or query leaves them unset: flag 0, number 1, id 0.
	 */
	public int flag = 0, number = 1, id = 0;
	public boolean checked;

	public AboItem() {
	}

	/**
	 * Takes token before createTime, the reverse of the field order; flag, number and id keep
	 * their defaults.
	 */
	public AboItem(String abo_id, String username, String content, String time,
			String token, String createTime) {
		this.abo_id = abo_id;
		this.username = username;
		this.content = content;
		this.time = time;
		this.createTime = createTime;
		this.token = token;
	}

	/**
	 * Same argument order as the previous constructor, with number inserted after time.
	 */
	public AboItem(String abo_id, String username, String content, String time,
			int number, String token, String createTime) {
		this.abo_id = abo_id;
		this.username = username;
		this.content = content;
		this.time = time;
		this.createTime = createTime;
		this.number = number;
		this.token = token;
	}

	/**
	 * 本地的AbO
	 * 
	 * @param id
	 * @param abo_id
	 * @param username
	 * @param content
	 * @param time
	 * @param number
	 * @param flag
	 * @param token
	 * @param createTime
	 */
	public AboItem(int id, String abo_id, String username, String content,
			String time, int number, int flag, String token, String createTime) {
		// Argument order follows the tb_abo column order with number inserted after time, which is
		// how findAllAbos calls it.
		this.abo_id = abo_id;
		this.username = username;
		this.content = content;
		this.time = time;
		this.createTime = createTime;
		this.number = number;
		this.flag = flag;
		this.id = id;
		this.token = token;
	}

	@Override
	public String toString() {
		return "AboItem [number=" + number + ", abo_id=" + abo_id + ", id=" + id
				+ ", username=" + username + ", content=" + content + ", time="
				+ time + ", createTime=" + createTime + ", token=" + token
				+ ", flag=" + flag + "]";
	}

}
