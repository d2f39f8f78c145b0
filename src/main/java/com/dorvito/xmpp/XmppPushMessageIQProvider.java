/*
 * Parses the server's custom push IQ payload. It walks the XML with a pull parser, treats each
 * start-tag name as a push type and the following text as JSON, and hands that JSON to the
 * matching manager singleton. parseIQ never produces an IQ object: it returns null or throws. Some
 * pushes change shared state that the message listener reads, such as Const.isOffLining or the
 * send-receipt queues in the service class. A private helper matches queued receipts against
 * pending sends. It updates the database, clears the matched entries from the service's static
 * lists and sends the UI refresh broadcasts.
 */
package com.dorvito.xmpp;

import android.content.Intent;
import android.text.TextUtils;

import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.function.TeamTodo.TTDManager;
import com.dorvito.function.abo.AboManager;
import com.dorvito.function.chat.ChatManager;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.goal.GoalManager;
import com.dorvito.function.happy.HappyManager;
import com.dorvito.function.planning.PlanManager;
import com.dorvito.function.thinking.ThinkingManager;
import com.dorvito.main.UserManager;
import com.dorvito.main.model.Event;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Tool;
import com.dorvito.util.Utils;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmppPushMessageIQProvider implements IQProvider {
    /**
     * The parser must already be inside the push element. The loop handles the current event,
     * stops at the end tag named push, and only then advances. msgType keeps the name of the most
     * recent start tag because end tags do not reset it, so any text event is handled under the
     * last tag that was opened.
     */
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        try {
            // Starts empty, so text seen before any start tag matches no handler. The text is
            // still parsed into json.
            String msgType = "";
            BlJSON json = null;

            while (true) {
                int elementEventType = parser.getEventType();
                switch (elementEventType) {
                    case XmlPullParser.START_TAG:
                        msgType = parser.getName();
                        break;
                    case XmlPullParser.TEXT:
                        String value = parser.getText();
                        // Text under Time is not parsed as JSON, so json keeps its previous value.
                        // The Time branch below does nothing.
                        if (!msgType.equals("Time")) {
                            json = new BlJSON(value);
                        }

                        if (msgType.equals("Time")) {

                        }
                        // A send receipt is copied into a ChatItem and queued in tempSuccMsgList,
                        // and isSendSucc is set. The queue is later matched against pending sends
                        // by message_id. This branch has no empty-text check, so unparseable JSON
                        // throws out of parseIQ.
                        if (msgType.equals("SendMsgSuccess")) { //消息发送成功回执

                            ChatItem item = new ChatItem();
                            item.chatType = json.getInt("chatType");
                            item.chatName = json.getStr("chatName");
                            item.username = json.getStr("username");
                            item.nickname = XmppConnection.getUsername(json.getStr("username"));
                            item.msg = json.getStr("msg");
                            item.sendDate = json.getStr("sendDate");
                            item.inOrOut = json.getInt("inOrOut");
                            item.whos = json.getStr("whos");
                            item.msgType = json.getInt("msgType");
                            item.message_id = json.getStr("message_id");
                            DorvitoService.tempSuccMsgList.add(item);
                            DorvitoService.isSendSucc = true;
                            System.out.println("------SendMsgSuccess---messageID:" + json);
                        }

                        // Posts account_other_login so the UI can react to the account being used
                        // on another device.
                        if (msgType.equals("OtherLogin")
                                && !TextUtils.isEmpty(value)) {
                            System.out.println("---------在新设备上登录------------:"
                                    + json);
                            Event eBus = new Event();
                            eBus.action = "account_other_login";
                            EventBus.getDefault().post(eBus);
                        }

                        // Any tag containing TTD enters here, but only the exact names TTD_Team
                        // and TTD_Todo are passed on.
                        if (msgType.contains("TTD")
                                && !TextUtils.isEmpty(value)) {
                            if (msgType.equals("TTD_Team")) {
                                TTDManager.getInstance().pushToTeam(json);
                            }

                            if (msgType.equals("TTD_Todo")) {
                                TTDManager.getInstance().pushToTodo(json);
                            }
                        }

                        if (msgType.equals("PushUserScore")
                                && !TextUtils.isEmpty(value)) {
                            UserManager.getInstance().pushUserScore(json);
                        }

                        if (msgType.equals("SendFileMsg")
                                && !TextUtils.isEmpty(value)) {
                            ChatManager.getInstance().pushSendFileMsg(json);
                        }

                        // json is printed before the empty check, so an empty VideoChat payload is
                        // logged but not passed on.
                        if (msgType.equals("VideoChat")) {
                            System.out.println("****VideoChat****视频聊天********:"
                                    + json.toString());
                            if (!TextUtils.isEmpty(value))
                                ChatManager.getInstance().pushVideoChat(json);
                        }

                        // Ends the offline-replay state that XmppMessageListener starts when
                        // delayed messages arrive. This covers the case where the server has no
                        // delayed messages to send.
                        if (msgType.equals("noDelayChats")) {
                            System.out.println("****XmppPushMessageIQProvider****没有离线消息********");
                            Const.isOffLining = false;
                        }
                        if (msgType.equals("Happy")
                                && !TextUtils.isEmpty(value)) {

                            System.out.println("------XmppPushMessageIQProvider---Happy-:"
                                    + value);
                            HappyManager.getInstance().pushHappyData(json);
                        }
                        if (msgType.equals("Goal")
                                && !TextUtils.isEmpty(value)) {
                            GoalManager.getInstance().pushGoalData(json);
                        }

                        if (msgType.equals("Plan")
                                && !TextUtils.isEmpty(value)) {
                            PlanManager.getInstance().pushPlanData(json);
                        }

                        if (msgType.equals("Abo")
                                && !TextUtils.isEmpty(value)) {
                            AboManager.getInstance().pushAboData(json);
                        }

                        if (msgType.equals("Thinking")
                                && !TextUtils.isEmpty(value)) {
                            ThinkingManager.getInstance().pushThinkingData(json);
                        }

                        // Shows a toast, hands the profile data to UserManager and then closes the
                        // XMPP connection.
                        if (msgType.equals("UserInfo")
                                && !TextUtils.isEmpty(value)) {
                            ToastUtil.toast("正在接收推送的用户资料...");
                            UserManager.getInstance().pushUserInfoFromServer(json);

                            XmppConnection.getInstance().closeConnection();
                        }

                        if (msgType.equals("CheckAppAllow")
                                && !TextUtils.isEmpty(value)) {

                            UserManager.getInstance().pushCheckAppAllow(json);
                        }

                        if (msgType.equals("CheckModules")
                                && !TextUtils.isEmpty(value)) {

                            UserManager.getInstance().pushModules(json);
                        }

                        if (msgType.equals("CenterMsgType")
                                && !TextUtils.isEmpty(value)) {

                            UserManager.getInstance().pushCenterPermission(json);
                        }

                        if (msgType.equals("GroupMsgType")
                                && !TextUtils.isEmpty(value)) {

                            UserManager.getInstance().pushGroupPermission(json);
                        }

                        if (msgType.equals("ChatMsgType")
                                && !TextUtils.isEmpty(value)) {

                            UserManager.getInstance().pushSingePermission(json);
                        }

                        if (msgType.equals("delChat")
                                && !TextUtils.isEmpty(value)) {

                            UserManager.getInstance().pushDelChat(json);
                        }

                        if (msgType.equals("Notice")
                                && !TextUtils.isEmpty(value)) {

                            Tool.initToast(Utils.getContext(), "[通知]有更新...");
                        }

                        if (msgType.equals("VipTime")
                                && !TextUtils.isEmpty(value)) {

                            UserManager.getInstance().pushVipTime(json);
                        }

                        if (msgType.equals("CenterMovableRecommend")
                                && !TextUtils.isEmpty(value)) {

                        }

                        if (msgType.equals("CenterListRecommend")
                                && !TextUtils.isEmpty(value)) {

                        }

                        //撤回消息
                        if (msgType.equals("Retract")) {
                            System.out.println("------XmppPushMessageIQProvider---Retract-:" + value);
                            if (!TextUtils.isEmpty(value))
                                ChatMsgDAO.getInstance().updateMsgType(json.getStr("messageID"), json.getInt("msgType"));
                        }

                        break;
                }
                if ((elementEventType == XmlPullParser.END_TAG)
                        && ("push".equals(parser.getName()))) {
                    return null;
                }
                parser.next();
            }
        } catch (XmlPullParserException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

        return null;

    }

    /**
     * Each queued receipt is matched by message_id against tempSendMsgList, and every match is
     * written to the database. Only the last matched item becomes tempChat, and only that item is
     * removed from sendMsgList and tempSendMsgList (by id) and from the receipt queue (by
     * message_id). If nothing matches, the timer and flags are left alone. A chatType other than
     * 0, 4 or 5 still sends a broadcast, with no action set.
     */
    private void sendMsgSucc() {
        ChatItem tempChat = null;
        for (int i = 0; i < DorvitoService.tempSuccMsgList.size(); i++) {
            ChatItem succItem = DorvitoService.tempSuccMsgList.get(i);
            for (int j = 0; j < DorvitoService.tempSendMsgList.size(); j++) {
                ChatItem item = DorvitoService.tempSendMsgList.get(j);
                if (succItem.message_id.equals(item.message_id)) {
                    ChatMsgDAO.getInstance().updateChatMsg(item);
                    tempChat = item;
                    break;
                }
            }
        }

        if (tempChat == null)
            return;

        DorvitoService.stopMsgTimer();
        for (int i = 0; i < DorvitoService.sendMsgList.size(); i++) {
            ChatItem item = DorvitoService.sendMsgList.get(i);
            if (item.id == tempChat.id)
                DorvitoService.sendMsgList.remove(i);
        }

        for (int i = 0; i < DorvitoService.tempSuccMsgList.size(); i++) {
            ChatItem item = DorvitoService.tempSuccMsgList.get(i);
            // The i-- keeps the index on the element that moved into the removed slot, so
            // consecutive matching receipts are not skipped.
            if (item.message_id.equals(tempChat.message_id))
                DorvitoService.tempSuccMsgList.remove(i--);
        }

        for (int i = 0; i < DorvitoService.tempSendMsgList.size(); i++) {
            ChatItem item = DorvitoService.tempSendMsgList.get(i);
            if (item.id == tempChat.id) {
                DorvitoService.tempSendMsgList.remove(i);
            }
        }

        if (tempChat.msgType == 8) {
            Event event = new Event();
            event.action = "chat_voice_sent_successfully";
            EventBus.getDefault().post(event);
        }

        Intent intent = new Intent();
        if (tempChat.chatType == 0) {//单聊
            intent.setAction("singer_chat_msg_count");
        } else if (tempChat.chatType == 5) {//中心
            intent.setAction("chat_msg_count");
        } else if (tempChat.chatType == 4) {//群聊
            intent.setAction("group_chat_msg_count");
        }
        BolaawApplication.getInstance().sendBroadcast(intent,
                Utils.getPackegeName());
        // Clearing isSyning and setting canSendMsg lets the next queued send go ahead.
        Const.isSyning = false;
        DorvitoService.canSendMsg = true;
    }
}
