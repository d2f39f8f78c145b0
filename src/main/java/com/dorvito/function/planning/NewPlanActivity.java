package com.dorvito.function.planning;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.WindowManager.LayoutParams;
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
import com.dorvito.service.DorvitoService;
import com.dorvito.service.L;
import com.dorvito.util.DateUtil;
import com.dorvito.util.EmojiFilter;
import com.dorvito.function.sharing.ShareListActivity;
import com.dorvito.plugin.DorvitoManager;
import com.dorvito.util.ShareWX;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewPlanActivity extends BaseActivity implements View.OnClickListener,ShareWX.CallBack {
	
	 public static final String NEW_TODO_ACTION = "com.dorvito.action.NewTodo";
	 public static final String NEW_PLAN_CHANGE_ACTION = "com.dorvito.action.change.NewPlan";
	private ProgressBar mBar;
	private TextView title;
	private TextView tvTime;
	private EditText mContent;
	private ImageView img_back,tv_send,mImgSave;
	private LinearLayout mWeixinShare,mfriendsShare,mDorvitoShare,mZoneShare;
	private String content,todo_id,time;
	public List<PlanItem> thinkings=new ArrayList<PlanItem>();
	private List<ChatItem> datas = new ArrayList<ChatItem>();
	private Context mContext;
	private DorvitoService mService;
	private View mPopupView,mContentView;
	private PopupWindow pwd;
	private int id,flag;
	private BroadcastReceiver receiver;
	/**
	 * Seeded with the incoming content in findView, so a rejected first edit restores the loaded
	 * text rather than clearing the field.
	 */
	private String lastStr="";  //上一输入字符串
	
	/**
	 * Set to false only for the single onTextChanged call that the rollback's own setText causes,
	 * so that call is not checked again.
	 */
	private boolean isText =  true;  //判断表情
	
	private void bindXMPPService() {
		L.i(LoginActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, DorvitoService.class);		
		// The two flags are separate bits, so adding them gives the same value as OR-ing them.
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}
	
	private void unbindXMPPService() {
		// unbindService throws IllegalArgumentException when the connection was never bound, for
		// example if onDestroy runs before binding; the catch only logs this case.
		try {
			unbindService(mServiceConnection);
			L.i(LoginActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(LoginActivity.class, "Service wasn't bound!");
		}
	}
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// mService stays null until the bind completes.
			mService = ((DorvitoService.DorvitoBinder) service).getService();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {	
			mService.unRegisterConnectionStatusCallback();		
			mService = null;
		}
	};
	private void registerReceiver() {		
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Intent it = new Intent();
				// Of the actions in the filter, only "BLCOMM_SET_ADD_OR_EDIT_TODO" reaches
				// finish(). The filter uses the literal text "NEW_TODO_ACTION", not the value
				// of the NEW_TODO_ACTION constant; "BLCOMM_SET_INFO" (IM login done) opens the share list.
				if (!action.equals("BLCOMM_SET_INFO") && !action.equals("NEW_TODO_ACTION")) {
					finish();
				}
				if (action.equals("BLCOMM_SET_INFO")) {
					// The title and the editor's current text are passed as extras when the share
					// list opens.
					startActivity(it.setClass(NewPlanActivity.this, ShareListActivity.class)
							.putExtra("title", title.getText().toString()).putExtra("content", mContent.getText().toString()));
				}
			}
		};
		IntentFilter mFilter;
		mFilter = new IntentFilter();
		mFilter.addAction("NEW_TODO_ACTION");
		mFilter.addAction("BLCOMM_SET_ADD_OR_EDIT_TODO");
		mFilter.addAction("BLCOMM_SET_INFO");
		registerReceiver(receiver, mFilter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext=this;
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(NewPlanActivity.this);
		setContentView(R.layout.acti_new_todo);
		mContentView = getWindow().getDecorView().findViewById(android.R.id.content);
		mImgSave = (ImageView)findViewById(R.id.btn_note_save);
		// The save button is hidden when PlanActivity.username differs from the logged-in user, so
		// another user's plan can be viewed but not saved from here.
		if(!PlanActivity.username.equals(DorvitoService.USER_NAME)){
			mImgSave.setVisibility(View.GONE);
		}
		content=getIntent().getStringExtra("content");
		todo_id=getIntent().getStringExtra("todo_id");
		time = getIntent().getStringExtra("time");
		id=getIntent().getIntExtra("id", 0);
		flag= getIntent().getIntExtra("flag", 0);
		findView();
		// Must run after mImgSave is found, because it attaches this activity as the save button's
		// click listener.
		initPopuWindowView();
		registerReceiver();
		bindXMPPService();
	}
	
	private void initPopuWindowView(){

		mPopupView = View.inflate(this, R.layout.item_popup_share, null);

		mWeixinShare = (LinearLayout) mPopupView.findViewById(R.id.item_weixin_share);
		mfriendsShare = (LinearLayout) mPopupView.findViewById(R.id.item_friends_share);
			
		mWeixinShare.setOnClickListener(this);
		mfriendsShare.setOnClickListener(this);
		mDorvitoShare = (LinearLayout) mPopupView.findViewById(R.id.item_dorvito_share);
		mDorvitoShare.setVisibility(View.VISIBLE);
		mDorvitoShare.setOnClickListener(this);
		mImgSave.setOnClickListener(this);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindXMPPService();
		unregisterReceiver(receiver);
		PlanActivity.isOnLine = true;
	}
	
	private void findView(){
		title = (TextView)findViewById(R.id.tv_title);
		title.setText(Utils.getAppString("bolaaw_planning"));
		tvTime = (TextView)findViewById(R.id.tv_time);
		if(TextUtils.isEmpty(getIntent().getStringExtra("time"))){
			tvTime.setVisibility(View.GONE);
		}else{
			tvTime.setVisibility(View.VISIBLE);
			// The time extra must be at least two characters long: its first two characters are
			// dropped before DateUtil formats the rest.
			tvTime.setText(" "+DateUtil.formatData(getIntent().getStringExtra("time").substring(2,getIntent().getStringExtra("time").length())));
		}
		mContent=(EditText)findViewById(R.id.ed_note);
		if(content!=null){
			mContent.setText(content);
			lastStr = content;
		}
		img_back=(ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back returns RESULT_CANCELED, so the caller can tell it apart from a save, which
				// sets RESULT_OK.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		tv_send=(ImageView)findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint( "NewApi" )
			@Override
			public void onClick(View v) {
				initPopupWindow();
				final LayoutParams lp = getWindow().getAttributes();
				// Alpha 1 means the window stays fully opaque while the popup shows; the dismiss
				// listener sets the same value.
				lp.alpha = (float) (1);
				getWindow().setAttributes(lp);
			}
		});
		
		
		mContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String currStr = s.toString();
				
				if(isText){
					// checkEmoji returning true means the text is accepted. Example: "ab" is
					// accepted and becomes lastStr; adding an emoji is rejected, the field is
					// reset to "ab", and that reset's callback only restores isText.
					if(EmojiFilter.checkEmoji(currStr)){
						isText =  true;
						lastStr = currStr;
					}else{
						isText =  false;
						ToastUtil.toast(Utils.getAppString("chick_emoji"));
						mContent.setText(lastStr);

						// Puts the cursor at the end of the restored text.
						mContent.setSelection(lastStr.length());
					}

				}else{

					isText =  true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mBar = (ProgressBar)findViewById(R.id.progressBar1);
	}

	private void initPopupWindow(){
		// Each tap on send builds a new focusable PopupWindow around the same inflated mPopupView.
		pwd = new PopupWindow(mPopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		// On older Android versions a PopupWindow needs a background drawable before an outside
		// touch or back press will dismiss it.
		pwd.setBackgroundDrawable(new BitmapDrawable());
		pwd.setAnimationStyle(R.style.popup_animation);
		pwd.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
		pwd.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				LayoutParams params = getWindow().getAttributes();
				params.alpha=1f;
				getWindow().setAttributes(params);
			}
		});
	}

	private void SaveThinking(){
		// Full-width digits become ASCII before saving, e.g. "３月" becomes "3月".
		content=mContent.getText().toString().replace("０", "0").replace("１","1")
		.replace("２","2").replace("３","3")
		.replace("４","4").replace("５","5")
		.replace("６", "6").replace("７","7")
		.replace("８","8").replace("９","9")
		.replace("、", "、");
				
		PlanItem pt=null;
		// Only an empty string is rejected here; text made only of spaces is still saved.
		if(TextUtils.isEmpty(content)){
			ToastUtil.toast(Utils.getAppString("content_is_null"));
		}else{
			try {
				if(flag==1){
					pt=new PlanItem();
					pt.id=id;
					pt.content=content;
					pt.username=DorvitoService.USER_NAME;
					PlanDAO.getInstance().updateAddtoEdit(pt);
				}else if(!TextUtils.isEmpty(todo_id)){
					pt=new PlanItem();
					pt.todo_id=todo_id;
					pt.content=content;
					pt.time=time;
					pt.username=DorvitoService.USER_NAME;
					pt.flag=2;
					PlanDAO.getInstance().updateEdit(pt);
				}else{
					pt=new PlanItem();
					pt.content=content;
					pt.username=DorvitoService.USER_NAME;
					pt.flag=1;
					// The token is the current epoch time in milliseconds, written as a decimal
					// string.
					pt.token=System.currentTimeMillis()+"";
					PlanDAO.getInstance().addNewtodo(pt);
					
					// Only the insert path sends this PLAN broadcast, limited to receivers holding
					// the permission named by the package name.
					Intent intent=new Intent("com.dorvito.action.PLAN");
					Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
				}
				// Every save that succeeds sends this change broadcast before returning RESULT_OK.
				Intent intent = new Intent(NEW_PLAN_CHANGE_ACTION);
				Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
				setResult(Activity.RESULT_OK);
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
			// Returns early because the save button sits in the main layout: pwd may never have
			// been created, and dismiss below would be called on null.
			SaveThinking();
			return;
			
		case R.id.item_friends_share:
			// The friends item passes scene 0 and the WeChat item passes scene 1 to ShareWX.
			setWeiXinShare(0,mContent.getText().toString());
			break;
		case R.id.item_weixin_share:
			setWeiXinShare(1, mContent.getText().toString());
			break;
		case R.id.item_dorvito_share: // logs in to IM, then BLCOMM_SET_INFO opens the share list
			DorvitoManager.shareLogin();
			break;
			
		}
		// Reached only from the three popup items, so pwd was created when the popup was shown.
		pwd.dismiss();
	}

	private void setWeiXinShare(int shareScene,String content) {
		
		// Trimming blocks shares that are only whitespace, unlike saving, which rejects only empty
		// text.
		if(TextUtils.isEmpty(content.trim())){
			ToastUtil.toast("分享内容不能为空!");
			
		}else{
			ShareWX shareWX = new ShareWX(this,this, title.getText().toString(), shareScene, content);
			shareWX.shareToWX();
		}	
		
	}

	@Override
	public void hideBar() {
		// Posting through runOnUiThread lets this callback run from any thread. displayBar sets
		// the visibility directly, so it must be called on the UI thread.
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
