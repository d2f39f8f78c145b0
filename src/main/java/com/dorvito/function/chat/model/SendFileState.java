/*
 * Integer codes, numbered 1 to 13, for the transfer state held in SendFileItem.transfer_state.
 * SendFileItem defaults to SENDFILE_STATE_ONLINE, but its constructor and setTransfer_sate accept
 * any int, so a parsed state need not match one of these codes.
 */
package com.dorvito.function.chat.model;

public class SendFileState {
	public static final int SENDFILE_STATE_ONLINE = 1;
	public static final int SENDFILE_STATE_CANCEL_ONLINE = 2;
	public static final int SENDFILE_STATE_OFFLINE = 3;
	public static final int SENDFILE_STATE_CANCEL_OFFLINE = 4;
	public static final int SENDFILE_STATE_SENDING = 5;// 离线消息文件发送中
	public static final int SENDFILE_STATE_SENDED = 6;// 离线消息文件已发送
	public static final int SENDFILE_STATE_RECEIVING = 7;// 离线消息文件接收中
	public static final int SENDFILE_STATE_RECEIVED = 8;// 离线消息文件已接收
	public static final int SENDFILE_STATE_FAILURE= 9;// 文件接收失败
	public static final int SENDFILE_STATE_SENDER_CANCEL_ONLINE = 10;// 取消发送了
	public static final int SENDFILE_STATE_ACCPETER_CANCEL_ONLINE = 11;// 拒绝接收了
	public static final int SENDFILE_STATE_SENDER_CANCEL_OFFLINE = 12;// 取消发送了
	public static final int SENDFILE_STATE_ACCPETER_CANCEL_OFFLINE = 13;// 拒绝接收了


}
