package com.dorvito.basic.model;

/**
 * One row of the function tree (tb_function): pid 0 and mid 0 is a top module, mid 0 a
 * first-level module of parent pid, otherwise a function under first-level module mid. show is
 * "1" for the ones listed.
 */
public class Function {
	private int function_id;
	public int sid;
	public int pid;
	public int mid;
	private String show;
	public String function_zh;
	public String function_en;
	private String create_time;
	private String edit_time;

	public int getFunction_id() {
		return function_id;
	}

	public void setFunction_id(int function_id) {
		this.function_id = function_id;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getFunction_zh() {
		return function_zh;
	}

	public void setFunction_zh(String function_zh) {
		this.function_zh = function_zh;
	}

	public String getFunction_en() {
		return function_en;
	}

	public void setFunction_en(String function_en) {
		this.function_en = function_en;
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
