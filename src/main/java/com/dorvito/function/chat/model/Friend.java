/*
 * Holds one contact relation as a serializable record: the string identifiers and display name of
 * both sides, a set of int flags that all start at 0, and a creation time kept as a string. Every
 * instance field is public, so callers may read and write them directly or through the getters and
 * setters, which copy values straight through with no checks or conversion. toString prints every
 * instance field, including send_video, which has no getter or setter here.
 */
package com.dorvito.function.chat.model;

import java.io.Serializable;

public class Friend implements Serializable{
	
	/**
	 * Java serialization compares this value when reading a Friend back, so changing it makes
	 * previously serialized Friend objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	public String friend_id;
	public String friend_name;
	public String username;
	public String friend;
	
	/**
	 * Each int flag starts at 0 and is stored exactly as given; nothing here limits it to 0 and 1.
	 */
	public int hide_friend=0;//隐藏联系人
	public int can_chat=0;//让他聊天
	public int send_video=0;//分享视频
	
	
	public int getSee_target() {
		return see_target;
	}
	public void setSee_target(int see_target) {
		this.see_target = see_target;
	}
	public int getSee_happy() {
		return see_happy;
	}
	public void setSee_happy(int see_happy) {
		this.see_happy = see_happy;
	}
	public int getSee_plan() {
		return see_plan;
	}
	public void setSee_plan(int see_plan) {
		this.see_plan = see_plan;
	}
	public int getSee_result() {
		return see_result;
	}
	public void setSee_result(int see_result) {
		this.see_result = see_result;
	}
	public int getSee_thinking() {
		return see_thinking;
	}
	public void setSee_thinking(int see_thinking) {
		this.see_thinking = see_thinking;
	}
	public int see_him=0;//让他看
	public int see_target=0;
	public int see_happy=0;
	public int see_plan=0;
	public int see_abo=0;
	public int see_result=0;
	public int see_thinking=0;
	
	public int ic_note=0;
	public int inside_note=0;
	public int close_me=0;
	
	/**
	 * Kept as a plain string; no date format is parsed or checked anywhere in this class.
	 */
	public String create_time;
	
	
	public  int getCan_chat() {
		return can_chat;
	}
	public  String getFriend_id() {
		return friend_id;
	}
	public  void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}
	public  String getFriend_name() {
		return friend_name;
	}
	public  void setFriend_name(String friend_name) {
		this.friend_name = friend_name;
	}
	public int getHide_friend() {
		return hide_friend;
	}
	public void setHide_friend(int hide_friend) {
		this.hide_friend = hide_friend;
	}
	
	public int getSee_abo() {
		return see_abo;
	}
	public void setSee_abo(int see_abo) {
		this.see_abo = see_abo;
	}
	public int getIc_note() {
		return ic_note;
	}
	public void setIc_note(int ic_note) {
		this.ic_note = ic_note;
	}
	public int getInside_note() {
		return inside_note;
	}
	public void setInside_note(int inside_note) {
		this.inside_note = inside_note;
	}
	public void setCan_chat(int can_chat) {
		this.can_chat = can_chat;
	}
	
	public int getSee_him() {
		return see_him;
	}
	public void setSee_him(int see_him) {
		this.see_him = see_him;
	}
	public int getClose_me() {
		return close_me;
	}
	public void setClose_me(int close_me) {
		this.close_me = close_me;
	}
	public String getUsername() {
		return username;
	}
	
	/**
	 * String concatenation prints a null field as the text null, so a fresh Friend shows
	 * friend_id=null and the other strings the same way, while every flag shows 0.
	 */
	@Override
	public String toString() {
		return "Friend [friend_id=" + friend_id + ", username=" + username
				+ ", friend=" + friend + ", friend_name=" + friend_name
				+ ", hide_friend=" + hide_friend + ", can_chat=" + can_chat
				+ ", send_video=" + send_video + ", see_him=" + see_him
				+ ", see_target=" + see_target + ", see_happy=" + see_happy
				+ ", see_plan=" + see_plan + ", see_abo=" + see_abo
				+ ", see_result=" + see_result + ", see_thinking="
				+ see_thinking + ", ic_note=" + ic_note + ", inside_note="
				+ inside_note + ", close_me=" + close_me + ", create_time="
				+ create_time + "]";
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getFriend() {
		return friend;
	}
	public void setFriend(String friend) {
		this.friend = friend;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	/**
	 * Static, so it returns only the constant above and reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * Because it is declared with a void return type, Java treats this as an ordinary method
	 * rather than a constructor; its body is empty, so calling it changes nothing.
	 */
	public void Member(){
		
	}

}
