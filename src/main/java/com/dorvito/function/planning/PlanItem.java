/*
 * Holds one to-do row as public fields, read and written by the DAO and sync code; the
 * constructors differ only in which fields they set.
 */
package com.dorvito.function.planning;

import java.io.Serializable;

public class PlanItem implements Serializable {

	public static final int NEW = 0;
	public static final int ALTER = 1;
	
	/**
	 * Display position assigned by findAlltodos; it is not a table column.
	 */
	public int number = 1;
	public int id = 0;
	public String todo_id;
	public String username;
	public String content;
	public String time;
	public String createTime;
	/**
	 * Sync state read by the DAO queries: 0 (NEW) once the server has the row, and 1, 2 or 3 while
	 * an addition, edit or deletion awaits upload.
	 */
	public int flag;
	public String token;
	/**
	 * checked and sortLetter are never stored by the DAO.
	 */
	public boolean checked;
	public String sortLetter;

	public PlanItem() {
		super();
	}
	
	public PlanItem(int id, String todo_id, String username,String content, String time, 
			int number,int flag,String token,
			String createTime) {
		super();
		this.todo_id = todo_id;
		this.username = username;
		this.content = content;
		this.time = time;
		this.createTime = createTime;
		this.number = number;
		this.flag = flag;
		this.token = token;
		this.id = id;
	}
	
	public PlanItem(String todo_id, String username,String content, String time, 
			int number,String token,
			String createTime) {
		super();
		this.todo_id = todo_id;
		this.username = username;
		this.content = content;
		this.time = time;
		this.token = token;
		this.createTime = createTime;
		this.number = number;
	}

	public PlanItem(String todo_id, String username,String content, String time, String token,
			String createTime) {
		super();
		this.todo_id = todo_id;
		this.username = username;
		this.content = content;
		this.token = token;
		this.time = time;
		this.createTime = createTime;
	}
}
