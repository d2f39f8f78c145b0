/*
 * Runs as a long-lived Android service that keeps the chat account logged in, posts chat
 * notifications and drives background data synchronisation, and starts itself again from
 * onDestroy. ConnectListener starts one polling thread that wakes about every 100 ms, confirms
 * sent messages through sendMsgSucc, and on every tenth pass reopens, logs in or reconnects the
 * XMPP link and, while logged in, pushes and fetches module data. Notify broadcasts go through
 * updateNotifi or updateGroupNotifi, which load an avatar and post a delayed message to
 * mMainHandler, where the notification and the launcher badge are built. Login outcomes return
 * through the post* methods to mConnectedState, the registered IConnectionStatusCallback and an
 * AlarmManager reconnect alarm whose delay doubles. Much of the state is public static and is read
 * and written by activities and other classes, so it is process-wide.
 */
package com.dorvito.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.dorvito.R;
import me.leolin.shortcutbadger.ShortcutBadger;
import com.dorvito.basic.BasicManager;
import com.dorvito.basic.dao.SexDAO;
import com.dorvito.blcomm.BlCommObj;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.function.IcNote.IcNoteManager;
import com.dorvito.function.InsideNote.InsideNoteManager;
import com.dorvito.function.TeamTodo.TTDManager;
import com.dorvito.function.abo.AboActivity;
import com.dorvito.function.abo.AboManager;
import com.dorvito.function.chat.ChatActivity;
import com.dorvito.function.chat.ChatManager;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.dao.MemberDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.chat.model.Room;
import com.dorvito.function.goal.GoalActivity;
import com.dorvito.function.goal.GoalManager;
import com.dorvito.function.happy.HappyBaseItem;
import com.dorvito.function.happy.HappyManager;
import com.dorvito.function.happy.HappyValueActivity;
import com.dorvito.function.happy.HappyValueItem;
import com.dorvito.function.happy.YYXLItem;
import com.dorvito.function.location.LocationItem;
import com.dorvito.function.planning.PlanActivity;
import com.dorvito.function.planning.PlanManager;
import com.dorvito.function.player.MediaManager;
import com.dorvito.function.results.ResultsActivity;
import com.dorvito.function.results.ResultsManager;
import com.dorvito.function.thinking.ThinkingActivity;
import com.dorvito.function.thinking.ThinkingManager;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.BaseActivity;
import com.dorvito.main.MainActivity;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.User;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.DateUtil;
import com.dorvito.util.EmojiFilter;
import com.dorvito.util.NetUtil;
import com.dorvito.util.Utils;
import com.dorvito.xmpp.XmppConnection;
import com.dorvito.xmpp.ping.PingTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("NewApi")
public class DorvitoService extends BaseService implements
		DorvitoBroadcastReceiver.EventHandler, BaseActivity.BackPressHandler {

	public static final String BL_SERVLET_URL = "http://app.chatservice.example:8080/BLServlet/";

	public static final String RTMP_URL = "rtmp://app.chatservice.example/live/";
	public static final String SERVER_HOST = "app.chatservice.example";
	/**
	 * Standard XMPP client port, paired with SERVER_HOST when the connection is built.
	 */
	public static final int SERVER_PORT = 5222;

	public static String SERVER_NAME = "localhost";
	public static final String SERVER_URL = "http://app.chatservice.example";
	/**
	 * Both plugin endpoints share SERVER_URL and differ only by path on port 9090; moveChess and
	 * sendLastMsgID append a servlet name to SERVLET_URL.
	 */
	public static final String SERVLET_URL = SERVER_URL
			+ ":9090/plugins/ChatPlugin/";
	public static final String SERVER_PUGIN_URL = SERVER_URL
			+ ":9090/plugins/xmppservice/";

	/**
	 * Logged-in account name shared across the process; it starts empty, the full fetch in the
	 * polling loop is skipped while it is empty, and most fetch methods pass it as the owner of
	 * the requested data.
	 */
	public static String USER_NAME = "";
	/**
	 * XMPP resource part of the user's JID; sendLastMsgID returns without sending while it is
	 * empty.
	 */
	public static String RESOURCE = "";

	/**
	 * Read on the polling thread and on the APP_ACTIVE pool task to choose between logging in and
	 * reconnecting; volatile so writes from other threads reach the loop.
	 */
	public static volatile boolean isOnline = false;
	/**
	 * Cached copies of the connection state, refreshed by the polling loop and the APP_ACTIVE
	 * task; onNetChange reads the isAuthenticated field, not the isAuthenticated() method.
	 */
	public static boolean isConnected = false;
	public static boolean isAuthenticated = false;
	public static boolean isJoinRoom = false;
	public static boolean onLineIsChecked = false;
	public static boolean pingStart = false;
	/**
	 * 31 000 ms; the loop ticks every 100 ms, so inc % (PING_DELAY / 100) is 0 on every 310th
	 * tick, about once every 31 seconds.
	 */
	public static int PING_DELAY = 1000 * 31;
	public static PingTask task;

	/**
	 * BolaawSyn sleeps one second on its first call only and then clears this flag.
	 */
	public static boolean isFirstSyn = true;

	public static boolean AllowChangeUser = false;
	public static String current_chat_name = "";

	/**
	 * These initialisers may name constants declared further down because static final int
	 * constants are compile-time values.
	 */
	public static int send = DorvitoService.SEND_TO_NOTIFY;
	public static int groupSend = DorvitoService.GROUP_SEND_TO_NOTIFY;

	/**
	 * Pending send-timeout timer; startMsgTimer stores a new one and stopMsgTimer cancels it and
	 * sets it back to null.
	 */
	private static Timer msg_timer = null;

	public static boolean isBackground = false;
	public static boolean isNetConn = true;

	public static boolean isInitRecevier = true;
	public static boolean twoMsgOrMore = false;

	public static int currChatType = 5;

	private String mPackageName;

	/**
	 * Gate for sendOffLineMsg: cleared when one queued message goes out and set again when
	 * sendMsgSucc confirms it or the first full fetch finishes, so the loop sends one offline
	 * message and waits.
	 */
	public static boolean canSendMsg = false;
	public static List<LocationItem> locationArr = null;

	/**
	 * sendMsgList holds offline messages loaded from ChatMsgDAO.getOffMsg, and element 0 is the
	 * one in flight; this class only reads and prunes tempSendMsgList and tempSuccMsgList, which
	 * sendMsgSucc matches by message_id.
	 */
	public static List<ChatItem> sendMsgList = new ArrayList<ChatItem>();
	public static List<ChatItem> tempSendMsgList = new ArrayList<ChatItem>();
	public static List<ChatItem> tempSuccMsgList = new ArrayList<ChatItem>();
	/**
	 * Set by the 3-second send timer; lets sendMsgSucc confirm a send by queue position when no
	 * pending entry matches by message_id.
	 */
	public static boolean isSendSucc = false;
	public static HashSet<String> AllUsers = new HashSet<String>();

	private String TAG = getClass().getName();
	private String Process_Name = "com.dorvito:boot";
	private ActivityManager mActivityManager;

	private IConnectionStatusCallback mConnectionStatusCallback;

	/**
	 * True when the latest bind or rebind carried the LOGIN action; connectionFailed then reports
	 * to the callback and returns before any reconnect alarm is scheduled.
	 */
	private boolean mIsFirstLoginAction;

	private static final String RECONNECT_ALARM = "com.dorvito.RECONNECT_ALARM";
	/**
	 * Broadcast PendingIntent for RECONNECT_ALARM, built in onCreate; connectionFailed sets or
	 * cancels the alarm and ReconnectAlarmReceiver handles it.
	 */
	private PendingIntent mPAlarmIntent;

	private Notification notify;
	private NotificationManager manager;
	private Notification.Builder builder;
	private PendingIntent pendingIntent;
	private PendingIntent groupPendingIntent;

	/**
	 * Message codes for mMainHandler: private-chat notification, group notification and the login
	 * check run on every onStartCommand.
	 */
	private final int RING = 1000;
	private final int GROUP_RING = 1001;
	private final int APP_ACTIVE = 1002;
	public static final String NOTIFYMSG = "com.dorvito.notifyMsg";
	public static final String GROUPNOTIFYMSG = "com.dorvito.groupnotifyMsg";
	/**
	 * Routing constants; the private and group sets are kept apart (100–102 and 104–106) so one
	 * int can hold either.
	 */
	public static final int SEND_TO_NOTIFY = 100;
	public static final int SEND_TO_CHAT = 101;
	public static final int SEND_NO = 102;
	public static final int GROUP_SEND_TO_NOTIFY = 104;
	public static final int GROUP_SEND_TO_CHAT = 105;
	public static final int GROUP_SEND_NO = 106;

	/**
	 * Private-chat notification state, overwritten by each send_notify broadcast and read later
	 * when the delayed RING message is handled on the main thread.
	 */
	private String chatName;
	private String massage;
	private int chatType;
	private int msgType;
	/**
	 * msgCount counts messages from the current sender and perCount is the size of perCountSet;
	 * with two or more senders the notification shows a sender count instead of a preview.
	 */
	private int msgCount;
	private int perCount;
	private boolean isFirst = true;
	private boolean isGroupFirst = true;

	private RemoteViews contentView;
	private Set<String> perCountSet = new HashSet<String>();

	/**
	 * Group counterparts of the private-chat fields above, written by updateGroupNotifi and read
	 * by the GROUP_RING branch.
	 */
	private String groupChatName;
	private String groupMassage;
	private int groupChatType;
	private int groupMsgType;
	private int groupPerCount;
	private int msgGroupCount;
	private Set<String> groupPerCountSet = new HashSet<String>();
	/**
	 * Time of the latest avatar callback, -1 before the first; the handler draws only when 500 ms
	 * have passed since it, which lets a burst of messages produce one notification.
	 */
	private long receiveTime = -1;
	private long groupReceiveTime = -1;
	
	/**
	 * Values of mConnectedState, also passed to IConnectionStatusCallback.connectionStatusChanged.
	 */
	public static final int CONNECTED = 0;
	public static final int DISCONNECTED = -1;
	public static final int CONNECTING = 1;
	/**
	 * Reason strings for connectionFailed; only LOGOUT is treated specially, cancelling the
	 * reconnect alarm without notifying the callback.
	 */
	public static final String DISCONNECTED_WITHOUT_WARNING = "disconnected without warning";
	public static final String NETWORK_ERROR = "network error";
	public static final String LOGIN_FAILED = "login failed";
	public static final String LOGOUT = "logout";
	public static final String PONG_TIMEOUT = "pong timeout";
	/**
	 * Reconnect delay in seconds: starts at 5 and doubles per failure up to 600, so alarms fire
	 * after 5, 10, 20, 40, 80, 160, 320, then 600 seconds each time.
	 */
	private static final int RECONNECT_AFTER = 5;
	private static final int RECONNECT_MAXIMUM = 10 * 60;
	
    private XmppConnection mXmppConnect;
    /**
     * Returned from onBind so clients in the same process can get this service instance.
     */
    private IBinder mBinder = new DorvitoBinder();
    private boolean isInGameRoom = false;
    
	private boolean mIsNeedReConnection = false;
	/**
	 * Written only on mMainHandler's thread by connectionFailed, connectionScuessed and
	 * connecting, so reads there see a consistent value.
	 */
	private int mConnectedState = DISCONNECTED;
	/**
	 * Created in the constructor, so it uses the Looper of the thread that builds the service;
	 * background threads post through it to touch notifications and connection state.
	 */
	private Handler mMainHandler;
	
	/**
	 * Current reconnect delay in seconds; doubled by connectionFailed and reset to RECONNECT_AFTER
	 * by connectionScuessed.
	 */
	private int mReconnectTimeout = RECONNECT_AFTER; 
	private Intent mAlarmIntent = new Intent(RECONNECT_ALARM);
	
	/**
	 * Handles the reconnect alarm: when the reconnect preference is on (default true), the state
	 * is still DISCONNECTED and stored credentials exist, it starts an automatic login.
	 */
	private class ReconnectAlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent i) {
			L.d("Alarm received.");
			if (PreferenceUtils.getPrefBoolean(DorvitoService.this, "reconnect", true)) {
				// A successful login since the alarm was set moves the state off DISCONNECTED, so
				// a stale alarm does nothing.
				if (mConnectedState != DISCONNECTED) {
					L.d("Reconnect attempt aborted: we are connected again!");
					return;
				}
				String account = PreferenceUtils.getPrefString(DorvitoService.this, "username", "");
				String password = PreferenceUtils.getPrefString(DorvitoService.this, "password", "");
				if(TextUtils.isEmpty(account)||TextUtils.isEmpty(password)){
					L.d("account = null || password = null");
					return;					
				}
				// isLogin false marks this as an automatic login, so success broadcasts the
				// automatic-login action rather than LOGIN_SUCCESS.
				Bl_Login(account,password,false);
				System.out.println("---------ReconnectAlarmReceiver----Bl_Login------");
			}
		}
	}
	private BroadcastReceiver mAlarmReceiver = new ReconnectAlarmReceiver();
	private DorvitoReceiver searchReceiver;
	/**
	 * Loop condition of the polling thread; onDestroy clears it so the loop stops after its
	 * current pass.
	 */
	private volatile boolean mListenerRunning = true;
	/**
	 * Data strings of bound intents, added on bind or rebind and removed on unbind.
	 */
	private HashSet<String> mIsBoundTo = new HashSet<String>();
	/**
	 * Local binder; getService hands out the running instance so callers invoke its public methods
	 * directly.
	 */
	public class DorvitoBinder extends Binder {
		public DorvitoService getService() {  
	            return DorvitoService.this;  
	        }  
	    }  

	/**
	 * Maps a non-text msgType to a bracketed label from string resources for notification
	 * previews; for example 7 gives the picture label and 3 gives the share label followed by the
	 * happy value title. Any code not listed falls to the tips label with a fixed text.
	 */
	public static String getMsgType(int msgType) {
		String str = "";
		String chat = getStr(R.string.chat_share);
		if (msgType == 7) {
			str = "[" + getStr(R.string.chat_picture) + "]";
		} else if (msgType == 2) {
			str = "[" + chat + "] " + getStr(R.string.target);
		} else if (msgType == 3) {
			str = "[" + chat + "] " + getStr(R.string.happy_value_title);
		} else if (msgType == 4) {
			str = "[" + chat + "] " + getStr(R.string.bolaaw_planning);
		} else if (msgType == 5) {
			str = "[" + chat + "] ABO";
		} else if (msgType == 6) {
			str = "[" + chat + "] " + getStr(R.string.bolaaw_inspiration);
		} else if (msgType == 8) {
			str = "[" + getStr(R.string.chat_voice) + "]";
		} else if (msgType == 9) {
			str = "[" + getStr(R.string.upload_photo_wall_to_share) + "]";
		} else if (msgType == 10) {
			str = "[" + getStr(R.string.bolaaw_results) + "]";
		} else if (msgType == 15) {
			str = "[" + chat + "] " + getStr(R.string.info_sport);
		} else if (msgType == 18) {
			str = "["+ chat + "] " + getStr(R.string.family_sharing);
		} else if (msgType == 19) {
			str = "[" + chat + "] " + getStr(R.string.water_sharing);
		} else if (msgType == 20) {
			str = "[" + chat + "] " + getStr(R.string.earth_sharing);
		} else if (msgType == 21) {
			str = "[" + chat + "] " + getStr(R.string.space_sharing);
		} else if (msgType == 22) {
			str = "[" + chat + "] " + getStr(R.string.learn_sharing);
		} else if (msgType == 23) {
			str = "[" + getStr(R.string.send_file) + "]";
		} else if (msgType == 16) {
			str = "[" + getStr(R.string.voice_chat) + " " + getStr(R.string.chats) + "]";
		} else if (msgType == 17) {
			str = "[" + getStr(R.string.video_chat) + " " + getStr(R.string.chats) + "]";
		} else if (msgType == 24) {
			str = "[" + getStr(R.string.media_chat) + "]";
		} else if (msgType == 25) {
			str = "[" + getStr(R.string.lecture_chat) + "]";
		} else {
			// Reached by any unlisted code, including 1, which sendOffLineMsg filters for emoji.
			str = "[" + getStr(R.string.tips) + "]" + " 不支持消息类型，请升级后查看！";
		}
		return str;
	}
	
	/**
	 * Registers the main receiver for time ticks, connectivity changes and the app's own notify,
	 * sync and reconnect actions.
	 */
	private void regTimeTick() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("send_notify");
		filter.addAction("set_notification_show");
		filter.addAction("cancel_nofity");
		filter.addAction("group_send_nofity");
		filter.addAction("group_set_notification_show");
		filter.addAction("group_cancel_nofity");
		filter.addAction("com.dorvito.action.change.NewAbo");
		filter.addAction("com.dorvito.action.change.NewResult");
		filter.addAction("com.dorvito.action.change.NewPlan");
		filter.addAction("com.dorvito.action.change.NewTHINKING");
		filter.addAction("action_reconnect");
		// The third argument is the permission a broadcaster must hold, so only senders with it
		// are delivered here.
		registerReceiver(receiver, filter, Utils.getPackegeName(), null);
	}

	@SuppressLint("NewApi")
	private void updateNotifi(Intent intent) {
		chatName = intent.getStringExtra("chatName");
		chatType = intent.getIntExtra("chatType", 0);
		String username = intent.getStringExtra("username");
		String nickname = intent.getStringExtra("nickname");
		massage = intent.getStringExtra("msg");
		msgType = intent.getIntExtra("msgType", -1);

		// The first broadcast seeds the set; later a repeat sender adds to msgCount while a new
		// sender resets it to 1 and grows perCount. Senders A, A, B give msgCount 1, 2, 1 and
		// perCount 1, 1, 2.
		if (isFirst) {
			perCountSet.add(chatName);
			perCount = perCountSet.size();
			msgCount++;
			isFirst = false;
		} else
		if (perCountSet.contains(chatName))
			msgCount++;
		else {
			msgCount = 1;
			perCountSet.add(chatName);
			perCount = perCountSet.size();
		}
		pendingIntent = null;
		Intent i = new Intent();

		// chatType 0 opens ChatActivity directly when tapped; any other type sends a NOTIFYMSG
		// broadcast with the same extras instead.
		if (chatType == 0) {
			i.setClass(DorvitoService.this, ChatActivity.class);
			i.putExtra("isNotifyOpen", true);
			i.putExtra(
					"chatName",
					chatName);
			i.putExtra(
					"username",
					username);
			i.putExtra(
					"nickname",
					nickname);
			i.putExtra(
					"chatType",
					chatType);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
			// extras, so tapping always opens the most recent sender.
			pendingIntent = PendingIntent.getActivity(this, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			i.setAction(NOTIFYMSG);
			i.putExtra("isNotifyOpen", true);
			i.putExtra(
					"chatName",
					chatName);
			i.putExtra(
					"username",
					username);
			i.putExtra(
					"nickname",
					nickname);
			i.putExtra(
					"chatType",
					chatType);
			pendingIntent = PendingIntent.getBroadcast(this, 0, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		// Avatar path comes from the local user table and is appended to SERVER_URL plus
		// "/images".
		String head = UserDAO.getInstance().getAvatar(chatName);
		// Cancelled or only started loads post nothing, so in those cases no notification is drawn
		// for this message.
		ImageLoader.getInstance().loadImage(SERVER_URL+"/images"+head, BolaawApplication.initOptions(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				sendNotify(null);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				sendNotify(loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}

	@SuppressLint("NewApi")
	private void updateGroupNotifi(Intent intent) {
		groupChatName = intent
				.getStringExtra("chatName");
		groupChatType = intent.getIntExtra(
				"chatType", 4);
		String groupUseName = intent
				.getStringExtra("username");
		String groupNickName = intent
				.getStringExtra("nickname");
		groupMassage = intent.getStringExtra("msg");
		groupMsgType = intent.getIntExtra(
				"msgType", -1);
		if (isGroupFirst) {
			groupPerCountSet.add(groupChatName);
			groupPerCount = groupPerCountSet.size();
			msgGroupCount++;
			isGroupFirst = false;
		} else
		if (groupPerCountSet.contains(groupChatName))
			msgGroupCount++;
		else {
			msgGroupCount = 1;
			groupPerCountSet.add(groupChatName);
			groupPerCount = groupPerCountSet.size();
		}
		groupPendingIntent = null;
		Intent i = new Intent();
		i.setClass(DorvitoService.this, ChatActivity.class);
		i.putExtra("isNotifyOpen", true);
		i.putExtra("chatName",
				groupChatName);
		i.putExtra("username", groupUseName);
		i.putExtra("nickname", groupNickName);
		i.putExtra("chatType",
				groupChatType);
		groupPendingIntent = PendingIntent.getActivity(this, 1, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		String head = UserDAO.getInstance().getAvatar(groupChatName);
		ImageLoader.getInstance().loadImage(SERVER_URL+"/images"+head, BolaawApplication.initOptions(), new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				sendGroupNotify(null);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				sendGroupNotify(loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}

	/**
	 * Called when the private notification is cancelled; perCount is set to 1 while the set is
	 * emptied, and the next send_notify finds a new sender and sets both counts again.
	 */
	private void clearMsgCount() {
		msgCount = 1;
		perCountSet.clear();
		perCount = 1;
	}

	private void clearGroupMsgCount() {
		msgGroupCount = 1;
		groupPerCountSet.clear();
		groupPerCount = 1;
	}

	/**
	 * Stamps receiveTime and posts RING with the bitmap 550 ms later; it runs on the image
	 * loader's callback thread and the handler moves the drawing to its own thread.
	 */
	private void sendNotify(Bitmap bitmap) {
		receiveTime  = System.currentTimeMillis();
		Message msg = mMainHandler.obtainMessage(RING, bitmap);
		// 550 ms is just above the handler's 500 ms check, so a message arriving 200 ms after
		// another resets receiveTime and makes the earlier RING see 350 ms and skip; only the last
		// one is drawn.
		mMainHandler.sendMessageDelayed(msg, 550);
	}

	private void sendGroupNotify(Bitmap bitmap) {
		groupReceiveTime = System.currentTimeMillis();
		Message msg = mMainHandler.obtainMessage(GROUP_RING, bitmap);
		mMainHandler.sendMessageDelayed(msg, 550);
	}

	/**
	 * Handles the actions from regTimeTick, but only while the isLogin preference is true;
	 * otherwise every broadcast is dropped. Connectivity and notify actions form one if/else
	 * chain, and the sync and reconnect actions are tested separately afterwards.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean isLogin = false;
			isLogin = PreferenceUtils.getPrefBoolean(DorvitoService.this, "isLogin", false);
			if (isLogin) {
				String userName = PreferenceUtils.getPrefString(DorvitoService.this, "username", "");
		    	String password = PreferenceUtils.getPrefString(DorvitoService.this, "password", "");
				
			if (action.equals(Intent.ACTION_TIME_TICK) && isOnline) {
				ThreadManager.getLongPool().execute(new Thread() {
					@Override
					public void run() {
						super.run();
					}
				});
			}
			// Losing the network disconnects the static connection; errors from disconnect are
			// printed and ignored.
			if (action
					.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				System.out
						.println("---DorvitoService----ConnectivityManager.CONNECTIVITY_ACTION-----");
				if (!NetUtil.isNetConned()) {
					try {
						if (XmppConnection.connection != null) {
							XmppConnection.connection.disconnect();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (action.equals("send_notify")) {
				// 通知事件
				updateNotifi(intent);
			} else if (action.equals("set_notification_show")) {
				// 通知关闭显示
				if (intent.getBooleanExtra(
						"isNotifyOpen",
						false)) {
					// 当用户点击了notification通知
					perCountSet.remove(intent
							.getStringExtra("lastChatName"));
					perCount = perCountSet.size();
				}
				// msgCount goes to 0 whether or not the notification was tapped; perCount drops
				// only when the tapped chat's name is removed from the set.
				msgCount = 0;
			} else if (action.equals("cancel_nofity")) {
				// Id 1 is the private-chat notification and id 2 the group one, matching
				// manager.notify in the handler.
				manager.cancel(1);
				clearMsgCount();
			} else if (action.equals("group_send_nofity")) {
				// 通知事件
				updateGroupNotifi(intent);
			} else if (action.equals("group_set_notification_show")) {
				// 通知关闭显示
				if (intent.getBooleanExtra(
						"isNotifyOpen",
						false)) {
					// 当用户点击了notification通知
					groupPerCountSet.remove(intent
							.getStringExtra("lastChatName"));
					groupPerCount = groupPerCountSet.size();
				}
				msgGroupCount = 0;
			} else if (action.equals("group_cancel_nofity")) {
				manager.cancel(2);
				clearGroupMsgCount();
			}
			// Each sync is skipped while Const.isSyning is set, which sendOffLineMsg holds while a
			// message is in flight.
			if (action.equals("com.dorvito.action.change.NewAbo")) {
				if (!Const.isSyning)
					AboSyn();
			}
			if (action.equals("com.dorvito.action.change.NewResult")) {
				if (!Const.isSyning)
					ResultSyn();
			}
			if (action.equals("com.dorvito.action.change.NewPlan")) {
				if (!Const.isSyning)
					PlanSyn();
			}
			if (action.equals("com.dorvito.action.change.NewTHINKING")) {
				if (!Const.isSyning)
					ThinkingSyn();
			}
			if (action.equals("com.dorvito.action.change.NewICNOTE")) {
				if (!Const.isSyning)
					IcNoteSyn();
			}
			if (action
					.equals("com.dorvito.action.change.NewInsideNOTE")) {
				if (!Const.isSyning)
					InsideNoteSyn();
			}
			// ReConnect runs the reconnect on a pool thread, so the receiver returns at once.
			if (action.equals("action_reconnect")) {
				ReConnect();
			}
		}
		}
	};

	/**
	 * Uses the application context so static callers such as getMsgType can read resources without
	 * a service instance.
	 */
	public static String getStr(int res) {
		return BolaawApplication.getContext().getString(res);
	}
	
	/**
	 * Single slot: a later registration replaces the earlier callback, and connection changes are
	 * reported only to the latest.
	 */
	public void registerConnectionStatusCallback (IConnectionStatusCallback cb) {
		mConnectionStatusCallback =cb;
	}
	
	public void unRegisterConnectionStatusCallback () {
		mConnectionStatusCallback =null;
	}
	
	@Override
	public IBinder onBind(Intent intent) { 
		L.i(DorvitoService.class, "[SERVICE] onBind");
		String chatPartner = intent.getDataString();
		if(chatPartner != null){
			mIsBoundTo.add(chatPartner);
		}
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)
				&& TextUtils.equals(action, "com.dorvito.action.LOGIN")){
			mIsFirstLoginAction = true;
		} else {
			mIsFirstLoginAction = false;
		}
		// getHappyData blocks, so the happy loads are wrapped in a pool task; the other fetch
		// methods queue their own work.
		if (TextUtils.equals(action, "com.dorvito.action.HappyPIC")) {
			ThreadManager.getLongPool().execute(new Runnable() {
				
				@Override
				public void run() {
					getHappyData(USER_NAME,"DorvitoService[onBind]1");
				}
			});
		}
		if (TextUtils.equals(action, "com.dorvito.function.happy.action.HappyValuePIC")) {
			ThreadManager.getLongPool().execute(new Runnable() {
				
				@Override
				public void run() {
					getHappyData(HappyValueActivity.username,"DorvitoService[onBind]2");
				}
			});
		}
		if(!TextUtils.isEmpty(action)){
			if(TextUtils.equals(action, "com.dorvito.action.HappyPIC")){
				
			}
		}
		if(TextUtils.equals(action, "com.dorvito.action.ABO12")){
			getAbos(AboActivity.username);
		}
		if(TextUtils.equals(action, "com.dorvito.action.result_action")){
			getResults(ResultsActivity.username);
		}
		if(TextUtils.equals(action, "com.dorvito.action.GOAL")){
			getGoals(GoalActivity.username);
		}
		if(TextUtils.equals(action, "com.dorvito.action.THINKING")){
			getThinkings(ThinkingActivity.username);
		}
		if(TextUtils.equals(action, "com.dorvito.action.TODO")){
			getPlans(PlanActivity.username);
		}
		return mBinder;  
	}
	
	@Override
	public void onRebind(Intent intent) { 
		super.onRebind(intent);
		String chatPartner = intent.getDataString();
		if(chatPartner != null){
			mIsBoundTo.add(chatPartner);
		}
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)
				&& TextUtils.equals(action, "com.dorvito.action.LOGIN")){
			mIsFirstLoginAction = true;
		} else {
			mIsFirstLoginAction = false;
		}
		if (TextUtils.equals(action, "com.dorvito.action.HappyPIC")) {
			ThreadManager.getLongPool().execute(new Runnable() {
				
				@Override
				public void run() {
					getHappyData(USER_NAME,"DorvitoService[onRebind]1");
				}
			});
		}
		if (TextUtils.equals(action, "com.dorvito.function.happy.action.HappyValuePIC")) {
			ThreadManager.getLongPool().execute(new Runnable() {
				
				@Override
				public void run() {
					getHappyData(HappyValueActivity.username,"DorvitoService[onRebind]2");
				}
			});
		}
		if(!TextUtils.isEmpty(action)){
			if(TextUtils.equals(action, "com.dorvito.action.MAIN")){
				
			}
		}
		if(!TextUtils.isEmpty(action)){
			if(TextUtils.equals(action, "com.dorvito.action.HappyPIC")){
				
			}
		}
		if(TextUtils.equals(action, "com.dorvito.action.ABO12")){
			getAbos(AboActivity.username);
		}
		if(TextUtils.equals(action, "com.dorvito.action.result_action")){
			getResults(ResultsActivity.username);
		}
		if(TextUtils.equals(action, "com.dorvito.action.GOAL")){
			getGoals(GoalActivity.username);
		}
		if(TextUtils.equals(action, "com.dorvito.action.THINKING")){
			getThinkings(ThinkingActivity.username);
		}
		if(TextUtils.equals(action, "com.dorvito.action.TODO")){
			getPlans(PlanActivity.username);
		}
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		String chatPartner = intent.getDataString();
		if(chatPartner != null){
			mIsBoundTo.remove(chatPartner);
		}
		// Returning true asks the system to call onRebind, not onBind, when clients bind again.
		return true; 
    } 

	@Override
	public void onCreate() {
		super.onCreate();
		startBootService();
		EventBus.getDefault().register(this);
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		regTimeTick();
		// Static listener lists; adding this service makes onNetChange and the activity
		// resume/pause hooks reach it, and onDestroy removes it again.
		DorvitoBroadcastReceiver.mListeners.add(this);
		BaseActivity.mListeners.add(this);
		mActivityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		mPackageName = getPackageName();

		mPAlarmIntent = PendingIntent.getBroadcast(this, 0, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		registerReceiver(mAlarmReceiver, new IntentFilter(RECONNECT_ALARM), Utils.getPackegeName(), null);
		// Starts the polling thread unless one is already running in the process.
		ConnectListener();
		ThreadManager.getLongPool().execute(new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					getBasicData(); 
					PreferenceUtils.getPrefBoolean(DorvitoService.this, "isLogin", false);
				} catch (Exception e) {
				}
			} 
		 }); 
		getNowTime();
	}  
	
	@Override  
	public int onStartCommand(Intent intent, int flags, int startId) {
		mMainHandler.sendEmptyMessage(APP_ACTIVE);
		flags = START_STICKY;
		if(intent != null && intent.getAction() != null &&
				TextUtils.equals(intent.getAction(), "com.dorvito.action.BOOT_COMPLETED")) {
		String account = PreferenceUtils.getPrefString(this, "username","");
		String password = PreferenceUtils.getPrefString(this, "password", "");
		if(TextUtils.isEmpty(account)||TextUtils.isEmpty(password)){
			}else{
				Bl_Login(account,password,false);			
			}
		}
		
		// Removing before posting keeps a single monitorStatus pending however many starts arrive.
		mMainHandler.removeCallbacks(monitorStatus);
		mMainHandler.postDelayed(monitorStatus, 1000);
				
		// super.onStartCommand calls onStart, which re-registers the unlock receiver on each
		// start.
		startBootService();
		return super.onStartCommand(intent, flags, startId);  
	}   

	@Override
	public void onDestroy() {
		super.onDestroy();
		startBootService();
		EventBus.getDefault().unregister(this);
		DorvitoBroadcastReceiver.mListeners.remove(this);
		BaseActivity.mListeners.remove(this);
		
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// Cancels any pending reconnect alarm before its receiver is unregistered.
		am.cancel(mPAlarmIntent);	
		unregisterReceiver(mAlarmReceiver);
		unregisterReceiver(receiver);
		if (searchReceiver != null) {
			unregisterReceiver(searchReceiver);
			searchReceiver = null;
		}
		mListenerRunning = false;
		Const.isConnectListener = false;
		logout();
		// 被销毁后重新启动服务
		Intent localIntent = new Intent();     
        localIntent.setClass(this, DorvitoService.class);    
        Const.isImgSyning = false;
        startService(localIntent);     
	}
	
	/**
	 * Starts BootService only when Utils.isServiceRunning reports it is not running, so repeated
	 * calls from onCreate, onStartCommand and onDestroy start it at most once while it runs.
	 */
	private void startBootService() {
		boolean isRunning = Utils.isServiceRunning(this, BootService.class.getName()); 
		if (!isRunning) {
		Intent localIntent = new Intent(this,BootService.class);
        startService(localIntent); 
		}
        }
	
	@Override
	public void onStart(Intent intent, int startId) { 
        IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);   
        // 2147483647 is Integer.MAX_VALUE, the largest priority an IntentFilter accepts.
        localIntentFilter.setPriority(2147483647);   
        if (searchReceiver != null) {
        	unregisterReceiver(searchReceiver);
        }
        searchReceiver = new DorvitoReceiver();
        registerReceiver(searchReceiver, localIntentFilter);   
          
        super.onStart(intent, startId);   
	}   

	/**
	 * Logs in on a pool thread, doing nothing while the network is down. The server's answer picks
	 * the branch: true, false, logined, locked or isDelay; an exception reports a failure that may
	 * schedule a reconnect alarm.
	 */
	public void Bl_Login(final String account,final String password,final boolean isLogin) {
		if (NetUtil.isNetConned()) {
			ThreadManager.getLongPool().execute(new Runnable() {

				@Override
				public void run() {
					try {
						String result = UserManager.getInstance()
								.Login_For_Openfire(
										account,
										password,
										getApplication().getPackageName());
						// On success the state change is posted to the handler before further
						// loading; user info is fetched, and base data too when the sex table has
						// never synced (last time 0).
						if (result.equals("true")) {
							Const.isLogin = true;
							DorvitoService.this.postConnectionScuessed();
							getUserInfo();
							if (SexDAO.getInstance().getLastTime() == 0) {
								getBasicData();
							}
							Intent intent_main;
							if (isLogin) {
								// 主动登录
								intent_main = new Intent(
										"com.dorvito.action.LOGIN_SUCCESS");
							} else {
								// 自动登录
								intent_main = new Intent(
										"com.dorvito.hunlian.fragment1");
							}

							intent_main.putExtra("PackageName",
									Utils.getPackegeName());
							sendBroadcast(intent_main, Utils.getPackegeName());

							Const.isFirstLogin = false;

						} else if (result.equals("false")) {
							// Failed credentials broadcast LOGIN_FAIL and drop the static
							// connection so the polling loop opens a new one.
							Intent intent = new Intent(
									"com.dorvito.action.LOGIN_FAIL");
							intent.putExtra("PackageName",
									Utils.getPackegeName());
							Const.isLogin = false;
							sendBroadcast(intent, Utils.getPackegeName());
							XmppConnection.connection = null;
						} else if (result.equals("logined")) {
							// Shadows the isLogin parameter with the stored preference: when
							// already logged in locally an EventBus string is posted, otherwise
							// LOGINED is broadcast and the connection dropped.
							boolean isLogin = PreferenceUtils
									.getPrefBoolean(
											Utils.getContext(),
											"isLogin", false);
							if (isLogin) {
								EventBus.getDefault().post("logined");
							} else {
								Intent intent = new Intent(
										"com.dorvito.action.LOGINED");
								intent.putExtra("PackageName",
										Utils.getPackegeName());
								Const.isLogin = false;
								Utils.getContext().sendBroadcast(intent,
										Utils.getPackegeName());
								XmppConnection.connection = null;
							}
						} else if (result.equals("locked")) {
							EventBus.getDefault().post("locked");
						} else if (result.equals("isDelay")) {
							Intent intent = new Intent(
									"com.dorvito.action.LOGIN_DELAY");
							intent.putExtra("PackageName",
									Utils.getPackegeName());
							Const.isLogin = false;
							Utils.getContext().sendBroadcast(intent,
									Utils.getPackegeName());
							XmppConnection.connection = null;
						}
					} catch (Exception e) {
						// Joins the exception message and its cause on a second line, for example
						// "timeout" and "refused" give "timeout\nrefused".
						String message = e.getLocalizedMessage();
						if (e.getCause() != null) {
							message += "\n"
									+ e.getCause().getLocalizedMessage();
						}
						// Routed through the handler so connectionFailed runs on the handler's
						// thread and may schedule the backoff alarm.
						DorvitoService.this.postConnectionFailed(message);
						L.i(DorvitoService.class, "XMPPException in doConnect()"); 
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Account-switch variant: on true it loads base, happy, goal, ABO, plan and thinking data and
	 * VIP times for USER_NAME and posts action_change_user_suss; on false it posts
	 * action_change_user_fail. Exceptions are only printed, so this path never schedules a
	 * reconnect.
	 */
	public void Bl_Login(final String account,final String password) {
		if (NetUtil.isNetConned()) {
			ThreadManager.getLongPool().execute(new Runnable() {

				@Override
				public void run() {
					try {
						String result = UserManager.getInstance()
								.Login_For_Openfire(
										account,
										password,
										getApplication().getPackageName());

						// Server time is refreshed before the result is checked, so it runs for
						// every answer.
						getNowTime();
						if (result.equals("true")) {
							DorvitoService.this.postConnectionScuessed();
							getUserInfo();
							Const.isLogin = true;
							getBasicData();
							getHappyData(USER_NAME,"DorvitoService[Bl_Login]");
							getGoals(USER_NAME);
							
							getAbos(USER_NAME);
							getPlans(USER_NAME);
							getThinkings(USER_NAME);
							
							getAllVipTime();
							
							Const.isFirstLogin = false;
							
							EventBus.getDefault().post(
									"action_change_user_suss");
						} else if (result.equals("false")) {
							Const.isLogin = false;
							XmppConnection.connection = null;
							EventBus.getDefault().post(
									"action_change_user_fail");
						} else if (result.equals("logined")) {
							boolean isLogin = PreferenceUtils
									.getPrefBoolean(
											Utils.getContext(),
											"isLogin", false);
							if (isLogin) {
								EventBus.getDefault().post("logined");
							} else {
								Intent intent = new Intent(
										"com.dorvito.action.LOGINED");
								Const.isLogin = false;
								Utils.getContext().sendBroadcast(intent,
										Utils.getPackegeName());
								XmppConnection.connection = null;
							}
						} else if (result.equals("locked")) {
							EventBus.getDefault().post("locked");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	private void getAllVipTime() {
		UserManager.getInstance().getAllVipTimes();
	}

	/**
	 * Reports the last received message id for USER_NAME: the value stored under USER_NAME +
	 * "_msgID" is used when present, else the newest id in the local chat table, and the server's
	 * reply is returned.
	 */
	private String sendLastMessageId() {
		
		String msgID = PreferenceUtils.getPrefString(
				Utils.getContext(), USER_NAME+"_msgID", "");
		
		if(msgID.equals("")){
			msgID = getLastMessageId();
		}
		
		return UserManager.getInstance().submitMessageId(USER_NAME, msgID);
	}

	private String getLastMessageId() {

		String messageId = ChatMsgDAO.getInstance().getLastMessageId();
		
		return messageId;
	}
	
	/**
	 * Closes the connection on a pool thread and marks DISCONNECTED with reason LOGOUT, which
	 * cancels the reconnect alarm; the return value is always false.
	 */
	public boolean logout() {  
		ThreadManager.getLongPool().execute(new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					XmppConnection.getInstance().closeConnection();
				} catch (Exception e) {
				}
			}
		});
		connectionFailed(LOGOUT);
		return false;
    }  
	
	public boolean isAuthenticated() {  
		return false;
    }  
	
	public void clearNotifications(String Jid) {  
		clearNotification(Jid);
    }  
	
	/**
	 * Posts the failure to the handler so state and callback are only touched on its thread.
	 */
	private void postConnectionFailed(final String reason) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				connectionFailed(reason);
			}
		});
	}
	/**
	 * Any reason but LOGOUT notifies the callback; a login bind then stops there. With no network
	 * the alarm is cancelled; with network, stored credentials and reconnect enabled, an
	 * RTC_WAKEUP alarm is set mReconnectTimeout seconds ahead and the delay doubles.
	 */
	private void connectionFailed(String reason){
		L.i(DorvitoService.class, "connectionFailed: "+reason);
		mConnectedState = DISCONNECTED;
		if(TextUtils.equals(reason, LOGOUT)){
			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			am.cancel(mPAlarmIntent);
		}else{
			if(mConnectionStatusCallback !=null){
				mConnectionStatusCallback.connectionStatusChanged(mConnectedState, reason);
				if(mIsFirstLoginAction){
					return;
				}
			}
			if (!NetUtil.isNetConned()) {
				AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				am.cancel(mPAlarmIntent);
			} else {
				String account = PreferenceUtils.getPrefString(this, "username", "");
				String password = PreferenceUtils.getPrefString(this, "password", "");
				if(TextUtils.isEmpty(account)||TextUtils.isEmpty(password)){
					L.d("account = null || password = null");
					return;					
				}
				boolean autoReconnect = PreferenceUtils.getPrefBoolean(this, "reconnect", true);
				if (autoReconnect) {
					L.d("connectionFailed(): registering reconnect in "+mReconnectTimeout +"s");
					AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
					am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mReconnectTimeout * 1000, mPAlarmIntent);
					// Three failures in a row schedule alarms after 5, 10 and 20 seconds and leave
					// the next delay at 40.
					mReconnectTimeout *= 2;
					if(mReconnectTimeout >RECONNECT_MAXIMUM){
						mReconnectTimeout = RECONNECT_MAXIMUM;
					}
				} else {
					AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
					am.cancel(mPAlarmIntent);
				}
			}
		}
	}
	private void postConnectionScuessed(){
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				connectionScuessed();
			}
		});
	}
	/**
	 * Resets the backoff so the next failure waits 5 seconds again.
	 */
	private void connectionScuessed(){
		mConnectedState = CONNECTED;
		mReconnectTimeout = RECONNECT_AFTER;
		if(mConnectionStatusCallback !=null){
			mConnectionStatusCallback.connectionStatusChanged(mConnectedState, "");
		}
	}
	private void postConnecting(){
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				connecting();
			}
		});
	}
	/**
	 * Marks the in-progress state and reports it to the callback with an empty reason.
	 */
	private void connecting(){
		mConnectedState = CONNECTING;
		if(mConnectionStatusCallback !=null){
			mConnectionStatusCallback.connectionStatusChanged(mConnectedState, "");
		}
	}
	
	/**
	 * Posts under id 1, the same id as the private-chat notification, so each replaces the other;
	 * nothing happens while the app is in the foreground.
	 */
	public void updateServiceNotification(String message) {
		if (isBackground) {
			builder = new Notification.Builder(getApplicationContext())
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pendingIntent)
					.setWhen(System.currentTimeMillis());

			Intent i = new Intent(DorvitoService.this, MainActivity.class);
			// This MainActivity intent is set on the builder after pendingIntent, so it is the one
			// used on tap.
			PendingIntent intent = PendingIntent.getActivity(this, 0, i, 0);
			builder.setTicker(Utils.getAppString("app_name"));
			if (contentView == null) {
				contentView = new RemoteViews(getPackageName(),
						R.layout.custom_notification);
			}
			contentView.setTextViewText(R.id.title, Utils.getAppString("app_name"));
			builder.setContent(contentView);
			builder.setContentIntent(intent);
			notify = builder.build();
			// Plain assignment replaces any flags the builder set with FLAG_FOREGROUND_SERVICE
			// alone.
			notify.flags = Notification.FLAG_FOREGROUND_SERVICE;
			manager.notify(1, notify);
		}
	}

	/**
	 * Checks the package of the top task first; when that does not match, falls back to scanning
	 * processes for this package at IMPORTANCE_FOREGROUND. A null process list means not
	 * foreground.
	 */
	public boolean isAppOnForeground() {
		boolean isForeground = false;
		List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(1);
		if(taskInfos.size() >0 && TextUtils.equals(getPackageName(), taskInfos.get(0).topActivity.getPackageName())){
			isForeground = true;
		}else{
			List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
			if (appProcesses == null) {
				return false;
			}
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(mPackageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isForeground = true;
					break;
				}
			}
		}
		return isForeground;
	}
	
	/**
	 * True only when a top task exists and belongs to another package; an empty task list gives
	 * false.
	 */
	private boolean isAppInBackground(){
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		if(taskList !=null &&  !taskList.isEmpty()){
			ComponentName topActivity = taskList.get(0).topActivity;
			if(topActivity !=null && !topActivity.getPackageName().equals(getPackageName())){
				return true;
			}
		}
		return false;
	}

	
	/**
	 * While the app is in the foreground it drops foreground-service state, and
	 * stopForeground(true) also removes that notification, then checks again every second; once in
	 * the background it stops rescheduling until a resume, pause or start posts it again.
	 */
	Runnable monitorStatus = new Runnable() {
		
		@Override
		public void run() {
			try{
			mMainHandler.removeCallbacks(monitorStatus);
			if (!isAppOnForeground()) {
				L.i("app run in background...");
			} else {
				stopForeground(true);
				mMainHandler.postDelayed(monitorStatus, 1000);
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onNetChange() {
		System.out.println("---------onNetChange---------");
			if (!NetUtil.isNetConned()) {
				connectionFailed(NETWORK_ERROR);
			}else if(!isAuthenticated){
				String account = PreferenceUtils.getPrefString(this, "username", "");
				String password = PreferenceUtils.getPrefString(this, "password", "");
				if(TextUtils.isEmpty(account)||TextUtils.isEmpty(password)){
					return ;					
				}
				boolean autoReconnect = PreferenceUtils.getPrefBoolean(this, "reconnect", true);
				if(autoReconnect){
					System.out.println("--------------网络改变登录-------------------");
					Bl_Login(account,password,false);
					System.out.println("---------onNetChange----Bl_Login------");
				}
			}
	}
	
	@Override
	public void activityOnResume () {
		L.i("activity onResume ...");
		mMainHandler.post(monitorStatus);
	}
	
	@Override
	public void activityOnPause () {
		L.i("activity onPause ...");
		mMainHandler.postDelayed(monitorStatus, 1000);
	}

	@SuppressLint("HandlerLeak")
	public DorvitoService() {
		super();
		mMainHandler = new Handler() {
			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				// Draws the private-chat notification from the fields last written by
				// updateNotifi: with two or more senders it shows the sender count and no
				// per-message count; otherwise the nickname (chatType 0) or group name (chatType
				// 5) with a type label or the raw message, plus msgCount.
				if (msg.what == RING) {
					if (receiveTime == -1 || System.currentTimeMillis() - receiveTime >= 500) {
						int count = 0;
	                    Bitmap bitmap = (Bitmap)msg.obj;
						int iconId = R.drawable.ic_launcher;
						String msgTipsGap = "";
						String msgTips = "";
						contentView = new RemoteViews(getPackageName(),R.layout.custom_notification);
						if (perCount >= 2) {
							msgTips = "有" + perCount+ "个人发消息过来啦！";
							contentView.setTextViewText(R.id.title, Utils.getAppString("chat_new_message"));
							contentView.setTextViewText(R.id.content,"有"
									+ perCount + "个人发消息过来啦！");
							contentView.setTextViewText(R.id.count, "");
						} else {
							if (chatType == 0) {
								msgTipsGap = UserDAO.getInstance().getNickNameForUserName(chatName);
							} else if (chatType == 5) {
								msgTipsGap = ChatMsgDAO.getInstance().getGroupName(chatName);
							}
							
								// The same codes getMsgType names, except 16 and 17, which show
								// the raw message text here.
								if (msgType == 7 || msgType == 2
										|| msgType == 3 || msgType == 4
										|| msgType == 5 || msgType == 9
										|| msgType == 6 || msgType == 8
										|| msgType == 10 || msgType == 15
										|| msgType == 18 || msgType == 19
										|| msgType == 20 || msgType == 21
										|| msgType == 22 || msgType == 24
										|| msgType == 25 || msgType == 23) {
									contentView.setTextViewText(R.id.content,
											msgTipsGap + "："
													+ getMsgType(msgType));
								} else {
									contentView.setTextViewText(R.id.content,
											msgTipsGap + "：" + massage);
								}

								contentView.setTextViewText(R.id.count,
										msgCount + "条");
								msgTips += msgTipsGap;
								msgTips += "发消息过来啦！";
							contentView.setTextViewText(R.id.title, Utils.getAppString("chat_new_message"));
						}

						contentView.setTextViewText(R.id.time,DateUtil.now("HH:mm"));

						if(bitmap == null){
							contentView.setImageViewResource(R.id.image, R.drawable.default_icon);
						}else {
							contentView.setImageViewBitmap(R.id.image, bitmap);
						}
	
						// Vibration patterns alternate wait and buzz times, so 0, 200, 0, 200 is
						// two back-to-back 200 ms buzzes, about 400 ms.
						long[] vibrate = new long[] { 0, 200, 0, 200 };
						AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						// The default sound is left out while music is playing; vibration and
						// light are still applied.
						boolean musicActive = audioManager.isMusicActive();
						if (musicActive) {
							builder = new Notification.Builder(
									getApplicationContext())
									.setSmallIcon(iconId).setVibrate(vibrate)
									.setContentIntent(pendingIntent)
									.setWhen(System.currentTimeMillis())
									.setAutoCancel(true);
	
						} else {
							builder = new Notification.Builder(
									getApplicationContext())
									.setSmallIcon(iconId).setVibrate(vibrate)
									.setDefaults(Notification.DEFAULT_SOUND) // 设置默认声音
									.setContentIntent(pendingIntent)
									.setWhen(System.currentTimeMillis())
									.setAutoCancel(true);
						}
						builder.setTicker(msgTips);
						// 设置自定义View样式
						builder.setContent(contentView);
						notify = builder.build();
						notify.flags |= Notification.FLAG_AUTO_CANCEL;
						notify.ledARGB = Color.RED;
						notify.ledOnMS = 1000;// 开闪光时长
						notify.ledOffMS = 1000;// 关闪光时长
						notify.flags |= Notification.FLAG_SHOW_LIGHTS;
						manager.notify(1, notify);
						// 显示未读信息条数
	
						count = ChatMsgDAO.getInstance().getAllMsgCount();
						if (count <= 0)
							count = 0;
						else {
							count = Math.min(count, 99);
							count = Math.max(0, count);
						}
						ShortcutBadger.applyCount(DorvitoService.this, count);
					}
				} else if (msg.what == GROUP_RING) {
					// Group version of the RING branch: names are looked up for groupChatType 0 or
					// 4, the result is posted under id 2, and groupPendingIntent replaces the
					// builder's content intent.
					if (groupReceiveTime == -1 || System.currentTimeMillis() - groupReceiveTime >= 500) {
						int count = 0;
						Bitmap bitmap = (Bitmap)msg.obj;
						int iconId = R.drawable.ic_launcher;
						String msgTipsGap = "";
						String msgTips = "";
						contentView = new RemoteViews(getPackageName(),R.layout.custom_notification);
						if (groupPerCount >= 2) {
							msgTips = "有" + groupPerCount + "个人发消息过来啦！";
							contentView.setTextViewText(R.id.title, Utils.getAppString("chat_new_message"));
							contentView.setTextViewText(R.id.content,"有"
									+ groupPerCount + "个人发消息过来啦！");
							contentView.setTextViewText(R.id.count, "");
						} else {
							if (groupChatType == 0) {
								msgTipsGap = UserDAO.getInstance().getNickNameForUserName(groupChatName);
							} else if (groupChatType == 4) {
								msgTipsGap = ChatMsgDAO.getInstance().getGroupName(groupChatName);
							}
								contentView.setTextViewText(R.id.title, BolaawApplication.getContext().getString(R.string.chat_new_message));
								if (groupMsgType == 7
										|| groupMsgType == 2
										|| groupMsgType == 3
										|| groupMsgType == 4
										|| groupMsgType == 5
										|| groupMsgType == 6
										|| groupMsgType == 9
										|| groupMsgType == 8
										|| groupMsgType == 10
										|| groupMsgType == 15
										|| groupMsgType == 18
										|| groupMsgType == 19
										|| groupMsgType == 20
										|| groupMsgType == 21
										|| groupMsgType == 22
										|| groupMsgType == 24
										|| groupMsgType == 25 || groupMsgType == 23) {
									contentView.setTextViewText(
											R.id.content,
											msgTipsGap
													+ "："
													+ getMsgType(groupMsgType));
									
								} else {
									
									contentView.setTextViewText(R.id.content, msgTipsGap + "：" + groupMassage);
									
								}

								contentView.setTextViewText(R.id.count,
										msgGroupCount + "条");
								msgTips += msgTipsGap;
								msgTips += "发消息过来啦！";
						}
						contentView.setTextViewText(R.id.time,
								DateUtil.now("HH:mm"));
						if(bitmap == null){
							contentView.setImageViewResource(R.id.image, R.drawable.default_icon);
						}else {
							contentView.setImageViewBitmap(R.id.image, bitmap);
						}
						long[] vibrate = new long[] { 0, 200, 0, 200 };
						AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
						boolean musicActive = audioManager.isMusicActive();
						if (musicActive) {
							builder = new Notification.Builder(getApplicationContext())
									                .setSmallIcon(iconId)
													.setVibrate(vibrate)
													.setContentIntent(pendingIntent)
													.setWhen(System.currentTimeMillis())
													.setAutoCancel(true);
	
						} else {
							builder = new Notification.Builder(getApplicationContext())
									                       .setSmallIcon(iconId)
													       .setVibrate(vibrate)
													       .setDefaults(Notification.DEFAULT_SOUND) 
													       .setContentIntent(pendingIntent)
													       .setWhen(System.currentTimeMillis())
													       .setAutoCancel(true);
						}
	
						builder.setTicker(msgTips);
						
						// 设置自定义View样式
						builder.setContent(contentView);
						notify = builder.build();
						notify.flags |= Notification.FLAG_AUTO_CANCEL;
						notify.ledARGB = Color.RED;
						notify.ledOnMS = 1000;// 开闪光时长
						notify.ledOffMS = 1000;// 关闪光时长
						notify.flags |= Notification.FLAG_SHOW_LIGHTS;
						notify.contentIntent = groupPendingIntent;
						manager.notify(2, notify);
	
						count = ChatMsgDAO.getInstance().getAllMsgCount();
	
						if (count <= 0)
							count = 0;
						else {
							count = Math.min(count, 99);
							count = Math.max(0, count);
						}
						ShortcutBadger.applyCount(DorvitoService.this, count);
					}
				} else if (msg.what == APP_ACTIVE) {
					ThreadManager.getLongPool().execute(new Thread(){
						
						@Override
						public void run() {
							super.run();
							try 
							{
								String account = PreferenceUtils.getPrefString(
										DorvitoService.this,
										"username", "");
								String password = PreferenceUtils.getPrefString(
										DorvitoService.this,
										"password", "");
								if(TextUtils.isEmpty(account)||TextUtils.isEmpty(password)){
									return;					
								}
								
								isConnected = XmppConnection.connection.isConnected();
								isAuthenticated = XmppConnection.connection.isAuthenticated();
								
								Utils.isUserOnLine(account);
								
								if(XmppConnection.connection!=null){
									if(!isAuthenticated&&!isOnline){
										DorvitoService.this.Bl_Login(account,password,false);
										isAuthenticated = XmppConnection.connection.isAuthenticated();
										Utils.isUserOnLine(account);
									}
									if(isConnected&&isAuthenticated&&!isOnline){
										DorvitoService.this.ReConnect();
										isAuthenticated = XmppConnection.connection.isAuthenticated();
										Utils.isUserOnLine(account);
									}
									if(isConnected&&!isAuthenticated&&isOnline){
										DorvitoService.this.Bl_Login(account,password,false);
										isAuthenticated = XmppConnection.connection.isAuthenticated();
										Utils.isUserOnLine(account);
									}
								}

							} catch (Exception e) {
							}
						} 
					 }); 
				}
			}
		};

	}  
	
	/**
	 * Tick counter of the polling loop; it wraps back to 1 at 100 000 000.
	 */
	private int inc = 1;
	
	/**
	 * Starts at most one polling thread per process, guarded by Const.isConnectListener. Each pass
	 * sleeps 100 ms and confirms sent messages; every tenth pass, about once a second, handles
	 * connection and sync; the loop then sends the next offline message when fully online.
	 */
	public void ConnectListener(){
		if(!Const.isConnectListener){
			Const.isConnectListener=true;
		ThreadManager.getLongPool().execute(new Thread(){
			@Override
			public void run() {
				super.run();
					while(mListenerRunning){
				try 
				{
					sleep(100);
					//发送消息回来后才能发送下一条消息
					sendMsgSucc();
					// inc % 10 == 0 means ticks 10, 20, 30 and so on, roughly once per second
					// given the 100 ms sleep.
					if(inc%10==0)
					{
						boolean isLogin = PreferenceUtils.getPrefBoolean(DorvitoService.this, "isLogin", false);
						
				         // Refreshed once per second here and read by updateServiceNotification
				         // and sendPub.
				         isBackground = isBackground(getApplication());
				        
					if (isNetConn) {
						// Creates and opens the static connection when there is none and the
						// network is up.
						if (XmppConnection.connection == null && NetUtil.isNetConned()) {
							XmppConnection.getInstance();
							XmppConnection.openConnection();							
						}
				
						isConnected = XmppConnection.connection.isConnected();
						// After the first login, a fully dropped state (not connected, not
						// authenticated, not online) triggers a reconnect instead of a new login.
						if(!Const.isFirstLogin&&!isConnected&&!isAuthenticated&& !isOnline){
					    	ReConnect();
					    	System.out.println("------如果不是第一次登录，并且全部断开连接，则进行重连-----ReConnect--------");
					    }
								
								String account = PreferenceUtils.getPrefString(
										DorvitoService.this,
										"username", "");
								String password = PreferenceUtils.getPrefString(
										DorvitoService.this,
										"password", "");
								// Credentials are read each second so a change of stored account
								// is seen without restarting the loop.
								isAuthenticated = XmppConnection.connection.isAuthenticated();
								if(TextUtils.isEmpty(account)||TextUtils.isEmpty(password)){
								}else{
								if(!isOnline){
									Utils.isUserOnLine(account);
								}

								//inc==10这个是为了第一下就登录成功
									if (inc == 10 || inc % 50 == 0) {
								//没有连接就根据条件登录
									if(XmppConnection.connection!=null){
								if(!isAuthenticated&& !isOnline){
									Bl_Login(account,password,false);
									System.out.println("---------ConnectListener-1---Bl_Login------");
									isAuthenticated = XmppConnection.connection.isAuthenticated();
									Utils.isUserOnLine(account);
								}
								//如果是正常登录上，则进行重连，不需要在登录
								if (isConnected && isAuthenticated) {
									if(!isOnline){
										ReConnect();
										System.out.println("---------ConnectListener-2---ReConnect------");
										isAuthenticated = XmppConnection.connection.isAuthenticated();
										Utils.isUserOnLine(account);
									}
								}
								//强制下线
								if(isConnected && !isAuthenticated && isOnline){
									Bl_Login(account,password,false);
									System.out.println("---------ConnectListener-3---Bl_Login------");
									isAuthenticated = XmppConnection.connection.isAuthenticated();
									Utils.isUserOnLine(account);
								}
									}
							}
									}
								
							// Inside the once-a-second block this matches every 310th tick, about
							// every 31 seconds, while pingStart is false.
							if (inc%(PING_DELAY/100) == 0&& !pingStart)
									Utils.isUserOnLine(account);
							// Any missing part of the online state re-arms room joining and
							// receiver setup for when the link comes back.
							if (!isConnected || !isAuthenticated || !isOnline) {
								Const.canJoinRoom = true;
								isJoinRoom = false;
								isInitRecevier = true;
							}
							if (isConnected && isAuthenticated&&isOnline) {
								if(Const.canJoinRoom)
								{
									
										Const.canJoinRoom = false;
									
								}
								// Const.isGetMSG requests one report of the last message id; the
								// server reply is kept in Const.lastOffLineMsgID and the flag
								// cleared.
								if (Const.isGetMSG) {
									
										Const.lastOffLineMsgID = sendLastMessageId();
										Const.isGetMSG = false;
								}
							}
								
							boolean loginSuc = Const.loginSuc;
								// While logged in and no send holds Const.isSyning, local changes
								// of every module are pushed, modules whose activity set isOnLine
								// are fetched once and the flag cleared, and the full fetch runs
								// once per Const.openCheckMsgID.
								if (isLogin) {
									if (!Const.isSyning) {
										BolaawSyn();
										if (GoalActivity.isOnLine) {
											getGoals(GoalActivity.username);
											GoalActivity.isOnLine = false;
										}
										if (ThinkingActivity.isOnLine) {
											getThinkings(ThinkingActivity.username);
											ThinkingActivity.isOnLine = false;
										}
										if (PlanActivity.isOnLine) {
											getPlans(PlanActivity.username);
											PlanActivity.isOnLine = false;
										}
										if (AboActivity.isOnLine) {
											getAbos(AboActivity.username);
											AboActivity.isOnLine = false;
										}
										if (ResultsActivity.isOnLine) {
											getResults(ResultsActivity.username);
											ResultsActivity.isOnLine = false;
										}
										//只有登录上才获取所有
										if (!TextUtils.isEmpty(USER_NAME)) {
											// The full fetch reopens sending and clears
											// Const.isSyning, which lets sendOffLineMsg start.
											if(!Const.isOffLining){
												if(Const.openCheckMsgID){
													Const.openCheckMsgID = false;
													getAllUserInfo();
													getUserFriends();
													getBasicConfigAndModules();
													getHappyData(USER_NAME,"DorvitoService[isLogin]");
													getGoals(USER_NAME);
													getAbos(USER_NAME);
													getResults(USER_NAME);
													getPlans(USER_NAME);
													getThinkings(USER_NAME);
													getTTDteams(USER_NAME);
													getTTDtodos(USER_NAME);
													getAllVipTime();
													getUserAllRooms();
													getLectures();
													canSendMsg = true;
													Const.isSyning = false;
													// With no rooms known, room joining is marked done
													// and msg_list_update is broadcast so the message
													// list refreshes.
													if(XmppConnection.getInstance().AllRooms.size() ==0){
														isJoinRoom = true;
														Utils.getContext().sendBroadcast(new Intent("msg_list_update"));
													}												
												}												
											}
										} 
									}
									// Story sync runs each second while allowed by
									// Const.canSynStroy and the network is up.
									if (NetUtil.isNetConned()&&Const.canSynStroy) {
										UserManager.getInstance().synBolaawStory();
									}
								} //isLogin
								if(isConnected&&isAuthenticated&&isOnline||!isLogin||inc%100==0)
									{
										}
				} else {
					// When isNetConn is false and the network is down, story sync is re-enabled
					// for later.
					if(!NetUtil.isNetConned()&&!Const.canSynStroy)
					{
						Const.canSynStroy = true;
					}
					if(isLogin&&inc%100==0)
					{
						
					}
				}//isNetConn
					}
					// Runs every tick, outside the once-a-second block, so a confirmed send is
					// followed by the next one within about 100 ms.
					if(isConnected&&isAuthenticated&&isOnline&&XmppConnection.connection!=null&&!XmppConnection.connection.isAnonymous()&&canSendMsg)
					{
						sendOffLineMsg();
					}
					// Wrapping at 100 000 000 keeps the counter far from int overflow; inc == 10
					// matches only once per cycle.
					inc++;
					if(inc==100000000)
					 inc=1;
			} catch (Exception e) {
				e.printStackTrace();
			}
					}
					}
		 }); 
		}
	}
	
	/**
	 * Sends one offline message per call: the queue is reloaded from the database when empty,
	 * element 0 is sent, Const.isSyning set and canSendMsg cleared until sendMsgSucc confirms it,
	 * and a 3-second timer started.
	 */
	private void sendOffLineMsg() {
		boolean isSyning = Const.isSyning;
		try {
			if(!isSyning){
			// Reloading only when empty keeps a message already in flight at element 0 until
			// sendMsgSucc removes it.
			if (!Const.isSyning && sendMsgList.size() == 0) {
				sendMsgList = ChatMsgDAO.getInstance().getOffMsg();
			}
			if (sendMsgList.size() > 0) {
				Const.isSyning = true;
				canSendMsg = false;
				ChatItem chat = sendMsgList.get(0);
				// Type 1 messages have emoji removed by EmojiFilter before they go out.
				if (chat.msgType == 1) {
					chat.msg = EmojiFilter.filterEmoji(chat.msg);
				}
				// Types 8, 24 and 7 whose text contains "storage" go through the file path in
				// ChatManager; everything else is sent with msgType as an extra property.
				if (chat.msgType == 8 || chat.msgType == 24 || chat.msgType == 7) {
					if (chat.msg.contains("storage")) {
						// 处理文件
						ChatManager.getInstance().sendOffFileToServ(chat);							
					} else {
						XmppConnection
								.getInstance()
								.sendMsg(chat.chatType, chat.msg,
										new String[] { "msgType" },
										new Object[] { chat.msgType },
										chat.chatName, chat.id);
					}
				} else {
					XmppConnection.getInstance().sendMsg(chat.chatType, chat.msg,
							new String[] { "msgType" },
							new Object[] { chat.msgType }, chat.chatName,
							chat.id);
				}
				
				// If no confirmation cancels it, the timer sets isSendSucc after 3 seconds so
				// sendMsgSucc can confirm by position.
				startMsgTimer();
			}// if
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs XmppConnection.reconnect on a pool thread; exceptions are printed and the caller is not
	 * told.
	 */
	public void ReConnect() {
		ThreadManager.getLongPool().execute(new Thread(){
			@Override
			public void run() {
				super.run();
				try 
				{
					XmppConnection.getInstance().reconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		 });
	}
	
	/**
	 * Asks UserManager for the server time on a pool thread; errors are printed only.
	 */
	public void getNowTime() {
		ThreadManager.getLongPool().execute(new Thread(){
			
			@Override
			public void run() {
				super.run();
				try 
				{
					UserManager.getInstance().getNowTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		 });
	}
	
	/**
	 * Posts a MoveChess command with mv, toUser and fromUser to the chess servlet on a pool
	 * thread; failures are ignored.
	 */
	public void moveChess(final String player,final int mv) {
		ThreadManager.getLongPool().execute(new Thread(){
			
			@Override
			public void run() {
				super.run();
				try 
				{
					BlCommObj comm = new BlCommObj();
					comm.addAttribute("mv", mv+"");
					comm.addAttribute("Bolaaw","MoveChess");
					comm.addAttribute("toUser", player);
					comm.addAttribute("fromUser",USER_NAME);
					HttpRequest.sendPost(
							DorvitoService.SERVLET_URL+"chess", "type=ChessMSG&jsonStr="
									+ comm.toString());
				} catch (Exception e) {
				}
			} 
		 });
	}

	/* 判断程序是否在后台 */
	public static boolean isBackground(Context context) {
		// Finds this package's process and reports true unless its importance is FOREGROUND; no
		// matching process gives false.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// 获取运行的application
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	/*
	 * 获取登录用户的详细信息
	 */
	public static void getUserInfo() {
		// Fetches profile and permission data for USER_NAME, clears the cached room members, then
		// reloads members for each room XmppConnection knows.
		ThreadManager.getLongPool().execute(
				new Runnable() {

					@Override
					public void run() {
						UserManager.getInstance()
								.getUserInfoFromServer(USER_NAME,"DorvitoService_getUserInfo");
						UserManager.getInstance().getCenterPermission();
						UserManager.getInstance().getGroupPermission();
						UserManager.getInstance().getSingePermission();
						UserManager.getInstance().getDelChat();
						// Clearing first means members of rooms that no longer exist do not stay
						// cached.
						MemberDAO.getInstance().clear();
						List<Room> rooms = XmppConnection.getInstance().getAllRooms();
						if(rooms.size()>0){
							for(int i = 0;i<rooms.size();i++){
								Room room = rooms.get(i);
								UserManager.getInstance().getRoomMembersFromServer(room.roomName);
							}
						}
					}
				});
	}
/*
 * 获取必要的初始化数据
 */
	public void getBasicData() {
		
		// Blocking call; onCreate wraps it in a pool task and Bl_Login runs it on its login
		// thread.
		BasicManager.getInstance().getBasicData(); 
		System.out.println("***CalawaService****getBasicData*****一次性请求获取数据*******");
	}
	
	public void getBaseData() {
		// Each table is fetched one after another on the caller's thread.
		BasicManager manager = BasicManager.getInstance();
		manager.getBasicConfig();
		manager.getCountryFromWeb();
		manager.getSexFromWeb();
		manager.getShapeFromWeb();
		manager.getCharacterFromWeb(); 
		manager.getSportFromWeb();
		manager.getEducationFromWeb();
		manager.getMaritalFromWeb();
		manager.getMonthlyFromWeb();
		manager.getHouseFromWeb();
		manager.getCarFromWeb();
		manager.getIndustryFromWeb();
		manager.getHowMaritalFromWeb();
		manager.getSmokeFromWeb();
		manager.getDrinkFromWeb();
		manager.getHaveChildRenFromWeb();
		manager.getWantChildrenFromWeb();
		manager.getNationFromWeb();
		manager.getConstellationFromWeb();
		manager.getMovieFromWeb();
		manager.getMusicFromWeb();
		manager.getPetFromWeb();
		manager.getHouseWordFromWeb();
		manager.getTemperFromWeb();
		manager.getCompanySizeFromWeb();
		manager.getCompanyTypeFromWeb();
		manager.getFunctionFromWeb();
		manager.getExperienceFromWeb();
		manager.getProfessionFromWeb();
	}

	public void getHappyData(final String username,final String from) {
		try {
			// Blocking; broadcasts go out only when HappyManager returns true.
			boolean result = HappyManager.getInstance().getHappyData(username,from);
			if(result){
				// The current user's data refreshes the picture and plate views; another user's
				// data refreshes the happy value view.
				if(USER_NAME.equals(username)){
					Intent intent1 = new Intent("com.dorvito.action.HappyPIC");
					sendBroadcast(intent1,Utils.getPackegeName());
					Intent intent2 = new Intent("com.dorvito.action.HappyPlate");
					sendBroadcast(intent2,Utils.getPackegeName());
				}else{
					Intent intent3 = new Intent("com.dorvito.function.happy.action.HappyValuePIC");
					sendBroadcast(intent3,Utils.getPackegeName());
				}
				System.out.println("*******getHappyData*****完成获取开心指数数据***********");
			}				
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public void addHappyDate(final String username,final HappyBaseItem hBase,
			final HappyValueItem hValue,final YYXLItem yx) {
		// Success broadcasts the score and picture actions, while false or an exception broadcasts
		// HappyScore_Faile, so listeners always get an answer.
		ThreadManager.getLongPool().execute(new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					boolean result = HappyManager.getInstance().addHappy(username, hBase, hValue, yx);
					if (result) {
						Intent intent1 = new Intent("com.dorvito.action.HappyScore");
						sendBroadcast(intent1, Utils.getPackegeName());
						Intent intent2 = new Intent("com.dorvito.action.HappyPIC");
						sendBroadcast(intent2, Utils.getPackegeName());
					}else{
						Intent intent = new Intent("com.dorvito.action.HappyScore_Faile");
						sendBroadcast(intent,Utils.getPackegeName());
					}
				} catch (Exception e) {
					Intent intent = new Intent("com.dorvito.action.HappyScore_Faile");
					sendBroadcast(intent,Utils.getPackegeName());
				}
			}
		});
	}

	/**
	 * Pushes added then edited goals only; GoalSyn also pushes deletions.
	 */
	public void setGoalData() {
		ThreadManager.getLongPool().execute(new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					GoalManager.getInstance().synAdd();
					GoalManager.getInstance().synEdit();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Loads one goal by id and then broadcasts the GOAL action; if the load throws, nothing is
	 * broadcast.
	 */
	public void getGoalForID(final String goal_id) {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					GoalManager.getInstance().getGoalForID(goal_id);
					Intent intent = new Intent("com.dorvito.action.GOAL");
					sendBroadcast(intent, Utils.getPackegeName());
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Static so callers without an instance can refresh config and modules; errors are swallowed.
	 */
	public static void getBasicConfigAndModules() {
		ThreadManager.getLongPool().execute(new Thread() {

			@Override
			public void run() {
				super.run();

				try {
					BasicManager.getInstance().getBasicConfig();
					UserManager.getInstance().getModules();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Runs on the polling thread, and the first call blocks that pass for one second. Each
	 * module's push is queued separately on the pool, so modules may run concurrently, while
	 * within a module add, edit and delete keep that order.
	 */
	public void BolaawSyn() {
		if (isFirstSyn) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isFirstSyn = false;
		}
		synUserInfo();
		GoalSyn();
		AboSyn();
		ResultSyn();
		PlanSyn();
		ThinkingSyn();
		synTTDteam();
		IcNoteSyn();
		InsideNoteSyn();
		
	}

	/**
	 * Pushes local ABO adds, edits and deletes in that order; errors are printed.
	 */
	public void AboSyn() {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					AboManager.getInstance().synAdd();
					AboManager.getInstance().synEdit();
					AboManager.getInstance().synDel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void ResultSyn() {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					ResultsManager.getInstance().synAdd();
					ResultsManager.getInstance().synEdit();
					ResultsManager.getInstance().synDel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fetches ABO changes since the last sync and broadcasts ABO12 only when the manager returns
	 * true.
	 */
	public void getAbos(final String username) {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					boolean result = AboManager.getInstance().synForWebChangeForLastTime(username);
					if(result){
						Intent intent = new Intent("com.dorvito.action.ABO12");
						sendBroadcast(intent, Utils.getPackegeName());
						System.out.println("***CalawaService****getAbos*****完成获取ABO数据*******");
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	public void getResults(final String username) {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					boolean result = ResultsManager.getInstance().synForWebChangeForLastTime(username);
					if(result){
						Intent intent = new Intent("com.dorvito.action.result_action");
						sendBroadcast(intent, Utils.getPackegeName());
						System.out.println("***CalawaService****getResults*****完成获取结果数据*******");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void getAboForID(final String abo_id) {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					AboManager.getInstance().getAboForID(abo_id);
					Intent intent = new Intent("com.dorvito.action.NewAbo");
					sendBroadcast(intent, Utils.getPackegeName());
				} catch (Exception e) {
				}
			}
		});
	}

	public void ThinkingSyn() {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					ThinkingManager.getInstance().synAdd();
					ThinkingManager.getInstance().synEdit();
					ThinkingManager.getInstance().synDel();
				} catch (Exception e) {
				}
			}
		});
	}
	
	public void getThinkings(final String username) {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try { 
					boolean result = ThinkingManager.getInstance().synForWebChangeForLastTime(username);
					if(result){
						Intent intent = new Intent("com.dorvito.action.THINKING");
						sendBroadcast(intent, Utils.getPackegeName());
						System.out.println("***CalawaService****getThinkings*****完成获取悟记数据*******");
					}
				} catch (Exception e) {
				}
			}
		});
	}

	public void getThinkingForID(final String thinking_id) {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					ThinkingManager.getInstance().getThinkingForID(thinking_id);
					Intent intent = new Intent("com.dorvito.action.NewThinking");
					sendBroadcast(intent, Utils.getPackegeName());
				} catch (Exception e) {
				}
			}
		});
	}

	public void PlanSyn() {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					PlanManager.getInstance().synAdd();
					PlanManager.getInstance().synEdit();
					PlanManager.getInstance().synDel();
				} catch (Exception e) {
				}
			}
		});
	}
	
	public void GoalSyn() {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					GoalManager.getInstance().synAdd();
					GoalManager.getInstance().synEdit();
					GoalManager.getInstance().synDel();
				} catch (Exception e) {
				}
			}
		});
	}
	
	public void getGoals(final String username) {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					boolean result = GoalManager.getInstance().getGoalDataForLastTime(username);
					if(result){
						// getPlans broadcasts the same action, so one receiver refreshes for both.
						Intent intent = new Intent("com.dorvito.action.TODO"); // 目标的也用日记的通知
						sendBroadcast(intent, Utils.getPackegeName());
						System.out.println("***CalawaService****getGoals*****完成获取目标数据*******");
					}
				} catch (Exception e) {
				}
			}
		});
	}

	public void getPlans(final String username) {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					boolean result = PlanManager.getInstance().getPlanDataForLastTime(username);
					if(result){
						Intent intent = new Intent("com.dorvito.action.TODO");
						sendBroadcast(intent, Utils.getPackegeName());
						System.out.println("***CalawaService****getPlans*****完成获取日记数据*******");
					}
				} catch (Exception e) {
				}
			}
		});
	}

	public void getPlanForID(final String todo_id) {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					PlanManager.getInstance().getPlanForID(todo_id);
					Intent intent = new Intent("com.dorvito.action.NewTodo");
					sendBroadcast(intent, Utils.getPackegeName());
				} catch (Exception e) {
				}
			}
		});
	}
	
	public void IcNoteSyn() {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					IcNoteManager.getInstance().synAdd();
					IcNoteManager.getInstance().synEdit();
					IcNoteManager.getInstance().synDel();
				} catch (Exception e) {
				}
			}
		});
	}
	
	public void InsideNoteSyn() {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					InsideNoteManager.getInstance().synAdd();
					InsideNoteManager.getInstance().synEdit();
					InsideNoteManager.getInstance().synDel();
				} catch (Exception e) {
				}
			}
		});
	}

	public void getTTDteams(final String username) {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					boolean result = TTDManager.getInstance().getTTDTeams(username);
					if(result){
						Intent intent = new Intent(Const.TTD_TEAM_ACTIVITY_ACTION);
						sendBroadcast(intent, Utils.getPackegeName());
						System.out.println("***CalawaService****getTTDteams*****完成获取TTD团队数据*******");
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	public void getTTDtodos(final String username) {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					boolean result = TTDManager.getInstance().getTTDTodos(username);
					if(result){
						Intent intent = new Intent(Const.TTD_TODO_ACTIVITY_ACTION);
						sendBroadcast(intent, Utils.getPackegeName());
						System.out.println("***DorvitoService****getTTDtodos*****完成获取TTD todo数据*******");
					}
				} catch (Exception e) {
				}
			}
		});
	}

	public void synTTDteam() {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					TTDManager.getInstance().synTodoEdit();
					TTDManager.getInstance().synTeamEdit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Reports the last message id for the full JID; with USER_NAME "u1" and RESOURCE "r1" the JID
	 * is "u1@localhost/r1". An empty id or resource makes it return without a request.
	 */
	public static void sendLastMsgID(final String lastMsgID) {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				try {
				if(lastMsgID.equals("") || DorvitoService.RESOURCE.equals(""))
					return;
				String userJID = DorvitoService.USER_NAME+"@localhost/"+DorvitoService.RESOURCE;
				BlJSON json = new BlJSON();
				
				json.addAttribute("userJID", userJID);
				json.addAttribute("lastMsgID", lastMsgID);
				
				HttpRequest.sendPost(DorvitoService.SERVLET_URL+"chat", "type=setLastMsgID&jsonStr="+json.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	});
}
	
	public void getAllUserInfo(){
		// Pending profile edits are stored as preferences; null means none pending for that field.
		String intro = PreferenceUtils.getPrefString(Utils.getContext(), "intro", null);
		String goal = PreferenceUtils.getPrefString(Utils.getContext(), "goal", null);
		String whatdo = PreferenceUtils.getPrefString(Utils.getContext(), "whatdo", null);
		// Runs only when no edit is pending; synUserInfo calls this after uploading and clearing
		// them.
		if(intro==null && goal == null && whatdo == null){
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					List<String> usernameList = UserDAO.getInstance().getAllUser();
					String accounts="";
					for(String username:usernameList){
						accounts += username+",";
					}
					// Drops the trailing comma, so [a, b] becomes "a,b"; an empty list makes
					// substring throw, which is caught and printed.
					UserManager.getInstance().getUsers(accounts.substring(0, accounts.length()-1));
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("***CalawaService****getAllUserInfo*****完成获取所有用户资料*******");
			}
		});
		}
	}
	
	/**
	 * Loads the user's rooms through ChatManager on a pool thread.
	 */
	public void getUserAllRooms() {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					ChatManager.getInstance().getUserAllRooms(DorvitoService.USER_NAME);
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("***CalawaService****getUserAllRooms*****完成获取所有房间******");
			}
		});
	}
	
	public void getLectures() {
			ThreadManager.getLongPool().execute(new Thread() {
				
				@Override
				public void run() {
					super.run();
					try {
						MediaManager.getInstance().synForWebChangeForLastTime();
					} catch (Exception e) {
						e.printStackTrace();
					}
					System.out.println("***CalawaService****getLectures*****完成获取讲座******");
				}
			});
	}
	
	public void getUserFriends() {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					UserManager.getInstance().getFriendsFromServer(DorvitoService.USER_NAME);
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("***CalawaService****getUserFriends*****完成获取所有好友******");
			}
		});
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void sendPub(final Event event) {
		// Runs on the main thread via EventBus; the video invite is re-posted as
		// action_open_video_chat_on_main for MainActivity.
		if (event.action.equals("action_video_chat_invite_on_service")) {
			// In the background MainActivity is started first and the event re-posted 500 ms
			// later, giving the activity time to come up; in the foreground it is re-posted at
			// once.
			if (isBackground) {
				Intent intent = new Intent(getBaseContext(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplication().startActivity(intent);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						event.action = "action_open_video_chat_on_main";
						EventBus.getDefault().post(event);
					}
				}, 500);
			}else{
				event.action = "action_open_video_chat_on_main";
				EventBus.getDefault().post(event);
			}
			// The screen is woken in both cases so the incoming call is visible.
			openScreen();
		}
	}
	
	private void openScreen() {
		// With the screen off, a bright wake lock with ACQUIRE_CAUSES_WAKEUP turns it on;
		// releasing it at once leaves the screen under its normal timeout.
		PowerManager powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = powerMgr.isScreenOn();
		if (!isScreenOn) {
			int flags = PowerManager.ACQUIRE_CAUSES_WAKEUP
					| PowerManager.SCREEN_BRIGHT_WAKE_LOCK;
			PowerManager.WakeLock wl = powerMgr.newWakeLock(flags, "bright");
			wl.acquire();
			wl.release();
		}
	}
	
	public void synUserInfo() {
		ThreadManager.getLongPool().execute(new Thread() {
			
			@Override
			public void run() {
				super.run();
				try {
					// Only non-null pending fields are copied into the User sent to the server.
					String intro = PreferenceUtils.getPrefString(Utils.getContext(), "intro", null);
					String goal = PreferenceUtils.getPrefString(Utils.getContext(), "goal", null);
					String whatdo = PreferenceUtils.getPrefString(Utils.getContext(), "whatdo", null);
					boolean result = false;
					User mUser = null;
					if(intro !=null || goal !=null || whatdo !=null)
					{
						mUser = new User();
						mUser.username=USER_NAME;
						if (intro!=null)
							 mUser.intro=intro;
						if (goal!=null)
							 mUser.goal=goal;
						if (whatdo!=null)
							 mUser.whatdo=whatdo;
					}
					if(mUser!=null){
					 result = UserManager.getInstance().submitUserInfoToServer(mUser);
					// Only a successful upload clears the pending fields, so a failed one is
					// retried on the next sync.
					if (result) {
						PreferenceUtils.setPrefString(Utils.getContext(), "intro", null);
						PreferenceUtils.setPrefString(Utils.getContext(), "goal", null);
						PreferenceUtils.setPrefString(Utils.getContext(), "whatdo", null);
						System.out.println("--等用户资料修改完后再去获取全部用户资料-------------");
						getAllUserInfo();
					}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Starts the send timeout: after 3 seconds without stopMsgTimer it checks online state and
	 * sets isSendSucc.
	 */
	public static void startMsgTimer(){
		System.out.println("---------startMsgTimer----执行---");
		msg_timer = new Timer();
		msg_timer.schedule(new TimerTask() {  
	        @Override  
	        public void run() {
	        	System.out.println("---------startMsgTimer----延时执行了内部事务---");
	        	stopMsgTimer();
	        	// Runs on the Timer thread, so isSendSucc is written there and read by the polling
	        	// thread.
	        	Utils.isUserOnLine(USER_NAME);
	        	isSendSucc = true;
	        }  
				}, 3000);
	}

	/**
	 * Called by sendMsgSucc once a message is confirmed and by the timer itself when it fires.
	 */
	public static void stopMsgTimer() {  
        if (msg_timer!=null) {  
        	msg_timer.cancel();  
        	msg_timer=null;  
        }  
        System.out.println("----stopMsgTimer--消息成功发送----");
    }
	    
	    /**
	     * Runs every tick: pending sends are matched with server acknowledgements by message_id,
	     * and each match is marked sent (sendState 0) with the server's date. The last match
	     * becomes tChat; it is then removed from all three lists, listeners are told, and sending
	     * reopens.
	     */
	    private void sendMsgSucc() {
	    	ChatItem tChat = null;
			// Only entries present in both lists are considered; an acknowledgement with no
			// pending entry is left for the position fallback.
			if (tempSendMsgList.size() > 0&&tempSuccMsgList.size() > 0) {
				for (int i = 0; i < tempSuccMsgList.size(); i++) {
					ChatItem msg = tempSuccMsgList.get(i);
					 for (int j = 0; j < tempSendMsgList.size(); j++) {
						 ChatItem tempChat = tempSendMsgList.get(j);
						if (msg.message_id.equals(tempChat.message_id)) {
							tempChat.sendState = 0;
							tempChat.sendDate = msg.sendDate;
							ChatMsgDAO.getInstance().updateChatMsg(tempChat);
							tChat = tempChat;
				    		break;
						}
					}
				}
			}
			// 已成功但发送队列已清空时，用离线队列首条消息的id更新
							if (isSendSucc&&tempSendMsgList.size() == 0&&tempSuccMsgList.size()>0&&sendMsgList.size()>0) {
								ChatItem tempChat = tempSuccMsgList.get(0);
								ChatItem sendChat = sendMsgList.get(0);
								tempChat.id = sendChat.id;
								ChatMsgDAO.getInstance().updateChatMsg(tempChat);
								isSendSucc = false;
								tChat = tempChat;
							}
				// tChat stays null when neither path matched, leaving the timer and gates as they
				// are.
				if (tChat != null) {
				//找到消息id了，那么就把sendMsgList中的删除
				stopMsgTimer();
				// remove(i--) steps back one index so the element shifted into slot i is checked
				// next.
				for(int i=0;i<sendMsgList.size();i++)
			    {
			    	ChatItem chat = sendMsgList.get(i);
			    	if(chat.id==tChat.id)
			    	sendMsgList.remove(i--);
			    }
				for(int i=0;i<tempSuccMsgList.size();i++)
			    {
			    	ChatItem chat = tempSuccMsgList.get(i);
			    	if(chat.message_id.equals(tChat.message_id))
			    	tempSuccMsgList.remove(i--);
			    }
				for(int i=0;i<tempSendMsgList.size();i++)
			    {
			        
			    	ChatItem chat = tempSendMsgList.get(i);
			    	if(chat.id==tChat.id)
			    	tempSendMsgList.remove(i--);
			    }
				// Voice messages (type 8) also post an EventBus event so the voice UI can react.
				if(tChat.msgType==8){
					Event event = new Event();
					event.action = "chat_voice_sent_successfully";
					EventBus.getDefault().post(event);
				}
				Intent intent = new Intent();
				// Chat type 0 is single chat, 5 and 4 pick the other count actions, and any other
				// type broadcasts an intent with no action.
				if (tChat.chatType == 0) // 单聊
					intent.setAction("singer_chat_msg_count");
				else
					if (tChat.chatType == 5) {
						intent.setAction("chat_msg_count");
					} else
						if (tChat.chatType == 4) {
							intent.setAction("group_chat_msg_count");
						}
				BolaawApplication.getInstance().sendBroadcast(intent, Utils.getPackegeName());
				
				// Releases the send gate so sendOffLineMsg may send the next queued message on the
				// next tick.
				Const.isSyning = false;
				canSendMsg = true;
				}
		}

		public void 线程备用(final String username) {
			ThreadManager.getLongPool().execute(new Thread() {
				
				@Override
				public void run() {
					super.run();
				}
			});
		}
}
