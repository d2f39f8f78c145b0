/*
 * Answers whether the logged-in user may send or use a message type in a chat. It starts from the
 * stored flags and then applies friendship, room-membership and role overrides. The public
 * overloads all route into check, passing empty strings for an omitted chatName or friend. check
 * loads the current User and, by chatType (0, 5 or 4), the matching permission row. Most message
 * types then go through canChat, which consults FriendDAO, ChatMsgDAO or MemberDAO. A few use the
 * stored flag with only a roleid 10 override. Only a final value of 1 counts as allowed.
 */
package com.dorvito.function.permission;

import android.text.TextUtils;

import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.dao.FriendDAO;
import com.dorvito.function.chat.dao.MemberDAO;
import com.dorvito.function.chat.model.Member;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.MsgPermissionItem;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;

public class CheckUserPermission {
	
	public static boolean checkPermission(int chatType, int msgType) {
		return check("", chatType, msgType, "");
	}
	
	public static boolean checkPermission(String chatName, int chatType, int msgType) {
		return check(chatName, chatType, msgType, "");
	}
	
	public static boolean checkPermission(String chatName, int chatType, int msgType, String friend) {
		return check(chatName, chatType, msgType, friend);
	}
	
	/**
	 * With no user row, or with a chatType other than 0, 4 or 5, the fresh MsgPermissionItem is
	 * used as it is. The loaded user also drives every roleid 10 override below.
	 */
	private static boolean check(String chatName, int chatType, int msgType, String friend) {
		User user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
		MsgPermissionItem msgPermissionItem = new MsgPermissionItem();
		if (user != null) {
			if (chatType == 0) {
				msgPermissionItem = SingePermissionDao.getInstance().getMsgPermission();
				// in a single chat the chat partner is the friend
				friend = chatName;
			} else if (chatType == 5) {
				msgPermissionItem = CenterPermissionDao.getInstance().getMsgPermission();
			} else if (chatType == 4) {
				msgPermissionItem = GroupPermissionDao.getInstance().getMsgPermission();
			}
		}
		
		// Message types with no case, such as MSG_TYPE_RETRACT, keep -1 and so are denied.
		int result = -1;
		switch (msgType) {
		case PermissionType.MSG_TYPE_TEXT:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.text);
			break;
		case PermissionType.MSG_TYPE_SHARE_GOAL:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.goal);
			break;
		case PermissionType.MSG_TYPE_SHARE_HAPPY:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.happy);
			break;
		case PermissionType.MSG_TYPE_SHARE_PLAN:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.plan);
			break;
		case PermissionType.MSG_TYPE_SHARE_ABO:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.abo12);
			break;
		case PermissionType.MSG_TYPE_SHARE_WU:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.thinking);
			break;
		case PermissionType.MSG_TYPE_SHARE_IMG:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.img);
			break;
		case PermissionType.MSG_TYPE_VOICE:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.voice);
			break;
		case PermissionType.MSG_TYPE_IMG_TEXT:
			// The image-with-text, inside-story, forward, delete, call, file, media and lecture
			// cases skip canChat, so friendship and room membership never change them.
			result = msgPermissionItem.img_text;
			break;
		case PermissionType.MSG_TYPE_SHARE_RESULT:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.result);
			break;
		case PermissionType.MSG_TYPE_FORWARD:
			result = msgPermissionItem.forward;
			if (user != null && user.roleid == 10) {
				result = 1;
			}
			break;
		case PermissionType.MSG_TYPE_DEL_CHAT:
			result = msgPermissionItem.del_chat;
			if (user != null && user.roleid == 10) {
				result = 1;
			}
			break;
		case PermissionType.MSG_TYPE_SEE_INFO:
			// Three sources decide see-info in order, each able to overwrite the last. First, the
			// friend's setting: "YES" sets 1, "NO" sets 0, and "NotFriend" or any other answer
			// keeps the stored flag. Second, outside single chats, the member row grants it if
			// can_see_info or can_see_abo is 1. Third, roleid 10 grants it outright.
			if (!TextUtils.isEmpty(friend)) {
				String canSeeFriendInfo = FriendDAO.getInstance().canSeeFriendInfo(DorvitoService.USER_NAME, friend);
				if (!canSeeFriendInfo.equals("NotFriend")) {
					if (canSeeFriendInfo.equals("YES")) {
						msgPermissionItem.see_info = 1;
					} else if (canSeeFriendInfo.equals("NO")) {
						msgPermissionItem.see_info = 0;
					}
				}
			}
			if (chatType != 0) {
				Member member = MemberDAO.getInstance().getMemberForUsername(chatName, DorvitoService.USER_NAME);
				if (member.can_see_info == 1 || member.can_see_abo == 1) {
					msgPermissionItem.see_info = 1;
				}
			}
			if (user != null && user.roleid == 10) {
				msgPermissionItem.see_info = 1;
			}
			result = msgPermissionItem.see_info;
			break;
		case PermissionType.MSG_TYPE_INSIDE_STORY:
			result = msgPermissionItem.inside;
			break;
		case PermissionType.MSG_TYPE_SHARE_SPORT:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.sport);
			break;
		case PermissionType.MSG_TYPE_VCHAT_VOICE:
			result = msgPermissionItem.vchat_voice;
			if (user != null && user.roleid == 10) {
				result = 1;
			}
			break;
		case PermissionType.MSG_TYPE_VCHAT_VIDEO:
			result = msgPermissionItem.vchat_video;
			if (user != null && user.roleid == 10) {
				result = 1;
			}
			break;
		case PermissionType.MSG_TYPE_SHARE_FAMILY:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.family);
			break;
		case PermissionType.MSG_TYPE_SHARE_WATER:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.water);
			break;
		case PermissionType.MSG_TYPE_CARE_EARTH:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.earth);
			break;
		case PermissionType.MSG_TYPE_DEVELO_SPACE:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.space);
			break;
		case PermissionType.MSG_TYPE_LEARNING:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.learn);
			break;
		case PermissionType.MSG_TYPE_SEND_FILE:
			result = msgPermissionItem.sendfile;
			if (user != null && user.roleid == 10) {
				result = 1;
			}
			break;
		case PermissionType.MSG_TYPE_MEDIA:
			result = msgPermissionItem.media;
			if (user != null && user.roleid == 10) {
				result = 1;
			}
			break;
		case PermissionType.MSG_TYPE_LECTURE:
			result = msgPermissionItem.lecture;
			if (user != null && user.roleid == 10) {
				result = 1;
			}
			break;
		case PermissionType.MSG_TYPE_QUIET:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.quiet);
			break;
		case PermissionType.MSG_TYPE_MEDITATION:
			result = canChat(user, chatName, chatType, friend, msgPermissionItem.meditation);
			break;
		}
		return result == 1;
	}
	
	/**
	 * Returns the flag to use for a canChat-governed type. In single chats the friend relation
	 * decides: "YES" gives 1 and "NO" gives 0. For "NotFriend" the result becomes 1 only if
	 * ChatMsgDAO finds chatName, and any other answer keeps the stored flag. In other chats, room
	 * membership can only raise the result to 1. A non-null user with roleid 10 ends at 1
	 * regardless. Example: with stored 0, a friend answer of "NO" and roleid 3, the result is 0;
	 * with roleid 10 it is 1.
	 */
	private static int canChat(User meUser, String chatName, int chatType, String friend, int result) {
		int newResult = result;
		if (chatType == 0) {
			String canChatToFriend = FriendDAO.getInstance().canChatToFriend(DorvitoService.USER_NAME, friend);
			if (canChatToFriend.equals("NotFriend")) {
				if (ChatMsgDAO.getInstance().isInMSG(chatName)) {
					newResult = 1;
				}
			} else {
				if (canChatToFriend.equals("YES")) {
					newResult = 1;
				}
				if (canChatToFriend.equals("NO")) {
					newResult = 0;
				}
			}
		} else {
			if (MemberDAO.getInstance().canChatToRoom(chatName, DorvitoService.USER_NAME)) {
				newResult = 1;
			}
		}
		if (meUser != null && meUser.roleid == 10) {
			newResult = 1;
		}
		return newResult;
	}
}
