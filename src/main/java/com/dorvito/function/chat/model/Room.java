/*
 * A serializable chat-room record holding names, ids, a chat type, a selection flag, a manager
 * name, an avatar and a happy-value string. chatType uses 0 for one-to-one chat and 1 for a group
 * chat. The accessors pass values through unchanged.
 */
package com.dorvito.function.chat.model;

import com.dorvito.main.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Room implements Serializable{
	private static final long serialVersionUID = 1L;
	public String roomName;
	public int chatType;//0 单聊;1群聊
	/**
	 * The class also has a separate int roomid; setRoomId writes only this string field, and
	 * toString prints both.
	 */
	public String roomId;
	public String roomJid;
	/**
	 * isChose and manager have no accessors. Of the two, only isChose appears in toString.
	 */
	public boolean isChose;
	public String manager;

	public Room(){
		
	}
	/**
	 * Sets only roomName; every other field keeps its default of null, 0 or false.
	 */
	public Room(String roomName){
		this.roomName=roomName;
	}
	public  String getRoomName() {
		return roomName;
	}

	public  void setRoomName(String roomName) {
		this.roomName = roomName;
	}



	public  int getChatType() {
		return chatType;
	}

	public  void setChatType(int chatType) {
		this.chatType = chatType;
	}

	public  String getRoomId() {
		return roomId;
	}

	public  void setRoomId(String roomid) {
		this.roomId = roomid;
	}

	public  String getRoomJid() {
		return roomJid;
	}

	public  void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}

	public String roomAvatar;
	public int roomid;
	//群自然名称
	public String naturalName;
	//幸福值
	public String happyValue;

	public String getNaturalName() {
		return naturalName;
	}

	public void setNaturalName(String naturalName) {
		this.naturalName = naturalName;
	}



	public String getHappyValue() {
		return happyValue;
	}

	public void setHappyValue(String happyValue) {
		this.happyValue = happyValue;
	}

	

	
	/**
	 * Builds and returns a new empty list on each call without reading any field, so changes a
	 * caller makes to the list never reach the room.
	 */
	public  List <User> getMembersUser(){
		List <User> memberUser = new ArrayList<User>();
		return memberUser;	
	}


	@Override
	public String toString() {
		return "Room [roomName=" + roomName + ", chatType=" + chatType
				+ ", roomId=" + roomId + ", roomJid=" + roomJid
				+ ", roomid=" + roomid + ", naturalName=" + naturalName
				+ ", happyValue=" + happyValue + ", isChose=" + isChose + "]";
	}

}
