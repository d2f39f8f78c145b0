/*
 * Decides whether a message type is allowed in a chat using only the stored permission flags, with
 * no friend, membership or role overrides. The constructor fixes the chat type. Each check call
 * reloads the flags from CenterPermissionDao for chatType 5 or from GroupPermissionDao for
 * chatType 4. It then maps the message type to one flag and allows it only when that flag is 1.
 */
package com.dorvito.function.permission;

import com.dorvito.main.model.MsgPermissionItem;

public class CheckMsgPermission {
	
	private int roleid;
	private int chatType;
	
	public CheckMsgPermission(int roleid, int chatType) {
		this.roleid = roleid;
		this.chatType = chatType;
	}
	
	public boolean check(int msgType) {
		// Any other chat type keeps this fresh item, so the answer comes from MsgPermissionItem's
		// own defaults.
		MsgPermissionItem msgPermissionItem = new MsgPermissionItem();
		if (chatType == 5) {
			msgPermissionItem = CenterPermissionDao.getInstance().getMsgPermission();
		} else if (chatType == 4) {
			msgPermissionItem = GroupPermissionDao.getInstance().getMsgPermission();
		}
		
		// Message types with no case, such as MSG_TYPE_RETRACT, MEDIA, LECTURE, QUIET and
		// MEDITATION, keep -1 and so return false.
		int result = -1;
		switch (msgType) {
		case PermissionType.MSG_TYPE_TEXT:
			result = msgPermissionItem.text;
			break;
		case PermissionType.MSG_TYPE_SHARE_GOAL:
			result = msgPermissionItem.goal;
			break;
		case PermissionType.MSG_TYPE_SHARE_HAPPY:
			result = msgPermissionItem.happy;
			break;
		case PermissionType.MSG_TYPE_SHARE_PLAN:
			result = msgPermissionItem.plan;
			break;
		case PermissionType.MSG_TYPE_SHARE_ABO:
			result = msgPermissionItem.abo12;
			break;
		case PermissionType.MSG_TYPE_SHARE_WU:
			result = msgPermissionItem.thinking;
			break;
		case PermissionType.MSG_TYPE_SHARE_IMG:
			result = msgPermissionItem.img;
			break;
		case PermissionType.MSG_TYPE_VOICE:
			result = msgPermissionItem.voice;
			break;
		case PermissionType.MSG_TYPE_IMG_TEXT:
			result = msgPermissionItem.img_text;
			break;
		case PermissionType.MSG_TYPE_SHARE_RESULT:
			result = msgPermissionItem.result;
			break;
		case PermissionType.MSG_TYPE_FORWARD:
			result = msgPermissionItem.forward;
			break;
		case PermissionType.MSG_TYPE_DEL_CHAT:
			result = msgPermissionItem.del_chat;
			break;
		case PermissionType.MSG_TYPE_SEE_INFO:
			result = msgPermissionItem.see_info;
			break;
		case PermissionType.MSG_TYPE_INSIDE_STORY:
			result = msgPermissionItem.inside;
			break;
		case PermissionType.MSG_TYPE_SHARE_SPORT:
			result = msgPermissionItem.sport;
			break;
		case PermissionType.MSG_TYPE_VCHAT_VOICE:
			result = msgPermissionItem.vchat_voice;
			break;
		case PermissionType.MSG_TYPE_VCHAT_VIDEO:
			result = msgPermissionItem.vchat_video;
			break;
		case PermissionType.MSG_TYPE_SHARE_FAMILY:
			result = msgPermissionItem.family;
			break;
		case PermissionType.MSG_TYPE_SHARE_WATER:
			result = msgPermissionItem.water;
			break;
		case PermissionType.MSG_TYPE_CARE_EARTH:
			result = msgPermissionItem.earth;
			break;
		case PermissionType.MSG_TYPE_DEVELO_SPACE:
			result = msgPermissionItem.space;
			break;
		case PermissionType.MSG_TYPE_LEARNING:
			result = msgPermissionItem.learn;
			break;
		case PermissionType.MSG_TYPE_SEND_FILE:
			result = msgPermissionItem.sendfile;
			break;
		}
		// Any flag value other than 1 denies. For example, goal stored as 1 with msgType 2 returns
		// true.
		return result == 1;
	}
}
