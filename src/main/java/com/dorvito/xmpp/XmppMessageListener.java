/*
 * Takes incoming XMPP message packets and, for each one that carries a msgType property, stores it
 * as a ChatItem, fetches the sender's profile once, and tells the UI through broadcasts and
 * EventBus events. All of this runs on a pooled thread. Messages of type chat and all other types
 * (room messages) follow two parallel paths. They differ in how the sender name, chatType and
 * notification actions are worked out. Static flags in Const (isOffLining, newMsgNum,
 * lastOffLineMsgID, isGetMSG, isSender) carry offline-replay state across messages. A delayed
 * message starts replay, live messages that arrive during replay are only counted, and the delayed
 * message whose ID matches lastOffLineMsgID ends it. Instance fields skip a packet that repeats
 * the ID of the one just before it, and remember whose profiles have already been requested.
 */
package com.dorvito.xmpp;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.Utils;

import java.util.Date;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.packet.DelayInformation;

public class XmppMessageListener implements PacketListener {

    /**
     * Names whose profile fetch has already been started by this listener, so each sender is
     * requested at most once. The own user name is added without a fetch.
     */
    private HashSet<String> set = new HashSet<String>();
    /**
     * Packet ID of the last message that got past the empty-body check. Only the immediately
     * preceding ID is compared, so an ID that comes back after a different message is processed
     * again.
     */
    private String lastMessageID = "";
    /**
     * Every delayed message cancels this task and schedules a new one for 1000 ms later. The task
     * therefore runs only after delayed messages have stopped arriving for one second.
     */
    private OffLinTask task;   //离线信息推送广播

    /**
     * Only messages with a msgType property are handled; all other packets are just logged. The
     * cast means this listener must only receive Message packets, or a ClassCastException is
     * thrown.
     */
    @Override
    public void processPacket(Packet packet) {
        Message nowMessage = (Message) packet;
        System.out.println("xmppchat come1:" + nowMessage.toXML());
        if (Const.IS_DEBUG)
            Log.e("xmppchat come1", nowMessage.toXML());

        if (nowMessage.getProperty("msgType") != null) {
            chat(nowMessage);
        }
    }

    /**
     * Moves all work off the packet-reading thread onto the long-running pool. Every exception
     * inside, including a null body, a missing InOrOut or stateType property, or a bad cast, is
     * caught and printed. The message is then dropped, and any side effects already done stay in
     * place.
     */
    private void chat(final Message nowMessage) {
        ThreadManager.getLongPool().execute(new Thread() {
            int sendChatType = 0;

            public void run() {
                super.run();
                try {
                    UserManager.getInstance().getNowTime();
                    // An empty body carries no content. Its packet ID is stored as the ID of the
                    // delayed message that will end offline replay (see the lastOffLineMsgID check
                    // further down). It returns before lastMessageID is set, so a later message
                    // with the same ID still gets through.
                    if (nowMessage.getBody().equals("")) {
                        Const.lastOffLineMsgID = nowMessage.getPacketID();
                        return;
                    }

                    if (!XmppMessageListener.this.lastMessageID.equals(nowMessage.getPacketID())) {
                        XmppMessageListener.this.lastMessageID = nowMessage.getPacketID();
                        // A jabber:x:delay extension marks a message that the server stored and
                        // delivered late, which is how offline messages arrive here.
                        DelayInformation delayInfo = (DelayInformation) nowMessage.getExtension("x", "jabber:x:delay");
                        if (delayInfo != null) {
                            if (task != null) {
                                task.cancel();
                            }

                            task = new OffLinTask();
                            XmppConnection.timer.schedule(task, 1000);
                        }

                        // When this custom check extension is present, the message is dropped if
                        // it is not newer than local history. It is also never reported through
                        // sendLastMsgID and never triggers notifications.
                        PacketExtension checkInfo = nowMessage.getExtension("check", "com:bolaaw:check");
                        String chatName = XmppConnection.getUsername(nowMessage.getFrom());
                        Message.Type type = nowMessage.getType();
                        // Only the chat type takes this one-to-one path. Every other type, such as
                        // groupchat or normal, goes to the else branch, where chatName is the
                        // room.
                        if (type == Message.Type.chat) {
                            ChatItem chatItem = new ChatItem();
                            chatItem.inOrOut = 1;
                            Long sendDate = null;
                            // A live message that arrives while replay is running is not stored;
                            // only newMsgNum is raised. Otherwise it is stamped with the local
                            // current time and flagged 1, so it can notify.
                            if (delayInfo == null) {
                                if (Const.isOffLining) {
                                    Const.newMsgNum++;
                                    return;
                                }

                                sendDate = Const.getNowTime();
                                chatItem.flag = 1;
                            } else {
                                // A delayed message turns replay on and uses the server stamp as
                                // its send time.
                                Const.isOffLining = true;
                                Date date = delayInfo.getStamp();
                                sendDate = date.getTime();
                                if (checkInfo != null) {
                                    long localChatTime = ChatMsgDAO.getInstance().getRoomMsgTime(chatName);
                                    // Drops the message if this chat has no local messages (time
                                    // 0) or if it is older than the newest local one. Example:
                                    // local time 1000 and sendDate 900 is dropped, while sendDate
                                    // 1200 is kept. A negative local time never drops the message.
                                    if (localChatTime == 0 || (localChatTime > 0 && sendDate < localChatTime)) {
                                        return;
                                    }
                                }

                                // Only the value 0 overrides the default inOrOut of 1. Any other
                                // value keeps 1. The unboxing throws if the property is missing.
                                int InOrOut = (Integer) nowMessage.getProperty("InOrOut");
                                if (InOrOut == 0) {
                                    chatItem.inOrOut = InOrOut;
                                }

                                // Only stateType 0 gives flag 1, which is what allows
                                // notifications below. Every other value gives 0, and the message
                                // is stored silently.
                                int stateType = (Integer) nowMessage.getProperty("stateType");
                                if (stateType == 0)
                                    chatItem.flag = 1;
                                else
                                    chatItem.flag = 0;
                            }

                            // The profile lookup runs before the chatName guard below, so it can
                            // run even for a message that is later rejected.
                            if (!set.contains(chatName)) {
                                if (!DorvitoService.USER_NAME.equals(chatName)) {
                                    UserManager.getInstance().getUserInfoFromServer(chatName, "XmppMessageListener_1");
                                }
                                set.add(chatName);
                            }
                            chatItem.whos = DorvitoService.USER_NAME;
                            chatItem.chatName = chatName;
                            chatItem.username = XmppConnection.getUsername(nowMessage.getFrom());
                            chatItem.msgType = (Integer) nowMessage.getProperty("msgType");
                            chatItem.chatType = 0;
                            chatItem.nickname = UserDAO.getInstance().getNickNameForUserName(chatItem.username);
                            chatItem.msg = nowMessage.getBody();
                            // The send time is stored as the decimal string of its epoch
                            // milliseconds.
                            chatItem.sendDate = "" + sendDate;
                            chatItem.message_id = nowMessage.getPacketID();
                            // Rejects an empty chat name or the literal text "null" before
                            // anything is written to the database.
                            if (TextUtils.isEmpty(chatItem.chatName) || chatItem.chatName.equals("null")) {
                                return;
                            }
                            ChatMsgDAO.getInstance().saveChatMsg(chatItem);

                            if (chatItem.msgType == 24 || chatItem.msgType == 25) {
                                ImageUtils.getMediaInfoForMessage(chatItem);
                            }

                            // The server is told the last message ID only for messages without the
                            // check extension.
                            if (checkInfo == null) {
                                DorvitoService.sendLastMsgID(chatItem.message_id);
                            }

                            // Replay ends when the delayed message announced by the earlier
                            // empty-body packet is processed. Example: if 3 live messages were
                            // counted during replay, isGetMSG becomes true and newMsgNum is reset
                            // to 0. With none counted, isGetMSG is left unchanged.
                            if (delayInfo != null && Const.lastOffLineMsgID.equals(nowMessage.getPacketID())) {
                                if (Const.newMsgNum > 0) {
                                    Const.isGetMSG = true;
                                    Const.newMsgNum = 0;
                                }
                                Const.isOffLining = false;
                            }

                            // Incoming messages (inOrOut 1) get a system notify broadcast. The
                            // chat-screen EventBus event goes out for both directions, but only
                            // for flag 1 and no check extension.
                            if (chatItem.flag == 1 && checkInfo == null) {
                                if (chatItem.inOrOut == 1) {        //单聊推送
                                    Intent i = new Intent();
                                    i.setAction("send_notify");
                                    i.putExtra("chatName", chatItem.chatName);
                                    i.putExtra("username", chatItem.username);
                                    i.putExtra("nickname", chatItem.nickname);
                                    i.putExtra("msg", chatItem.msg);
                                    i.putExtra("msgType", chatItem.msgType);
                                    i.putExtra("chatType", chatItem.chatType);
                                    i.putExtra("PackageName", Utils.getPackegeName());
                                    // The second argument makes this a permission-restricted
                                    // broadcast, using the package name as the permission.
                                    BolaawApplication.getInstance().sendBroadcast(i, Utils.getPackegeName());
                                }

                                // 更新聊天界面
                                Event event = new Event("action_chat_new_msg_chat", chatItem);
                                EventBus.getDefault().post(event);
                            }


                            // The count broadcast is sent for every saved one-to-one message,
                            // whatever its flag or check state.
                            BolaawApplication
                                    .getInstance()
                                    .sendBroadcast(new Intent("singer_chat_msg_count"),
                                            Utils.getPackegeName());
                            sendChatType = 0;
                        } else {
                            ChatItem chatItem = new ChatItem();
                            chatItem.inOrOut = 1;
                            Long sendDate = null;
                            if (delayInfo == null) {
                                // A live message whose resource is the own user name is this
                                // account's own echo from the room. If Const.isSender is set, one
                                // echo is used up and dropped, and the flag is cleared. Otherwise
                                // it is stored as outgoing (inOrOut 0). This check runs before the
                                // offline counting below.
                                if (nowMessage.getFrom().endsWith("/" + DorvitoService.USER_NAME)) {
                                    if (Const.isSender) {
                                        Const.isSender = false;
                                        return;
                                    } else {
                                        chatItem.inOrOut = 0;
                                    }
                                }

                                if (Const.isOffLining) {
                                    Const.newMsgNum++;
                                    return;
                                }

                                sendDate = Const.getNowTime();
                                chatItem.flag = 1;
                            } else {
                                Const.isOffLining = true;
                                Date date = delayInfo.getStamp();
                                sendDate = date.getTime();
                                if (checkInfo != null) {
                                    long localChatTime = ChatMsgDAO.getInstance().getRoomMsgTime(chatName);
                                    if (localChatTime == 0 || (localChatTime > 0 && sendDate < localChatTime)) {
                                        return;
                                    }
                                }

                                int InOrOut = (Integer) nowMessage.getProperty("InOrOut");
                                if (InOrOut == 0) {
                                    chatItem.inOrOut = InOrOut;
                                }

                                int stateType = (Integer) nowMessage.getProperty("stateType");
                                if (stateType == 0)
                                    chatItem.flag = 1;
                                else
                                    chatItem.flag = 0;
                            }
                            // msgType is read here, before the name is worked out, because the
                            // fallback for type 9 depends on it.
                            chatItem.msgType = (Integer) nowMessage.getProperty("msgType");

                            // The resource part of the sender address is taken as the member name.
                            // An address without "/" gives no name; type 9 then takes it from the body.
                            String[] username = nowMessage.getFrom().split("/");
                            String name = username.length > 1 ? username[1] : null;
                            if (name == null && chatItem.msgType == 9) {
                                String msg = nowMessage.getBody();
                                String[] string = msg.split("-");
                                // Takes the text before the first "-", splits it on "/" and uses
                                // the third segment. Example: body "a/b/alice-x" gives "alice". A
                                // body with fewer than three segments throws, and the message is
                                // dropped.
                                name = string[0].split("/")[2];
                            }

                            if (!set.contains(name)) {
                                if (!DorvitoService.USER_NAME.equals(name)) {
                                    UserManager.getInstance().getUserInfoFromServer(name, "XmppMessageListener_2");
                                }
                                set.add(name);
                            }
                            chatItem.whos = DorvitoService.USER_NAME;
                            chatItem.chatName = chatName;
                            chatItem.username = name;
                            // The two address checks run in order, so an address that contains
                            // both marker strings ends with chatType 4. If neither matches,
                            // chatType keeps the value ChatItem starts with.
                            if (nowMessage.getFrom().contains("bolaawcenter")) {
                                chatItem.chatType = 5;
                                sendChatType = 5;
                            }

                            if (nowMessage.getFrom().contains("bolaawgroup")) {
                                chatItem.chatType = 4;
                                sendChatType = 4;
                            }
                            // For room messages the nickname is the room's display name, not the
                            // sender's.
                            chatItem.nickname = XmppConnection.getInstance().getRoomNaturalName(chatName);
                            chatItem.msg = nowMessage.getBody();
                            chatItem.sendDate = "" + sendDate;
                            chatItem.message_id = nowMessage.getPacketID();
                            if (TextUtils.isEmpty(chatItem.chatName) || chatItem.chatName.equals("null")) {
                                return;
                            }
                            ChatMsgDAO.getInstance().saveChatMsg(chatItem);

                            if (chatItem.msgType == 24 || chatItem.msgType == 25) {
                                ImageUtils.getMediaInfoForMessage(chatItem);
                            }

                            if (checkInfo == null) {
                                DorvitoService.sendLastMsgID(chatItem.message_id);
                            }

                            if (delayInfo != null && Const.lastOffLineMsgID.equals(nowMessage.getPacketID())) {
                                if (Const.newMsgNum > 0) {
                                    Const.isGetMSG = true;
                                    Const.newMsgNum = 0;
                                }
                                Const.isOffLining = false;
                            }

                            // The notify action is group_send_nofity for chatType 4 and
                            // send_notify otherwise. Both branches below post the same EventBus
                            // event and differ only in the count broadcast: chat_msg_count for
                            // chatType 5, group_chat_msg_count for everything else.
                            if (chatItem.flag == 1 && checkInfo == null) {
                                if (chatItem.inOrOut == 1) {        //群聊推送
                                    Intent i = new Intent();
                                    if (chatItem.chatType == 4)
                                        i.setAction("group_send_nofity");
                                    else
                                        i.setAction("send_notify");
                                    i.putExtra("chatName", chatItem.chatName);
                                    i.putExtra("username", chatItem.username);
                                    i.putExtra("nickname", chatItem.nickname);
                                    i.putExtra("msg", chatItem.msg);
                                    i.putExtra("msgType", chatItem.msgType);
                                    i.putExtra("chatType", chatItem.chatType);
                                    i.putExtra("PackageName", Utils.getPackegeName());
                                    BolaawApplication.getInstance().sendBroadcast(i, Utils.getPackegeName());
                                }
                                if (chatItem.chatType == 5) {
                                    // 更新聊天界面
                                    Event event = new Event("action_chat_new_msg_chat", chatItem);
                                    EventBus.getDefault().post(event);

                                    BolaawApplication
                                            .getInstance()
                                            .sendBroadcast(
                                                    new Intent("chat_msg_count"),
                                                    Utils.getPackegeName());
                                } else {
                                    // 更新聊天界面
                                    Event event = new Event("action_chat_new_msg_chat", chatItem);
                                    EventBus.getDefault().post(event);

                                    BolaawApplication
                                            .getInstance()
                                            .sendBroadcast(
                                                    new Intent("group_chat_msg_count"),
                                                    Utils.getPackegeName());
                                }
                            }

                            // Sent for every saved room message, whatever its flag or check state.
                            BolaawApplication
                                    .getInstance()
                                    .sendBroadcast(
                                            new Intent("chat_new_msg_count"),
                                            Utils.getPackegeName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
