package com.dorvito.function.goal;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.main.BaseActivity;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.IConnectionStatusCallback;
import com.dorvito.service.L;
import com.dorvito.util.DialogUtils;
import com.dorvito.util.PopuwindowUtils;
import com.dorvito.util.SortUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.BlView;
import com.dorvito.view.dialogeffects.NiftyDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoalActivity extends BaseActivity implements IConnectionStatusCallback{

	/// 目标列表
	
	public static final int RESULT_CODE = 200;
	private List<GoalItem> goals;
	private GoalAdapter adapter;
	private CheckBox check_all;//全部选择\取消按钮
	private LinearLayout editLayout;
	private TextView tv_remove;//删除按钮
	private TextView tv_cancel;//取消按钮
	private TextView tv_finish;
	private NiftyDialogBuilder dialogBuilder;
	/**
	 * Static, so each onCreate overwrites it for all instances; initData and the header check in
	 * initView read it.
	 */
	public static String username = DorvitoService.USER_NAME;
	/**
	 * Set true in onCreate and whenever a started screen returns, false when a goal's editor is
	 * opened and in onDestroy.
	 */
	public static boolean isOnLine = false;
	
	@BlView
	TextView titleView;
	ImageView img_back,menu,exit;
	@BlView
	ListView listView;
	@BlView
	TextView numView;
	
	//服务和回调
	private DorvitoService mService;
	ServiceConnection mServiceConnection = new ServiceConnection(){

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the binder to come from DorvitoService in this process.
			mService = ((DorvitoService.DorvitoBinder) service)
					.getService();
			mService.registerConnectionStatusCallback(GoalActivity.this);// 在onServiceConnected()中注册我们的状态变更接收器
			// Starts a goal sync as soon as the service is available, once per successful bind.
			mService.GoalSyn();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
		
	};
	//绑定服务
	private void bindXMPPService() {
		L.i(GoalActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, DorvitoService.class);
		mServiceIntent.setAction(TODO_ACTION);
		mServiceIntent.setAction(GOAL_ACTION);
		// BIND_AUTO_CREATE starts the service if it is not running; onServiceConnected arrives
		// later on the main thread.
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}
	//解绑
	private void unbindXMPPService() {
		try {
			if (mService != null)
				mService.unRegisterConnectionStatusCallback();
			// unbindService throws IllegalArgumentException when this connection is not bound,
			// which the catch turns into a log line.
			unbindService(mServiceConnection);
			L.i(GoalActivity.class, "[SERVICE] Unbind");
			
		} catch (IllegalArgumentException e) {
			L.e(GoalActivity.class, "Service wasn't bound!");
		}
	}
	/**
	 * 回调
	 */
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		// Reloads the list on every status change; connectedState and reason are not inspected.
		initData();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(GoalActivity.this);
		// With no extra, or an empty one, the list shows the goals of DorvitoService.USER_NAME.
		username=getIntent().getStringExtra("username");
		if(TextUtils.isEmpty(username))username=DorvitoService.USER_NAME;
		isOnLine=true;
		// Broadcasts and the service connection are both delivered on the main thread after
		// onCreate returns, so initView has already created the adapter that initData fills.
		registerReceiver();
		bindXMPPService();
		initView();
		initData();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isOnLine=false;
		unbindXMPPService();
		// Must receive the same receiver instance that registerReceiver registered in onCreate.
		unregisterReceiver(receiver);
	}
	private void initView(){
		setContentView(com.dorvito.R.layout.acti_abo);
		// 处理条目编辑布局
		editLayout = (LinearLayout) findViewById(R.id.editLayout);
		// 全选、取消
		check_all = (CheckBox) findViewById(R.id.check_all);
		check_all.setText(Utils.getAppString("toast_check_all"));
		check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// cancelClick also reaches this with false when it clears a checked
						// check_all.
						updateCheck(arg1);
					}
				});
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		tv_finish.setVisibility(View.GONE);

		// 删除
		tv_remove = (TextView) findViewById(R.id.tv_remove);
		tv_remove.setText(Utils.getAppString("toast_delete"));
		tv_remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean b = false;
						// Any checked item sets b to true; the loop does not stop early.
						for (int i = 0; i < adapter.getCount(); i++) {
							GoalItem item = adapter.getItem(i);
							if (item.checked)
								b = item.checked;
						}
						if (!b) {// 未选择条目操作结束
							ToastUtil.showShortToast(GoalActivity.this, Utils.getAppString("toast_no_check"));
						} else {// 选择后的条目做处理后操作结束
							dialogBuilder= NiftyDialogBuilder.getInstance(GoalActivity.this);
							DialogUtils.showRemoveDialog(GoalActivity.this,dialogBuilder,new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											for (int i = 0; i < adapter.getCount(); i++) {
												GoalItem item = adapter.getItem(i);
												if (item.checked) {
													// 删除上传，未上传
													if (item.flag == 1) {//本地数据直接删除
														GoalDAO.getInstance().delGoalForId(item.id);//利用id来删除
													} else {//服务端数据，标记后同步删除
														// Flag 3 hides the row from findAllGoals and makes
														// findGoalsForDel return it for the server-side
														// delete; updateFlag matches by goal_id, so every
														// row sharing that goal_id is marked.
														item.flag=3;//更新为删除
														GoalDAO.getInstance().updateFlag(item);
													}
												}
											}
											// Leaving edit mode reloads the list, so rows just
											// marked 3 disappear before GoalSyn runs on the bound
											// service.
											cancelClick();
											mService.GoalSyn();
											dialogBuilder.dismiss();
										}
									});
								}
							}
						});
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setText(Utils.getAppString("cancel"));
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelClick();
			}
		});
		adapter = new GoalAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick( AdapterView<?> parent, View view, int position, long id) {
						cancelClick();
						Intent intent = new Intent();
						GoalItem item = goals.get(position);
						intent.putExtra("content", adapter.getItem(position).content);//内容
						intent.putExtra("time", adapter.getItem(position).time);//更新时间
						intent.putExtra("goal_id", adapter.getItem(position).goal_id);
						intent.putExtra("id", adapter.getItem(position).id);//利用id来做标记
						intent.putExtra("flag", adapter.getItem(position).flag);
						intent.setClass(getApplicationContext(),NewGoalActivity.class);
						// Request code 1 is the only one onActivityResult reloads for, and only
						// with RESULT_OK.
						startActivityForResult(intent, 1);
						isOnLine = false;
					}
				});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						editLayout.setVisibility(View.VISIBLE);//长按item，显示编辑栏
						adapter.setShowCB(true);
						// Reloading rebuilds the items from the database, so earlier check states
						// are cleared and every row is redrawn with its checkbox.
						initData();
						return true;
					}
				});
		RelativeLayout barLayout = (RelativeLayout) findViewById(R.id.barLayout);
		TextView tvTitle = (TextView) barLayout.findViewById(R.id.tv_title);
		numView= (TextView) barLayout.findViewById(R.id.tv_left);
		tvTitle.setText(Utils.getAppString("target"));
		img_back= (ImageView) barLayout.findViewById(R.id.img_back);
		exit=(ImageView) barLayout.findViewById(R.id.exit);
		menu= (ImageView) barLayout.findViewById(R.id.memu);
		
		// When another user's goals are shown, the add and menu buttons are hidden and only back
		// remains.
		if(!DorvitoService.USER_NAME.equals(username)){
			exit.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
		}
		
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				cancelClick();
				Intent intent = new Intent();
				intent.setClass(GoalActivity.this,NewGoalActivity.class);
				// Request code 0 does not trigger a reload in onActivityResult.
				GoalActivity.this.startActivityForResult(intent, 0);
			}
		});
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The menu is built for DorvitoService.USER_NAME, not for the username shown.
				PopuwindowUtils.getPop(GoalActivity.this,menu,R.id.lv_target,DorvitoService.USER_NAME);
			}
		});
	}


	private void initData() {
		// A new list on each load; updateCheck and the item click read this field, so they work on
		// the latest load.
		goals = new ArrayList<GoalItem>();
		List<GoalItem> allGoals = new ArrayList<GoalItem>();
		allGoals = GoalDAO.getInstance().findAllGoals(username);//获取全部数据
		if(allGoals.size()>0){
			numView.setVisibility(View.VISIBLE);//显示条目数
			// For example, three rows give "[ 3 ]"; an empty result hides the counter instead.
			numView.setText("[ " + allGoals.size() + " ]");
		}else{
			numView.setVisibility(View.GONE);
		}
		goals = listSort(allGoals);//排序
		// Clearing before addAll keeps items from an earlier load out of the adapter.
		adapter.clear();
		adapter.addAll(goals);
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * 判断全选
	 * @param b
	 */
	private void updateCheck(boolean b) {
		// Sets checked on each loaded item, then re-adds them so every row's checkbox is redrawn
		// from the item state.
		for (int i = 0; i < goals.size(); i++) {
			if (b) {// 全选状态
				goals.get(i).checked = true;
			} else {
				goals.get(i).checked = false;
			}
		}
		adapter.clear();
		adapter.addAll(goals);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 返回选择按钮
	 */
	private void cancelClick(){
		check_all.setChecked(false);
		editLayout.setVisibility(View.GONE);
		adapter.setShowCB(false);
		initData();
	}
	
	public List<GoalItem> listSort(List<GoalItem> listItem) {
		// Exchange-sorts a copy in place: for three items it compares slots (0,1), (0,2) and
		// (1,2), swapping whenever SortUtils.singleSort(first, second) returns 1, which makes
		// n(n-1)/2 comparisons for n items.
		GoalItem[] array = listItem.toArray(new GoalItem[listItem.size()]);
		for (int i = 0; i < array.length - 1; i++)
			for (int j = i + 1; j < array.length; j++) {
				String pre = array[i].content;
				String next = array[j].content;
				// 汉字排序
				int isMax = SortUtils.singleSort(pre, next);
				if (isMax == 1) {
					GoalItem temp = array[i];
					array[i] = array[j];
					array[j] = temp;
				}
			}
		// Arrays.asList returns a fixed-size list backed by the array, so callers can replace
		// elements but not add or remove them.
		return Arrays.asList(array);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from a started screen marks the activity online again, whatever the request
		// or result code.
		isOnLine=true;
		if (requestCode == 1 && resultCode == RESULT_OK) {
			initData();
		} 
	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// True when either the Wi-Fi or the mobile network reports CONNECTED.
			return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED
					|| cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
	}


	/*
	 * 服务回调
	 */
	private BroadcastReceiver receiver;
	public static final String GOAL_ACTION = "com.dorvito.action.GOAL";
	public static final String TODO_ACTION="com.dorvito.action.TODO";
	/**
	 * 动态注册广播，收到后刷新列表
	 */
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				initData();
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(GoalActivity.TODO_ACTION);
		mFilter.addAction(GoalActivity.GOAL_ACTION);
		registerReceiver(receiver, mFilter);
	}



}
