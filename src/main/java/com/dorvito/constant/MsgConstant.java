/*
 * Gathers the string keys used to tell the app's components about message events: notification
 * show and cancel, single, group and centre chat updates, unread counts, voice stop, friend
 * changes, video-chat signalling and account switching. Components match on the string value, not
 * the field name, so each value must stay unique and unchanged for senders and receivers to agree.
 * Several names spell "NOFITY" while some values spell "notify"; code must use the names and
 * values exactly as written.
 */
package com.dorvito.constant;

/**
 * 消息推送
 */
public class MsgConstant {
	/** 通知发送接收到 **/
	public final static String SEND_NOFITY = "send_notify";
	/** 取消通知 **/
	public final static String CANCEL_NOFITY = "cancel_nofity";

	/** 群消息发送接收到 **/
	public final static String GROUP_SEND_NOFITY = "group_send_nofity";
	/**
	 * The only group key here without a describing comment; its value follows the field name
	 * exactly.
	 */
	public final static String GROUP_SEND_CHAT = "group_send_chat";
	/** 群通知取消通知栏内容 **/
	public final static String GROUP_CANCEL_NOFITY = "group_cancel_nofity";

	/** 保存消息 **/
	public final static String SAVE_CHAT = "save_chat";
	/** 发送取消消息 **/
	public final static String SEND_CHAT = "send_chat";
	/** 单人消息列表跳转到消息列表 **/
	public final static String TO_MSG_LIST = "to_msg_list";
	/** 消息列表更新 **/
	public final static String MSG_LIST_UPDATE = "msg_list_update";
	/** 单人消息上传图片到聊天窗 **/
	public final static String ACTION_UPLOAD_PIC_TO_CENTER_MSG = "action_upload_pic_to_center_msg";
	/** 单人消息上传图片成功到聊天窗 **/
	public final static String ACTION_UPLOAD_INSIDE_PIC_TO_MSG = "action_upload_inside_pic_to_msg";

	/** 未读数目 */
	public final static String CHAT_MSG_COUNT = "chat_msg_count";
	/**
	 * Separate count keys for single chat, group chat and centre chat keep one kind of unread
	 * total apart from another.
	 */
	public final static String SINGER_CHAT_MSG_COUNT = "singer_chat_msg_count";
	public final static String GROUP_CHAT_MSG_COUNT = "group_chat_msg_count";

	public final static String CENTER_CHAT_MSG_COUNT = "center_chat_msg_count";

	/**
	 * A key for changes to the friend list; the code here holds only the string.
	 */
	public final static String FRIEND_CHANGE = "friend_change";

	/** 中心聊天信息接收到 **/
	public final static String ACTION_CHAT_NEW_MSG_CENTER = "action_chat_new_msg_center";
	/** 单人聊天信息接收到 **/
	public final static String ACTION_CHAT_NEW_MSG_CHAT = "action_chat_new_msg_chat";
	/** 群聊天信息接收到 **/
	public final static String ACTION_CHAT_NEW_MSG_GROUP = "action_chat_new_msg_group";
	/** 中心分享到单人 **/
	public final static String ACTION_CHAT_SHARE_TO_CENTER = "action_chat_share_to_center";
	/** 单人分享到单人、群 **/
	public final static String ACTION_CHAT_SHARE_TO_GROUP = "action_chat_share_to_group";
	/** 未读消息个数 **/
	public final static String CHAT_NEW_MSG_COUNT = "chat_new_msg_count";
	/** 单人聊天发送文件信息 **/
	public final static String ACTION_CHAT_SEND_FILE_NEW_MSG_CHAT = "action_chat_send_file_new_msg_chat";

	/**
	 * The read-count key, alongside CHAT_MSG_COUNT and CHAT_NEW_MSG_COUNT; each is a different
	 * string, so they never match one another.
	 */
	public final static String CHAT_READ_MSG_COUNT = "chat_read_msg_count";

	/** 手机通知设置及接收 **/
	public final static String SET_NOTIFICATION_SHOW = "set_notification_show";
	/** 群对话框通知设置及接收 **/
	public final static String GROUP_SET_NOTIFICATION_SHOW = "group_set_notification_show";

	/**
	 * Group and single chat each have their own voice-stop key, so stopping playback in one does
	 * not match a receiver listening for the other.
	 */
	public final static String GROUP_CHAT_MSG_VOICE_STOP = "group_chat_msg_voice_stop";

	public final static String CHAT_MSG_VOICE_STOP = "chat_msg_voice_stop";

	public final static String ADD_FRIEND_COUNT = "add_friend_count";

	/**
	 * A key whose value is the lower-case form of its own name.
	 */
	public static final String ACTION_INITPOPDATA = "action_initpopdata";
	
	/** broadCast Action **/
	public static final String ACTION_RECONNECT = "action_reconnect";
	/**
	 * Video-chat signalling keys cover the stages of a call: a new invite, accept, refuse, cancel
	 * of the invite, and cancel of the call in progress. Each value differs, so each stage can be
	 * handled separately.
	 */
	public static final String ACTION_VIDEO_CHAT_NEW_INVITE = "action_video_chat_new_invite";
	public static final String ACTION_VIDEO_CHAT_ON_VIDEO_CHAT = "action_video_chat_on_video_chat";
	public static final String ACTION_VIDEO_CHAT_ACCEPT_INVITE = "action_video_chat_accept_invite";
	public static final String ACTION_VIDEO_CHAT_REFUSE_INVITE = "action_video_chat_refuse_invite";
	public static final String ACTION_VIDEO_CHAT_CANCEL_INVITE = "action_video_chat_cancel_invite";
	public static final String ACTION_VIDEO_CHAT_CANCEL_VIDEO_CHAT = "action_video_chat_cancel_video_chat";
	/**
	 * Keys ending in TO_MAIN or ON_MAIN carry video-chat events to the main screen;
	 * ACTION_SEND_VIDEO_CHAT_ORDER_SUSS spells "suss" in its value as well.
	 */
	public static final String ACTION_SEND_VIDEO_CHAT_RESULT_TO_MAIN = "action_send_video_chat_result_to_main";
	public static final String ACTION_OPEN_VIDEO_CHAT_ON_MAIN = "action_open_video_chat_on_main";
	public static final String ACTION_VIDEO_CHAT_INVITE_TO_MAIN = "action_video_chat_invite_to_main";
	public static final String ACTION_VIDEO_CHAT_TO_VIDEO_CHAT = "action_video_chat_to_video_chat";
	public static final String ACTION_STOP_BELL_PLAYER_ON_VIDEO_CHAT = "action_stop_bell_player_on_video_chat";
	public static final String ACTION_SEND_VIDEO_CHAT_ORDER_SUSS = "action_send_video_chat_order_suss";

	/** 中心聊天上传头像 */
	public static final String ACTION_UPDATA_USER_HEAD = "action_updata_user_head";
	
	/**刷新房间**/
	public static final String ACTION_REFRESH_ROOM = "action_refresh_room";
	
	/**
	 * The service-side invite key, separate from the invite keys above.
	 */
	public static final String ACTION_VIDEO_CHAT_INVITE_ON_SERVICE = "action_video_chat_invite_on_service";
	
	/**
	 * An account switch is requested with this key and answered with either the SUSS (success) or
	 * the FAIL key below.
	 */
	public static final String ACTION_CHANGE_USER = "action_change_user";

	public static final String ACTION_CHANGE_USER_SUSS = "action_change_user_suss";
	
	public static final String ACTION_CHANGE_USER_FAIL = "action_change_user_fail";
}
