/*
 * Describes one user's membership in a chat room: the room name and numeric id, the user's name,
 * nickname and avatar, int flags that start at 0, and a creation-time string. Getters and setters
 * copy values straight through with no validation. toString prints most fields but leaves out
 * share_story, send_video and can_chat, which also have no accessors here.
 */
package com.dorvito.function.chat.model;

import java.io.Serializable;

public class Member implements Serializable{
	private static final long serialVersionUID = 1L;
	public String roomName;
	/**
	 * An int here, whereas Room keeps its id both as the string roomId and as the separate int
	 * roomid.
	 */
	public int roomID;
	public String username;
	public String nickname;
	public String avatar;

	public int hide_in_member=0;
	public int can_see_info=0;
	public int close_info=0;
	public int share_story=0;
	public int can_see_abo=0;
	public int close_abo=0;
	public int send_video=0;
	public int can_chat=0;

	public String create_time;
	
	/**
	 * Leaves every field at its declared default: the strings are null, roomID is 0 and every flag
	 * is 0.
	 */
	public Member(){
		
	}
	
	public  String getRoomName() {
		return roomName;
	}
	public  void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public  int getRoomID() {
		return roomID;
	}
	public  void setRoomID(int roomID) {
		this.roomID = roomID;
	}
	public  String getUsername() {
		return username;
	}
	public  void setUsername(String username) {
		this.username = username;
	}
	public  int getHide_in_member() {
		return hide_in_member;
	}
	public  void setHide_in_member(int hide_in_member) {
		this.hide_in_member = hide_in_member;
	}
	public  int getCan_see_info() {
		return can_see_info;
	}
	public  void setCan_see_info(int can_see_info) {
		this.can_see_info = can_see_info;
	}
	public  int getClose_info() {
		return close_info;
	}
	public  void setClose_info(int close_info) {
		this.close_info = close_info;
	}

	public  String getCreate_time() {
		return create_time;
	}
	public  void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public  String getNickname() {
		return nickname;
	}
	public  void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public  String getAvatar() {
		return avatar;
	}
	public  void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	
	public  int getCan_see_abo() {
		return can_see_abo;
	}

	public  void setCan_see_abo(int can_see_abo) {
		this.can_see_abo = can_see_abo;
	}

	public  int getClose_abo() {
		return close_abo;
	}

	public  void setClose_abo(int close_abo) {
		this.close_abo = close_abo;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		return "Member [roomName=" + roomName + ", roomID=" + roomID
				+ ", username=" + username + ", nickname=" + nickname
				+ ", avatar=" + avatar + ", hide_in_member=" + hide_in_member
				+ ", can_see_info=" + can_see_info + ", close_info="
				+ close_info + ", can_see_abo=" + can_see_abo + ", close_abo="
				+ close_abo + ", create_time=" + create_time + "]";
	}
	/**
	 * The void return type makes this a plain method, not a second constructor, so it does not
	 * clash with the no-argument constructor above; its body is empty.
	 */
	public void Member(){
		
	}
}
