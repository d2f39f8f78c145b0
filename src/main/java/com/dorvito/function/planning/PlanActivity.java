package com.dorvito.function.planning;

import android.app.Activity;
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
import com.dorvito.function.results.ResultsDao;
import com.dorvito.function.results.ResultsItem;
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

public class PlanActivity extends BaseActivity implements
		IConnectionStatusCallback {
	/**
	 * Static and shared: true from onCreate until onDestroy, but set false while the edit screen
	 * opened from a row is in front, and set true again in onActivityResult.
	 */
	public static boolean isOnLine = false;
	public static final String TODO_ACTION = "com.dorvito.action.TODO";
	public static final String PLAN_ACTION = "com.dorvito.action.PLAN";
	private BroadcastReceiver receiver;

	private String del_todoi_id = "";

	public static final int RESULT_CODE = 200;
	/**当前用户名*/
	public static String username = DorvitoService.USER_NAME;

	/**listView*/
	@BlView
	ListView listView;
	@BlView
	TextView titleView;
	@BlView
	TextView numView;

	ImageView img_back;
	ImageView exit;
	ImageView menu;

	private TextView tv_finish;
	private TextView tv_remove;
	private TextView tv_cancel;
	private NiftyDialogBuilder dialogBuilder;

	private LinearLayout editLayout;

	private PlanAdapter adapter;

	private List<PlanItem> todos;

	private CheckBox check_all;

	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected, so every use below
	 * checks it first.
	 */
	private DorvitoService mService;

	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((DorvitoService.DorvitoBinder) service).getService();
			// Makes connectionStatusChanged fire on this activity, which reloads the list.
			mService.registerConnectionStatusCallback(PlanActivity.this);

			// Starts a plan sync as soon as the binding exists, so the list can be refreshed from
			// the service side.
			mService.PlanSyn();
		}

		public void onServiceDisconnected(ComponentName name) {
			// Android calls onServiceDisconnected only when the service is lost, not on a normal
			// unbind, which is why onDestroy also unregisters the callback.
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};

	/**
	 * Binds XMPP Service
	 */
	private void bindXMPPService() {
		L.i(PlanActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, DorvitoService.class);
		mServiceIntent.setAction(TODO_ACTION);
		mServiceIntent.setAction(PLAN_ACTION);
		// The two flags occupy distinct bits, so adding them equals OR-ing them; BIND_AUTO_CREATE
		// starts the service if it is not running.
		bindService(mServiceIntent, this.mServiceConnection,
				Context.BIND_DEBUG_UNBIND + Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbinds XMPP Service
	 */
	private void unbindXMPPService() {
		try {
			unbindService(this.mServiceConnection);
			L.i(PlanActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			// unbindService throws IllegalArgumentException when the connection was never bound;
			// it is caught so onDestroy can still go on to unregister the receiver.
			L.e(PlanActivity.class, "Service wasn't bound!");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);

		// The static username is overwritten on every create; a missing or empty extra falls back
		// to the service's own user, so the list shown may belong to another user.
		username = getIntent().getStringExtra("username");
		if (TextUtils.isEmpty(username)) {
			username = DorvitoService.USER_NAME;
		}

		isOnLine = true;

		// The receiver and the service binding are set up before initView, but their callbacks
		// only run later on the main thread, by which time the adapter and views exist.
		registerReceiver();
		bindXMPPService();

		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isOnLine = false;
		// Removes the callback before unbinding, since unbinding alone does not trigger
		// onServiceDisconnected.
		if (mService != null) {
			mService.unRegisterConnectionStatusCallback();
		}
		unbindXMPPService();
		unregisterReceiver(receiver);

	}

	private void initView() {
		setContentView(R.layout.acti_abo);

		editLayout = (LinearLayout) findViewById(R.id.editLayout);
		check_all = (CheckBox)findViewById(R.id.check_all);
		check_all.setText(Utils.getAppString("toast_check_all"));
		check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				updateCheck(isChecked);
			}
		});

		tv_finish = (TextView)findViewById(R.id.tv_finish);
		tv_finish.setText(Utils.getAppString("toast_completed"));
		tv_finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The flag is only ever set to true, so after the loop it is true if at least one
				// row is checked.
				boolean checked = false;
				for (int i = 0; i < adapter.getCount(); i++) {
					PlanItem item = adapter.getItem(i);
					if (item.checked) {
						checked = item.checked;
					}
				}
				if (checked == false) {
					ToastUtil.showShortToast(PlanActivity.this, Utils.getAppString("toast_no_check"));
					return;
				} else {
					dialogBuilder = NiftyDialogBuilder.getInstance(PlanActivity.this);
					DialogUtils.showFinishDialog(PlanActivity.this, dialogBuilder, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Runs in the dialog's confirm handler, so the checked flags are read
							// at the moment of confirmation, not when the dialog opened.
							for (int i = 0; i < adapter.getCount(); i++) {
								PlanItem item = adapter.getItem(i);
								if (item.checked) {

										ResultsItem resultItem = new ResultsItem();
										resultItem.content = item.content;
										resultItem.username = DorvitoService.USER_NAME;
										resultItem.flag =1;
										resultItem.action = "FromPLAN";
										//添加到出结果功能
										ResultsDao.getInstance().addNewResult(resultItem);

									// Items with flag 1 are deleted from the database at once; any
									// other flag is changed to 3 and saved through updateFlag.
									if (item.flag == 1) {
										PlanDAO.getInstance().deltodoForId(item.id);//直接删除
									}else {
										item.flag=3;
										PlanDAO.getInstance().updateFlag(item);
									}

								}
							}
							//发送广播
							Intent intent = new Intent("com.dorvito.action.result_action");
							// The second argument is a receiver permission, so only receivers
							// holding the permission named by the package name get the result
							// broadcast.
							Utils.getContext().sendBroadcast(intent,Utils.getPackegeName());

							// cancelClick leaves selection mode and reloads from PlanDAO, so
							// deleted rows disappear and flag changes show.
							cancelClick();

							if (mService != null) {
								mService.PlanSyn();
							}

							dialogBuilder.dismiss();
						}
					});

				}
			}
		});



		tv_remove = (TextView)findViewById(R.id.tv_remove);
		tv_remove.setText(Utils.getAppString("toast_delete"));
		tv_remove.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean checked = false;
				for (int i = 0; i < adapter.getCount(); i++) {
					PlanItem item = adapter.getItem(i);
					if (item.checked) {
						checked = item.checked;
					}
				}
				if (checked == false) {
					ToastUtil.showShortToast(PlanActivity.this, Utils.getAppString("toast_no_check"));
					return;
				} else {
					dialogBuilder = NiftyDialogBuilder.getInstance(PlanActivity.this);
					DialogUtils.showRemoveDialog(PlanActivity.this, dialogBuilder, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							for (int i = 0; i < adapter.getCount(); i++) {
								PlanItem item = adapter.getItem(i);
								if (item.checked) {
									if (item.flag == 1) {
										// Same split as the completion path, without adding a
										// results entry.
										PlanDAO.getInstance().deltodoForId(item.id);//直接删除
									}else {
										item.flag=3;
										PlanDAO.getInstance().updateFlag(item);
									}
								}
							}
							cancelClick();
							if (mService != null) {
								mService.PlanSyn();
							}

							dialogBuilder.dismiss();
						}
					});
				}
			}
		});



		tv_cancel = (TextView)findViewById(R.id.tv_cancel);
		tv_cancel.setText(Utils.getAppString("cancel"));
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cancelClick();

			}
		});





		adapter = new PlanAdapter(getApplicationContext());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				cancelClick();

				Intent intent = new Intent();
				PlanItem item = todos.get(position);
				intent.putExtra("content", adapter.getItem(position).content);
				intent.putExtra("time", adapter.getItem(position).time);
				intent.putExtra("todo_id", adapter.getItem(position).todo_id);
				intent.putExtra("id", adapter.getItem(position).id);
				intent.putExtra("flag", adapter.getItem(position).flag);
				intent.setClass(
						getApplicationContext(),
						NewPlanActivity.class);

				// Request code 1 is the one onActivityResult reloads for; isOnLine is cleared
				// while the edit screen is shown.
				startActivityForResult(intent, 1);
				isOnLine = false;
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {

				// Rebuilding the list through initData makes the rows redraw with checkboxes
				// visible.
				editLayout.setVisibility(View.VISIBLE);
				adapter.setShowCB(true);
				initData();
				return true;
			}
		});

		// 标题
		RelativeLayout barLayout = (RelativeLayout) findViewById(R.id.barLayout);
		TextView tv_title =(TextView)barLayout.findViewById(R.id.tv_title);
		numView =(TextView)barLayout.findViewById(R.id.tv_left);
		tv_title.setText(Utils.getAppString("plan"));

		img_back = (ImageView) barLayout.findViewById(R.id.img_back);
		exit = (ImageView) barLayout.findViewById(R.id.exit);
		menu = (ImageView) barLayout.findViewById(R.id.memu);

		// Creating a new plan and the menu are offered only when viewing the service's own user.
		if (!DorvitoService.USER_NAME.equals(username)) {
			exit.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
		}

		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PlanActivity.this.finish();

			}
		});

		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cancelClick();
				Intent intent = new Intent();
				intent.setClass(PlanActivity.this, NewPlanActivity.class);
				// Request code 0 is not handled in onActivityResult, so this result does not
				// reload the list there.
				startActivityForResult(intent, 0);

			}
		});

		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PopuwindowUtils.getPop(PlanActivity.this, menu, R.id.lv_todo, DorvitoService.USER_NAME);
			}
		});

	}

	private void initData() {
		todos = new ArrayList<PlanItem>();
		List<PlanItem> todos_list = new ArrayList<PlanItem>();
		todos_list = PlanDAO.getInstance().findAlltodos(username);

		if (todos_list.size() > 0) {
			String fotmat = "[ ";
			numView.setVisibility(View.VISIBLE);
			// For example, three items show "[ 3 ]"; an empty list hides the counter.
			numView.setText(fotmat + todos_list.size() + " ]");

		} else {
			numView.setVisibility(View.GONE);

		}
		todos = listSort(todos_list);
		adapter.clear();
		adapter.addAll(todos);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 全体选择
	 * @param b
	 */
	private void updateCheck(boolean b){
		// Changes the shared items in place, then re-adds the same list to the adapter so the rows
		// redraw with the new states.
		for (int i = 0; i < todos.size(); i++) {

			if (b) {
				todos.get(i).checked = true;
			} else {
				todos.get(i).checked = false;
			}
		}
		adapter.clear();
		adapter.addAll(todos);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 取消点击
	 */
	private void cancelClick()
	{
		// If the box was checked, unchecking it fires updateCheck(false) before the reload.
		check_all.setChecked(false);
		editLayout.setVisibility(View.GONE);
		adapter.setShowCB(false);
		initData();//删除后刷新出来
	}

	/**
	 * 冒泡排序法
	 *
	 * @param list
	 * @return
	 */
	public List<PlanItem> listSort(List<PlanItem> list)
	{
		PlanItem temp = null;
		// Sorts a copy in array form: each position i is compared with every later j and swapped
		// whenever SortUtils.singleSort returns 1.
		PlanItem[] source = list.toArray(new PlanItem[list.size()]);
		for (int i = 0; i < source.length - 1; i++) {
			for (int j = i + 1; j < source.length; j++) {
				String str_i = source[i].content;
				String str_j = source[j].content;
				int a = SortUtils.singleSort(str_i,str_j);
				if (a == 1) {
					temp = source[i];
					source[i] = source[j];
					source[j] = temp;
				}
			}
		}
		// Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
		// remove items from the result.
		list = Arrays.asList(source);
		return list;
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set true for any returning request; only a code-1 result that reports RESULT_OK triggers
		// a reload.
		isOnLine = true;
		switch (requestCode) {
			case 1:
				if (resultCode == Activity.RESULT_OK) {
					initData();
				}
				break;
		}

	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// True when either the Wi-Fi or the mobile network reports CONNECTED.
		return connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED
				|| connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		// Ignores the state and reason; any status change simply reloads the list from PlanDAO.
		initData();
	}

	private void registerReceiver()
	{
		receiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				initData();
			}
		};

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(TODO_ACTION);
		mFilter.addAction(PLAN_ACTION);

		registerReceiver(receiver, mFilter);
	}

}
