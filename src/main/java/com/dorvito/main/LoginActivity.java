/*
 * Runs the login screen. It binds to DorvitoService and registers a receiver for the service's
 * login-result broadcasts. It also prefills the account field and builds the area-code picker. The
 * login button checks the input, builds the account string and passes it to the service's
 * Bl_Login; the outcome comes back as one of the LOGIN_* broadcasts, which close the spinner and
 * then either open MainActivity or show a toast. A second path, loginAccount, logs in directly
 * through XmppConnection and is used by onResume when stored credentials exist and by the two
 * handlers. onDestroy undoes the receiver registration and the service binding made in onCreate.
 */
package com.dorvito.main;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.dao.AreaCodeDAO;
import com.dorvito.basic.model.AreaCode;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.helper.DBHelper;
import com.dorvito.holder.AreaCodeHolder;
import com.dorvito.holder.BaseHolder;
import com.dorvito.main.adapter.CustomBaseAdapter;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.IConnectionStatusCallback;
import com.dorvito.service.L;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.util.DensityUtils;
import com.dorvito.util.DialogUtils;
import com.dorvito.util.MyAndroidUtil;
import com.dorvito.util.NetUtil;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Tool;
import com.dorvito.util.Utils;
import com.dorvito.util.XmppLoadThread;
import com.dorvito.view.BlView;
import com.dorvito.view.dialogeffects.NiftyDialogBuilder;
import com.dorvito.xmpp.XmppConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The activity is also the connection-status callback registered with the service, and it is the
 * checkbox listener; its connectionStatusChanged and text-watcher methods have empty bodies.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, IConnectionStatusCallback, TextWatcher {
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; it stays null until the bind
	 * completes, which the login click checks before calling Bl_Login.
	 */
	private DorvitoService mService;
	private BroadcastReceiver receiver;
	private String name;
	private String phone;
	private String email;
	private String pwd;
	private String account;
	/**
	 * Spinner shown while a login is pending; each branch of the result receiver and a failed
	 * loginAccount dismiss it.
	 */
	private ProgressDialog mPbLogin;
	private boolean isStartService = false;
	/**
	 * Mirrors the checkbox; written only by onCheckedChanged.
	 */
	private boolean isChecked = false;
	private NiftyDialogBuilder dialogBuilder;
	// 国际电话区号
	ListView mLvListView;
	/**
	 * Filled in initListView; the item-click handler indexes it by list position, so it must stay
	 * the same list the adapter was given.
	 */
	ArrayList<AreaCode> mAreaDatas;

	PopupWindow pWindow;

	/**
	 * LOGIN_ACTION is the action on the bind intent; the other constants are the result actions
	 * the receiver filters for.
	 */
	public static final String LOGIN_ACTION = "com.dorvito.action.LOGIN"; // 登录
	public static final String LOGIN_SUCCESS = "com.dorvito.action.LOGIN_SUCCESS"; // 登录成功
	public static final String LOGIN_FAIL = "com.dorvito.action.LOGIN_FAIL"; // 登录失败
	public static final String LOGIN_LOGINED = "com.dorvito.action.LOGINED"; // 已经登录
	public static final String LOGIN_LOCKED = "com.dorvito.action.LOGIN_LOCKED";
	public static final String LOGIN_LONG_TIME_LOCKED = "com.dorvito.action.LOGIN_LONG_TIME_LOCKED";
	public static final String LOGIN_UNALLOW = "com.dorvito.action.LOGIN_UNALLOW";
	public static final String LOGIN_DELAY = "com.dorvito.action.LOGIN_DELAY";

	/**
	 * initView looks up same-named local views instead of assigning these fields, and the login,
	 * zone and list code read these fields directly.
	 */
	@BlView
	CheckBox checkBox;
	@BlView(click = "onClick")
	Button loginBtn;
	@BlView(click = "onClick")
	TextView tv_zone;
	@BlView(click = "onClick")
	TextView registBtn;
	@BlView(click = "onClick")
	TextView clearBtn;
	@BlView(click = "onClick")
	TextView changePwdBtn;
	@BlView(click = "onClick")
	TextView switch_language;
	@BlView(click = "onClick")
	TextView match_regist_btn;
	@BlView
	EditText nameText;
	@BlView
	EditText pwdText;

	/**
	 * 绑定服务
	 */
	private void bindXMPPService() {
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		// 绑定Service
		Intent mServiceIntent = new Intent(this, DorvitoService.class);
		mServiceIntent.setAction(LOGIN_ACTION);
		// BIND_AUTO_CREATE creates the service if it is not running; the flags are distinct bits,
		// so adding them equals OR-ing them.
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE
				+ Context.BIND_DEBUG_UNBIND);
	}

	/**
	 * 解绑服务
	 */
	private void unbindXMPPService() {
		// unbindService throws IllegalArgumentException when the connection is not bound; that
		// case is only logged, so onDestroy cannot crash here.
		try {
			unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}

	/**
	 * 用于Activity和service通讯
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder must be a DorvitoBinder for this cast; registering this activity lets the
			// service call connectionStatusChanged.
			mService = ((DorvitoService.DorvitoBinder) service).getService();
			mService.registerConnectionStatusCallback(LoginActivity.this);
		}

		public void onServiceDisconnected(ComponentName className) {
			// Android calls this when the service's process is lost, not on a normal unbind.
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};

	/**
	 * 注册广播接收器
	 */
	private void registerReceiver() {
		// One receiver handles all seven result actions, and every branch dismisses the spinner so
		// the screen is usable again.
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (TextUtils.equals(action, LOGIN_SUCCESS)) {
					// On success MainActivity opens with isAvailable=false and this screen
					// finishes, so Back does not return to login.
					final Intent i = new Intent(LoginActivity.this,
							MainActivity.class);
					i.putExtra("isAvailable", false);
					startActivity(i);
					if (mPbLogin != null && mPbLogin.isShowing()) {
						mPbLogin.dismiss();
					}
					LoginActivity.this.finish();
				} else if (TextUtils.equals(action, LOGIN_LOGINED)) {
					ToastUtil.showLongToast(LoginActivity.this,
							Utils.getAppString("account_logined"));
					if (mPbLogin != null && mPbLogin.isShowing()) {
						mPbLogin.dismiss();
					}
				} else if (TextUtils.equals(action, LOGIN_LOCKED)) {
					if (mPbLogin != null && mPbLogin.isShowing()) {
						mPbLogin.dismiss();
					}
					ToastUtil.showShortToast(LoginActivity.this,
							Utils.getAppString("account_locked"));
				} else if (TextUtils.equals(action, LOGIN_LONG_TIME_LOCKED)) {
					if (mPbLogin != null && mPbLogin.isShowing()) {
						mPbLogin.dismiss();
					}
					ToastUtil.showShortToast(LoginActivity.this,
							Utils.getAppString("account_long_time_login_then_locked"));
				} else if (TextUtils.equals(action, LOGIN_UNALLOW)) {
					if (mPbLogin != null && mPbLogin.isShowing()) {
						mPbLogin.dismiss();
					}
					ToastUtil.showShortToast(LoginActivity.this,
							Utils.getAppString("account_unallow"));
				} else if (TextUtils.equals(action, LOGIN_FAIL)) {
					if (mPbLogin != null && mPbLogin.isShowing()) {
						mPbLogin.dismiss();
					}
					// The local user record is read only when DBHelper's name is non-empty and not
					// "dorvito_"; a found user with a nonzero locked flag gets the locked message
					// instead of the generic failure toast.
					User user = null;
					if (!TextUtils.isEmpty(DBHelper.getDB_NAME())
							&& !DBHelper.getDB_NAME().equals("dorvito_")) {
						user = UserDAO.getInstance().findByUsername(
								DorvitoService.USER_NAME);
					}
					if (user != null && user.locked != 0) {
						ToastUtil.showShortToast(LoginActivity.this,
								Utils.getAppString("account_locked"));
					} else {
						Tool.initToast(LoginActivity.this,
								Utils.getAppString("toast_login_failed"));
					}
				} else if (TextUtils.equals(action, LOGIN_DELAY)) {
					if (mPbLogin != null && mPbLogin.isShowing()) {
						mPbLogin.dismiss();
					}
					User user = null;
					if (!DBHelper.getDB_NAME().equals("dorvito_")) {
						user = UserDAO.getInstance().findByUsername(
								DorvitoService.USER_NAME);
					}
					// A delayed login is reported to the user as a network problem.
					Tool.initToast(LoginActivity.this,
							Utils.getAppString("toast_check_netword"));
				}
			}
		};

		// The filter must list every action the receiver branches on, or that broadcast is never
		// delivered here.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(LOGIN_SUCCESS);
		mFilter.addAction(LOGIN_LOGINED);
		mFilter.addAction(LOGIN_FAIL);
		mFilter.addAction(LOGIN_DELAY);
		mFilter.addAction(LOGIN_LOCKED);
		mFilter.addAction(LOGIN_LONG_TIME_LOCKED);
		mFilter.addAction(LOGIN_UNALLOW);

		this.registerReceiver(receiver, mFilter);
	}

	@SuppressWarnings("unused")
	private final Handler getLoginIDHandler = new Handler() {
		// what=1 logs in again with the service's current user name, the last typed password and
		// the stored RESOURCE preference; other codes are ignored.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String resource = PreferenceUtils.getPrefString(Utils
						.getContext(), "RESOURCE", "");
				loginAccount(DorvitoService.USER_NAME, pwd, resource);
				break;
			default:
				break;
			}
		}
	};
	private final Handler changeIDHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// substring(2) drops the first two characters of the stored user name before the
				// new login; a name shorter than two characters throws here.
				DorvitoService.USER_NAME = DorvitoService.USER_NAME.substring(2);
				Const.PWD = PreferenceUtils.getPrefString(LoginActivity.this,
						"password", "");
				String resource = PreferenceUtils.getPrefString(Utils
						.getContext(), "RESOURCE", "");
				loginAccount(DorvitoService.USER_NAME, pwd, resource);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because it sets the content view and creates the
		// spinner.
		registerReceiver();
		bindXMPPService();
		initView();
		initData();
		checkLanguage();

		// The other_login extra marks a launch after the account was signed in elsewhere; a
		// one-button dialog says so and closes on confirm.
		if (getIntent().getBooleanExtra("other_login", false)) {

			// 顶号下线
			dialogBuilder = NiftyDialogBuilder.getInstance(this);
			DialogUtils.showDialogNoTitle(this,
					Utils.getAppString("account_other_login"),
					Utils.getAppString("confirm"), new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							DialogUtils.closeDialog();
						}
					});
		}
	}

	// 检查语言
	private void checkLanguage() {
		// A missing preference comes back as the literal "null", which then defaults the language
		// to zh.
		if (BolaawApplication.sharedPreferences.getString("language", "null")
				.equals("null"))
			MyAndroidUtil.editXmlByString("language", "zh");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPbLogin.dismiss();
		// These calls undo the bind and the receiver registration from onCreate.
		unbindXMPPService();
		unregisterReceiver(receiver);
	}

	public void initView() {
		// The local views below hide the @BlView fields and are used only to set localized texts
		// from Utils.getAppString.
		setContentView(R.layout.acti_login);

		TextView match_regist_btn = (TextView) findViewById(R.id.match_regist_btn);
		TextView registBtn = (TextView) findViewById(R.id.registBtn);
		TextView forgetPassword = (TextView) findViewById(R.id.forgetPassword);
		TextView switch_language = (TextView) findViewById(R.id.switch_language);
		TextView login_title = (TextView) findViewById(R.id.login_title);

		EditText nameText = (EditText) findViewById(R.id.nameText);
		EditText pwdText = (EditText) findViewById(R.id.pwdText);
		Button loginBtn = (Button) findViewById(R.id.loginBtn);

		match_regist_btn.setText(Utils.getAppString("bolaaw_match_regedit"));
		registBtn.setText(Utils.getAppString("register_complete"));

		nameText.setHint(Utils.getAppString("login_account_hint"));
		pwdText.setHint(Utils.getAppString("login_password_hint"));
		loginBtn.setText(Utils.getAppString("login_login_btn_text"));
		forgetPassword.setText(Utils.getAppString("login_forget_password"));
		switch_language.setText(Utils.getAppString("switch_language"));
		login_title.setText(Utils.getAppString("login_title"));
		// After this call mPbLogin is non-null.
		initProgressBar();
	}

	@SuppressWarnings("deprecation")
	public void initData() {

		// Prefills the last id saved by the login click and puts the cursor at its end.
		nameText.setText(PreferenceUtils.getPrefString(LoginActivity.this,
				"loginId", ""));
		nameText.requestFocus();
		nameText.setSelection(nameText.getSelectionEnd());
		// The asset copy runs before initListView loads the area codes.
		copyDB("areaCode");
		initListView();
	}

	/**
	 * 点击事件
	 */
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_zone: // 手机区号列表
			initPopupWindow();
			break;
		case R.id.loginBtn: // 登录
			name = nameText.getText().toString();
			pwd = pwdText.getText().toString();
			String code = tv_zone.getText().toString();
			// The id is saved before validation, so even an empty or rejected id is prefilled on
			// the next launch.
			PreferenceUtils.setPrefString(LoginActivity.this, "loginId",
					name);
			if (TextUtils.isEmpty(name)) {
				Tool.initToast(this, Utils.getAppString("toast_input_userid"));
			} else if (TextUtils.isEmpty(pwd)) {
				Tool.initToast(this, Utils.getAppString("toast_input_password"));
			} else if (!NetUtil.isNetConned()) {
				ToastUtil.showShortToast(this,
						Utils.getAppString("job_network_anomaly"));
			} else {
				mPbLogin.show();
				/* 判断是手机号登录还是用户名登录 */
				String LoginType = Utils.getInstance().getLoginIDType(
						tv_zone.getText().toString(), name);
				// A mobile id is sent as zone code, hyphen, number (zone "86" and input "5550100"
				// give "86-5550100"); a user name is sent as typed.
				if (LoginType.equals("Mobile") || LoginType.equals("UserName")) {
					if (LoginType.equals("Mobile")) {
						/* 手机号登录：账号为 区号-手机号 */
						account = tv_zone.getText().toString() + "-" + name;
					} else {
						/* 用户名登录不转换 */
						account = name;
					}
					// If the bind has not completed, the spinner closes and a failure toast shows;
					// otherwise the result arrives later as a LOGIN_* broadcast.
					if (mService == null) {
						mPbLogin.dismiss();
						Tool.initToast(this, Utils.getAppString("toast_login_failed"));
					} else {
						mService.Bl_Login(account, pwd, true);
					}
				}
			}
			break;
		case R.id.registBtn: // 跳转到注册页面
			intent = new Intent(this, RulesActivity.class);
			startActivity(intent);
			break;
		case R.id.switch_language:
			intent = new Intent(this, Switch_language_Activity.class);
			startActivity(intent);
			// The language screen replaces this one; finish takes login off the back stack.
			finish();
			break;
		default:
			break;
		}
	}

	// 对登录的账号密码进行验证，正确则跳转到应用主界面
	private void loginAccount(final String userName, final String password,
			final String resource) {
		// load calls XmppConnection's login and on success stores the user name and password in
		// static fields and in preferences; result then gets load's Boolean.
		new XmppLoadThread(this) {
			@Override
			protected Object load() {
				boolean isSuccess = XmppConnection.getInstance().login(
						userName, password, resource);
				if (isSuccess) {
					DorvitoService.USER_NAME = userName;
					Const.PWD = password;

					PreferenceUtils.setPrefBoolean(LoginActivity.this,
							"isLogin", isSuccess);
					PreferenceUtils.setPrefString(LoginActivity.this,
							"username", userName);
					PreferenceUtils.setPrefString(LoginActivity.this,
							"password", password);
				}
				return isSuccess;
			}

			@Override
			protected void result(Object o) {
				boolean isSuccess = (Boolean) o;
				if (isSuccess) {
					// The cached Const.blUser is cleared, and NEW_TASK|CLEAR_TASK drops the
					// existing activities of the task before MainActivity starts.
					Const.blUser = null;
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("isAvailable", false);
					startActivity(intent);
					LoginActivity.this.finish();
				} else {
					Tool.initToast(LoginActivity.this,
							Utils.getAppString("toast_login_failed"));
					if (mPbLogin != null && mPbLogin.isShowing()) {
						mPbLogin.dismiss();
					}
				}
			}
		};
	}

	// 将返回键事件设为无效(针对在别处登录的用户)
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With isRelogin, Back returns false without calling super, so the default Back handling
		// never starts and the screen stays.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& getIntent().getBooleanExtra("isRelogin", false)) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onResume() {
		// With isRelogin only a toast is shown; otherwise, if no user name is set, the stored
		// account and pwd preferences start an automatic loginAccount, and nothing happens if
		// either is missing.
		if (getIntent().getBooleanExtra("isRelogin", false)) {
			Tool.initToast(getApplicationContext(), "此账号已在别处登录");
		} else if (DorvitoService.USER_NAME == null
				|| DorvitoService.USER_NAME.equals("")) {
			String login_accout = BolaawApplication.sharedPreferences.getString(
					"account", null);
			String login_pwd = BolaawApplication.sharedPreferences.getString(
					"pwd", null);
			if (login_accout != null && login_pwd != null) {
				String resource = PreferenceUtils.getPrefString(Utils
						.getContext(), "RESOURCE", "");
				loginAccount(login_accout, login_pwd, resource);
			}
		}
		super.onResume();
	}

	/**
	 * 单选框状态更改
	 */
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
		// The state is saved under "check", and the button drawable is switched to match it.
		checkBox.setChecked(isChecked);
		this.isChecked = isChecked;
		MyAndroidUtil.editXml("check", isChecked);
		if (isChecked) {
			checkBox.setButtonDrawable(R.drawable.login_checked);
		} else {
			checkBox.setButtonDrawable(R.drawable.login_check);
		}
	}

	public void afterTextChanged(Editable arg0) {

	}

	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	/**
	 * 初始化国际电话区号PopupWindow
	 */
	private void initPopupWindow() {
		// The popup is created once around the list built in initListView, sized 130 by 300 dp in
		// pixels; later calls only show it again.
		if (pWindow == null) {
			pWindow = new PopupWindow(mLvListView,
					DensityUtils.dip2px(this, 130),
					DensityUtils.dip2px(this, 300));
		}
		// Outside touches, focus and a background drawable together let a tap outside the popup
		// close it.
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		/* 设置背景,点击空白处消失 */
		ColorDrawable dw = new ColorDrawable(0xA2B5CD);
		pWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.search_input_bg));
		pWindow.showAsDropDown(tv_zone);
	}

	/**
	 * CustomBaseAdapter supplies the rows; this subclass only chooses AreaCodeHolder to bind each
	 * AreaCode.
	 */
	private class MyAdapter extends CustomBaseAdapter<AreaCode> {

		public MyAdapter(ArrayList<AreaCode> datas) {
			super(datas);
		}

		@Override
		protected BaseHolder<AreaCode> getHolder() {
			return new AreaCodeHolder();
		}

	}

	private class ViewHolder {
		TextView country;
		TextView code;
	}

	/*
	 * 手机区号
	 */
	private void initListView() {
		// The list is inflated from its own layout and later becomes the popup's content view.
		mLvListView = (ListView) View.inflate(this, R.layout.layout_listview,
				null);
		AreaCodeDAO dao = AreaCodeDAO.getInstance();
		mLvListView.setEnabled(true);
		mLvListView.setClickable(true);
		mAreaDatas = dao.findAllAreaCode();
		MyAdapter adapter = new MyAdapter(mAreaDatas);
		mLvListView.setAdapter(adapter);
		mLvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen code goes into tv_zone, which the login click reads as the zone
				// prefix.
				tv_zone.setText(mAreaDatas.get(position).code);
				if (pWindow != null) {
					pWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 拷贝数据库
	 */
	private void copyDB(String databaseName) {
		// 获得Assets管理者对象
		AssetManager manager = getAssets();

		// 获得输入流对象
		InputStream is = null;
		OutputStream os = null;

		// The copy runs only when the file is missing from the app's files directory: on first run
		// or after a failed copy deleted it.
		File file = new File(getFilesDir(), databaseName);
		if (!file.exists()) {
			try {
				is = manager.open(databaseName);

				// 获得输出流对象
				os = new FileOutputStream(file);
				// 创建一个1kb大小的缓冲区
				byte[] buffer = new byte[1024];
				// 从输入流中读取字节-->再写入输出流
				int len = -1;
				// Copies 1 KB at a time; read returns -1 at end of stream, and only len bytes are
				// written because the last chunk may be shorter.
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len); // 注意: 从哪里写到哪里
				}

			} catch (Exception e) {
				e.printStackTrace();
				// The partial file is removed so the exists check tries the copy again next time.
				file.delete();
			} finally {
				// 关流,先开后关
				try {
					os.close();
					is.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {

	}

	private void initProgressBar() {
		mPbLogin = new ProgressDialog(this);
		mPbLogin.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPbLogin.setTitle(null);
		mPbLogin.setMessage(Utils.getAppString("toast_loginning"));
		// Not cancelable, so Back cannot close the spinner while a login runs; only the result
		// handlers dismiss it.
		mPbLogin.setCancelable(false);
	}
}
