/*
 * Runs the center chat screen. It picks which center room to show, loads that room's stored
 * messages into a pull-to-refresh list, and sends text, voice, image and shared-record messages
 * through XmppConnection.saveOfflineMsg on a background pool. Updates arrive three ways: local
 * broadcasts handled by UpMessageReceiver, EventBus posts to sendUploadPicMsg and pub, and Handler
 * messages posted from worker callbacks. The fields chatName, currCenterId and chatItems hold the
 * shared room state, and updateCurrRoom rewrites them together when the room changes. initRoom
 * must run before the view is built, because view setup reads user, allCenter and chatName.
 * onDestroyView undoes the EventBus, receiver and MediaPlayer setup made during view creation.
 */
package com.dorvito.main.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorvito.R;
import com.dorvito.basic.model.ChangeUser;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.expression.ExpressionUtil;
import com.dorvito.expression.ExpressionView;
import com.dorvito.function.abo.AboAdapter;
import com.dorvito.function.abo.AboDAO;
import com.dorvito.function.abo.AboItem;
import com.dorvito.function.center.CenterActivity;
import com.dorvito.function.center.CenterUserInfoActivity;
import com.dorvito.function.chat.ChatImgBrowserActivity;
import com.dorvito.function.chat.ChatImgGalleryActivity;
import com.dorvito.function.chat.ChatListActivity;
import com.dorvito.function.chat.ChatManager;
import com.dorvito.function.chat.GroupChatActivity;
import com.dorvito.function.chat.adapter.ChatAdapter;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.dao.MemberDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.chat.model.Member;
import com.dorvito.function.chat.model.Room;
import com.dorvito.function.goal.GoalDAO;
import com.dorvito.function.goal.GoalItem;
import com.dorvito.function.group.PopListAdapter;
import com.dorvito.function.happy.HappyDAO;
import com.dorvito.function.happy.HappyManager;
import com.dorvito.function.happy.HappyValueItem;
import com.dorvito.function.happy.YYXLItem;
import com.dorvito.function.permission.CheckMsgPermission;
import com.dorvito.function.permission.CheckUserPermission;
import com.dorvito.function.planning.PlanAdapter;
import com.dorvito.function.planning.PlanDAO;
import com.dorvito.function.planning.PlanItem;
import com.dorvito.function.results.ResultsAdapter;
import com.dorvito.function.results.ResultsDao;
import com.dorvito.function.results.ResultsItem;
import com.dorvito.function.thinking.ThinkAdapter;
import com.dorvito.function.thinking.ThinkingDAO;
import com.dorvito.function.thinking.ThinkingItem;
import com.dorvito.main.MainActivity;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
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
import com.dorvito.util.PopupList;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment also acts as the chat adapter's callback, the long-press menu listener, the image
 * download callback and the change-user popup callback. Taps and results from those helpers come
 * back into the methods below, and the position-based callbacks index straight into chatItems.
 */
@SuppressLint("NewApi")
public class CenterChatFragment extends BaseFragment implements View.OnClickListener, ChatAdapter.CallBack, PopupList.OnPopupListClickListener, ChatUtils.DownloadCallBack, ChatChangePopuView.PopClickCallBack {
	/**
	 * These constants only select a branch in share(); they are not message types. For example
	 * SHARE_GOAL is 5, but a shared goal is sent as message type 2, and SHARE_ABO is 2 while an
	 * ABO item is sent as type 5.
	 */
	private static final int SHARE_PLAN	= 1;
	private static final int SHARE_ABO	= 2;
	private static final int SHARE_WU	= 3;
	private static final int SHARE_RESULT	= 4;
	private static final int SHARE_GOAL	= 5;
	
	ImageView rightBtn;
	private String username;
	private String msgContent;
	private FrameLayout layoutChat;
	private FrameLayout layoutGroup;
	private TextView tvCenterCount;	//被@或者有通知消息的个数
	private TextView tvChatCount;
	private TextView tvGroupCount;
	/**
	 * Badge counting messages buffered while the user is scrolled up; tapping it jumps to the
	 * bottom and reloads.
	 */
	private TextView newMsgCount;
	/**
	 * Shortcut shown when a buffered message mentions the user; tapping it scrolls to
	 * find_me_place.
	 */
	private TextView findMe;
	/**
	 * Center rooms the user belongs to, rebuilt by initRoom from ChatManager's room list. It is
	 * static and public, so it outlives this fragment instance, and it backs both the center
	 * selector popup and the forward-target list.
	 */
	public static List<Room> allCenter;
	
	/**
	 * Numeric id parsed from chatName ("center12" gives 12), or 0 when there is no center. It is
	 * compared with room ids to skip a switch to the same center and to leave the current center
	 * out of the forwarding targets.
	 */
	private int currCenterId;
	EditText msgText;
	private TextView btnSelect;
	
	/**
	 * Bottom panels in fixed order: index 0 is more, 1 is voice, 2 is expression. changeLayout
	 * uses the same indices as the ViewSwitcher's children.
	 */
	private ArrayList<LinearLayout> switcherList;
	public ViewSwitcher mSwitcher;
	private TextView tvRec;
	private TextView titleView;
	public MyListView	listView;
	private PopupWindow popupWindow;
	LinearLayout	expLayout;
	private ExpressionView	expView;
	ImageView	expBtn;
	LinearLayout	moreLayout;
	LinearLayout	voiceLayout;
	ImageView		moreBtn;
	private RecordButton btnRec;
	private TextView btnChat;
	private TextView btnGroup;	
	/**
	 * Adapter behind listView; every reload hands it the whole chatItems list through refreshList.
	 */
	public ChatAdapter adapter;
	/**
	 * Messages of the open room as shown in the list. imgClick, headClick and itemLongClick
	 * receive positions from the adapter and index this list directly, so it must stay in step
	 * with what the adapter shows.
	 */
	private List<ChatItem>	chatItems = new ArrayList<>();
	ImageView picBtn;
	ImageView	sendBtn;
	/**
	 * Chat type used for every send and message-permission check here; 5 marks a center room. The
	 * badges query type 0 for the chat list and type 4 for groups, and a group forward saves with
	 * type 4.
	 */
	private int chatType = 5;
	/**
	 * True while the keyboard was opened by this fragment; hideSoftInputView asks the input method
	 * to hide only when it is set.
	 */
	private boolean isOpenInput = false;
	/**
	 * Mirrors whether the input box holds text: true makes the send button send text, false makes
	 * it open the voice panel.
	 */
	private boolean isSendText = false;
	/**
	 * Tick counter for the "sending" dots animation driven by handler message 684.
	 */
	private int recCount = 1;
	/**
	 * Set when the user has no center room at all; initAllData then disables input and hides the
	 * list.
	 */
	private boolean isNullChatName = false;
	/**
	 * Lets setListViewSelecttion jump to the bottom only on its first call.
	 */
	public	boolean	isFristInit = true;
	private View	view;
	/**
	 * Whether the list is scrolled to its last row. When true, initData reloads the whole room.
	 * When false, initData only sets isNewMsg, and incoming messages collect in newMsg behind the
	 * badge instead of moving the list.
	 */
	private boolean isLastItemVisible = true;
	private boolean isNewMsg = false;
	/**
	 * Messages that arrived while the user was scrolled up. They are appended to the adapter when
	 * the user scrolls back to the end, or dropped when the badge is tapped and the room is
	 * reloaded.
	 */
	private ArrayList<ChatItem> newMsg = new ArrayList<>();
	/**
	 * List position used by the findMe shortcut for the latest buffered mention. It is shifted by
	 * the number of rows each pull-to-refresh prepends.
	 */
	private int find_me_place = 0;
	/**
	 * Handler codes for an empty result and a network failure; both only show a toast.
	 */
	public static final int NULL	= 11;
	public static final int NETEXP	= 12;
	private User	user;
	
	private PopListAdapter	popAdapter;
	private View mPopupView;
	private PopupWindow mPopup;
	private TextView tv_item1;
	private TextView tv_item2;
	private TextView tv_item3;
	/**
	 * Text of the record last picked in the share list. It is set on item click and read later by
	 * the confirm button of the share dialog.
	 */
	private String msg;
	LinearLayout	shareGoal;
	LinearLayout	shareHappy;
	LinearLayout	sharePlan;
	LinearLayout	shareABO;
	LinearLayout	shareWu;
	LinearLayout	shareSport;
	LinearLayout	shareFamily;
	LinearLayout	shareWater;
	LinearLayout	shareResult;
	LinearLayout	shareImg;
	ImageView	leftBtn;
	
	ArrayAdapter dialogListAdapter;
	private ListView popListView;
	private PopupWindow selectPop;
	private NiftyDialogBuilder dialogBuilder;
	public	static	boolean	isExit = false;
	/**
	 * Static flag read by both autoSendIfFail timers: on a tick where it is true, no send is
	 * attempted.
	 */
	public static	boolean	isLeaving = false;
	private List<YYXLItem> yyxls;
	private List<HappyValueItem> happys;
	private String chatName;
	private	View	dialogView;
	private	EditText	edtUsername;
	private	EditText	edtPwd;
	private CheckMsgPermission checkMsgPermission;
	private String naturalName;
	private String roomJid;
	/**
	 * Handler through which background callbacks reach the UI. Code 0 finishes a pull-to-refresh
	 * and 1 sends an uploaded voice file. Codes 2, 3, 4, NULL, NETEXP and 210 show toasts, 200 and
	 * 201 open share dialogs, 209 dims the window, and 684 animates the sending popup.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				listView.onRefreshComplete();
				// Loads more stored rows, using the current row count minus one as the offset. The
				// rows are inserted at the front one by one, so they keep their returned order
				// above the existing items.
				List<ChatItem> moreChatItems = ChatMsgDAO.getInstance().getChatMsgMore(listView.getCount()-1, chatName);
				// Each inserted row pushes existing rows down, so the mention position moves by
				// the same amount: with find_me_place 5 and 20 rows loaded, it becomes 25.
				find_me_place += moreChatItems.size();
				for(int i=0;i<moreChatItems.size();i++){
					chatItems.add(i, moreChatItems.get(i));
				}
				adapter.refreshList(chatItems);
				adapter.notifyDataSetChanged();
				break;
			case 1:
				// msg.obj is the uploaded voice file's relative path; type 8 is the voice message
				// type used by the recorder.
				sendMsg(msg.obj + "", 8);
				break;
			case 2:
				ToastUtil.showShortToast(mActivity, Utils.getAppString("chat_voice_sent_failed"));
				dissPopupWidow();
				break;
			case 3:
				ToastUtil.showShortToast(mActivity, Utils.getAppString("job_network_anomaly"));
				dissPopupWidow();
				break;
			case 4:
				ToastUtil.showShortToast(mActivity, Utils.getAppString("chat_request_data_failed"));
				break;
			case NULL:
				ToastUtil.showShortToast(mActivity, Utils.getAppString("no_data"));
				break;
			case NETEXP:
				ToastUtil.showShortToast(mActivity, Utils.getAppString("job_network_anomaly"));
				break;
			case 200:
				shareGoal((String) msg.obj);
				break;
			case 201:
				shareHappy();
				break;
			case 209:
				// Dims the host window to 60% opacity through the window's layout parameters.
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 0.6f;
				mActivity.getWindow().setAttributes(lp);
				break;
			case 210:
				ToastUtil.toast(Utils.getAppString("toast_update_happy_failed"));
				break;
			case 684:
				// Cycles the popup text through one, two and three dots: recCount 1 gives ".", 2
				// gives "..", 3 gives "...", and 4 starts over with ".".
				int i = recCount % 3;
				String msgStr = Utils.getAppString("chat_being_sent");
				if (i == 1) {
					tvRec.setText(msgStr + ".");
				} else if (i == 2) {
					tvRec.setText(msgStr + "..");
				} else if (i == 0) {
					tvRec.setText(msgStr + "...");
				}
				recCount++;
				// Re-posts itself every 1.3 seconds. The loop ends only when dissPopupWidow or
				// onDestroyView removes the pending 684 messages.
				handler.sendEmptyMessageDelayed(684, 1300);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Receiver for the chat broadcasts; it is registered on the activity in initView and
	 * unregistered in onDestroyView.
	 */
	private UpMessageReceiver	mUpMessageReceiver;
	/**
	 * Menu kind chosen by itemLongClick for the pressed message: 1 is an image, 2 is images with
	 * text, 3 is a text-like record, 4 is a type 3 value share. onPopupListClick and
	 * longClickRelay both switch on it.
	 */
	private	int		currLongClick;
	private	ChatItem currItemLongClick;
	/**
	 * One player is reused for all voice messages. It is released in onDestroyView and recreated
	 * in onCreateView when the view is rebuilt.
	 */
	public MediaPlayer mp = new MediaPlayer();
	/**
	 * File most recently started by playMp; voiceClick compares against it to tell a second tap on
	 * the same message from a tap on another one.
	 */
	private String path;
	private String lastPicToCenterMsg;
	/**
	 * Preference key holding the last chosen center, built per user as DEFAULT_CENTER_ followed by
	 * the user name.
	 */
	private String UserDefaultCenter = "";
	private List<ChangeUser> changeUsers;
	private boolean isNotifyOpen;
	
	/**
	 * Menu entries reused by every long press; itemLongClick clears and refills the list.
	 */
	private List<String> popupMenuItemList = new ArrayList<String>();
	
	@Override
	public void	onAttach(Context context) {
		// initRoom runs here, before onCreateView, because the view setup reads the user,
		// allCenter and chatName values it fills in.
		super.onAttach(context);
		initRoom();
		// Room members are fetched from the server on the long-running pool; chatName is read when
		// the task runs.
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				UserManager.getInstance().getRoomMembersFromServer(chatName);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// A non-null view means the view is being rebuilt after onDestroyView, which released
			// the previous MediaPlayer.
			if (view != null) {
				mp = new MediaPlayer();
			}
			// Registered here and unregistered in onDestroyView, so the @Subscribe methods only
			// receive events while the view exists.
			EventBus.getDefault().register(this);
			view = inflater.inflate(R.layout.fragment_center_chat, null);
			// The order matters. initView must come before initListener, which sets listeners on
			// the views initView finds. It must also come before initAllData, which refreshes the
			// popAdapter created in initView's initPopSelectViews. Any exception is only logged,
			// and the view is returned as far as it was built.
			initPopupWindowView();
			initRecPopuWindom();	//初始化语音发送提示框
			initView();
			initListener();
			initAllData();
			initMsgCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	//初始化数据
	private void initRoom() {
		// Chooses the room in this order: the saved choice if it is still one of the user's center
		// rooms, then center plus the centerid from the user record, then the first center room,
		// then none. For example, a saved "center3" that is no longer listed, with centerid 7,
		// gives center7.
		nickname = Utils.getAppString("center_name");
		user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
		// When no user record exists for USER_NAME, none of the room state below is touched.
		if (user != null) {
			UserDefaultCenter = "DEFAULT_CENTER_" + DorvitoService.USER_NAME;
			String savedCenter = PreferenceUtils.getPrefString(mActivity, UserDefaultCenter, "");
			List<Room> allRooms = ChatManager.getInstance().getAllRooms();
			//去掉重复数据
			allRooms = delRepeatRoom(allRooms);
			
			allCenter = new ArrayList<>();
			boolean savedIsCenter = false;
			for (int i = 0; i < allRooms.size(); i++) {
				Room room = allRooms.get(i);
				// Only rooms whose name contains "center" count as centers; the flag records
				// whether the saved name matched one of them exactly.
				if (room.roomName.contains("center")) {
					allCenter.add(room);
					savedIsCenter |= room.roomName.equals(savedCenter);
				}
			}
			if (savedIsCenter) {
				chatName = savedCenter;
				isNullChatName = false;
			} else if(user.centerid!=0){
				chatName = "center"+user.centerid;
				isNullChatName = false;
			}else if (allCenter.size() > 0) {
				chatName = allCenter.get(0).roomName;
				isNullChatName = false;
			} else {
				chatName = "";
				isNullChatName = true;
			}
			// The chosen name is written back, so the next start finds the fallback as the saved
			// choice. An empty name is stored when there is no center.
			PreferenceUtils.setPrefString(mActivity, UserDefaultCenter, chatName);
			
			if (Utils.isEmpty(chatName)) {
				currCenterId = 0;
			} else {
				// The id is the text after the first "r". For "center12", indexOf gives 5 and
				// substring(6) yields "12". This assumes names of the form center followed by a
				// number.
				currCenterId = Integer.valueOf(chatName.substring(chatName.indexOf("r") + 1));
			}
			
			chatType = 5;
			// Marks the room's messages read through updateFlag; later reloads and room switches
			// repeat the same call.
			ChatMsgDAO.getInstance().updateFlag(chatName);
			
			//判断是否开启通知提示
			isNotifyOpen = false;
			// Utils.getPackegeName() is passed as the receiver permission of this broadcast. The
			// broadcast reports that notifications are off and which room was viewed last.
			mActivity.sendBroadcast(new Intent("set_notification_show").putExtra("isNotifyOpen", isNotifyOpen).putExtra("lastChatName", chatName), Utils.getPackegeName());
		}
	}
	
	//去掉加入的重复对象
	private List<Room> delRepeatRoom(List<Room> list) {
		// Removes each later entry whose roomName repeats an earlier one, keeping the first, and
		// edits the given list in place. After a removal, i steps back so the element shifted into
		// slot i is checked too: [a, b, a, c] becomes [a, b, c].
		for (int i=0; i<list.size(); i++) {
			for(int j=0; j<i; j++) {
				if (list.get(i).roomName.equals(list.get(j).roomName)) {
					list.remove(i);
					i--;
					break;
				}
			}
		}
		return list;
	}
	
	//自动在聊天底部弹出
	public void setListViewSelecttion(){
		// Scrolls to the end only on the first call, and only once both the list and the adapter
		// exist.
		if(isFristInit && listView != null && adapter != null){
			listView.setSelection(adapter.getCount()+1);
			isFristInit = false;
		}
	}
	
	private String nickname;
	private void initAllData() {
		// checkMsgPermission judges the sends and shares in this fragment from the user's role and
		// chatType 5; user must be non-null here.
		checkMsgPermission = new CheckMsgPermission(user.roleid, chatType);
		// Without a center, the input is disabled and the list hidden, but the click handlers
		// below are still installed.
		if (!isNullChatName) {
			initSelectPopData();
			initData();
			listView.setVisibility(View.VISIBLE);
		} else {
			ToastUtil.showShortToast(mActivity, Utils.getAppString("job_have_your_own_center"));
			msgText.setEnabled(false);
			listView.setVisibility(View.INVISIBLE);
		}
		//点击事件
		layoutChat.setOnClickListener(this);
		layoutGroup.setOnClickListener(this);
		// nickname holds the localized center label until a room switch replaces it with the
		// room's natural name.
		titleView.setText(nickname);
	}

	/**
	 * Builds the album / camera / cancel sheet once; openPopupWindow wraps this same view in a new
	 * PopupWindow on each call.
	 */
	private void initPopupWindowView() {
		mPopupView = mActivity.getLayoutInflater().inflate(R.layout.item_pupop_layout, null);
		tv_item1 = (TextView) mPopupView.findViewById(R.id.tv_item1);
		tv_item2 = (TextView) mPopupView.findViewById(R.id.tv_item2);
		tv_item3 = (TextView) mPopupView.findViewById(R.id.tv_item3);
		tv_item1.setOnClickListener(this);
		tv_item2.setOnClickListener(this);
		tv_item3.setOnClickListener(this);
		tv_item1.setText(Utils.getAppString("ulbum_option"));
		tv_item2.setText(Utils.getAppString("take_photo"));
		tv_item3.setText(Utils.getAppString("cancel"));
	}

	//初始化监听器
	private void initListener() {
		sendBtn.setOnClickListener(this);
		expBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		shareGoal.setOnClickListener(this);
		shareHappy.setOnClickListener(this);
		sharePlan.setOnClickListener(this);
		shareABO.setOnClickListener(this);
		shareResult.setOnClickListener(this);
		shareWu.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		shareSport.setOnClickListener(this);
		shareFamily.setOnClickListener(this);
		shareWater.setOnClickListener(this);
		expLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		btnSelect.setOnClickListener(this);
		newMsgCount.setOnClickListener(this);
		btnGroup.setOnClickListener(this);
		btnChat.setOnClickListener(this);
		findMe.setOnClickListener(this);
	}

	/**
	 * Finds the widgets, then sets up the list adapter, pull-to-refresh, scroll tracking, the
	 * broadcast receiver, the input listeners and voice recording. It ends by building the center
	 * selector and restoring the draft text.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		rightBtn = (ImageView) view.findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.GONE);
		
		layoutChat = (FrameLayout) view.findViewById(R.id.layout_chat);
		layoutGroup = (FrameLayout) view.findViewById(R.id.layout_group);
		btnChat = (TextView) view.findViewById(R.id.btn_chat);
		btnGroup = (TextView) view.findViewById(R.id.btn_group);
		tvCenterCount = (TextView) view.findViewById(R.id.tv_center_count);
		tvCenterCount.setVisibility(View.GONE);
		tvChatCount = (TextView) view.findViewById(R.id.tv_chat_count);
		tvGroupCount = (TextView) view.findViewById(R.id.tv_group_count);
		
		newMsgCount = (TextView) view.findViewById(R.id.newMsgCount);
		findMe = (TextView) view.findViewById(R.id.findMe);
		msgText = ((EditText) view.findViewById(R.id.msgText));
		btnSelect = (TextView) view.findViewById(R.id.tv_select);
		btnSelect.setVisibility(View.GONE);
		
		titleView = (TextView) view.findViewById(R.id.titleView);
		listView = (MyListView) view.findViewById(R.id.listView);
		switcherList = new ArrayList<LinearLayout>();
		
		mSwitcher = (ViewSwitcher) view.findViewById(R.id.viewswitch);
		expLayout = (LinearLayout) view.findViewById(R.id.expLayout);
		expView = (ExpressionView) view.findViewById(R.id.expView);
		expView.setEditText(msgText);
		expView.setNoGif();
		moreLayout = (LinearLayout) view.findViewById(R.id.moreLayout);
		voiceLayout = (LinearLayout) view.findViewById(R.id.voiceLayout);
		switcherList.add(moreLayout);
		switcherList.add(voiceLayout);
		switcherList.add(expLayout);
		
		/**
		 * 发送按钮
		 */
		sendBtn = (ImageView) view.findViewById(R.id.sendBtn);
		/**
		 * 表情按钮
		 */
		expBtn = (ImageView) view.findViewById(R.id.expBtn);
		moreBtn = (ImageView) view.findViewById(R.id.moreBtn);
		leftBtn = (ImageView) view.findViewById(R.id.changeUser);
		leftBtn.setVisibility(View.GONE);	//隐藏用户更换
		shareGoal = (LinearLayout) view.findViewById(R.id.shareGoal);
		shareHappy = (LinearLayout) view.findViewById(R.id.shareHappy);
		sharePlan = (LinearLayout) view.findViewById(R.id.sharePlan);
		shareResult = (LinearLayout) view.findViewById(R.id.shareResult);
		shareABO = (LinearLayout) view.findViewById(R.id.shareABO);
		shareWu = (LinearLayout) view.findViewById(R.id.shareWu);
		shareImg = (LinearLayout) view.findViewById(R.id.shareImg);
		shareSport = (LinearLayout) view.findViewById(R.id.shareSport);
		shareFamily = (LinearLayout) view.findViewById(R.id.shareFamily);
		shareWater = (LinearLayout) view.findViewById(R.id.shareWater);
		btnRec = (RecordButton) view.findViewById(R.id.btnRec);

		// The fragment passes itself as ChatAdapter.CallBack, so row taps come back to imgClick,
		// voiceClick, headClick and the long-click methods.
		adapter = new ChatAdapter(mActivity, this);
		listView.setAdapter(adapter);
		// 为listView注册一个刷新监听器
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				// Waits one second on the pool, then handler message 0 loads the extra rows and
				// ends the refresh through the handler.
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
				// Reaching the end marks the list as at the bottom again, and any messages
				// buffered while scrolled up are appended in one step with the badge hidden. Any
				// other position marks the list as scrolled away, so initData then skips the
				// reload and new-message events go into newMsg.
				if (listView.getLastVisiblePosition()== adapter.getCount()) {
					if (!isLastItemVisible) {
						isLastItemVisible = true;
						if (isNewMsg) {
							if (!newMsg.isEmpty()) {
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
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		
		// 注册刷新消息广播
		mUpMessageReceiver = new UpMessageReceiver();
		// Only these five actions reach UpMessageReceiver. Because it is registered on the
		// activity, onDestroyView has to remove it.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("send_chat");
		mFilter.addAction("save_chat");
		mFilter.addAction("chat_msg_count");
		mFilter.addAction("chat_new_msg_count");
		mFilter.addAction("singer_chat_msg_count");
		mActivity.registerReceiver(mUpMessageReceiver, mFilter);
		
		msgText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				//获取焦点时隐藏底部语音和更多布局
				if (arg1) {
					// Gaining focus closes the voice and more panels and forces the keyboard open.
					// Losing focus hides the keyboard, but only if isOpenInput says it is showing.
					voiceLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(msgText, InputMethodManager.SHOW_FORCED);
					isOpenInput = true;
				} else {
					hideSoftInputView();
				}
			}

		});
		
		// Clicking a box that already has focus raises no focus change, so the click repeats the
		// same steps to bring the keyboard back.
		msgText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//点击时弹出键盘，规定 点击输入框时弹出键盘
				msgText.requestFocus();
				voiceLayout.setVisibility(View.GONE);
				moreLayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(msgText, InputMethodManager.SHOW_FORCED);
				isOpenInput = true;
			}
		});
		
		msgText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
				// The send button doubles as the voice button: empty text shows the voice icon,
				// and a tap then opens the voice panel.
				if (TextUtils.isEmpty(str)) {
					sendBtn.setImageResource(R.drawable.icon_voice);
					isSendText = false;
				} else {
					sendBtn.setImageResource(R.drawable.chat_btn_send_selector);
					isSendText = true;
				}
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
			public void afterTextChanged(Editable arg0) {
				// Every edit saves the draft in a preference keyed by chatName, so each room keeps
				// its own unsent text; addOldMsg reads it back.
				PreferenceUtils.setPrefString(mActivity, chatName, msgText.getText().toString());
			}
		});
		
		// Touching the list hides the keyboard and the bottom panels and drops input focus.
		// Returning false lets the list still scroll and handle taps.
		listView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				//点击表情布局之外隐藏键盘
				hideSoftInputView();
				//隐藏表情布局
				hideSwitcher();
				msgText.clearFocus();
				
				return false;
			}
		});
		
		btnRec.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			public void onFinishedRecord(String audioPath) {
				// Voice messages need permission 8, the voice message type; without it the
				// recording is not uploaded.
				if (!checkMsgPermission.check(8)) {
					ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
				} else {
					showPopupWindow();
					// The server path is the part of audioPath after the record directory. With
					// getRecPath() "/x/rec/" and audioPath "/x/rec/v1.amr", path is "v1.amr".
					final String path = audioPath.substring(audioPath.indexOf(ImageUtils.getRecPath()) + ImageUtils.getRecPath().length());
					XFileUpload.uploadFile(new XFileUpload.XFileCallback() {
						public void onSuccess(String result) {
							super.onSuccess(result);
							// Success and failure are routed through the handler: code 1 sends the
							// voice message, code 2 shows the failure toast and closes the sending
							// popup.
							Message message = Message.obtain(); 
							message.what = 1;
							message.obj = path;
							handler.sendMessage(message);
						}
						
						@Override
						public void onError(Throwable arg0, boolean arg1) {
							super.onError(arg0, arg1);
							arg0.printStackTrace();
							handler.sendEmptyMessage(2);
						}
						
						public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
							super.onCancelled(arg0);
						}
						
						@Override
						public void onFinished() {
							super.onFinished();
						}
					}, audioPath, "username", DorvitoService.USER_NAME, "filePath", path);
				}
			}
		});
		// Builds the center selector and, inside it, the add-user dialog view; both need allCenter
		// and user from initRoom.
		initPopSelectViews();
		
		//添加旧数据
		addOldMsg();
	}

	/**
	 * Restores the saved draft for chatName. A draft containing "[/f" holds expression codes, so
	 * it is converted with Unicode2GBK and rendered through ExpressionUtil. The send button state
	 * is then set to match the draft.
	 */
	private void addOldMsg() {
		String oldMsg = PreferenceUtils.getPrefString(mActivity, chatName, "");
		if (!TextUtils.isEmpty(oldMsg) && oldMsg.contains("[/f")) {
			msgText.setText(ExpressionUtil.getText(mActivity, StringUtil.Unicode2GBK(oldMsg)));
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
	 * Center selector popup, 150dp wide and focusable with outside touch enabled, so a tap outside
	 * dismisses it. Its adapter shares the static allCenter list.
	 */
	private void initPopSelectViews() {
		View customView = View.inflate(mActivity, R.layout.aty_group_popview, null);
		selectPop = new PopupWindow(customView, DensityUtils.dip2px(mActivity, 150), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPop.setFocusable(true);
		selectPop.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#ffffff"));
		selectPop.setBackgroundDrawable(dw);
		popListView = (ListView) customView.findViewById(R.id.pop_listview);
		popAdapter = new PopListAdapter(mActivity, allCenter, true);
		popListView.setAdapter(popAdapter);
		popAdapter.refeshList(allCenter);
		popAdapter.setCurrRommId(user.centerid);
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				selectPop.dismiss();
				int roomid = allCenter.get(pos).roomid;
				// Picking the current center does nothing. Any other center switches chatName and
				// currCenterId, reloads the list from the bottom through initNewMsgCount,
				// highlights the new id and marks the room read.
				if (currCenterId != roomid) {
					//置空 把所有信息都清空掉
					updateCurrRoom(roomid, allCenter.get(pos).naturalName);
					
					initNewMsgCount();	//更新新消息角标个数
					
					popAdapter.setCurrRommId(roomid);
					updateMsgCount();
				}
			}
		});
		
		initAddUserDialog();
	}

	/**
	 * Marks the current room read and redraws the selector list.
	 */
	private void updateMsgCount() {
		ChatMsgDAO.getInstance().updateFlag(chatName);
		popAdapter.notifyDataSetChanged();
	}
	
	private void initAddUserDialog() {
		dialogView = View.inflate(mActivity, R.layout.dialog_chat_change, null);
		edtUsername = (EditText) dialogView.findViewById(R.id.edtText1);
		edtUsername.setHint(Utils.getAppString("login_account_hint"));
		edtPwd = (EditText) dialogView.findViewById(R.id.edtText2);
		edtPwd.setHint(Utils.getAppString("login_password_hint"));
	}

	/**
	 * Switches all room state together and saves it as the default center, but does not reload
	 * messages. Callers that need the list rebuilt follow it with initData, either directly or
	 * through initNewMsgCount.
	 */
	private void updateCurrRoom(int roomid, String name) {
		currCenterId = roomid;
		chatName = "center" + currCenterId;
		nickname = name;
		titleView.setText(name);
		chatItems.clear();
		
		PreferenceUtils.setPrefString(mActivity, UserDefaultCenter, chatName);
	}

	/**
	 * Sending-indicator popup for the record button. It is not focusable and ignores outside
	 * touches, so it stays open until dissPopupWidow closes it.
	 */
	private void initRecPopuWindom() {
		View popupView = View.inflate(mActivity, R.layout.chat_rec_popuwindom, null);
		tvRec = (TextView) popupView.findViewById(R.id.tv_Rec);
		tvRec.setText(Utils.getAppString("chat_being_sent"));
		
		popupWindow = new PopupWindow();
		
		popupWindow.setContentView(popupView);
		popupWindow.setFocusable(false);
		popupWindow.setAnimationStyle(R.style.ChatRecPopupAnimation);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#55000000"));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Ends the sending state: re-enables recording, stops the 684 dots loop and closes the popup.
	 * It is called on upload failure, on network error and on the voice-sent event.
	 */
	private void dissPopupWidow() {
		btnRec.setEnabled(true);
		btnRec.setClick(true);
		handler.removeMessages(684);
		popupWindow.dismiss();
	}
	
	private void showPopupWindow() {
		// Placed above the record button: the negative y offset, the button height plus 40 pixels,
		// lifts the drop-down from below the button to above it.
		popupWindow.showAsDropDown(btnRec, 0, -btnRec.getHeight() - 40);
		handler.sendEmptyMessage(684);
		//禁用语音录入按钮
		btnRec.setEnabled(false);
		btnRec.setClick(false);
	}
	
	/**
	 * Marks the room read. If the list is at the bottom, it rebuilds chatItems from storage and
	 * scrolls to the end. Otherwise it only sets isNewMsg, so the scroll listener flushes the
	 * buffered messages later.
	 */
	private void initData() {
		ChatMsgDAO.getInstance().updateFlag(chatName);
		if (isLastItemVisible) {
			chatItems.clear();
			//获取所有消息
			List<ChatItem> data;
			if (chatItems.size() != 0) {
				List<ChatItem> tmpList = new ArrayList<>();
				for (ChatItem item : chatItems) {
					if (item.message_id != null) {
						tmpList.add(item);
					}
				}
				chatItems = tmpList;
				long last_time = Long.parseLong(chatItems.get(chatItems.size() - 1).sendDate);
				data = ChatMsgDAO.getInstance().getLastChatMsg(chatName, last_time);
			} else {
				data = ChatMsgDAO.getInstance().getChatMsg(chatName);
			}
			// Rows are appended in the order the DAO returns them, and the whole list is handed to
			// the adapter at once.
			for(int i=0;i<data.size();i++){
				chatItems.add(data.get(i));
			}
			adapter.refreshList(chatItems);
			listView.setSelection(adapter.getCount() + 1);
		} else {
			isNewMsg = true;
		}
	}

	public void onClick(View v) {
		// Routes the clicks registered in this fragment. Each message action first calls
		// checkMsgPermission with the type it would send: 7 for images, 3 for values, and 15, 18
		// and 19 for sport, family and water.
		switch (v.getId()) {
		case R.id.rightBtn:
			Intent intent = new Intent(mActivity, CenterActivity.class);
			intent.putExtra("nickname", nickname);
			intent.putExtra("centerid", currCenterId);
			
			// Info access comes either from role permission 13 or from the member record's
			// can_see_info flag; either one is enough.
			boolean can_see_info = checkMsgPermission.check(13);
			Member member = MemberDAO.getInstance().getMemberForUsername(chatName, DorvitoService.USER_NAME);
			if (member.can_see_info == 1) {
				can_see_info = true;
			}
			intent.putExtra("see_info", can_see_info);
			startActivity(intent);
			break;
		case R.id.newMsgCount:
			// Jumps to the end and reloads, which drops the buffered messages and hides the badge.
			listView.setSelection(adapter.getCount() + 1);
			initNewMsgCount();
			break;
		case R.id.findMe:
			findMe.setVisibility(View.GONE);
			// find_me_place was recorded when the mention arrived and has been shifted by any
			// pull-to-refresh loads since.
			listView.smoothScrollToPosition(find_me_place);
			break;
		case R.id.expBtn:
			changeLayout(switcherList.get(2));
			break;
		case R.id.moreBtn:
			changeLayout(switcherList.get(0));
			break;
		case R.id.msgText:
			listView.setSelection(adapter.getCount());
			break;
		case R.id.sendBtn:
			// A tap sends only when there is text and it is still non-empty after whitespace is
			// removed. With no text, the tap opens the voice panel instead.
			if (isSendText) {
				if(!checkMsgPermission.check(1)) {
					ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
				} else {
					String msg = msgText.getText().toString();
					if (removeAllSpace(msg).length() > 0) {
						sendMsg(msg, 1);
						msgText.setText("");
					} else {
						ToastUtil.toast(Utils.getAppString("blank_content"));
					}
				}
			} else {
				changeLayout(switcherList.get(1));
			}
			break;
		case R.id.btn_chat:
		case R.id.layout_chat:
			// The label and its container open the same list, and the broadcast asks for that
			// list's notifications to be cancelled.
			mActivity.sendBroadcast(new Intent("cancel_nofity"), Utils.getPackegeName());
			startActivity(new Intent(mActivity, ChatListActivity.class));
			break;
		case R.id.btn_group:
		case R.id.layout_group:
			mActivity.sendBroadcast(new Intent("group_cancel_nofity"), Utils.getPackegeName());
			startActivity(new Intent(mActivity, GroupChatActivity.class));
			break;
		case R.id.tv_select:
			selectPop.showAsDropDown(btnSelect, 0, 0);
			break;
		case R.id.shareImg:
			if (!checkMsgPermission.check(7)) {
				ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
			} else {
				openPopupWindow();
			}
			break;
		case R.id.shareHappy:
			if (!checkMsgPermission.check(3)) {
				ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
			} else {
				shareHappy();
			}
			break;
		case R.id.shareSport:
			if (!checkMsgPermission.check(15)) {
				ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
			} else {
				shareSport();
			}
			break;
		case R.id.shareFamily:
			if (!checkMsgPermission.check(18)) {
				ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
			} else {
				shareFamily();
			}
			break;
		case R.id.shareWater:
			if (!checkMsgPermission.check(19)) {
				ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
			} else {
				shareWater();
			}
			break;
		case R.id.shareGoal:
			if (!checkMsgPermission.check(2)) {
				ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
			} else {
				share(SHARE_GOAL);
			}
			break;
		case R.id.sharePlan:
			if (!checkMsgPermission.check(4)) {
				ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
			} else {
				share(SHARE_PLAN);
			}
			break;
		case R.id.shareABO:
			if (!checkMsgPermission.check(5)) {
				ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
			} else {
				share(SHARE_ABO);
			}
			break;
		case R.id.shareResult:
			if (!checkMsgPermission.check(10)) {
				ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
			} else {
				share(SHARE_RESULT);
			}
			break;
		case R.id.shareWu:
			if (!checkMsgPermission.check(6)) {
				ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
			} else {
				share(SHARE_WU);
			}
			break;
		// Sheet entries for album, camera and cancel; each one closes the sheet opened by
		// openPopupWindow.
		case R.id.tv_item1:
			startAlbum();
			mPopup.dismiss();
			break;
		case R.id.tv_item2:
			setCameraData();
			mPopup.dismiss();
			break;
		case R.id.tv_item3:
			mPopup.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Strips all whitespace for the blank check only; the message itself is sent as typed. null
	 * gives an empty string, and so does a string made only of spaces and a newline, which leads
	 * to the blank-content toast.
	 */
	public String removeAllSpace(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
	
	/**
	 * Used after a jump to the bottom or a room switch: hides the badge, drops the buffered
	 * messages, marks the list as at the bottom and reloads.
	 */
	private void initNewMsgCount() {
		newMsgCount.setVisibility(View.GONE);
		newMsg.clear();
		isLastItemVisible = true;
		initData();
		initMsgCount();
	}
	
	/**
	 * Refreshes the chat-list badge (type 0) and the group badge (type 4), then reloads the
	 * current room.
	 */
	private void initMsgCount() {
		initMsgCount(0, tvChatCount);
		initMsgCount(4, tvGroupCount);
		initData();
	}
	
	/**
	 * A count of -1 from the DAO hides the badge. Other counts are shown as they are up to 99, so
	 * 150 displays as "99+".
	 */
	private void initMsgCount(int chatType, TextView tv) {
		int count = ChatMsgDAO.getInstance().getAllMsgCount(chatType);
		if (count == -1) {
			tv.setVisibility(View.INVISIBLE);
		} else {
			tv.setVisibility(View.VISIBLE);
			if (count <= 99) {
				tv.setText(count+"");
			} else {
				tv.setText("99+");
			}
		}
	}

	/**
	 * Sends on the long-running pool. Text (type 1) has emoji stripped first; other types are sent
	 * as given. chatName and chatType are read when the task runs, not when it is queued. Setting
	 * isLastItemVisible makes the next initData reload the room rather than buffer. Failures are
	 * only logged.
	 */
	private void sendMsg(final String msg, final int msgType) {
		ThreadManager.getLongPool().execute(new Runnable() {
			public void run() {
				try {
					String msgContent = msg;
					if (msgType == 1) {
						msgContent = EmojiFilter.filterEmoji(msgContent);
					}
					isLastItemVisible = true;
					XmppConnection.getInstance().saveOfflineMsg(chatName, chatType, msgType, msgContent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Toggles the bottom panels. Tapping the button of the visible panel closes the switcher, and
	 * tapping another button swaps panels. When the switcher is hidden, the panel is shown with
	 * the matching child index from switcherList. Input focus is cleared first so the focus
	 * listener hides the keyboard.
	 */
	private void changeLayout(LinearLayout layout) {
		msgText.clearFocus();
		if (mSwitcher.getVisibility() == View.VISIBLE) {
			if (layout.getVisibility() == View.VISIBLE) {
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
			if (switcherList.get(0) == layout) {
				mSwitcher.setDisplayedChild(0);
			} if (switcherList.get(1) == layout) {
				mSwitcher.setDisplayedChild(1);
			} if (switcherList.get(2) == layout) {
				mSwitcher.setDisplayedChild(2);
			}
		}
	}
	
	/**
	 * Closes the switcher and all three panels.
	 */
	private void hideSwitcher() {
		mSwitcher.setVisibility(View.GONE);
		hideOtherLayout();
	}

	public void hideOtherLayout() {
		moreLayout.setVisibility(View.GONE);
		voiceLayout.setVisibility(View.GONE);
		expLayout.setVisibility(View.GONE);
	}

	/**
	 * Lists the user's records of one kind in a dialog; picking one opens a confirm dialog that
	 * sends it. The SHARE_ selector maps to message type 2, 4, 5, 6 or 10, and to the adapter and
	 * DAO for that kind. An empty list only shows a toast for that kind.
	 */
	@SuppressWarnings("deprecation")
	private void share(int type) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_chat_share_listview, null);
		ListView listView = (ListView) view.findViewById(R.id.share_listview);
		List item = null;
		int msgType = -1;
		if (type == SHARE_GOAL) {
			msgType = 2;
			dialogListAdapter = new PlanAdapter(mActivity);
			item = GoalDAO.getInstance().findAllGoals(DorvitoService.USER_NAME);
		} else if (type == SHARE_PLAN) {
			msgType = 4;
			dialogListAdapter = new PlanAdapter(mActivity);
			item = PlanDAO.getInstance().findAlltodos(DorvitoService.USER_NAME);
		} else if (type == SHARE_ABO) {
			msgType = 5;
			dialogListAdapter = new AboAdapter(mActivity);
			item = AboDAO.getInstance().findAllAbos(DorvitoService.USER_NAME);
		} else if (type == SHARE_WU) {
			msgType = 6;
			dialogListAdapter = new ThinkAdapter(mActivity);
			item = ThinkingDAO.getInstance().findAllThinkings(DorvitoService.USER_NAME);
		} else if (type == SHARE_RESULT) {
			msgType = 10;
			dialogListAdapter = new ResultsAdapter(mActivity);
			item = ResultsDao.getInstance().findAllResults(DorvitoService.USER_NAME);
		}
		// Checked with the mapped message type; onClick has already checked the same number before
		// calling share().
		if (!checkMsgPermission.check(msgType)) {
			ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
		} else {
			listView.setAdapter(dialogListAdapter);
			if (item.size() <= 0) {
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
				ToastUtil.showShortToast(mActivity, content);
			} else {
				dialogListAdapter.clear();
				dialogListAdapter.addAll(item);
				dialogListAdapter.notifyDataSetChanged();
				
				
				// The item's content is stored in the field msg after its confirm dialog is built.
				// The confirm button reads msg when pressed, so it sends the text of the item last
				// picked.
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						View v = LayoutInflater.from(mActivity).inflate(R.layout.dialog_chat_share_goal, null);
						TextView content = (TextView) v.findViewById(R.id.share_goal_content);
						String str = "";
						if (type == SHARE_GOAL) {
							str = ((GoalItem)dialogListAdapter.getItem(position)).content;
							showDialog(Utils.getAppString("goal_sharing"), v, true, new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									sendMsg(msg, 2);
									shareSucc();
								}
							});
						} else if (type == SHARE_PLAN) {
							str = ((PlanItem)dialogListAdapter.getItem(position)).content;
							showDialog(Utils.getAppString("plan_sharing"), v, true, new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									sendMsg(msg, 4);
									shareSucc();
								}
							});
						} else if (type == SHARE_ABO) {
							str = ((AboItem)dialogListAdapter.getItem(position)).content;
							showDialog(Utils.getAppString("abo_sharing"), v, true, new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									sendMsg(msg, 5);
									shareSucc();
								}
							});
						} else if (type == SHARE_WU) {
							str = ((ThinkingItem)dialogListAdapter.getItem(position)).content;
							showDialog(Utils.getAppString("inspiration_sharing"), v, true, new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									sendMsg(msg, 6);
									shareSucc();
								}
							});
						} else if (type == SHARE_RESULT) {
							str = ((ResultsItem)dialogListAdapter.getItem(position)).content;
							showDialog(Utils.getAppString("bolaaw_results"), v, true, new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									sendMsg(msg, 10);
									shareSucc();
								}
							});
						}
						content.setText(str);
						msg = str;
					}
				});
				// The picker dialog has no buttons; picking an item opens the confirm dialog.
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
				}
				showDialog(dialogTitle, view, false, null);
			}
		}
	}

	/**
	 * Shows the user's stored value scores and, on confirm, sends them as one dash-joined type 3
	 * string. Meaning and efficiency come first, then value, family, friend, help, person, money
	 * and hobby. With meaning 8, efficiency 7 and all seven values 5, the message is
	 * "8-7-5-5-5-5-5-5-5".
	 */
	private void shareHappy() {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_chat_share_happy, null);
		initDialogView(view);
		showDialog(Utils.getAppString("value_sharing"), view, true, new View.OnClickListener() {
			public void onClick(View v) {
				StringBuilder sb = new StringBuilder();
				// yyxls and happys are the lists initDialogView loaded for this dialog; an empty
				// list leaves its part out of the string.
				if (yyxls.size() > 0) {
					YYXLItem yyxl = yyxls.get(0);
					sb.append(yyxl.meaning + "-").append(yyxl.efficiency + "-");
				}
				if (happys.size() > 0) {
					HappyValueItem hv = happys.get(0);
					sb.append(hv.value + "-").append(hv.family+ "-").append(hv.friend+ "-").append(hv.help+ "-").append(hv.person + "-")
						.append(hv.money + "-").append(hv.hobby);
				}
				sendMsg(sb.toString(), 3);
				shareSucc();
			}
		});
	}
	
	/**
	 * Common end of a successful share: closes the current dialog, hides the panel switcher and
	 * confirms with a toast.
	 */
	protected void shareSucc() {
		dialogBuilder.dismiss();
		mSwitcher.setVisibility(View.GONE);
		ToastUtil.showShortToast(mActivity, Utils.getAppString("share_successful"));
	}

	/**
	 * Fetches value data on the pool and answers through the handler: 201 opens the value share
	 * dialog, and 210 shows the update-failed toast.
	 */
	private void getHappyData() {
		ThreadManager.getLongPool().execute(new Runnable() {
			public void run() {
				boolean result = HappyManager.getInstance().getHappyData(username, "CenterChatFragment[getHappyData]");
				if (result) {
					handler.sendEmptyMessage(201);
				} else {
					handler.sendEmptyMessage(210);
				}
			}
		});
	}
	
	/**
	 * Fills the nine LoopView gauges from the first stored meaning/efficiency row and the first
	 * value row, then gives each gauge a color and a localized label. invalidate redraws each
	 * gauge with its new settings. The loaded lists stay in yyxls and happys for the share
	 * message.
	 */
	private void initDialogView(View view) {
		LoopView Yytest, Xltest, Hptest, fmtest, frtest, hltest, pstest, mntest, hbtest;
		Yytest = (LoopView) view.findViewById(R.id.loop_test_meaning);
		Xltest = (LoopView) view.findViewById(R.id.loop_test_efficiency);
		Hptest = (LoopView) view.findViewById(R.id.loop_test_happy);
		fmtest = (LoopView) view.findViewById(R.id.loop_test_family);
		frtest = (LoopView) view.findViewById(R.id.loop_test_friend);
		hltest = (LoopView) view.findViewById(R.id.loop_test_help);
		pstest = (LoopView) view.findViewById(R.id.loop_test_person);
		mntest = (LoopView) view.findViewById(R.id.loop_test_money);
		hbtest = (LoopView) view.findViewById(R.id.loop_test_hobby);
		
		yyxls = new ArrayList<>();
		yyxls = HappyDAO.getInstance().findAllyyxlBase(DorvitoService.USER_NAME);
		if (yyxls.size() > 0) {
			YYXLItem yyxl = yyxls.get(0);
			Yytest.setText(yyxl.meaning);
			Xltest.setText(yyxl.efficiency);
		}
		
		happys = new ArrayList<>();
		happys = HappyDAO.getInstance().findAllHappyValue(DorvitoService.USER_NAME);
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
		
		Yytest.setcolor(Color.RED);
		Yytest.setstring(Utils.getAppString("meaning"));
		Yytest.invalidate();
		Xltest.setcolor(Color.YELLOW);
		Xltest.setstring(Utils.getAppString("efficiency"));
		Xltest.invalidate();
		Hptest.setcolor(Color.parseColor("#ff00ff00"));
		Hptest.setstring(Utils.getAppString("happy"));
		Hptest.invalidate();

		pstest.setcolor(Color.BLUE);
		pstest.setstring(Utils.getAppString("happy_person_plate"));
		pstest.invalidate();
		fmtest.setcolor(Color.BLUE);
		fmtest.setstring(Utils.getAppString("happy_family_plate"));
		fmtest.invalidate();
		frtest.setcolor(Color.BLUE);
		frtest.setstring(Utils.getAppString("happy_friend_plate"));
		frtest.invalidate();
		hltest.setcolor(Color.BLUE);
		hltest.setstring(Utils.getAppString("happy_help_plate"));
		hltest.invalidate();
		mntest.setcolor(Color.BLUE);
		mntest.setstring(Utils.getAppString("happy_money_plate"));
		mntest.invalidate();
		hbtest.setcolor(Color.BLUE);
		hbtest.setstring(Utils.getAppString("happy_hobby_plate"));
		hbtest.invalidate();
	}

	/**
	 * Confirm dialog for a goal text that is passed in, as handler message 200 does; the goal is
	 * sent as type 2.
	 */
	private void shareGoal(final String goal) {
		View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_chat_share_goal, null);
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
	 * The sport, family and water shares send a fixed localized sentence rather than user data, as
	 * types 15, 18 and 19.
	 */
	private void shareSport() {
		final String sportTxt = Utils.getAppString("finish_sport");
		View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_chat_share_goal, null);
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
	
	private void shareFamily() {
		final String sportTxt = Utils.getAppString("love_family");
		View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_chat_share_goal, null);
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

	private void shareWater() {
		final String sportTxt = Utils.getAppString("love_water");
		View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_chat_share_goal, null);
		TextView content = (TextView) view.findViewById(R.id.share_goal_content);
		content.setText(sportTxt);
		
		showDialog(Utils.getAppString("water_sharing"), view, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg(sportTxt, 19);
				shareSucc();
			}
		});
	}
	
	/**
	 * All share dialogs go through the dialogBuilder field, so shareSucc and the cancel button
	 * dismiss whichever dialog was shown last. With isShowBtn false, no buttons are set and
	 * listener is not used.
	 */
	public void showDialog(String dialogTitle, View view, boolean isShowBtn, final View.OnClickListener listener) {
		dialogBuilder=NiftyDialogBuilder.getInstance(mActivity);
		dialogBuilder.withTitle(dialogTitle)
		.withTitleColor("#FFFFFF")
		.withDividerColor("#11000000")
		.withMessageColor("#FFFFFF")
		.withEffect(Effectstype.SlideBottom)
		.withDuration(300)
		.setCustomView(view, mActivity);
		if (isShowBtn) {
			dialogBuilder.withButton1Text(Utils.getAppString("cancel"))
			.withButton2Text(Utils.getAppString("share"))
			.setButton1Click(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogBuilder.dismiss();
				}
			})
			.setButton2Click(listener);
		}
		dialogBuilder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Camera result; resultCode 0 is RESULT_CANCELED. The photo was written to
		// ImageUtils.getClipDir(), so that path goes to the image screen with request 3.
		case 0:
			// 相机
			if(resultCode == 0)
				return;
			Intent intent = new Intent(mActivity, ChatImgGalleryActivity.class);
			intent.putExtra("diskPath", ImageUtils.getClipDir().toString());
			startActivityForResult(intent, 3);
			break;
		case 1:
			// 相册
			if(resultCode == 0)
				return;
			// Album result: the picked Uri is turned into a file path. A file Uri or one with no
			// scheme gives its path directly; a content Uri is looked up in MediaStore's DATA
			// column. Any other scheme leaves imgPath null.
			if (data == null) {
				ToastUtil.toast("相片返回错误");
				return;
			}
			try {
				Uri uri = data.getData();
				if (uri == null) {
					ToastUtil.toast("相片路径为空");
					return;
				}
				String scheme = uri.getScheme();
				String imgPath = null;
				if (scheme == null)
					imgPath = uri.getPath();
				else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
					imgPath = uri.getPath();
				}
				else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
					String[] proj = { MediaStore.Images.Media.DATA };
					// Only the first row is read, and the cursor is closed in finally even if the
					// column lookup throws.
					Cursor cursor = mActivity.getContentResolver().query(uri, proj, null, null, null);
					if (cursor != null) {
						try {
							int idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							imgPath = cursor.getString(idx);
						} finally {
							cursor.close();
						}
					}
				}
				Intent i = new Intent(mActivity, ChatImgGalleryActivity.class);
				i.putExtra("diskPath", imgPath);
				startActivityForResult(i, 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			// The image screen reports a confirmed image with result code 1 and the extra result
			// set to true. Its path is then sent as an image message (type 7), and the panels are
			// closed.
			if(resultCode ==1 && data != null) {
				if (data.getBooleanExtra("result", false)) {
					mSwitcher.setVisibility(View.GONE);
					hideOtherLayout();
					sendMsg(data.getStringExtra("path"), 7);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each call wraps the shared mPopupView in a new PopupWindow anchored at the bottom centre of
	 * the aty_chat view. Because it is focusable with outside touch enabled, a tap outside closes
	 * it.
	 */
	private void openPopupWindow() {
		mPopup = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setOutsideTouchable(true);
		mPopup.setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#A3A3A3"));
		mPopup.setBackgroundDrawable(dw);
		mPopup.showAtLocation((View) view.findViewById(R.id.aty_chat), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	private void setCameraData() {
		// 启动系统相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 设置输出路径，指定uri
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getClipDir()));
		// Request code 0 sends the result to the camera branch of onActivityResult, which reads
		// the same clip path.
		startActivityForResult(intent, 0);
	}

	// 启动系统相册
	private void startAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// Request code 1 sends the picked Uri to the album branch of onActivityResult.
		startActivityForResult(intent, 1);
	}

	/**
	 * Leaving the screen hides the keyboard, sets the service's send field to SEND_TO_NOTIFY and
	 * stops any voice playback.
	 */
	public void onPause() {
		hideSoftInputView();
		DorvitoService.send = DorvitoService.SEND_TO_NOTIFY;
		mpStop();
		super.onPause();
	}
	
    /**
     * Undoes the setup of onCreateView and initView: stops the dots loop, unregisters EventBus and
     * the receiver, and releases the player. It then broadcasts chat_new_msg_count and
     * chat_msg_count for other receivers. An exception in the middle block is only logged.
     */
    public void onDestroyView() {
    	super.onDestroyView();
    	handler.removeMessages(684);
    	try {
			EventBus.getDefault().unregister(this);
			if (BolaawApplication.getInstance() != null) {
				mActivity.unregisterReceiver(mUpMessageReceiver);
			}
			mpRelease();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	mActivity.sendBroadcast(new Intent("chat_new_msg_count"), Utils.getPackegeName());
		mActivity.sendBroadcast(new Intent("chat_msg_count"), Utils.getPackegeName());
    }
	
	public void onResume() {
		super.onResume();
		// Input focus is dropped on each resume, so the keyboard stays closed until the box is
		// tapped.
		msgText.clearFocus();
	}

	/**
	 * Hides the keyboard only when isOpenInput says this fragment opened it, then clears the flag.
	 */
	public void hideSoftInputView() {
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isOpenInput) {
			imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
			isOpenInput = false;
		}
	}
	
	//接收到消息后
	private class UpMessageReceiver extends BroadcastReceiver {
		/**
		 * save_chat reloads the room, and send_chat may raise a notice for another room. The two
		 * count actions refresh the badges and reload. chat_msg_count falls to the last branch,
		 * which marks the room read only while MainActivity.idxFragment is 3.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("LeaveRoom")) {
				
			} else if (intent.getAction().equals("save_chat")) {	//保存聊天消息
				initData();
			} else if (intent.getAction().equals("send_chat")) {
				showNotify(intent);
			} else if (intent.getAction().equals("chat_new_msg_count") || intent.getAction().equals("singer_chat_msg_count")) {
				initMsgCount();
			} else {
				if (MainActivity.idxFragment == 3) {	//在聊天页面才判断为已读
					ChatMsgDAO.getInstance().updateFlag(chatName);
				}
				initData();
			}
		}
	}

	/**
	 * Only messages for a room other than the open one are handled. Group-type messages (chatType
	 * above 0) use that room's avatar, and others use the sender's. A failed image load falls back
	 * to the d_group drawable, and either bitmap goes to show.
	 */
	private void showNotify(final Intent intent) {
		if (!intent.getStringExtra("chatName").equals(chatName)) {
			String username = intent.getStringExtra("username");
			String head;
			if (intent.getIntExtra("chatType", 0) > 0) {
				head = UserDAO.getInstance().getAvatar(intent.getStringExtra("chatName"));
			} else {
				head = UserDAO.getInstance().getAvatar(username);
			}
			ImageLoader.getInstance().loadImage("http://app.example/images" + head, BolaawApplication.initOptions(), new ImageLoadingListener() {
				public void onLoadingStarted(String arg0, View arg1) {}
				public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {
					BitmapDrawable drawable = (BitmapDrawable)mContext.getDrawable(R.drawable.d_group);
					show(intent, drawable.getBitmap());
				}
				public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
					show(intent, bitmap);
				}
				public void onLoadingCancelled(String arg0, View arg1) {}
			});
		}
	}
	
	public void show(Intent intent, Bitmap bitmap) {
	}
	
	/**
	 * Retries a send once a second, starting after one second. Each tick counts up and, unless
	 * isLeaving is set, sends and cancels the timer; an exception leaves the timer running. Once
	 * the count passes 8, the failure toast is shown and the timer stops, so there are at most
	 * nine ticks.
	 */
	public void autoSendIfFail(final String msg) {
		Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("sending"));
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			int count = 0;	//循环次数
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
					if (count > 8) {	//超过8次终止
						Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("send_failed"));
						timer.cancel();
					}
				}
			}
		}, 1000, 1000);
	}
	
	/**
	 * Same timer and nine-tick limit as the overload above; a tick where isLeaving is false
	 * cancels the timer.
	 */
	public void autoSendIfFail(final String msg, final String[] s, final Object[] obj) {
		Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("sending"));
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			int count = 0;	//循环次数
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
					if (count > 8) {	//超过8次终止
						Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("send_failed"));
						timer.cancel();
					}
				}
			}
		}, 1000, 1000);
	}
	
	//点击图片事件
	public void imgClick(final int pos) {
		// A tap while the bottom panels are open only closes them. For an image message (type 7 or
		// 9), the viewer gets every single-image path in the room, taken from the first segment of
		// each image message. Segments containing commas hold several images and are left out.
		if (hideViews() != -1) {
			if (chatItems.get(pos).msgType == 7 || chatItems.get(pos).msgType == 9) {
				ArrayList<String> imgPaths = new ArrayList<>();
				for (int i=0; i<chatItems.size(); i++) {
					ChatItem item = chatItems.get(i);
					if (item.msgType == 7 || item.msgType == 9) {
						String data[] = item.msg.split(Const.MARK);
						if (data.length > 0 && !data[0].contains(",")) {
							imgPaths.add(data[0]);
						}
					}
				}
				
				int position = 0;
				// position is the last index whose path equals the tapped message's first segment,
				// or 0 when none matches: paths [a, b, c] with a tap on b give 1.
				for (int i=0; i<imgPaths.size(); i++) {
					String data[] = chatItems.get(pos).msg.split(Const.MARK);
					if (data.length > 0 && imgPaths.get(i).equals(data[0])) {
						position = i;
					}
				}
				Intent intent = new Intent(mActivity, ChatImgBrowserActivity.class);
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("imgPaths", imgPaths);
				startActivity(intent);
			}
		}
	}
	
	//点击语音事件
	public void voiceClick(final String file) {
		// A tap during playback stops it; a different file then starts, while the same file stays
		// stopped. When idle, the file is reset, prepared and started. muteAudio(true) is called
		// first and undone on completion, on error, on a failed prepare, or when nothing new
		// starts.
		hideViews();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer arg0) {
				adapter.restArrayAnim();
				adapter.notifyDataSetChanged();
				BlAudioManager.getInstance(mp).muteAudio(false);
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				mp.reset();
				BlAudioManager.getInstance(mp).muteAudio(false);
				return true;
			}
		});
		BlAudioManager.getInstance(mp).muteAudio(true);
		if (mp.isPlaying()) {
			mpStop();
			// mPReset runs before the path comparison, so the player is prepared with the tapped
			// file even when it stays stopped.
			if (mPReset(file) && !path.equals(file)) {
				playMp(file);
			} else {
				BlAudioManager.getInstance(mp).muteAudio(false);
			}
		} else {
			//播放之前重置
			try {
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
	 * Resets the player and prepares it synchronously with the given file; on failure it logs and
	 * returns false.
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
	 * Starts the prepared player and remembers the file for the next tap.
	 */
	private void playMp(String file) {
		mp.start();
		path = file;
	}
	
	/**
	 * Stops playback if it is running, and always calls restArrayAnim and redraws the list, even
	 * when nothing was playing.
	 */
	public void mpStop() {
		if (mp.isPlaying()) {
			mp.stop();
		}
		adapter.restArrayAnim();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * After release the player cannot be used again; onCreateView creates a new one when the view
	 * is rebuilt.
	 */
	public void mpRelease() {
		if (mp.isPlaying()) {
			mp.stop();
		}
		mp.release();
	}

	// 底部布局可见时将其隐藏并返回-1，否则返回0
	private int hideViews() {
		int result = 0;
		if (mSwitcher.getVisibility() == View.VISIBLE) {
			result = -1;
			mSwitcher.setVisibility(View.GONE);
			hideOtherLayout();
		}
		// imgClick and headClick ignore a tap when this returns -1.
		return result;
	}
	
	/**
	 * Receives Events on the main thread. A forward event carries message, type and room id joined
	 * by a double MARK, as pubRelayDialog builds it, so data[0] is the text, data[1] the type and
	 * data[2] the room id. A center forward switches this screen to that center before sending; a
	 * group forward is saved straight to group plus the id with chat type 4.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void sendUploadPicMsg(Event event) {
		if (event.action.equals("action_chat_share_to_center")) {
			String data[] = event.data.split(Const.MARK + Const.MARK);
			updateCurrRoom(Integer.valueOf(data[2]), XmppConnection.getInstance().getRoomNaturalName(Integer.valueOf(data[2])));
			sendMsg(data[0], Integer.valueOf(data[1]));
		} else if (event.action.equals("action_chat_share_to_group")) {
			String data[] = event.data.split(Const.MARK + Const.MARK);
			XmppConnection.getInstance().saveOfflineMsg("group" + data[2], 4, Integer.valueOf(data[1]), data[0]);
		} else if (event.action.equals("action_notify_to_center")) {
			// A notification tap carries the room id and then the room name; the room is switched
			// and reloaded.
			String data[] = event.data.split(Const.MARK + Const.MARK);
			updateCurrRoom(Integer.valueOf(data[0]), data[1]);
			initData();
		} else if (event.action.equals("action_chat_new_msg_chat")) {
			// A new message is buffered only while the user is scrolled up and only when it
			// belongs to the open room. The badge counts the buffered messages, so 120 shows
			// "99+".
			if (!isLastItemVisible) {
				ChatItem item = (ChatItem) event.obj;
				if (item.chatName.equals(chatName)) {
					newMsg.add(item);
					chatItems.add(item);
					if (newMsg.size() > 99) {
						newMsgCount.setText("99+");
					} else {
						newMsgCount.setText(newMsg.size()+"");
					}
					// A message that mentions the user's room nickname or @All shows the findMe
					// shortcut instead of making the badge visible. Its target is set two rows
					// past the current list size.
					if (!item.msg.contains("@" + UserDAO.getInstance().getRoomNickNameForUserName(item.chatName, DorvitoService.USER_NAME)) && !item.msg.contains("@All")) {
						newMsgCount.setVisibility(View.VISIBLE);
					}
					if (item.msg.contains("@" + UserDAO.getInstance().getRoomNickNameForUserName(item.chatName, DorvitoService.USER_NAME)) || item.msg.contains("@All")) {
						find_me_place = chatItems.size() + 2;
						findMe.setVisibility(View.VISIBLE);
					}
				}
			}
			// The selector list is redrawn for every such event, whichever room it came from.
			popAdapter.notifyDataSetChanged();
		} else if (event.action.equals("toast_info_not_open")) {
			ToastUtil.showShortToast(mActivity, Utils.getAppString("toast_info_not_open"));
		} else if (event.action.equals("chat_voice_sent_successfully")) {
			dissPopupWidow();
			ToastUtil.showShortToast(mActivity, Utils.getAppString("chat_voice_sent_successfully"));
		}
	}
	
	/**
	 * String events on the main thread: stop voice playback, refresh avatars, mark the room read,
	 * refresh the selector list, or rerun initRoom and initAllData when the main screen sets a
	 * center.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void pub(String action) {
		if (action.equals("group_chat_msg_voice_stop")) {
			if (mp.isPlaying()) {
				mp.stop();
				adapter.restArrayAnim();
				adapter.notifyDataSetChanged();
				BlAudioManager.getInstance(mp).muteAudio(false);
			}
		} else if (action.equals("action_updata_user_head")) {
			//更新用户头像
			adapter.updataHead();
		} else if (action.equals("chat_msg_count")) {
			if (isNullChatName) {
				ToastUtil.showShortToast(mActivity, Utils.getAppString("job_have_your_own_center"));
			} else {
				ChatMsgDAO.getInstance().updateFlag(chatName);
			}
		} else if (action.equals("action_initpopdata")) {
			popAdapter.refeshList(allCenter);
		} else if (action.equals("main_set_center")) {
			initRoom();
			initAllData();
		}
	}
	
	/**
	 * The selector button appears only when there is more than one center; the popup list is
	 * refreshed from allCenter either way.
	 */
	public void initSelectPopData() {
		if (allCenter.size() <= 1) {
			btnSelect.setVisibility(View.GONE);
		} else {
			btnSelect.setVisibility(View.VISIBLE);
			btnSelect.setText(Utils.getAppString("select_center"));
		}
		//刷新中心列表
		popAdapter.refeshList(allCenter);
	}
	
	public void accpetBtnClick(int pos) {
	}

	public void cancelBtnClick(int pos) {
	}
	
	/**
	 * Opens a member's profile once no panel is open. The user's own head always opens; anyone
	 * else's needs CheckUserPermission with room center plus the id and codes 5 and 13.
	 */
	public void headClick(int pos) {
		if (hideViews() != -1) {
			if (!chatItems.get(pos).username.equals(DorvitoService.USER_NAME) && !CheckUserPermission.checkPermission("center" + currCenterId, 5, 13, chatItems.get(pos).username)) {
				ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
			} else {
				Intent intent = new Intent(mActivity, CenterUserInfoActivity.class);
				intent.putExtra("username", chatItems.get(pos).username);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Long-pressing a head inserts @ and that member's room nickname at the cursor. chatType is
	 * only ever set to 5 here, so the mention is always inserted.
	 */
	public void headLongClick(int pos, View view, float mRawX, float mRawY) {
		if (chatType != 0) {
			msgText.getText().insert(msgText.getSelectionStart(), "@" + UserDAO.getInstance().getRoomNickNameForUserName(chatItems.get(pos).chatName, chatItems.get(pos).username));
		}
	}
	
	/**
	 * Builds the long-press menu from the message type and records currLongClick, so
	 * onPopupListClick knows what each position means. Types 1, 2, 4, 5, 6 and 10 get copy and
	 * forward (3). Images (7) get forward and download (1). Value shares (3) get forward (4). Type
	 * 9 gets copy, forward and download (2).
	 */
	public void itemLongClick(int pos, View view, float mRawX, float mRawY) {
		currItemLongClick = chatItems.get(pos);
		PopupList popupList = new PopupList();
		switch (currItemLongClick.msgType) {
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 10:
			currLongClick = 3;
			popupMenuItemList.clear();
			popupMenuItemList.add(Utils.getAppString("copy"));
			popupMenuItemList.add(Utils.getAppString("forward"));
			break;
		case 7:
			currLongClick = 1;
			popupMenuItemList.clear();
			popupMenuItemList.add(Utils.getAppString("forward"));
			popupMenuItemList.add(Utils.getAppString("download"));
			break;
		case 3:
			currLongClick = 4;
			popupMenuItemList.clear();
			popupMenuItemList.add(Utils.getAppString("forward"));
			break;
		case 9:
			currLongClick = 2;
			popupMenuItemList.clear();
			popupMenuItemList.add(Utils.getAppString("copy"));
			popupMenuItemList.add(Utils.getAppString("forward"));
			popupMenuItemList.add(Utils.getAppString("download"));
			break;
		default:
			break;
		}
		popupList.init(mActivity, view, mRawX, mRawY, popupMenuItemList, this);
	}

	/**
	 * Menu positions follow the order built in itemLongClick; every forward needs message
	 * permission 11.
	 */
	public void onPopupListClick(View contextView, int contextPosition, int position) {
		switch (currLongClick) {
		case 1:
			if (position == 0) {
				if (checkMsgPermission.check(11)) {
					longClickRelay();
				} else {
					ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
				}
			} else if(position == 1) {
				ChatUtils.downloadImg(currItemLongClick.msg, this);
			}
			break;
		case 2:
			if (position == 1) {
				if (checkMsgPermission.check(11)) {
					longClickRelay();
				} else {
					ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
				}
			} else if (position == 0 || position == 2) {
				// A type 9 message is split on MARK into an image list and text. Copy takes the
				// second segment, or an empty string when it is absent. Download fetches each
				// comma-separated image of the first segment, so "a.jpg,b.jpg" gives two
				// downloads.
				String data[] = currItemLongClick.msg.split(Const.MARK);
				if (data.length > 0) {
					if (position == 0) {
						copyText(data.length > 1 ? data[1] : "");
					} else {
						for (final String img : data[0].split(",")) {
							ChatUtils.downloadImg(img, this);
						}
					}
				}
			}
			break;
		case 3:
			if (position == 0) {
				copyText(currItemLongClick.msg);
			} else if (position == 1) {
				if (checkMsgPermission.check(11)) {
					longClickRelay();
				} else {
					ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
				}
			}
			break;
		case 4:
			if (checkMsgPermission.check(11)) {
				longClickRelay();
			} else {
				ToastUtil.showShortToast(mActivity, Utils.getAppString("no_permission"));
			}
			break;
		default:
			break;
		}
	}
	
	//长按消息转发
	private void longClickRelay() {
		// Offers every center except the current one, plus all groups from MainActivity.allGroup;
		// nothing is listed when user is null. Picking a target builds a preview matching
		// currLongClick and opens the confirm dialog.
		View customView = View.inflate(mActivity, R.layout.aty_group_popview, null);
		ListView listview = (ListView) customView.findViewById(R.id.pop_listview);
		
		//组织数据
		final ArrayList<Room> allData = new ArrayList<>();
		if(user != null) {
			for (int i=0; i<allCenter.size(); i++) {
				if (allCenter.get(i).roomid != currCenterId) {
					allData.add(allCenter.get(i));
				}
			}
			for (int i=0; i<MainActivity.allGroup.size(); i++){
				allData.add(MainActivity.allGroup.get(i));
			}
		}
		// A local adapter for the target list, separate from the chat adapter field of the same
		// name.
		PopListAdapter adapter = new PopListAdapter(mActivity, allData, false);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				final Room item = allData.get(pos);
				View v = null;
				switch (currLongClick) {
				case 1:
				case 2:
					v = getView(R.layout.chat_relay_img);
					ImageView img = (ImageView) v.findViewById(R.id.chat_relay_img);
					String path = "";
					if (currLongClick == 1) {
						path = currItemLongClick.msg;
					} else {
						String data[] = currItemLongClick.msg.split(Const.MARK);
						if (data.length > 0) {
							path = data[0];
						}
					}
					// Image previews load the first-segment path from the server's image base.
					ImageLoader.getInstance().displayImage("http://app.example/images" + path, img, BolaawApplication.ChatImgOptions());
					break;
				case 3:
					v = getView(R.layout.dialog_chat_share_goal);
					TextView content = (TextView) v.findViewById(R.id.share_goal_content);
					content.setText(currItemLongClick.msg);
					break;
				case 4:
					v = getView(R.layout.dialog_chat_share_happy);
					initDialogView(v);
					break;
				}
				pubRelayDialog(item, v);
			}
		});
		
		showRelayDialog(Utils.getAppString("forward_to"), customView, false, null);
	}

	/**
	 * On confirm, posts an Event that this fragment's own sendUploadPicMsg receives. Rooms whose
	 * natural name contains the center marker go to the center action, and others go to the group
	 * action. The message, its type and the room id are joined by a double MARK.
	 */
	private void pubRelayDialog(final Room item, View v) {
		showRelayDialog(Utils.getAppString("forward_to") + " " + item.naturalName, v, true, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Event event = new Event();
				if (item.naturalName.contains("中心")) {	//名称含“中心”的房间转发至中心
					event.action = "action_chat_share_to_center";
				} else {
					event.action = "action_chat_share_to_group";
				}
				event.data = currItemLongClick.msg + Const.MARK + Const.MARK + currItemLongClick.msgType + Const.MARK + Const.MARK + item.roomid;
				EventBus.getDefault().post(event);
				dialogBuilder.dismiss();
			}
		});
	}
	
	/**
	 * Same dialog setup as showDialog, but with a forward-confirm button; it also replaces
	 * dialogBuilder, which pubRelayDialog dismisses.
	 */
	public void showRelayDialog(String dialogTitle, View view, boolean isShowBtn, final View.OnClickListener listener) {
		dialogBuilder = NiftyDialogBuilder.getInstance(mActivity);
		dialogBuilder.withTitle(dialogTitle)
		.withTitleColor("#FFFFFF")
		.withDividerColor("#11000000")
		.withMessageColor("#FFFFFF")
		.withEffect(Effectstype.SlideBottom)
		.withDuration(300)
		.setCustomView(view, mActivity);
		if(isShowBtn) {
			dialogBuilder.withButton1Text(Utils.getAppString("cancel"))
			.withButton2Text(Utils.getAppString("confirm_forward"))
			.setButton1Click(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogBuilder.dismiss();
				}
			})
			.setButton2Click(listener);
		}
		dialogBuilder.show();
	}
	
	@SuppressWarnings("deprecation")
	private void copyText(String text) {
		// API 11 and up use android.content.ClipboardManager, older versions the android.text one;
		// both put plain text on the clipboard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ClipboardManager clip = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
			clip.setText(text);
		} else {
			android.text.ClipboardManager clip = (android.text.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE); 
			clip.setText(text);
		}
		ToastUtil.showShortToast(mActivity, Utils.getAppString("copy_to_clipboard"));
	}
	
	/**
	 * Inflates a layout without a parent, for use as dialog content.
	 */
	private View getView(int resId) {
		return LayoutInflater.from(mActivity).inflate(resId, null);
	}
	
	/**
	 * Download callbacks from ChatUtils.downloadImg; on success, a long toast names the download
	 * directory.
	 */
	@Override
	public void onSucc() {
		ToastUtil.showLongToast(mActivity, Utils.getAppString("download_successfully") + " " + ImageUtils.getDownloadPath() + " " + Utils.getAppString("directory_view"));
	}

	@Override
	public void onFail() {
		ToastUtil.showShortToast(mActivity, Utils.getAppString("download_failed"));
	}
	
	@Override
	public void itemClick(int pos) {
	}
	
	@Override
	public void deleteClick(int pos) {
	}
	
	/**
	 * Shows the account and password view prepared in initAddUserDialog.
	 */
	@Override
	public void addUser() {
		DialogUtils.showDialog(mActivity, dialogView, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}
	
}
