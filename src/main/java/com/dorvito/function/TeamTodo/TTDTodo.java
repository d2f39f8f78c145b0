/*
 * Holds one to-do item, tied to a team by team_id, as public fields with getters and setters, and
 * renders it as a BlJSON object or a debug string. Besides ids, users, timestamps and token, it
 * carries the item text in content and content_back, an open_user and a checked flag.
 */
package com.dorvito.function.TeamTodo;

import com.dorvito.blcomm.BlJSON;

import java.io.Serializable;

/**
 * 事项
 *
 */
public class TTDTodo implements Serializable {
	/**
	 * Fixed at 1; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public int id;
	public int todo_id;
	public int team_id;
	public String username;
	public String create_user;
	public String content;
	public String content_back;
	public String open_user;
	public String edit_user;
	/**
	 * flag, read and state start at -1 and checked at false, so values never set show up as -1 and
	 * false in both toBlJSON and toString.
	 */
	public int flag = -1;
	public int read = -1;
	public boolean checked = false;
	public int state = -1;
	public long token;
	public long create_time;
	public long edit_time;
	public long refresh_time;// 最后刷新时间

	/**
	 * The void return type makes this a plain method, not a constructor; new TTDTodo() uses the
	 * default constructor and skips it.
	 */
	public void TTDTodo() {

	}

	/**
	 * Emits one attribute per field under its own name, with checked added as a boolean, but
	 * content_back is never added, so it is absent from the JSON even when set.
	 */
	public BlJSON toBlJSON() {
		BlJSON reJson = new BlJSON();
		reJson.addAttrib("id", id);
		reJson.addAttrib("todo_id", todo_id);
		reJson.addAttrib("team_id", team_id);
		reJson.addAttrib("username", username);
		reJson.addAttrib("create_user", create_user);
		reJson.addAttrib("content", content);
		reJson.addAttrib("open_user", open_user);
		reJson.addAttrib("edit_user", edit_user);
		reJson.addAttrib("flag", flag);
		reJson.addAttrib("read", read);
		reJson.addAttrib("state", state);
		reJson.addAttrib("checked", checked);
		reJson.addAttrib("token", token);
		reJson.addAttrib("create_time", create_time);
		reJson.addAttrib("edit_time", edit_time);
		reJson.addAttrib("refresh_time", refresh_time);
		return reJson;
	}

	public int getTodo_id() {
		return todo_id;
	}

	public void setTodo_id(int todo_id) {
		this.todo_id = todo_id;
	}

	public int getTeam_id() {
		return team_id;
	}

	public void setTeam_id(int team_id) {
		this.team_id = team_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_back() {
		return content_back;
	}

	public void setContent_back(String content_back) {
		this.content_back = content_back;
	}

	public String getOpen_user() {
		return open_user;
	}

	public void setOpen_user(String open_user) {
		this.open_user = open_user;
	}

	public String getEdit_user() {
		return edit_user;
	}

	public void setEdit_user(String edit_user) {
		this.edit_user = edit_user;
	}

	public long getToken() {
		return token;
	}

	public void setToken(long token) {
		this.token = token;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public long getEdit_time() {
		return edit_time;
	}

	public void setEdit_time(long edit_time) {
		this.edit_time = edit_time;
	}

	public String getCreate_user() {
		return create_user;
	}

	public void setCreate_user(String create_user) {
		this.create_user = create_user;
	}

	@Override
	public String toString() {
		// Unlike toBlJSON, includes content_back, so every instance field appears here.
		return "TTDTodo [id=" + id + ", todo_id=" + todo_id + ", team_id=" + team_id + ", username=" + username
				+ ", create_user=" + create_user + ", content=" + content + ", content_back=" + content_back
				+ ", open_user=" + open_user + ", edit_user=" + edit_user + ", flag=" + flag + ", read=" + read
				+ ", checked=" + checked + ", state=" + state + ", token=" + token + ", create_time=" + create_time
				+ ", edit_time=" + edit_time + ", refresh_time=" + refresh_time + "]";
	}


}
