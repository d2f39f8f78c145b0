/*
 * Screen for creating or editing the text of one goal, and for sharing it to WeChat or the in-app
 * share list. The intent extras content, goal_id, time, id and flag decide which GoalDAO write the
 * save button performs; the stored flag is what the sync code in GoalManager later picks up.
 * onCreate reads those extras before findView fills the editor, builds the share popup, registers
 * a receiver and binds DorvitoService. The receiver opens ShareListActivity once a BLCOMM_SET_INFO
 * broadcast arrives after DorvitoManager.shareLogin. onDestroy undoes the binding and the
 * registration.
 */
package com.dorvito.function.goal;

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
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.main.BaseActivity;
import com.dorvito.main.LoginActivity;
import com.dorvito.function.sharing.ShareListActivity;
import com.dorvito.plugin.DorvitoManager;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.L;
import com.dorvito.util.DateUtil;
import com.dorvito.util.EmojiFilter;
import com.dorvito.util.ShareWX;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewGoalActivity extends BaseActivity implements View.OnClickListener,ShareWX.CallBack{

	public static final String NEW_TODO_ACTION = "com.dorvito.action.NewTodo";
	/**
	 * Sent after every successful save, whichever branch of SaveThinking ran.
	 */
	public static final String NEW_Goal_CHANGE_ACTION = "com.dorvito.action.change.NewGoal";

	private EditText mContent;
	private TextView title;
	private ImageView img_back;
	private ImageView tv_send;
	private ImageView  mImgSave;
	private View mPopupView;
	private View mContentView;
	private LinearLayout mDorvitoShare;
	private LinearLayout mWeixinShare;
	private LinearLayout mfriendsShare;
	private LinearLayout mZoneShare;
	private ProgressBar mBar;
	private TextView tvTime;
	private int flag; //1:add2edit
	private BroadcastReceiver receiver;

	/**
	 * Server-side goal id; when it is non-empty, saving edits an existing server goal.
	 */
	private String goal_id;
	/**
	 * Local row id, used only when flag is 1.
	 */
	private int id;
	private String content;
	/**
	 * Raw time string; its first two characters are dropped before it is formatted for display.
	 */
	private String time;
	
	private Context mContext;
	private DorvitoService mService;

	private PopupWindow pwd;
	public List<GoalItem> thinkings=new ArrayList<GoalItem>();
	private List<ChatItem> datas=new ArrayList<ChatItem>();
	/**
	 * Holds the service while bound; on disconnect it unregisters the status callback before
	 * dropping the reference.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mService = ((DorvitoService.DorvitoBinder) binder).getService();
		}

		public void onServiceDisconnected(ComponentName arg0) {
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};

	private void bindXMPPService() {
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, DorvitoService.class);
		bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE | BIND_DEBUG_UNBIND);
	}

	/**
	 * Catches IllegalArgumentException, which unbindService throws when no binding exists, so
	 * onDestroy does not crash in that case.
	 */
	private void unbindXMPPService() {
		try {
			unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}

	/**
	 * BLCOMM_SET_INFO opens the share list with the current title and text. NEW_TODO_ACTION is
	 * ignored. The remaining registered action, BLCOMM_SET_ADD_OR_EDIT_TODO, closes this screen.
	 */
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				new Intent();
				if (action.equals("BLCOMM_SET_INFO")) {
					startActivity(new Intent(NewGoalActivity.this, ShareListActivity.class)
							.putExtra("title", title.getText().toString()).putExtra("content", mContent.getText().toString()));
				} else if (action.equals("NEW_TODO_ACTION")) {
					
				}else {
					NewGoalActivity.this.finish();
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("NEW_TODO_ACTION");
		mFilter.addAction("BLCOMM_SET_ADD_OR_EDIT_TODO");
		mFilter.addAction("BLCOMM_SET_INFO");
		registerReceiver(receiver, mFilter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.mContext = this;
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.acti_new_todo);
		mContentView = getWindow().getDecorView().findViewById(android.R.id.content);
		mImgSave = (ImageView) findViewById(R.id.btn_note_save);
		// The save button is hidden when the goals being viewed belong to a user other than the
		// logged-in one.
		if (!GoalActivity.username.equals(DorvitoService.USER_NAME)) {
			mImgSave.setVisibility(View.GONE);
		}
		// These extras must be read before findView, which copies content into the editor and into
		// lastStr.
		content = getIntent().getStringExtra("content");
		goal_id = getIntent().getStringExtra("goal_id");
		time = getIntent().getStringExtra("time");
		id = getIntent().getIntExtra("id", 0);
		flag = getIntent().getIntExtra("flag", 0);
		findView();
		initPopuWindowView();
		registerReceiver();
		bindXMPPService();
	}

	
	private void initPopuWindowView() {
		//初始化PopuWindow显示内容
		mPopupView = View.inflate(this, R.layout.item_popup_share, null);
		mWeixinShare=(LinearLayout) mPopupView.findViewById(R.id.item_weixin_share);
		mfriendsShare=(LinearLayout) mPopupView.findViewById(R.id.item_friends_share);
		mWeixinShare.setOnClickListener(this);
		mfriendsShare.setOnClickListener(this);
		mDorvitoShare=(LinearLayout) mPopupView.findViewById(R.id.item_dorvito_share);
		mDorvitoShare.setVisibility(View.VISIBLE);
		mDorvitoShare.setOnClickListener(this);
		mImgSave.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindXMPPService();
		unregisterReceiver(receiver);
		// Sets GoalActivity.isOnLine back to true when this screen closes.
		GoalActivity.isOnLine = true;
	}

	private void findView() {
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(Utils.getAppString("edit_target"));
	
		tvTime = (TextView) findViewById(R.id.tv_time);
		if(TextUtils.isEmpty(getIntent().getStringExtra("time"))) {
			tvTime.setVisibility(View.GONE);
		} else {
			tvTime.setVisibility(View.VISIBLE);
			// For example, a time extra of "ab123" is shown as DateUtil.formatData("123"), with a
			// leading space.
			tvTime.setText(" "+DateUtil.formatData(getIntent().getStringExtra("time").substring(2, getIntent().getStringExtra("time").length())));
		}
		mContent = (EditText) findViewById(R.id.ed_note);
		if (content != null) {
			mContent.setText(content);
			// Seeding lastStr means a rejected emoji reverts the editor to the original text
			// rather than to an empty one.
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
			@Override
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				initPopupWindow();
				WindowManager.LayoutParams lp = getWindow()
						.getAttributes();
				// Keeps the window at full opacity while the popup is open; onDismiss sets the
				// same value again.
				lp.alpha = (float) 1.0; // 0.0-1.0
				getWindow().setAttributes(lp);
			}
		});
		mContent.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
				String currStr = str.toString();
				// mContent.setText(lastStr) below fires this listener again. Setting isText false
				// first makes that nested call skip the emoji check and just reset isText to true,
				// so no loop occurs.
				if (isText) {
					if(EmojiFilter.checkEmoji(currStr)){
						isText = true;
						lastStr = currStr;
					}else{
						isText = false;
						ToastUtil.toast(Utils.getAppString("chick_emoji"));
						mContent.setText(lastStr);
						mContent.setSelection(lastStr.length());
					}
				}else{
					isText = true;
				}

			}					
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});	
		mBar = (ProgressBar) findViewById(R.id.progressBar1);
	}

	private String lastStr = "";
	private boolean isText = true;
	//PopuWindow 
	private void initPopupWindow() {
		//初始化PopuWindow大小
		pwd = new PopupWindow(mPopupView, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, true);
		pwd.setBackgroundDrawable(new BitmapDrawable());
		pwd.setAnimationStyle(R.style.popup_animation);
		pwd.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
		
		pwd.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = NewGoalActivity.this.getWindow().getAttributes();
				params.alpha = 1f;
				NewGoalActivity.this.getWindow().setAttributes(params);
			}
		});	
	}

	
	private void SaveThinking() {
		// Full-width digits are turned into ASCII digits before saving, so "１２" is stored as "12".
		content = mContent.getText().toString().replace("０", "0")
				.replace("１", "1").replace("２", "2").replace("３", "3")
				.replace("４", "4").replace("５", "5").replace("６", "6")
				.replace("７", "7").replace("８", "8").replace("９", "9")
				.replace("、", "、");
		if (TextUtils.isEmpty(content)) {
			ToastUtil.toast(Utils.getAppString("content_is_null"));
		} else {
			try {
				// Flag 1 means the row has not been uploaded yet, so it is updated in place by its
				// local id.
				if (flag==1){
					GoalItem info = new  GoalItem();
					info.id = id;
					info.content = content;
					info.username = DorvitoService.USER_NAME;
					GoalDAO.getInstance().updateAddtoEdit(info);
				}else if (!TextUtils.isEmpty(goal_id)){
					GoalItem info = new  GoalItem();
					info.goal_id = goal_id;
					info.content = content;
					info.time = time;
					info.username = DorvitoService.USER_NAME;
				    info.flag = 2;
					GoalDAO.getInstance().updateEdit(info);
				}else{
					GoalItem info = new  GoalItem();
					info.content = content;
					info.username = DorvitoService.USER_NAME;
					 info.flag = 1;
					 info.token = System.currentTimeMillis()+"";
					 GoalDAO.getInstance().addNewGoal(info);
					 //通知
					 Intent intent = new Intent("com.dorvito.action.GOAL");
					 Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
				}
				 Intent intent = new Intent(NEW_Goal_CHANGE_ACTION);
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
		// The share items fall through to pwd.dismiss(). Save returns early because the popup is
		// created only by the send button and may still be null.
		switch (v.getId()) {
		case R.id.item_weixin_share:
			setWeiXinShare(1, mContent.getText().toString());
			break;
		case R.id.item_friends_share: //好友微信
			setWeiXinShare(0, mContent.getText().toString());
			break;
		case R.id.item_dorvito_share: // logs in to IM, then BLCOMM_SET_INFO opens the share list
			DorvitoManager.shareLogin();
			break;
		case R.id.btn_note_save: //保存
			SaveThinking();
			return;
		default:
			break;
		}
		pwd.dismiss();
	}
	
	private void setWeiXinShare(int shareScene , String content){
		// Content that is only whitespace is rejected here, so ShareWX never receives blank text.
		if(TextUtils.isEmpty(content.trim())){
			ToastUtil.toast("分享内容不能为空!");
		}else{
			ShareWX shareWX=new ShareWX(this, this, title.getText().toString(), shareScene,content);
			shareWX.shareToWX();
		}
		
	}
	
	
	/**
	 *  关闭进度 
	 */
	@Override
	public void hideBar() {
		// Posted to the UI thread because ShareWX may call this callback from another thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mBar.setVisibility(View.GONE);
			}
		});
	}
	/**
	 *  显示进度
	 */
	@Override
	public void displayBar() {
		// Changes the view directly, so the caller must already be on the UI thread.
		mBar.setVisibility(View.VISIBLE);
	}

}
