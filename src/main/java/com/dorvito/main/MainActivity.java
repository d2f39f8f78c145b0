/*
 * Hosts the app's tabbed main screen: onCreate starts a helper service, binds DorvitoService,
 * wires five tab buttons, checks for an app update on a worker thread and loads the chat room
 * lists. Each tab click adds its fragment only the first time and afterwards just hides and shows
 * it. Worker threads report back through the main-thread Handler by message code, which updates
 * the static room lists, the update prompt and the unread badge. A permission-guarded broadcast
 * receiver and two EventBus subscribers handle unread counts, account-lock and login-state events,
 * picture shares to chat rooms and video chat results. onDestroy undoes onCreate's registrations
 * and binding, resets static service flags and closes the database, so the two must stay paired.
 */
package com.dorvito.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.dorvito.R;
import me.leolin.shortcutbadger.ShortcutBadger;
import com.dorvito.basic.BasicManager;
import com.dorvito.basic.PlateItem;
import com.dorvito.basic.model.ChangeUser;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.AppManager;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.dao.MemberDAO;
import com.dorvito.function.chat.model.Room;
import com.dorvito.function.chat.video.VideoChatActivity;
import com.dorvito.function.happy.HappyManager;
import com.dorvito.function.happy.Happy_Pic_Fragment;
import com.dorvito.function.permission.CheckUserPermission;
import com.dorvito.helper.DBHelper;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.fragment.CenterChatFragment;
import com.dorvito.main.fragment.MsgListFragment;
import com.dorvito.main.fragment.OtherFragment;
import com.dorvito.main.fragment.PersonalInfoFragment;
import com.dorvito.main.fragment.SharingFragment;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.IConnectionStatusCallback;
import com.dorvito.service.L;
import com.dorvito.service.WhiteService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.NetUtil;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.version.DownLoadManager;
import com.dorvito.version.UpdataInfo;
import com.dorvito.version.UpdataInfoParser;
import com.dorvito.view.BlActivity;
import com.dorvito.xmpp.XmppConnection;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main tab host. It binds DorvitoService, keeps up to five tab fragments that are shown and hidden
 * rather than replaced, and reacts to app broadcasts and EventBus events.
 */
public class MainActivity extends BlActivity implements IConnectionStatusCallback, SharingFragment.PauseCallBack,
		View.OnClickListener {
	public static final String TAG = "com.dorvito.main.MainActivity";
	public static final String ACTION_GET_RECOMMEND = "com.dorvito.hunlian.fragment1";
	/** 用来判断是否正在查看视频聊天界面 */
	public static boolean VideoChat_Opened = false;

	/**
	 * Installed version name; checkVersion fills it before starting CheckVersionTask, which
	 * compares it with the server's version string.
	 */
	public static String localVersion;
	/**
	 * Action put on the intent used to bind DorvitoService.
	 */
	public static final String MAIN_ACTION = "com.dorvito.action.MAIN";
	/** 群 */
	public static ArrayList<Room> allGroup;
	/** 总部 */
	public static ArrayList<Room> allCenter;

	/**
	 * Handler codes for the room lists and the unread total; they stay clear of the private update
	 * codes 0 to 4, so one switch in the handler serves both.
	 */
	public static final int ACTION_ALLGROUP = 10;
	public static final int ACTION_ALLCENTER = 11;
	public static final int ALL_MSG_COUNT = 12;

	private static final boolean DEVELOPER_MODE = false;

	/**
	 * Index of the visible tab, 0 to 4 for tab1 to tab5, or -1 before any click; it is static, so
	 * it keeps its value across activity instances, and onClick uses it to return early when tab
	 * 1, 2 or 5 is clicked while already shown.
	 */
	public static int idxFragment = -1;
	private FragmentManager manager;
	/**
	 * Unread badge, changed only by the handler's ALL_MSG_COUNT case, so it must be found before
	 * the first initMsgCount call.
	 */
	private TextView chatCount;

	
	private TextView tab1, tab2, tab3, tab4, tab5;
	/**
	 * Tab fragments stay null until their tab is first clicked; after that they are kept, and only
	 * hidden or shown, so each keeps its state across tab switches.
	 */
	private CenterChatFragment center;
	private MsgListFragment comm;
	private Fragment personalInfo;
	
	private Fragment other;
	private Fragment happyPic;

	private BroadcastReceiver receiver;

	/**
	 * Current user's row; the tab lock checks read its roleid, and the picture-share paths read
	 * its centerid, groupid and insideid.
	 */
	private User user;

	/**
	 * Codes posted by the update threads; the handler acts on UPDATA_CLIENT, GET_UNDATAINFO_ERROR
	 * and DOWN_ERROR and ignores the rest.
	 */
	private final int UPDATA_NONEED = 0;
	private final int UPDATA_CLIENT = 1;
	private final int GET_UNDATAINFO_ERROR = 2;
	private final int SDCARD_NOMOUNTED = 3;
	private final int DOWN_ERROR = 4;

	/**
	 * Written by CheckVersionTask on its worker thread and read later by the update dialog and
	 * downLoadApk.
	 */
	private UpdataInfo info;

	/**
	 * Limits the version check to once per activity instance, even when initData runs again after
	 * a user change.
	 */
	private boolean isCheckVersion = false;
	/**
	 * Payload of the last picture shared to rooms; both share paths in sendPub skip an event whose
	 * data equals it, so the same picture arriving twice in a row is sent once.
	 */
	private String lastPicToCenterMsg;
	private final static String BLACK_WAKE_ACTION = "com.wake.black";
	private Intent whiteIntent;
	private FragmentManager mFm;
	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected.
	 */
	private DorvitoService mService;
	private boolean isCreate;

	public DorvitoService getDorvitoService() {
		return mService;
	}

	/**
	 * Links the bound service to this activity; callers of mService must cope with it being null
	 * before the bind completes.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds only for the in-process binder that DorvitoService returns.
			mService = ((DorvitoService.DorvitoBinder) service).getService();
			// Registers this activity for connection status; connectionStatusChanged receives the
			// reports.
			mService.registerConnectionStatusCallback(MainActivity.this);
			boolean isLogin = Const.isLogin;

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Called by the system only when the service connection is lost, not after
			// unbindService, which is why onDestroy unregisters the callback itself.
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATA_CLIENT:
				// 对话框通知用户升级程序
				showUpdataDialog();
				break;
			case GET_UNDATAINFO_ERROR:
				// 获取服务器更新信息失败
				String failed_server_info = Utils.getAppString("failed_server_info");
				ToastUtil.toast(failed_server_info);
				break;
			case DOWN_ERROR:
				// 下载新版本失败
				String failed_download_version = Utils.getAppString("failed_download_version");

				ToastUtil.toast(failed_download_version);
				break;
			case ACTION_ALLGROUP:
				// The passed list replaces the static reference instead of being merged into the
				// current one.
				allGroup = (ArrayList<Room>) msg.obj;
				break;
			case ACTION_ALLCENTER:
				allCenter = (ArrayList<Room>) msg.obj;
				// Posted only after allCenter is replaced, so subscribers of action_initpopdata
				// read the new list.
				EventBus.getDefault().post("action_initpopdata");
				break;
			case ALL_MSG_COUNT:
				Bundle data = msg.getData();
				int count = data.getInt("count");
				// The badge is hidden first and shown again only for a positive count: 0 stays
				// hidden, 42 shows "42", 150 shows "99+".
				chatCount.setVisibility(View.GONE);
				if (count < 1) {
					chatCount.setVisibility(View.GONE);
				} else {
					chatCount.setVisibility(View.VISIBLE);
					if (count <= 99) {
						chatCount.setText(count + "");
					} else {
						chatCount.setText("99+");
					}
				}
				break;
			}
		}
	};
	private LruCache<String, BitmapDrawable> mMemoryCache;
	private PlayCallBack mCallBack;
	private int currPos;
	private int msgCount;
	private ArrayList<String> chatNames = new ArrayList<String>();
	private long firstClickTime = 0;
	private long lastClickTime = 0;

	private void registerReceiver() {
		// Handles unread-count refreshes, notification taps for group rooms and the account-locked
		// signal.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (intent.getAction().equals("to_msg_list")) {
				} else if (action.equals("com.dorvito.notifyMsg")) {
					String chatName = intent.getStringExtra("chatName");
					Event event = new Event();
					event.action = "action_notify_to_center";
					// Room id is the text after the first "r" in the chat name, for example
					// "center12" gives "12".
					String roomid = chatName.substring(chatName.indexOf("r") + 1);
					String name = ChatMsgDAO.getInstance().getGroupName(chatName);
					// The event data joins room id and group name with two Const.MARK separators,
					// leaving an empty middle field.
					event.data = roomid + Const.MARK + Const.MARK + name;
					EventBus.getDefault().post(event);
					// It jumps to the center tab only when the user belongs to a center.
					if (user.centerid != 0) {
						tab1.performClick();
					}
				} else if (action.equals("chat_new_msg_count") || action.equals("singer_chat_msg_count")) {
					initMsgCount();
				} else if (action.equals("com.dorvito.action.LOGIN_LOCKED") && !isFinishing()) {
					ToastUtil.showLongToast(MainActivity.this, Utils.getAppString("account_locked"));
					UserManager.getInstance().logout(MainActivity.this);
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
					finish();
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("chat_new_msg_count");
		mFilter.addAction("com.dorvito.notifyMsg");
		mFilter.addAction("singer_chat_msg_count");
		mFilter.addAction("com.dorvito.action.LOGIN_LOCKED");
		// Registered with a required permission from Utils.getPackegeName(), so only senders
		// holding it reach this receiver; a null scheduler delivers on the main thread.
		registerReceiver(receiver, mFilter, Utils.getPackegeName(), null);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the helper service and sends the wake broadcast before anything else in onCreate.
		whiteIntent = new Intent(getApplicationContext(), WhiteService.class);
		startService(whiteIntent);
		Intent blackIntent = new Intent();
		blackIntent.setAction(BLACK_WAKE_ACTION);
		sendBroadcast(blackIntent);

		AppManager.getAppManager().addActivity(this);
		// Paired with unregister in onDestroy; the @Subscribe methods below receive events only
		// between the two.
		EventBus.getDefault().register(this);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		// Binding is asynchronous, so mService is still null while the rest of onCreate runs.
		bindXMPPService();

		setContentView(R.layout.activity_main);
		// Looked up before initFragment, whose tab1 click calls initMsgCount and can lead to the
		// badge being updated.
		chatCount = (TextView) findViewById(R.id.tv_chat_count);
		initFragment();

		// initData creates the static room lists that initAllRoom clears and fills, then
		// registerReceiver starts listening for broadcasts.
		initData();
		registerReceiver();
	}

	private void initFragment() {
		manager = getSupportFragmentManager();
		tab1 = (TextView) findViewById(R.id.tab1);
		tab2 = (TextView) findViewById(R.id.tab2);
		tab3 = (TextView) findViewById(R.id.tab3);
		tab4 = (TextView) findViewById(R.id.tab4);
		tab5 = (TextView) findViewById(R.id.tab5);
		
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);
		tab5.setOnClickListener(this);

		// Loaded before the performClick below, because each tab's lock check reads user.roleid.
		user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
		// performClick runs onClick at once, so tab1's fragment becomes the first one shown unless
		// its module check refuses it.
		tab1.performClick();
		
		tab1.setText(Utils.getAppString("main_tab1"));
		tab2.setText(Utils.getAppString("main_tab2"));
		tab3.setText(Utils.getAppString("main_tab3"));
		tab4.setText(Utils.getAppString("main_tab4"));
		tab5.setText(Utils.getAppString("main_tab5"));
	}
	
	// ##########################Service start##################
	private void bindXMPPService() {
		L.i(MainActivity.class, "[SERVICE] Bind");
		// Bind to Service
		Intent mServiceIntent = new Intent(this, DorvitoService.class);

		mServiceIntent.setAction(MAIN_ACTION);
		// BIND_AUTO_CREATE creates the service if needed; the result arrives later through
		// mServiceConnection.
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	};

	private void unbindXMPPService() {
		// unbindService throws IllegalArgumentException when no binding is held; catching it lets
		// onDestroy go on to unregister the receiver and close the database.
		try {
			unbindService(mServiceConnection);
			L.i(MainActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(MainActivity.class, "Service wasn't bound!");
		}

	};
	// #####################service end ###############

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 查看新版本
		if (NetUtil.isNetConned() && !isCheckVersion) {
			// Runs only when the network is connected and no check has run yet; the flag is set
			// even if checkVersion fails, so there is no retry.
			checkVersion();
			isCheckVersion = true;
		}
		initMsgCount();
		// New empty lists replace any left by an earlier instance; initAllRoom clears and refills
		// them, so they must exist before it runs.
		allCenter = new ArrayList<Room>();
		allGroup = new ArrayList<Room>();

		initAllRoom();
	}

	private void initMsgCount() {
		// Passes the main-thread handler to ChatMsgDAO; the badge itself changes only in the
		// handler's ALL_MSG_COUNT case.
		ChatMsgDAO.getInstance().getAllMsgCount(handler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		 // Reapplied on every resume so a language changed elsewhere takes effect when this screen
		 // returns.
		 checkLanguage();
		// Clears the static DorvitoService flag whenever this screen comes to the front.
		if (DorvitoService.twoMsgOrMore) {
			DorvitoService.twoMsgOrMore = false;
		}
	}

	/** 配置语言 */
	private void checkLanguage() {
		// A missing key gives "zh" and Simplified Chinese; any other stored value, such as "en" or
		// "fr", gives English.
		String language = BolaawApplication.sharedPreferences.getString("language", "zh");
		Resources resources = getResources();// 获得res资源对象
		Configuration config = resources.getConfiguration();// 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
		if (language.equals("zh")) {
			config.locale = Locale.SIMPLIFIED_CHINESE; // 简体中文
		} else {
			config.locale = Locale.ENGLISH;
		}
		// Only resources looked up afterwards use the new locale; text already set on views is not
		// redrawn.
		resources.updateConfiguration(config, dm);
	}

	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		// getPackageInfo throws NameNotFoundException if the package is not found; checkVersion
		// catches it and skips the check.
		return packInfo.versionName;
	}

	/**
	 * 弹出对话框通知用户更新程序 弹出对话框的步骤：
	 * 1.创建alertDialog的builder.
	 * 2.要给builder设置属性, 对话框的内容,样式,按钮
	 * 3.通过builder 创建一个对话框
	 * 4.对话框show()出来
	 */
	protected void showUpdataDialog() {
		// Shown only for UPDATA_CLIENT, which CheckVersionTask posts after assigning info, so info
		// is set here.
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		String updata_version = Utils.getAppString("updata_version");
		builer.setTitle(updata_version);// 版本更新
		String updata_warning = Utils.getAppString("updata_warning");
		builer.setMessage(new StringBuilder(String.valueOf(updata_warning)).append(info.getDescription()).toString());
		// Not cancelable, so the back key cannot dismiss it and the user must press one of the two
		// buttons.
		builer.setCancelable(false);
		String sure = Utils.getAppString("sure");
		builer.setPositiveButton(sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Opens the update URL with ACTION_VIEW, leaving the download to whichever app
				// handles the link.
				Uri uri = Uri.parse(info.getUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		String cancel = Utils.getAppString("cancel");
		builer.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}

	protected void downLoadApk() {
		// Progress dialog updated by DownLoadManager while the worker thread downloads the file,
		// then waits three seconds, starts the installer and dismisses the dialog.
		ProgressDialog pd;
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		String downloading = Utils.getAppString("downloading");
		pd.setMessage(downloading);//升级中...
		pd.show();
		pd.setCanceledOnTouchOutside(false);
		new Thread() {
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(info.getUrl(), pd);
					sleep(3000);
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					// Any failure is reported to the main thread as DOWN_ERROR, which the handler
					// shows as a toast.
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 安装apk
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void checkVersion() {
		try {
			// Set before the thread starts, so CheckVersionTask always compares against the
			// current value.
			localVersion = getVersionName();
			CheckVersionTask cv = new CheckVersionTask();
			new Thread(cv).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从服务器中获取版本信息
	 */
	public class CheckVersionTask implements Runnable {
		/**
		 * Kept as a field so the finally block can close it whatever path run takes.
		 */
		InputStream is;

		public void run() {
			HttpURLConnection conn = null;
			try {
				String url_server = getResources().getString(R.string.url_server);
				URL url = new URL(url_server);
				conn = (HttpURLConnection) url.openConnection();
				// Connect timeout of 5000 ms; a timeout goes to the catch block and becomes
				// GET_UNDATAINFO_ERROR.
				conn.setConnectTimeout(1000 * 5);
				conn.setRequestMethod("GET");
				int code = conn.getResponseCode();
				// On any other response code is stays null and is still handed to the parser.
				if (code == 200) {
					// 从服务器返回一个输入流
					is = conn.getInputStream();
				}
				info = UpdataInfoParser.getUpdataInfo(is);
				// Plain string inequality decides: server "1.3" against local "1.2" prompts, and
				// so would "1.1"; equal strings or an open_updata other than "true" give
				// UPDATA_NONEED, which the handler ignores.
				if (!info.getVersion().equals(localVersion) && info.getOpen_updata().equals("true")) {
					// 版本号不相同 ,提示用户升级
					Message msg = new Message();
					msg.what = UPDATA_CLIENT;
					handler.sendMessage(msg);
				} else {
					// 版本相同或未开启更新
					Message msg = new Message();
					msg.what = UPDATA_NONEED;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// 获取不到服务器信息
				Message msg = new Message();
				msg.what = GET_UNDATAINFO_ERROR;
				handler.sendMessage(msg);
				e.printStackTrace();
			} finally {
				// Stream and connection are released on success and failure alike.
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		EventBus.getDefault().unregister(this);
		// Unregistered here because unbindService does not trigger onServiceDisconnected.
		if (mService != null) {
			mService.unRegisterConnectionStatusCallback();
		}
		unbindXMPPService();
		unregisterReceiver(receiver);
		// Static fields on DorvitoService outlive this activity, so they are reset here.
		DorvitoService.send = DorvitoService.SEND_TO_NOTIFY;
		DorvitoService.groupSend = DorvitoService.GROUP_SEND_TO_NOTIFY;

		if (HappyManager.getInstance() != null) {
			HappyManager.getInstance().release();
		}
		// Closed last, after everything that might still read the database during teardown has
		// been released.
		DBHelper.getInstance().closeDB();
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
	}

	@Override
	public void onClick(View v) {
		// Called before every tab switch, ahead of the module checks below.
		DorvitoService.getBasicConfigAndModules();
		FragmentTransaction transaction = manager.beginTransaction();
		// All created fragments are hidden and all tabs deselected first, then the chosen case
		// shows or adds one fragment.
		hideAllFragment(transaction);
		resetAllSelector();
		switch (v.getId()) {
		case R.id.tab1:
			// When the plate lock is on, a role id of 10 passes; other users need the module, and
			// failing that the method returns without committing, so the hides are dropped and the
			// current fragment stays visible.
			if (BasicManager.getInstance().isPlateOpenLock(PlateItem.PLATE_COMM)) {
				if (user.roleid != 10 && !UserDAO.getInstance().checkModule(PlateItem.PLATE_COMM)) {
					String account_module = Utils.getAppString("account_module");
					ToastUtil.showShortToast(MainActivity.this, account_module);
					return;
				}
			}
			tab1.setSelected(true);
			if (center == null) {
				center = new CenterChatFragment();
				transaction.add(R.id.main_frameLayout, center);
			} else {
				// A repeat click on the visible tab returns before commit, so nothing changes.
				if (idxFragment == 0) {
					return;
				}
				center.setListViewSelecttion();
				transaction.show(center);
				EventBus.getDefault().post("chat_msg_count");
			}
			idxFragment = 0;
			break;
		case R.id.tab2:
			if (BasicManager.getInstance().isPlateOpenLock(PlateItem.PLATE_CONTACT)) {
				if (user.roleid != 10 && !UserDAO.getInstance().checkModule(PlateItem.PLATE_CONTACT)) {
					String account_module = Utils.getAppString("account_module");
					ToastUtil.showShortToast(MainActivity.this, account_module);
					return;
				}
			}
			initMsgCount();
			tab2.setSelected(true);
			if (comm == null) {
				comm = new MsgListFragment();
				transaction.add(R.id.main_frameLayout, comm);
			} else {
				if (idxFragment == 1) {
					return;
				}
				transaction.show(comm);
				EventBus.getDefault().post("center_chat_msg_count");
				// Clears the launcher icon badge through ShortcutBadger when the message list is
				// shown again.
				ShortcutBadger.removeCount(MainActivity.this);
			}
			idxFragment = 1;
			break;
		case R.id.tab3:
			if (BasicManager.getInstance().isPlateOpenLock(PlateItem.PLATE_ABO)) {
				if (user.roleid != 10 && !UserDAO.getInstance().checkModule(PlateItem.PLATE_ABO)) {
					String account_module = Utils.getAppString("account_module");
					ToastUtil.showShortToast(MainActivity.this, account_module);
					return;
				}
			}

			// Tabs 3 and 4 have no repeat-click check, so clicking them again re-commits the same
			// show.
			tab3.setSelected(true);
			if (happyPic == null) {
				happyPic = new Happy_Pic_Fragment();
				transaction.add(R.id.main_frameLayout, happyPic);
			} else {
				transaction.show(happyPic);
			}
			idxFragment = 2;
			break;
		case R.id.tab4:
			if (BasicManager.getInstance().isPlateOpenLock(PlateItem.PLATE_PERSONAL)) {
				if (user.roleid != 10 && !UserDAO.getInstance().checkModule(PlateItem.PLATE_PERSONAL)) {
					String account_module = Utils.getAppString("account_module");
					ToastUtil.showShortToast(MainActivity.this, account_module);
					return;
				}
			}
			tab4.setSelected(true);
			if (personalInfo == null) {
				personalInfo = new PersonalInfoFragment();
				transaction.add(R.id.main_frameLayout, personalInfo);
			} else {
				transaction.show(personalInfo);
			}
			idxFragment = 3;
			break;
		case R.id.tab5:
			
			if (BasicManager.getInstance().isPlateOpenLock(PlateItem.PLATE_OTHER)) {
				if (user.roleid != 10 && !UserDAO.getInstance().checkModule(PlateItem.PLATE_OTHER)) {
					String account_module = Utils.getAppString("account_module");
					ToastUtil.showShortToast(MainActivity.this, account_module);
					return;
				}
			}
			tab5.setSelected(true);
			if (other == null) {
				other = new OtherFragment();
				transaction.add(R.id.main_frameLayout, other);
			} else {
				if (idxFragment == 4) {
					return;
				}
				transaction.show(other);
			}
			idxFragment = 4;
			break;
		default:
			break;
		}
		// Allows the commit even after state has been saved, where a plain commit would throw
		// IllegalStateException.
		transaction.commitAllowingStateLoss();
		// Leaving tab 2 posts a voice-stop event; showing it broadcasts the notification-cancel
		// intents, guarded by the same permission string as the receiver.
		if (idxFragment != 1) {
			EventBus.getDefault().post("group_chat_msg_voice_stop");
		} else {
			sendBroadcast(new Intent("group_cancel_nofity"), Utils.getPackegeName());
			sendBroadcast(new Intent("cancel_nofity"), Utils.getPackegeName());
		}
		initMsgCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Voice playback is stopped whenever the activity leaves the foreground.
		EventBus.getDefault().post("chat_msg_voice_stop");
		EventBus.getDefault().post("group_chat_msg_voice_stop");
	}

	/**
	 * 隐藏当前显示的fragment
	 * 
	 * @param transaction
	 */
	public void hideAllFragment(FragmentTransaction transaction) {
		// Only fragments already created are hidden; a fragment created in onClick is added
		// afterwards to the same transaction.
		if (center != null) {
			transaction.hide(center);
		}
		if (comm != null) {
			transaction.hide(comm);
		}
		if (happyPic != null) {
			transaction.hide(happyPic);
		}
		if (personalInfo != null) {
			transaction.hide(personalInfo);
		}
		if (other != null) {
			transaction.hide(other);
		}
	}

	/** 复位下面控件的选择状态 */
	public void resetAllSelector() {
		tab1.setSelected(false);
		tab2.setSelected(false);
		tab3.setSelected(false);
		tab4.setSelected(false);
		tab5.setSelected(false);
	}

	private interface PlayCallBack {
		public void play();

		public void pause();
	}

	@Override
	protected void onSaveInstanceState(Bundle arg0) {
	}

	@Override
	public void pause(int currPos) {
		// Position reported through SharingFragment.PauseCallBack.
		this.currPos = currPos;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void pub(String action) {
		if (action.equals("finish")) {
		} else if (action.equals("action_refresh_room")) {
			initAllRoom();
		} else if (action.equals("action_change_user_suss")) {
			// After a user change this reloads counts and rooms; the version check is skipped
			// because isCheckVersion is already true.
			initData();
		} else if (action.equals("logined")) {
			ToastUtil.showLongToast(this, Utils.getAppString("account_logined"));
			// logout ignores calls made while the activity is already finishing, so repeated
			// events open only one login screen.
			logout();
		} else if (action.equals("locked")) {
			ToastUtil.showShortToast(this, Utils.getAppString("account_locked"));
			logout();
		} else if (action.equals("unallow")) {
			ToastUtil.showLongToast(this, Utils.getAppString("account_unallow"));
			logout();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void sendPub(final Event event) {
		if (event.action.equals("action_upload_pic_to_center_msg")) {
			// Reloaded on the main thread so the worker reads the current user's center and group
			// ids.
			user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
			ThreadManager.getLongPool().execute(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.equals(lastPicToCenterMsg, event.data)) {
						String roomid = "", grouproomid = "";
						// The share loop below skips the center and group rooms sent to here.
						if (user.centerid != 0 && CheckUserPermission.checkPermission(5, 9)) {
							// For example centerid 12 gives room "center12".
							roomid = "center" + user.centerid;
							XmppConnection.getInstance().saveOfflineMsg(roomid, 5, 9, event.data);
						}
						if (user.groupid != 0 && CheckUserPermission.checkPermission(4, 9)) {
							grouproomid = "group" + user.groupid;
							XmppConnection.getInstance().saveOfflineMsg(grouproomid, 4, 9, event.data);
						}
						// Each remaining room from this list gets the picture once: names
						// containing "center" use the first argument pair, names containing
						// "group" the second, and a name containing both gets both.
						List<String> shareStoryArr = MemberDAO.getInstance().shareStoryToRoom(DorvitoService.USER_NAME);
						if (shareStoryArr.size() > 0) {
							for (int i = 0; i < shareStoryArr.size(); i++) {
								String share_room = shareStoryArr.get(i);
								if (share_room.equals(roomid) || share_room.equals(grouproomid)) {
									continue;
								} else {
									if (share_room.contains("center")) {
										XmppConnection.getInstance().saveOfflineMsg(share_room, 5, 9, event.data);
									}
									if (share_room.contains("group")) {
										XmppConnection.getInstance().saveOfflineMsg(share_room, 4, 9, event.data);
									}
								}
							}
						}
						// Recorded only after all sends, so a repeat of the same data is skipped.
						lastPicToCenterMsg = event.data;
					}
					Utils.isUserOnLine(DorvitoService.USER_NAME);
					// isUserOnLine runs before the static isOnline flag is read, and the
					// connection is reopened when it is false.
					if (!DorvitoService.isOnline) {
						XmppConnection.getInstance().reconnect();
					}
				}
			});
		} else if (event.action.equals("action_change_user")) {
			// This local ChangeUser shadows the user field, which stays unchanged; the login goes
			// through mService, so the service must be bound by then.
			ChangeUser user = (ChangeUser) event.obj;
			mService.Bl_Login(user.username, user.pwd);
		} else if (event.action.equals("account_other_login")) {
			System.out.println("-----------------Const.ACCOUNT_OTHER_LOGIN---------------------");
			UserManager.getInstance().logout(this);
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			intent.putExtra("other_login", true);
			startActivity(intent);
			// All tracked activities are finished, then this one, before the login screen takes
			// over.
			AppManager.getAppManager().finishAllActivity();
			finish();
		}

		if (event.action.equals("action_upload_inside_pic_to_msg")) {
			user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
			ThreadManager.getLongPool().execute(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.equals(lastPicToCenterMsg, event.data)) {
						// Sends only to the inside group; it shares lastPicToCenterMsg with the
						// center path, so identical data from either action goes out once.
						if (user.insideid != 0 && CheckUserPermission.checkPermission(4, 14)) {
							XmppConnection.getInstance().saveOfflineMsg("group" + user.insideid, 4, 9, event.data);
						}
						lastPicToCenterMsg = event.data;
					}
					Utils.isUserOnLine(DorvitoService.USER_NAME);
					if (!DorvitoService.isOnline) {
						XmppConnection.getInstance().reconnect();
					}
				}
			});
		}


		if (event.action.equals("action_send_video_chat_result_to_main")) {
			BlJSON reJson = new BlJSON(event.data);
			String chatUser = reJson.getString("chatUser");
			// 从服务器上获取用户数据保存到本地
			getChatUserInfo(chatUser);
			if (reJson.getBoolean("result")) {
				Intent intent = new Intent(this, VideoChatActivity.class);
				intent.putExtra("vidoe_chat_string", event.data);
				startActivity(intent);
			} else {
				String vChatOffLineUser = reJson.getString("vChatOffLineUser");
				if (!TextUtils.isEmpty(vChatOffLineUser)) {
					// For offline ids "u1,u2" whose names are A and B, the toast reads "A、B不在线!";
					// the trailing separator is cut by the substring.
					String[] offLineUserArr = vChatOffLineUser.split(",");
					String users = "";
					for (int i = 0; i < offLineUserArr.length; i++) {
						String u = offLineUserArr[i];
						User offLineUser = UserDAO.getInstance().findByUsername(u);
						users += offLineUser.name + "、";
					}
					ToastUtil.showLongToast(this, users.substring(0, users.length() - 1) + "不在线!");
				}

			}
		}
		if (event.action.equals("action_open_video_chat_on_main")) {
			// The flag blocks a second launch while it is true; this branch sets it after starting
			// the activity.
			if (!VideoChat_Opened) {
				Intent intent = new Intent(this, VideoChatActivity.class);
				String vidoe_chat_string = event.data;
				String chatUser = new BlJSON(event.data).getString("chatUser");
				// 从服务器上获取用户数据保存到本地
				getChatUserInfo(chatUser);
				intent.putExtra("vidoe_chat_string", vidoe_chat_string);
				startActivity(intent);
				VideoChat_Opened = true;
			}
		}
	}

	private void getChatUserInfo(final String chatUser) {
		if (!TextUtils.isEmpty(chatUser)) {
			// The Thread is used only as a Runnable: the pool calls run, and super.run has no
			// target, so it does nothing.
			ThreadManager.getLongPool().execute(new Thread() {
				public void run() {
					super.run();
					try {
						// Chat users come comma-separated; each is looked up in turn, and any
						// exception stops the loop and is only logged.
						String[] chatUserArr = chatUser.split(",");
						for (int i = 0; i < chatUserArr.length; i++) {
							String u = chatUserArr[i];
							UserManager.getInstance().getUserFromLocalOrServer(u);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				};
			});
		}

	}

	public void initAllRoom() {
		// Requires the static lists to exist, which initData guarantees; they are cleared and
		// rebuilt from XmppConnection's room list.
		allGroup.clear();
		allCenter.clear();
		chatNames.clear();
		for (Room room : XmppConnection.getInstance().getAllRooms()) {
			// A room whose name contains both "group" and "center" lands in both lists and twice
			// in chatNames.
			if (room.roomName.contains("group")) {
				chatNames.add(room.roomName);
				allGroup.add(room);
			}
			if (room.roomName.contains("center")) {
				chatNames.add(room.roomName);
				allCenter.add(room);
			}
		}
		// With no rooms found, no flags are updated and no refresh broadcast or event is sent.
		if(chatNames.size()>0){
			ChatMsgDAO.getInstance().updateFlag(chatNames);
			sendBroadcast(new Intent("chat_new_msg_count"), Utils.getPackegeName());
			EventBus.getDefault().post("action_initpopdata");
		}
	}

	public void setCallBack(PlayCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void logout() {
		// A locked login is told twice (the LOGIN_LOCKED broadcast and the service's "locked"), and each login try again:
		// the screen that is already closing opens no second login screen.
		if (isFinishing()) {
			return;
		}
		UserManager.getInstance().logout(this);
		// The login screen is started only when the service is not in the background; the activity
		// finishes either way.
		if (!DorvitoService.isBackground) {
			startActivity(new Intent(this, LoginActivity.class));
		}
		finish();
	}
}
