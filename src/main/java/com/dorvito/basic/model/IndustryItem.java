/*
 * Serializable, public-field item for an industry entry: numeric ids, zh and en text, an int flag,
 * and a chosen marker. Build it empty or through the full constructor.
 */
package com.dorvito.basic.model;

import java.io.Serializable;

public class IndustryItem implements Serializable {
	public int id = 0;
	public int industry_id = 0;
	public int pid = 0;
	public int sid = 0;
	public String industry_zh;
	public String industry_en;
	public int flag;

	/**
	 * This is not set by either constructor, so it starts false.
	 */
	public boolean isChose;

	public static final int NEW = 0;
	public static final int ALTER = 1;

	public IndustryItem() {
	}

	/**
	 * Assigns every argument by name, so the parameter order here alone decides which value lands
	 * in pid and which in sid.
	 */
	public IndustryItem(int id, int industry_id, int pid, int sid, String industry_zh, String industry_en,
			int flag) {
		this.pid = pid;
		this.sid = sid;
		this.industry_zh = industry_zh;
		this.industry_en = industry_en;
		this.flag = flag;
		this.id = id;
		this.industry_id = industry_id;
	}

}
