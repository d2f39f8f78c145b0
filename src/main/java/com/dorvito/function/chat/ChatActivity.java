/*
 * Runs one chat screen for a single, group or center conversation. It loads the stored messages
 * for chatName into a ChatAdapter and lets the user send text, voice, images, videos, shared
 * records, lectures and files. Every outgoing message goes through sendMsg, which hands the
 * content and a numeric message type to XmppConnection.saveOfflineMsg on a pool thread; the list
 * is then rebuilt by initData when one of the registered broadcasts arrives. Background work
 * (voice upload, paging, file-transfer polling, account checks) reports back through the handler's
 * message codes, runOnUiThread or EventBus events delivered on the main thread. A file transfer's
 * state lives inside its chat message as a SendFileItem string keyed by accpet_id, which the send
 * tasks, the pending incoming requests in fileRequestList and updateTransferFile all use to find
 * it.
 */
package com.dorvito.function.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.dorvito.R;
import me.leolin.shortcutbadger.ShortcutBadger;
import com.dorvito.basic.PlateItem;
import com.dorvito.basic.dao.AreaCodeDAO;
import com.dorvito.basic.dao.BasicConfigDAO;
import com.dorvito.basic.dao.ChangeUserDao;
import com.dorvito.basic.model.AreaCode;
import com.dorvito.basic.model.BasicConfig;
import com.dorvito.basic.model.ChangeUser;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.AppManager;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.expression.ExpressionUtil;
import com.dorvito.expression.ExpressionView;
import com.dorvito.function.abo.AboAdapter;
import com.dorvito.function.abo.AboDAO;
import com.dorvito.function.abo.AboItem;
import com.dorvito.function.center.CenterActivity;
import com.dorvito.function.center.CenterUserInfoActivity;
import com.dorvito.function.chat.adapter.ChatAdapter;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.dao.FriendDAO;
import com.dorvito.function.chat.dao.MemberDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.chat.model.Member;
import com.dorvito.function.chat.model.Room;
import com.dorvito.function.chat.model.SendFileItem;
import com.dorvito.function.chat.model.SendFileState;
import com.dorvito.function.chat.video.BlVideo;
import com.dorvito.function.chat.video.SelectMembersActivity;
import com.dorvito.function.chat.video.VideoChatActivity;
import com.dorvito.function.filechooser.FilechooserActivity;
import com.dorvito.function.filechooser.ItemType;
import com.dorvito.function.filechooser.SelectionMode;
import com.dorvito.function.goal.GoalAdapter;
import com.dorvito.function.goal.GoalDAO;
import com.dorvito.function.goal.GoalItem;
import com.dorvito.function.group.PopListAdapter;
import com.dorvito.function.happy.HappyDAO;
import com.dorvito.function.happy.HappyValueItem;
import com.dorvito.function.happy.YYXLItem;
import com.dorvito.function.permission.CenterPermissionDao;
import com.dorvito.function.permission.CheckUserPermission;
import com.dorvito.function.permission.GroupPermissionDao;
import com.dorvito.function.permission.SingePermissionDao;
import com.dorvito.function.photos.BrowserPhotoAdapter;
import com.dorvito.function.planning.PlanAdapter;
import com.dorvito.function.planning.PlanDAO;
import com.dorvito.function.planning.PlanItem;
import com.dorvito.function.player.BlPlayerActivity;
import com.dorvito.function.player.LectureAdapter;
import com.dorvito.function.player.MediaDAO;
import com.dorvito.function.player.MediaInfo;
import com.dorvito.function.player.MediaType;
import com.dorvito.function.results.ResultsAdapter;
import com.dorvito.function.results.ResultsDao;
import com.dorvito.function.results.ResultsItem;
import com.dorvito.function.syspermission.PermissionActivity;
import com.dorvito.function.syspermission.PermissionUtil;
import com.dorvito.function.thinking.ThinkAdapter;
import com.dorvito.function.thinking.ThinkingDAO;
import com.dorvito.function.thinking.ThinkingItem;
import com.dorvito.function.widget.GridItemClickListener;
import com.dorvito.function.widget.GridItemLongClickListener;
import com.dorvito.function.widget.GridViewPager;
import com.dorvito.function.widget.Model;
import com.dorvito.holder.AreaCodeHolder;
import com.dorvito.holder.BaseHolder;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.BaseActivity;
import com.dorvito.main.UserManager;
import com.dorvito.main.adapter.CustomBaseAdapter;
import com.dorvito.main.dao.GalleryDAO;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.fragment.MsgListFragment;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.Gallery;
import com.dorvito.main.model.MsgPermissionItem;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.BlAudioManager;
import com.dorvito.util.ChatUtils;
import com.dorvito.util.DensityUtils;
import com.dorvito.util.DialogUtils;
import com.dorvito.util.EmojiFilter;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.NetUtil;
import com.dorvito.util.PopupList;
import com.dorvito.util.SortUtils;
import com.dorvito.util.StringUtil;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Tool;
import com.dorvito.util.Utils;
import com.dorvito.util.XFileUpload;
import com.dorvito.view.ChatChangePopuView;
import com.dorvito.view.LoopView;
import com.dorvito.view.MyListView;
import com.dorvito.view.RecordButton;
import com.dorvito.view.dialogeffects.Effectstype;
import com.dorvito.view.dialogeffects.NiftyDialogBuilder;
import com.dorvito.xmpp.XmppConnection;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

/**
 * 聊天界面
 *
 *         chatType:0 代表单聊 chatType:4 代表群聊 chatType:5 代表中心聊天
 */
@SuppressLint("NewApi")
public class ChatActivity extends BaseActivity implements View.OnClickListener, ChatAdapter.CallBack,
		PopupList.OnPopupListClickListener, ChatUtils.DownloadCallBack, ChatChangePopuView.PopClickCallBack {

	EditText msgText;
	private GridViewPager mGridViewPager;
	private ListView mLvListView;
	MyListView listView;
	private ChatAdapter adapter;
	/**
	 * Messages shown by the adapter, oldest first. initData rebuilds it from the database, handler
	 * case 0 inserts older pages at the front, and pub appends buffered new messages. Positions
	 * passed back by the adapter callbacks (imgClick, headClick, accpetBtnClick and the others)
	 * index into this list.
	 */
	private List<ChatItem> chatItems = new ArrayList<ChatItem>();
	private String chatName;// 好友或者群聊的名称
	TextView titleView;// 标题
	/**
	 * Selects the permission table, the title source, the right-button target and the notification
	 * broadcasts. The values read in this class are 0, 4 and 5; anything other than 0 is handled
	 * as a room and looked up through ChatManager in onCreate.
	 */
	private int chatType = 0;// 聊天类型 0 单聊 4 群聊 5 中心聊天
	/**
	 * Tracks whether this class last asked for the soft keyboard, so hideSoftInputView only calls
	 * the input manager when the flag is set.
	 */
	private boolean isOpenInput = false;// 软键盘是否打开
	/**
	 * Mirrors whether the input box holds text. The send button uses it to choose between sending
	 * text and opening the voice panel.
	 */
	private boolean isSendText = false;// 输入框是否输入文本内容
	public ViewSwitcher mSwitcher;
	LinearLayout expLayout;
	LinearLayout moreLayout;
	LinearLayout voiceLayout;
	private ExpressionView expView;
	ImageView sendBtn;
	ImageView expBtn;
	ImageView moreBtn;

	ImageView rightBtn;

	ImageView leftBtn;
	TextView tvName;

	private RecordButton btnRec;
	private TextView tvRec;
	/**
	 * Counter that drives the dot animation of the "sending" popup in handler case 684. It only
	 * grows; the text shown depends on its value modulo 3.
	 */
	private int recCount = 1;
	private PopupWindow popupWindow;

	private RelativeLayout mRlLiveScreen;

	/**
	 * 用于保存切换的图层节点
	 */
	private ArrayList<LinearLayout> switcherList;

	private UpMessageReceiver mUpMessageReceiver;// 注册接受服务推送的消息的广播

	private User user;// 当前用户
	private String roomJid;// 群聊ID
	private String username;
	private String nickname;// 好友昵称
	private String msg;// 待分享的内容
	private String msgContent;// 待发送的消息内容
	/**
	 * List position that the "find me" button scrolls to. It is set when a message mentions the
	 * user and shifted forward by the size of each page of older messages inserted at the top.
	 */
	private int find_me_place = 0;// 找被艾特信息的位置
	public boolean isFristInit = true;// 聊天界面是否第一次初始化
	/**
	 * True while the list is scrolled to its end. While false, incoming messages are buffered in
	 * newMsg instead of reloading the list. The scroll listener keeps it updated, and sendMsg and
	 * initNewMsgCount force it back to true.
	 */
	private boolean isLastItemVisible = true;// 判断listview是否显示在最后一个位置
	/**
	 * Set by initData when it runs while the user is scrolled up. The scroll listener checks it
	 * before flushing the buffered messages into the adapter.
	 */
	private boolean isNewMsg = false;// 经判断，是否有新消息
	/**
	 * Messages that arrived while the list was not at its end. Its size is shown on the
	 * newMsgCount badge, and it is cleared when the buffer is flushed or the badge is tapped.
	 */
	private ArrayList<ChatItem> newMsg = new ArrayList<ChatItem>();// 新消息大于一条提示
	private TextView newMsgCount;
	private TextView findMe;
	/**
	 * Room record for group and center chats, looked up by chatName. Its naturalName becomes the
	 * title and its roomName is used to fetch members. For single chats it stays an empty Room.
	 */
	private Room room = new Room();// 群聊房间

	/**
	 * 在线发送文件
	 */
	private List<OnLineSendFileTask> onLineSFList = new ArrayList<>();
	/**
	 * 离线发送文件
	 */
	private List<OffLineSendFileTask> offLineSFList = new ArrayList<>();
	/**
	 * 发送文件msg中的附带的唯一标识
	 */
	private String sf_accpet_id = "";

	/**
	 * fileRequestList里面存放的是些收到的当前在接受等待接受的文件
	 */
	public static List<FileTransferRequest> fileRequestList = new ArrayList<>();
	/**
	 * 发送文件绝对路径
	 */
	private String sf_file_path = "";
	/**
	 * 接收文件用户JID
	 */
	private String recFileJID;

	/**
	 * Avatar of the current account. Tapping it opens the account-switch popup, and it is shown
	 * only when DorvitoService.AllowChangeUser is set.
	 */
	ImageView changeUser;
	private List<ChangeUser> changeUsers;
	private PopupWindow pWindow;
	TextView tvPhone;
	private ArrayList<AreaCode> mAreaDatas;
	private View mPopupView;
	private TextView tv_item1, tv_item2, tv_item3, tv_item5;
	/**
	 * Set to true by addUser and to false by itemClick before changeUser runs. Only when it is
	 * true does the server reply get checked for the same account or an already stored account.
	 */
	private boolean isNewUser;
	private EditText edtUsername, edtPwd;
	private View userChangeDialogView;

	/**
	 * Static flag shared across instances; this class never reads or writes it.
	 */
	public static boolean isExit = false;
	/**
	 * 分享集合
	 */
	private static final int SHARE_PLAN = 1;
	/**
	 * Selector values passed to share(type). Each one picks a data source, an adapter and the
	 * message type sent. SHARE_RESULT has no grid entry and is reached only if share is called
	 * with it directly.
	 */
	private static final int SHARE_ABO = 2;
	private static final int SHARE_WU = 3;
	private static final int SHARE_RESULT = 4;
	private static final int SHARE_STORY = 5;
	private static final int SHARE_GOAL = 6;
	ArrayAdapter dialogListAdapter;
	/**
	 * Holds the most recently shown NiftyDialogBuilder. shareSucc, pubRelayDialog and the cancel
	 * buttons dismiss through this field, so whichever dialog was shown last is the one closed.
	 */
	private NiftyDialogBuilder dialogBuilder;

	/**
	 * 群组聊天讯息开关
	 */
	private boolean isNotifyOpen;

	BrowserPhotoAdapter photoAdapter;

	LectureAdapter mediaAdapter;

	/**
	 * Handler message codes for the no-data and network-error toasts. NULL and NETEXP share the
	 * handler's switch with the literal codes, so new codes must not reuse 10, 11 or 12.
	 */
	public static final int NULL = 11;// 无数据
	public static final int ALL = 10;
	public static final int NETEXP = 12;// 网络异常
	/**
	 * 退出聊天室标识
	 */
	public static boolean isLeaving = false;

	/**
	 * Photo-source popup (album, camera, video, cancel). A new one is created on each
	 * openPopupWindow, and the popup item clicks in onClick dismiss it.
	 */
	private PopupWindow mPopup;

	private String[] widget_titles;
	private String[] widget_icons;

	/**
	 * Parallel lists for the plus-panel grid. Entry i of the titles goes with entry i of the icon
	 * names, and click dispatch matches on the icon name, so both lists must be appended in the
	 * same order.
	 */
	private List<String> widget_title_list = new ArrayList<String>();
	private List<String> widget_icon_list = new ArrayList<String>();

	/**
	 * Happiness records loaded by initDialogView. The share button in shareHappy reads index 0 of
	 * each list, so initDialogView must run before that button is pressed.
	 */
	private List<HappyValueItem> happys;
	private List<YYXLItem> yyxls;

	/**
	 * Shared timer, used by the account-switch handler to post the change-user event one second
	 * later.
	 */
	private Timer timer = new Timer();

	/**
	 * Handles results posted from worker threads and delayed self-messages on the UI thread. The
	 * codes are literals: 0 paging, 1 and 2 voice upload, 3/4/NULL/NETEXP toasts, 200/201 shares,
	 * 209 window dimming, 210 a toast, 300 to 302 file-send progress and 684 the sending
	 * animation.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				// 下拉加载更早的消息
				listView.onRefreshComplete();
				// Fetches older messages, passing the current list count minus one together with
				// the chat name. The returned page is inserted at the front one by one at indexes
				// 0, 1, 2, so it keeps its own order ahead of the existing items.
				List<ChatItem> moreChatItems = ChatMsgDAO.getInstance().getChatMsgMore(listView.getCount() - 1,
						chatName);
				// Keeps the mention target pointing at the same message after the insert. For
				// example, 20 older messages inserted in front move find_me_place from 5 to 25.
				find_me_place = find_me_place + moreChatItems.size();
				for (int i = 0; i < moreChatItems.size(); i++) {
					chatItems.add(i, moreChatItems.get(i));
				}
				adapter.refreshList(chatItems);
				adapter.notifyDataSetChanged();
				break;
			}
			case 1: {
				// 语音上传成功，发送语音消息
				String voicePath = (String) msg.obj;
				// Removes everything up to and including the recording directory prefix, so the
				// server-relative name is sent as the type-8 message. The local recording is then
				// deleted because it has already been uploaded.
				String path = voicePath.substring(voicePath.indexOf(ImageUtils.getRecPath())
						+ ImageUtils.getRecPath().length());
				sendMsg(path, 8);
				File file = new File(voicePath);
				if (file.exists()) {
					file.delete();
				}
				break;
			}
			case 2: {
				// 语音上传失败，保存为离线消息
				String audioPath = "" + msg.obj;
				// On upload failure the full local path is saved as a type-8 message instead, and
				// the popup is closed so the record button becomes usable again.
				XmppConnection.getInstance().saveOfflineMsg(chatName, chatType, 8, audioPath);
				ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("chat_voice_sent_failed"));
				dissPopupWidow();
				break;
			}
			case 3:
				ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("job_network_anomaly"));
				dissPopupWidow();
				break;
			case 4:
				ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("chat_request_data_failed"));
				break;
			case NULL:
				ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_data"));
				break;
			case NETEXP:
				ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("job_network_anomaly"));
				break;
			// Code 200 carries the goal text in msg.obj, and code 201 opens the happiness share
			// dialog.
			case 200:
				shareGoal((String) msg.obj);
				break;
			case 201:
				shareHappy();
				break;
			// Dims the whole activity window to 60% opacity.
			case 209: {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.6F;
				getWindow().setAttributes(lp);
				break;
			}
			case 210:
				ToastUtil.toast(Utils.getAppString("toast_update_happy_failed"));
				break;
			// Codes 300 to 302 come from the online send task. They mark the file message as
			// online, sending (with the percentage in arg1) or sent.
			case 300:
				updateTransferFile((String) msg.obj, SendFileState.SENDFILE_STATE_ONLINE, 0);
				break;
			case 301:
				updateTransferFile((String) msg.obj, SendFileState.SENDFILE_STATE_SENDING, msg.arg1);
				break;
			case 302:
				updateTransferFile((String) msg.obj, SendFileState.SENDFILE_STATE_SENDED, 0);
				break;
			case 684: {
				// 发送中的提示动画
				int i = recCount % 3;
				String msgStr = Utils.getAppString("chat_being_sent");
				if (i == 1) {
					tvRec.setText(msgStr + ".");
				} else if (i == 2) {
					tvRec.setText(msgStr + "..");
				} else if (i == 0) {
					tvRec.setText(msgStr + "...");
				}
				recCount = recCount + 1;
				// Re-posts itself every 1.3 seconds, so the animation runs until dissPopupWidow or
				// onDestroy removes code 684.
				handler.sendEmptyMessageDelayed(684, 1300L);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Sets up the screen from the intent extras (chatName, username, nickname, chatType,
	 * isNotifyOpen), routes service notifications to this chat, builds the views and data, and
	 * updates the launcher badge. Failures inside the main block are only printed, so a screen can
	 * open partly initialised.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		try {
			// 注册订阅者
			EventBus.getDefault().register(this);

			// Without a "from" extra, every ChatActivity already tracked by AppManager is finished
			// before this one is registered, so only this instance remains in the stack.
			String from = getIntent().getStringExtra("from");
			if (from == null) {
				AppManager.getAppManager().finishActivity(ChatActivity.class);
			}
			AppManager.getAppManager().addActivity(this);
			setContentView(R.layout.acti_chat);
			chatName = getIntent().getStringExtra("chatName");
			username = getIntent().getStringExtra("username");
			nickname = getIntent().getStringExtra("nickname");
			chatType = getIntent().getIntExtra("chatType", 0);
			// initWidget needs chatName and chatType for its lecture permission check, so it must
			// run after those extras are read.
			initWidget();
			isNotifyOpen = getIntent().getBooleanExtra("isNotifyOpen", false);

			// Tells the service which chat is in front. Single chats switch DorvitoService.send
			// and rooms switch groupSend; onPause puts both back to notification mode.
			DorvitoService.current_chat_name = chatName;
			if (chatType == 0) {
				DorvitoService.send = DorvitoService.SEND_TO_CHAT;
			} else {
				DorvitoService.groupSend = DorvitoService.GROUP_SEND_TO_CHAT;
				room = ChatManager.getInstance().getRoomForRoomName(chatName);
			}

			// Group chats (type 4) use the group broadcast action; single and center chats use the
			// plain one. Both carry the notification switch and the chat name to the app-package
			// receivers.
			Intent intent = new Intent(chatType == 4 ? "group_set_notification_show" : "set_notification_show").putExtra("isNotifyOpen", isNotifyOpen)
					.putExtra("lastChatName", chatName);

			sendBroadcast(intent, Utils.getPackegeName());

			// The current user must be loaded before initPopupWindowView, initChangeUesr and
			// checkPermission, which all read user.roleid, name or avatar.
			user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);

			// 初始化POPUPWINDOW视图
			initPopupWindowView();
			// 初始化录音时显示的popup
			initRecPopuWindom();

			initView();
			initListener();
			initData();
			// 如果是好友的话，获取昵称和群聊名称
			titleView.setText(nickname);
			// The nickname extra is used as the title for single chats; any room type replaces it
			// with the room's naturalName.
			if (chatType != 0) {
				titleView.setText(room.naturalName);
			}

			/**
			 * 获取room成员
			 */
			ThreadManager.getLongPool().execute(new Runnable() {
				@Override
				public void run() {
					// Refreshes this room's member list from the server on a pool thread so the UI
					// does not wait for it. For single chats room.roomName comes from an empty
					// Room.
					UserManager.getInstance().getRoomMembersFromServer(room.roomName);
				}
			});
			initChangeUesr();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 设置角标
		int count = ChatMsgDAO.getInstance().getAllMsgCount();
		// Clamps the unread count to 0..99 before setting the badge. For example, 150 unread sets
		// 99, and 0 or a negative count removes the badge.
		if (count <= 0) {
			count = 0;
		} else {
			count = Math.max(0, Math.min(count, 99));
		}
		if (count > 0) {
			ShortcutBadger.applyCount(this, count);
		} else {
			ShortcutBadger.removeCount(this);
		}

	}

	/**
	 * Builds the plus-panel entries: 17 fixed title/icon pairs, plus a lecture entry at the end
	 * when permission 25 allows it. The arrays built at the end feed initWidgetData.
	 */
	private void initWidget() {
		widget_title_list.add(Utils.getAppString("chat_send_pictures"));
		widget_title_list.add(Utils.getAppString("value_sharing"));
		widget_title_list.add(Utils.getAppString("info_sport"));
		widget_title_list.add(Utils.getAppString("family_sharing"));
		widget_title_list.add(Utils.getAppString("water_sharing"));
		widget_title_list.add(Utils.getAppString("earth_sharing"));
		widget_title_list.add(Utils.getAppString("space_sharing"));
		widget_title_list.add(Utils.getAppString("learn_sharing"));
		widget_title_list.add(Utils.getAppString("quiet_sharing"));
		widget_title_list.add(Utils.getAppString("meditation_sharing"));
		widget_title_list.add(Utils.getAppString("chat_counseling"));
		widget_title_list.add(Utils.getAppString("goal_sharing"));
		widget_title_list.add(Utils.getAppString("plan_sharing"));
		widget_title_list.add(Utils.getAppString("abo_sharing"));
		widget_title_list.add(Utils.getAppString("inspiration_sharing"));
		widget_title_list.add(Utils.getAppString("send_file"));
		widget_title_list.add(Utils.getAppString("bolaaw_story"));

		widget_icon_list.add("img48");
		widget_icon_list.add("happy48");
		widget_icon_list.add("sport48");
		widget_icon_list.add("family48");
		widget_icon_list.add("water48");
		widget_icon_list.add("earth48");
		widget_icon_list.add("space48");
		widget_icon_list.add("learn48");
		widget_icon_list.add("quiet48");
		widget_icon_list.add("meditation48");
		widget_icon_list.add("voice48");
		widget_icon_list.add("goal48");
		widget_icon_list.add("todo48");
		widget_icon_list.add("abo48");
		widget_icon_list.add("gnosis48");
		widget_icon_list.add("sendfile48");
		widget_icon_list.add("story48");
		// The lecture entry is added only for this chat and type, so the grid length (17 or 18)
		// depends on the chat.
		if (CheckUserPermission.checkPermission(chatName, chatType, 25)) {
			widget_title_list.add(Utils.getAppString("chat_lecture"));
			widget_icon_list.add("lecture48");
		}

		widget_titles = Utils.ListToArr(widget_title_list);
		widget_icons = Utils.ListToArr(widget_icon_list);
	}

	/**
	 * Turns each icon name into a drawable id through getIdentifier on the app package. A name
	 * with no matching drawable resolves to 0.
	 */
	private List<Model> initWidgetData() {
		List<Model> mData = new ArrayList<>();
		for (int i = 0; i < widget_icons.length; i++) {
			int imageId = getResources().getIdentifier(widget_icons[i], "drawable", getPackageName());

			mData.add(new Model(widget_titles[i], imageId));
		}
		return mData;
	}

	/**
	 * Inflates the photo-source popup content once and wires its items to onClick. The video
	 * option is shown only for role 10, or when the friend or room allows video for this user.
	 */
	private void initPopupWindowView() {
		mPopupView = getLayoutInflater().inflate(R.layout.item_pupop_layout, null);
		tv_item1 = (TextView) mPopupView.findViewById(R.id.tv_item1);
		tv_item2 = (TextView) mPopupView.findViewById(R.id.tv_item2);
		tv_item3 = (TextView) mPopupView.findViewById(R.id.tv_item3);
		tv_item5 = (TextView) mPopupView.findViewById(R.id.tv_item5);
		tv_item1.setOnClickListener(this);
		tv_item2.setOnClickListener(this);
		tv_item3.setOnClickListener(this);
		tv_item5.setOnClickListener(this);
		tv_item1.setText(Utils.getAppString("ulbum_option"));
		tv_item2.setText(Utils.getAppString("take_photo"));
		tv_item5.setText(Utils.getAppString("take_video"));
		tv_item3.setText(Utils.getAppString("cancel"));
		// Reads user.roleid, so onCreate must load user before calling this.
		if (user.roleid != 10 && !FriendDAO.getInstance().canSendVideoToFriend(DorvitoService.USER_NAME, chatName)
				&& !MemberDAO.getInstance().canSendVideoToRoom(DorvitoService.USER_NAME, chatName)) {
			tv_item5.setVisibility(View.GONE);
		} else {
			tv_item5.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Routes all bottom-bar and title-bar clicks to this activity's onClick, which switches on
	 * view id.
	 */
	private void initListener() {
		sendBtn.setOnClickListener(this);
		expBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		expLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
		newMsgCount.setOnClickListener(this);
		findMe.setOnClickListener(this);
		changeUser.setOnClickListener(this);
		tvName.setOnClickListener(this);
	}

	/**
	 * Binds views, configures the plus-panel grid and the message list, registers the broadcast
	 * receiver and input listeners, and finally loads the area codes and the saved draft.
	 */
	private void initView() {
		msgText = (EditText) findViewById(R.id.msgText);
		titleView = (TextView) findViewById(R.id.titleView);
		listView = (MyListView) findViewById(R.id.listView);
		switcherList = new ArrayList<LinearLayout>();
		mSwitcher = (ViewSwitcher) findViewById(R.id.viewswitch);
		expLayout = (LinearLayout) findViewById(R.id.expLayout);
		mGridViewPager = (GridViewPager) findViewById(R.id.mGridViewPager);
		expView = (ExpressionView) findViewById(R.id.expView);
		expView.setEditText(msgText);
		expView.setNoGif();// 设置不要gif表情


		moreLayout = (LinearLayout) findViewById(R.id.moreLayout);
		voiceLayout = (LinearLayout) findViewById(R.id.voiceLayout);
		// The order here is relied on: index 0 is the plus panel, 1 the voice panel and 2 the
		// expression panel. changeLayout uses the same indexes as ViewSwitcher child indexes.
		switcherList.add(moreLayout);
		switcherList.add(voiceLayout);
		switcherList.add(expLayout);

		sendBtn = (ImageView) findViewById(R.id.sendBtn);
		expBtn = (ImageView) findViewById(R.id.expBtn);
		moreBtn = (ImageView) findViewById(R.id.moreBtn);
		leftBtn = (ImageView) findViewById(R.id.leftBtn);
		rightBtn = (ImageView) findViewById(R.id.rightBtn);
		changeUser = (ImageView) findViewById(R.id.changeUser);
		tvName = (TextView) findViewById(R.id.tv_name);
		mRlLiveScreen = (RelativeLayout) findViewById(R.id.live_screen);
		// 群组或者是单聊，显示对方信息或群组信息图标
		if (chatType == 0) {
			// A single chat shows the profile button only when permission 13 allows seeing this
			// friend's info. Group chats always show the member button and center chats hide it.
			if (CheckUserPermission.checkPermission(chatName, chatType, 13, chatName)) {
				rightBtn.setVisibility(View.VISIBLE);
				rightBtn.setImageResource(R.drawable.singer);
			} else {
				rightBtn.setVisibility(View.GONE);
			}
		}
		if (chatType == 4) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setImageResource(R.drawable.chat_btn_group_selector);
		}
		if (chatType == 5) {
			rightBtn.setVisibility(View.GONE);
		}
		newMsgCount = (TextView) findViewById(R.id.newMsgCount);
		findMe = (TextView) findViewById(R.id.findMe);
		btnRec = (RecordButton) findViewById(R.id.btnRec);


		// Ten entries per grid page. Each click is dispatched by the icon name at that position,
		// not by index, so reordering the two widget lists together does not change behaviour.
		// Each branch checks its permission code and returns with a toast when it is denied.
		mGridViewPager.setPageSize(10).setGridItemClickListener(new GridItemClickListener() {

			@Override
			public void click(int pos, int position, String str) {
				if (widget_icon_list.get(position).equals("img48")) {
					if (!CheckUserPermission.checkPermission(chatName, chatType, 7)) {
						
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					openPopupWindow();
				}
				if (widget_icon_list.get(position).equals("happy48")) {
					if (!CheckUserPermission.checkPermission(chatName, chatType, 3)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					shareHappy();
				}
				if (widget_icon_list.get(position).equals("sport48")) {
					if (!CheckUserPermission.checkPermission(chatName, chatType, 15)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					shareSport();
				}
				if (widget_icon_list.get(position).equals("family48")) {
					if (!CheckUserPermission.checkPermission(chatName, chatType, 18)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					shareFamily();
				}
				if (widget_icon_list.get(position).equals("water48")) {
					if (!CheckUserPermission.checkPermission(chatName, chatType, 19)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					shareWater();
				}
				if (widget_icon_list.get(position).equals("earth48")) {
					if (!CheckUserPermission.checkPermission(chatName, chatType, 20)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					shareEarth();
				}
				if (widget_icon_list.get(position).equals("space48")) {
					if (!CheckUserPermission.checkPermission(chatName, chatType, 21)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					shareSpace();
				}
				if (widget_icon_list.get(position).equals("learn48")) {
					if (!CheckUserPermission.checkPermission(chatName, chatType, 22)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					shareLearn();
				}
				if (widget_icon_list.get(position).equals("quiet48")) {
					if (!CheckUserPermission.checkPermission(chatName, chatType, 26)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					shareQuiet();
				}
				if (widget_icon_list.get(position).equals("meditation48")) {
					if (!CheckUserPermission.checkPermission(chatName, chatType, 27)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					shareMeditation();
				}
				if (widget_icon_list.get(position).equals("voice48")) {
					if (!CheckUserPermission.checkPermission(chatName, chatType, 16)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					// Voice chat needs runtime permissions first; on refusal the missing
					// permissions are passed to PermissionActivity. sendVideoChat(0) invites
					// directly in single chats and picks members in rooms.
					PermissionUtil.checkPermission(ChatActivity.this, PermissionUtil.VIDEO_CHAT_PERMISSIONS, new PermissionUtil.permissionInterface() {
						@Override
						public void success() {
							sendVideoChat(0);
						}
						@Override
						public void fail(List<String> permission) {
							Intent intent = new Intent(ChatActivity.this, PermissionActivity.class);
							intent.putExtra("permission",permission.toArray(new String[permission.size()]));
							startActivity(intent);
						}
					});

				}
				if (widget_icon_list.get(position).equals("goal48")) {
					// 分享目标
					if (!CheckUserPermission.checkPermission(chatName, chatType, 2)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					share(SHARE_GOAL);
				}
				if (widget_icon_list.get(position).equals("todo48")) {
					// 分享计划
					if (!CheckUserPermission.checkPermission(chatName, chatType, 4)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					share(SHARE_PLAN);
				}
				if (widget_icon_list.get(position).equals("abo48")) {
					// 分享ABO
					if (!CheckUserPermission.checkPermission(chatName, chatType, 5)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					share(SHARE_ABO);
				}
				if (widget_icon_list.get(position).equals("gnosis48")) {
					// 分享感悟
					if (!CheckUserPermission.checkPermission(chatName, chatType, 6)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					share(SHARE_WU);
				}
				if (widget_icon_list.get(position).equals("sendfile48")) {
					// 发送文件
					if (!CheckUserPermission.checkPermission(chatName, chatType, 23)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					// File sending is offered only in single chats; the entry does nothing in
					// rooms.
					if (chatType == 0) {
						PermissionUtil.checkPermission(ChatActivity.this, PermissionUtil.WRITE_SD_CARD_PERMISSIONS, new PermissionUtil.permissionInterface() {
							@Override
							public void success() {
								// Asks for the peer's JID before the picker opens. The reply
								// arrives later as a GET_USER_JID event that sets recFileJID; if
								// it has not arrived when the file is chosen, the file goes the
								// offline route.
								UserManager.getInstance().getUserJID(chatName);
								selectFile();
							}
							@Override
							public void fail(List<String> permission) {
								Intent intent = new Intent(ChatActivity.this, PermissionActivity.class);
								intent.putExtra("permission",permission.toArray(new String[permission.size()]));
								startActivity(intent);
							}
						});
					}
				}
				// The story entry has no permission check here, and share skips the check for
				// SHARE_STORY as well.
				if (widget_icon_list.get(position).equals("story48")) {
					// 发送故事集
					share(SHARE_STORY);
				}
				if (widget_icon_list.get(position).equals("lecture48")) {
					// 选择课程
					if (!CheckUserPermission.checkPermission(chatName, chatType, 25)) {
						ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
						return;
					}
					showLectureDialog(25, null);
				}
			}
		}).setGridItemLongClickListener(new GridItemLongClickListener() {

			@Override
			public void click(int pos, int position, String str) {

			}
		});
		// Builds the grid from the widget arrays, so initWidget must have run first.
		mGridViewPager.init(initWidgetData());

		adapter = new ChatAdapter(this, this);
		listView.setAdapter(adapter);
		// Pull-to-refresh waits one second on a pool thread, then posts code 0, so the database
		// read and the list change happen in the handler on the UI thread.
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				ThreadManager.getLongPool().execute(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(0);
					}
				});
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// The list counts as at its end when the last visible position equals the adapter
				// count. Coming back to the end flushes any buffered new messages into the adapter
				// and hides the badge.
				if (listView.getLastVisiblePosition() == (adapter.getCount())) {
					if (!isLastItemVisible) {
						isLastItemVisible = true;
						if (isNewMsg) {
							if (!newMsg.isEmpty()) {
								// 把新消息添加到数组
								adapter.addToArray(newMsg);
								adapter.addAll(newMsg);
								adapter.notifyDataSetChanged();
								newMsg.clear();
								newMsgCount.setVisibility(View.GONE);
							}
							isNewMsg = false;
						}
					}
				} else {
					isLastItemVisible = false;
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});

		/**
		 * 监听得到来自服务端发送的广播和插入数据到数据库的成功消息
		 */
		mUpMessageReceiver = new UpMessageReceiver();
		// 注册接受的广播内容
		IntentFilter mFilter = new IntentFilter();
		// Every action here except send_chat and msg_list_update makes UpMessageReceiver call
		// initData, which reloads the list from the database.
		mFilter.addAction("send_chat");
		mFilter.addAction("save_chat");
		mFilter.addAction("singer_chat_msg_count");
		mFilter.addAction("center_chat_msg_count");
		mFilter.addAction("group_chat_msg_count");
		mFilter.addAction("chat_new_msg_count");
		mFilter.addAction("chat_msg_count");
		mFilter.addAction("msg_list_update");
		registerReceiver(mUpMessageReceiver, mFilter);

		// 当消息区域获得焦点的时候，还原底部状态
		msgText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Gaining focus closes the voice and plus panels and forces the keyboard open;
				// losing focus hides it through hideSoftInputView.
				if (arg1) {
					voiceLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(msgText, InputMethodManager.SHOW_FORCED);
					isOpenInput = true;
				} else {
					hideSoftInputView();
				}
			}
		});

		msgText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				msgText.requestFocus();
				voiceLayout.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(msgText, InputMethodManager.SHOW_FORCED);
				isOpenInput = true;
			}
		});

		msgText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {// 内容改变调用此方法
				// Empty text turns the send button back into the voice button, and any text turns
				// it into send. onClick uses isSendText to choose between the two actions.
				if (TextUtils.isEmpty(str)) {
					sendBtn.setImageResource(R.drawable.icon_voice);
					isSendText = false;
				} else {
					sendBtn.setImageResource(R.drawable.chat_btn_send_selector);
					isSendText = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, // 内容改变之前调用此方法
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// 保存未发送的草稿
				PreferenceUtils.setPrefString(ChatActivity.this, chatName, msgText.getText().toString());
			}
		});

		// Touching the list hides the keyboard and bottom panels and drops input focus. It returns
		// false so the list still scrolls and handles the touch itself.
		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) { // 监听list触摸事件，当用户点击list时隐藏输入键盘，移除编辑框焦点
				hideSoftInputView();
				hideSwitcher();
				msgText.clearFocus();
				return false;
			}
		});

		btnRec.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

			@Override
			public void onFinishedRecord(String audioPath) {

				// Voice messages need permission 8. After the check, the sending popup is shown
				// and the record button is disabled until dissPopupWidow runs.
				if (!CheckUserPermission.checkPermission(chatName, chatType, 8)) {
					ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
					return;
				}
				showPopupWindow();
				// The server-side name is the part of the recording path after the recording
				// directory. The full local path stays in audioPath for the upload and for the
				// fallback offline message.
				String path = audioPath.substring(audioPath.indexOf(ImageUtils.getRecPath())
						+ ImageUtils.getRecPath().length());
				// With a network connection the file is uploaded with the username and relative
				// path as form values; success posts code 1 and failure posts code 2. With no
				// network, code 2 is posted straight away.
				if (NetUtil.isNetConned()) {
					XFileUpload.uploadFile(new XFileUpload.XFileCallback() {

						@Override
						public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
							super.onCancelled(arg0);
						}

						@Override
						public void onError(Throwable arg0, boolean arg1) {
							super.onError(arg0, arg1);
							System.out.println("----------语音发送失败--------------");
							arg0.printStackTrace();
							Message message = Message.obtain();
							message.what = 2;
							message.obj = audioPath;
							handler.sendMessage(message);
						}

						@Override
						public void onFinished() {
							super.onFinished();
						}

						@Override
						public void onSuccess(String arg0) {
							super.onSuccess(arg0);
							System.out.println("----------语音发送成功--------------");
							Message message = Message.obtain();
							message.what = 1;
							message.obj = audioPath;
							handler.sendMessage(message);
						}
					}, audioPath, "username", DorvitoService.USER_NAME, "filePath", path);
				} else {
					Message message = Message.obtain();
					message.what = 2;
					message.obj = audioPath;
					handler.sendMessage(message);
				}
			}
		});

		// Area codes are loaded once here for the add-account dialog. The saved draft is restored
		// last so its text-change events find sendBtn already bound.
		initListView();
		addOldMsg();

	}

	/**
	 * Restores the unsent draft that afterTextChanged saved under chatName and sets the send
	 * button to match. An empty draft leaves the voice button showing.
	 */
	private void addOldMsg() {
		String oldMsg = PreferenceUtils.getPrefString(this, chatName, "");
		// A draft containing the "[/f" marker is converted with Unicode2GBK and rendered through
		// ExpressionUtil, so expression codes show as images; other drafts are set as plain text.
		if (!TextUtils.isEmpty(oldMsg) && oldMsg.contains("[/f")) {
			msgText.setText(ExpressionUtil.getText(this, StringUtil.Unicode2GBK(oldMsg)));
		} else {
			msgText.setText(oldMsg);
		}

		if (TextUtils.isEmpty(oldMsg)) {
			sendBtn.setImageResource(R.drawable.icon_voice);
			isSendText = false;
		} else {
			sendBtn.setImageResource(R.drawable.chat_btn_send_selector);
			isSendText = true;
		}
	}

	/**
	 * Builds the "sending" popup shown while a voice message uploads. It is not focusable, so the
	 * input keeps focus, and touches outside do not close it; only dissPopupWidow dismisses it.
	 */
	private void initRecPopuWindom() {
		View popupView = View.inflate(this, R.layout.chat_rec_popuwindom, null);
		tvRec = (TextView) popupView.findViewById(R.id.tv_Rec);
		tvRec.setText(Utils.getAppString("chat_being_sent"));
		popupWindow = new PopupWindow();
		popupWindow.setContentView(popupView);
		popupWindow.setFocusable(false);
		popupWindow.setAnimationStyle(R.style.ChatRecPopupAnimation);

		// 设置背景图片， 必须设置，不然动画没作用
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#55000000"));
		popupWindow.setBackgroundDrawable(dw);

		// 点击外部不关闭
		popupWindow.setOutsideTouchable(false);
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Restores the record button and stops the dot animation by removing pending code 684 before
	 * dismissing the popup. It is called on voice failure and on the success event.
	 */
	private void dissPopupWidow() {
		btnRec.setText(Utils.getAppString("chat_hold_to_talk"));
		btnRec.setEnabled(true);
		btnRec.setClick(true);
		handler.removeMessages(684);
		popupWindow.dismiss();
	}

	/**
	 * Places the popup above the record button (its height plus 40 pixels up), starts the dot
	 * animation and disables the button so a second recording cannot start while this one uploads.
	 */
	private void showPopupWindow() {
		popupWindow.showAsDropDown(btnRec, 0, -btnRec.getHeight() - 40);
		handler.sendEmptyMessage(684);
		btnRec.setEnabled(false);
		btnRec.setClick(false);
	}

	/**
	 * Marks this chat's messages through updateFlag, then reloads the list from the database when
	 * the user is at the end. When the user is scrolled up it only sets isNewMsg, leaving the
	 * visible list untouched.
	 */
	private void initData() {
		ChatMsgDAO.getInstance().updateFlag(chatName);
		if (isLastItemVisible) {
			// The list is cleared before the size check, so the full history comes from getChatMsg
			// on every reload.
			chatItems.clear();
			List<ChatItem> data;
			if (chatItems.size() != 0) {
				List<ChatItem> tmpList = new ArrayList<ChatItem>();
				for (ChatItem item : chatItems) {
					if (item.message_id != null) {
						tmpList.add(item);
					}
				}
				chatItems = tmpList;
				long last_time = Long.parseLong((chatItems.get(chatItems.size() - 1).sendDate));
				data = ChatMsgDAO.getInstance().getLastChatMsg(chatName, last_time);
			} else {
				data = ChatMsgDAO.getInstance().getChatMsg(chatName);
			}
			for (int i = 0; i < data.size(); i++) {
				ChatItem chat_item = data.get(i);
				chatItems.add(chat_item);
			}
			adapter.refreshList(chatItems);
			// Selecting one past the adapter count scrolls the list to the newest message.
			listView.setSelection((adapter.getCount()) + 1);

		} else {
			isNewMsg = true;
		}

	}

	/**
	 * Shows the account-switch avatar and name only when AllowChangeUser is set. It loads the
	 * avatar by appending user.avatar to the image base address, and hands the stored accounts to
	 * the switch popup with this activity as its callback.
	 */
	private void initChangeUesr() {
		if (DorvitoService.AllowChangeUser) {
			changeUser.setVisibility(View.VISIBLE);
			tvName.setVisibility(View.VISIBLE);
		} else {
			changeUser.setVisibility(View.GONE);
			tvName.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(
				"http://app.chatserver.example/images" + user.avatar,
				changeUser, BolaawApplication.initOptions());
		tvName.setText(user.name);

		// The popup keeps a reference to changeUsers; deleteClick removes entries from this same
		// list and then notifies the popup.
		changeUsers = ChangeUserDao.getInstance().getAllChangeUser(DorvitoService.USER_NAME);
		ChatChangePopuView.getInstance().initPop(this, changeUsers, this);
	}

	/**
	 * 通过网络请求,去换账号
	 *
	 * @param user
	 */
	private void changeUser(final ChangeUser user) {
		// The check runs on a pool thread. Each outcome is posted as an EventBus event, and pub
		// handles it on the main thread.
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				BlJSON blJSON = new BlJSON();
				String resource = PreferenceUtils.getPrefString(ChatActivity.this, "RESOURCE", "");
				int version = Utils.getDevVersion(user.username);
				blJSON.addAttribute("account", user.username);
				blJSON.addAttribute("password", user.pwd);
				blJSON.addAttribute("resource", resource);
				blJSON.addAttribute("version", version);
				blJSON.addAttribute("AppName", "Management");
				String path = "http://app.chatserver.example:9090/plugins/ServerPlugin/user";
				// The account, password, stored RESOURCE preference, device version and app name
				// are sent as one URL-encoded JSON form value with type checkAccount.
				String param = "type=checkAccount&jsonStr=" + Uri.encode(blJSON.toString());

				String s = HttpRequest.sendPost(path, param);
				// An empty response or a false "result" both post ChatAty_Error.
				if (TextUtils.isEmpty(s)) {
					EventBus.getDefault().post(new Event("ChatAty_Error", null));
				} else {
					BlJSON blJSON1 = new BlJSON(s);
					if (blJSON1.getBoolean("result")) {
						// Updates the global switch permission from the AllowAPPs text before any
						// other outcome is posted.
						String AllowAPPs = blJSON1.getString("AllowAPPs");
						if (AllowAPPs.contains("Management")) {
							DorvitoService.AllowChangeUser = true;
						} else {
							DorvitoService.AllowChangeUser = false;
						}
						Event event = new Event();
						// Only a newly typed account is rejected when it is the current user
						// (ChatAty_IsLogin) or already stored (ChatAty_HasBeenAdded). Accounts
						// picked from the stored list skip both checks.
						if (isNewUser) {
							String username = blJSON1.getString("username");
							if (username.equals(DorvitoService.USER_NAME)) {
								event.action = "ChatAty_IsLogin";
								EventBus.getDefault().post(event);
								return;
							}
							if (ChangeUserDao.getInstance().checkUser(username)) {
								event.action = "ChatAty_HasBeenAdded";
								EventBus.getDefault().post(event);
								return;
							}
						}

						// The remaining checks run in order: already logged in elsewhere, then
						// locked == 1, then AppAllow false. Only an account that passes all three
						// posts ChatAty_CanChange with the ChangeUser as its payload.
						boolean isLogined = blJSON1.getBoolean("logined");
						if (isLogined) {

							event.action = "ChatAty_Logined";
							EventBus.getDefault().post(event);
						} else {
							int isLocked = blJSON1.getInt("locked");
							if (isLocked == 1) {
								event.action = "ChatAty_Locked";
								EventBus.getDefault().post(event);
							} else {
								boolean AppAllow = blJSON1.getBoolean("AppAllow");
								if (!AppAllow) {
									event.action = "ChatAty_LoginUnallow";
									EventBus.getDefault().post(event);
								} else {
									event.action = "ChatAty_CanChange";
									event.obj = user;
									EventBus.getDefault().post(event);
								}
							}
						}
					} else {
						EventBus.getDefault().post(new Event("ChatAty_Error", null));
					}
				}
			}
		});
	}


	/**
	 * 初始化添加用户对话框内容
	 */
	private void initAddUserDialog() {
		// Re-inflates the add-account form on each call, so the fields start empty each time. The
		// country-code field is bound to the tvPhone field used by the area-code list and by
		// addUser.
		userChangeDialogView = View.inflate(Utils.getContext(), R.layout.dialog_chat_change, null);
		tvPhone = (Button) userChangeDialogView.findViewById(R.id.tv_phone);
		tvPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initPopupWindow();
			}
		});
		edtUsername = (EditText) userChangeDialogView.findViewById(R.id.edtText1);
		edtUsername.setHint(Utils.getAppString("login_account_hint"));
		edtPwd = (EditText) userChangeDialogView.findViewById(R.id.edtText2);
		edtPwd.setHint(Utils.getAppString("login_password_hint"));
	}

	/**
	 * 初始化创建区号下拉列表
	 */
	private void initPopupWindow() {
		// The area-code popup is created once and reused. It shows the list built by initListView
		// under the country-code field.
		if (pWindow == null) {
			pWindow = new PopupWindow(mLvListView, DensityUtils.dip2px(Utils.getContext(), 130),
					DensityUtils.dip2px(Utils.getContext(), 300));
		}
		// 设置点击区域外时响应点击事件
		pWindow.setOutsideTouchable(true);
		// 设置获取焦点
		pWindow.setFocusable(true);
		new ColorDrawable(0xa2b5cd);
		// 设置背景,必须设置才能使点击事件生效
		pWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_input_bg));
		// 显示
		pWindow.showAsDropDown(tvPhone);
	}

	/**
	 * 初始化区号
	 */
	private void initListView() {

		// The area-code list is built once from AreaCodeDAO. Tapping a row writes its code into
		// tvPhone, so this only works once initAddUserDialog has bound tvPhone.
		mLvListView = (ListView) View.inflate(this, R.layout.layout_listview, null);
		AreaCodeDAO dao = AreaCodeDAO.getInstance();
		mLvListView.setEnabled(true);
		mLvListView.setClickable(true);
		mAreaDatas = dao.findAllAreaCode();

		MyAdapter adapter = new MyAdapter(mAreaDatas);
		mLvListView.setAdapter(adapter);
		mLvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tvPhone.setText(mAreaDatas.get(position).code);
				if (pWindow != null) {
					pWindow.dismiss();
				}
			}

		});
	}

	/**
	 * 自定义的listView适配器
	 */
	private class MyAdapter extends CustomBaseAdapter<AreaCode> {

		/**
		 * Adapter for the area-code rows; each row is drawn by an AreaCodeHolder.
		 */
		public MyAdapter(ArrayList<AreaCode> datas) {
			super(datas);
		}

		/**
		 * 创建holder对象
		 *
		 * @return
		 */
		@Override
		protected BaseHolder<AreaCode> getHolder() {

			return new AreaCodeHolder();
		}
	}

	/**
	 * 判断该accpet_id的文件，是否正在传输
	 * 
	 * @param accpet_id
	 * @return
	 */
	private boolean isOnActive(String accpet_id) {
		// Scans both lists fully and returns true when a pending incoming request's description or
		// an online send task's accpet_id equals the given id. Both lists are keyed this way
		// because OnLineSendFileTask sends accpet_id as the file description.
		boolean result = false;
		if (fileRequestList.size() > 0) {
			for (int i = 0; i < fileRequestList.size(); i++) {
				FileTransferRequest tmpRequest = fileRequestList.get(i);
				if (tmpRequest.getDescription().equals(accpet_id)) {
					result = true;
				}
			}
		}
		if (onLineSFList.size() > 0) {
			for (int i = 0; i < onLineSFList.size(); i++) {
				OnLineSendFileTask task = onLineSFList.get(i);
				if (task.accpet_id.equals(accpet_id)) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 修改sendFile消息体，和它的状态
	 * 
	 * @param accpet_id
	 * @param transfer_state
	 * @param progress
	 */
	private void updateTransferFile(String accpet_id, int transfer_state, int progress) {
		// Finds every file message (type 23) whose embedded accpet_id matches. It rewrites that
		// message's state and progress, re-serialises it into msg and stores it through
		// ChatMsgDAO. It touches the adapter, so callers on worker threads go through the handler
		// or runOnUiThread.
		for (int i = 0; i < chatItems.size(); i++) {
			ChatItem chatItem = chatItems.get(i);
			if (chatItem.msgType == 23) {
				SendFileItem sfItem = new SendFileItem(chatItem.msg);
				if (sfItem.accpet_id.equals(accpet_id)) {
					String message_id = chatItem.message_id;
					sfItem.progress = progress;
					sfItem.transfer_state = transfer_state;
					chatItem.msg = sfItem.toString();
					// 更新数据库
					ChatMsgDAO.getInstance().updateMsgContent(message_id, chatItem.msg);
					// For terminal states (received, cancelled online or offline) it also asks
					// ChatManager to delete the message by its id.
					if (transfer_state == SendFileState.SENDFILE_STATE_RECEIVED || transfer_state == SendFileState.SENDFILE_STATE_CANCEL_ONLINE || transfer_state == SendFileState.SENDFILE_STATE_CANCEL_OFFLINE) { // 传送完成，取消，离线取消
						BlJSON blJson = new BlJSON();
						blJson.addAttribute("messageID", message_id);
						ChatManager.getInstance().delMsgForMsgID(blJson);
					}
				}
			}
		}
		adapter.refreshList(chatItems);

	}

	/**
	 * Single click handler for the bar buttons, the badge, the mention button and the photo popup
	 * items, switched on view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.changeUser:
			ChatChangePopuView.getInstance().showPop(changeUser);
			break;
		case R.id.rightBtn:// 群组信息
			Intent intent = null;
			// A single chat opens the peer's profile. A center chat opens the center screen with
			// the id parsed from chatName after its first six characters. A group opens the member
			// list with chatName after its first five characters.
			if (chatType == 0) {
				intent = new Intent(this, CenterUserInfoActivity.class);
				intent.putExtra("username", chatName);
				intent.putExtra("chatName", chatName);
				intent.putExtra("singer", true);
			} else {
				if (chatType == 5) {
					intent = new Intent(this, CenterActivity.class);
					intent.putExtra("centerid", Integer.parseInt(chatName.substring(6)));
				}
				if (chatType == 4) {
					intent = new Intent(this, GroupMembersActivity.class);
					intent.putExtra("roomId", chatName.substring(5));
				}
				intent.putExtra("nickname", nickname);
			}
			startActivity(intent);
			break;
		// Scrolls to the end, clears the badge and buffer, and reloads the list, since
		// initNewMsgCount sets isLastItemVisible before calling initData.
		case R.id.newMsgCount:
			// 直接跳转到最底部
			listView.smoothScrollToPosition((adapter.getCount() + 1));
			initNewMsgCount();

			break;

		// Scrolls to the position recorded when a mention arrived, then hides the button.
		case R.id.findMe:
			// 跳到@“我”的位置
			listView.smoothScrollToPosition(find_me_place);
			findMe.setVisibility(View.GONE);
			break;

		case R.id.expBtn:
			changeLayout(switcherList.get(2));
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(msgText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.moreBtn:
			changeLayout(switcherList.get(0));
			break;
		case R.id.msgText:
			listView.setSelection(adapter.getCount());
			break;
		case R.id.sendBtn:
			// In text mode the text permission (code 1) is checked; single chats also pass the
			// friend's name. Text that is only spaces, tabs or newlines is not sent, and the
			// blank-content toast appears only when the box is completely empty.
			if (isSendText) {
				// 发送文字消息
				if ((chatType == 0 && !CheckUserPermission.checkPermission(chatName, chatType, 1, chatName)) || (chatType != 0 && !CheckUserPermission.checkPermission(chatName, chatType, 1))) {
					ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
					return;
				}
				String msg = msgText.getText().toString();
				if (removeAllSpace(msg).length() > 0) {
					sendMsg(msg, 1);
					msgText.setText("");
				} else {
					if (TextUtils.isEmpty(msg)) {
						ToastUtil.toast(Utils.getAppString("blank_content"));
					}
				}
			} else {
				// 切换到语音输入
				PermissionUtil.checkPermission(this, PermissionUtil.RECORD_AUDIO_PERMISSIONS, new PermissionUtil.permissionInterface() {
					@Override
					public void success() {
						// With no text, the button opens the voice panel once the record-audio
						// permission is granted.
						changeLayout(switcherList.get(1));
					}

					@Override
					public void fail(List<String> permission) {
						Intent intent = new Intent(ChatActivity.this, PermissionActivity.class);
						intent.putExtra("permission",permission.toArray(new String[permission.size()]));
						startActivity(intent);
					}
				});
			}
			break;
		case R.id.tv_item1:
			// 相册
			startAlbum();
			mPopup.dismiss();
			break;
		case R.id.tv_item2:
			// 拍照
			setCameraPhotoData();
			mPopup.dismiss();
			break;
		case R.id.tv_item5:
			// 录像
			setCameraVideoData();
			mPopup.dismiss();
			break;
		case R.id.tv_item3:
			// 取消
			mPopup.dismiss();
			break;

		}
	}

	// 去掉字符的空格回车制表符
	public String removeAllSpace(String str) {
		String dest = "";
		if (str != null) {
			// Because \s* matches any run of whitespace, the whole pattern removes every
			// whitespace character. For example, " a b\n" becomes "ab"; null input returns "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * Resets the new-message state and reloads; isLastItemVisible must be true before initData,
	 * otherwise initData would only set isNewMsg.
	 */
	private void initNewMsgCount() {
		newMsgCount.setVisibility(View.GONE);
		newMsg.clear();
		isLastItemVisible = true;
		initData();
	}

	// 发送消息
	private void sendMsg(final String msg, final int msgType) {
		// Sends on a pool thread. Only text (type 1) goes through EmojiFilter; all other types are
		// passed as they are, with their numeric type, to saveOfflineMsg. Exceptions are printed
		// and dropped.
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String msgContent = msg;
					if (msgType == 1) {
						msgContent = EmojiFilter.filterEmoji(msgContent);
					}
					// Marks the list as at its end, so the reload triggered by the saved message
					// rebuilds the list instead of buffering it.
					isLastItemVisible = true;
					XmppConnection.getInstance().saveOfflineMsg(chatName, chatType, msgType, msgContent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 切换布局
	private void changeLayout(LinearLayout layout) {
		// Toggles the panels. Tapping the button of the open panel closes the switcher; tapping
		// another button swaps panels; when the switcher is closed it opens on the chosen panel.
		msgText.clearFocus();
		if (mSwitcher.getVisibility() == View.VISIBLE) {
			if (layout.getVisibility() == View.VISIBLE) {
				// 隐藏布局
				mSwitcher.setVisibility(View.GONE);
				hideOtherLayout();
			} else {
				hideOtherLayout();
				layout.setVisibility(View.VISIBLE);
			}

		} else {
			hideOtherLayout();
			layout.setVisibility(View.VISIBLE);
			mSwitcher.setVisibility(View.VISIBLE);
			// The panel's index in switcherList is used as the ViewSwitcher child index.
			if (switcherList.get(0) == layout) {
				mSwitcher.setDisplayedChild(0);
			}
			if (switcherList.get(1) == layout) {
				mSwitcher.setDisplayedChild(1);
			}
			if (switcherList.get(2) == layout) {
				mSwitcher.setDisplayedChild(2);
			}
		}
	}

	// 隐藏布局
	private void hideSwitcher() {
		// Closes the bottom area and all three panels; the list's touch listener uses this.
		mSwitcher.setVisibility(View.GONE);
		hideOtherLayout();
	}

	public void hideOtherLayout() {
		moreLayout.setVisibility(View.GONE);
		voiceLayout.setVisibility(View.GONE);
		expLayout.setVisibility(View.GONE);
	}

	// 分享目标,计划,ABO，感悟，汇总，故事的弹框方法
	private void share(final int type) {
		// Builds the picker dialog for one share type. Goal, plan, ABO, insight and summary list
		// the user's records sorted by content; story groups gallery images by title. Picking an
		// item opens a preview whose share button sends it.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_listview, null);
		final ListView listView = (ListView) view.findViewById(R.id.share_listview);
		List item = null;
		// Message type, and permission code, used for the non-story types: goal 2, plan 4, ABO 5,
		// insight 6, summary 10. Stories are sent as type 9 from the item dialog.
		int msgType = -1;
		if (type == SHARE_GOAL) {
			// 分享目标
			msgType = 2;
			dialogListAdapter = new GoalAdapter(this);
			List<GoalItem> planList = GoalDAO.getInstance().findAllGoals(DorvitoService.USER_NAME); // 汇总所有目标项目的list
			item = listGoalSort(planList);

		} else if (type == SHARE_PLAN) {
			// 分享计划
			msgType = 4;
			dialogListAdapter = new PlanAdapter(this);
			List<PlanItem> planList = PlanDAO.getInstance().findAlltodos(DorvitoService.USER_NAME); // 汇总所有计划项目的list
			item = listPlanSort(planList);

		} else if (type == SHARE_ABO) {
			// 分享ABO
			msgType = 5;
			dialogListAdapter = new AboAdapter(this);
			List<AboItem> aboList = AboDAO.getInstance().findAllAbos(DorvitoService.USER_NAME);// 汇总所有ABO项目的list
			item = listAboSort(aboList);

		} else if (type == SHARE_WU) {
			// 分享感悟
			msgType = 6;
			dialogListAdapter = new ThinkAdapter(this);
			List<ThinkingItem> thinkList = ThinkingDAO.getInstance().findAllThinkings(DorvitoService.USER_NAME);// 汇总所有感悟项目的list
			item = listThinkSort(thinkList);
		} else if (type == SHARE_RESULT) {
			// 分享汇总
			msgType = 10;
			dialogListAdapter = new ResultsAdapter(this);
			List<ResultsItem> resultList = ResultsDao.getInstance().findAllResults(DorvitoService.USER_NAME);// 汇总所有汇总项目的list
			item = listResultSort(resultList);
		} else if (type == SHARE_STORY) {
			// 分享故事集
			ArrayList<Gallery> datas = GalleryDAO.getInstance().findAll(DorvitoService.USER_NAME, 0);
			ArrayList<ArrayList<Gallery>> imagesList = new ArrayList<ArrayList<Gallery>>();

			// Groups gallery entries by title. An entry joins the first existing group whose first
			// item has the same title; an empty or "null" title always starts its own group. For
			// example, titles A, B, A, "" give groups [A, A], [B], [""].
			boolean isHasTitle = false;
			for (int i = 0; i < datas.size(); i++) {
				Gallery gallery = datas.get(i);
				if (!TextUtils.isEmpty(gallery.title) && !gallery.title.equals("null")) {
					for (int j = 0; j < imagesList.size(); j++) {
						ArrayList<Gallery> itemList = imagesList.get(j);
						if (itemList.get(0).title.equals(gallery.title)) {
							imagesList.get(j).add(gallery);
							isHasTitle = true;
						}
					}
				} else {
					isHasTitle = false;
				}
				if (!isHasTitle) {
					ArrayList<Gallery> subList = new ArrayList<Gallery>();
					subList.add(gallery);
					imagesList.add(subList);
				}
				isHasTitle = false;
			}
			// The groups are ordered by SortUtils.storySort before being shown.
			Collections.sort(imagesList, SortUtils.storySort);
			photoAdapter = new BrowserPhotoAdapter(this, DorvitoService.USER_NAME, imagesList);

		}

		// All types except story are checked against their message-type permission before the
		// dialog is built.
		if (type != SHARE_STORY && !CheckUserPermission.checkPermission(chatName, chatType, msgType)) {

			ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
		} else {

			if (type == SHARE_STORY) {
				listView.setAdapter(photoAdapter);
			} else {
				listView.setAdapter(dialogListAdapter);
			}
			// Stories always open the dialog. The other types open only when the sorted list is
			// not empty, and show a type-specific "none" toast otherwise.
			if (type == SHARE_STORY || item.size() > 0) {
				if (type == SHARE_STORY) {
					photoAdapter.notifyDataSetChanged();
				} else {
					dialogListAdapter.clear();
					dialogListAdapter.addAll(item);
					dialogListAdapter.notifyDataSetChanged();
				}
				// Item clicks build a preview dialog. The share button's listener reads the msg
				// field when it is pressed, and the last statement of this handler stores the
				// chosen text there, so the click assigns msg before any share can be pressed.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						View v = LayoutInflater.from(ChatActivity.this).inflate(R.layout.dialog_chat_share_goal, null);
						ScrollView share_ScrollView = (ScrollView) v.findViewById(R.id.share_ScrollView);
						TextView content = (TextView) v.findViewById(R.id.share_goal_content);
						ListView shareLV = (ListView) v.findViewById(R.id.share_listview);

						String str = "";
						switch (type) {
						case SHARE_PLAN:
							PlanItem planItem = (PlanItem) dialogListAdapter.getItem(position);
							str = planItem.content;
							showDialog(Utils.getAppString("plan_sharing"), v, true, new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									sendMsg(msg, 4);
									shareSucc();
								}
							});
							break;
						case SHARE_ABO:
							AboItem aboItem = (AboItem) dialogListAdapter.getItem(position);
							str = aboItem.content;
							showDialog(Utils.getAppString("abo_sharing"), v, true, new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									sendMsg(msg, 5);
									shareSucc();
								}
							});
							break;
						case SHARE_WU:
							ThinkingItem thinkingItem = (ThinkingItem) dialogListAdapter.getItem(position);
							str = thinkingItem.content;
							showDialog(Utils.getAppString("inspiration_sharing"), v, true, new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									sendMsg(msg, 6);
									shareSucc();
								}
							});
							break;
						case SHARE_RESULT:
							ResultsItem resultsItem = (ResultsItem) dialogListAdapter.getItem(position);
							str = resultsItem.content;
							showDialog(Utils.getAppString("bolaaw_results"), v, true, new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									sendMsg(msg, 10);
									shareSucc();
								}
							});
							break;
						case SHARE_GOAL:
							GoalItem goalItem = (GoalItem) dialogListAdapter.getItem(position);
							str = goalItem.content;
							showDialog(Utils.getAppString("goal_sharing"), v, true, new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									sendMsg(msg, 2);
									shareSucc();
								}
							});
							break;
						case SHARE_STORY:
							showDialog(Utils.getAppString("bolaaw_story"), v, true, new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									sendMsg(msg, 9);
									shareSucc();
								}
							});

							break;
						}
						if (type == SHARE_STORY) {
							share_ScrollView.setVisibility(View.GONE);
							shareLV.setVisibility(View.VISIBLE);
							ArrayList<ArrayList<Gallery>> shareImagesList = new ArrayList<ArrayList<Gallery>>();

							ArrayList<Gallery> selectItemList = (ArrayList<Gallery>) photoAdapter
									.getItem(position);

							shareImagesList.add(selectItemList);
							String tmpMsg = "";
							for (int i = 0; i < selectItemList.size(); i++) {
								tmpMsg += selectItemList.get(i).filePath + ",";
							}
							// A story message is the image paths joined by commas (the trailing
							// comma removed), then Const.MARK, the first image's content,
							// Const.MARK and its time. For example, paths a.jpg and b.jpg give
							// "a.jpg,b.jpg" + MARK + content + MARK + time.
							str = tmpMsg.substring(0, tmpMsg.length() - 1) + Const.MARK
									+ selectItemList.get(0).content + Const.MARK + selectItemList.get(0).time;
							BrowserPhotoAdapter shareAdapter = new BrowserPhotoAdapter(ChatActivity.this,
									DorvitoService.USER_NAME, shareImagesList);
							shareLV.setAdapter(shareAdapter);
							shareAdapter.notifyDataSetChanged();
						} else {
							share_ScrollView.setVisibility(View.VISIBLE);
							shareLV.setVisibility(View.GONE);
							content.setText(str);
						}
						// This writes the outer msg field, not a local, which is what the share
						// listeners send.
						msg = str;
					}
				});
				String dialogTitle = "";
				if (type == SHARE_GOAL) {
					dialogTitle = Utils.getAppString("goal_sharing");
				} else if (type == SHARE_PLAN) {
					dialogTitle = Utils.getAppString("plan_sharing");
				} else if (type == SHARE_ABO) {
					dialogTitle = "ABO";
				} else if (type == SHARE_WU) {
					dialogTitle = Utils.getAppString("bolaaw_inspiration");
				} else if (type == SHARE_RESULT) {
					dialogTitle = Utils.getAppString("bolaaw_results");
				} else if (type == SHARE_STORY) {
					dialogTitle = Utils.getAppString("bolaaw_story");
				}
				// The picker itself has no buttons; the item click opens the second dialog, which
				// replaces dialogBuilder.
				showDialog(dialogTitle, view, false, null);
			} else {
				String content = "";
				if (type == SHARE_GOAL) {
					content = Utils.getAppString("have_no_goal");
				} else if (type == SHARE_PLAN) {
					content = Utils.getAppString("have_no_plan");
				} else if (type == SHARE_ABO) {
					content = Utils.getAppString("have_no_abo");
				} else if (type == SHARE_WU) {
					content = Utils.getAppString("have_no_inspiration");
				} else if (type == SHARE_RESULT) {
					content = Utils.getAppString("have_no_result");
				}
				ToastUtil.showShortToast(this, content);
			}
		}
	}

	/**
	 * 按照目标内容排序
	 *
	 * @param list
	 * @return
	 */
	private List<GoalItem> listGoalSort(List<GoalItem> list) {
		// Exchange sort on content: each later item that SortUtils.singleSort ranks ahead (result
		// 1) is swapped into position i, which makes n(n-1)/2 comparisons. It returns a fixed-size
		// list backed by the array.
		GoalItem[] array = list.toArray(new GoalItem[list.size()]);
		for (int i = 0; i < array.length - 1; i++) {
			for (int j = i + 1; j < array.length; j++) {
				String str_i = array[i].content;
				String str_j = array[j].content;
				if (SortUtils.singleSort(str_i, str_j) == 1) {
					GoalItem temp = array[i];
					array[i] = array[j];
					array[j] = temp;
				}
			}
		}
		return Arrays.asList(array);
	}

	/**
	 * 按照计划的内容排序
	 *
	 * @param list
	 * @return
	 */
	private List<PlanItem> listPlanSort(List<PlanItem> list) {
		// Same exchange sort as listGoalSort, applied to plan content.
		PlanItem[] array = list.toArray(new PlanItem[list.size()]);
		for (int i = 0; i < array.length - 1; i++) {
			for (int j = i + 1; j < array.length; j++) {
				String str_i = array[i].content;
				String str_j = array[j].content;
				if (SortUtils.singleSort(str_i, str_j) == 1) {
					PlanItem temp = array[i];
					array[i] = array[j];
					array[j] = temp;
				}
			}
		}
		return Arrays.asList(array);
	}

	/**
	 * 按照ABO内容排序
	 *
	 * @param list
	 * @return
	 */
	private List<AboItem> listAboSort(List<AboItem> list) {
		// Same exchange sort, applied to ABO content.
		AboItem[] array = list.toArray(new AboItem[list.size()]);
		for (int i = 0; i < array.length - 1; i++) {
			for (int j = i + 1; j < array.length; j++) {
				String str_i = array[i].content;
				String str_j = array[j].content;
				if (SortUtils.singleSort(str_i, str_j) == 1) {
					AboItem temp = array[i];
					array[i] = array[j];
					array[j] = temp;
				}
			}
		}
		return Arrays.asList(array);
	}

	/**
	 * 按照汇总内容排序
	 *
	 * @param list
	 * @return
	 */
	private List<ResultsItem> listResultSort(List<ResultsItem> list) {
		// Same exchange sort, applied to summary content.
		ResultsItem[] array = list.toArray(new ResultsItem[list.size()]);
		for (int i = 0; i < array.length - 1; i++) {
			for (int j = i + 1; j < array.length; j++) {
				String str_i = array[i].content;
				String str_j = array[j].content;
				if (SortUtils.singleSort(str_i, str_j) == 1) {
					ResultsItem temp = array[i];
					array[i] = array[j];
					array[j] = temp;
				}
			}
		}
		return Arrays.asList(array);
	}

	/**
	 * 按照感悟内容排序
	 *
	 * @param list
	 * @return
	 */
	private List<ThinkingItem> listThinkSort(List<ThinkingItem> list) {
		// Same exchange sort, applied to insight content.
		ThinkingItem[] array = list.toArray(new ThinkingItem[list.size()]);
		for (int i = 0; i < array.length - 1; i++) {
			for (int j = i + 1; j < array.length; j++) {
				String str_i = array[i].content;
				String str_j = array[j].content;
				if (SortUtils.singleSort(str_i, str_j) == 1) {
					ThinkingItem temp = array[i];
					array[i] = array[j];
					array[j] = temp;
				}
			}
		}
		return Arrays.asList(array);
	}

	/**
	 * 按照课程名称排序
	 * 
	 * @param list
	 * @return
	 */
	private List<MediaInfo> mediaInfoSort(List<MediaInfo> list) {
		// Same exchange sort, keyed on media_name; it is not called in this class.
		MediaInfo[] array = list.toArray(new MediaInfo[list.size()]);
		for (int i = 0; i < array.length - 1; i++) {
			for (int j = i + 1; j < array.length; j++) {
				String str_i = array[i].media_name;
				String str_j = array[j].media_name;
				if (SortUtils.singleSort(str_i, str_j) == 1) {
					MediaInfo temp = array[i];
					array[i] = array[j];
					array[j] = temp;
				}
			}
		}
		return Arrays.asList(array);
	}

	/**
	 * Lecture dialog state shared between the spinner listeners and the confirm button: the
	 * currently listed media, the lecture kind (0 video, 1 voice, 2 live) and the chosen validity
	 * time.
	 */
	List<MediaInfo> media_list = new ArrayList<>();
	int lecture_selected = 0;
	int day = 0;
	int hour = 0;
	int minute = 0;

	/**
	 * 显示选择对应消息类型对应的选择对话框
	 * 
	 * @param msg_type
	 *            24 发送视频，25 选择课程
	 * @param media_info
	 *            选择课程时传入null
	 */
	private void showLectureDialog(int msg_type, MediaInfo media_info) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_chat_media_listview, null);
		// A new LectureAdapter is created on each call. The confirm button reads its per-row check
		// states to find the chosen lecture.
		mediaAdapter = new LectureAdapter(this);
		final Spinner sp_select = (Spinner) view.findViewById(R.id.sp_select);
		sp_select.setVisibility(View.GONE);
		TextView tv_select_title = (TextView) view.findViewById(R.id.tv_select_title);
		tv_select_title.setVisibility(View.GONE);
		// Only the lecture dialog (type 25) shows the kind spinner and media list. Choosing video
		// or voice loads the matching media; choosing live clears the list.
		if (msg_type == 25) {
			tv_select_title.setVisibility(View.VISIBLE);
			tv_select_title.setText(Utils.getAppString("select_lecture_type"));
			sp_select.setVisibility(View.VISIBLE);
			final ListView listview = (ListView) view.findViewById(R.id.listview);
			List<String> select_list = new ArrayList<>();
			select_list.add(Utils.getAppString("video_lecture"));
			select_list.add(Utils.getAppString("voice_lecture"));
			select_list.add(Utils.getAppString("live_lecture"));
			ArrayAdapter<String> select_adapter = new ArrayAdapter<String>(ChatActivity.this,
					android.R.layout.simple_spinner_item, select_list);
			select_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_select.setAdapter(select_adapter);
			sp_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
					lecture_selected = i;
					mediaAdapter.clear();
					if (lecture_selected == 0) {
						media_list = MediaDAO.getInstance().getVideoMedias();
						mediaAdapter.addAll(media_list);
					}
					if (lecture_selected == 1) {
						media_list = MediaDAO.getInstance().getVoiceMedias();
						mediaAdapter.addAll(media_list);
					}
					mediaAdapter.notifyDataSetChanged();
				}
				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});
			listview.setAdapter(mediaAdapter);
			listview.setItemsCanFocus(false);
			// Multiple rows can be checked; on confirm the last checked row in list order is sent.
			listview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				}
			});
		}
		// 选择课程的有效时长
		TextView tv_lecture_time = (TextView) view.findViewById(R.id.tv_lecture_time);
		tv_lecture_time.setText(Utils.getAppString("lecture_effective_time"));
		TextView tv_day_txt = (TextView) view.findViewById(R.id.tv_day_txt);
		tv_day_txt.setText(Utils.getAppString("day_txt"));
		TextView tv_hour_txt = (TextView) view.findViewById(R.id.tv_hour_txt);
		tv_hour_txt.setText(Utils.getAppString("hour_txt"));
		TextView tv_minute_txt = (TextView) view.findViewById(R.id.tv_minute_txt);
		tv_minute_txt.setText(Utils.getAppString("minute_txt"));

		Spinner sp_day = (Spinner) view.findViewById(R.id.sp_day);
		Spinner sp_hour = (Spinner) view.findViewById(R.id.sp_hour);
		Spinner sp_minute = (Spinner) view.findViewById(R.id.sp_minute);
		List<String> day_list = new ArrayList<>();
		// Validity choices: 0 to 30 days, 0 to 23 hours and 0 to 59 minutes. Each spinner stores
		// its position directly as the value.
		for (int i = 0; i < 31; i++) {
			day_list.add(i + "");
		}
		ArrayAdapter<String> day_adapter = new ArrayAdapter<String>(ChatActivity.this,
				android.R.layout.simple_spinner_item, day_list);
		day_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_day.setAdapter(day_adapter);
		sp_day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				day = i;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		List<String> hour_list = new ArrayList<>();
		for (int j = 0; j < 24; j++) {
			hour_list.add(j + "");
		}
		ArrayAdapter<String> hour_adapter = new ArrayAdapter<String>(ChatActivity.this,
				android.R.layout.simple_spinner_item, hour_list);
		hour_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_hour.setAdapter(hour_adapter);
		sp_hour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				hour = i;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		List<String> minute_list = new ArrayList<>();
		for (int k = 0; k < 60; k++) {
			minute_list.add(k + "");
		}
		ArrayAdapter<String> minute_adapter = new ArrayAdapter<String>(ChatActivity.this,
				android.R.layout.simple_spinner_item, minute_list);
		minute_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_minute.setAdapter(minute_adapter);
		sp_minute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				minute = i;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (msg_type == 24) {
			builder.setTitle(Utils.getAppString("select_effective_time"));
		}
		if (msg_type == 25) {
			builder.setTitle(Utils.getAppString("chat_lecture"));
		}
		builder.setView(view);
		// Turns the chosen validity into an absolute expiry time. A validity of zero leaves the
		// limit at 0, which imgClick treats as never expiring.
		builder.setPositiveButton(Utils.getAppString("sure"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				long limit_time = 0;
				// Validity in minutes, then milliseconds. For example, 1 day, 2 hours, 30 minutes
				// gives (24 + 2) × 60 + 30 = 1590 minutes, or 95,400,000 ms.
				int time = (((Integer) day * 24) + (Integer) hour) * 60 + (Integer) minute;
				time = time * 60 * 1000;
				if (time > 0) {
					limit_time = Const.getNowTime() + time;
				}
				// For type 24 media_info is the video prepared by onActivityResult. For type 25 it
				// starts null and is replaced by the checked lecture, so a null here means nothing
				// was picked.
				MediaInfo mInfo = media_info;
				if (msg_type == 24) {
					mInfo.media_limit_time = limit_time;
					sendMsg(mInfo.toString(), 24);
				}
				if (msg_type == 25) {
					if (lecture_selected < 2) {
						for (int i = 0; i < media_list.size(); i++) {
							// The adapter's states list is indexed like media_list; a null entry
							// counts as unchecked.
							if (mediaAdapter.states.get(i) != null && mediaAdapter.states.get(i) == true) {
								mInfo = media_list.get(i);
							}
						}
						if (mInfo == null) {
							ToastUtil.showLongToast(ChatActivity.this, Utils.getAppString("select_lecture"));
						} else {
							mInfo.media_limit_time = limit_time;
							sendMsg(mInfo.toString(), 25);
						}
					} else {
						// 直播课程
						MediaInfo mInfo1 = new MediaInfo();
						// A live lecture has no stored media. The stream name is built from
						// "live", the current time in milliseconds, the username and ".flv"; the
						// live panel is shown and BlVideo is started on it before the type-25
						// message is sent.
						mInfo1.media_limit_time = limit_time;
						mInfo1.media_format = MediaType.MEDIA_FORMAT_LINE;
						mInfo1.media_type = MediaType.MEDIA_TYPE_LECTURE;
						mInfo1.media_url = "live" + System.currentTimeMillis() + "-" + DorvitoService.USER_NAME
								+ ".flv";
						mRlLiveScreen.setVisibility(View.VISIBLE);
						new BlVideo(ChatActivity.this, mRlLiveScreen, mInfo1.media_url, DorvitoService.USER_NAME, 1);
						sendMsg(mInfo1.toString(), 25);
					}
				}
			}

		});
		builder.setNegativeButton(Utils.getAppString("cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	// 分享幸福值的方法
	private void shareHappy() {
		// Fills the happiness dialog through initDialogView and sends on share.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_happy, null);
		initDialogView(view);
		showDialog(Utils.getAppString("value_sharing"), view, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder sb = new StringBuilder();
				// The message is dash-joined: meaning, efficiency, then value, family, friend,
				// help, person, money, hobby. If both record lists are empty the builder stays
				// empty and a "no happiness" toast shows instead of a send.
				if (yyxls.size() > 0) {
					YYXLItem yyxl = yyxls.get(0);
					sb.append(yyxl.meaning + "-").append(yyxl.efficiency + "-");
				}

				if (happys.size() > 0) {
					HappyValueItem hv = happys.get(0);
					sb.append(hv.value + "-").append(hv.family + "-").append(hv.friend + "-").append(hv.help + "-")
							.append(hv.person + "-").append(hv.money + "-").append(hv.hobby);
				}
				if (Utils.isEmpty(sb)) {
					ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("have_no_happy"));
				} else {
					sendMsg(sb.toString(), 3);
					shareSucc();
				}
			}
		});
	}

	/**
	 * Closes whichever dialog dialogBuilder last showed and the bottom panel, then confirms the
	 * share.
	 */
	protected void shareSucc() {
		dialogBuilder.dismiss();
		mSwitcher.setVisibility(View.GONE);
		ToastUtil.showShortToast(this, Utils.getAppString("share_successful"));
	}

	/**
	 * Loads the latest meaning/efficiency and happiness records into the wheel views and labels
	 * and colours each one. It also stores the lists in yyxls and happys, which the happiness
	 * share button reads.
	 */
	private void initDialogView(View view) {
		LoopView Yytest = (LoopView) view.findViewById(R.id.loop_test_meaning);
		LoopView Xltest = (LoopView) view.findViewById(R.id.loop_test_efficiency);
		LoopView Hptest = (LoopView) view.findViewById(R.id.loop_test_happy);

		LoopView fmtest = (LoopView) view.findViewById(R.id.loop_test_family);
		LoopView frtest = (LoopView) view.findViewById(R.id.loop_test_friend);
		LoopView hltest = (LoopView) view.findViewById(R.id.loop_test_help);
		LoopView pstest = (LoopView) view.findViewById(R.id.loop_test_person);
		LoopView mntest = (LoopView) view.findViewById(R.id.loop_test_money);
		LoopView hbtest = (LoopView) view.findViewById(R.id.loop_test_hobby);

		yyxls = new ArrayList<YYXLItem>();
		yyxls = HappyDAO.getInstance().findAllyyxlBase(DorvitoService.USER_NAME);
		if (yyxls.size() > 0) {
			YYXLItem yyxl = yyxls.get(0);
			Yytest.setText(yyxl.meaning);
			Xltest.setText(yyxl.efficiency);

		}

		happys = new ArrayList<HappyValueItem>();
		happys = HappyDAO.getInstance().findAllHappyValue(DorvitoService.USER_NAME); // 查询所有幸福值
		if (happys.size() > 0) {
			HappyValueItem hv = happys.get(0);
			Hptest.setText(hv.value);
			pstest.setText(hv.person);
			fmtest.setText(hv.family);
			frtest.setText(hv.friend);
			hltest.setText(hv.help);
			mntest.setText(hv.money);
			hbtest.setText(hv.hobby);

		}
		Yytest.setcolor(0xffff0000);
		Yytest.setstring(Utils.getAppString("meaning"));
		Yytest.invalidate();
		Xltest.setcolor(0xffffff00);
		Xltest.setstring(Utils.getAppString("efficiency"));
		Xltest.invalidate();
		Hptest.setcolor(0xff00ff00);
		Hptest.setstring(Utils.getAppString("happy"));
		Hptest.invalidate();
		pstest.setcolor(0xff0000ff);
		pstest.setstring(Utils.getAppString("happy_person_plate"));
		pstest.invalidate();
		fmtest.setcolor(0xff0000ff);
		fmtest.setstring(Utils.getAppString("happy_family_plate"));
		fmtest.invalidate();
		frtest.setcolor(0xff0000ff);
		frtest.setstring(Utils.getAppString("happy_friend_plate"));
		frtest.invalidate();
		hltest.setcolor(0xff0000ff);
		hltest.setstring(Utils.getAppString("happy_help_plate"));
		hltest.invalidate();
		mntest.setcolor(0xff0000ff);
		mntest.setstring(Utils.getAppString("happy_money_plate"));
		mntest.invalidate();
		hbtest.setcolor(0xff0000ff);
		hbtest.setstring(Utils.getAppString("happy_hobby_plate"));
		hbtest.invalidate();
	}

	/**
	 * Shows the given goal text in a preview and sends it as type 2; it is reached through handler
	 * code 200.
	 */
	private void shareGoal(final String goal) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_goal, null);
		TextView content = (TextView) view.findViewById(R.id.share_goal_content);
		content.setText(goal);
		showDialog(Utils.getAppString("goal_sharing"), view, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg(goal, 2);
				shareSucc();
			}
		});
	}

	/**
	 * 运动
	 */
	private void shareSport() {
		// Each quick-share method below shows a fixed localised sentence and sends it with its own
		// type: sport 15, family 18, water 19, earth 20, space 21, learn 22, quiet 26, meditation
		// 27. The same codes are the grid's permission checks.
		final String sportTxt = Utils.getAppString("finish_sport");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_goal, null);
		TextView content = (TextView) view.findViewById(R.id.share_goal_content);
		content.setText(sportTxt);
		showDialog(Utils.getAppString("info_sport"), view, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg(sportTxt, 15);
				shareSucc();
			}
		});
	}

	/**
	 * 家人
	 */
	private void shareFamily() {
		// Sends the family sentence as type 18.
		final String sportTxt = Utils.getAppString("love_family");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_goal, null);
		TextView content = (TextView) view.findViewById(R.id.share_goal_content);
		content.setText(sportTxt);
		showDialog(Utils.getAppString("family_sharing"), view, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg(sportTxt, 18);
				shareSucc();
			}
		});
	}

	/**
	 * 水
	 */
	private void shareWater() {
		// Sends the water sentence as type 19.
		final String waterTxt = Utils.getAppString("love_water");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_goal, null);
		TextView content = (TextView) view.findViewById(R.id.share_goal_content);
		content.setText(waterTxt);
		showDialog(Utils.getAppString("water_sharing"), view, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg(waterTxt, 19);
				shareSucc();
			}
		});
	}

	/**
	 * 地球
	 */
	private void shareEarth() {
		// Sends the earth sentence as type 20.
		final String earthTxt = Utils.getAppString("care_earth");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_goal, null);
		TextView content = (TextView) view.findViewById(R.id.share_goal_content);
		content.setText(earthTxt);
		showDialog(Utils.getAppString("earth_sharing"), view, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg(earthTxt, 20);
				shareSucc();
			}
		});
	}

	/**
	 * 太空
	 */
	private void shareSpace() {
		// Sends the space sentence as type 21.
		final String spaceTxt = Utils.getAppString("develo_space");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_goal, null);
		TextView content = (TextView) view.findViewById(R.id.share_goal_content);
		content.setText(spaceTxt);
		showDialog(Utils.getAppString("space_sharing"), view, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg(spaceTxt, 21);
				shareSucc();
			}
		});
	}

	/**
	 * 学习
	 */
	private void shareLearn() {
		// Sends the learning sentence as type 22.
		final String learnTxt = Utils.getAppString("learn_60minutes");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_goal, null);
		TextView content = (TextView) view.findViewById(R.id.share_goal_content);
		content.setText(learnTxt);
		showDialog(Utils.getAppString("learn_sharing"), view, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg(learnTxt, 22);
				shareSucc();
			}
		});
	}

	/**
	 * 安静
	 */
	private void shareQuiet() {
		// Sends the quiet sentence as type 26.
		final String quietTxt = Utils.getAppString("quiet_time");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_goal, null);
		TextView content = (TextView) view.findViewById(R.id.share_goal_content);
		content.setText(quietTxt);
		showDialog(Utils.getAppString("quiet_sharing"), view, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg(quietTxt, 26);
				shareSucc();
			}
		});
	}

	/**
	 * 冥想
	 */
	private void shareMeditation() {
		// Sends the meditation sentence as type 27.
		final String meditationTxt = Utils.getAppString("meditation");
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_goal, null);
		TextView content = (TextView) view.findViewById(R.id.share_goal_content);
		content.setText(meditationTxt);
		showDialog(Utils.getAppString("meditation_sharing"), view, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg(meditationTxt, 27);
				shareSucc();
			}
		});
	}

	/**
	 * 发起视频通话
	 * 
	 * @param vChatType
	 *            通话类型
	 */
	private void sendVideoChat(int vChatType) {
		// A single chat sends the invite at once. Rooms open SelectMembersActivity with request
		// code 6, and onActivityResult builds the same invite from the chosen members.
		if (chatType == 0) {
			// 单聊
			BlJSON blJson = new BlJSON();
			blJson.addAttribute("chatName", chatName);
			blJson.addAttribute("initiator", DorvitoService.USER_NAME);
			blJson.addAttribute("sender", DorvitoService.USER_NAME);
			// chatUser lists the participants comma-separated, inviter first; for a single chat
			// that is the user and the friend.
			blJson.addAttribute("chatUser", DorvitoService.USER_NAME + "," + chatName);
			blJson.addAttribute("vChatType", vChatType);
			blJson.addAttribute("vChatOrder", VideoChatActivity.VChatOrder_Invite);
			ChatManager.getInstance().sendVideoChat(blJson);
		} else {
			// 群聊
			Intent intent = new Intent();
			intent.setClass(this, SelectMembersActivity.class);
			intent.putExtra("chatName", chatName);
			intent.putExtra("vChatType", vChatType);
			startActivityForResult(intent, 6);
		}
	}

	/**
	 * State for the in-activity member picker: parallel username and nickname lists, the chosen
	 * usernames and the dialog's check flags.
	 */
	List<String> username_list = null;
	List<String> nickname_list = null;
	List<String> select_username_list = null;
	boolean[] checkItems = null;

	/**
	 * Lists the room members other than the user in a multi-choice dialog and sends a video invite
	 * to the ones chosen, with the user prefixed to chatUser.
	 */
	@SuppressWarnings("unused")
	private void selectMembers(final int vChatType) {
		List<Member> members = MemberDAO.getInstance().getAllMembers(chatName);
		username_list = new ArrayList<>();
		nickname_list = new ArrayList<>();
		select_username_list = new ArrayList<>();
		if (members.size() != 0) {
			for (int i = 0; i < members.size(); i++) {
				Member member = members.get(i);
				if (!member.username.equals(DorvitoService.USER_NAME)) {
					User user = UserDAO.getInstance().findByUsername(member.username);
					username_list.add(user.username);
					nickname_list.add(user.name);
				}
			}
			String[] items = Utils.ListToArr(nickname_list);
			checkItems = new boolean[items.length];
			for (int j = 0; j < items.length; j++) {
				checkItems[j] = false;
			}
			new AlertDialog.Builder(this)
					.setTitle("选择通话成员")
					.setMultiChoiceItems(items, checkItems, new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							Log.i("TEST", which + ";" + isChecked);
							if (isChecked) {
								// 选择
								System.out.println("-------select_username_list.size():" + select_username_list.size());
								// A third check is not added to the selection once two members are
								// already chosen, so a call holds at most three people including
								// the user.
								if (select_username_list.size() > 1) {
									// 同时只能与三位进行通话
									System.out.println("----同时只能与三位进行通话------");
									checkItems[which] = false;
								} else {
									select_username_list.add(username_list.get(which));
								}
							} else {
								// 取消选择
								select_username_list.remove(username_list.get(which));
							}
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String chatUser = DorvitoService.USER_NAME + ","
									+ Utils.ListToString(select_username_list, ",");
							BlJSON blJson = new BlJSON();
							blJson.addAttribute("chatName", chatName);
							blJson.addAttribute("initiator", DorvitoService.USER_NAME);
							blJson.addAttribute("sender", DorvitoService.USER_NAME);
							blJson.addAttribute("chatUser", chatUser);
							blJson.addAttribute("vChatType", vChatType);
							blJson.addAttribute("vChatOrder", VideoChatActivity.VChatOrder_Invite);
							ChatManager.getInstance().sendVideoChat(blJson);

						}
					}).create().show();
		}
	}

	/**
	 * 选择文件
	 */
	private void selectFile() {
		// Opens the in-app file chooser for a single file; the result arrives in onActivityResult
		// under request code 4.
		Intent i = new Intent(this, FilechooserActivity.class);
		i.putExtra("com.dorvito.filechoser:item-type", ItemType.FILE);
		i.putExtra("com.dorvito.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
		startActivityForResult(i, 4);
	}

	/**
	 * 发送文件
	 * 
	 * @param filepath
	 */
	public void sendFile(String filepath) {
		// 通过FileTransferManager加载消息，发送文件（开启底层文件传输的通道）
		FileTransferManager fileTransferManager = XmppConnection.getInstance().getFileTransferManager();
		// Sends directly to recFileJID with the description "Send", then posts code 300 for
		// sf_accpet_id to mark the message online. Any failure shows the failure toast.
		OutgoingFileTransfer fileTransfer = fileTransferManager.createOutgoingFileTransfer(recFileJID);
		try {
			File file = new File(filepath);
			fileTransfer.sendFile(file, "Send"); // 文件地址，"send"
			System.out.println(fileTransfer.getBytesSent() + "ui--byte");
			System.out.println(fileTransfer.getFileSize() + "ui--size");
			handler.obtainMessage(300, sf_accpet_id).sendToTarget();
			handler.obtainMessage(100, fileTransfer.getFileSize());
			Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(this, "发送失败!", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * 分享dialog的方法
	 * 
	 * @param dialogTitle
	 *            dialog的title
	 * @param view
	 *            自定义内容视图
	 * @param isShowBtn
	 *            是否显示底部的两个按钮
	 * @param listener
	 *            底部右边的分享按钮的监听
	 */
	public void showDialog(String dialogTitle, View view, boolean isShowBtn, View.OnClickListener listener) {
		// Shared dialog builder for shares. The optional two buttons are cancel and share, and the
		// share button runs the given listener. The builder is kept in dialogBuilder so shareSucc
		// can close it.
		dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withTitle(dialogTitle)//
				.withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.withMessageColor("#FFFFFF")
				.withEffect(Effectstype.SlideBottom)
				.withDuration(300)
				.setCustomView(view, this);
		if (isShowBtn) {
			dialogBuilder.withButton1Text(Utils.getAppString("cancel")).withButton2Text(Utils.getAppString("share")).setButton1Click(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogBuilder.dismiss();
				}
			}).setButton2Click(listener);
		}
		dialogBuilder.show();
	}

	/**
	 * Routes returns by request code: 0 camera photo, 1 album pick, 3 image editor, 4 file to
	 * send, 5 save folder for a received file, 6 video-call members, 7 recorded video.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// 拍照
		case 0:
			// The camera wrote to the clip directory, so that path goes to the image editor, which
			// reports back under code 3.
			if (resultCode != RESULT_CANCELED) {
				Intent intent = new Intent(this, ChatImgGalleryActivity.class);
				intent.putExtra("diskPath", ImageUtils.getClipDir().toString());
				startActivityForResult(intent, 3);
			}
			break;

		// 相册选择图片
		case 1:
			if (resultCode != RESULT_CANCELED) {
				if (data == null) {
					ToastUtil.toast("相片返回错误");
				} else {

					try {
						Uri uri = data.getData();
						if (uri == null) {
							ToastUtil.toast("相片路径为空");
						} else {
							// Resolves the picked item to a file path. No scheme and file: use the
							// URI path; content: ask ImageUtils; any other scheme leaves the path
							// null.
							String scheme = uri.getScheme();
							String imgPath = null;
							if (scheme == null) {
								imgPath = uri.getPath();
							} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
								imgPath = uri.getPath();
							} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
								imgPath = ImageUtils.getRealPathFromUri(this, uri);
							}
							String ExName = Utils.getExtensionName(imgPath);
							// Only the jpg and png extensions go to the image editor. Everything
							// else is treated as a user video and opens the validity dialog as
							// type 24.
							if (ExName.equals("jpg") || ExName.equals("png")) {
								// 相片
								Intent i = new Intent(this, ChatImgGalleryActivity.class);
								i.putExtra("diskPath", imgPath);
								startActivityForResult(i, 3);
							} else {
								// 视频
								MediaInfo mInfo = new MediaInfo();
								mInfo.local_path = imgPath;
								mInfo.media_format = MediaType.MEDIA_FORMAT_VIDEO;
								mInfo.media_type = MediaType.MEDIA_TYPE_USER;
								String video_name = ImageUtils.getUserVideoName();
								mInfo.img_path = video_name + ".jpg";
								mInfo.media_url = video_name + "." + Utils.getExtensionName(imgPath);
								showLectureDialog(24, mInfo);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;

		// 编辑图片
		case 3:
			// The editor returns 1 with result true after a successful upload; its path is sent as
			// an image (type 7). Result 2001 still sends the returned filePath as type 7.
			if (resultCode == 1) {
				if (data != null) {
					boolean result = data.getBooleanExtra("result", false);
					if (result) {
						mSwitcher.setVisibility(View.GONE);
						hideOtherLayout();
						sendMsg(data.getStringExtra("path"), 7);
					}
				}
			}
			if (resultCode == 2001) {
				if (data != null) {
					System.out.println("-----------图片发送失败filePath:" + data.getStringExtra("filePath"));
					sendMsg(data.getStringExtra("filePath"), 7);
				}
			}
			break;
		// 选择要发送的文件
		case 4:
			if (data != null) {
				String sendFileSize = "";
				String sendFileName = "";
				ArrayList<String> paths = data.getStringArrayListExtra("com.dorvito.filechooser:selected-paths");
				ArrayList<String> sizes = data.getStringArrayListExtra("com.dorvito.filechooser:selected-sizes");
				ArrayList<String> names = data.getStringArrayListExtra("com.dorvito.filechooser:selected-names");
				// The chooser runs in single-item mode, but if several paths come back the last
				// one wins.
				for (int i = 0; i < paths.size(); i++) {
					sf_file_path = paths.get(i);
					sendFileSize = sizes.get(i);
					sendFileName = names.get(i);
				}
				// The current time in milliseconds becomes the transfer id. It ends up in the
				// message, in the file description and in the offline storage name.
				sf_accpet_id = System.currentTimeMillis() + "";
				// With no JID for the peer, the file is uploaded for offline delivery right away,
				// with an empty message id so the task creates a new message.
				if (TextUtils.isEmpty(recFileJID)) {
					ToastUtil.showShortToast(this, this.nickname + " 不在线，转为离线发送！");
					OffLineSendFileTask offlineTask = new OffLineSendFileTask();
					offlineTask.execute(sf_accpet_id, "", recFileJID, sendFileName, sendFileSize, sf_file_path);
					offLineSFList.add(offlineTask);

				} else {
					// Otherwise a type-23 message is saved: id, name, size, the literals 1 and 0,
					// the sender's full JID, the receiver's JID and the local path, comma-joined.
					// Its arrival as a send-file event starts OnLineSendFileTask.
					String sender = DorvitoService.USER_NAME + "@" + "localhost" + "/" + DorvitoService.RESOURCE;
					String msg = sf_accpet_id + "," + sendFileName + "," + sendFileSize + "," // 文件大小
							+ 1 + ",0" + "," + sender + "," + recFileJID + "," + sf_file_path;
					XmppConnection.getInstance().saveOfflineMsg(chatName, chatType, 23, msg);
				}
				// Closes the bottom panel after either path.
				mSwitcher.setVisibility(View.GONE);
			}
			break;
		// 选择保存文件路径
		case 5:
			if (data == null) {
				break;
			}
			String accpetFilePath = "";
			ArrayList<String> pathList = data.getStringArrayListExtra("com.dorvito.filechooser:selected-paths");

			for (int i = 0; i < pathList.size(); i++) {
				accpetFilePath = pathList.get(i);
			}
			// currClickPos was set by accpetBtnClick before it opened the folder chooser.
			ChatItem chatItem = chatItems.get(currClickPos);
			SendFileItem sfItem = new SendFileItem(chatItem.msg);
			if (sfItem.transfer_state == SendFileState.SENDFILE_STATE_ONLINE) {
				FileTransferRequest fileRequest = null;
				// Looks for the pending incoming request whose description equals the message's
				// transfer id; if none is left the message is marked failed.
				for (int i = 0; i < fileRequestList.size(); i++) {
					FileTransferRequest tmpRequest = fileRequestList.get(i);
					if (tmpRequest.getDescription().equals(sfItem.accpet_id)) {
						fileRequest = tmpRequest;
					}
				}
				if (fileRequest == null) {
					// 文件已失效
					System.out.println("--------文件已失效----------");
					updateTransferFile(sfItem.accpet_id, SendFileState.SENDFILE_STATE_FAILURE, 0);
				} else {
					String fileName = fileRequest.getFileName();
					File targetFile = new File(accpetFilePath + "/" + fileName);
					// The sender supplies the file name, so the target is checked to stay inside
					// the chosen folder. A name such as "../a.txt" resolves outside it, and the
					// request is then rejected, dropped and marked failed.
					if (!isInsideDir(accpetFilePath, targetFile)) {
						fileRequest.reject();
						fileRequestList.remove(fileRequest);
						updateTransferFile(sfItem.accpet_id, SendFileState.SENDFILE_STATE_FAILURE, 0);
						break;
					}
					// Accepting starts the transfer into targetFile, and the message is marked
					// receiving at 0%.
					final IncomingFileTransfer infiletransfer = fileRequest.accept();
					final String accpet_id = fileRequest.getDescription();
					final FileTransferRequest acceptedRequest = fileRequest;
					try {

						infiletransfer.recieveFile(targetFile);
						updateTransferFile(accpet_id, SendFileState.SENDFILE_STATE_RECEIVING, 0);
						// The wait runs off the UI thread; each update of the list is posted back to it.
						ThreadManager.getLongPool().execute(new Runnable() {
							@Override
							public void run() {
								// Polls once a second on a pool thread until the transfer is done.
								// Progress is a fraction converted to a percent (0.42 gives 42)
								// and posted to the UI thread; error states are only printed.
								while (!infiletransfer.isDone()) {
									if (infiletransfer.getStatus().equals(FileTransfer.Status.error)) {
										System.out.println("-----文件接收失败---");
									} else {
										System.out.println("-----接收状态:" + infiletransfer.getStatus() + " | 接收进度:"
												+ infiletransfer.getProgress());
										final int progress = (int) (infiletransfer.getProgress() * 100);
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												updateTransferFile(accpet_id, SendFileState.SENDFILE_STATE_RECEIVING, progress);
											}
										});
									}
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								// 成功或者失败
								if (infiletransfer.isDone()) {
									// When done, the request is removed and the message is marked
									// received on the UI thread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											fileRequestList.remove(acceptedRequest);
											updateTransferFile(accpet_id, SendFileState.SENDFILE_STATE_RECEIVED, 0);
										}
									});
								}
							}
						});
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}
			}
			// Offline files are downloaded by the key accpet_id + file_name, the same name
			// OffLineSendFileTask uploaded under, into the chosen folder, after the same folder
			// check.
			if (sfItem.transfer_state == SendFileState.SENDFILE_STATE_OFFLINE) {
				// 离线状态

				String save_file_path = accpetFilePath + "/" + sfItem.file_name;
				if (isInsideDir(accpetFilePath, new File(save_file_path))) {
					String down_file_path = sfItem.accpet_id + sfItem.file_name;
					XFileUpload.downLoadFile(this, down_file_path, save_file_path);
					// The message is marked received right after the download call.
					updateTransferFile(sfItem.accpet_id, SendFileState.SENDFILE_STATE_RECEIVED, 0);
				} else {
					updateTransferFile(sfItem.accpet_id, SendFileState.SENDFILE_STATE_FAILURE, 0);
				}

			}

			break;
		case 6:
			// Builds the room video invite from the members and call type returned by
			// SelectMembersActivity.
			if (data != null) {
				String chatUser = data.getStringExtra("chatUser");
				int vChatType = data.getIntExtra("vChatType", 0);
				BlJSON blJson = new BlJSON();
				blJson.addAttribute("chatName", chatName);
				blJson.addAttribute("initiator", DorvitoService.USER_NAME);
				blJson.addAttribute("sender", DorvitoService.USER_NAME);
				blJson.addAttribute("chatUser", chatUser);
				blJson.addAttribute("vChatType", vChatType);
				blJson.addAttribute("vChatOrder", VideoChatActivity.VChatOrder_Invite);
				ChatManager.getInstance().sendVideoChat(blJson);
			}
			break;
		case 7:
			// 小视频
			if (resultCode != RESULT_CANCELED) {
				// The recorded video sits at the video clip path. Its file and thumbnail names
				// come from one generated video name, and it goes to the validity dialog as type
				// 24.
				String diskPath = ImageUtils.getVideoClipDir().toString();
				MediaInfo mInfo = new MediaInfo();
				mInfo.local_path = diskPath;
				mInfo.media_format = MediaType.MEDIA_FORMAT_VIDEO;
				mInfo.media_type = MediaType.MEDIA_TYPE_USER;
				String video_name = ImageUtils.getUserVideoName();
				mInfo.img_path = video_name + ".jpg";
				mInfo.media_url = video_name + "." + Utils.getExtensionName(diskPath);
				showLectureDialog(24, mInfo);
			}
			break;
		}
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. The separator is
	 * appended so that "/a/b" does not accept "/a/bc/x". Any IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, File file) {
		try {
			String base = new File(dir).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// 打开popupwindow
	private void openPopupWindow() {
		// Creates a focusable popup each time, anchored to the bottom of the screen. The item
		// clicks in onClick dismiss it, and the background is required for the animation to run.
		mPopup = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		mPopup.setOutsideTouchable(true);
		mPopup.setAnimationStyle(R.style.PopupAnimation);

		// 设置背景图片， 必须设置，不然动画没作用
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#A3A3A3"));
		mPopup.setBackgroundDrawable(dw);
		mPopup.showAtLocation((View) findViewById(R.id.aty_chat), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * After the camera and storage permissions are granted, and only on devices with a camera,
	 * starts a photo capture into the clip directory with request code 0.
	 */
	private void setCameraPhotoData() {
		PermissionUtil.checkPermission(this, PermissionUtil.CAMERA_AND_WRITE, new PermissionUtil.permissionInterface() {
			@Override
			public void success() {
				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
					// 调用系统照相功能
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getClipDir()));
					startActivityForResult(intent, 0);
				}
			}

			@Override
			public void fail(List<String> permission) {
				Intent intent = new Intent(ChatActivity.this, PermissionActivity.class);
				intent.putExtra("permission",permission.toArray(new String[permission.size()]));
				startActivity(intent);
			}
		});

	}

	private void setCameraVideoData() {
		PermissionUtil.checkPermission(this, PermissionUtil.CAMERA_AND_WRITE, new PermissionUtil.permissionInterface() {
			@Override
			public void success() {
				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
					// 调用系统录像功能
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
					// Captures at quality 1 with a 20-second limit into the video clip directory,
					// returning under request code 7.
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

					intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 20);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getVideoClipDir()));
					startActivityForResult(intent, 7);

				}
			}
			@Override
			public void fail(List<String> permission) {
				Intent intent = new Intent(ChatActivity.this, PermissionActivity.class);
				intent.putExtra("permission",permission.toArray(new String[permission.size()]));
				startActivity(intent);
			}
		});
	}

	/**
	 * Opens a chooser over GET_CONTENT and PICK. Videos are offered too only for role 10 or when
	 * video is allowed for this friend or room, which matches the video option in the photo popup.
	 * The result comes back under request code 1.
	 */
	private void startAlbum() {
		PermissionUtil.checkPermission(this, PermissionUtil.WRITE_SD_CARD_PERMISSIONS, new PermissionUtil.permissionInterface() {
			@Override
			public void success() {
				try {
					Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
					Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// 系统用户，或可以给好友、群组发视频时，允许选择视频
					if (user.roleid == 10 || FriendDAO.getInstance().canSendVideoToFriend(DorvitoService.USER_NAME, chatName)
							|| MemberDAO.getInstance().canSendVideoToRoom(DorvitoService.USER_NAME, chatName)) {
						getIntent.setType("image/*,video/*");
						pickIntent.setType("image/*,video/*");
					} else {
						getIntent.setType("image/*");
						pickIntent.setType("image/*");
					}
					Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { pickIntent });
					startActivityForResult(chooserIntent, 1);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void fail(List<String> permission) {
				Intent intent = new Intent(ChatActivity.this, PermissionActivity.class);
				intent.putExtra("permission",permission.toArray(new String[permission.size()]));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onPause() {
		hideSoftInputView();
		// Leaving the screen clears the current chat name and sends both routing flags back to
		// notification mode, so the service notifies instead of delivering to this screen; any
		// playing voice is stopped.
		DorvitoService.current_chat_name = "";
		DorvitoService.send = DorvitoService.SEND_TO_NOTIFY;
		DorvitoService.groupSend = DorvitoService.GROUP_SEND_TO_NOTIFY;
		mpStop();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dot animation, unregisters from EventBus and the receiver, releases the player
		// and unmutes other audio. Errors are printed so the broadcasts below still run.
		handler.removeMessages(684);
		try {
			AppManager.getAppManager().finishActivity(this);
			// 注销订阅者
			EventBus.getDefault().unregister(this);
			if (BolaawApplication.getInstance() != null)
				unregisterReceiver(mUpMessageReceiver);
			mpRelease();
			BlAudioManager.getInstance(mp).muteAudio(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 取消通知栏
		sendBroadcast(new Intent(chatType == 4 ? "group_cancel_nofity" : "cancel_nofity"), Utils.getPackegeName());
		// Cancels this chat's notification (group action for type 4) and asks the receivers to
		// recount unread messages.
		sendBroadcast(new Intent("chat_new_msg_count"), Utils.getPackegeName());
	}

	/**
	 * Clears input focus on return, so the focus listener hides the keyboard.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (msgText != null)
			msgText.clearFocus();
	}

	/**
	 * 隐藏输入键盘
	 */
	public void hideSoftInputView() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only hides the keyboard when this class opened it, then resets the flag.
		if (isOpenInput) {
			imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
			isOpenInput = false;
		}
	}

	/**
	 * 显示通知
	 */
	private void showNotify(Intent intent) {

	}

	public void show(Intent intent, Bitmap bitmap) {
	}

	/**
	 * 自动发送消息，每秒尝试一次，超过8次提示发送失败
	 */
	public void autoSendIfFail(final String msg) {
		// Retries every second after a one-second delay. The first tick where isLeaving is false
		// sends and cancels the timer. On the ninth tick (count 9 > 8) it shows the failure toast
		// and stops, so exceptions from sendMsg lead to retries until then.
		Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("sending"));

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			int count = 0;

			@Override
			public void run() {
				try {
					count++;
					if (!isLeaving) {
						XmppConnection.getInstance().sendMsg(chatName, msg, chatType);
						timer.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (count > 8) {
						Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("send_failed"));
						timer.cancel();
					}
				}
			}
		}, 1000, 1000);
	}

	public void autoSendIfFail(final String msg, final String[] s, final Object[] obj) {
		Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("sending"));

		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			int count = 0;

			@Override
			public void run() {
				try {
					count++;
					if (!isLeaving) {
						timer.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (count > 8) {
						Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("send_failed"));
						timer.cancel();
					}
				}
			}
		}, 1000, 1000);
	}

	/**
	 * Opens images (types 7 and 9) in the browser and media (24 and 25) in the player. When the
	 * bottom panel was open the tap only closes it.
	 */
	@Override
	public void imgClick(int pos) {
		// 底部面板展开时只收起面板，不处理点击
		if (hideViews() != -1) {
			// Collects the image path (the part before the first Const.MARK) of every image
			// message, so the browser can page through all of them.
			if (chatItems.get(pos).msgType == 7
					|| chatItems.get(pos).msgType == 9) {
				ArrayList<String> imgPaths = new ArrayList<String>();
				for (int i = 0; i < chatItems.size(); i++) {
					ChatItem item = chatItems.get(i);
					if (item.msgType == 7 || item.msgType == 9) {
						String[] data = item.msg.split(Const.MARK);
						if (data.length > 0) {
							imgPaths.add(data[0]);
						}
					}
				}
				// Finds the tapped image's index among the collected paths; if the same path
				// appears twice the last index is used.
				int position = 0;
				for (int i = 0; i < imgPaths.size(); i++) {
					String[] data = chatItems.get(pos).msg.split(Const.MARK);
					if (data.length > 0) {
						if (imgPaths.get(i).equals(data[0])) {
							position = i;
						}
					}
				}

				Intent intent = new Intent(this, ChatImgBrowserActivity.class);
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("imgPaths", imgPaths);
				startActivity(intent);

			}
			if (chatItems.get(pos).msgType == 24
					|| chatItems.get(pos).msgType == 25) {
				MediaInfo mInfo = new MediaInfo(chatItems.get(pos).msg);
				// Lecture and user media with a positive limit are refused once the current time
				// is past it. A limit of 0 never expires.
				if ((mInfo.media_type.equals(MediaType.MEDIA_TYPE_LECTURE) || mInfo.media_type
						.equals(MediaType.MEDIA_TYPE_USER)) && mInfo.media_limit_time > 0
						&& Const.getNowTime() > mInfo.media_limit_time) {
					ToastUtil.showLongToast(this, Utils.getAppString("lecture_expired"));
				} else {
					Intent intent = new Intent(this, BlPlayerActivity.class);
					intent.putExtra("info", mInfo);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * One player for all voice messages; mpRelease in onDestroy makes it unusable afterwards.
	 */
	public MediaPlayer mp = new MediaPlayer();

	/**
	 * 播放语音
	 * 
	 * @param file
	 *            语音文件路径
	 */
	@Override
	public void voiceClick(final String file) {
		// Plays or toggles a voice message. Other audio is muted while playing and unmuted on
		// completion, on error or when nothing plays. Tapping the file already playing just stops
		// it; tapping another one switches to it.
		hideViews();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				adapter.restArrayAnim();
				adapter.notifyDataSetChanged();
				BlAudioManager.getInstance(mp).muteAudio(false);
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				mp.reset();
				BlAudioManager.getInstance(mp).muteAudio(false);
				return true;
			}
		});
		BlAudioManager.getInstance(mp).muteAudio(true);
		if (mp.isPlaying()) {
			mpStop();
			// path holds the file last started; when it equals the tapped file, playback stays
			// stopped.
			if (mPReset(file) && !path.equals(file)) {
				playMp(file);
			} else {
				BlAudioManager.getInstance(mp).muteAudio(false);
			}
		} else {
			try {
				// Nothing playing: reset and prepare the new source synchronously, then start. Any
				// failure is printed and other audio unmuted.
				mp.reset();
				mp.setDataSource(file);
				mp.prepare();
				playMp(file);
			} catch (Exception e) {
				e.printStackTrace();
				BlAudioManager.getInstance(mp).muteAudio(false);
			}
		}
	}

	/**
	 * Resets the player and prepares the given source, returning false on any failure so the
	 * caller can unmute.
	 */
	private boolean mPReset(String path) {
		try {
			mp.reset();
			mp.setDataSource(path);
			mp.prepare();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * File passed to the last playMp call; voiceClick compares against it to tell a stop tap from
	 * a switch.
	 */
	private String path;

	/**
	 * Starts playback and remembers which file it is.
	 */
	private void playMp(String file) {
		mp.start();
		path = file;
	}

	/**
	 * Stops playback if running and resets the adapter's voice animations.
	 */
	public void mpStop() {
		if (mp.isPlaying()) {
			mp.stop();
		}
		adapter.restArrayAnim();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Stops and releases the player; only onDestroy calls this.
	 */
	public void mpRelease() {
		if (mp.isPlaying()) {
			mp.stop();
		}
		mp.release();
	}

	/**
	 * Returns -1 when it had to close an open bottom panel, 0 otherwise. Click handlers act only
	 * on 0, so the first tap with a panel open just closes it.
	 */
	private int hideViews() {
		int i = 0;
		if (mSwitcher.getVisibility() == View.VISIBLE) {
			mSwitcher.setVisibility(View.GONE);
			hideOtherLayout();
			i = -1;
		}
		return i;
	}

	/**
	 * 订阅的事件，在主线程中处理
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void pub(Event event) {
		// Handles app events on the main thread, dispatched on event.action.
		if (event.action.equals("action_chat_new_msg_chat")) {
			ChatItem item = (ChatItem) event.obj;
			// While scrolled up in this chat, the message is appended to chatItems and buffered.
			// The badge caps at "99+" and is not shown for messages that mention the user.
			if (!isLastItemVisible && item.chatName.equals(chatName)) {
				newMsg.add(item);

				chatItems.add(item);
				if (newMsg.size() > 99) {
					newMsgCount.setText("99+");
				} else {
					newMsgCount.setText(newMsg.size() + "");
				}
				if (!item.msg.contains("@" + UserDAO.getInstance().getRoomNickNameForUserName(item.chatName, DorvitoService.USER_NAME))
						&& !item.msg.contains("@All")) {
					newMsgCount.setVisibility(View.VISIBLE);
				}
			}

			// This mention check runs for each new-message event. A message containing "@" plus
			// the user's room nickname, or "@All", points find_me_place two past the list end and
			// shows the find-me button.
			if (item.msg.contains("@" + UserDAO.getInstance().getRoomNickNameForUserName(item.chatName, DorvitoService.USER_NAME))
					|| item.msg.contains("@All")) {
				find_me_place = chatItems.size() + 2;
				findMe.setText(Utils.getAppString("find_me"));
				findMe.setVisibility(View.VISIBLE);
			}

		} else if (event.action.equals("toast_info_not_open")) {
			ToastUtil.showShortToast(this, Utils.getAppString("toast_info_not_open"));
		} else if (event.action.equals("chat_voice_sent_successfully")) {
			dissPopupWidow();
			ToastUtil.showShortToast(this, Utils.getAppString("chat_voice_sent_successfully"));
		} else if (event.action.equals("refresh_score")) {
			initData();
		} else if (event.action.equals("RECEIVE_FILES")) {
		} else if (event.action.equals("GET_USER_JID")) {
			// Reply to the JID request made when the send-file entry was used; an empty value
			// sends files offline.
			recFileJID = event.data;
		} else if (event.action.equals("action_chat_send_file_new_msg_chat")) {
			ChatItem item = (ChatItem) event.obj;
			// The type-23 message saved in onActivityResult comes back here. When its id matches
			// the pending one, the online state starts OnLineSendFileTask with the saved path; the
			// offline state marks every offline task with that id as sent.
			if (item.msgType == 23) {
				SendFileItem sfItem = new SendFileItem(item.msg);
				if (sfItem.accpet_id.equals(sf_accpet_id)) {
					if (sfItem.transfer_state == SendFileState.SENDFILE_STATE_ONLINE) {
						// 在线发送文件
						OnLineSendFileTask onlineTask = new OnLineSendFileTask();
						onlineTask.execute(sf_accpet_id, recFileJID, sf_file_path);
						onLineSFList.add(onlineTask);
					}
					if (sfItem.transfer_state == SendFileState.SENDFILE_STATE_OFFLINE) {
						// 离线发送，修改对应message的状态
						for (int i = 0; i < offLineSFList.size(); i++) {
							OffLineSendFileTask tmpTask = offLineSFList.get(i);
							if (tmpTask.accpet_id.equals(sfItem.accpet_id)) {
								if (tmpTask != null && tmpTask.getStatus() != AsyncTask.Status.FINISHED) {
									tmpTask.cancel(true);
									onLineSFList.remove(tmpTask);
								}
								updateTransferFile(sfItem.accpet_id, SendFileState.SENDFILE_STATE_SENDED, 0);
							}
						}
					}
				}
			}
		} else if (event.action.equals("SEND_FILE_MSG")) {
			// Peer transfer updates arrive as JSON with the id, message id and state; the stored
			// message tells which side this user is on.
			BlJSON obj = new BlJSON(event.data);
			if (obj != null) {
				String accpet_id = obj.getString("accpet_id");
				String message_id = obj.getString("message_id");
				int transfer_state = obj.getInt("transfer_state");
				ChatItem chatItem = ChatMsgDAO.getInstance().getChatItemForMsgID(message_id);
				// Generic cancel states are turned into side-specific ones. On this user's
				// outgoing message (inOrOut 0) the peer was the accepter; otherwise the peer was
				// the sender.
				if (transfer_state == SendFileState.SENDFILE_STATE_CANCEL_ONLINE) {
					if (chatItem.inOrOut == 0) {
						transfer_state = SendFileState.SENDFILE_STATE_ACCPETER_CANCEL_ONLINE;
					} else {
						transfer_state = SendFileState.SENDFILE_STATE_SENDER_CANCEL_ONLINE;
					}
				}
				if (transfer_state == SendFileState.SENDFILE_STATE_CANCEL_OFFLINE) {
					if (chatItem.inOrOut == 0) {
						transfer_state = SendFileState.SENDFILE_STATE_ACCPETER_CANCEL_OFFLINE;
					} else {
						transfer_state = SendFileState.SENDFILE_STATE_SENDER_CANCEL_OFFLINE;
					}
				}
				updateTransferFile(accpet_id, transfer_state, 0);
				// Removes the matching online send tasks when this user sent the file, or the
				// matching pending incoming requests when this user was receiving.
				if (chatItem.inOrOut == 0) {
					// 移除要发送的文件列表
					for (int i = 0; i < onLineSFList.size(); i++) {
						OnLineSendFileTask task = onLineSFList.get(i);
						if (task.accpet_id.equals(accpet_id)) {
							onLineSFList.remove(task);
						}
					}
				} else {
					// 移除要接收的文件列表
					for (int i = 0; i < fileRequestList.size(); i++) {
						FileTransferRequest request = fileRequestList.get(i);
						if (request.getDescription().equals(accpet_id)) {
							fileRequestList.remove(request);
						}
					}
				}
			}
		} else if (event.action.equals("ChatAty_CanChange")) {
			// The account passed every check: a progress dialog is shown, the user is logged out
			// and the next sync is marked as the first one.
			DialogUtils.showDialog(this);
			UserManager.getInstance().logout(ChatActivity.this);
			DorvitoService.isFirstSyn = true;
			// 延迟1秒发送切换用户事件
			final ChangeUser user = (ChangeUser) event.obj;
			final Event e = new Event("action_change_user", user);
			// The change-user event carrying the new account is posted one second later from the
			// shared timer, after this screen has already finished.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					EventBus.getDefault().post(e);

				}
			}, 1000);

			finish();
		}else if (event.action.equals("ChatAty_LoginUnallow")){
			ToastUtil.showShortToast(this, Utils.getAppString("account_unallow"));
			DialogUtils.closeDialog();
		} else if (event.action.equals("ChatAty_Error")) {
			ToastUtil.showShortToast(this, Utils.getAppString("toast_login_failed"));
		} else if (event.action.equals("ChatAty_IsLogin")) {
			ToastUtil.showShortToast(this, Utils.getAppString("islogin"));
		} else if (event.action.equals("ChatAty_HasBeenAdded")) {
			ToastUtil.showShortToast(this, Utils.getAppString("has_been_added"));
		} else if (event.action.equals("ChatAty_Logined")) {
			ToastUtil.showLongToast(this, Utils.getAppString("account_logined"));
		} else if (event.action.equals("ChatAty_Locked")) {
			ToastUtil.showLongToast(this, Utils.getAppString("account_locked"));
		} else if (event.action.equals("RETRACT_A_MSG")) {
			// A retracted message reloads the list from the database.
			initData();
		}
	}

	/**
	 * String events: a voice stop request for group chats, and a request to refresh avatars in the
	 * adapter.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void pub(String action) {
		if (action.equals("group_chat_msg_voice_stop")) {
			if (mp.isPlaying()) {
				mp.stop();
				adapter.restArrayAnim();
				adapter.notifyDataSetChanged();
			}
		} else if (action.equals("action_updata_user_head")) {
			adapter.updataHead();
		}
	}

	/**
	 * Opens the profile behind a tapped avatar. Own messages open the user's own profile; others
	 * need permission 13 for that sender. The first tap with a panel open only closes it.
	 */
	@Override
	public void headClick(int pos) {
		// 底部面板展开时只收起面板，不处理点击
		if (hideViews() != -1) {
			ChatItem item = chatItems.get(pos);
			if (item.inOrOut == 1 && !CheckUserPermission.checkPermission(chatName, chatType, 13, item.username)) {
				ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
				return;
			}
			Intent intent = new Intent(this, CenterUserInfoActivity.class);
			if (item.inOrOut == 0) {
				intent.putExtra("username", DorvitoService.USER_NAME);
			} else {
				intent.putExtra("username", item.username);
				intent.putExtra("chatName", chatName);
			}
			intent.putExtra("singer", true);
			startActivity(intent);
		}
	}

	@Override
	public void headLongClick(int pos, View view, float mRawX, float mRawY) {
		if (chatType != 0) {
			msgText.getText().insert(msgText.getSelectionStart(),
					"@" + UserDAO.getInstance().getRoomNickNameForUserName(chatItems.get(pos).chatName, chatItems.get(pos).username) + " ");
		}

	}

	/**
	 * Position of the file message whose accept or cancel button was last tapped; request code 5
	 * reads it when the folder chooser returns.
	 */
	private int currClickPos;

	/**
	 * The accept button means different things by side. On the user's own message it resends
	 * offline; on a received message it opens a save-folder chooser if the file can still be
	 * fetched.
	 */
	@Override
	public void accpetBtnClick(int pos) {
		currClickPos = pos;
		ChatItem item = chatItems.get(pos);
		SendFileItem sfItem = new SendFileItem(item.msg);
		// For the sender, any running online task for this id is cancelled and the message marked
		// offline, then an offline upload starts. It passes the existing message id, so completion
		// updates that message instead of creating one.
		if (item.inOrOut == 0) {
			/*
			 * 如果是发送方点击了离线重发，则首先中断在线发送，然后转为离线发送
			 */
			for (int i = 0; i < onLineSFList.size(); i++) {
				OnLineSendFileTask tmpTask = onLineSFList.get(i);
				if (tmpTask.accpet_id.equals(sfItem.accpet_id)) {
					// 在线发送中断
					if (tmpTask != null && tmpTask.getStatus() != AsyncTask.Status.FINISHED) {
						tmpTask.cancel(true);
						onLineSFList.remove(tmpTask);
					}
					updateTransferFile(sfItem.accpet_id, SendFileState.SENDFILE_STATE_OFFLINE, 0);
				}
			}
			OffLineSendFileTask offlineTask = new OffLineSendFileTask();
			offlineTask.execute(sfItem.accpet_id, item.message_id, recFileJID, sfItem.file_name, sfItem.file_size + "",
					sfItem.local_file_path);
			offLineSFList.add(offlineTask);
			return;
		}
		// An online file can only be accepted while its request is still pending; otherwise the
		// message is marked failed without opening the chooser.
		if (sfItem.transfer_state == SendFileState.SENDFILE_STATE_ONLINE) {
			/*
			 * 接收方点击了接收文件按钮，首先要判断收到的文件还存在不，如果不存在则提示；如果存在则选择要接收保存到的文件路径
			 */
			boolean isOnActive = false;
			if (fileRequestList.size() > 0) {
				for (int i = 0; i < fileRequestList.size(); i++) {
					FileTransferRequest request = fileRequestList.get(i);
					if (request.getDescription().equals(sfItem.accpet_id)) {
						isOnActive = true;
					}
				}
			}
			if (isOnActive) {
				Intent intent = new Intent(this, FilechooserActivity.class);
				intent.putExtra("com.dorvito.filechoser:item-type", ItemType.DIRECTORY);
				intent.putExtra("com.dorvito.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
				startActivityForResult(intent, 5);
			} else {
				updateTransferFile(sfItem.accpet_id, SendFileState.SENDFILE_STATE_FAILURE, 0);
			}

		}
		// An offline file always opens the folder chooser; the download happens under request code
		// 5.
		if (sfItem.transfer_state == SendFileState.SENDFILE_STATE_OFFLINE) {
			// 显示文件保存路径选择框
			Intent intent = new Intent(this, FilechooserActivity.class);
			intent.putExtra("com.dorvito.filechoser:item-type", ItemType.DIRECTORY);
			intent.putExtra("com.dorvito.filechooser:selection-mode", SelectionMode.SINGLE_ITEM);
			startActivityForResult(intent, 5);
		}
	}

	/**
	 * Tells the peer through ChatManager.SendFileMsg that this transfer is cancelled, addressed to
	 * the accepter when this user sent it and to the sender otherwise. It then cancels the local
	 * work and updates the message.
	 */
	@Override
	public void cancelBtnClick(int pos) {
		currClickPos = pos;
		ChatItem item = chatItems.get(pos);
		SendFileItem sfItem = new SendFileItem(item.msg);
		// send a msg to say cancel send
		BlJSON blJson = new BlJSON();
		if (item.inOrOut == 0) {
			blJson.addAttribute("accpetJID", sfItem.accpeter);
		} else {
			blJson.addAttribute("accpetJID", sfItem.sender);
		}
		// The cancel state sent matches the current state (online or offline); any other state
		// sends no transfer_state.
		if (sfItem.transfer_state == SendFileState.SENDFILE_STATE_ONLINE) {
			blJson.addAttribute("transfer_state", SendFileState.SENDFILE_STATE_CANCEL_ONLINE);
		}
		if (sfItem.transfer_state == SendFileState.SENDFILE_STATE_OFFLINE) {
			blJson.addAttribute("transfer_state", SendFileState.SENDFILE_STATE_CANCEL_OFFLINE);
		}
		blJson.addAttribute("accpet_id", sfItem.accpet_id);
		blJson.addAttribute("message_id", item.message_id);
		ChatManager.getInstance().SendFileMsg(blJson);

		// 相应的改变状态
		if (item.inOrOut == 0) {
			// The sender side cancels the running online task and marks the message cancelled
			// online.
			for (int i = 0; i < onLineSFList.size(); i++) {
				OnLineSendFileTask tmpTask = onLineSFList.get(i);
				if (tmpTask.accpet_id.equals(sfItem.accpet_id)) {
					// 在线发送中断
					if (tmpTask != null && tmpTask.getStatus() != AsyncTask.Status.FINISHED) {
						tmpTask.cancel(true);
						onLineSFList.remove(tmpTask);
					}
					updateTransferFile(sfItem.accpet_id, SendFileState.SENDFILE_STATE_CANCEL_ONLINE, 0);
				}
			}
		} else {

			// The receiving side drops the pending request for an online file, or marks an offline
			// file cancelled.
			if (sfItem.transfer_state == SendFileState.SENDFILE_STATE_ONLINE) {
				// 在线接收中断
				for (int i = 0; i < fileRequestList.size(); i++) {
					FileTransferRequest request = fileRequestList.get(i);
					if (request.getDescription().equals(sfItem.accpet_id)) {
						fileRequestList.remove(request);
						updateTransferFile(sfItem.accpet_id, SendFileState.SENDFILE_STATE_CANCEL_ONLINE, 0);
					}
				}
			}
			if (sfItem.transfer_state == SendFileState.SENDFILE_STATE_OFFLINE) {
				// 离线接收中断
				updateTransferFile(sfItem.accpet_id, SendFileState.SENDFILE_STATE_CANCEL_OFFLINE, 0);
			}
		}

	}

	/**
	 * Uploads a file for offline delivery. Parameters, in order: transfer id, message id ("" for a
	 * new message), receiver JID, file name, file size, local path.
	 */
	private class OffLineSendFileTask extends AsyncTask<String, Integer, Integer> {
		private static final String TAG = "OffLineSendFileTask";
		public String accpet_id;

		@Override
		protected Integer doInBackground(final String... params) {
			// Fewer than two parameters returns -1.
			if (params.length < 2) {
				Log.d(TAG, "parameter invalide");
				return -1;
			}
			accpet_id = params[0];
			final String message_id = params[1];
			final String accpeter = params[2];
			final String file_name = params[3];
			final String file_size = params[4];
			final String local_file_path = params[5];
			// The storage key is the transfer id followed by the file name under /OffLineFiles/,
			// which is what the receiver downloads by.
			String filePath = "/OffLineFiles/" + accpet_id + file_name;
			XFileUpload.uploadFile(new XFileUpload.XFileCallback() {

				@Override
				public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
					super.onCancelled(arg0);
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					super.onError(arg0, arg1);
				}

				@Override
				public void onFinished() {
					super.onFinished();
				}

				@Override
				public void onSuccess(String arg0) {
					super.onSuccess(arg0);
					// An empty message id saves a new type-23 message with the literal 3 in the
					// state slot. Otherwise the peer is told through SendFileMsg that the existing
					// message is now offline.
					if (message_id.equals("")) {
						System.out.println("-------直接发离线-------");
						String sender = DorvitoService.USER_NAME + "@" + "localhost" + "/" + DorvitoService.RESOURCE;
						String msg = accpet_id + "," + file_name + "," + file_size + "," // 文件大小
								+ 3 + ",0" + "," + sender + "," + accpeter + ","
								+ local_file_path;
						XmppConnection.getInstance().saveOfflineMsg(chatName, chatType, 23,
								msg);
					} else {
						System.out.println("-------在线转离线-------");
						BlJSON blJson = new BlJSON();
						blJson.addAttribute("accpetJID", accpeter);
						blJson.addAttribute("transfer_state", SendFileState.SENDFILE_STATE_OFFLINE);
						blJson.addAttribute("accpet_id", accpet_id);
						blJson.addAttribute("message_id", message_id);
						ChatManager.getInstance().SendFileMsg(blJson);
					}
					// Marks every offline task with this id as sent once the upload succeeds.
					for (int i = 0; i < offLineSFList.size(); i++) {
						OffLineSendFileTask tmpTask = offLineSFList.get(i);
						if (tmpTask.accpet_id.equals(accpet_id)) {
							if (tmpTask != null && tmpTask.getStatus() != AsyncTask.Status.FINISHED) {
								tmpTask.cancel(true);
								onLineSFList.remove(tmpTask);
							}
							updateTransferFile(accpet_id, SendFileState.SENDFILE_STATE_SENDED, 0);
						}
					}
				}
			}, local_file_path, "username", DorvitoService.USER_NAME, "filePath", filePath);

			// The upload runs through its callback, so this returns as soon as the upload is
			// started.
			return null;
		}

	}

	/**
	 * Sends a file directly over XMPP. Parameters, in order: transfer id, receiver JID, local
	 * path. Progress goes to the UI thread through handler codes 300, 301 and 302.
	 */
	private class OnLineSendFileTask extends AsyncTask<String, Integer, Integer> {
		private static final String TAG = "OnLineSendFileTask";
		public String accpet_id;

		@Override
		protected Integer doInBackground(String... params) {
			System.out.println("-------------------OnLineSendFileTask---------------------");
			if (params.length < 2) {
				Log.d(TAG, "parameter invalide");
				return -1;
			}
			accpet_id = params[0];
			String toUserJID = params[1];
			String file_path = params[2];

			// Returns -1 without sending when there is no file-transfer manager or the file does
			// not exist.
			FileTransferManager fileTransferManager = XmppConnection.getInstance().getFileTransferManager();
			if (fileTransferManager == null) {
				System.out.println("---OnLineSendFileTask---获取 FileTransferManager 失败---");
				return -1;
			}
			File filetosend = new File(file_path);
			if (!filetosend.exists()) {
				System.out.println("---OnLineSendFileTask---文件：" + file_path + "不存在！");
				return -1;
			}
			OutgoingFileTransfer oft = fileTransferManager.createOutgoingFileTransfer(toUserJID);
			try {
				// The transfer id is sent as the file description, which is how the receiver's
				// FileTransferRequest is matched back to the chat message.
				oft.sendFile(filetosend, this.accpet_id);
				handler.obtainMessage(300, accpet_id).sendToTarget();
				while (!oft.isDone()) {
					// A cancelled task aborts the transfer and returns 0; cancelBtnClick and
					// accpetBtnClick cancel tasks this way.
					if (isCancelled()) {
						oft.cancel();
						oft = null;
						return 0;
					}
					if (oft.getStatus().equals(FileTransfer.Status.error)) {
						System.out.println("---OnLineSendFileTask---文件发送失败---");
					} else {
						System.out.println("---OnLineSendFileTask---发送状态:" + oft.getStatus() + " | 发送进度:" + oft.getProgress());
						// Posts the sent fraction as a whole percent in arg1 once a second; for
						// example, 0.75 becomes 75.
						handler.obtainMessage(301, (int) (oft.getProgress() * 100), 0, accpet_id).sendToTarget();
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (oft.isDone()) {
					handler.obtainMessage(302, accpet_id).sendToTarget();
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			return 0;
		}

	}

	/**
	 * Switching to a stored account skips the same-user and already-added checks in changeUser.
	 */
	@Override
	public void itemClick(int pos) {
		isNewUser = false;
		ChangeUser user = changeUsers.get(pos);
		changeUser(user);
	}

	/**
	 * Shows the add-account form. Its confirm button validates both fields, builds the account
	 * name and runs changeUser as a new account.
	 */
	@Override
	public void addUser() {
		// 添加用户
		initAddUserDialog();
		DialogUtils.showDialog(ChatActivity.this, this.userChangeDialogView, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String username = edtUsername.getText().toString();
				String pwd = edtPwd.getText().toString();
				if (TextUtils.isEmpty(username)) {
					ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("toast_input_userid"));
				} else if (TextUtils.isEmpty(pwd)) {
					ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("toast_input_password"));
				} else {
					ChangeUser user = new ChangeUser();
					// With the +86 code and fewer than 11 characters the name is used as typed;
					// otherwise the code and a dash are prefixed. For example, "+44" and "7000"
					// give "+44-7000".
					if (tvPhone.getText().toString().equals("+86") && username.length() < 11) {
						user.username = username;
					}else {
						user.username = tvPhone.getText().toString() + "-" + username;
					}
					user.pwd = pwd;
					isNewUser = true;
					changeUser(user);
					DialogUtils.closeDialog();
				}
			}

		});
	}

	/**
	 * After confirmation, removes the stored account; the list and popup change only when the
	 * database delete succeeds.
	 */
	@Override
	public void deleteClick(final int pos) {
		// 删除用户
		DialogUtils.showDeleteDialog(ChatActivity.this, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ChangeUser user = changeUsers.get(pos);
				if (ChangeUserDao.getInstance().deleteUser(user.username)) {
					changeUsers.remove(pos);
					ChatChangePopuView.getInstance().notifyDataSetChanged();
					DialogUtils.closeDialog();
				}
			}
		}, Utils.getAppString("delete_the_user"));
	}

	/**
	 * Download callbacks: success names the download folder, failure shows a short toast.
	 */
	@Override
	public void onSucc() {
		ToastUtil.showLongToast(this, Utils.getAppString("download_successfully") + " " + ImageUtils.getDownloadPath() + " " + Utils.getAppString("directory_view"));
	}

	@Override
	public void onFail() {
		ToastUtil.showShortToast(this, Utils.getAppString("download_failed"));
	}

	/***************** permission *********************************/

	/**
	 * 检验消息权限
	 *
	 * @param msgType
	 * @param username
	 * @param friend
	 * @return
	 */
	@SuppressWarnings("unused")
	private boolean checkMsgPermission(int msgType, String username, String friend) {
		// Wrapper that passes the username and friend through to checkPermission.
		return checkPermission(msgType, username, friend);
	}

	/**
	 * 检验消息权限
	 *
	 * @param msgType
	 * @return
	 */
	@SuppressWarnings("unused")
	private boolean checkMsgPermission(int msgType) {
		// Wrapper that checks with no username or friend, so code 13 falls back to the table's
		// see_info.
		return checkPermission(msgType, "", "");
	}

	/**
	 * 检验消息权限
	 *
	 * @param msgType
	 * @param username
	 * @param friend
	 * @return
	 */
	private boolean checkPermission(int msgType, String username, String friend) {
		// Maps a message-type code to a flag in the permission table for this chat type. Only a
		// flag value of 1 grants access; role 10 is always allowed.
		MsgPermissionItem msgPermissionItem = new MsgPermissionItem();
		// With no user loaded, the default MsgPermissionItem is used.
		if (user != null) {
			if (user.roleid == 10) {
				return true;
			} else {
				if (chatType == 0) {
					// 单聊
					msgPermissionItem = SingePermissionDao.getInstance().getMsgPermission();
				} else {
					if (chatType == 5) {
						// 中心聊天
						msgPermissionItem = CenterPermissionDao.getInstance().getMsgPermission();
					}
					if (chatType == 4) {
						// 群聊
						msgPermissionItem = GroupPermissionDao.getInstance().getMsgPermission();
					}
					// Room members allowed to see info or ABO get see_info, whatever the room
					// table says.
					Member member = MemberDAO.getInstance().getMemberForUsername(this.chatName, DorvitoService.USER_NAME);
					if (member.can_see_info == 1 || member.can_see_abo == 1) {
						msgPermissionItem.see_info = 1;
					}
				}
			}
		}
		// Codes with no case, such as 24 and 25, keep -1 and are denied.
		int result = -1;
		switch (msgType) {
		case 1:
			result = msgPermissionItem.text;
			// In single chats, text and voice (codes 1 and 8) are also allowed when isInMSG is
			// true for this chat.
			if (chatType == 0 && ChatMsgDAO.getInstance().isInMSG(this.chatName))
				result = 1;
			break;
		case 2:
			result = msgPermissionItem.goal;
			break;
		case 3:
			result = msgPermissionItem.happy;
			break;
		case 4:
			result = msgPermissionItem.plan;
			break;
		case 5:
			result = msgPermissionItem.abo12;
			break;
		case 6:
			result = msgPermissionItem.thinking;
			break;
		case 7:
			result = msgPermissionItem.img;
			break;
		case 8:
			result = msgPermissionItem.voice;
			if (chatType == 0 && ChatMsgDAO.getInstance().isInMSG(this.chatName))
				result = 1;
			break;
		case 9:
			result = msgPermissionItem.img_text;
			break;
		case 10:
			result = msgPermissionItem.result;
			break;
		case 11:
			result = msgPermissionItem.forward;
			break;
		case 12:
			result = msgPermissionItem.del_chat;
			break;
		case 13:
			// For code 13 the friend record decides when one exists: "YES" grants, "NO" denies,
			// and "NotFriend" or any other answer leaves the table value.
			if (!TextUtils.isEmpty(friend)) {
				String canSeeFriendInfo = FriendDAO.getInstance().canSeeFriendInfo(username, friend);
				if (!canSeeFriendInfo.equals("NotFriend")) {
					if (canSeeFriendInfo.equals("YES")) {
						msgPermissionItem.see_info = 1;
					} else if (canSeeFriendInfo.equals("NO")) {
						msgPermissionItem.see_info = 0;
					}
				}
			}
			result = msgPermissionItem.see_info;
			break;
		case 14:
			result = msgPermissionItem.inside;
			break;
		case 15:
			result = msgPermissionItem.sport;
			break;
		case 16:
			result = msgPermissionItem.vchat_voice;
			break;
		case 17:
			result = msgPermissionItem.vchat_video;
			break;
		case 18:
			result = msgPermissionItem.family;
			break;
		case 19:
			result = msgPermissionItem.water;
			break;
		case 20:
			result = msgPermissionItem.earth;
			break;
		case 21:
			result = msgPermissionItem.space;
			break;
		case 22:
			result = msgPermissionItem.learn;
			break;
		case 23:
			result = msgPermissionItem.sendfile;
			break;
		case 26:
			result = msgPermissionItem.quiet;
			break;
		case 27:
			result = msgPermissionItem.meditation;
			break;
		default:
			break;
		}

		return result == 1 ? true : false;
	}

	/*********************** 长按事件监听处理 *****************************/

	private int currLongClick;
	/**
	 * State of the last long-press: the message and its type, plus the menu labels.
	 * onPopupListClick reads all three.
	 */
	private ChatItem currItemLongClick;
	private List<String> popupMenuItemList = new ArrayList<String>();

	/**
	 * Builds the long-press menu for the message type. Text-like types get copy and forward,
	 * happiness only forward, images forward and download, image-text copy, forward and download.
	 * Retract is appended last when allowed.
	 */
	@Override
	public void itemLongClick(int pos, View view, float mRawX, float mRawY) {
		currItemLongClick = chatItems.get(pos);
		PopupList popupList = new PopupList();
		popupMenuItemList.clear();
		switch (currItemLongClick.msgType) {
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 10:
			popupMenuItemList.add(Utils.getAppString("copy"));
			popupMenuItemList.add(Utils.getAppString("forward"));
			break;
		case 3:
			popupMenuItemList.add(Utils.getAppString("forward"));
			break;
		case 7:
			popupMenuItemList.add(Utils.getAppString("forward"));
			popupMenuItemList.add(Utils.getAppString("download"));
			break;
		case 9:
			popupMenuItemList.add(Utils.getAppString("copy"));
			popupMenuItemList.add(Utils.getAppString("forward"));
			popupMenuItemList.add(Utils.getAppString("download"));
			break;
		}
		currLongClick = currItemLongClick.msgType;
		// sendDate is parsed as a number, and the retract window in seconds comes from the basic
		// config store.
		long m_time = Long.parseLong(currItemLongClick.sendDate);
		BasicConfig bConfig = BasicConfigDAO.getInstance().findBasicConfigForName(PlateItem.BASIC_CONFIG_RETRACT_TIME);
		int retract_time = Integer.parseInt(bConfig.getValue());
		long new_time = 0;
		// Only the user's own messages get a current time, so others never offer retract.
		if (currItemLongClick.inOrOut == 0) {
			new_time = Const.getNowTime();
		}
		// Retract is offered while the message age is within the window. For example, a 120-second
		// window and a message sent 90 seconds ago qualify.
		if (new_time > 0 && new_time - m_time <= retract_time * 1000L) {
			popupMenuItemList.add(Utils.getAppString("retract"));
		}
		popupList.init(this, view, mRawX, mRawY, popupMenuItemList, this);
	}

	/**
	 * Menu positions depend on the type as laid out in itemLongClick; forward needs permission 11.
	 */
	@Override
	public void onPopupListClick(View contextView, int contextPosition, int position) {
		switch (currLongClick) {
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 10:
			if (position == 0) {
				copyText(currItemLongClick.msg);
			} else if (position == 1) {
				if (CheckUserPermission.checkPermission(chatName, chatType, 11)) {
					longClickRelay();
				} else {
					ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
				}
			}
			break;
		case 3:
			if (position == 0) {
				if (CheckUserPermission.checkPermission(chatName, chatType, 11)) {
					longClickRelay();
				} else {
					ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
				}
			}
			break;
		case 7:
			if (position == 0) {
				if (CheckUserPermission.checkPermission(chatName, chatType, 11)) {
					longClickRelay();
				} else {
					ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
				}
			} else if (position == 1) {
				ChatUtils.downloadImg(currItemLongClick.msg, this);
			}
			break;
		// For image-text the message is split on Const.MARK: copy takes the second part (empty if
		// missing) and download takes the first.
		case 9:
			if (position == 1) {
				if (CheckUserPermission.checkPermission(chatName, chatType, 11)) {
					longClickRelay();
				} else {
					ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
				}
			} else if (position == 0 || position == 2) {
				String[] data = currItemLongClick.msg.split(Const.MARK);
				if (data.length > 0) {
					if (position == 0) {
						copyText(data.length > 1 ? data[1] : "");
					}
					if (position == 2) {
						ChatUtils.downloadImg(data[0], this);
					}
				}
			}
			break;
		}
		// Retract is found by its label rather than its position, because its position changes
		// with the type's menu length.
		if (popupMenuItemList.get(position).equals(Utils.getAppString("retract"))) {
			if (currItemLongClick.inOrOut == 0) {
				System.out.println("------处理撤回--------");
				// The local copy becomes type 0 and the server is asked to retract it by message
				// id.
				ChatMsgDAO.getInstance().updateMsgType(currItemLongClick.message_id, 0);
				BlJSON blJson = new BlJSON();
				blJson.addAttribute("username", DorvitoService.USER_NAME);
				blJson.addAttribute("msgType", 0);
				blJson.addAttribute("messageID", currItemLongClick.message_id);
				ChatManager.getInstance().retractMsg(blJson);
			}
		}
	}

	/**
	 * Lists the conversations from MsgListFragment.msgList as forward targets. Picking one builds
	 * a preview for the message type and checks the type's permission in the target chat.
	 */
	private void longClickRelay() {
		View customView = View.inflate(this, R.layout.aty_group_popview, null);
		final ListView listview = (ListView) customView.findViewById(R.id.pop_listview);
		// Positions in this adapter index into the same msgList the click reads.
		PopListAdapter adapter = new PopListAdapter(this, MsgListFragment.msgList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				ChatItem item = MsgListFragment.msgList.get(pos);
				View v = null;
				// Images show the path (the part before Const.MARK for type 9). Text-like types
				// show the raw text, and happiness shows the user's own current values.
				switch (currLongClick) {
				case 7:
				case 9:
					// 转发图片
					v = getView(R.layout.chat_relay_img);
					ImageView img = (ImageView) v.findViewById(R.id.chat_relay_img);
					String path = "";
					if (currLongClick == 7) {
						path = currItemLongClick.msg;
					} else {
						String[] data = currItemLongClick.msg.split(Const.MARK);
						if (data.length > 0) {
							path = data[0];
						}
					}
					ImageLoader.getInstance().displayImage("http://app.chatserver.example/images" + path, img, BolaawApplication.ChatImgOptions());
					break;
				case 1: case 2: case 4: case 5: case 6: case 10:
					// 转发文字内容
					v = getView(R.layout.dialog_chat_share_goal);
					TextView content = (TextView) v.findViewById(R.id.share_goal_content);
					content.setText(currItemLongClick.msg);
					break;
				case 3:
					// 转发幸福值
					v = getView(R.layout.dialog_chat_share_happy);
					initDialogView(v);
					break;
				}
				// The permission is checked in the target chat with the message type as the code.
				if (!CheckUserPermission.checkPermission(item.chatName, item.chatType, currItemLongClick.msgType)) {
					ToastUtil.showShortToast(ChatActivity.this, Utils.getAppString("no_permission"));
				} else {
					pubRelayDialog(item, v);
				}
			}
		});
		showRelayDialog(Utils.getAppString("forward_to"), customView, false, null);
	}

	/**
	 * The confirm button closes the dialog and saves the original message type and content into
	 * the target chat.
	 */
	private void pubRelayDialog(final ChatItem item, View v) {
		// 转发：在目标会话中保存一条消息
		showRelayDialog(Utils.getAppString("forward_to") + " " + item.nickname, v, true, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogBuilder.dismiss();
				XmppConnection.getInstance().saveOfflineMsg(item.chatName, item.chatType, currItemLongClick.msgType,
						currItemLongClick.msg);
			}
		});
	}

	/**
	 * Same builder setup as showDialog, with a confirm-forward label on the second button.
	 */
	public void showRelayDialog(String dialogTitle, View view, boolean isShowBtn, View.OnClickListener listener) {
		dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withTitle(dialogTitle)//
				.withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.withMessageColor("#FFFFFF")
				.withEffect(Effectstype.SlideBottom)
				.withDuration(300)
				.setCustomView(view, this);
		if (isShowBtn) {
			dialogBuilder.withButton1Text(Utils.getAppString("cancel")).withButton2Text(Utils.getAppString("confirm_forward")).setButton1Click(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogBuilder.dismiss();
				}
			}).setButton2Click(listener);
		}
		dialogBuilder.show();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("ServiceCast")
	private void copyText(String text) {
		// Uses the content clipboard on Honeycomb and later and the older text clipboard below it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 得到剪贴板管理器
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(text);
		} else {
			android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(text);
		}
		ToastUtil.showShortToast(this, Utils.getAppString("copy_to_clipboard"));
	}

	/**
	 * Inflates a layout with no parent, for dialog content.
	 */
	private View getView(int resId) {
		return LayoutInflater.from(this).inflate(resId, null);
	}

	/**
	 * 消息接收广播
	 */
	private class UpMessageReceiver extends BroadcastReceiver {
		/**
		 * Responds to the actions registered in initView.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("LeaveRoom")) {
				// 离开房间时不处理
			} else {
				if (intent.getAction().equals("save_chat")) {
					initData();
				} else if (intent.getAction().equals("send_chat")) {
					showNotify(intent);
				} else if (intent.getAction().equals("msg_list_update")) {
					// An update for this chat closes the screen. In rooms the title is refreshed
					// from the room record in every case.
					if (chatName.equals(intent.getStringExtra("chatName"))) {
						ChatActivity.this.finish();
					}
					if (chatType != 0) {
						room = ChatManager.getInstance().getRoomForRoomName(chatName);
						titleView.setText(room.naturalName);
					}
				} else {
					// All other registered actions reload the list through initData.
					initData();
				}

			}
		}
	}

}
