/*
 * Integer codes 0 to 27 for message and action types. CheckMsgPermission and CheckUserPermission
 * switch on these codes to pick a permission flag. MSG_TYPE_RETRACT has a case in neither checker,
 * so it is always denied.
 */
package com.dorvito.function.permission;

public class PermissionType {
	public static final int MSG_TYPE_RETRACT = 0;
	public static final int MSG_TYPE_TEXT = 1;
	public static final int MSG_TYPE_SHARE_GOAL = 2;
	public static final int MSG_TYPE_SHARE_HAPPY = 3;
	public static final int MSG_TYPE_SHARE_PLAN = 4;
	public static final int MSG_TYPE_SHARE_ABO = 5;
	public static final int MSG_TYPE_SHARE_WU = 6;
	public static final int MSG_TYPE_SHARE_IMG = 7;
	public static final int MSG_TYPE_VOICE = 8;
	public static final int MSG_TYPE_IMG_TEXT = 9;
	public static final int MSG_TYPE_SHARE_RESULT = 10;
	public static final int MSG_TYPE_FORWARD = 11;
	public static final int MSG_TYPE_DEL_CHAT = 12;
	public static final int MSG_TYPE_SEE_INFO = 13;
	public static final int MSG_TYPE_INSIDE_STORY = 14;
	public static final int MSG_TYPE_SHARE_SPORT = 15;
	public static final int MSG_TYPE_VCHAT_VOICE = 16;
	public static final int MSG_TYPE_VCHAT_VIDEO = 17;
	public static final int MSG_TYPE_SHARE_FAMILY = 18;
	public static final int MSG_TYPE_SHARE_WATER = 19;
	public static final int MSG_TYPE_CARE_EARTH = 20;
	public static final int MSG_TYPE_DEVELO_SPACE = 21;
	public static final int MSG_TYPE_LEARNING = 22;
	public static final int MSG_TYPE_SEND_FILE = 23;
	/**
	 * Only CheckUserPermission handles codes 24 to 27. MEDIA and LECTURE use their stored flag
	 * with the roleid 10 override, while QUIET and MEDITATION go through canChat.
	 */
	public static final int MSG_TYPE_MEDIA = 24;
	public static final int MSG_TYPE_LECTURE = 25;
	public static final int MSG_TYPE_QUIET = 26;
	public static final int MSG_TYPE_MEDITATION = 27;
}
