/*
 * Shows one user's saved entries from ThinkingDAO in a list, and lets the user open, add or
 * batch-delete them. onCreate resolves the static username, registers a broadcast receiver, binds
 * DorvitoService, builds the views and loads the data. initData is the single reload path, reached
 * from the receiver, the service's connection callback, edit-mode changes and a successful edit
 * result. Deletion works on the local table: checked rows are removed or flagged, then the service
 * is asked to sync. isOnLine is set true in onCreate and after a successful edit result, and false
 * when a list item opens the editor and in onDestroy.
 */
package com.dorvito.function.thinking;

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

public class ThinkingActivity extends BaseActivity implements IConnectionStatusCallback {
	public static final String THINKING_ACTION = "com.dorvito.action.THINKING";
	public static final String THINKING12_ACTION = "com.dorvito.action.THINKING12";
	/**
	 * Static, so the value is shared by every instance; onCreate overwrites it from the intent
	 * extra and falls back to DorvitoService.USER_NAME when the extra is null or empty.
	 */
	public static String username = DorvitoService.USER_NAME;
	public static boolean isOnLine = false;
	public static final int RESULT_CODE = 200;
	ImageView exit;
	ImageView img_back;
	ImageView menu;// 菜单
	@BlView
	TextView titleView;
	@BlView
	TextView numView;
	@BlView
	ListView listView;// 列表
	private LinearLayout editLayout;
	private DorvitoService mService;
	private ThinkAdapter adapter;
	/**
	 * Sorted list last loaded by initData; its items are the same objects handed to the adapter,
	 * so the checked flags set on them are what the delete button later reads through
	 * adapter.getItem.
	 */
	private List<ThinkingItem> Thinkings;
	private TextView tv_finish;
	private CheckBox check_all;
	private TextView tv_remove;
	private NiftyDialogBuilder dialogBuilder;
	private TextView tv_cancel;
	private BroadcastReceiver receiver;
	private String del_thinki_id = "";
	/**
	 * Callbacks arrive on the main thread after bindService; on connect the activity registers
	 * itself for connection status changes, each of which reloads the list, and starts a
	 * ThinkingSyn.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((DorvitoService.DorvitoBinder) service).getService();
			mService.registerConnectionStatusCallback(ThinkingActivity.this);
			mService.ThinkingSyn();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};

	/** BINDING */
	private void bindXMPPService() {
		L.i(ThinkingActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, DorvitoService.class);
		mServiceIntent.setAction(THINKING_ACTION);
		mServiceIntent.setAction(THINKING12_ACTION);
		// The two flags are distinct bits, so adding them equals OR-ing them; BIND_AUTO_CREATE
		// starts the service if it is not already running.
		bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE + BIND_DEBUG_UNBIND);
	}

	private void unbindXMPPService() {
		try {
			// unbindService throws IllegalArgumentException when this connection is not bound;
			// catching and logging it lets onDestroy go on to unregister the receiver.
			unbindService(mServiceConnection);
			L.i(ThinkingActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(ThinkingActivity.class, "Service wasn't bound!");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// username must be set before initView and initData, which hide controls and query entries
		// by it; initView must also precede initData, which fills numView and the adapter built
		// there.
		username = this.getIntent().getStringExtra("username");
		if (TextUtils.isEmpty(username)) {
			username = DorvitoService.USER_NAME;
		}
		isOnLine = true;
		registerReceiver();
		bindXMPPService();
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isOnLine = false;
		if (mService != null) {
			mService.unRegisterConnectionStatusCallback();
		}
		unbindXMPPService();
		// Matches the registerReceiver call made in onCreate.
		unregisterReceiver(receiver);
	}

	@SuppressWarnings("unused")
	private void initView() {
		setContentView(R.layout.acti_abo);
		editLayout = (LinearLayout) findViewById(R.id.editLayout);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		tv_finish.setText(Utils.getAppString("toast_completed"));
		tv_finish.setVisibility(View.GONE);
		check_all = (CheckBox) findViewById(R.id.check_all);
		check_all.setText(Utils.getAppString("toast_check_all"));
		check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				updateCheck(isChecked);
			}
		});
		tv_remove = (TextView) findViewById(R.id.tv_remove);
		tv_remove.setText(Utils.getAppString("toast_delete"));
		tv_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checked ends true if any item is checked, since it is only ever assigned from an
				// item whose flag is true.
				boolean checked = false;
				for (int i = 0; i < adapter.getCount(); i++) {
					ThinkingItem temp = adapter.getItem(i);
					if (temp.checked) {
						checked = temp.checked;
					}
				}
				if (!checked) {
					ToastUtil.showShortToast(ThinkingActivity.this, Utils.getAppString("toast_no_check"));
				} else {
					dialogBuilder = NiftyDialogBuilder.getInstance(ThinkingActivity.this);
					DialogUtils.showRemoveDialog(ThinkingActivity.this, dialogBuilder, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Rows with flag 1 are deleted from the table outright; every other
							// checked row gets flag 3, which findAllThinkings filters out, so the
							// row stays in the table for ThinkingSyn. updateFlag matches on
							// thinking_id, so all rows sharing that value are flagged.
							for (int i = 0; i < adapter.getCount(); i++) {
								ThinkingItem temp = adapter.getItem(i);
								if (temp.checked) {
									if (temp.flag == 1) {
										ThinkingDAO.getInstance().delThinkingForId(temp.id);
									} else {
										temp.flag = 3;
										ThinkingDAO.getInstance().updateFlag(temp);
									}
								}
							}
							// cancelClick leaves edit mode and reloads, so deleted and flagged
							// rows leave the list before the sync is requested.
							cancelClick();
							mService.ThinkingSyn();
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
		adapter = new ThinkAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// cancelClick leaves edit mode and rebuilds the adapter through initData before
				// the tapped position is read back from it.
				cancelClick();
				// 获取要编辑的日记，并进行页面跳转
				Intent intent = new Intent();
				ThinkingItem thinking = Thinkings.get(position);
				// The editor receives the row's local id and flag along with its content, time and
				// thinking_id; request code 1 lets onActivityResult tell an edit apart from a new
				// entry.
				intent.putExtra("content", adapter.getItem(position).content);
				intent.putExtra("time", adapter.getItem(position).time);
				intent.putExtra("thinking_id", adapter.getItem(position).thinking_id);
				intent.putExtra("id", adapter.getItem(position).id);
				intent.putExtra("flag", adapter.getItem(position).flag);
				intent.setClass(getApplicationContext(), NewthinkingActivity.class);

				// NewthinkingActivity sets it back when it closes, whatever its result.
				isOnLine = false;
				startActivityForResult(intent, 1);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press on any row enters edit mode: the bottom bar and checkboxes appear,
				// and initData reloads fresh items, so every entry starts unchecked.
				editLayout.setVisibility(View.VISIBLE);
				adapter.setShowCB(true);
				initData();
				return true;
			}
		});
		RelativeLayout barLayout = (RelativeLayout) findViewById(R.id.barLayout);
		TextView tvTitle = (TextView) barLayout.findViewById(R.id.tv_title);
		numView = (TextView) barLayout.findViewById(R.id.tv_left);
		tvTitle.setText(Utils.getAppString("bolaaw_inspiration"));
		img_back = (ImageView) barLayout.findViewById(R.id.img_back);
		exit = (ImageView) barLayout.findViewById(R.id.exit);
		menu = (ImageView) barLayout.findViewById(R.id.memu);
		// When viewing another user's entries, the write and menu buttons are hidden.
		if (!DorvitoService.USER_NAME.equals(username)) {
			exit.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
		}
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// 写日记
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelClick();
				Intent intent = new Intent();
				intent.setClass(ThinkingActivity.this, NewthinkingActivity.class);
				// Request code 0 is not handled in onActivityResult, so a new entry appears only
				// through a later initData call from another path.
				startActivityForResult(intent, 0);
			}
		});
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				PopuwindowUtils.getPop(ThinkingActivity.this, menu, R.id.lv_Sentiment, DorvitoService.USER_NAME);
			}
		});
	}

	private void initData() {
		// Rebuilds everything from the database on each call, discarding earlier item objects and
		// their checked states.
		Thinkings = new ArrayList<ThinkingItem>();
		List<ThinkingItem> listTemp = new ArrayList<ThinkingItem>();
		listTemp = ThinkingDAO.getInstance().findAllThinkings(username);
		// 日记数
		if (listTemp.size() > 0) {
			numView.setVisibility(View.VISIBLE);
			numView.setText("[ " + listTemp.size() + " ]");
		} else {
			numView.setVisibility(View.GONE);
		}
		Thinkings = listSort(listTemp);
		adapter.clear();
		adapter.addAll(Thinkings);
		adapter.notifyDataSetChanged();
	}

	private void updateCheck(boolean b) {
		for (int i = 0; i < Thinkings.size(); i++) {
			if (b) {
				Thinkings.get(i).checked = true;
			} else {
				Thinkings.get(i).checked = false;
			}
		}
		adapter.clear();
		adapter.addAll(Thinkings);
		adapter.notifyDataSetChanged();
	}

	private void cancelClick() {
		// If check_all was ticked, setChecked(false) fires its listener, which clears checked on
		// the current items before initData replaces them.
		check_all.setChecked(false);
		editLayout.setVisibility(View.GONE);
		adapter.setShowCB(false);
		initData();
	}

	/**
	 * Exchange sort in O(n²): for each slot i it compares the current occupant's content with
	 * every later item and swaps when SortUtils.singleSort returns 1, so the final order is
	 * whatever that comparison defines. The number values from findAllThinkings stay with their
	 * items, so after sorting they need not run in order.
	 */
	public List<ThinkingItem> listSort(List<ThinkingItem> list) {
		ThinkingItem[] users = list.toArray(new ThinkingItem[list.size()]);
		for (int i = 0; i < users.length - 1; i++) {
			for (int j = i + 1; j < users.length; j++) {
				String str_i = users[i].content;
				String str_j = users[j].content;
				if (SortUtils.singleSort(str_i, str_j) == 1) {
					ThinkingItem temp = users[i];
					users[i] = users[j];
					users[j] = temp;
				}
			}
		}
		// Arrays.asList gives a fixed-size list backed by the array; setting fields on its items
		// works, but adding or removing elements throws.
		return Arrays.asList(users);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an edit opened from a list item (request code 1) that returns RESULT_OK reloads and
		// sets isOnLine back to true.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			initData();
			isOnLine = true;
		}
	}

	/** 判断是否有网络 */
	@SuppressWarnings("unused")
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// True when either Wi-Fi or mobile data reports CONNECTED.
		return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED || cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		// Both arguments are ignored; any status change simply reloads the list.
		initData();
	}

	/** 注册所有的广播 */
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Either action reloads the list from the database; the intent's contents are not
				// read.
				initData();
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(THINKING_ACTION);
		mFilter.addAction(THINKING12_ACTION);
		registerReceiver(receiver, mFilter);
	}
}
