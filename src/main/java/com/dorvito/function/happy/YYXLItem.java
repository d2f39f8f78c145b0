/*
 * Serializable record of one meaning/efficiency entry: the user, both percentage strings, a time
 * string and a flag. The score fragment builds it with the no-argument constructor and sets flag
 * to 0.
 */
package com.dorvito.function.happy;

import java.io.Serializable;

public class YYXLItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public int yx_id;
	public String username;
	public String meaning;
	public String efficiency;
	public String time;
	public int flag;
	

	public YYXLItem() {
	}

	public YYXLItem(int id, int yx_id, String username, String meaning,
			String efficiency, String time, int flag) {
		super();
		this.id = id;
		this.yx_id = yx_id;
		this.username = username;
		this.meaning = meaning;
		this.efficiency = efficiency;
		this.time = time;
		this.flag = flag;
	}
}
