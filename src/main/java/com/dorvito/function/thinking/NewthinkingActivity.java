/*
 * Screen for writing or editing a thinking note, saving it to ThinkingDAO, and sharing its text
 * through ShareWX from a bottom popup. onCreate reads the intent extras content, thinking_id,
 * time, id and flag, which choose one of three save paths. It then builds the views and the share
 * popup, registers a broadcast receiver and binds DorvitoService; onDestroy undoes the last two. A
 * text watcher rejects emoji by restoring the last accepted text. A successful save broadcasts
 * NEW_THINKING_CHANGE_ACTION and finishes with RESULT_OK.
 */
package com.dorvito.function.thinking;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.main.BaseActivity;
import com.dorvito.main.LoginActivity;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.L;
import com.dorvito.util.DateUtil;
import com.dorvito.util.EmojiFilter;
import com.dorvito.util.ShareWX;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewthinkingActivity extends BaseActivity implements
		View.OnClickListener,ShareWX.CallBack {
	public List<ThinkingItem> thinkings = new ArrayList<ThinkingItem>();
	public static final String NEW_THINKING_ACTION = "com.dorvito.action.NewThinking";
	public static final String NEW_THINKING_CHANGE_ACTION = "com.dorvito.action.change.NewTHINKING";
	private ImageView img_back, tv_send, mImgSave;
	private TextView tvTime;
	private BroadcastReceiver receiver;
	private EditText mContent;
	/**
	 * Taken from the intent; thinking_id marks a note already known to the server, and time is
	 * shown at the top and kept on edit.
	 */
	private String content, thinking_id, time;
	/**
	 * id is the local row key, used only when flag is 1.
	 */
	private int id, flag;


	private View mContentView;
	private PopupWindow pwd;
	private TextView title;

	private View mPopupView;
	private LinearLayout mWeixinShare, mQQShare, mZoneShare, mfriendsShare;

	private Context mContext;
    private ProgressBar mBar;

	private DorvitoService mService;
	/**
	 * Holds the service reference only while bound; it is set on connect and cleared on
	 * disconnect.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((DorvitoService.DorvitoBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};
	/**
	 * Last emoji-free text, restored when an emoji is typed.
	 */
	private String lastStr = "";
	/**
	 * False for exactly one callback: the one caused by the restoring setText, so that change is
	 * not checked again.
	 */
	private boolean isText = true;

	private void bindXMPPService() {
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		// Bind to Service
		Intent mServiceIntent = new Intent(this, DorvitoService.class);
		mServiceIntent.setAction(NEW_THINKING_ACTION);
		bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}

	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}

	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Intent i = new Intent();
				String action = intent.getAction();
				if ("BLCOMM_SET_INFO".equals(action)) {
					return;
				}
				if("NEW_THINKING_ACTION".equals(action)){
					return;
				}
				i.setClass(getApplicationContext(), ThinkingActivity.class);
				startActivity(i);
				NewthinkingActivity.this.finish();
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("NEW_THINKING_ACTION");
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
		// long as the screen.
		registerReceiver(receiver, mFilter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext=this;
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.acti_create_thinking);
        mContentView = getWindow().getDecorView().findViewById(
                android.R.id.content);
		mImgSave = (ImageView) this.findViewById(R.id.btn_note_save);

		// When the note's owner, ThinkingActivity.username, is not the logged-in user, the save
		// button is hidden, so another user's note can't be saved from here.
		if (!DorvitoService.USER_NAME.equals(ThinkingActivity.username)) {
			mImgSave.setVisibility(View.GONE);
		}
		content = getIntent().getStringExtra("content");
		thinking_id = getIntent().getStringExtra("thinking_id");
		time = getIntent().getStringExtra("time");
		id = getIntent().getIntExtra("id", 0);
		flag = getIntent().getIntExtra("flag", 0);
		findView();

		initPopuWindowView();

		registerReceiver();
		bindXMPPService();
	}


    private void initPopuWindowView() {

		mPopupView = View.inflate(this, R.layout.item_popup_share, null);
		mWeixinShare = (LinearLayout) mPopupView
				.findViewById(R.id.item_weixin_share);
		mfriendsShare = (LinearLayout) mPopupView
				.findViewById(R.id.item_friends_share);
		mWeixinShare.setOnClickListener(this);
		mfriendsShare.setOnClickListener(this);
		mImgSave.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindXMPPService();
		unregisterReceiver(receiver);
		ThinkingActivity.isOnLine = true;
	}

	private void findView() {
		title = (TextView) findViewById(R.id.tv_title);

		title.setText(Utils.getAppString("bolaaw_inspiration"));

		tvTime = (TextView) findViewById(R.id.tv_time);

		if (TextUtils.isEmpty(getIntent().getStringExtra("time")))
			tvTime.setVisibility(View.GONE);
		else {
			tvTime.setVisibility(View.VISIBLE);
			// The first two characters are dropped before formatting; a ten-character time passes
			// its last eight to DateUtil.formatData.
			tvTime.setText(" "
					+ DateUtil.formatData(getIntent().getStringExtra("time")
							.substring(2, getIntent().getStringExtra("time")
									.length())));
		}

		// 输入--内容
		mContent = (EditText) findViewById(R.id.ed_note);
		if (content != null) {
			mContent.setText(content);
			// Seeding lastStr with the loaded text makes an early emoji rejection fall back to
			// that text rather than to an empty field.
			lastStr = content;
		}

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();

			}
		});

		tv_send = (ImageView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				initPopupWindow();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the window while the popup shows; the dismiss listener in initPopupWindow
				// sets alpha back to 1.
				lp.alpha = 0.7f;
				getWindow().setAttributes(lp);

			}
		});

		// 监听输入框，过虑特殊字符
		mContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence str, int arg1, int arg2,
					int arg3) {
				String currStr = str.toString();
				if (isText) {
					// A true result from checkEmoji accepts the text and records it as the new
					// fallback.
					if (EmojiFilter.checkEmoji(currStr)) {
						isText = true;
						lastStr = currStr;
					} else {
						isText = false;
						ToastUtil.toast(getResources().getString(
								R.string.chick_emoji));
						// setText fires onTextChanged again; isText being false makes that call
						// skip the check and reset the flag.
						mContent.setText(lastStr);
						
						// Puts the cursor after the restored text.
						mContent.setSelection(lastStr.length());
					}

				} else {
					isText = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				

			}
		});
        mBar = (ProgressBar) findViewById(R.id.progressBar1);
    }

	private void initPopupWindow() {

		pwd = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// A background drawable lets touches outside the popup dismiss it.
		pwd.setBackgroundDrawable(new BitmapDrawable());
		pwd.setAnimationStyle(R.style.popup_animation);

		// A new popup is built on each tap of the send button.
		pwd.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
		pwd.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow()
						.getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
	}


	private void SaveThinking() {
		content = mContent.getText().toString();
		// Fullwidth digits become ASCII before saving, so "１２" is stored as "12".
		content = content.replace("０", "0").replace("１", "1")
				.replace("２", "2").replace("３", "3").replace("４", "4")
				.replace("５", "5").replace("６", "6").replace("７", "7")
				.replace("８", "8").replace("９", "9").replace("、", "、");
		// The empty test runs after conversion; whitespace-only text is not empty and is saved.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.toast(Utils.getAppString("content_is_null"));
		} else {
			try {

				// flag 1 is a note created locally, updated by its local id; a thinking_id means a
				// server note, stored with flag 2; otherwise a new note is inserted with flag 1.
				if (flag == 1) {
					ThinkingItem info = new ThinkingItem();
					info.id = id;
					info.content = content;
					info.username = DorvitoService.USER_NAME;
                    ThinkingDAO.getInstance().updateAddtoEdit(info);
				} else if (!TextUtils.isEmpty(thinking_id)) {

					ThinkingItem info = new ThinkingItem();
					info.thinking_id = thinking_id;
					info.content = content;
					info.time = time;
					info.username = DorvitoService.USER_NAME;
					info.flag = 2;// 修改同步本地
                    ThinkingDAO.getInstance().updateEdit(info);
				} else {

					ThinkingItem info = new ThinkingItem();
					info.content = content;
					info.username = DorvitoService.USER_NAME;
					info.createTime = System.currentTimeMillis() + "";
					info.flag = 1;
					// createTime and token both take the current time in milliseconds.
					info.token = System.currentTimeMillis() + "";
                    ThinkingDAO.getInstance().addNewThinking(info);
					// The extra THINKING12 broadcast is sent only for new notes. Both broadcasts
					// reach only receivers holding the permission named by Utils.getPackegeName().
					Intent intent = new Intent(
							"com.dorvito.action.THINKING12");
					Utils.getContext().sendBroadcast(intent,
							Utils.getPackegeName());
				}
				Intent intent = new Intent(NEW_THINKING_CHANGE_ACTION);
				Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
				setResult(RESULT_OK);
				finish();

			} catch (Exception e) {
				ToastUtil.toast("保存失败0");
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_note_save:
			SaveThinking();
			// Returns early because the save button is outside the popup, and pwd stays null until
			// the popup has been shown once.
			return;
		case R.id.item_friends_share:// 1为微信 0为朋友圈
			setWeiXinShare(0, mContent.getText().toString());
			break;
		case R.id.item_weixin_share:
			setWeiXinShare(1, mContent.getText().toString());
			break;

		default:
			break;
		}

		pwd.dismiss();

	}

	private void setWeiXinShare(int shareScene, String content) {
		// Text that is empty after trimming is refused before ShareWX is built.
		if (TextUtils.isEmpty(content.trim())) {
			ToastUtil.toast("分享内容不能为空!");
			return;
		}
		
		ShareWX shareWX=new ShareWX(this, this, title.getText().toString(), shareScene, content);
		shareWX.shareToWX();
	}

	@Override
	public void hideBar() {
		// Posted to the UI thread, so hideBar may be called from any thread; displayBar changes
		// the view directly and needs the UI thread.
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				mBar.setVisibility(View.GONE);
				
			}
		});
		
	}

	@Override
	public void displayBar() {
		mBar.setVisibility(View.VISIBLE);
		
	}

}
