/*
 * Shows the Abo items stored for one user, sorted by content through listSort; the user is the one
 * passed as the username extra or else the signed-in user. Every refresh goes through initData,
 * which reloads from AboDAO and refills the AboAdapter. It runs on create, on each broadcast the
 * receiver hears, on each connection status callback from DorvitoService, after an edit returns
 * RESULT_OK and whenever select mode ends. A long press enters select mode, where check-all,
 * finish and remove act on the items' checked fields, then write to AboDAO and ask the bound
 * service to sync with AboSyn. The service and receiver are set up in onCreate and released in
 * onDestroy.
 */
package com.dorvito.function.abo;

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

/**
 * Lists the Abo items of one user. It supports a select mode for finishing or removing several
 * items, and it syncs through DorvitoService.
 */
public class AboActivity extends BaseActivity implements
        IConnectionStatusCallback {

    /**
     * Used as the bind intent's action and also heard by the receiver, where it triggers a reload.
     */
    public static final String ABO12_ACTION = "com.dorvito.action.ABO12";

    private NiftyDialogBuilder dialogBuilder;
    private AboAdapter adapter;
    /**
     * Last sorted list from initData. updateCheck edits these same objects, and the list is
     * fixed-size because it comes from Arrays.asList.
     */
    private List<AboItem> Abos;

    ImageView img_back, menu, exit;

    @BlView
    ListView listView;

    private DorvitoService mService;
    @BlView
    TextView titleView, numView;
    private LinearLayout editLayout;
    private CheckBox check_all;
    private TextView tv_finish, tv_remove, tv_cancel;
    
    /**
     * Static flag that is set on create and on every return from a started activity. It is cleared
     * when a row is opened for editing and on destroy.
     */
    public static boolean isOnLine = false;

    private String del_abo_id = "";
    private BroadcastReceiver receiver;
    /**
     * Static and shared across instances; onCreate overwrites it. mUsername keeps this instance's
     * copy, used for loading and for deciding whether the owner's buttons appear.
     */
    public static String username = DorvitoService.USER_NAME;
    private String mUsername;

    /**
     * Once connected, this screen registers as the service's status callback and starts a sync.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((DorvitoService.DorvitoBinder) service).getService();
            mService.registerConnectionStatusCallback(AboActivity.this);
            mService.AboSyn();//同步
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService.unRegisterConnectionStatusCallback();
            mService = null;
        }
    };

    /**
     * BIND_AUTO_CREATE starts the service if needed. The two flags are separate bits, so adding
     * them equals OR-ing them.
     */
    private void bindXMPPService() {
        L.i(AboActivity.class, "[SERVICE] Unbind");
        Intent mServiceIntent = new Intent(this, DorvitoService.class);
        mServiceIntent.setAction(ABO12_ACTION);
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE
                + Context.BIND_DEBUG_UNBIND);
    }

    // Unbind to the XMPP service
    private void unbindXMPPService() {
        // unbindService throws IllegalArgumentException when the connection is not bound. It is
        // caught and logged so onDestroy can go on to unregister the receiver.
        try {
            unbindService(mServiceConnection);
            L.i(AboActivity.class, "[SERVICE] Unbind");
        } catch (IllegalArgumentException e) {
            L.e(AboActivity.class, "Service wasn't bound!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(AboActivity.this);
        // A missing or empty username extra falls back to the signed-in user.
        username = getIntent().getStringExtra("username");
        if (TextUtils.isEmpty(username))
            username = DorvitoService.USER_NAME;
        mUsername = username;
        isOnLine = true;
        // initView must run before initData, which needs numView and the adapter that initView
        // creates.
        registerReceiver();
        bindXMPPService();// 绑定服务
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isOnLine = false;
        // The callback is dropped before unbinding so the service stops calling
        // connectionStatusChanged on this activity.
        if (mService != null)
            mService.unRegisterConnectionStatusCallback();
        unbindXMPPService();
        unregisterReceiver(receiver);
    }

    private void initView() {
        setContentView(R.layout.acti_abo);
        editLayout = (LinearLayout) findViewById(R.id.editLayout);
        check_all = (CheckBox) findViewById(R.id.check_all);
        check_all.setText(Utils.getAppString("toast_check_all"));
        // Toggling check-all rewrites every item's checked flag. cancelClick also fires this when
        // it clears a ticked box.
        check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                updateCheck(isChecked);
            }
        });
        tv_finish = (TextView) findViewById(R.id.tv_finish);
        tv_finish.setText(Utils.getAppString("toast_completed"));
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checked ends true if any item is ticked; the loop does not stop at the first
                // one.
                boolean checked = false; // 是否有选择
                for (int i = 0; i < adapter.getCount(); i++) {
                    AboItem t = adapter.getItem(i);
                    if (t.checked) {
                        checked = t.checked;
                    }
                }
                if (!checked)
                    ToastUtil.showShortToast(AboActivity.this, Utils.getAppString("toast_no_check"));
                else {
                    dialogBuilder = NiftyDialogBuilder.getInstance(AboActivity.this);
                    DialogUtils.showFinishDialog(AboActivity.this, dialogBuilder,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each ticked item is first copied into a ResultsItem with the
                                    // same content, owned by the signed-in user, with flag 1 and
                                    // action FromABO. The Abo item is then deleted outright if its
                                    // flag is 1, which AboAdapter shows as not synced, and
                                    // otherwise kept with flag 3.
                                    for (int i = 0; i < adapter.getCount(); i++) {
                                        AboItem t = adapter.getItem(i);
                                        if (t.checked) {
                                            // 添加本地事项
                                            ResultsItem resultItem = new ResultsItem();
                                            resultItem.content = t.content;
                                            resultItem.username = DorvitoService.USER_NAME;
                                            resultItem.flag = 1;
                                            resultItem.action = "FromABO";
                                            ResultsDao.getInstance()
                                                    .addNewResult(resultItem);
                                            if (t.flag == 1) {
                                                AboDAO.getInstance()
                                                        .delAboForId(t.id);
                                            } else {
                                                t.flag = 3;
                                                AboDAO.getInstance().updateFlag(t);
                                            }
                                            // 删除
                                        }
                                    }
                                    // The broadcast reaches only receivers holding the
                                    // package-name permission and tells result_action listeners
                                    // that results changed. cancelClick then leaves select mode
                                    // and reloads before the sync starts.
                                    Intent intent = new Intent(
                                            "com.dorvito.action.result_action");
                                    Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
                                    cancelClick();
                                    mService.AboSyn();
                                    dialogBuilder.dismiss();
                                }
                            });
                }
            }
        });
        tv_remove = (TextView) findViewById(R.id.tv_remove);
        tv_remove.setText(Utils.getAppString("toast_delete"));
        tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = false; // 是否有选择
                for (int i = 0; i < adapter.getCount(); i++) {
                    AboItem t = adapter.getItem(i);
                    if (t.checked) {
                        checked = t.checked;
                    }
                }
                if (!checked)
                    ToastUtil.showShortToast(AboActivity.this, Utils.getAppString("toast_no_check"));
                else {
                    dialogBuilder = NiftyDialogBuilder.getInstance(AboActivity.this);
                    DialogUtils.showRemoveDialog(AboActivity.this, dialogBuilder,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same delete rule as finish: flag 1 items are removed and the
                                    // rest are marked 3, but no result item is created.
                                    for (int i = 0; i < adapter.getCount(); i++) {
                                        AboItem t = adapter.getItem(i);
                                        if (t.checked) {
                                            if (t.flag == 1) {
                                                AboDAO.getInstance()
                                                        .delAboForId(t.id);
                                            } else {
                                                t.flag = 3;
                                                AboDAO.getInstance().updateFlag(t);
                                            }
                                            // 删除
                                        }
                                    }
                                    cancelClick();
                                    mService.AboSyn();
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

        // The adapter is created here, which is why initData cannot run before initView.
        adapter = new AboAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // cancelClick reloads first, so the extras are read from the freshly sorted items
                // at the clicked position.
                cancelClick();
                Intent intent = new Intent();
                AboItem abo = Abos.get(position);
                intent.putExtra("content", adapter.getItem(position).content);
                intent.putExtra("time", adapter.getItem(position).time);
                intent.putExtra("abo_id", adapter.getItem(position).abo_id);
                intent.putExtra("id", adapter.getItem(position).id);
                intent.putExtra("flag", adapter.getItem(position).flag);
                intent.setClass(getApplicationContext(), NewAboActivity.class);
                // Request code 1 is the only one onActivityResult reloads for, and only when the
                // editor returns RESULT_OK.
                startActivityForResult(intent, 1);
                
                isOnLine = false;
            }
        });

        // Enters select mode by showing the action bar and the checkboxes, then reloads so rows
        // are redrawn with their boxes visible. Returning true keeps the long press from also
        // firing the item click.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                editLayout.setVisibility(View.VISIBLE);
                adapter.setShowCB(true);
                initData();
                return true;
            }
        });

        RelativeLayout barLayout = (RelativeLayout) findViewById(R.id.barLayout);
        TextView tvTitle = (TextView) barLayout.findViewById(R.id.tv_title);
        // numView is taken from the title bar here; initData shows the item count in it.
        numView = (TextView) barLayout.findViewById(R.id.tv_left);
        tvTitle.setText(Utils.getAppString("abo12"));
        img_back = (ImageView) barLayout.findViewById(R.id.img_back);
        exit = (ImageView) barLayout.findViewById(R.id.exit);
        menu = (ImageView) barLayout.findViewById(R.id.memu);

        //非本人不显示退出键和菜单键
        if (!DorvitoService.USER_NAME.equals(mUsername)) {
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
                // Opens the editor with no extras and request code 0. onActivityResult reloads
                // only for request 1, so this return alone does not refresh the list.
                Intent intent = new Intent();
                intent.setClass(AboActivity.this, NewAboActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PopuwindowUtils.getPop(AboActivity.this, menu, R.id.lv_ABO, DorvitoService.USER_NAME);
            }
        });
    }

    /**
     * Loads mUsername's items from AboDAO and shows their count, such as "[ 3 ]", or hides the
     * count when there are none. It then sorts them and replaces the adapter's contents.
     */
    private void initData() {
        Abos = new ArrayList<AboItem>();
        List<AboItem> list1 = new ArrayList<AboItem>();

        List<AboItem> list = AboDAO.getInstance().findAllAbos(mUsername);
        if (list.size() > 0) {
            numView.setVisibility(View.VISIBLE);
            numView.setText("[ " + list.size() + " ]");
        } else
            numView.setVisibility(View.GONE);

        Abos = listSort(list);

        adapter.clear();
        adapter.addAll(Abos);
        adapter.notifyDataSetChanged();
    }

	/**
	 * Sets every item's checked field, then refills the adapter so each row's box is redrawn from
	 * it.
	 */
	private void updateCheck(boolean b) {
		for (int i = 0; i < Abos.size(); i++) {
			if (b)
				Abos.get(i).checked = true;
			else
				Abos.get(i).checked = false;
		}

		adapter.clear();
		adapter.addAll(Abos);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Leaves select mode. Unticking check-all fires updateCheck(false) only if it was ticked, then
	 * the bar and boxes are hidden and the list reloads.
	 */
	private void cancelClick() {
		check_all.setChecked(false);
		editLayout.setVisibility(View.GONE);
		adapter.setShowCB(false);
		initData();
	}

	// 按内容排序
	public List<AboItem> listSort(List<AboItem> list) {

		// Exchange sort over an array copy. For each slot i, every later item is compared with the
		// current occupant and swapped in whenever SortUtils.singleSort returns 1. An empty or
		// one-item list skips the loops, and three items take three comparisons. The fixed-size
		// result cannot be added to or removed from.
		AboItem[] t = list
				.toArray(new AboItem[list.size()]);
		for (int i = 0; i < t.length - 1; i++) {
			for (int j = i + 1; j < t.length; j++) {
				String str_i = t[i].content;
				String str_j = t[j].content;
				if (SortUtils.singleSort(str_i, str_j) == 1) {

					AboItem temp = t[i];
					t[i] = t[j];
					t[j] = temp;

				}
			}
		}

		return Arrays.asList(t);
	}
	/**
	 * isOnLine is restored for any request, but the list reloads only after an edit opened from a
	 * row returns RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isOnLine = true;
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			initData();
		}
	}

	/**
	 * True when either the Wi-Fi or the mobile network reports CONNECTED.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED
				|| cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
						.getState() == NetworkInfo.State.CONNECTED;
	}

	/**
	 * Every status change reloads from the local store, whatever the state or reason.
	 */
	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		initData();
	}
	
	/**
	 * One receiver reloads the list for the Abo action and both BLCOMM actions. The two-argument
	 * registerReceiver call at the end is the framework method, not this one. onDestroy
	 * unregisters the receiver, so this must have run first.
	 */
	private void registerReceiver(){
		receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				initData();
			}
		};
	    IntentFilter mFilter = new IntentFilter();
	    mFilter.addAction(AboActivity.ABO12_ACTION);
	    mFilter.addAction("BLCOMM_GET_FIND_ABO12S");
	    mFilter.addAction("BLCOMM_SET_DEL_ABO12");
	    registerReceiver(receiver, mFilter);
	}
}
