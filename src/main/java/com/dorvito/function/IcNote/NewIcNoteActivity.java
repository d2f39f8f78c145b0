/*
 * Edits the text of one note, then either saves it through IcNoteDAO or shares it to WeChat
 * friends or moments through ShareWX. onCreate reads the launching intent's extras, builds the
 * views and the share popup, registers a broadcast receiver and binds DorvitoService. onDestroy
 * unbinds the service and unregisters the receiver. Each text change goes through an emoji check
 * that rolls the editor back to the last accepted text. Saving picks one of three DAO paths from
 * the flag and ic_note_id extras, broadcasts the change and finishes with RESULT_OK.
 */
package com.dorvito.function.IcNote;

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
import android.view.ViewGroup.LayoutParams;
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

/**
 * 新建事项
 */
public class NewIcNoteActivity extends BaseActivity implements View.OnClickListener, ShareWX.CallBack {
	/**
	 * Action set on the intent used to bind DorvitoService.
	 */
	public static final String NEW_ICNOTE_ACTION = "com.dorvito.action.NewIcNote";
	/**
	 * Broadcast after every successful save, whichever DAO path ran.
	 */
	public static final String NEW_ICNOTE_CHANGE_ACTION = "com.dorvito.action.change.NewICNOTE";
	private BroadcastReceiver receiver;
	// 以下为启动页面时传入的参数
	private String author;
	/**
	 * Starts as the "content" extra, which fills the editor and seeds lastStr; SaveIcNote later
	 * overwrites it with the normalized editor text.
	 */
	private String content;
	private String ic_note_id;
	private String create_time;
	private String edit_time;
	/**
	 * Local row id, read only when flag is 1; it defaults to 0 when the extra is missing.
	 */
	private int id;
	/**
	 * A value of 1 selects the update-by-id save path; any other value falls through to the
	 * ic_note_id check.
	 */
	private int flag;

	// 列表
	public List<IcNoteItem> icNotes = new ArrayList<IcNoteItem>();
	private DorvitoService mService;
	private Context mContext;
	private TextView title;
	private TextView tvTime;
	private ImageView tv_send;
	private ProgressBar mBar;
	private EditText mContent;
	private ImageView mImgSave;
	private ImageView img_back;
	private LinearLayout mWeixinShare;
	private LinearLayout mfriendsShare;
	private LinearLayout mZoneShare;
	private LinearLayout mQQShare;
	private PopupWindow pwd;
	private View mPopupView;
	private View mContentView;
	// 绑定服务
	private void bindXMPPService() {
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, DorvitoService.class);
		mServiceIntent.setAction(NEW_ICNOTE_ACTION);
		// The two flags are distinct bits, so adding them gives the same value as OR-ing them.
		bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE + BIND_DEBUG_UNBIND);
	}

	// 解绑服务
	private void unbindXMPPService() {
		// unbindService throws IllegalArgumentException when nothing is bound; catching it lets
		// onDestroy go on to unregister the receiver.
		try {
			unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}

	// 服务连接
	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The service reference stays null until this callback runs, so code that uses it must
			// allow for null.
			mService = ((DorvitoService.DorvitoBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};

	// 注册广播接收
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Intent i = new Intent();
				String action = intent.getAction();
				// BLCOMM_SET_INFO and NEW_ICNOTE_ACTION intents are ignored; any other action
				// reopens IcNoteActivity and closes this screen.
				if (action.equals("BLCOMM_SET_INFO") || action.equals("NEW_ICNOTE_ACTION")) {
				} else {
					// 切换回退栈操作
					i.setClass(getApplicationContext(), IcNoteActivity.class);
					startActivity(i);
					finish();
				}

			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("NEW_ICNOTE_ACTION");
		this.registerReceiver(receiver, mFilter);
	}

	/**
	 * Last editor text that passed the emoji check; it is restored when a change is rejected.
	 */
	private String lastStr = "";
	/**
	 * Set to false only for the single text change caused by restoring lastStr, so that change
	 * skips the check.
	 */
	private boolean isText = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		// 存入堆栈
		AppManager.getAppManager().addActivity(this);

		setContentView(R.layout.acti_create_thinking);
		mContentView = getWindow().getDecorView().findViewById(android.R.id.content);
		mImgSave = (ImageView) findViewById(R.id.btn_note_save);

		// 权限隐藏
		if (DorvitoService.USER_NAME.equals(IcNoteActivity.username)) {
			mImgSave.setVisibility(View.GONE);
		}
		author = getIntent().getStringExtra("author");
		content = getIntent().getStringExtra("content");
		ic_note_id = getIntent().getStringExtra("ic_note_id");
		create_time = getIntent().getStringExtra("create_time");
		edit_time = getIntent().getStringExtra("edit_time");
		// Missing int extras default to 0, so flag 0 with no ic_note_id means a new note is
		// created.
		this.id = getIntent().getIntExtra("id", 0);
		this.flag = getIntent().getIntExtra("flag", 0);

		// The extras must be read before findView, which copies content into the editor and
		// lastStr.
		findView();
		initPopuWindowView();
		registerReceiver();
		bindXMPPService();
	}

	/**
	 * 初始化弹出框
	 */
	private void initPopuWindowView() {
		// Inflated once here and reused by every PopupWindow that initPopupWindow creates.
		mPopupView = View.inflate(this, R.layout.item_popup_share, null);
		// 微信好友
		mWeixinShare = (LinearLayout) mPopupView.findViewById(R.id.item_weixin_share);
		// 朋友圈
		mfriendsShare = (LinearLayout) mPopupView.findViewById(R.id.item_friends_share);
		mWeixinShare.setOnClickListener(this);
		mfriendsShare.setOnClickListener(this);
		mImgSave.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindXMPPService();
		unregisterReceiver(receiver);
		// Sets a static flag on IcNoteActivity when this screen is destroyed.
		IcNoteActivity.isOnLine = true;
	}

	private void findView() {
		// 标题
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(Utils.getAppString("bolaaw_ic_note"));
		// 时间
		tvTime = (TextView) findViewById(R.id.tv_time);
		if (TextUtils.isEmpty(getIntent().getStringExtra("time"))) {
			tvTime.setVisibility(View.GONE);
		} else {
			tvTime.setVisibility(View.VISIBLE);
			// Only the text after the first two characters of the "time" extra is formatted, and a
			// leading space is added.
			tvTime.setText(" " + DateUtil.formatData(getIntent().getStringExtra("time").substring(2, getIntent().getStringExtra("time").length())));
		}
		// EditView
		mContent = (EditText) findViewById(R.id.ed_note);
		
		// 进入事务详情页面，初始化发布内容
		if (content != null) {
			// 内容不为空
			mContent.setText(content);
			// Seeding lastStr means an emoji typed first rolls back to the original content, not
			// to an empty string.
			lastStr = content;
		} 

		// 返回
		img_back = (ImageView) this.findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back closes the screen without saving and reports RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// 发送按钮
		tv_send = (ImageView) this.findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// 显示PopupWindow；
				initPopupWindow();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the activity window to 70% opacity while the popup is open; the popup's
				// dismiss listener restores it.
				lp.alpha = 0.7f;
				NewIcNoteActivity.this.getWindow().setAttributes(lp);
			}

		});
		
		mContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 防止死循环
				String currStr = s.toString();
				// mContent.setText(lastStr) below fires onTextChanged again at once; with isText
				// false, that nested call only sets isText back to true.
				if (isText) {
					// 包含emoji时恢复上次的内容
					if (!EmojiFilter.checkEmoji(currStr)) {
						isText = false;
						ToastUtil.toast(getResources().getString(R.string.chick_emoji));
						mContent.setText(lastStr);
						// Moves the cursor to the end of the restored text.
						mContent.setSelection(lastStr.length());
					} else {
						isText = true;
						lastStr = currStr;
					}
				}else{
					isText = true;
				}
						
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// 进度条
		mBar = (ProgressBar) findViewById(R.id.progressBar1);
	}

	private void initPopupWindow() {
		// A new focusable popup is built on every send click; the background drawable lets outside
		// touches and back dismiss it.
		pwd = new PopupWindow(mPopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		pwd.setBackgroundDrawable(new BitmapDrawable());
		pwd.setAnimationStyle(R.style.popup_animation);
		pwd.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
		// Dismissing the popup restores full window opacity.
		pwd.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams params = NewIcNoteActivity.this.getWindow().getAttributes();
				params.alpha = 1f;
				NewIcNoteActivity.this.getWindow().setAttributes(params);
			}
		});
	}

	private void SaveIcNote() {
		// EditText文本框
		content = mContent.getText().toString().replace("０", "0").replace("１", "1").replace("２", "2").replace("３", "3").replace("４", "4").replace("５", "5").replace("６", "6").replace("７", "7").replace("８", "8").replace("９", "9").replace("、", "、");
		// If the text is empty after normalization, a toast is shown and the screen stays open.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.toast(Utils.getAppString("content_is_null"));
		} else {
			try {
				// Flag 1 updates the note by its local id through updateAddtoEdit.
				if (flag == 1) {
					IcNoteItem info = new IcNoteItem();
					info.id = this.id;
					info.content = this.content;
					info.username = IcNoteActivity.username;
					info.author = DorvitoService.USER_NAME;
					IcNoteDAO.getInstance().updateAddtoEdit(info);
				} else if (!TextUtils.isEmpty(ic_note_id)) {
					// 编辑旧的便签
					IcNoteItem info = new IcNoteItem();
					info.ic_note_id = ic_note_id;
					info.content = this.content;
					info.username = IcNoteActivity.username;
					info.create_time = create_time;
					info.edit_time = edit_time;
					info.author = DorvitoService.USER_NAME;
					// Edits of an existing note are stored with flag 2.
					info.flag = 2;
					IcNoteDAO.getInstance().updateEdit(info);
				} else {
					// 创建心得
					String now_time = System.currentTimeMillis() + "";
					IcNoteItem info = new IcNoteItem();
					info.content = this.content;
					info.username = IcNoteActivity.username;
					info.author = DorvitoService.USER_NAME;
					info.create_time = now_time;
					info.edit_time = now_time;
					info.flag = 1;
					info.token = System.currentTimeMillis() + "";
					IcNoteDAO.getInstance().addNewIcNote(info);
					// 广播新增便签
					Intent intent = new Intent("com.dorvito.action.ICNOTE12");
					// The package name is passed as the receiver permission, so only receivers
					// holding a permission of that name get the broadcast.
					Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
				}
				// 广播便签数据已更改
				Intent intent = new Intent(NewIcNoteActivity.NEW_ICNOTE_CHANGE_ACTION);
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
		case R.id.item_weixin_share:
			// The WeChat-friend item passes scene 1 and the moments item passes scene 0.
			setWeiXinShare(1, mContent.getText().toString());
			break;
		case R.id.item_friends_share:
			setWeiXinShare(0, mContent.getText().toString());
			break;
		case R.id.btn_note_save:
			SaveIcNote();
			// Returning here skips pwd.dismiss(), since saving can happen before any popup has
			// been created.
			return;
		default:
			break;
		}
		pwd.dismiss();
	}
	/**
	 * 分享给微信（好友、朋友圈）
	 * @param shareScene
	 */
	private void setWeiXinShare(int shareScene,String content) {
		// Text that is only whitespace is rejected before any share is attempted.
		if(TextUtils.isEmpty(content.trim())){
			ToastUtil.toast("分享内容不能为空!");
			return;
		}
		// The screen title becomes the share title, and this activity receives the hideBar and
		// displayBar callbacks.
		ShareWX shareWX = new ShareWX(NewIcNoteActivity.this, this, title.getText().toString(), shareScene,content);
		shareWX.shareToWX();
    }
	@Override
	public void hideBar() {
		// hideBar posts to the UI thread, so it may be called from any thread; displayBar changes
		// the view directly and must be called on the UI thread.
		runOnUiThread(new Runnable() {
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
