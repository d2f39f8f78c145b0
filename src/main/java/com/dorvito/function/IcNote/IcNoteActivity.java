/*
 * Shows one user's notes, read from IcNoteDAO, sorted by content and displayed through
 * IcNoteAdapter. initData reloads the list from the DAO, and it runs at start, on leaving
 * selection mode, on ICNOTE broadcasts, on any connection status change and when an edit returns
 * OK. A long press turns on a selection mode in which checked notes are deleted locally or flagged
 * for removal on the server, and then DorvitoService.IcNoteSyn is asked to sync. Tapping a note
 * hands its fields to NewIcNoteActivity for editing. The service is bound in onCreate so it can
 * sync and report status, and it is unbound in onDestroy.
 */
package com.dorvito.function.IcNote;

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
import com.dorvito.util.SortUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.BlView;
import com.dorvito.view.dialogeffects.NiftyDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IcNoteActivity extends BaseActivity implements
		IConnectionStatusCallback {
	/**
	 * Either action broadcast makes the registered receiver reload the list.
	 */
	public static final	String ICNOTE_ACTION = "com.dorvito.action.ICNOTE";
	public static final	String ICNOTE12_ACTION = "com.dorvito.action.ICNOTE12";
	private String del_thinki_id = "";
	private List<IcNoteItem> icNotes;
	private IcNoteAdapter adapter;
	private BroadcastReceiver receiver;
	public static final int RESULT_CODE = 200;
	/**
	 * True while this list is in front. It is cleared in onDestroy and while a note is open for
	 * editing, and set again when that edit returns.
	 */
	public static boolean isOnLine = false;

	/**
	 * onCreate replaces this shared value with the "username" extra, or with
	 * DorvitoService.USER_NAME when that extra is empty.
	 */
	public static String username = DorvitoService.USER_NAME;
	@BlView
	ListView listView;
	@BlView
	TextView titleView, numView;
	private LinearLayout editLayout;
	private TextView tv_finish, tv_remove, tv_cancel;
	private CheckBox check_all;
	private DorvitoService mService;
	private NiftyDialogBuilder dialogBuilder;
	ImageView 			exit,menu;
	ImageView			img_back;
	
	
	/**
	 * Once bound, the activity registers for status callbacks and starts a note sync right away,
	 * so the list is refreshed as soon as the service is reachable.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((DorvitoService.DorvitoBinder) service).getService();
			mService.registerConnectionStatusCallback(IcNoteActivity.this);

			mService.IcNoteSyn();
		}

		public void onServiceDisconnected(ComponentName name) {
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};
	
	private void bindXMPPService() {
		L.i(IcNoteActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, DorvitoService.class);
		mServiceIntent.setAction(ICNOTE_ACTION);
		mServiceIntent.setAction(ICNOTE12_ACTION);
		// BIND_AUTO_CREATE starts the service if it is not already running.
		bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}
	/**
	 * unbindService throws IllegalArgumentException when the connection was never bound; catching
	 * it keeps onDestroy from crashing.
	 */
	private void unbindXMPPService() {
		try {
			if (mService != null)
				mService.unRegisterConnectionStatusCallback();
			unbindService(mServiceConnection);
			L.i(IcNoteActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(IcNoteActivity.class, "Service wasn't bound!");
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		username = getIntent().getStringExtra("username");
		if (TextUtils.isEmpty(username)) {
			username = DorvitoService.USER_NAME;
		}
		// The user name must be settled above, because this call, the DAO queries and the
		// title-bar buttons all depend on it.
		IcNoteManager.getInstance().getIcNotes(username);
		isOnLine = true;

		registerReceiver();
		bindXMPPService();
		// initView has to run before initData, because initData fills the adapter and numView that
		// initView creates.
		initView();
		initData();
	}

	protected void onDestroy() {
		super.onDestroy();
		isOnLine = false;
		unbindXMPPService();
		unregisterReceiver(receiver);

	}

	private void initView() {
		setContentView(R.layout.acti_abo);
		editLayout = (LinearLayout) findViewById(R.id.editLayout);

		tv_finish = (TextView) findViewById(R.id.tv_finish);
		tv_finish.setText(Utils.getAppString("toast_completed"));
		tv_finish.setVisibility(View.GONE);

		check_all = (CheckBox) findViewById(R.id.check_all);
		check_all.setText(Utils.getAppString("toast_check_all"));
		check_all
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton cb,
							boolean isChecked) {
						updateCheck(isChecked);
					}
				});

		tv_remove = (TextView) findViewById(R.id.tv_remove);
		tv_remove.setText(Utils.getAppString("toast_delete"));
		tv_remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 判断是否有选中的条目，有，就创建提示，没有则提示
				boolean checked = false;
				for (int i = 0; i < adapter.getCount(); i++) {
					IcNoteItem item = adapter.getItem(i);
					if (item.checked) {
						checked = item.checked;
					}
				}
				if (!checked) {
					ToastUtil.showShortToast(IcNoteActivity.this,
							Utils.getAppString("toast_no_check"));
				} else {
          // The confirm dialog's click handler does the deleting, so nothing changes if the user
          // backs out.
          dialogBuilder = NiftyDialogBuilder.getInstance(IcNoteActivity.this);
          DialogUtils.showRemoveDialog(IcNoteActivity.this,
              dialogBuilder,
              new View.OnClickListener() {
                public void onClick(View v) {
                  // 删除选中的记事条目
                  for (int i = 0; i< adapter.getCount(); i++){
                    IcNoteItem item = adapter.getItem(i);
                    // Only the checked flag is read here; it was set by the row checkboxes or by
                    // select-all on the same item objects.
                    if (item.checked) {
											//删除本地
											if (item.flag==1){
												IcNoteDAO.getInstance().delIcNoteForId(item.id);
											}else {
												//标记为待删除，同步时删除服务器
												item.flag=3;
												IcNoteDAO.getInstance().updateFlag(item);
											}
										}
                  }
                  // Leaves selection mode and reloads from the DAO before the sync is requested,
                  // so the list shows the database after the deletes.
                  cancelClick();
                  mService.IcNoteSyn();
                  dialogBuilder.dismiss();
                }
              });
				}
			}
		});
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setText(Utils.getAppString("cancel"));
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelClick();
			}
		});

		adapter = new IcNoteAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		// 短按，跳转到编辑记事
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Leaves selection mode, so an open checkbox view is not carried into the editor.
				cancelClick();
				Intent intent = new Intent();
				IcNoteItem item = adapter.getItem(position);
				intent.putExtra("content", item.content);
				intent.putExtra("author", item.author);
				intent.putExtra("create_time", item.create_time);
				intent.putExtra("edit_time", item.edit_time);
				intent.putExtra("ic_note_id", item.ic_note_id);
				intent.putExtra("id", item.id);
				intent.putExtra("flag", item.flag);
				intent.setClass(getApplicationContext(), NewIcNoteActivity.class);
				// Request code 1 marks an edit of an existing note; onActivityResult reloads and
				// sets isOnLine back only for this code with RESULT_OK.
				isOnLine = false;
				startActivityForResult(intent, 1);
			}
		});

		// 长按，显示选择框
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows read showCB only when they are drawn, so initData is called to rebuild them
				// with checkboxes visible.
				editLayout.setVisibility(View.VISIBLE);
				adapter.setShowCB(true);
				initData();
				return true;
			}
		});

		// 初始化标题栏

		RelativeLayout barLayout = (RelativeLayout) findViewById(R.id.barLayout);
		TextView tvTitle = (TextView) barLayout.findViewById(R.id.tv_title);
		numView = (TextView) barLayout.findViewById(R.id.tv_left);
		tvTitle.setText(Utils.getAppString("bolaaw_ic_note"));
		
		img_back = (ImageView) barLayout.findViewById(R.id.img_back);
		exit = (ImageView) barLayout.findViewById(R.id.exit);
		menu = (ImageView) barLayout.findViewById(R.id.memu);
		
		//初始化功能按钮
		if (DorvitoService.USER_NAME.equals(username)) {
			exit.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
		} else {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			lp.rightMargin=15;
			exit.setLayoutParams(lp);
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
				intent.setClass(IcNoteActivity.this, NewIcNoteActivity.class);
				// Request code 0 is not handled in onActivityResult; the list was already reloaded
				// by cancelClick just before launch.
				startActivityForResult(intent, 0);
			}
		});
		menu.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
          }
		});
	}

	/**
	 * Shows the count as "[ n ]", for example "[ 3 ]" for three notes, and hides it when the user
	 * has none. The adapter is then cleared and refilled with the sorted list.
	 */
	private void initData() {
		icNotes = new ArrayList<IcNoteItem>();
		List<IcNoteItem> flags = new ArrayList<IcNoteItem>();
		flags = IcNoteDAO.getInstance().findAllIcNotes(
				username);

		if (flags.size() > 0)// 有记事，显示数量
		{
			numView.setVisibility(View.VISIBLE);
			numView.setText("[ " + flags.size() + " ]");
		} else {
			numView.setVisibility(View.GONE);
		}

		icNotes = flags;
		icNotes = listSort(icNotes);

		adapter.clear();
		adapter.addAll(icNotes);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Sets checked on every loaded item. These are the same objects the adapter holds, so
	 * re-adding them redraws each row's checkbox in the new state.
	 */
	private void updateCheck(boolean isChecked) {
		for (int i = 0; i < icNotes.size(); i++) {
			if (isChecked) {
				icNotes.get(i).checked = true;
			} else {
				icNotes.get(i).checked = false;
			}
		}
		adapter.clear();
		adapter.addAll(icNotes);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Resets select-all first; its listener clears every item's checked flag before the list is
	 * reloaded.
	 */
	private void cancelClick() {
		check_all.setChecked(false);
		editLayout.setVisibility(View.GONE);
		adapter.setShowCB(false);
		initData();
	}
	
	/**
	 * Exchange sort over a copy of the list, O(n²) comparisons: items i and j swap whenever
	 * SortUtils.singleSort(content_i, content_j) returns 1. If 1 means the first belongs after the
	 * second, then [C, A, B] becomes [A, C, B] when i=0 and [A, B, C] when i=1.
	 */
	public List<IcNoteItem> listSort(List<IcNoteItem> list) {
		IcNoteItem[] idDates = list.toArray(new IcNoteItem[list.size()]);
		IcNoteItem id = null;
		for (int i = 0; i < idDates.length - 1; i++) {
			for (int j = i + 1; j < idDates.length; j++) {
				String str_i = idDates[i].content;
				String str_j = idDates[j].content;
				// 根据内容判断两条记事的先后
				if (SortUtils.singleSort(str_i, str_j) == 1) {
					id = idDates[i];
					idDates[i] = idDates[j];
					idDates[j] = id;
				}
			}
		}
		// Arrays.asList gives a fixed-size list backed by the array, so icNotes can have its items
		// changed but not have items added or removed.
		List<IcNoteItem> icNoteItems = Arrays.asList(idDates);
		return icNoteItems;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			initData();
			isOnLine = true;
		}
	}
	
	/**
	 * True when either the Wi-Fi or the mobile network reports CONNECTED.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED
				|| cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.getState() == NetworkInfo.State.CONNECTED;
	}

	/**
	 * The state and reason are ignored; any change simply reloads the list.
	 */
	public void connectionStatusChanged(int connectedState, String reason) {
		initData();
	}
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				initData();
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ICNOTE_ACTION);
		mFilter.addAction(ICNOTE12_ACTION);
		registerReceiver(receiver, mFilter);
	}
}
