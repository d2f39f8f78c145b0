/*
 * Holds one user's message permission switches as int flags, one field per message kind, plus the
 * username they belong to. getInstance lazily builds a single shared default for the current user
 * with every flag set.
 */
package com.dorvito.main.model;

import com.dorvito.service.DorvitoService;

/**
 * 消息权限
 */
public class MsgPermissionItem {
	/**
	 * Shared default built on the first getInstance call and returned by every later call.
	 */
	private static MsgPermissionItem mInstance = null;
	
	public MsgPermissionItem() {
	}
	
	/**
	 * Arguments are positional: twenty-seven ints are copied in declaration order after the name,
	 * so a swapped pair lands in the wrong fields; id is not set and stays 0.
	 */
	public MsgPermissionItem(String name, int text, int goal, int happy, int plan, 
			int abo12, int result, int thinking, int img, int voice,
			int img_text, int forward, int del_chat, int see_info, int inside,
			int sport, int family, int water, int earth, int space,
			int learn, int sendfile, int vchat_voice, int vchat_video, int media,
			int lecture, int quiet, int meditation) {
		this.username = name;
		this.text = text;
		this.goal = goal;
		this.happy = happy;
		this.plan = plan;
		this.abo12 = abo12;
		this.result = result;
		this.thinking = thinking;
		this.img = img;
		this.voice = voice;
		this.img_text = img_text;
		this.forward = forward;
		this.del_chat = del_chat;
		this.see_info = see_info;
		this.inside = inside;
		this.sport = sport;
		this.family = family;
		this.water = water;
		this.earth = earth;
		this.space = space;
		this.learn = learn;
		this.sendfile = sendfile;
		this.vchat_voice = vchat_voice;
		this.vchat_video = vchat_video;
		this.media = media;
		this.lecture = lecture;
		this.quiet = quiet;
		this.meditation = meditation;
	}

	/** 当前用户的默认权限，全部为1 */
	public static MsgPermissionItem getInstance() {
		// The username is taken from DorvitoService.USER_NAME only at first creation, so a later
		// change to that field does not reach the cached instance.
		if (mInstance == null)
			mInstance = new MsgPermissionItem(DorvitoService.USER_NAME, 1, 1, 1, 1, 1,
					1, 1, 1, 1,
					1, 1, 1, 1, 1,
					1, 1, 1, 1, 1,
					1, 1, 1, 1, 1,
					1, 1, 1);
		return mInstance;
	}
	
	public int id;
	public String username;
	public int text;// 文字
	public int goal;// 目标
	public int happy;// 心悦
	public int plan;
	public int abo12;
	public int result;// 结果
	public int thinking;
	public int img;// 图片
	public int voice;// 语音
	public int img_text;// 图+字
	public int forward;// 转发
	public int del_chat;// 删除对话
	public int see_info;
	public int inside;
	public int sport;
	public int family;
	public int water;
	public int earth;
	public int space;
	public int learn;
	public int sendfile;

	public int vchat_voice;// 语音聊天
	public int vchat_video;// 视频聊天

	public int media;
	public int lecture;
	public int quiet;
	public int meditation;// 冥想
	
}
