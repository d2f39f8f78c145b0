/*
 * Shows the stored result items for one user as a sorted list, with an edit mode for bulk deletion
 * and ways to open or create an item in NewResultsActivity. Every refresh goes through initData,
 * which reloads from ResultsDao for the static username, sorts by content and refills the adapter.
 * Binding DorvitoService in onCreate registers this activity as the status callback and requests a
 * sync, and deletions request one too. Because initData touches views and the adapter, initView
 * must run before it.
 */
package com.dorvito.function.results;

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

/**
 * Lists the results stored for `username`. The list reloads on a RESULT_ACTION broadcast, on any
 * connection status change from DorvitoService, and after an opened item returns with RESULT_OK.
 */
public class ResultsActivity extends BaseActivity implements
		IConnectionStatusCallback {
	public static final String RESULT_ACTION = "com.dorvito.action.result_action";
	public static final int RESULT_CODE = 200;
	/**
	 * Static, so every instance shares it; set true on create and on return from an opened item,
	 * false while an item is open and after destroy.
	 */
	public static boolean isOnLine = false;
	/**
	 * Static and overwritten in onCreate, so the most recently created instance decides whose
	 * results every instance loads.
	 */
	public static String username = DorvitoService.USER_NAME;
	/**
	 * Sorted snapshot from the last initData; updateCheck iterates it and item clicks index it, so
	 * it must match the adapter's order.
	 */
	private List<ResultsItem> results;
	private ResultsAdapter adapter;
	private LinearLayout editLayout;
	private TextView tv_finish;
	private CheckBox check_all;
	private TextView tv_remove;
	private TextView tv_cancel;
	private NiftyDialogBuilder dialogBuilder;
	@BlView
	ListView listView;
	@BlView
	TextView numView, titleView;
	ImageView img_back, exit, menu;
	private DorvitoService mService;
	private BroadcastReceiver receiver;

	/**
	 * The delete confirmation calls mService directly, so it relies on this callback having run.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = ((DorvitoService.DorvitoBinder) service).getService();
			mService.registerConnectionStatusCallback(ResultsActivity.this);
			mService.ResultSyn();
		}

		public void onServiceDisconnected(ComponentName className) {
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};

	/**
	 * The bind intent carries RESULT_ACTION; BIND_AUTO_CREATE starts the service if needed, and
	 * adding the two flags equals OR-ing them because they are distinct bits.
	 */
	private void bindXMPPService() {
		L.i(ResultsActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, DorvitoService.class);
		mServiceIntent.setAction(RESULT_ACTION);
		bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE
				+ BIND_DEBUG_UNBIND);
	}

	/**
	 * unbindService throws IllegalArgumentException when the connection is not bound; catching it
	 * lets onDestroy go on to unregister the receiver.
	 */
	private void unbindXMPPService() {
		try {
			if (mService != null)
				mService.unRegisterConnectionStatusCallback();
			unbindService(mServiceConnection);
			L.i(ResultsActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(ResultsActivity.class, "Service wasn't bound!");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// A missing or empty extra falls back to the service's own user name.
		username = getIntent().getStringExtra("username");
		if (TextUtils.isEmpty(username))
			username = DorvitoService.USER_NAME;
		isOnLine = true;
		registerReceiver();
		bindXMPPService();
		// initView creates adapter and numView, which initData needs, so this order is required.
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isOnLine = false;
		unbindXMPPService();
		unregisterReceiver(receiver);
	}

	private void initView() {
		{
			setContentView(R.layout.acti_abo);
			editLayout = (LinearLayout) findViewById(R.id.editLayout);
			tv_finish = (TextView) findViewById(R.id.tv_finish);
			tv_finish.setText(Utils.getAppString("toast_completed"));
			tv_finish.setVisibility(View.GONE);
			check_all = (CheckBox) findViewById(R.id.check_all);
			check_all.setText(Utils.getAppString("toast_check_all"));
			check_all
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							updateCheck(isChecked);
						}
					});
			tv_remove = (TextView) findViewById(R.id.tv_remove);
			tv_remove.setText(Utils.getAppString("toast_delete"));
			tv_remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ends true if at least one item is checked.
					boolean checked = false;
					for (int i = 0; i < adapter.getCount(); i++) {
						ResultsItem item = adapter.getItem(i);
						if (item.checked) {
							checked = item.checked;
						}
					}
					if (!checked) {
						ToastUtil.showShortToast(ResultsActivity.this, Utils.getAppString("toast_no_check"));
					} else {
						dialogBuilder = NiftyDialogBuilder
								.getInstance(ResultsActivity.this);
						DialogUtils.showRemoveDialog(ResultsActivity.this,
								dialogBuilder, new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Checked items with flag 1 are deleted from ResultsDao
										// outright; any other checked item is kept with flag 3 and
										// written back. The list is then reloaded and a sync is
										// requested.
										for (int i = 0; i < adapter.getCount(); i++) {
											ResultsItem item = adapter
													.getItem(i);
											if (item.checked) {
												if (item.flag == 1) {
													ResultsDao.getInstance()
															.delResultForId(
																	item.id);
												} else {
													item.flag = 3;
													ResultsDao
															.getInstance()
															.updateFlag(
																	item);
												}
											}
										}
										cancelClick();
										mService.ResultSyn();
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
			adapter = new ResultsAdapter(getApplicationContext());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Leaves edit mode and reloads before reading the tapped item, so the extras
					// come from the freshly sorted list at the same position.
					cancelClick();
					Intent intent = new Intent();
					ResultsItem item = results.get(position);
					intent.putExtra("content",
							adapter.getItem(position).content);
					intent.putExtra("edit_time",
							adapter.getItem(position).edit_time);
					intent.putExtra("result_id",
							adapter.getItem(position).result_id);
					intent.putExtra("id",
							adapter.getItem(position).id);
					intent.putExtra("flag",
							adapter.getItem(position).flag);
					intent.setClass(getApplicationContext(),
							NewResultsActivity.class);
					// Request code 1 makes onActivityResult reload the list when the editor
					// returns RESULT_OK.
					startActivityForResult(intent, 1);
					isOnLine = false;
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Long press enters edit mode: the bar appears, rows get checkboxes, and the
					// reload forces every row to redraw with them.
					editLayout.setVisibility(View.VISIBLE);
					adapter.setShowCB(true);
					initData();
					return true;
				}
			});
			final RelativeLayout barLayout = (RelativeLayout) findViewById(R.id.barLayout);
			TextView tvTitle = (TextView) barLayout.findViewById(R.id.tv_title);
			numView = (TextView) barLayout.findViewById(R.id.tv_left);
			tvTitle.setText(Utils.getAppString("bolaaw_results"));
			img_back = (ImageView) barLayout.findViewById(R.id.img_back);
			exit = (ImageView) barLayout.findViewById(R.id.exit);
			menu = (ImageView) barLayout.findViewById(R.id.memu);
			// When another user's results are shown, the new-item and menu buttons are hidden.
			if(!DorvitoService.USER_NAME.equals(username))
			{
				exit.setVisibility(View.GONE);
				menu.setVisibility(View.GONE);	
			}
			img_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			exit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelClick();
					Intent intent = new Intent();
					intent.setClass(ResultsActivity.this,
							NewResultsActivity.class);
					// Request code 0 is not handled in onActivityResult, so returning from here
					// does not reload the list there.
					startActivityForResult(intent, 0);
				}
			});
			menu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopuwindowUtils.getPop(ResultsActivity.this, menu,
							R.id.lv_result, DorvitoService.USER_NAME);
				}
			});
		}
	}

	/**
	 * The count badge reads "[ n ]" and is hidden when n is 0; the sorted list then replaces the
	 * adapter's contents.
	 */
	private void initData() {
		results = new ArrayList<ResultsItem>();
		{
			List<ResultsItem> datas = ResultsDao.getInstance().findAllResults(
					username);
			if (datas.size() > 0) {
				numView.setVisibility(View.VISIBLE);
				numView.setText("[ " + datas.size() + " ]");
			} else {
				numView.setVisibility(View.GONE);
			}
			results = listSort(datas);
			adapter.clear();
			adapter.addAll(results);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets every item's checked field, then refills the adapter so getView reapplies item.checked
	 * to each visible checkbox.
	 */
	private void updateCheck(boolean flag) {
		for (int i = 0; i < results.size(); i++) {
			if (flag) {
				results.get(i).checked = true;
			} else {
				results.get(i).checked = false;
			}
		}
		adapter.clear();
		adapter.addAll(results);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Unchecking check_all, if it was checked, fires its listener, which clears every item's check
	 * before the reload.
	 */
	private void cancelClick() {
		check_all.setChecked(false);
		editLayout.setVisibility(View.GONE);
		adapter.setShowCB(false);
		initData();
	}

	/** 排序 */
	public List<ResultsItem> listSort(List<ResultsItem> listDate) {
		// Exchange sort in O(n²): for each i, any later item j for which SortUtils.singleSort(i's
		// content, j's content) returns 1 is swapped into slot i. With [A, B], a result of 1 gives
		// [B, A]; anything else leaves the order. For an empty or one-item list the outer loop
		// does not run. The result is a fixed-size list backed by the array.
		ResultsItem[] dates = listDate.toArray(new ResultsItem[listDate.size()]);
		for (int i = 0; i < (dates.length - 1); i++) {
			for (int j = i + 1; j < dates.length; j++) {
				String str_i = dates[i].content;
				String str_j = dates[j].content;
				if (SortUtils.singleSort(str_i, str_j) == 1) {
					ResultsItem temp = dates[i];
					dates[i] = dates[j];
					dates[j] = temp;
				}
			}
		}
		return Arrays.asList(dates);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Restored for every request code, undoing the false set when an item was opened.
		isOnLine = true;
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				initData();
			}
		}
	}

	/**
	 * True when either the Wi-Fi or the mobile network info reports CONNECTED.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED
				|| cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.getState() == NetworkInfo.State.CONNECTED;
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		initData();
	}

	private void registerReceiver() {
		// Registered in onCreate and unregistered in onDestroy; any RESULT_ACTION broadcast
		// reloads the list.
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				initData();
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(RESULT_ACTION);
		registerReceiver(receiver, mFilter);
	}
}
