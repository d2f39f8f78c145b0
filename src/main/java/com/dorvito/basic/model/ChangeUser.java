/*
 * Mutable holder for a user's username, pwd, nickname, avatar and addTime, filled field by field
 * or all at once.
 */
package com.dorvito.basic.model;

public class ChangeUser {
	public String username;
	public String pwd;
	public String nickname;
	public String avatar;
	public long addTime;

	public ChangeUser() {
	}

	/**
	 * Copies each argument into its field as given, with no checks, so null strings are stored as
	 * null.
	 */
	public ChangeUser(String username, String pwd, String nickname, String avatar, long addTime) {
		super();
		this.username = username;
		this.pwd = pwd;
		this.nickname = nickname;
		this.avatar = avatar;
		this.addTime = addTime;
	}
}
