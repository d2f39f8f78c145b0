/*
 * Records each outgoing XMPP message as a sent ChatItem. The work moves to a pool thread and skips
 * a packet whose ID repeats the previous one. It then builds the item from the packet, pairs it
 * with the local id at the head of DorvitoService.sendMsgList and adds it to tempSendMsgList.
 * Finally it reports the packet ID through sendLastMsgID and notifies the UI by broadcast and, for
 * msgType 23, by an EventBus event.
 */
package com.dorvito.xmpp;

import android.content.Intent;
import android.util.Log;

import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class XmppMessageInterceptor implements PacketInterceptor{
	
	// 保存上一次发送的消息ID，避免重复处理
	private String lastMessageID = "";
	
	@Override
	public void interceptPacket(final Packet packet) {

		// Processing is asynchronous, so it may finish after interceptPacket has returned.
		ThreadManager.getLongPool().execute(new Thread() {
			@Override
			public void run() {
				super.run();

				try {
					UserManager.getInstance().getNowTime();
					
					ChatItem message=null;
					// A non-Message packet makes this cast throw ClassCastException, which the
					// catch below prints.
					Message nowMessage = (Message) packet;
					
					if (Const.IS_DEBUG) {
						Log.e("xmppchat send2", nowMessage.toXML());
					}

					// 避免重复的消息处理多次
					synchronized (XmppMessageInterceptor.this) {
						// Only the immediately preceding ID is remembered, so a duplicate that
						// arrives after some other message is processed again. The lock stops two
						// pool threads from both passing the check.
						if (lastMessageID.equals(nowMessage.getPacketID())) {
							return;
						} else {
							// 保存发送的消息ID
							lastMessageID = nowMessage.getPacketID();
						}
					}

					if (nowMessage.getType() == Message.Type.chat) {
						// One-to-one messages without a msgType property are skipped entirely,
						// with no history entry or broadcast.
						if (nowMessage.getProperty("msgType") != null) {
							message = new ChatItem();
							message.msgType = (Integer) nowMessage.getProperty("msgType");
							message.chatName = XmppConnection.getUsername(nowMessage.getTo());
							message.chatType = 0;
							message.username = XmppConnection.getUsername(nowMessage.getTo());
							message.nickname = UserDAO.getInstance().getNickNameForUserName(message.username);
							message.msg = nowMessage.getBody();
							message.whos = DorvitoService.USER_NAME;
							message.inOrOut = 0;
							message.sendDate = String.valueOf(Const.getNowTime());
							message.message_id = nowMessage.getPacketID();
							
							// 取发送队列中第一条消息的本地id
							ChatItem chat = DorvitoService.sendMsgList.get(0);
							// The pairing is right only if packets are intercepted in sendMsgList
							// order. An empty list makes get(0) throw, the catch prints it and
							// nothing is recorded.
							message.id = chat.id;
							DorvitoService.tempSendMsgList.add(message);
							
							if (message.msgType == 24 || message.msgType == 25) {
								ImageUtils.getMediaInfoForMessage(message);
							}
							DorvitoService.sendLastMsgID(message.message_id);
							BolaawApplication.getInstance().sendBroadcast(new Intent("singer_chat_msg_count"),Utils.getPackegeName());
							
							if (message.msgType == 23) {
								Event event = new Event("action_chat_send_file_new_msg_chat",message);
								EventBus.getDefault().post(event);
							}
						}
					} else {
						// Every other message type, such as groupchat, takes this branch, and
						// unlike the chat branch it does not require a msgType property.
						Const.isSender = true;
						message = new ChatItem();
						message.msgType = (Integer) nowMessage.getProperty("msgType");
						message.chatName = XmppConnection.getUsername(nowMessage.getTo());
						// chatType comes from a substring of the recipient address: 5 for
						// bolaawcenter, 4 for bolaawgroup. The later check wins if both appear,
						// and the default stays if neither does.
						if (nowMessage.getTo().contains("bolaawcenter")) {
							message.chatType = 5;
						}

						if (nowMessage.getTo().contains("bolaawgroup")) {
							message.chatType = 4;
						}

						message.username = DorvitoService.USER_NAME;
						message.nickname = XmppConnection.getInstance().getRoomNaturalName(message.chatName);

						message.msg = nowMessage.getBody();
						message.whos = DorvitoService.USER_NAME;
						message.inOrOut = 0;
						message.sendDate = String.valueOf(Const.getNowTime());
						message.message_id = nowMessage.getPacketID();
						
						// 取发送队列中第一条消息的本地id
						ChatItem chat = DorvitoService.sendMsgList.get(0);
						message.id = chat.id;
						DorvitoService.tempSendMsgList.add(message);
						
						if (message.msgType == 24 || message.msgType == 25) {
							ImageUtils.getMediaInfoForMessage(message);
						}
						DorvitoService.sendLastMsgID(message.message_id);
						// The broadcast action follows chatType: 5 sends chat_msg_count, and any
						// other value sends group_chat_msg_count.
						if (message.chatType == 5) {
							BolaawApplication.getInstance().sendBroadcast(new Intent("chat_msg_count"),Utils.getPackegeName());
						} else {
							BolaawApplication.getInstance().sendBroadcast(new Intent("group_chat_msg_count"),Utils.getPackegeName());
						}
						
						if (message.msgType == 23) {
							Event event = new Event("action_chat_send_file_new_msg_chat",message);
							EventBus.getDefault().post(event);
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
