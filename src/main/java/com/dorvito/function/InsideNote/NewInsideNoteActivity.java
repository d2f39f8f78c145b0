/*
 * Shows one inside note in an editable screen so it can be saved locally or shared to WeChat.
 * onCreate reads the note's fields from the launching Intent, fills the views, builds the share
 * popup, registers a broadcast receiver and binds DorvitoService. Saving picks one of three
 * InsideNoteDAO paths from the flag and inside_note_id extras, broadcasts a change, returns
 * RESULT_OK and closes. A text watcher rejects edits that EmojiFilter refuses by restoring the
 * last accepted text, and ShareWX reports progress back through hideBar and displayBar.
 */
package com.dorvito.function.InsideNote;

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

public class NewInsideNoteActivity extends BaseActivity implements
		View.OnClickListener,ShareWX.CallBack {
	public final static String NEW_INSIDENOTE_ACTION = "com.dorvito.action.NewInsideNote";
	public final static String NEW_INSIDENOTE_CHANGE_ACTION = "com.dorvito.action.change.NewInsideNOTE";
	private View mContentView;
	private Context mContext;
	private ImageView tv_send;
	private TextView title;
	private ImageView img_back;
	private BroadcastReceiver receiver;
	private ProgressBar		mBar;
	private ImageView mImgSave;
	private PopupWindow pwd;
	private View mPopupView;
	private LinearLayout mWeixinShare;
	private LinearLayout mZoneShare;
	private LinearLayout mQQShare;
	private LinearLayout mfriendsShare;
	private DorvitoService mService;
	private TextView tvTime;
	private EditText mContent;
	/**
	 * Public list that nothing in this class reads or fills.
	 */
	public List<InsideNoteItem> insideNotes = new ArrayList<InsideNoteItem>();
	private String author;
	private String content;
	private String inside_note_id;
	private String create_time;
	private int id;
	/**
	 * Copied from the "flag" extra, default 0; a value of 1 makes saving update the note by its
	 * numeric id.
	 */
	private int flag;
	private String edit_time;
	// 链接服务
	ServiceConnection mServiceConnection = new ServiceConnection() {
		// Keeps the service instance from the binder so the activity can reach it while bound.
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((DorvitoService.DorvitoBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName name) {
			// Uses mService before clearing it, so it assumes onServiceConnected ran first.
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};

	private void bindXMPPService() {
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, DorvitoService.class);
		mServiceIntent.setAction(NEW_INSIDENOTE_ACTION);
		// BIND_AUTO_CREATE starts DorvitoService if it is not running; the binding lasts until
		// onDestroy unbinds it.
		bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}

	private void unbindXMPPService() {
		// unbindService throws IllegalArgumentException when no binding exists; it is caught and
		// logged so onDestroy can still go on.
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
				// Only "NEW_INSIDENOTE_ACTION" is in the filter, and that action falls into this
				// empty branch; any other action would open InsideNoteActivity and close this
				// screen.
				if (action.equals("BLCOMM_SET_INFO") || action.equals("NEW_INSIDENOTE_ACTION")) {
					
				} else {
					i.setClass(getApplicationContext(),
							InsideNoteActivity.class);
					startActivity(i);
					finish();
				}
			}
		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("NEW_INSIDENOTE_ACTION");
		registerReceiver(receiver, mFilter);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext is set before super.onCreate, so it is ready before any setup runs.
		mContext = this;
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.acti_create_thinking);
		mContentView = getWindow().getDecorView().findViewById(
				android.R.id.content);
		mImgSave = (ImageView) findViewById(R.id.btn_note_save);
		// When the signed-in user equals the note list's owner, the save button is hidden and the
		// note cannot be saved from here.
		if (DorvitoService.USER_NAME.equals(InsideNoteActivity.username)) {
			mImgSave.setVisibility(View.GONE);
		} 
		// The extras are read before findView, because findView puts content into the editor and
		// uses it as the last accepted text.
		author = getIntent().getStringExtra("author");
		content = getIntent().getStringExtra("content");
		inside_note_id = getIntent().getStringExtra("inside_note_id");
		create_time = getIntent().getStringExtra("create_time");
		edit_time = getIntent().getStringExtra("edit_time");
		id = getIntent().getIntExtra("id", 0);
		flag = getIntent().getIntExtra("flag", 0);
		findView();
		// Must run before the send button is tapped, because initPopupWindow shows the mPopupView
		// built here.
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
		// Sets the static flag in InsideNoteActivity back to true as this screen goes away.
		InsideNoteActivity.isOnLine = true;
	}

	private void findView() {
		// 标题
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(Utils.getAppString("bolaaw_inside_note"));
		tvTime = (TextView) findViewById(R.id.tv_time);
		// The time row is hidden when the "time" extra is missing or empty; otherwise the first
		// two characters are dropped before DateUtil.formatData formats the rest.
		if (TextUtils.isEmpty(getIntent().getStringExtra("time"))) {
			tvTime.setVisibility(View.GONE);
		} else {
			tvTime.setVisibility(View.VISIBLE);
			tvTime.setText(" "
					+ DateUtil.formatData(getIntent()
							.getStringExtra("time")
							.substring(
									2,
									getIntent().getStringExtra("time").length())));
		}
		mContent = (EditText) findViewById(R.id.ed_note);
		if (content != null) {
			mContent.setText(content);
			// The loaded note becomes the fallback that the emoji check restores.
			lastStr = content;
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(0);
				finish();
			}
		});
		tv_send = (ImageView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				initPopupWindow();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the window to 70% opacity while the share popup is open; the popup's
				// dismiss listener sets it back to 1.
				lp.alpha = 0.7f;
				getWindow().setAttributes(lp);
			}
		});
		mContent.addTextChangedListener(new TextWatcher(){
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String currStr=s.toString();
				// isText stops the check from looping. After a rejection, setText fires this
				// callback again with isText false, and that call only sets it back to true.
				if(isText){
			    	if(EmojiFilter.checkEmoji(currStr)){
			    		isText=true;
			    		lastStr=currStr;
			    	}else{
			    		isText=false;
			    		ToastUtil.toast(getResources().getString(R.string.chick_emoji));
			    		// Throws away the rejected edit and puts the cursor at the end of the
			    		// restored text.
			    		mContent.setText(lastStr);  
			    		mContent.setSelection(lastStr.length());
			    	}
			    }else{
			    	isText=true;
			    }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}});
		mBar = (ProgressBar) findViewById(R.id.progressBar1);
	}

	private void initPopupWindow() {
		pwd = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// The popup is focusable and has a background drawable, so a touch outside it or the back
		// key closes it and the dismiss listener runs.
		pwd.setBackgroundDrawable(new BitmapDrawable());
		pwd.setAnimationStyle(R.style.popup_animation);
		pwd.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
		pwd.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@SuppressLint("NewApi")
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow()
						.getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
	}

	private void SaveInsideNote() {
		// Full-width digits are turned into ASCII 0-9 before the empty check, so a note of only
		// "１２" is saved as "12".
		content = mContent.getText().toString();
		// 将全角数字转化为0-9
		content = content.replace("０", "0")
				.replace("１", "1").replace("２", "2")
				.replace("３", "3").replace("４", "4")
				.replace("５", "5").replace("６", "6")
				.replace("７", "7").replace("８", "8")
				.replace("９", "9").replace("、", "、");
		if (TextUtils.isEmpty(content)) {
			ToastUtil.toast(Utils.getAppString("content_is_null"));
		} else {
			try {
				// flag 1 updates by numeric id. Otherwise a non-empty inside_note_id updates that
				// note with flag 2 and keeps its times. If neither applies, a new note is inserted
				// with flag 1.
				if (flag == 1) {
					InsideNoteItem info = new InsideNoteItem();
					info.id = id;
					info.content = content;
					info.username = InsideNoteActivity.username;
					info.author = DorvitoService.USER_NAME;
					InsideNoteDAO.getInstance().updateAddtoEdit(info);
				} else if (!TextUtils.isEmpty(inside_note_id)) {
					InsideNoteItem info = new InsideNoteItem();
					info.inside_note_id = inside_note_id;
					info.content = content;
					info.username = InsideNoteActivity.username;
					info.create_time = create_time;
					info.edit_time = edit_time;
					info.author = DorvitoService.USER_NAME;
					info.flag = 2;
					InsideNoteDAO.getInstance().updateEdit(info);
				} else {
					// A new note gets the same millisecond value for create_time and edit_time;
					// token comes from a second clock read and may be the same or a little later.
					String now_time = System.currentTimeMillis() + "";
					InsideNoteItem info = new InsideNoteItem();
					info.content = content;
					info.username = InsideNoteActivity.username;
					info.author = DorvitoService.USER_NAME;
					info.create_time = now_time;
					info.edit_time = now_time;
					info.flag = 1;
					info.token = System.currentTimeMillis() + "";
					InsideNoteDAO.getInstance().addNewInsideNote(info);
					// This broadcast goes out only for new notes, and only to receivers that hold
					// the permission named by Utils.getPackegeName().
					Intent intent = new Intent("com.dorvito.action.INSIDENOTE12");
					Utils.getContext().sendBroadcast(intent,
							Utils.getPackegeName());
				}
				// Every saved path sends this change broadcast, then returns RESULT_OK and closes
				// the screen.
				Intent intent = new Intent("com.dorvito.action.change.NewInsideNOTE");
				Utils.getContext().sendBroadcast(intent,
						Utils.getPackegeName());
				NewInsideNoteActivity.this.setResult(RESULT_OK);
				NewInsideNoteActivity.this.finish();
			} catch (Exception e) {
				// On any exception the screen stays open with the text unchanged, so the user can
				// try again.
				ToastUtil.toast("保存失败0"); 
				e.printStackTrace();
			}
		}
	}

	private boolean isText=true;  
    /**
     * The last text the emoji check accepted; it starts empty and findView sets it to the loaded
     * content.
     */
    private String lastStr="";  
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_note_save:
			SaveInsideNote();
			// Returns before pwd.dismiss, because the save button is outside the popup and pwd is
			// null if the popup was never shown.
			return;
		case R.id.item_weixin_share:
			// 1: WeChat timeline
			setWeiXinShare(1, mContent.getText().toString());
			break;
		case R.id.item_friends_share:
			// 0: WeChat session
			setWeiXinShare(0, mContent.getText().toString());
			break;
		default:
			break;
		}
		// Closes the share popup after either share item is tapped.
		pwd.dismiss();
	}
	
	
	private void setWeiXinShare(int shareScene,String content){
		// Text made only of whitespace counts as empty, so nothing is sent to WeChat.
		if (TextUtils.isEmpty(content.trim())){
			ToastUtil.toast("分享内容不能为空!");
			return;
		}
		// This activity is both the context and the ShareWX callback, and the screen title is sent
		// as the share's title.
		ShareWX  shareWX = new ShareWX(this,this,title.getText().toString(),shareScene,content);
		shareWX.shareToWX();
	}

	@Override
	public void hideBar() {
		// Posted to the UI thread so ShareWX can call it from a background thread.
		runOnUiThread(new Runnable() { 
			@Override
			public void run(){
				mBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void displayBar() {
		// Sets the view directly, so callers must already be on the UI thread.
		mBar.setVisibility(View.VISIBLE);
	}
	
}
