/*
 * Keeps chat state on the device in step with the chat servers. It caches rooms in memory, reading
 * them from the live XMPP connection, the local database or an HTTP query. It pages offline
 * messages into the local message store and uploads file, image, voice and media messages before
 * sending them over XMPP. It also turns server pushes about file transfers and video chats into
 * database updates and EventBus events. Most network calls run on ThreadManager's long pool, so
 * callers return at once and see results only through the store, broadcasts or events.
 * getOffLineChats tracks its progress in static fields on Const.
 */
package com.dorvito.function.chat;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.dao.RoomDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.chat.model.Room;
import com.dorvito.function.chat.model.SendFileItem;
import com.dorvito.function.chat.model.SendFileState;
import com.dorvito.function.chat.video.VideoChatActivity;
import com.dorvito.function.player.MediaInfo;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.Utils;
import com.dorvito.util.XFileUpload;
import com.dorvito.xmpp.XmppConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;

public class ChatManager {
	private static ChatManager BLCOMM_MANAGER = null;
	
	/**
	 * Room cache shared by getAllRooms, setAllRooms and getUserAllRooms; once it is non-empty,
	 * getAllRooms returns it without querying any source.
	 */
	private List<Room> allRooms = new ArrayList<Room>();
	
	private ChatManager() {}
	
	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static ChatManager getInstance() {
		if (BLCOMM_MANAGER == null)
			BLCOMM_MANAGER = new ChatManager();
		return BLCOMM_MANAGER;
	}

	/**
	 * Queues the database write and returns before it completes, so a read straight after may not
	 * yet see the room.
	 */
	public void saveRoom(final Room room)
	{
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				
				RoomDAO.getInstance().saveRoom(room);
									
			}
		});
	}
	
	public Room getRoomForRoomName(String roomName)
	{
		Room room = new Room();
		// A non-empty room list on the live connection is taken to mean it is ready, so it is
		// preferred; otherwise the stored copy in RoomDAO is used.
		if(XmppConnection.getInstance().getAllRooms().size()>0)
		{
			room = XmppConnection.getInstance().getRoom(roomName);
		}
		else {
			room = RoomDAO.getInstance().getRoomForRoomName(roomName);
		}

		
		return room;
	}

	/**
	 * Returns the field's own list, so changes made by a caller show up in later calls. An empty
	 * source leaves the cache empty, and the next call queries again.
	 */
	public List<Room> getAllRooms() {
		if (allRooms.size() > 0)
			return allRooms;
		else {
			if(XmppConnection.getInstance().getAllRooms().size()>0)
			{
				allRooms = XmppConnection.getInstance().getAllRooms();
			}
			else {
				allRooms = RoomDAO.getInstance().getAllRooms();
			}
			return allRooms;
		}
	}
	
	/**
	 * Passing an empty list makes the next getAllRooms reload from the connection or the database.
	 */
	public void setAllRooms(List<Room> mAllRooms)	{
		this.allRooms = mAllRooms;
	}
	
	/**
	 * Fetches offline messages page by page; keeps calling itself until
	 * no further page is expected.
	 */
	public void getOffLineChats(final long leak_msg_time)
	{
		// Set before the worker is queued and cleared only when paging stops or an exception is
		// caught, so other code can read Const.isGetingOffMsg to tell whether paging is still
		// running.
		Const.isGetingOffMsg = true;
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					String msgIDs = "";
					// A begin time of 0 selects the first phase, which pages by count. A positive
					// begin time selects the gap phase, which fetches from that time onward.
					long begin_msg_time = leak_msg_time;
					long end_msg_time = 0;
					
					if (leak_msg_time > 0)	{
						// In the gap phase, if local message IDs after the begin time exist, the
						// window closes at leak_msg_time_tmp; otherwise it runs up to the
						// server-adjusted current time. In the first phase msgIDs stays "" and the
						// end stays 0.
						msgIDs = ChatMsgDAO.getInstance().getMsgIDs(begin_msg_time);
						if (!msgIDs.isEmpty())
							end_msg_time = Const.leak_msg_time_tmp;
						else
							end_msg_time = Const.getNowTime();
					}
					
					int msgSizes = 0;
					JSONObject blJson = new JSONObject();
					blJson.put("msgIDs", msgIDs);
					blJson.put("begin_msg_time", begin_msg_time);
					blJson.put("end_msg_time", end_msg_time);
					blJson.put("username", DorvitoService.USER_NAME);
					blJson.put("resource", DorvitoService.RESOURCE);
					// The response must parse as a JSON array of ChatItem; a parse failure goes to
					// the catch below, which ends paging.
					String s = HttpRequest.sendPost("http://app.chat-server.example:8080/ChatServlet/chat", "action="+"getOffLineChats&jsonStr="+blJson.toJSONString());
					
					List<ChatItem> msg_list = JSON.parseArray(s, ChatItem.class);
					if (msg_list != null)
						msgSizes = msg_list.size();
					if (msgSizes > 0)	{
						// The whole page is stored before any sender lookup or notification, so
						// listeners that react to the event below find the messages in the
						// database.
						ChatMsgDAO.getInstance().saveChatMsgs(msg_list);
						
						Intent iChat = null;
						Intent iGroupChat = null;
						
						ChatItem chat;
						for (int i = 0; i < msg_list.size(); i++)	{
							chat = msg_list.get(i);
							final String user = chat.username;
							boolean isNewUser;
							// add returns true only the first time a username enters the shared
							// set, so each sender gets at most one background profile fetch while
							// it stays in the set.
							synchronized (DorvitoService.AllUsers) {
								isNewUser = DorvitoService.AllUsers.add(user);
							}
							if (isNewUser)	{
								ThreadManager.getLongPool().execute(new Thread() {
									
									@Override
									public void run() {
										super.run();
										try {
											UserManager.getInstance().getUserInfoFromServer(user, "ChatManager");
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
							}
						}
						// Only the last message of the page drives the notification, the event and
						// the next time mark.
						chat = msg_list.get(msg_list.size()-1);
						
						// Notifies only for incoming messages (inOrOut 1) that are not marked
						// leak.
						if (chat.inOrOut == 1 && !chat.leak)	{
							// Type 0 and the other non-4 types use send_notify, while type 4 uses
							// group_send_nofity. Both intents carry the same extras.
							if (chat.chatType == 0)
							{
								iChat = new Intent();
								iChat.setAction("send_notify");
								iChat.putExtra("chatName", chat.chatName);
								iChat.putExtra("username", chat.username);
								iChat.putExtra("nickname", chat.nickname);
								iChat.putExtra("msg", chat.msg);
								iChat.putExtra("msgType", chat.msgType);
								iChat.putExtra("chatType", chat.chatType);
								iChat.putExtra("PackageName", Utils.getPackegeName());
							}
							else	{
								iGroupChat = new Intent();
								
								if (chat.chatType == 4)
									iGroupChat.setAction("group_send_nofity");
								else	{
									iGroupChat.setAction("send_notify");
								}
								iGroupChat.putExtra("chatName", chat.chatName);
								iGroupChat.putExtra("username", chat.username);
								iGroupChat.putExtra("nickname", chat.nickname);
								iGroupChat.putExtra("msg", chat.msg);
								iGroupChat.putExtra("msgType", chat.msgType);
								iGroupChat.putExtra("chatType", chat.chatType);
								iGroupChat.putExtra("PackageName", Utils.getPackegeName());
								
							}
							
						}
						
						if (iChat != null)	{
							// The second argument is the receiver permission, here the package
							// name, so only receivers holding it get the broadcast.
							BolaawApplication.getInstance().sendBroadcast(iChat, Utils.getPackegeName());
						}
						if (iGroupChat != null)	{
							BolaawApplication.getInstance().sendBroadcast(iGroupChat, Utils.getPackegeName());
						}
						
						// Posted whenever the page is non-empty, even when no notification was
						// built.
						Event event = new Event("action_chat_new_msg_chat", chat);
						EventBus.getDefault().post(event);
						
						BolaawApplication.getInstance().sendBroadcast(new Intent("singer_chat_msg_count"), Utils.getPackegeName());
						
						// In the gap phase the last message's sendDate becomes leak_msg_time_tmp.
						// The recursive call below passes it as the next begin time, and it can
						// also serve as the next end time.
						if (begin_msg_time > 0)	{
							Const.leak_msg_time_tmp = Long.parseLong(chat.sendDate);
						}
					}
					
					// In the first phase a full page means more may remain. For example, with
					// offline_msg_num at 20, a page of 20 asks again with 0, while a page of 7
					// switches to the gap phase starting at Const.leak_msg_time.
					if (begin_msg_time == 0)	{
						if (msgSizes == Const.offline_msg_num)	{
							getOffLineChats(0);
						}
						else	{
							Const.leak_msg_time_tmp = Const.leak_msg_time;
							getOffLineChats(Const.leak_msg_time_tmp);
						}
					}
					else	{
						// Paging stops only when no local IDs were found and the page was not a
						// full one inside a bounded window. With msgIDs empty, an end time above 0
						// and a page of 20 out of 20, it continues; with a page of 5 it stops.
						// Each continuation queues a new pool task instead of looping.
						if (msgIDs.isEmpty() && !(end_msg_time > 0 && msgSizes == Const.offline_msg_num))	{
							Const.isGetingOffMsg = false;
						}
						else	{
							getOffLineChats(Const.leak_msg_time_tmp);
						}
					}
					
					
				} catch (Exception e) {
					// Any failure, whether from the network, parsing or the database, ends paging
					// and clears the flag.
					e.printStackTrace();
					Const.isGetingOffMsg = false;
				}
			}
		});
	}

	/**
	 * Marks the message with send state 2 before uploading; each failure path shown resets it to
	 * 1. Only msgType 7, 8 and 24 start an upload, and other types are just left at state 2.
	 */
	public void sendOffFileToServ(final ChatItem chat) {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					ChatMsgDAO.getInstance().updateSendState(chat.id, 2);
					if(chat.msgType == 8 || chat.msgType == 7)
					{
						String dirPath = "";
						
						if(chat.msgType == 8)	{
							dirPath = ImageUtils.getRecPath();
						}
						else if(chat.msgType == 7)	{
							dirPath = ImageUtils.getImagePath();
						}
						
						// Takes the part of chat.msg after the directory prefix. For example, msg
						// "/d/img/a.jpg" with dirPath "/d/img/" gives "a.jpg". The server receives
						// this relative path as filePath, and the XMPP message carries it.
						final String path = chat.msg.substring(chat.msg.indexOf(dirPath)+dirPath.length());
						XFileUpload.uploadFile(new XFileUpload.XFileCallback() {
							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);
								try {
									XmppConnection.getInstance().sendMsg(chat.chatType, 
											path, new String[]{"msgType"}, new Object[]{chat.msgType},chat.chatName, chat.id);
									// The local file is deleted only after sendMsg returns
									// normally; if sending throws, the file is kept and the state
									// is reset to 1.
									File file = new File(chat.msg);
									if(file.exists()) file.delete();
								} catch (Exception e) {
									e.printStackTrace();
									ChatMsgDAO.getInstance().updateSendState(chat.id, 1);
								}
								
							}
							
							@Override
							public void onError(Throwable throwable, boolean isOnCallback) {
								super.onError(throwable, isOnCallback);
								
								throwable.printStackTrace();
								
			
								ChatMsgDAO.getInstance().updateSendState(chat.id, 1);
							}
							
							@Override
							public void onCancelled(Callback.CancelledException cex) {
								super.onCancelled(cex);
							}
							
							@Override
							public void onFinished() {
								super.onFinished();
							}
							
						}, chat.msg, "username",DorvitoService.USER_NAME,"filePath",path);
					}

					// This is a separate if and not an else, though no message matches both
					// branches. The media upload counts as successful only when the response JSON
					// has result true.
					if(chat.msgType == 24)
					{
						final MediaInfo mInfo = new MediaInfo(chat.msg);
						Map<String, Object> argMap = new HashMap<String, Object>();
						
						argMap.put("type", "saveFile");
						argMap.put("username", DorvitoService.USER_NAME);
						
						XFileUpload.uploadMedia(new XFileUpload.XFileCallback() {
							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);
								BlJSON obj = new BlJSON(result);
								if(obj.getBoolean("result"))
								{
									try {
										XmppConnection.getInstance().sendMsg(chat.chatType, 
												mInfo.toString(), new String[]{"msgType"}, new Object[]{chat.msgType},chat.chatName, chat.id);
									} catch (Exception e) {
										e.printStackTrace();
										ChatMsgDAO.getInstance().updateSendState(chat.id, 1);
									}
								}
								else
								{
									ChatMsgDAO.getInstance().updateSendState(chat.id, 1);
								}
							}
							
							@Override
							public void onError(Throwable throwable, boolean isOnCallback) {
								super.onError(throwable, isOnCallback);
								ChatMsgDAO.getInstance().updateSendState(chat.id, 1);
							}
							
							@Override
							public void onCancelled(Callback.CancelledException cex) {
								super.onCancelled(cex);
							}
							
							@Override
							public void onFinished() {
								super.onFinished();
							}
						}, argMap, mInfo);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Runs the GET on the caller's thread. The five response fields are parallel lists joined by
	 * Const.MARK, and index i in each one describes the same room. The cache is cleared only after
	 * a successful result, so a failed request keeps the old rooms.
	 */
	public void getUserAllRooms(String username)
	{
		String s = HttpRequest.sendGet("http://app.chat-server.example:9090/plugins/ChatPlugin/chat", "type="+"getUserAllRooms&username="+username);
		if (!TextUtils.isEmpty(s))	{
			BlJSON obj = new BlJSON(s);
			if (obj != null && obj.getBoolean("result"))	{
				allRooms.clear();
				String[] roomIDs = obj.getString("roomIDs").split(Const.MARK);
				String[] roomNames = obj.getString("roomNames").split(Const.MARK);
				String[] roomJids = obj.getString("roomJids").split(Const.MARK);
				String[] naturalNames = obj.getString("naturalNames").split(Const.MARK);
				String[] roomAvatars = obj.getString("roomAvatars").split(Const.MARK);
				for (int i = 0; i < roomIDs.length; i++) {
					Room info = new Room();
					info.roomName = roomNames[i];
					info.roomId = roomIDs[i];
					info.roomJid = roomJids[i];
					info.naturalName = naturalNames[i];
					info.roomAvatar = roomAvatars[i];
                    // A literal "null" from the server becomes an empty avatar.
                    if(roomAvatars[i].equals("null"))
                    {
                        info.roomAvatar="";

                    }

					// The numeric room id follows the last letter of the "team", "group" or "center" prefix
					if (info.roomJid.contains("bolaawteam"))	{
						info.chatType = 3;
						info.roomid = Integer.valueOf(info.roomName.substring(info.roomName.indexOf("m")+1));
					}
					else if (info.roomJid.contains("bolaawgroup"))	{
						info.chatType = 4;
						info.roomid = Integer.valueOf(info.roomName.substring(info.roomName.indexOf("p")+1));
					}else if (info.roomJid.contains("bolaawcenter"))	{
						info.chatType = 5;
						info.roomid = Integer.valueOf(info.roomName.substring(info.roomName.indexOf("r")+1));
					}
					allRooms.add(info);
				}
			}
		}
		
	}
	
	/**
	 * Posts in the background; beyond the emptiness check the response is not used.
	 */
	public void SendFileMsg(final BlJSON blJson)
	{
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				
				try {
					String s = HttpRequest.sendPost("http://app.chat-server.example:9090/plugins/ChatPlugin/chat", "type="+"SendFileMsg&jsonStr="+blJson.toString());
					if (!TextUtils.isEmpty(s))	{
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		
			}
		});	
	}
	
	/**
	 * Applies a pushed file-transfer state to the stored message with that message_id. The generic
	 * cancel states are made specific by direction: on a message this user sent (inOrOut 0) the
	 * cancel is recorded as the acceptor's, and on a received one as the sender's. The updated
	 * item is written back as the message text, and the raw push JSON is forwarded as
	 * SEND_FILE_MSG.
	 */
	public void pushSendFileMsg(BlJSON obj)
	{
		if(obj!=null)
		{
			String accpet_id = obj.getString("accpet_id");
			String message_id = obj.getString("message_id");
			int transfer_state = obj.getInt("transfer_state");
			
			ChatItem chatItem = ChatMsgDAO.getInstance().getChatItemForMsgID(message_id);
			SendFileItem sfItem = new SendFileItem(chatItem.msg);
			// Map the transfer state depending on the message direction
			if(transfer_state==SendFileState.SENDFILE_STATE_CANCEL_ONLINE)
			{
				if(chatItem.inOrOut==0)
				{
					transfer_state = SendFileState.SENDFILE_STATE_ACCPETER_CANCEL_ONLINE;
				}
				else {
					transfer_state = SendFileState.SENDFILE_STATE_SENDER_CANCEL_ONLINE;
				}

			}
			
			if(transfer_state==SendFileState.SENDFILE_STATE_CANCEL_OFFLINE)
			{
				if(chatItem.inOrOut==0)
				{
					transfer_state = SendFileState.SENDFILE_STATE_ACCPETER_CANCEL_OFFLINE;
				}
				else {
					transfer_state = SendFileState.SENDFILE_STATE_SENDER_CANCEL_OFFLINE;
				}
			}
			
			sfItem.transfer_state = transfer_state;
			
			chatItem.msg = sfItem.toString();
			
			ChatMsgDAO.getInstance().updateMsgContent(message_id,chatItem.msg);
			
			Event event = new Event();
			event.action = "SEND_FILE_MSG";
			event.data = obj.getJSONString();
			EventBus.getDefault().post(event);
			
		}
	}
	
	/**
	 * Tells the server only; nothing in the local store changes here, and the response is ignored.
	 */
	public void delMsgForMsgID(final BlJSON blJson)
	{
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					String s = HttpRequest.sendPost("http://app.chat-server.example:9090/plugins/ChatPlugin/chat", "type="+"delMsgForMsgID&jsonStr="+blJson.toString());
					if (!TextUtils.isEmpty(s))	{
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Like delMsgForMsgID, only the server is told, and the response is ignored.
	 */
	public void retractMsg(final BlJSON blJson)
	{
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					String s = HttpRequest.sendPost("http://app.chat-server.example:9090/plugins/ChatPlugin/chat", "type="+"retractMsg&jsonStr="+blJson.toString());
					if (!TextUtils.isEmpty(s))	{
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * For a non-empty response, the result event is posted first. The server's nowTime then
	 * adjusts Const's clock, and the second event follows. If nowTime is missing or not numeric,
	 * the first event has still gone out but the second is skipped.
	 */
	public void sendVideoChat(final BlJSON blJson)
	{
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					String s = HttpRequest.sendPost("http://app.chat-server.example:9090/plugins/ChatPlugin/chat", "type="+"sendVideoChat&jsonStr="+blJson.toString());
					if (!TextUtils.isEmpty(s))	{
						Event event = new Event();
						event.action = "action_send_video_chat_result_to_main";
						event.data = s;
						EventBus.getDefault().post(event);
						
						Event eve = new Event();
						eve.action = "action_send_video_chat_order_suss";
						
						// This local variable shadows the parameter, so from here on blJson refers
						// to the server's response.
						BlJSON blJson = new BlJSON(s);
						
						long net_now_time = Long.parseLong(blJson.getString("nowTime"));
						Const.setNowTime(net_now_time);
						
						eve.data = s;
						EventBus.getDefault().post(eve);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Runs on the caller's thread: it adjusts the clock to the push's nowTime and looks up the
	 * sender's profile. VChatOrder_Invite goes to the service action, and every other listed order
	 * goes to the video chat screen. An order not listed still posts the event, with whatever
	 * action Event starts with.
	 */
	public void pushVideoChat(BlJSON blJson)
	{
		int vChatOrder = blJson.getInt("vChatOrder");
        String sender = blJson.getString("sender");
       
        long net_now_time = Long.parseLong(blJson.getString("nowTime"));
        Const.setNowTime(net_now_time);
        
        UserManager.getInstance().getUserFromLocalOrServer(sender);
		
		Event vcEvent = new Event();
		vcEvent.data = blJson.toString();
		if(vChatOrder==VideoChatActivity.VChatOrder_Invite)
		{
			vcEvent.action = "action_video_chat_invite_on_service";
		}
		if (vChatOrder==VideoChatActivity.VChatOrder_NewInvite) {
			vcEvent.action = "action_video_chat_to_video_chat";
		}
		if (vChatOrder==VideoChatActivity.VChatOrder_Accept) {
			vcEvent.action = "action_video_chat_to_video_chat";
		}
		if (vChatOrder==VideoChatActivity.VChatOrder_CancelInvite) {
			vcEvent.action = "action_video_chat_to_video_chat";
		}
		if (vChatOrder==VideoChatActivity.VChatOrder_Refuse) {
			vcEvent.action = "action_video_chat_to_video_chat";
		}
		if(vChatOrder==VideoChatActivity.VChatOrder_InviteMissed)
		{
			vcEvent.action = "action_video_chat_to_video_chat";
		}
		if(vChatOrder==VideoChatActivity.VChatOrder_InVideoChat)
		{
			vcEvent.action = "action_video_chat_to_video_chat";
		}
		if(vChatOrder==VideoChatActivity.VChatOrder_CancelVideoChat)
		{
			vcEvent.action = "action_video_chat_to_video_chat";
		}
		if(vChatOrder==VideoChatActivity.VChatOrder_AccidentVideoChat)
		{
			vcEvent.action = "action_video_chat_to_video_chat";
		}
		EventBus.getDefault().post(vcEvent);
	}
	
	/**
	 * Writes a local chat record that summarizes how a video chat ended, then asks for the unread
	 * count to refresh. It always returns true, and exceptions from parsing or the database reach
	 * the caller.
	 */
	public boolean saveLocalMsg(String chatName,BlJSON vChatJson)
	{
		int vChatType = vChatJson.getInt("vChatType");
		String initiator = vChatJson.getString("initiator");
		int vChatOrder = vChatJson.getInt("vChatOrder");
		int vChatTime = vChatJson.getInt("vChatTime");
		
		String username = chatName;
		int chatType = 0;
		
		// A name containing "center" gives type 5 and one containing "group" gives type 4; because
		// the group check runs second, a name with both ends up as type 4. In either case the
		// initiator is shown as the author, while otherwise type stays 0 and the chat name itself
		// is the peer's username.
		if(chatName.contains("center"))
		{
			chatType = 5;
			username = initiator;
		}
		
		if(chatName.contains("group"))
		{
			chatType = 4;
			username = initiator;
		}
		
		// msgType is 16 unless the call was a video call, which gives 17.
		int msgType = 16;
		
		if(vChatType==VideoChatActivity.VChatType_Video)
		{
			msgType = 17;
		}
		
		BlJSON msgJson = new BlJSON();
		
		// Cancel and refuse both record vchat_cancelled. An accidental end with a time above 0
		// records its duration, and one with 0 records vchat_not_answered. Orders not listed leave
		// msgJson empty.
		if(vChatOrder==VideoChatActivity.VChatOrder_CancelInvite)
		{
			msgJson.addAttribute("msgInfo", "vchat_cancelled");
		}
		else if (vChatOrder==VideoChatActivity.VChatOrder_Refuse) {
			msgJson.addAttribute("msgInfo", "vchat_cancelled");
		}else if(vChatOrder==VideoChatActivity.VChatOrder_CancelVideoChat)
		{
			msgJson.addAttribute("msgInfo", "vchat_call_duration");
			msgJson.addAttribute("vChatTime", vChatTime);
		}
		else if(vChatOrder==VideoChatActivity.VChatOrder_InviteMissed)
		{
			msgJson.addAttribute("msgInfo", "vchat_not_answered");
		}
		else if(vChatOrder==VideoChatActivity.VChatOrder_AccidentVideoChat)
		{
			if(vChatTime>0)
			{
				msgJson.addAttribute("msgInfo", "vchat_call_duration");
				msgJson.addAttribute("vChatTime", vChatTime);
			}
			else {
				msgJson.addAttribute("msgInfo", "vchat_not_answered");
			}
			
		}
		
		long nowTime = System.currentTimeMillis();
				
		ChatItem message = new ChatItem();
		message.msgType = msgType;
		message.chatName = chatName;
		message.chatType = chatType;
		message.username = username;
		
		if(chatType==0)
		{
			message.nickname = UserDAO.getInstance().getNickNameForUserName(message.username);
		}
		else {
			message.nickname = XmppConnection.getInstance().getRoomNaturalName(message.chatName);
		}
		
		message.msg = msgJson.toString();
		message.whos = DorvitoService.USER_NAME;
		// inOrOut 0 means this user started the call and 1 means the other side did.
		if(initiator.equals(DorvitoService.USER_NAME))
		{
			message.inOrOut = 0;
			
		}
		else {
			message.inOrOut = 1;
		}
		// sendDate uses the server-adjusted clock so the record sorts with server messages.
		// message_id uses the device clock with its first five digits dropped, prefixed with
		// "local".
		message.sendDate = Const.getNowTime()+"";
		message.message_id = "local"+(nowTime+"").substring(5);
		
		ChatMsgDAO.getInstance().saveChatMsg(message);
		
		BolaawApplication.getInstance().sendBroadcast(new Intent("chat_new_msg_count"), Utils.getPackegeName());
		
		return true;
	}
	
}
