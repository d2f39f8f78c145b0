/*
 * Holds one tb_thinking row plus two display fields, number and checked, and can be serialized.
 * ThinkingDAO fills it either through the nine-argument constructor or field by field. checked is
 * never read or written by ThinkingDAO; ThinkingActivity's edit mode sets it.
 */
package com.dorvito.function.thinking;

import java.io.Serializable;

public class ThinkingItem implements Serializable {
	public static final int NEW = 0;
	public static final int ALTER = 1;
	/**
	 * Local row id; it stays 0 until set from the database.
	 */
	public int id = 0;
	public String thinking_id;
	public String username;
	public String content;
	public String time;
	public String createTime;
	public String token;
	/**
	 * Assigned by findAllThinkings in read order, starting at 1.
	 */
	public int number = 1;// 列表显示数
	public int flag;// 判断 // 0，新变量,1 为添加数据，2，为编辑数据，3为删除数据
	public boolean checked;

	public ThinkingItem() {

	}

	public ThinkingItem(int id, String thinking_id, String username, String content, String time, int number, int flag, String token, String createTime) {
		super();
		this.thinking_id = thinking_id;
		this.username = username;
		this.content = content;
		this.time = time;
		this.createTime = createTime;
		this.number = number;
		this.flag = flag;
		this.token = token;
		this.id = id;
	}

	/**
	 * Leaves id and flag at 0.
	 */
	public ThinkingItem(String thinking_id, String username, String content, String time, int number, String token, String createTime) {
		super();
		this.thinking_id = thinking_id;
		this.username = username;
		this.content = content;
		this.time = time;
		this.createTime = createTime;
		this.token = token;
		this.number = number;
	}

	/**
	 * Also leaves number at its default of 1.
	 */
	public ThinkingItem(String thinking_id, String username, String content, String time, String token, String createTime) {
		super();
		this.thinking_id = thinking_id;
		this.username = username;
		this.content = content;
		this.time = time;
		this.token = token;
		this.createTime = createTime;
	}
}
