package com.dorvito.xmpp;

import android.content.Intent;
import android.text.TextUtils;

import com.dorvito.blcomm.BlCommIQ;
import com.dorvito.blcomm.BlCommIQProvider;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.function.chat.ChatManager;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.dao.RoomDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.chat.model.Room;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.Utils;
import com.dorvito.xmpp.ping.PingTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Owns the Smack connection to DorvitoService.SERVER_HOST for the domain SERVER_NAME, the joined
 * rooms, and the local queue of messages to send (tb_msg rows with i_filed 1, drained by
 * DorvitoService.sendOffLineMsg).
 */
public class XmppConnection {

	/** The session; null when there is none. DorvitoService also sets it to null after a refused login. */
	public static volatile XMPPConnection connection;
	public static Timer timer = new Timer(true);

	private static volatile XmppConnection mInstance;
	private static final Object FIELD_LOCK = new Object();
	private static boolean providersAdded = false;

	/** The rooms of the logged-in user, loaded and joined at login. */
	public List<Room> AllRooms = new CopyOnWriteArrayList<Room>();

	private final XmppMessageListener messageListener = new XmppMessageListener();
	private final XmppMessageInterceptor messageInterceptor = new XmppMessageInterceptor();
	private final XmppConnecionListener connecionListener = new XmppConnecionListener();
	/** Serialises opening and logging in; closing does not wait for it. */
	private final ReentrantLock lock = new ReentrantLock();
	private final AtomicBoolean reconnecting = new AtomicBoolean(false);
	/** Joined rooms by room JID. */
	private final Map<String, MultiUserChat> joinedRooms = new ConcurrentHashMap<String, MultiUserChat>();
	private volatile FileTransferManager fileTransferManager;

	private volatile String loginName;
	private volatile String loginPassword;
	private volatile String loginResource;
	/**
	 * Set to 0 by logout just before closeConnection(): that close then also forgets the login, so
	 * reconnect() does not sign back in.
	 */
	private long closeTime = -1;

	private XmppConnection() {
	}

	public static XmppConnection getInstance() {
		if (mInstance == null) {
			synchronized (XmppConnection.class) {
				if (mInstance == null) {
					mInstance = new XmppConnection();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Local part of a JID ("user@host/res" gives "user"); a text without "@" comes back unchanged.
	 */
	public static String getUsername(String jid) {
		if (jid == null) {
			return null;
		}
		int at = jid.indexOf('@');
		return at < 0 ? jid : jid.substring(0, at);
	}

	/**
	 * Opens the stream (no login) unless one is open. connection is left non-null even when the
	 * server cannot be reached, so callers can read its state.
	 */
	public static void openConnection() {
		XmppConnection self = getInstance();
		self.lock.lock();
		try {
			XMPPConnection conn = connection;
			if (conn != null && conn.isConnected()) {
				return;
			}
			if (!providersAdded) {
				ProviderManager providers = ProviderManager.getInstance();
				providers.addIQProvider(BlCommIQ.ELEMENT, BlCommIQ.NAMESPACE, new BlCommIQProvider());
				providers.addIQProvider("push", "com:bolaaw:push", new XmppPushMessageIQProvider());
				providersAdded = true;
			}
			ConnectionConfiguration config = new ConnectionConfiguration(DorvitoService.SERVER_HOST,
					DorvitoService.SERVER_PORT, DorvitoService.SERVER_NAME);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			config.setCompressionEnabled(false);
			config.setSASLAuthenticationEnabled(true);
			config.setReconnectionAllowed(false);
			conn = new XMPPConnection(config);
			conn.addPacketListener(self.messageListener, new PacketTypeFilter(Message.class));
			conn.addPacketInterceptor(self.messageInterceptor, new PacketTypeFilter(Message.class));
			XMPPConnection old;
			synchronized (FIELD_LOCK) {
				old = connection;
				connection = conn;
			}
			disconnect(old);
			try {
				conn.connect();
				conn.addConnectionListener(self.connecionListener);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		} finally {
			self.lock.unlock();
		}
	}

	/**
	 * Logs in (opening the stream first when needed), then registers file transfer, starts the
	 * ping and loads and joins the user's rooms. True when the session is authenticated as
	 * username.
	 */
	public boolean login(String username, String password, String resource) {
		if (TextUtils.isEmpty(username) || password == null) {
			return false;
		}
		lock.lock();
		try {
			XMPPConnection conn = connection;
			if (conn != null && conn.isAuthenticated()) {
				if (username.equals(getUsername(conn.getUser()))) {
					remember(username, password, resource);
					return true;
				}
				closeConnection();
			}
			openConnection();
			conn = connection;
			if (conn == null || !conn.isConnected()) {
				return false;
			}
			conn.login(username, password, TextUtils.isEmpty(resource) ? null : resource);
			remember(username, password, resource);
		} catch (Exception e) {
			e.printStackTrace();
			closeConnection();
			return false;
		} finally {
			lock.unlock();
		}
		onLoggedIn(username);
		return true;
	}

	private void remember(String username, String password, String resource) {
		loginName = username;
		loginPassword = password;
		loginResource = resource;
		closeTime = -1;
	}

	private void onLoggedIn(String username) {
		XMPPConnection conn = connection;
		if (conn == null) {
			return;
		}
		try {
			FileTransferManager manager = new FileTransferManager(conn);
			manager.addFileTransferListener(new XmppFileTransferListener());
			fileTransferManager = manager;
		} catch (Exception e) {
			e.printStackTrace();
		}
		startPing();
		loadRooms(username);
		joinRooms();
	}

	/**
	 * Fills AllRooms from ChatPlugin's getUserAllRooms (through ChatManager), or from tb_room when
	 * that fails, and keeps them in tb_room.
	 */
	private void loadRooms(String username) {
		AllRooms.clear();
		ChatManager chatManager = ChatManager.getInstance();
		chatManager.setAllRooms(new ArrayList<Room>());
		try {
			chatManager.getUserAllRooms(username);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (Room room : chatManager.getAllRooms()) {
			if (TextUtils.isEmpty(room.roomName) || TextUtils.isEmpty(room.roomJid)) {
				continue;
			}
			AllRooms.add(room);
			RoomDAO.getInstance().saveRoom(room);
		}
	}

	private void joinRooms() {
		String nickname = loginName;
		for (Room room : AllRooms) {
			joinRoom(room.roomJid, nickname, false);
			// The members of each room (tb_member), which the room screens list.
			UserManager.getInstance().getRoomMembersFromServer(room.roomName);
		}
		DorvitoService.isJoinRoom = true;
		Utils.getContext().sendBroadcast(new Intent("msg_list_update"));
		EventBus.getDefault().post("action_refresh_room");
	}

	/**
	 * Joins roomJid as nickname unless already in it; without history the room replays nothing.
	 */
	public boolean joinRoom(String roomJid, String nickname, boolean withHistory) {
		XMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated() || TextUtils.isEmpty(roomJid) || TextUtils.isEmpty(nickname)) {
			return false;
		}
		MultiUserChat muc = joinedRooms.get(roomJid);
		if (muc != null && muc.isJoined()) {
			return true;
		}
		muc = new MultiUserChat(conn, roomJid);
		DiscussionHistory history = null;
		if (!withHistory) {
			history = new DiscussionHistory();
			history.setMaxStanzas(0);
		}
		try {
			muc.join(nickname, null, history, SmackConfiguration.getPacketReplyTimeout());
			joinedRooms.put(roomJid, muc);
			return true;
		} catch (XMPPException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void startPing() {
		stopPing();
		PingTask task = new PingTask();
		DorvitoService.task = task;
		timer.schedule(task, DorvitoService.PING_DELAY, DorvitoService.PING_DELAY);
	}

	private static void stopPing() {
		PingTask task = DorvitoService.task;
		if (task != null) {
			task.cancel();
			DorvitoService.task = null;
		}
	}

	public void setCloseTime(long closeTime) {
		this.closeTime = closeTime;
	}

	/**
	 * Ends the session and sets connection to null; the login is kept for reconnect() unless
	 * setCloseTime(0) came first (logout).
	 */
	public void closeConnection() {
		XMPPConnection conn;
		synchronized (FIELD_LOCK) {
			conn = connection;
			connection = null;
			fileTransferManager = null;
			joinedRooms.clear();
			stopPing();
			if (closeTime == 0) {
				loginName = null;
				loginPassword = null;
				loginResource = null;
				AllRooms.clear();
				closeTime = -1;
			}
		}
		disconnect(conn);
	}

	private static void disconnect(XMPPConnection conn) {
		if (conn == null) {
			return;
		}
		try {
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs in again with the last login when the session is gone, or rejoins the rooms when it is
	 * still there. Does nothing while another reconnect is under way or before any login.
	 */
	public void reconnect() {
		String name = loginName;
		if (TextUtils.isEmpty(name) || !reconnecting.compareAndSet(false, true)) {
			return;
		}
		try {
			XMPPConnection conn = connection;
			if (conn != null && conn.isAuthenticated()) {
				joinRooms();
			} else {
				login(name, loginPassword, loginResource);
			}
		} finally {
			reconnecting.set(false);
		}
	}

	/**
	 * Sends one message: chatType 0 as a chat to chatName@domain, any other to the room chatName as
	 * groupchat, with the given properties. Throws when there is no logged-in session.
	 */
	public void sendMsg(int chatType, String msg, String[] propNames, Object[] propValues, String chatName, int localId) {
		XMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated()) {
			throw new IllegalStateException("not logged in");
		}
		Message message = new Message();
		if (chatType == 0) {
			message.setTo(chatName + "@" + conn.getServiceName());
			message.setType(Message.Type.chat);
		} else {
			String roomJid = getRoomJid(chatName);
			joinRoom(roomJid, loginName, false);
			message.setTo(roomJid);
			message.setType(Message.Type.groupchat);
		}
		message.setBody(msg);
		if (propNames != null) {
			for (int i = 0; i < propNames.length; i++) {
				message.setProperty(propNames[i], propValues[i]);
			}
		}
		conn.sendPacket(message);
	}

	/**
	 * Queues a text message (msgType 1) like the chat screens do; throws when there is no
	 * logged-in session, so callers can retry.
	 */
	public void sendMsg(String chatName, String msg, int chatType) {
		XMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated()) {
			throw new IllegalStateException("not logged in");
		}
		saveOfflineMsg(chatName, chatType, 1, msg);
	}

	/**
	 * Stores an outgoing message in tb_msg as not yet sent (i_filed 1) under a local id, and tells
	 * the open chat screens. DorvitoService.sendOffLineMsg sends it when online; the SendMsgSuccess
	 * receipt then rewrites the row with the server's id.
	 */
	public void saveOfflineMsg(String chatName, int chatType, int msgType, String msg) {
		ChatItem item = new ChatItem();
		item.chatType = chatType;
		item.chatName = chatName;
		if (chatType == 0) {
			item.username = chatName;
			item.nickname = UserDAO.getInstance().getNickNameForUserName(chatName);
		} else {
			item.username = DorvitoService.USER_NAME;
			item.nickname = getRoomNaturalName(chatName);
		}
		item.msg = msg;
		item.sendDate = String.valueOf(Const.getNowTime());
		item.inOrOut = 0;
		item.whos = DorvitoService.USER_NAME;
		item.msgType = msgType;
		item.message_id = "local" + UUID.randomUUID().toString();
		item.sendState = 1;
		ChatMsgDAO.getInstance().saveChatMsg(item);

		String action;
		if (chatType == 0) {
			action = "singer_chat_msg_count";
		} else if (chatType == 5) {
			action = "chat_msg_count";
		} else {
			action = "group_chat_msg_count";
		}
		BolaawApplication.getInstance().sendBroadcast(new Intent(action), Utils.getPackegeName());
	}

	/**
	 * A copy of the joined rooms (empty before login).
	 */
	public List<Room> getAllRooms() {
		return new ArrayList<Room>(AllRooms);
	}

	/**
	 * The room from AllRooms, else the one kept in tb_room (an empty Room when unknown).
	 */
	public Room getRoom(String roomName) {
		for (Room room : AllRooms) {
			if (room.roomName.equals(roomName)) {
				return room;
			}
		}
		return RoomDAO.getInstance().getRoomForRoomName(roomName);
	}

	public String getRoomNaturalName(String roomName) {
		if (roomName == null) {
			return null;
		}
		return getRoom(roomName).naturalName;
	}

	/**
	 * Name of the center room "center" + centerId.
	 */
	public String getRoomNaturalName(int centerId) {
		return getRoomNaturalName("center" + centerId);
	}

	/**
	 * Renames the room in the lists kept in memory (AllRooms and ChatManager's); the server was
	 * told through setRoomInfo, tb_room by the caller.
	 */
	public void setRoomNaturalName(String roomName, String naturalName) {
		for (Room room : roomsNamed(roomName)) {
			room.naturalName = naturalName;
		}
	}

	public void setRoomAvatar(String roomName, String avatarPath) {
		for (Room room : roomsNamed(roomName)) {
			room.roomAvatar = avatarPath;
		}
	}

	private List<Room> roomsNamed(String roomName) {
		List<Room> all = new ArrayList<Room>(AllRooms);
		all.addAll(ChatManager.getInstance().getAllRooms());
		List<Room> found = new ArrayList<Room>();
		for (Room room : all) {
			if (room.roomName != null && room.roomName.equals(roomName)) {
				found.add(room);
			}
		}
		return found;
	}

	private String getRoomJid(String roomName) {
		Room room = getRoom(roomName);
		if (!TextUtils.isEmpty(room.roomJid)) {
			return room.roomJid;
		}
		String service;
		if (roomName.startsWith("center")) {
			service = "bolaawcenter";
		} else if (roomName.startsWith("team")) {
			service = "bolaawteam";
		} else {
			service = "bolaawgroup";
		}
		return roomName + "@" + service + "." + DorvitoService.SERVER_NAME;
	}

	/**
	 * Makes sure the room of the open chat is joined, so its messages arrive.
	 */
	public void setRecevier(final String chatName, int chatType) {
		if (chatName == null || chatType == 0) {
			return;
		}
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				joinRoom(getRoomJid(chatName), loginName, false);
			}
		});
	}

	/**
	 * The file transfer manager of the logged-in session, or null.
	 */
	public FileTransferManager getFileTransferManager() {
		XMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated()) {
			return null;
		}
		return fileTransferManager;
	}

	/**
	 * Changes the account's password on the server (jabber:iq:register); true when it accepted.
	 */
	public boolean changPwd(String newPwd) {
		XMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated()) {
			return false;
		}
		try {
			conn.getAccountManager().changePassword(newPwd);
			loginPassword = newPwd;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Adds userName to the roster and asks for its presence.
	 */
	public void addUser(String userName) {
		XMPPConnection conn = connection;
		if (conn == null || !conn.isAuthenticated() || TextUtils.isEmpty(userName)) {
			return;
		}
		try {
			conn.getRoster().createEntry(userName + "@" + conn.getServiceName(), userName, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
