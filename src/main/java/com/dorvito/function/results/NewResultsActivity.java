/*
 * Edits a result's text and either saves it through ResultsDao or shares it via ShareWX. onCreate
 * reads the intent extras, builds the editor and share popup, registers a broadcast receiver and
 * binds DorvitoService; onDestroy undoes the binding and the receiver. A save writes through one
 * of three DAO paths chosen by flag and result_id. It then broadcasts NEW_RESULT_CHANGE_ACTION and
 * finishes with RESULT_OK. A text watcher reverts any edit that fails the emoji check to the last
 * accepted text.
 */
package com.dorvito.function.results;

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
 *
 *文本编辑
 */
public class NewResultsActivity extends BaseActivity implements View.OnClickListener, ShareWX.CallBack {
	private ImageView img_back;
	private EditText mContent;
	private TextView title;
	private TextView tvTime;
	private ImageView tv_send;
	//接收传递过来的信息
	private String content, edit_time, result_id;
	private int id;
	/**
	 * Besides the stored value 1, any flag other than 1, including the default 0, uses the
	 * result_id branches in SaveResult.
	 */
	private int flag;
	private DorvitoService mService ;
	private ImageView mImgSave;
	private ProgressBar mBar;
	private LinearLayout mQQShare;
	private LinearLayout mZoneShare;
	private LinearLayout mWeixinShare;
	private LinearLayout mfriendsShare;
	private View mPopupView;
	private View mContentView;
	private PopupWindow pwd;
	private Context mContext;
	public static final String NEW_RESULT_ACTION = "com.dorvito.action.NewResult";
	public static final String NEW_RESULT_CHANGE_ACTION = "com.dorvito.action.change.NewResult";
	public List<ResultsItem> results = new ArrayList<ResultsItem>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext is assigned before super.onCreate so it is already set for ShareWX later.
		mContext = this;
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.acti_create_thinking);
		mContentView = getWindow().getDecorView().findViewById(android.R.id.content);
		mImgSave = (ImageView) findViewById(R.id.btn_note_save);
		// Saving is offered only when the logged-in user matches the owner of the results being
		// viewed. Otherwise the save icon is removed and cannot be clicked.
		if(!DorvitoService.USER_NAME.equals(ResultsActivity.username)){
			mImgSave.setVisibility(View.GONE);
		}
		content = getIntent().getStringExtra("content");
		result_id = getIntent().getStringExtra("result_id");
		edit_time = getIntent().getStringExtra("edit_time");
		id = getIntent().getIntExtra("id", 0);
		//0为从结果里边修改，1为临时区
		flag = getIntent().getIntExtra("flag",0);
		findView();
		initPopuWindowView();
		registerReceiver();
		bindXMPPService();
	}
	

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindXMPPService();
		unregisterReceiver(receiver);
		// Sets the static ResultsActivity.isOnLine flag back to true as this editor closes.
		ResultsActivity.isOnLine = true;
	}

    ServiceConnection mServiceConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((DorvitoService.DorvitoBinder)service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clears the connection-status callback and drops the reference when the service
			// connection is lost.
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
    	
    };
    
	private void bindXMPPService(){
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this,DorvitoService.class);
		mServiceIntent.setAction(NEW_RESULT_ACTION);
		// The two flag constants occupy distinct bits, so adding them gives the same value as
		// OR-ing them.
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}
	
	private void unbindXMPPService() {
		try{
			unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
			
		}catch(IllegalArgumentException e){
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}
	
	private BroadcastReceiver receiver ;
	private void registerReceiver() {
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				Intent mIntent = new Intent() ;
				String action = intent.getAction();
				// Incoming "BLCOMM_SET_INFO" or literal "NEW_RESULT_ACTION" actions are ignored.
				// Any other action that reaches here, which from this filter means
				// "BLCOMM_SET_ADD_OR_EDIT_ABO12", ends the editor with RESULT_OK.
				if(action.equals("BLCOMM_SET_INFO")||action.equals("NEW_RESULT_ACTION")){
					
				}else{
					NewResultsActivity.this.setResult(RESULT_OK);
					finish();
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("BLCOMM_SET_ADD_OR_EDIT_ABO12");
		// This registers the literal text "NEW_RESULT_ACTION", not the value of the
		// NEW_RESULT_ACTION constant.
		mFilter.addAction("NEW_RESULT_ACTION");
		registerReceiver(receiver, mFilter);
	}


	private void findView() {
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(Utils.getAppString("bolaaw_results"));
		tvTime = (TextView) findViewById(R.id.tv_time);
		if (TextUtils.isEmpty(getIntent().getStringExtra("edit_time"))) {
			tvTime.setVisibility(View.GONE);
		} else {
			tvTime.setVisibility(View.VISIBLE);
			// Drops the first two characters of edit_time before formatting, so a non-empty
			// edit_time must have at least two characters or substring throws.
			tvTime.setText(" " + DateUtil.formatData(edit_time.substring(2, edit_time.length())));
		}
		mContent = (EditText) findViewById(R.id.ed_note);
		if (content != null) {
			mContent.setText(content);
			// lastStr is seeded with the initial content so that the first rejected edit reverts
			// to it.
			lastStr = content;
		}
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		tv_send = (ImageView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				initPopupWindow();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.7f;
				getWindow().setAttributes(lp);

			}
		});
		mContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
				String currStr = charSequence.toString();
				// 过滤emoji
				if (isText) {
					// When checkEmoji returns true the text is accepted and remembered. Otherwise
					// the old text is restored. That setText fires this watcher again, and the
					// nested call only sees isText false and resets it to true, so the restore
					// itself is not checked and no loop forms.
					if (EmojiFilter.checkEmoji(currStr)) {
						isText = true;
						lastStr = currStr;
					} else {
						isText = false;
						ToastUtil.toast(getResources().getString(R.string.chick_emoji));
						mContent.setText(lastStr);
						mContent.setSelection(lastStr.length());
					}
				} else {
					isText = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		mBar = (ProgressBar) findViewById(R.id.progressBar1);
	}
	private boolean isText = true ;
	private String lastStr = "";
	private void SaveResult() {
		// Full-width digits are turned into ASCII before saving, for example "１２３" becomes "123".
		content = mContent.getText().toString()
				.replace("０", "0").replace("１", "1")
				.replace("２", "2")
				.replace("３", "3")
				.replace("４", "4")
				.replace("５", "5")
				.replace("６", "6")
				.replace("７", "7")
				.replace("８", "8")
				.replace("９", "9")
				.replace("、", "、");
		if (TextUtils.isEmpty(content)) {
			ToastUtil.toast(Utils.getAppString("content_is_null"));
		} else {
			try{
				// flag 1 updates the stored row by its local id. A non-empty result_id marks an
				// existing record edit with flag 2. Otherwise a new row is inserted with flag 1
				// and a millisecond timestamp token.
				if (flag == 1) {//从临时区保存到编辑区
					ResultsItem info = new ResultsItem();
					info.id = id;
					info.content = content;
					info.username = DorvitoService.USER_NAME;
					ResultsDao.getInstance().updateAddtoEdit(info);
				} else {
					if (!TextUtils.isEmpty(result_id)){//本身就有result_id，做修改的本地和服务器修改
						ResultsItem info = new ResultsItem();
						info.result_id = result_id;
						info.content = content;
						info.edit_time = edit_time;
						info.username = DorvitoService.USER_NAME;
						info.flag = 2;
						ResultsDao.getInstance().updateEdit(info);
					} else {//result_id为空就是添加ResultsActivity中的！
						ResultsItem info = new ResultsItem();
						info.content = content;
						info.username = DorvitoService.USER_NAME;
						info.flag = 1;//标志刚添加就退出快点的新纪录
						info.token = new Long(System.currentTimeMillis()).toString();
						ResultsDao.getInstance().addNewResult(info);
						Intent intent = new Intent("com.dorvito.action.result_action");
						// The package name is passed as the receiver permission, so only receivers
						// holding a permission of that name get this broadcast.
						Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
					}
				}
				// Every successful branch ends here. On any exception the toast is shown and the
				// activity stays open with the user's text.
				Intent intent = new Intent(NEW_RESULT_CHANGE_ACTION);
				Utils.getContext().sendBroadcast(intent,Utils.getPackegeName());
				setResult(RESULT_OK);
				finish();
			}catch (Exception e){
				ToastUtil.toast("保存失败0");
				e.printStackTrace();
			}

		}
	}
	


	/**
	 * 初始化弹出分享面板
	 */
	private void initPopupWindow() {
		// A new focusable popup is created on each send tap. The background drawable is set so a
		// touch outside can dismiss it.
		pwd = new PopupWindow(mPopupView,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		pwd.setBackgroundDrawable(new BitmapDrawable());
		pwd.setAnimationStyle(R.style.popup_animation);
		pwd.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
		// 添加pop窗口关闭事件
		pwd.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				// Undoes the 0.7 dimming applied by the send button when the popup was opened.
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.item_friends_share:
			setWeiXinShare(0,mContent.getText().toString());
			break;
		case R.id.item_weixin_share:
			setWeiXinShare(1,mContent.getText().toString());
			break;
		case R.id.btn_note_save:
			SaveResult();
			// Save returns early, skipping pwd.dismiss, because the popup may never have been
			// created when the save icon is tapped.
			return;
		default:
			break;
		}
		pwd.dismiss();
	}
	
	/**
	 *
	 * 分享到微信
	 * @param shareScene
	 */
	private void setWeiXinShare(int shareScene, String content){
		// Only the emptiness check uses the trimmed text; ShareWX receives the content as typed,
		// with the screen title as the share title.
		if (TextUtils.isEmpty(content.trim())) {
			ToastUtil.toast("分享内容不能为空!");
			return;
		}
		ShareWX shareWX = new ShareWX(mContext, this, title.getText().toString(), shareScene,content);
		shareWX.shareToWX();
	}
	
	/**
	 * 初始化弹出pop视图
	 */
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
		// Posted to the UI thread because this ShareWX callback may arrive off the main thread.
		// displayBar below sets visibility directly.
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
