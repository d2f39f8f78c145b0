/*
 * Lets the user write or edit a single text entry, then either save it through AboDAO or share it
 * through ShareWX. onCreate reads the intent extras (content, abo_id, time, id, flag), builds the
 * editor and the share popup, registers a broadcast receiver and binds DorvitoService. Saving
 * takes one of three DAO paths chosen by flag and abo_id, broadcasts a change and finishes with
 * RESULT_OK, while the back arrow finishes with RESULT_CANCELED. A text watcher puts back the last
 * accepted text whenever EmojiFilter rejects an edit. onDestroy unbinds the service, unregisters
 * the receiver and sets AboActivity.isOnLine.
 */
package com.dorvito.function.abo;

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

public class NewAboActivity extends BaseActivity implements View.OnClickListener, ShareWX.CallBack {
	private View mContentView;
	private View mPopupView;
	private PopupWindow pwd; 
	private Context mContext;
	private String content;
	private EditText mContent;
	private ImageView img_back;
	private ImageView tv_send;
	private String abo_id;
	private String time;
	private ImageView mImgSave;
	private TextView tvTime, title;
	public List<AboItem> abos = new ArrayList<AboItem>();
	private DorvitoService mService;
	private ProgressBar mBar;
	private int id;
	private int flag;
	public static final String NEW_ABO_ACTION = "com.dorvito.action.NewAbo";
	public static final String NEW_ABO_CHANGE_ACTION = "com.dorvito.action.change.NewAbo";
	private LinearLayout mZoneShare, mWeixinShare, mfriendsShare, mQQShare;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		mContext = this;
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.acti_create_thinking);
		mContentView = getWindow().getDecorView().findViewById(android.R.id.content);
		mImgSave = (ImageView) findViewById(R.id.btn_note_save);
		// Only the owner may save
		if(!AboActivity.username.equals(DorvitoService.USER_NAME))
			mImgSave.setVisibility(View.GONE);
		content = getIntent().getStringExtra("content");
		abo_id=getIntent().getStringExtra("abo_id");
		time=getIntent().getStringExtra("time");
		// id and flag default to 0 when the extras are absent, so SaveAbo takes the flag == 1 path
		// only when the caller passes it explicitly.
		id = getIntent().getIntExtra("id", 0);
		flag = getIntent().getIntExtra("flag", 0);
		// findView uses the content read above to fill the editor and seed lastStr, and
		// initPopuWindowView needs mImgSave, found earlier, to attach the save listener, so these
		// calls must stay in this order.
		findView();
		initPopuWindowView();
		registerReceiver();	
		bindXMPPService();
	}
	
	private void bindXMPPService() {
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(NewAboActivity.this, DorvitoService.class);
		mServiceIntent.setAction(NEW_ABO_ACTION);
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}
	
	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}
	
	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mService = ((DorvitoService.DorvitoBinder) binder).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			// The callback is unregistered on mService before the field is cleared.
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};
	
	private BroadcastReceiver receiver;
	
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Intent intent_change = new Intent();
				String action = intent.getAction();
				// Of the two registered actions, only BLCOMM_SET_ADD_OR_EDIT_ABO12 gets past this
				// check, so it closes the screen with RESULT_OK, while NEW_ABO_ACTION is ignored.
				if(!action.equals("BLCOMM_SET_INFO") && !action.equals("NEW_ABO_ACTION")){
					NewAboActivity.this.setResult(RESULT_OK);
					finish();
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("BLCOMM_SET_ADD_OR_EDIT_ABO12");
		mFilter.addAction("NEW_ABO_ACTION");
		registerReceiver(receiver, mFilter);
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		// unbindXMPPService catches IllegalArgumentException, so destruction still completes when
		// no binding exists.
		unbindXMPPService();
		unregisterReceiver(receiver);
		AboActivity.isOnLine=true;
	}
	
	private void findView() {
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(Utils.getAppString("abo12"));
		tvTime = (TextView) findViewById(R.id.tv_time);
		if(TextUtils.isEmpty(getIntent().getStringExtra("time"))){
			tvTime.setVisibility(View.GONE);
		}else{
			tvTime.setVisibility(View.VISIBLE);
			// The first two characters of the time extra are dropped before DateUtil formats it,
			// so a 14-character value passes on its last 12, and a non-empty value shorter than
			// two characters would throw here.
			tvTime.setText(" " + DateUtil.formatData(getIntent().getStringExtra("time").substring(2, getIntent().getStringExtra("time").length())));
		}
		mContent = (EditText) findViewById(R.id.ed_note);
		if (content != null){
			mContent.setText(content);
			// Seeding lastStr with the incoming text means the first rejected edit restores the
			// original content, not an empty editor.
			lastStr = content;
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		tv_send = (ImageView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				initPopupWindow();
				android.view.WindowManager.LayoutParams lp=getWindow().getAttributes();
				// The window is dimmed to 70% while the popup is shown, and the popup's dismiss
				// listener sets alpha back to 1.
				lp.alpha=0.7f;
				getWindow().setAttributes(lp);
			}
		});
		
		// Rejected input (emoji) restores the last accepted text
		mContent.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						String currStr = s.toString();
						// isText works as a one-shot skip: setText(lastStr) below fires
						// onTextChanged again, and that nested call only resets isText to true
						// without checking. Example: pasting an emoji into "ab" fails the check,
						// the text goes back to "ab", the nested call flips the flag back, and the
						// next keystroke is checked as usual.
						if(isText){
							if(EmojiFilter.checkEmoji(currStr)){
								isText = true;
								lastStr = currStr;
							}else{
								isText = false;
								ToastUtil.toast(Utils.getAppString("chick_emoji"));
								mContent.setText(lastStr);
								// The cursor is moved to the end of the restored text.
								mContent.setSelection(lastStr.length());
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
		mBar = (ProgressBar) findViewById(R.id.progressBar1);
	}
	private String lastStr = "";
	private boolean isText= true;

	private void SaveAbo() {
		// Normalize full-width digits to ASCII
		content=mContent.getText().toString()
		.replace("\uff10", "0")
		.replace("\uff11", "1")
		.replace("\uff12", "2")
		.replace("\uff13", "3")
		.replace("\uff14", "4")
		.replace("\uff15", "5")
		.replace("\uff16", "6")
		.replace("\uff17", "7")
		.replace("\uff18", "8")
		.replace("\uff19", "9")
		.replace("\u3001", "\u3001");
		
		// TextUtils.isEmpty checks only for zero length, so whitespace-only text is saved here,
		// whereas sharing trims first and refuses it.
		if (!TextUtils.isEmpty(content)) {
			try{
				// Flag 1 updates the entry by its local id, without abo_id or time.
				if(flag == 1){
					AboItem info = new AboItem();
					info.id = id;
					info.content = content;
					info.username = DorvitoService.USER_NAME;
					AboDAO.getInstance().updateAddtoEdit(info);
				}else{
					if(!TextUtils.isEmpty(abo_id)) {// edit an existing entry
						AboItem info = new AboItem();
						info.abo_id = abo_id;
						info.content = content;
						info.time = time;
						info.username = DorvitoService.USER_NAME;
						// An entry that already has an abo_id is updated with flag 2 and keeps its
						// original time.
						info.flag = 2;
						AboDAO.getInstance().updateEdit(info);
					} else { // create a new entry
						AboItem info = new AboItem();
						info.content = content;
						info.username = DorvitoService.USER_NAME;
						info.flag = 1;	
						// A new entry gets flag 1 and the current time in milliseconds, as a
						// decimal string, for its token.
						info.token = System.currentTimeMillis() + "";
						AboDAO.getInstance().addNewAbo(info);
						// This extra broadcast is sent only for new entries, restricted to
						// receivers holding the permission named by Utils.getPackegeName().
						Intent intent = new Intent("com.dorvito.action.ABO12");
						Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
					}
				}
				// All three save paths send this change broadcast before the activity finishes.
				Intent intent_change = new Intent(NEW_ABO_CHANGE_ACTION);
				Utils.getContext().sendBroadcast(intent_change, Utils.getPackegeName());
				setResult(RESULT_OK);
				finish();
			}catch(Exception e){
				ToastUtil.toast("\u4fdd\u5b58\u5931\u8d250");
				e.printStackTrace();
			}
		}else{
			ToastUtil.toast(Utils.getAppString("content_is_null"));
		}
		
	}
	private void initPopupWindow() {
		// A new popup is built on each tap of the send button and reuses the one mPopupView
		// inflated in initPopuWindowView.
		pwd = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pwd.setBackgroundDrawable(new BitmapDrawable());
		pwd.setAnimationStyle(R.style.popup_animation);
		pwd.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
		pwd.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				android.view.WindowManager.LayoutParams params=getWindow().getAttributes();
				params.alpha=1f;
				getWindow().setAttributes(params);
			}
		});	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_note_save:
			SaveAbo();
			// Returning here skips pwd.dismiss, since the save button is outside the popup and pwd
			// stays null until the send button has been tapped once.
			return;
		case R.id.item_friends_share:
			// The friends item shares with scene 0 and the weixin item with scene 1, and both then
			// fall through to dismiss the popup.
			setWeiXinShare(0, mContent.getText().toString());
			break;
		case R.id.item_weixin_share:
			setWeiXinShare(1, mContent.getText().toString());
			break;
		}
		pwd.dismiss();		
	}
	private void setWeiXinShare(int shareScene, String content) {
		// Trimming means text made only of whitespace is refused with a toast.
		if(TextUtils.isEmpty(content.trim())){
			ToastUtil.toast("\u5206\u4eab\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a!");
		}else{
			// The activity is passed as the context and also as the CallBack, so ShareWX can call
			// hideBar and displayBar.
			ShareWX shareWX = new ShareWX(this, this, title.getText().toString(), shareScene, content);
			shareWX.shareToWX();
		}
	}

	private void initPopuWindowView() {
		mPopupView = View.inflate(this, R.layout.item_popup_share, null);
		mWeixinShare = (LinearLayout) mPopupView.findViewById(R.id.item_weixin_share);
		mfriendsShare = (LinearLayout) mPopupView.findViewById(R.id.item_friends_share);
		mWeixinShare.setOnClickListener(this);
		mfriendsShare.setOnClickListener(this);
		mImgSave.setOnClickListener(this);
	}
	@Override
	public void hideBar() {
		// hideBar posts its change to the UI thread, so it may be called from any thread, but
		// displayBar touches the view directly and has to run on the UI thread.
		runOnUiThread(new Runnable() {
			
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
