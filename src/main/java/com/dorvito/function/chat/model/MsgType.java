/*
 * Integer codes for chat message kinds, numbered 1 through 13 with no gaps. As static final int
 * constants they are inlined into the code that uses them, so that code must be recompiled if a
 * number here changes.
 */
package com.dorvito.function.chat.model;

public class MsgType {

	public static final int MSG_TYPE_TEXT = 1;//文本
	public static final int MSG_TYPE_SHARE_GOAL = 2;//分享目标
	public static  final int MSG_TYPE_SHARE_HAPPY = 3;//分享幸福
	public static final int MSG_TYPE_SHARE_PLAN = 4;//分享计划
	public static final int MSG_TYPE_SHARE_ABO = 5;//分享surprise
	public static final int MSG_TYPE_SHARE_WU = 6;//分享无用
	public static final int MSG_TYPE_SHARE_IMG = 7;//分享图片
	public static final int MSG_TYPE_VOICE = 8;//音频
	public static final int MSG_TYPE_IMG_TEXT = 9;//图文
	public static final int MSG_TYPE_SHARE_RESULT = 10;//分享最终目标的结果或计划的结束
	public static final int MSG_TYPE_FORWARD = 11;//转发消息
	public static final int MSG_TYPE_DEL = 12;//删除消息
	public static final int MSG_TYPE_SEE_INFO = 13;//让藤友看，
	
}
