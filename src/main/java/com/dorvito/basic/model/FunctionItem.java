/*
 * Serializable, public-field item for a function entry: numeric ids, zh and en text, an int flag,
 * and two extra strings named function and show. It can be built empty or through one constructor
 * that fills all but the last two strings.
 */
package com.dorvito.basic.model;

import java.io.Serializable;

public class FunctionItem implements Serializable {
	public int id = 0;
	public int function_id = 0;
	public int pid = 0;
	public int sid = 0;
	public int mid = 0;
	public String function_zh;
	public String function_en;
	public int flag;
	
	public String function;
	public String show;

	/**
	 * With the no-arg constructor flag stays 0, the same value as NEW.
	 */
	public static final int NEW = 0;
	public static final int ALTER = 1;

	public FunctionItem() {
	}

	/**
	 * Parameters take mid before sid, which differs from the field order above, so callers must
	 * pass them in this order. The function and show fields are not set here and remain null.
	 */
	public FunctionItem(int id, int function_id, int pid, int mid, int sid,
			String function_zh, String function_en, int flag) {
		this.pid = pid;
		this.mid = mid;
		this.sid = sid;
		this.function_zh = function_zh;
		this.function_en = function_en;
		this.flag = flag;
		this.id = id;
		this.function_id = function_id;

	}

}
