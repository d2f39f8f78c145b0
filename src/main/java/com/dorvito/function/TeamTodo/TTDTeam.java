/*
 * Holds one team's record as public fields, some with getters and setters, and renders it as a
 * BlJSON object or as a debug string. Nothing here checks values. Callers fill the fields directly
 * or through the setters, then call toBlJSON to get one attribute per field, keyed by the field's
 * own name.
 */
package com.dorvito.function.TeamTodo;

import com.dorvito.blcomm.BlJSON;

import java.io.Serializable;

/**
 * 团队
 *
 */
public class TTDTeam implements Serializable {
	/**
	 * Fixed at 1 so Java serialization treats stored or sent instances as compatible; changing it
	 * makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	public int id;
	public int team_id;
	public String team_name;
	public String username;
	public String create_user;
	public String share_user;
	public String share_group;
	public String edit_user;
	/**
	 * flag, read and state start at -1 rather than 0, so an object whose values were never set
	 * still reports -1 in toBlJSON and toString.
	 */
	public int flag = -1;
	public int read = -1;
	public int state = -1;
	public long token;
	public long create_time;
	public long edit_time;
	public long refresh_time;// 最后刷新时间

	/**
	 * Has a void return type, so Java treats it as an ordinary method, not a constructor; new
	 * TTDTeam() runs the default constructor and never calls this.
	 */
	public void TTDTeam() {

	}

	/**
	 * Adds every instance field in declaration order under a key equal to the field name, so a
	 * String field left unset is passed to addAttrib as null.
	 */
	public BlJSON toBlJSON() {
		BlJSON reJson = new BlJSON();
		reJson.addAttrib("id", id);
		reJson.addAttrib("team_id", team_id);
		reJson.addAttrib("team_name", team_name);
		reJson.addAttrib("username", username);
		reJson.addAttrib("create_user", create_user);
		reJson.addAttrib("share_user", share_user);
		reJson.addAttrib("share_group", share_group);
		reJson.addAttrib("edit_user", edit_user);
		reJson.addAttrib("flag", flag);
		reJson.addAttrib("read", read);
		reJson.addAttrib("state", state);
		reJson.addAttrib("token", token);
		reJson.addAttrib("create_time", create_time);
		reJson.addAttrib("edit_time", edit_time);
		reJson.addAttrib("refresh_time", refresh_time);
		return reJson;
	}

	public int getTeam_id() {
		return team_id;
	}

	public void setTeam_id(int team_id) {
		this.team_id = team_id;
	}

	public String getTeam_name() {
		return team_name;
	}

	public void setTeam_name(String team_name) {
		this.team_name = team_name;
	}

	public String getCreate_user() {
		return create_user;
	}

	/**
	 * Writes its argument to username even though the parameter is named create_user; create_user
	 * itself is set only by setCreate_user.
	 */
	public void setUsername(String create_user) {
		this.username = create_user;
	}

	public String getShare_user() {
		return share_user;
	}

	public void setShare_user(String share_user) {
		this.share_user = share_user;
	}

	public String getShare_group() {
		return share_group;
	}

	public void setShare_group(String share_group) {
		this.share_group = share_group;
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

	public String getEdit_user() {
		return edit_user;
	}

	public void setEdit_user(String edit_user) {
		this.edit_user = edit_user;
	}

	public void setCreate_user(String create_user) {
		this.create_user = create_user;
	}

	@Override
	public String toString() {
		// Leaves out username and refresh_time, both of which toBlJSON does include.
		return "TTDTeam [id=" + id + ",team_id=" + team_id + ", team_name=" + team_name + ", create_user=" + create_user
				+ ", share_user=" + share_user + ", share_group=" + share_group + ", edit_user=" + edit_user + ", flag="
				+ flag + ", read=" + read + ", state=" + state + ", token=" + token + ", create_time=" + create_time
				+ ", edit_time=" + edit_time +  "]";
	}
	
	

}
