/*
 * Shows the chat of a center room and lets the user send text, voice, images and shared records
 * into it. onCreate loads the signed-in user and picks the room key "center"+id, then builds the
 * popups and views, and finally loads stored messages from ChatMsgDAO into ChatAdapter. Sends run
 * on a pool thread through XmppConnection.saveOfflineMsg, while incoming traffic arrives as
 * EventBus events and broadcasts. The fields chatName, currCenterId and nickname hold the current
 * room; the room picker, notify events and every sender read and rewrite them. Each send path
 * first calls checkMsgPermission with a numeric message type, and a main-thread Handler turns
 * background results into UI work.
 */
package com.dorvito.function.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorvito.R;
import com.dorvito.basic.model.ChangeUser;
import com.dorvito.constant.AppManager;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.function.abo.AboAdapter;
import com.dorvito.function.abo.AboDAO;
import com.dorvito.function.abo.AboItem;
import com.dorvito.function.center.CenterActivity;
import com.dorvito.function.center.CenterUserInfoActivity;
import com.dorvito.function.chat.adapter.ChatAdapter;
import com.dorvito.function.chat.adapter.ChatAdapter.CallBack;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.chat.model.Room;
import com.dorvito.function.goal.GoalAdapter;
import com.dorvito.function.goal.GoalDAO;
import com.dorvito.function.goal.GoalItem;
import com.dorvito.function.group.PopListAdapter;
import com.dorvito.function.happy.HappyDAO;
import com.dorvito.function.happy.HappyManager;
import com.dorvito.function.happy.HappyValueItem;
import com.dorvito.function.happy.YYXLItem;
import com.dorvito.function.permission.CenterPermissionDao;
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
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.MsgPermissionItem;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.ChatUtils;
import com.dorvito.util.ChatUtils.DownloadCallBack;
import com.dorvito.util.DensityUtils;
import com.dorvito.util.DialogUtils;
import com.dorvito.util.EmojiFilter;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.PopupList;
import com.dorvito.util.PopupList.OnPopupListClickListener;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Tool;
import com.dorvito.util.Utils;
import com.dorvito.util.XFileUpload;
import com.dorvito.util.XFileUpload.XFileCallback;
import com.dorvito.view.ChatChangePopuView.PopClickCallBack;
import com.dorvito.view.LoopView;
import com.dorvito.view.MyListView;
import com.dorvito.view.MyListView.OnRefreshListener;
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
import org.xutils.common.Callback.CancelledException;

/**
 * Abstract:聊天信息展示页面
 * Decription:发送的各种信息的展示
 */
@SuppressLint("NewApi")
public class CenterChatActivity extends Activity implements OnClickListener,
		CallBack, OnPopupListClickListener, DownloadCallBack,
		PopClickCallBack {

	/**
	 * Holds moreLayout at index 0 and voiceLayout at index 1. moreBtn and the voice toggle in
	 * onClick pick a panel by these indices, and changeLayout maps the same order to the
	 * ViewSwitcher child.
	 */
	private ArrayList<LinearLayout> switcherList;
	ImageView leftBtn, rightBtn;
	private PopupWindow selectPop;
	/**
	 * Room key in the form "center"+roomid; it selects which stored messages load, which unread
	 * flags are cleared and where sends go.
	 */
	private String chatName; // 房间群聊名称
	/**
	 * Title text for the room; it is passed to CenterActivity and replaced by updateCurrRoom.
	 */
	private String nickname; // 房间群聊名称
	/**
	 * Chat kind passed with every send; nothing in this class changes it from 5.
	 */
	private int chatType = 5;
	/**
	 * Set when this screen opens the soft keyboard, so hideSoftInputView only asks the input
	 * manager to hide it when it was opened here.
	 */
	private boolean isOpenInput = false;
	/**
	 * True while the input box holds text; it decides whether sendBtn sends text or toggles the
	 * voice panel.
	 */
	private boolean isSendText = false;
	private RegisterBcReceiver mUpMessageReceiver;
	private String msg;
	private PopListAdapter popAdapter;
	private ListView popListView;
	private User user;
	/**
	 * One player shared by all voice bubbles; voiceClick resets and reuses it, and onDestroy
	 * releases it.
	 */
	public MediaPlayer mp = new MediaPlayer();
	/**
	 * File of the voice clip started last; voiceClick compares against it to treat a second tap on
	 * the same clip as stop.
	 */
	private String path;
	/**
	 * Tick counter for the sending animation; it is never reset, so the dot pattern resumes where
	 * the last recording left it.
	 */
	private int recCount = 1;
	private TextView btnSelect;
	/**
	 * Set by initRoom when the user has no center (centerid 0); initAllData then disables input
	 * and hides the list instead of loading.
	 */
	private boolean isNullChatName = false;
	private String roomJid;
	/**
	 * Lets setListViewSelecttion jump to the bottom only once.
	 */
	public boolean isFristInit = true;
	/**
	 * Marks that a reload was skipped because the list was scrolled away; the scroll listener
	 * flushes newMsg when the bottom is reached again.
	 */
	private boolean isNewMsg = false;
	/**
	 * Messages received while scrolled away, held until the user reaches the bottom or taps the
	 * counter.
	 */
	private ArrayList<ChatItem> newMsg=new ArrayList<ChatItem>();
	/**
	 * Id of the room shown; compared with user.centerid to pick the title, and excluded from
	 * forwarding targets.
	 */
	private int currCenterId;
	private String naturalName;
	private boolean isNotifyOpen;
	private TextView newMsgCount;
	TextView titleView;
	ImageView expBtn;
	private NiftyDialogBuilder dialogBuilder;
	/** 当前长按item */
	private ChatItem currItemLongClick;
	/** 当前长按事件类型 */
	private int currLongClick;

	/**
	 * Center rooms taken from MainActivity.allCenter in initPopSelectViews; the picker and the
	 * forward dialog index into it.
	 */
	public static ArrayList<Room> allCenter;

	LinearLayout sharePlan,shareWu,shareABO,shareResult,shareGoal,shareHappy,shareImg,moreLayout,voiceLayout;
	ImageView sendBtn,moreBtn;
	EditText msgText;
	public MyListView listView;
	public ChatAdapter adapter;
	private List<ChatItem> chatItems=new ArrayList<ChatItem>();
	private String msgContent;
	private TextView tvRec;
	private RecordButton btnRec;
	private PopupWindow popupWindow;
	private String username;
	public ViewSwitcher mSwitcher;
	private List<YYXLItem> yyxls;
	private List<HappyValueItem> happys;
	/**
	 * True while the last row is visible; new messages are shown at once only in this state,
	 * otherwise they wait in newMsg.
	 */
	private boolean isLastItemVisible = true;
	private String lastPicToCenterMsg;
	private TextView tv_item1;
	private TextView tv_item2;
	private TextView tv_item3;
	private PopupWindow mPopup;
	private View mPopupView;
	/**
	 * Share kinds used by share(); each maps to its own message type: goal 2, plan 4, ABO 5, Wu 6,
	 * result 10.
	 */
	private static final int SHARE_PLAN=1;
	private static final int SHARE_ABO=2;
	private static final int SHARE_WU=3;
	private static final int SHARE_RESULT=4;
	private static final int SHARE_GOAL=5;
	ArrayAdapter dialogListAdapter;
	private List<ChangeUser> changeUsers;
	private EditText edtUsername,edtPwd;
	private View dialogView;
	/**
	 * Handler codes that show the no-data and network-error toasts.
	 */
	public static final int NULL = 11;
	public static final int NETEXP = 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_chat);
		try {
			// Closes any earlier instance tracked by AppManager before adding this one, so the
			// manager keeps only the newest chat screen.
			AppManager.getAppManager().finishActivity(CenterChatActivity.class);
			AppManager.getAppManager().addActivity(this);
			EventBus.getDefault().register(this);
			// Order matters: initRoom sets user and chatName that initView (through
			// initPopSelectViews) and initAllData read, and initAllData needs the views from
			// initView. An exception stops the rest of setup and is only printed.
			initRoom();
			initPopupWindowView();
			initRecPopuWindom();
			initView();
			initAllData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void initRoom(){
		// A null user would throw on the next line; the catch in onCreate then skips all later
		// setup.
		user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
		// A centerid of 0 means the user belongs to no center.
		if (user.centerid!=0) {
			currCenterId=user.centerid;
			chatName ="center"+user.centerid;
			chatType = 5;
			nickname =Utils.getAppString("title_activity_match");
			// Marks the stored messages of this room as read before they are shown.
			ChatMsgDAO.getInstance().updateFlag("center"+user.centerid);
			isNotifyOpen = false;
			// Tells the notification side which chat is open, together with the notify switch set
			// just above.
			sendBroadcast(new Intent("set_notification_show").putExtra("isNotifyOpen", isNotifyOpen).putExtra("lastChatName", chatName));
		}else {
			isNullChatName=true;
		}
	}
	
	/**
	 * Scrolls to the bottom only on the first call where both list and adapter exist, then clears
	 * the flag so later calls do nothing.
	 */
	public void setListViewSelecttion() {
		if(isFristInit&&listView!=null&&adapter!=null){
			listView.setSelection(adapter.getCount()+1);
			isFristInit=false;
		}
		
	}

	private void initAllData() {
		// With no center, listeners are never attached and no messages load; only the toast, the
		// disabled input and the hidden list remain.
		if (!isNullChatName) {
			getAllCenter();
			initListener();
			initData();
		}else {
			ToastUtil.showShortToast(this, getString(R.string.job_have_your_own_center));
			msgText.setEnabled(false);
			listView.setVisibility(View.INVISIBLE);
		}
		titleView.setText(nickname);
	}
	
	
	private void getAllCenter() {		
		// Role 10 users always get the room picker button. This runs after initPopSelectViews, so
		// for them it overrides that method's rule of hiding the button when there is at most one
		// center.
		if(null!=user&&user.roleid==10){
			btnSelect.setVisibility(View.VISIBLE);
			btnSelect.setText(Utils.getAppString("select_center"));
		}
	}

	/**
	 * @Description: 绑定事件监听
	 */
	private void initPopupWindowView() {
		// The three options (album, camera, cancel) are handled in onClick by their ids; this one
		// view is reused each time openPopupWindow builds a new PopupWindow around it.
		mPopupView = getLayoutInflater().inflate(
				R.layout.item_pupop_layout, null);
		tv_item1 = (TextView) mPopupView
				.findViewById(R.id.tv_item1);
		tv_item2 = (TextView) mPopupView
				.findViewById(R.id.tv_item2);
		tv_item3 = (TextView) mPopupView
				.findViewById(R.id.tv_item3);
		tv_item1.setOnClickListener(this);
		tv_item2.setOnClickListener(this);
		tv_item3.setOnClickListener(this);
		tv_item1.setText(Utils.getAppString("ulbum_option"));
		tv_item2.setText(Utils.getAppString("take_photo"));
		tv_item3.setText(Utils.getAppString("cancel"));
		
	}

	private void initListener() {
		sendBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		shareGoal.setOnClickListener(this);
		shareHappy.setOnClickListener(this);
		sharePlan.setOnClickListener(this);
		shareABO.setOnClickListener(this);
		shareResult.setOnClickListener(this);
		shareWu.setOnClickListener(this);
		shareImg.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		btnSelect.setOnClickListener(this);
		newMsgCount.setOnClickListener(this);
	}

	/**
	 * @Description: 初始化
	 */
	private void initView() {
		rightBtn = (ImageView) findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.VISIBLE);
		newMsgCount=(TextView) findViewById(R.id.newMsgCount);
		msgText=(EditText) findViewById(R.id.msgText);
		btnSelect = (TextView) findViewById(R.id.tv_select);
		titleView=(TextView) findViewById(R.id.titleView);
		listView=(MyListView) findViewById(R.id.listView);
		switcherList=new ArrayList<LinearLayout>();
		mSwitcher=(ViewSwitcher) findViewById(R.id.viewswitch);
		moreLayout=(LinearLayout) findViewById(R.id.moreLayout);
		voiceLayout=(LinearLayout) findViewById(R.id.voiceLayout);		
		switcherList.add(moreLayout);
		switcherList.add(voiceLayout);

		sendBtn=(ImageView) findViewById(R.id.sendBtn);
		moreBtn=(ImageView) findViewById(R.id.moreBtn);
		leftBtn=(ImageView) findViewById(R.id.changeUser);

		shareGoal=(LinearLayout) findViewById(R.id.shareGoal); 
		shareHappy=(LinearLayout) findViewById(R.id.shareHappy);
		sharePlan=(LinearLayout) findViewById(R.id.sharePlan);
		shareResult=(LinearLayout) findViewById(R.id.shareResult);
		shareABO=(LinearLayout) findViewById(R.id.shareABO);
		shareWu=(LinearLayout) findViewById(R.id.shareWu);
		shareImg=(LinearLayout) findViewById(R.id.shareImg);
		
		
		// Repeats the lookups from above; findViewById returns the same two views.
		moreLayout=(LinearLayout) findViewById(R.id.moreLayout);
		voiceLayout=(LinearLayout) findViewById(R.id.voiceLayout);
		btnRec=(RecordButton) findViewById(R.id.btnRec);
		// The adapter gets this activity as its CallBack, so taps and long presses on rows come
		// back to headClick, imgClick, voiceClick and itemLongClick.
		adapter=new ChatAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull to refresh waits one second on a pool thread, then posts code 0, whose
				// handler loads older messages on the main thread.
				ThreadManager.getLongPool().execute(new Runnable() {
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
		listView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The bottom counts as reached when the last visible position equals the adapter
				// count; only then are held messages appended and the counter hidden.
				if (listView.getLastVisiblePosition() == (adapter.getCount())) {
					// Acts only on the change from scrolled-away to bottom, so repeated scroll
					// events at the bottom do no work.
					if(!isLastItemVisible){
						isLastItemVisible = true;
						if(isNewMsg){
							if(!newMsg.isEmpty()){
								adapter.addToArray(newMsg);
								adapter.addAll(newMsg);
								adapter.notifyDataSetChanged();
								newMsg.clear();
								newMsgCount.setVisibility(View.GONE);
							}
							isNewMsg = false;
						}
					}
				}else{
					// Any scroll that leaves the bottom makes later incoming messages go to newMsg
					// instead of the list.
					isLastItemVisible = false;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});

		// Registers for "send_chat" (a notice from another chat) and "chat_msg_count" (reload this
		// chat); onDestroy unregisters it.
		mUpMessageReceiver = new RegisterBcReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("send_chat");
		mFilter.addAction("chat_msg_count");
		registerReceiver(mUpMessageReceiver, mFilter);		

		msgText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus closes the more/voice panel so the keyboard and a panel are not
				// open together.
				if (hasFocus) {
					hideSwitcher();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(msgText,
							InputMethodManager.SHOW_FORCED);
					isOpenInput = true;
				} else {
					hideSoftInputView();
				}
			}
		});

		msgText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				msgText.requestFocus();
				hideSwitcher();
				// 显示软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.showSoftInput(msgText, InputMethodManager.SHOW_FORCED);
				isOpenInput = true;
			}
		});

		msgText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start,
					int before, int count) {
				// Empty text turns the send button into the voice toggle; any text turns it back
				// into send.
				if (TextUtils.isEmpty(text)) {
					sendBtn.setImageResource(R.drawable.icon_voice);
					isSendText = false;
				} else {
					sendBtn.setImageResource(R.drawable.chat_btn_send_selector);
					isSendText = true;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable text) {
			}
		});


		// Touching the list closes keyboard and panels; returning false leaves scrolling and item
		// clicks to the list.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftInputView();
				hideSwitcher();
				msgText.clearFocus();
				return false;
			}
		});

		btnRec.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			@Override
			public void onFinishedRecord(String audioPath) {
				// Voice permission (type 8) is checked after recording finishes, so a recording
				// made without it is never uploaded.
				if(checkMsgPermission(8)){
					showPopupWindow();
					// 获得文件名和路径
					String path = audioPath.substring(audioPath.indexOf(ImageUtils.getRecPath()) + ImageUtils.getRecPath().length());
					// Uploads with form fields username and filePath; success posts code 1
					// carrying the short path, which sends a type 8 message and closes the popup,
					// and error posts code 2.
					XFileUpload.uploadFile(new XFileCallback() {
						@Override
						public void onSuccess(String result) {
							super.onSuccess(result);
							Message message = Message.obtain();
							message.what = 1;
							message.obj = path;
							handler.sendMessage(message);
						}

						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							super.onError(ex, isOnCallback);
							handler.sendEmptyMessage(2);
						}

						@Override
						public void onCancelled(CancelledException cex) {
							super.onCancelled(cex);

						}

						@Override
						public void onFinished() {
							super.onFinished();
						}
					}, audioPath, "username", DorvitoService.USER_NAME,
							"filePath", path);
				}else{
					ToastUtil.showShortToast(CenterChatActivity.this, Utils.getAppString("no_permission"));
				}
				
			}
		});
		initPopSelectViews();
	}
	
	@SuppressWarnings("deprecation")
	private void initPopSelectViews() {
		/** 初始化PopuWindow的View */
		View customView = View.inflate(this, R.layout.aty_group_popview, null);
		// The picker popup is 150 dp wide and focusable; the background drawable is needed for
		// outside touches to dismiss it.
		selectPop = new PopupWindow(customView, DensityUtils.dip2px(this, 150),
				LayoutParams.WRAP_CONTENT, true);
		selectPop.setFocusable(true);
		selectPop.setOutsideTouchable(true);// 外部可点击
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#ffffff"));
		selectPop.setBackgroundDrawable(dw);// 设置背景（必须）
		/** 初始化ListView */
		popListView = (ListView) customView.findViewById(R.id.pop_listview);
		// Uses the list object from MainActivity; it has to be filled before this screen opens,
		// since size() is read below.
		allCenter = MainActivity.allCenter;
		popAdapter = new PopListAdapter(this, allCenter, true);
		popListView.setAdapter(popAdapter);
		popAdapter.refeshList(allCenter);
		popAdapter.setCurrRommId(user.centerid);
		// Zero or one center leaves nothing to switch to, so the picker button is hidden.
		if (allCenter.size() <= 1) {
			btnSelect.setVisibility(View.GONE);
		} else {
			btnSelect.setVisibility(View.VISIBLE);
			btnSelect.setText(Utils.getAppString("select_center"));
		}
		/** PopListView点击事件 */
		popListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				selectPop.dismiss();
				int roomid=allCenter.get(pos).roomid;
				// Picking the room already shown only closes the popup. Otherwise the room state
				// changes, held messages are dropped, the new room is loaded and marked current in
				// the picker, and its messages are flagged read.
				if (currCenterId != roomid) {
					updateCurrRoom(roomid,allCenter.get(pos).naturalName);
					initNewMsgCount();
					popAdapter.setCurrRommId(roomid);
					updateMsgCount();
				}
			}
		});
		initAddUserDialog();
	}

	private void updateMsgCount(){
		// Clears unread flags for the current room, then redraws the picker so its counts reflect
		// that.
		ChatMsgDAO.getInstance().updateFlag(chatName);
		popAdapter.notifyDataSetChanged();
	}
	
	private void initAddUserDialog() {
		// Builds once the view that addUser shows in its dialog.
		dialogView=View.inflate(this, R.layout.dialog_chat_change, null);
		edtUsername=(EditText)dialogView.findViewById(R.id.edtText1);
		edtPwd=(EditText)dialogView.findViewById(R.id.edtText2);
	}




	/** 更新当前房间信息 */
	private void updateCurrRoom(int roomid,String name) {
		// Changes only in-memory room state and the title; callers reload messages themselves
		// through initNewMsgCount or initData.
		currCenterId=roomid;
		chatName = "center" + roomid;
		nickname=name;
		// The user's own center keeps the generic title instead of the room name.
		if(currCenterId == user.centerid){
			titleView.setText(Utils.getAppString("title_activity_match"));
		}else{
			titleView.setText(name);
		}
	}

	/** 录音PopuwindowView */
	private void initRecPopuWindom() {
		View popupView = View.inflate(this, R.layout.chat_rec_popuwindom, null);
		tvRec = (TextView) popupView.findViewById(R.id.tv_Rec);
		tvRec.setText(Utils.getAppString("chat_being_sent"));
		// Not focusable and not dismissable by outside touches, so the popup stays up until
		// dissPopupWidow closes it after the upload.
		popupWindow = new PopupWindow();
		popupWindow.setContentView(popupView);
		popupWindow.setFocusable(false);// 这里不设置能获取焦点
		popupWindow.setAnimationStyle(R.style.ChatRecPopupAnimation);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#55000000"));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(false);// 外部不可点击
		popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	/** 关闭发送中弹窗并恢复录音按钮 */
	private void dissPopupWidow() {
		// Re-enables recording and stops the dot loop by removing pending code 684; every upload
		// outcome in the Handler calls this.
		btnRec.setEnabled(true);
		btnRec.setClick(true);
		handler.removeMessages(684);
		popupWindow.dismiss();
	}

	/** 动态显示发送中字样 */
	private void showPopupWindow() {
		// Placed above the record button: the vertical offset is minus the button height minus 40
		// px.
		popupWindow.showAsDropDown(btnRec, 0, -btnRec.getHeight() - 40);
		// 通过一个计时器不断修改PopuWinow中的TextView对象，实现消息发送中状态。
		handler.sendEmptyMessage(684);
		btnRec.setEnabled(false);// 禁用按钮，取消本次录音，放置在消息发送完成前进行下一次录音。
		btnRec.setClick(false);
	}


	/** 进入 聊天界面，第一次加载聊天记录 */
	private void initData() {
		// Clears unread flags first. If the user is scrolled away nothing reloads, and isNewMsg
		// records that a reload is pending.
		ChatMsgDAO.getInstance().updateFlag(chatName);
		if (isLastItemVisible) {
			List<ChatItem> data=ChatMsgDAO.getInstance().getChatMsg(chatName);
			// chatItems is replaced with the fresh list, so positions from adapter callbacks index
			// into the data now shown.
			chatItems=data;
			adapter.refreshList(data);
			listView.setSelection(adapter.getCount()+1);
		}else{
			isNewMsg = true;
		}
	}

	/** 监听事件&listView的点击事件 */
	@Override
	public void onClick(View v) {
		// initListener attaches most of these only when the user has a center, so with no center
		// these cases are not reached from those views.
		switch (v.getId()) {
			case R.id.changeUser:
				finish();
				break;
			case R.id.rightBtn:
				Intent intent=new Intent(this, CenterActivity.class);
				intent.putExtra("nickname", nickname);
				intent.putExtra("centerid", currCenterId);
				startActivity(intent);
				break;
	
			case R.id.newMsgCount:
				// Tapping the counter jumps to the bottom and reloads everything, which also shows
				// the held messages.
				listView.setSelection(adapter.getCount()+1);
				initNewMsgCount();
				break;
			case R.id.moreBtn:
				changeLayout(switcherList.get(0));
				break;
			case R.id.msgText:
				listView.setSelection(adapter.getCount());
				break;
			case R.id.sendBtn:
				// The same button sends text when the box has content and otherwise toggles the
				// voice panel.
				if (isSendText) {
					if(checkMsgPermission(1)){
						String msg=msgText.getText().toString();
						if(!TextUtils.isEmpty(msg)){
							sendMsg(msg, 1);
							msgText.setText("");
						}else if (TextUtils.isEmpty(msg)) {
							ToastUtil.toast(Utils.getAppString("blank_content"));
						}
					}else{
						ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
					}
				} else {
					changeLayout(switcherList.get(1));
				}
				break;
			case R.id.tv_select:
				selectPop.showAsDropDown(btnSelect, 0, 0);
				break;
			case R.id.shareImg:
				if(checkMsgPermission(7)){
					openPopupWindow();
				}else{
					ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
				}
				break;
			case R.id.shareHappy:
				if(checkMsgPermission(3)){
					shareHappy();
				}else{
					ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
				}
				break;
			case R.id.shareGoal:
				// The goal, plan, ABO, result and Wu cases check permission inside share() once
				// the message type is known.
				share(SHARE_GOAL);
				break;
			case R.id.sharePlan:
				share(SHARE_PLAN);
				break;
			case R.id.shareABO:
				share(SHARE_ABO);
				break;
			case R.id.shareResult:
				share(SHARE_RESULT);
				break;
			case R.id.shareWu:
				share(SHARE_WU);
				break;
			// mPopup is created by openPopupWindow, which only the shareImg case calls, so these
			// three options always follow that popup.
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
		default:break;
				
		}
	}
	
	/**
	 * 去掉字符串中所有的换行、制表符和回车
	 */
	@SuppressWarnings("unused")
	public String removeAllSpace(String str) {
		// Null input gives an empty string; for example "a\tb\r\nc" becomes "abc".
		String dest = "";
		if (str != null) {
			// 匹配所有的换行、tab、回车
			Pattern p = Pattern.compile("\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
	
	private void initNewMsgCount(){
		// Drops held messages and the counter and marks the list at bottom, so the reload in
		// initData runs instead of being deferred.
		newMsgCount.setVisibility(View.GONE);
		newMsg.clear();
		isLastItemVisible = true;
		initData();
	}

	/** 发送消息 */
	private void sendMsg(String msg,int msgType) {
		// Copies into finals for the pool thread. Only text (type 1) goes through the emoji
		// filter; other types send their payload as given.
		final int type = msgType;
		final String msg1 = msg;
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String msgContent=msg1;
					if(type==1){
						msgContent=EmojiFilter.filterEmoji(msgContent);
					}
					// Sending marks the list as at bottom, so incoming messages, this one's echo
					// included, are shown rather than held in newMsg.
					isLastItemVisible = true;
					XmppConnection.getInstance().saveOfflineMsg(chatName,chatType, type, msgContent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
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
			layout.setVisibility(View.VISIBLE);
			mSwitcher.setVisibility(View.VISIBLE);
			mSwitcher.setDisplayedChild(switcherList.get(0) == layout ? 0 : 1);
		}
	}

	/** 隐藏moreLayout&voiceLayout */
	private void hideSwitcher() {
		mSwitcher.setVisibility(View.GONE);
		hideOtherLayout();
	}

	/** 隐藏moreLayout&voiceLayout */
	public void hideOtherLayout() {
		moreLayout.setVisibility(View.GONE);
		voiceLayout.setVisibility(View.GONE);
	}

	private void share(int type){
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_listview, null);
		final ListView listView=(ListView) view.findViewById(R.id.share_listview);
		// msgType stays -1 for an unknown kind; checkMsgPermission maps that to false, so the rest
		// of the method is skipped.
		int msgType=-1;
		List item = null;
		if(type==SHARE_GOAL){
			msgType=2;
			dialogListAdapter=new GoalAdapter(this);
			item = GoalDAO.getInstance().findAllGoals(DorvitoService.USER_NAME);
		}else if(type==SHARE_PLAN){
			msgType=4;
			dialogListAdapter=new PlanAdapter(this);
			item = PlanDAO.getInstance().findAlltodos(DorvitoService.USER_NAME);
		}else if(type==SHARE_ABO){
			msgType=5;
			dialogListAdapter=new AboAdapter(this);
			item = AboDAO.getInstance().findAllAbos(DorvitoService.USER_NAME);
		}else if(type==SHARE_WU){
			msgType=6;
			dialogListAdapter=new ThinkAdapter(this);
			item = ThinkingDAO.getInstance().findAllThinkings(DorvitoService.USER_NAME);
		}else if(type==SHARE_RESULT){
			msgType=10;
			dialogListAdapter=new ResultsAdapter(this);
			item = ResultsDao.getInstance().findAllResults(DorvitoService.USER_NAME);
		}
		
		// The chosen adapter is filled with the user's own records; an empty list only shows a
		// toast and opens no dialog.
		if(checkMsgPermission(msgType)){
			
		listView.setAdapter(dialogListAdapter);
		if(item.size()<=0){
			String content="";
			if(type==SHARE_GOAL){
				content=Utils.getAppString("have_no_goal");
			}else if(type==SHARE_PLAN){
				content=Utils.getAppString("have_no_plan");
			}else if(type==SHARE_ABO){
				content=Utils.getAppString("have_no_abo");
			}else if(type==SHARE_WU){
				content=Utils.getAppString("have_no_inspiration");
			}else if(type==SHARE_RESULT){
				content=Utils.getAppString("have_no_result");
			}
			ToastUtil.showShortToast(this, content);
		}else{
		dialogListAdapter.clear();
		dialogListAdapter.addAll(item);
		dialogListAdapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Each branch casts the tapped row to its item type and builds a preview dialog
				// whose share button sends the matching message type.
				final View v=LayoutInflater.from(CenterChatActivity.this).inflate(R.layout.dialog_chat_share_goal, null);
				TextView content=(TextView) v.findViewById(R.id.share_goal_content);
				String str="";
				if(type==SHARE_GOAL){
					str=((GoalItem) dialogListAdapter.getItem(position)).content;
					showDialog(Utils.getAppString("plan_sharing"), v,true, new OnClickListener(){
						@Override
						public void onClick(View v) {
							// The field msg is read when the button is clicked; it is set to str
							// at the end of this item handler, after the dialog is built, so the
							// tapped item's text is what gets sent.
							sendMsg(msg, 2);
							shareSucc();
						}
					});
				}else if(type==SHARE_PLAN){
					str=((PlanItem) dialogListAdapter.getItem(position)).content;
					showDialog(Utils.getAppString("plan_sharing"), v,true, new OnClickListener(){
						@Override
						public void onClick(View v) {
							sendMsg(msg, 4);
							shareSucc();
						}
					});
				}else if(type==SHARE_ABO){
					str=((AboItem) dialogListAdapter.getItem(position)).content;
					showDialog(Utils.getAppString("abo_sharing"), v,true, new OnClickListener(){
						@Override
						public void onClick(View v) {
							sendMsg(msg, 5);
							shareSucc();
						}
					});
				}else if(type==SHARE_WU){
					str=((ThinkingItem) dialogListAdapter.getItem(position)).content;
					showDialog(Utils.getAppString("inspiration_sharing"), v,true, new OnClickListener(){
						@Override
						public void onClick(View v) {
							sendMsg(msg, 6);
							shareSucc();
						}
					});
				}else if(type==SHARE_RESULT){
					str=((ResultsItem) dialogListAdapter.getItem(position)).content;
					showDialog(Utils.getAppString("bolaaw_results"), v,true, new OnClickListener(){
						@Override
						public void onClick(View v) {
							sendMsg(msg, 10);
							shareSucc();
						}
					});
				}
				content.setText(str);
				msg=str;
			}
		});
		String dialogTitle="";
		if(type==SHARE_GOAL){
			dialogTitle=Utils.getAppString("goal_sharing");
		}else if(type==SHARE_PLAN){
			dialogTitle=Utils.getAppString("plan_sharing");
		}else if(type==SHARE_ABO){
			dialogTitle="ABO";
		}else if(type==SHARE_WU){
			dialogTitle=Utils.getAppString("bolaaw_inspiration");
		}else if(type==SHARE_RESULT){
			dialogTitle=Utils.getAppString("bolaaw_results");
		}
		// Opens the list dialog without buttons. Picking an item opens another dialog, and the
		// builder from that call is stored in dialogBuilder, which shareSucc dismisses.
		showDialog(dialogTitle,view,false,null);
		}
		}else{
			ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
		}
	}

	private void shareHappy() {
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_happy, null);
		// initDialogView fills yyxls and happys, which the share click reads later, so it has to
		// run before the dialog is shown.
		initDialogView(view);
		showDialog(Utils.getAppString("value_sharing"), view,true, new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Joins values with "-": meaning and efficiency, then value, family, friend, help,
				// person, money, hobby. With 3, 4 and 5, 1, 2, 3, 4, 5, 6 the payload is
				// "3-4-5-1-2-3-4-5-6"; with no first row it starts at the happy value, and with
				// neither it is empty.
				StringBuilder sb=new StringBuilder();
				if(yyxls.size()>0){
					YYXLItem yyxl=yyxls.get(0);
					sb.append(yyxl.meaning+"-"+yyxl.efficiency+"-");
				}
				if(happys.size()>0){
					HappyValueItem hv=happys.get(0);
					sb.append(hv.value+"-"+hv.family+"-"+
							hv.friend+"-"+hv.help+"-"+hv.person+"-"+hv.money+"-"+
							hv.hobby);
				}
				sendMsg(sb.toString(), 3);
				shareSucc();
			}
		});
	}
	
	protected void shareSucc() {
		// Closes the dialog stored last in dialogBuilder and the bottom panel.
		dialogBuilder.dismiss();
		mSwitcher.setVisibility(View.GONE);
		ToastUtil.showShortToast(this, Utils.getAppString("share_successful"));
	}

	private void getHappyData() {
		// Refreshes values on a pool thread; code 201 reopens the share dialog on the main thread,
		// code 210 shows a failure toast.
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				boolean result = HappyManager.getInstance().getHappyData(username, "CenterChatActivity[getHappyData]");
				if (result) {
					handler.sendEmptyMessage(201);
				} else {
					handler.sendEmptyMessage(210);
				}
			}
		});
	}
	

	private void initDialogView(View view) {
		// Reads only the first stored row of each table; empty tables leave the wheels' values
		// unset. Each wheel then gets a color and label and is redrawn by invalidate.
		LoopView Yytest = (LoopView) view.findViewById(R.id.loop_test_meaning);
		LoopView Xltest = (LoopView) view.findViewById(R.id.loop_test_efficiency);
		LoopView Hptest = (LoopView) view.findViewById(R.id.loop_test_happy);

		LoopView fmtest = (LoopView) view.findViewById(R.id.loop_test_family);
		LoopView frtest = (LoopView) view.findViewById(R.id.loop_test_friend);
		LoopView hltest = (LoopView) view.findViewById(R.id.loop_test_help);
		LoopView pstest = (LoopView) view.findViewById(R.id.loop_test_person);
		LoopView mntest = (LoopView) view.findViewById(R.id.loop_test_money);
		LoopView hbtest = (LoopView) view.findViewById(R.id.loop_test_hobby);
		
		yyxls=new ArrayList<YYXLItem>();
		yyxls=HappyDAO.getInstance().findAllyyxlBase(DorvitoService.USER_NAME);
		if(yyxls.size()>0){
			YYXLItem yyxl = yyxls.get(0);
			Yytest.setText(yyxl.meaning);
			Xltest.setText(yyxl.efficiency);
		}
		
		happys=new ArrayList<HappyValueItem>();
		happys=HappyDAO.getInstance().findAllHappyValue(
				DorvitoService.USER_NAME);
		if(happys.size()>0){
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
	
	@SuppressLint("ShowToast")
	private void shareGoal(final String goal){
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_goal, null);
		TextView content=(TextView) view.findViewById(R.id.share_goal_content);
		content.setText(goal);
		showDialog(Utils.getAppString("goal_sharing"), view,true, new OnClickListener(){
			@Override
			public void onClick(View v) {
				sendMsg(goal, 2);
				shareSucc();
			}
		});
	}
	
	
		/**
		 * With isShowBtn the first button cancels and the second runs listener; with it false no
		 * buttons are set. The builder is kept in dialogBuilder so later callers can dismiss it.
		 */
		public void showDialog(String dialogTitle,View view,boolean isShowBtn,OnClickListener listener){
			 dialogBuilder = NiftyDialogBuilder.getInstance(this);
			 dialogBuilder.withTitle(dialogTitle);
			 dialogBuilder.withTitleColor("#FFFFFF");
			 dialogBuilder.withDividerColor("#11000000");
			 dialogBuilder.withMessageColor("#FFFFFF");
			 dialogBuilder.withEffect(Effectstype.SlideBottom);
			 dialogBuilder.withDuration(300);
			 dialogBuilder.setCustomView(view, this);
			 if(isShowBtn){
				 dialogBuilder.withButton1Text(Utils.getAppString("cancel"));
				 dialogBuilder.withButton2Text(Utils.getAppString("share"));
				 dialogBuilder.setButton1Click(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				});
				 dialogBuilder.setButton2Click(listener);
			 }
			dialogBuilder.show();
		}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 0 is the camera, 1 the album and 3 ChatImgGalleryActivity. Result code 0 is
		// RESULT_CANCELED, so a cancelled camera or album does nothing.
		switch (requestCode) {
			case 0:
				if (resultCode == 0) 
					return;
				Intent intent = new Intent(this, ChatImgGalleryActivity.class);
				// The camera was told to write into the clip directory, so that path is handed on.
				intent.putExtra("diskPath", ImageUtils.getClipDir().toString());
				startActivityForResult(intent, 3);
				break;
			case 1:
				if (resultCode == 0){
					return;
				}
				if (data == null) {
					ToastUtil.toast("相片返回错误");
					return;
				}
				try {
					Uri uri=data.getData();
					if (uri == null) {
						ToastUtil.toast("相片路径为空");
						return;
					}
					String diskPath = null;
					// A null or file scheme already holds a path; a content uri is resolved
					// through ImageUtils; any other scheme leaves diskPath null.
					String scheme = uri.getScheme();  
					if (scheme == null)  
						diskPath = uri.getPath();  
					else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
						diskPath = uri.getPath();
					} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
						diskPath = ImageUtils.getRealPathFromUri(this, uri);
					}
					Intent i = new Intent(this, ChatImgGalleryActivity.class);
					i.putExtra("diskPath", diskPath);
					startActivityForResult(i, 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				// The gallery screen returns code 1 with "result" true when the image is ready;
				// its path is then sent as type 7.
				if (resultCode == 1) {
					if (data != null) {
						boolean isSur = data.getBooleanExtra("result", false);
						if (isSur){
							mSwitcher.setVisibility(View.GONE);
							hideOtherLayout();
							String path = data.getStringExtra("path");
							sendMsg(path, 7);
						}
					}
				}
				break;
			default:
				break;
		}
	}
	/** 打开PopuWindowView */
	private void openPopupWindow(){
		// A new window is built on each call around the shared mPopupView.
		mPopup = new PopupWindow(mPopupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		mPopup.setOutsideTouchable(true);// 设置 sPopupWindow外部区域是否可触摸
		// 设置PopupWindow的显示和消失动画
		mPopup.setAnimationStyle(R.style.PopupAnimation);
		// 设置PopupWindow的背景颜色
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#A3A3A3"));
		mPopup.setBackgroundDrawable(dw);
		mPopup.showAtLocation((View) findViewById(R.id.aty_chat), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}
	/** 从相机获取Data数据 */
	private void setCameraData() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// Output goes to the clip directory, and the result comes back under request 0.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(ImageUtils.getClipDir()));
		startActivityForResult(intent, 0);
	}
	/** 打开相册 */
	private void startAlbum() {
		try {
			// GET_CONTENT is the main chooser option with PICK added as an extra choice; the
			// result comes back under request 1. A missing handler is caught and printed.
			final Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
			getIntent.setType("image/*");
			final Intent pickIntent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickIntent.setType("image/*");
			final Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					new Intent[] { pickIntent });
			startActivityForResult(chooserIntent, 1);
		} catch (final ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void headLongClick(int pos,View view,float mRawX,float mRawY) {
		// Inserts "@" plus the author's room nickname at the cursor.
		msgText.getText().insert(msgText.getSelectionStart(), "@" + UserDAO.getInstance().getRoomNickNameForUserName(chatItems.get(pos).chatName,chatItems.get(pos).username));
	}

	@Override
	public void itemLongClick(int pos,View view,float mRawX,float mRawY) {
		// Sets currLongClick to 1 for images (forward, download), 2 for type 9 (copy, forward,
		// download), 3 for text-like types (copy, forward) and 4 for type 3 (forward). The order
		// added here fixes the positions onPopupListClick reads.
		currItemLongClick  = chatItems.get(pos);
		PopupList popupList = new PopupList();
		switch (currItemLongClick.msgType) {
		case 7:
			currLongClick =  1;
			popupMenuItemList.clear();
			popupMenuItemList.add(Utils.getAppString("forward"));
			popupMenuItemList.add(Utils.getAppString("download"));
			break;
		case 9:
			currLongClick =  2;
			popupMenuItemList.clear();
			popupMenuItemList.add(Utils.getAppString("copy"));
			popupMenuItemList.add(Utils.getAppString("forward"));
			popupMenuItemList.add(Utils.getAppString("download"));
			break;
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
		case 10:
			currLongClick =  3;
			popupMenuItemList.clear();
			popupMenuItemList.add(Utils.getAppString("copy"));
			popupMenuItemList.add(Utils.getAppString("forward"));
			break;
		case 3:
			currLongClick =  4;
			popupMenuItemList.clear();
			popupMenuItemList.add(Utils.getAppString("forward"));
			break;
		default:
			break;
		}
		popupList.init(CenterChatActivity.this, view,mRawX, mRawY, popupMenuItemList,CenterChatActivity.this);
	}

	@Override
	public void imgClick(int pos) {
		// With a panel open, the first tap only closes it.
		if(hideViews()!= -1){
			if(chatItems.get(pos).msgType==7||chatItems.get(pos).msgType==9){
				ArrayList<String> imgPaths = new ArrayList<String>();
				int cursor = 0;
				// Collects the image path (the part before Const.MARK) of every type 7 or 9
				// message in list order.
				for (int i = 0;i<chatItems.size();i++) {
					ChatItem item = chatItems.get(i);
					if(item.msgType == 7 || item.msgType==9){
						String[] data=item.msg.split(Const.MARK);
						if (data.length>0) {
							imgPaths.add(data[0]);
						}
					}
				}
				// cursor ends at the last index matching the tapped path. For types [1, 7, 9, 7]
				// with distinct paths, tapping position 3 gives three paths and cursor 2.
				for (int i = 0; i < imgPaths.size(); i++) {
					String[] data=chatItems.get(pos).msg.split(Const.MARK);					
					if (data.length>0&&imgPaths.get(i).equals(data[0])) {
						cursor = i;
					}
				}
				Intent intent = new Intent(this,ChatImgBrowserActivity.class);
				intent.putExtra("position", cursor);
				intent.putStringArrayListExtra("imgPaths", imgPaths);
				startActivity(intent);
			}else {
				return;
			}
		}else{
			return;
		}
	}

	@Override
	public void voiceClick(String file) {
		// Closes panels; the return value is ignored, so playback still starts here.
		hideViews();
		mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				adapter.restArrayAnim();
				adapter.notifyDataSetChanged();
			}
		});

		mp.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				mp.reset();
				return true;
			}
		});
		// A tap while playing stops it. If the tapped file fails to load or is the clip that was
		// playing, nothing plays, so a second tap works as stop; otherwise the new file starts.
		if (mp.isPlaying()) {
			mpStop();
			if (!mPReset(file) || path.equals(file)) {
			} else {
				playMp(file);
			}
		} else {
			try {
				mp.reset();
				mp.setDataSource(file);
				mp.prepare();
				playMp(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false on a load failure so the caller does not start the player.
	 */
	private boolean mPReset(String path){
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
	private void playMp(String file){
		mp.start();
		// Remembers the file so voiceClick can recognise a repeat tap.
		path = file;
	}
	public void mpStop(){
		if(mp.isPlaying()){
			mp.stop();
		}
		// Resets the playing animation of all bubbles whether or not anything was playing.
		adapter.restArrayAnim();
		adapter.notifyDataSetChanged();
	}

	public void mpRelease(){
		if(mp.isPlaying()){
			mp.stop();
		}
		// After release the player cannot be used again; only onDestroy calls this.
		mp.release();
	}

	/**
	 * Runs on the main thread. Code 0 loads older messages, 1 to 3 end a voice upload, 684
	 * animates the sending text, 200 and 201 open share dialogs, and 209 dims the window.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("DefaultLocale")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					sendMsg(msg.obj + "", 8);
					ToastUtil.showShortToast(CenterChatActivity.this, 
							Utils.getAppString("chat_voice_sent_successfully"));
					dissPopupWidow();
					break;
				case 2:
					ToastUtil.showShortToast(
							CenterChatActivity.this,
							Utils.getAppString("chat_voice_sent_failed"));
					dissPopupWidow();
					break;
				case 3:
					ToastUtil.showShortToast(
							CenterChatActivity.this,
							Utils.getAppString("job_network_anomaly"));
					dissPopupWidow();
					break;
				case NULL:
					ToastUtil.showShortToast(
							CenterChatActivity.this,
							Utils.getAppString("no_data"));
					break;
				case NETEXP:
					ToastUtil.showShortToast(
							CenterChatActivity.this,
							Utils.getAppString("job_network_anomaly"));
					break;
				case 0:
					listView.onRefreshComplete();
					// Fetches older messages with the list row count minus one as offset and
					// inserts them at the front in order; existing [c, d] with older [a, b] gives
					// [a, b, c, d].
					List<ChatItem> moreChatItems=ChatMsgDAO.getInstance().getChatMsgMore(listView.getCount()-1,chatName);
					for (int i = 0; i < moreChatItems.size(); i++) {
						chatItems.add(i,moreChatItems.get(i));
					}
					adapter.refreshList(chatItems);
					adapter.notifyDataSetChanged();
					break;
				case 684:
					// Cycles the "sending" label every 1300 ms until dissPopupWidow removes
					// message 684. For recCount 1, 2, 3, 4 the remainders are 1, 2, 0, 1, giving
					// ".", "..", "...", ".".
					int i = recCount % 3;
					String msgStr=Utils.getAppString("chat_being_sent");
					if (i == 1) {
						tvRec.setText(msgStr+".");
					} else if (i == 2) {
						tvRec.setText(msgStr+"..");
					} else if (i == 0) {
						tvRec.setText(msgStr+"...");
					}
					recCount++;
					handler.sendEmptyMessageDelayed(684, 1300);
					break;
				case 201:
					shareHappy();
					break;
				case 200:
					shareGoal((String) msg.obj);
					break;
				case 210:
					ToastUtil.toast(Utils.getAppString("toast_update_happy_failed"));
					break;
				case 4:
					ToastUtil.showShortToast(CenterChatActivity.this, Utils.getAppString("chat_request_data_failed"));
					break;
				case 209:
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					// Makes the window 60 percent opaque.
					lp.alpha = 0.6f;
					getWindow().setAttributes(lp);
					break;
				default:
					break;
			}
		}
	};

	private void showNotify(final Intent intent) {
		// Only notices for other chats get here; the chat already open needs none. A missing
		// chatName extra would throw here.
		if(!intent.getStringExtra("chatName").equals(chatName)){
			final String username=intent.getStringExtra("username");
			String head;
			// A positive chatType shows the room avatar, otherwise the sender's.
			if(intent.getIntExtra("chatType", 0)>0){
				head=UserDAO.getInstance().getAvatar(intent.getStringExtra("chatName"));
			}else {
				head=UserDAO.getInstance().getAvatar(username);
			}
			ImageLoader.getInstance().loadImage("http://img.example/images"+head,BolaawApplication.initOptions(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {}

				@Override
				public void onLoadingFailed(String imageUri, View view,
											FailReason failReason) {
					// A failed load falls back to the bundled d_group image.
					BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.d_group);
					show(intent, drawable.getBitmap());
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
											  Bitmap bitmap) {
					show(intent, bitmap);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
	}
	public void show(Intent intent,Bitmap bitmap) {
	}

	public void autoSendIfFail(final String msg){
		// Tries once per second, starting after one second, and skips the try while isLeaving is
		// set. A successful send cancels the timer and a thrown error is printed; once count
		// passes 8, on the ninth tick, a failure toast shows and the timer stops.
		Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("sending"));
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			private int count = 0;
			public void run() {
				try {
					count++;
					if(!isLeaving){
						XmppConnection.getInstance().sendMsg(chatName, msg, chatType);
						timer.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(count>8){
						Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("send_failed"));
						timer.cancel();
					}
				}
			}
		}, 1000, 1000);
	}
	public void autoSendIfFail(final String msg,final String[] s,final Object[] obj){
		Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("sending"));
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			private int count = 0;
			public void run() {
				try {
					count++;
					if(!isLeaving){
						timer.cancel();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(count>8){
						Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("send_failed"));
						timer.cancel();
					}
				}
			}
		}, 1000, 1000);
	}
	@Override
	public void headClick(int pos) {
		// Opens the author's profile, unless the tap only closed an open panel.
		if(hideViews()!= -1){
			Intent intent =new Intent(this,CenterUserInfoActivity.class);
			intent.putExtra("username", chatItems.get(pos).username);
			startActivity(intent);
		}
	}

	/**
	 * Returns -1 when it had to close an open panel and 0 otherwise; callers skip their action on
	 * -1.
	 */
	private int hideViews(){
		int i=0;
		if(mSwitcher.getVisibility() == View.VISIBLE){
			mSwitcher.setVisibility(View.GONE);
			hideOtherLayout();
			i=-1;
		}
		return i;
	}

	public static boolean isExit = false;
	/**
	 * Static, so shared with every instance; the retry timers in autoSendIfFail check it on each
	 * tick.
	 */
	public static boolean isLeaving = false;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void sendUploadPicMsg(Event event) {
		if (event.action.equals("action_notify_to_center")) {
			// Data is roomid + MARK + MARK + name; a non-numeric id makes Integer.valueOf throw.
			String[] data=event.data.split(Const.MARK+Const.MARK);
			updateCurrRoom(Integer.valueOf(data[0]),data[1]);
			initData();
		}else if (event.action.equals("action_chat_new_msg_chat")) {
			// When the list is at the bottom, this handler only redraws the picker.
			if(!isLastItemVisible){
				ChatItem item=(ChatItem) event.obj;
				if(item.chatName.equals(chatName)){
					newMsg.add(item);
					// Also appended to chatItems, the list that row callbacks index into.
					chatItems.add(item);
					// For example 100 held messages show "99+", 42 show "42".
					if(newMsg.size()>99){
						newMsgCount.setText("99+");
					}else{
						newMsgCount.setText(newMsg.size()+"");
					}
					newMsgCount.setVisibility(View.VISIBLE);
				}
			}
			popAdapter.notifyDataSetChanged();
		}
	}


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
		}else if (action.equals("chat_msg_count")) {
			if(isNullChatName){
				ToastUtil.showShortToast(this, getString(R.string.job_have_your_own_center));
			} else {
				// Flags the user's own center as read, not the room shown when another one is
				// picked.
				ChatMsgDAO.getInstance().updateFlag("center"+user.centerid);
			}
		}
	}

	@Override
	public void addUser() {
		DialogUtils.showDialog(this, dialogView, new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	//返回消息权限
	private boolean checkMsgPermission(int msgType) {
		// With no user the default item is used. Role 10 takes the shared instance, others read it
		// from CenterPermissionDao.
		MsgPermissionItem msgPermissionItem = new MsgPermissionItem();
		if (user != null) {
			if (user.roleid == 10) {
				msgPermissionItem = MsgPermissionItem.getInstance();
			} else {
				msgPermissionItem = CenterPermissionDao.getInstance().getMsgPermission();
			}
		}
		int result = -1;
		// Types map to fields: 1 text, 2 goal, 3 happy, 4 plan, 5 ABO, 6 thinking, 7 image, 8
		// voice, 9 image with text, 10 result, 11 forward.
		switch(msgType){
			case 1:
				result = msgPermissionItem.text;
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
		}
		// Only a field value of 1 allows the action; an unknown type keeps -1 and is denied.
		return (result == 1) ? true : false;
	}

	@Override
	public void accpetBtnClick(int pos) {}
	@Override
	public void deleteClick(int pos) {}
	@Override
	public void cancelBtnClick(int pos) {}
	@Override
	public void itemClick(int pos) {}
	
	@Override
	public void onPopupListClick(View contextView, int contextPosition,int position) {
		// position indexes the menu that itemLongClick built for the same currLongClick value.
		switch (currLongClick) {
		case 1:
			if (position == 0) {
				//转发消息
				if(checkMsgPermission(11)){
					longClickRelay();
				}else{
					ToastUtil.showShortToast(CenterChatActivity.this, Utils.getAppString("no_permission"));
				}
			}else if(position == 1){
				ChatUtils.downloadImg(currItemLongClick.msg, CenterChatActivity.this);
			}
			break;
		case 2:
			if (position == 1) {
				//转发长按消息
				if(checkMsgPermission(11)){
					longClickRelay();
				}else{
					ToastUtil.showShortToast(CenterChatActivity.this, Utils.getAppString("no_permission"));
				}
			}else if(position == 0||position == 2){
				// A type 9 payload is an image path and text joined by Const.MARK. Copy takes the
				// text, or "" when there is none, and download takes the path.
				String[] data = currItemLongClick.msg.split(Const.MARK);
				if (data.length > 0) { // data[0]>图片地址，data=[1]>文字内容
					if (position == 0) {
						copyText(data.length > 1 ? data[1] : "");
					}else if(position == 2){
						ChatUtils.downloadImg(data[0], CenterChatActivity.this);
					}
				}
			}
			break;
		case 3:
			if (position == 0) {
				copyText(currItemLongClick.msg);
			}else if(position == 1){
				//转发长按消息
				if(checkMsgPermission(11)){
					longClickRelay();
				}else{
					ToastUtil.showShortToast(CenterChatActivity.this, Utils.getAppString("no_permission"));
				}
			}
			break;
		case 4:
			//转发长按消息
			if(checkMsgPermission(11)){
				longClickRelay();
			}else{
				ToastUtil.showShortToast(CenterChatActivity.this, Utils.getAppString("no_permission"));
			}
			break;
		default:
			break;
		}
	}

	private void longClickRelay() {
		View customView = View.inflate(this, R.layout.aty_group_popview, null);
		ListView listview = (ListView) customView.findViewById(R.id.pop_listview);
		// Targets are every center except the one shown plus every group; with no user the list
		// stays empty.
		final ArrayList<Room> allData=new ArrayList<Room>();
		if (user != null) {
			for (int i =0;i<allCenter.size();i++) {
				if(allCenter.get(i).roomid!=currCenterId){
					allData.add(allCenter.get(i));
				}
			}
			for (int i =0;i<MainActivity.allGroup.size();i++) {
				allData.add(MainActivity.allGroup.get(i));
			}
		}
		PopListAdapter adapter = new PopListAdapter(CenterChatActivity.this, allData,false);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				final Room item=allData.get(pos);
				View v = null;
				switch (currLongClick) {
				case 1:
				case 2:
						// The preview shows the image (the whole message for kind 1, the part
						// before Const.MARK for kind 2), the text for kind 3, or for kind 4 a
						// value view rebuilt from this user's data.
						v = getView(R.layout.chat_relay_img);
						ImageView img=(ImageView) v.findViewById(R.id.chat_relay_img);
						String path = "";
						if(currLongClick == 1){
							path = currItemLongClick.msg;
						}else{
							String[] data=currItemLongClick.msg.split(Const.MARK);
							if (data.length>0) { 
								path = data[0];
							}
						}
						ImageLoader.getInstance().displayImage("http://img.example/images"+path, img, BolaawApplication.ChatImgOptions());
					break;
				case 3:
						v=getView(R.layout.dialog_chat_share_goal);
						TextView content=(TextView) v.findViewById(R.id.share_goal_content);
						content.setText(currItemLongClick.msg);
					break;
				case 4:
					v=getView(R.layout.dialog_chat_share_happy);
					initDialogView(v);
					break;
				default:
					break;
				}
				pubRelayDialog(item, v);
			}
		});
		showRelayDialog(Utils.getAppString("forward_to"),customView,false,null);
	}
	
	private void pubRelayDialog(final Room item, View v) {
		showRelayDialog(new StringBuilder().append(Utils.getAppString("forward_to")).append(" ").append(item.naturalName).toString(),v,true, new OnClickListener(){
			@Override
			public void onClick(View v) {
				Event event = new Event();
				// Room names containing 中心 go to the center share action and others to the group
				// action. Data uses the same double-mark layout as action_notify_to_center:
				// message, type, room id.
				if(item.naturalName.contains("中心")){
					event.action ="action_chat_share_to_center";
				}else{
					event.action ="action_chat_share_to_group";
				}
				event.data =currItemLongClick.msg+Const.MARK+Const.MARK+currItemLongClick.msgType+Const.MARK+Const.MARK+item.roomid;
				EventBus.getDefault().post(event);
				dialogBuilder.dismiss();
			}
		});
		
	}
	
	/**
	 * Same as showDialog, but the second button reads confirm_forward.
	 */
	public void showRelayDialog(String dialogTitle,View view,boolean isShowBtn,OnClickListener listener){
		 dialogBuilder = NiftyDialogBuilder.getInstance(this);
		 dialogBuilder.withTitle(dialogTitle);
		 dialogBuilder.withTitleColor("#FFFFFF");
		 dialogBuilder.withDividerColor("#11000000");
		 dialogBuilder.withMessageColor("#FFFFFF");
		 dialogBuilder.withEffect(Effectstype.SlideBottom);
		 dialogBuilder.withDuration(300);
		 dialogBuilder.setCustomView(view, this);
		 if(isShowBtn){
			 dialogBuilder.withButton1Text(Utils.getAppString("cancel"));
			 dialogBuilder.withButton2Text(Utils.getAppString("confirm_forward"));
			 dialogBuilder.setButton1Click(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogBuilder.dismiss();
				}
			});
			 dialogBuilder.setButton2Click(listener);
		 }
		dialogBuilder.show();
	}
	
	@SuppressWarnings("deprecation")
	private void copyText(String text){
		// HONEYCOMB and later use the platform clipboard; earlier versions use the android.text
		// one.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);   
			clip.setText(text);
		}else{
			android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);   
			clip.setText(text);
		}
		ToastUtil.showShortToast(CenterChatActivity.this, Utils.getAppString("copy_to_clipboard"));
	}
	
	private View getView(int resId){
		return LayoutInflater.from(this).inflate(resId, null);
	}
	
	@Override
	public void onSucc() {
		// Download callback from ChatUtils; the toast names the folder from
		// ImageUtils.getDownloadPath.
		ToastUtil.showLongToast(CenterChatActivity.this, new StringBuilder().append(Utils.getAppString("download_successfully")).append(" ").append(ImageUtils.getDownloadPath()).append(" ").append(Utils.getAppString("directory_view")).toString());
	}
	
	@Override
	public void onFail() {
		ToastUtil.showShortToast(CenterChatActivity.this, Utils.getAppString("download_failed"));
	}

	private class RegisterBcReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "send_chat" shows a notice for another chat; any other registered action reloads
			// this chat's messages.
			if (intent.getAction().equals("LeaveRoom")) {

			} else if(intent.getAction().equals("send_chat")){
				showNotify(intent);
			}else{
				initData();
			}
		}
	}

	@Override
	public void onPause() {
		hideSoftInputView();
		// While paused, incoming messages go to notifications (SEND_TO_NOTIFY); playback is
		// stopped.
		DorvitoService.send = DorvitoService.SEND_TO_NOTIFY;
		mpStop();
		super.onPause();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending 684 so the dot loop stops rescheduling itself after destroy.
		handler.removeMessages(684);
		try {
			AppManager.getAppManager().finishActivity(this);
			EventBus.getDefault().unregister(this);
			if (BolaawApplication.getInstance() != null) {
				unregisterReceiver(mUpMessageReceiver);
			}
			mpRelease();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The second argument is a receiver permission, so only receivers holding the permission
		// named by Utils.getPackegeName() get these broadcasts.
		sendBroadcast(new Intent("cancel_nofity"), Utils.getPackegeName());
		sendBroadcast(new Intent("chat_new_msg_count"), Utils.getPackegeName());
		sendBroadcast(new Intent("chat_msg_count"), Utils.getPackegeName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears focus so returning to the screen does not reopen the keyboard.
		msgText.clearFocus();
	}


	/** 关闭软键盘 */
	public void hideSoftInputView() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (isOpenInput) {
			imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
			isOpenInput = false;
		}
	}

	
	/**
	 * Menu labels rebuilt on each long press by itemLongClick and passed to PopupList.
	 */
	private List<String> popupMenuItemList = new ArrayList<String>();

}
