package com.dorvito.function.TeamTodo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.AppManager;
import com.dorvito.constant.Const;
import com.dorvito.function.blutils.dialog.BlDialog;
import com.dorvito.function.blutils.dialog.BlOnClickListener;
import com.dorvito.main.BaseActivity;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.IConnectionStatusCallback;
import com.dorvito.service.L;
import com.dorvito.util.SortUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.BlView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the adapter's CallBack for "more" taps and as the service's connection-status callback,
 * so status changes from DorvitoService reach connectionStatusChanged.
 */
public class TTDtodoActivity extends BaseActivity implements TTDtodoAdapter.CallBack, IConnectionStatusCallback {
    @BlView
    TextView tv_title;
    ImageView iv_back;
    ImageView iv_add;
    ImageView iv_exit;
    @BlView
    TextView numView;
    private CheckBox cb_check_all;
    private LinearLayout editLayout;

    @BlView
    ListView listView;

    private User mUser;
    private TTDTeam mTeam;
    private TTDtodoAdapter adapter;
    private List<TTDTodo> todos;
    private String username;
    private int team_id;
    private DorvitoService mService;

    private AlertDialog alertDialog;
    private TextView tv_remove;
    private TextView tv_finish;
    private TextView tv_cancel;


    /**
     * Static flag set true in onCreate and onActivityResult and false while NewTTDActivity is
     * opened from a row and in onDestroy, so it is true only while this list is the screen in
     * front.
     */
    public static boolean isOnLine = false;
    private BroadcastReceiver receiver;
    private String del_abo_id = "";


    /**
     * Once bound, the service gets this activity as its status callback; that registration is what
     * makes connectionStatusChanged reload the list.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = ((DorvitoService.DorvitoBinder) service).getService();
            mService.registerConnectionStatusCallback(TTDtodoActivity.this);

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService.unRegisterConnectionStatusCallback();
            mService = null;

        }

    };

    /**
     * Tags the bind intent with TTD_TODO_ACTIVITY_ACTION; BIND_AUTO_CREATE starts the service if
     * it is not running, and the two flags are distinct bits, so "+" combines them like "|".
     */
    private void bindXMPPService() {
        L.i(TTDtodoActivity.class, "[SERVICE] Unbind");
        Intent mServiceIntent = new Intent(this, DorvitoService.class);
        mServiceIntent.setAction(Const.TTD_TODO_ACTIVITY_ACTION);
        // Bind to the remote service
        bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE
                + Context.BIND_DEBUG_UNBIND);
    }

    /**
     * unbindService throws IllegalArgumentException when the connection is not bound, which is
     * caught here so onDestroy can always call this.
     */
    private void unbindXMPPService() {
        try {
            unbindService(mServiceConnection);
            L.i(TTDtodoActivity.class, "[SERVICE] Unbind");
        } catch (IllegalArgumentException e) {
            L.e(TTDtodoActivity.class, "Service wasn't bound!");
        }
    }


    /**
     * initView must run before initData, because initData writes to tv_title, numView and adapter.
     * A missing username falls back to DorvitoService.USER_NAME. A missing team_id stays 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        EventBus.getDefault().register(this);
        username = getIntent().getStringExtra("username");
        team_id = getIntent().getIntExtra("team_id", 0);
        if (TextUtils.isEmpty(username)) {
            username = DorvitoService.USER_NAME;
        }
        isOnLine = true;
        registerReceiver();
        bindXMPPService();
        initView();
        initData();
        // With no team_id extra (0) the team is neither marked read locally nor reported as opened
        // to TTDManager.
        if (team_id != 0) {
            TTDDao.getInstance().setTeamRead(team_id, 1);
            TTDManager.getInstance().openTeam(DorvitoService.USER_NAME, team_id);
        }
    }

    @Override
    protected void onDestroy() {
        // The status callback is removed before unbinding so the service cannot call initData on a
        // destroyed activity; the receiver and EventBus registrations from onCreate are released
        // in the same pass.
        super.onDestroy();
        isOnLine = false;
        if (mService != null) {
            mService.unRegisterConnectionStatusCallback();
            mService = null;
        }
        unbindXMPPService();
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        setContentView(R.layout.ttd_acti_todo);
        RelativeLayout barLayout = (RelativeLayout) findViewById(R.id.barLayout);
        tv_title = (TextView) barLayout.findViewById(R.id.tv_title);
        tv_title.setText(Utils.getAppString("todolist"));
        numView = (TextView) barLayout.findViewById(R.id.tv_left);
        iv_back = (ImageView) barLayout.findViewById(R.id.img_back);
        iv_exit = (ImageView) barLayout.findViewById(R.id.exit);
        iv_exit.setVisibility(View.GONE);
        // The "memu" image in the shared title bar is reused as the add button by swapping its
        // drawable.
        iv_add = (ImageView) barLayout.findViewById(R.id.memu);
        iv_add.setImageDrawable(getResources().getDrawable(R.drawable.icon_add));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Leaving edit mode first also reloads the list, so the screen is current when the
                // editor returns.
                cancelClick();
                Intent intent = new Intent();
                intent.putExtra("team_id", team_id);
                intent.setClass(TTDtodoActivity.this, NewTTDActivity.class);
                startActivityForResult(intent, 0);

            }
        });


        adapter = new TTDtodoAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                cancelClick();
                TTDTodo todo = adapter.getItem(pos);
                if (todo.state == 1) {
                    finish(todo);
                } else if (todo.state == 3) {
                    clearTodo(todo);
                } else {
                    Intent intent = new Intent();

                    intent.putExtra("id", adapter.getItem(pos).id);

                    intent.putExtra("todo_id", todo.todo_id);
                    intent.setClass(getApplicationContext(),
                            NewTTDActivity.class);
                    startActivityForResult(intent, 1);
                    isOnLine = false;
                }

            }
        });

        editLayout = (LinearLayout) findViewById(R.id.editLayout);
        cb_check_all = (CheckBox) findViewById(R.id.check_all);

    }

    /**
     * Rebuilds the whole list from TTDDao: it loads the user and team, replaces the generic title
     * with the team name, shows the count as "[ 5 ]" (hidden when there are none), sorts, and
     * swaps the adapter's contents. tv_title, numView and adapter must already exist, which is why
     * initView runs first.
     */
    private void initData() {
        mUser = UserDAO.getInstance().findByUsername(username);
        mTeam = TTDDao.getInstance().getTeamForTeamId(team_id);
        tv_title.setText(mTeam.team_name);

        todos = new ArrayList<TTDTodo>();
        List<TTDTodo> mtodos = new ArrayList<>();

        List<TTDTodo> list = TTDDao.getInstance().getAllTodos(username, team_id);

        if (list.size() > 0) {
            numView.setVisibility(View.VISIBLE);
            numView.setText("[ " + list.size() + " ]");
        } else {
            numView.setVisibility(View.GONE);
        }
        todos = listSort(list);
        adapter.clear();
        adapter.addAll(todos);
        adapter.notifyDataSetChanged();
    }

    private void updateCheck(boolean b) {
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



    private void cancelClick() {
        cb_check_all.setChecked(false);
        editLayout.setVisibility(View.GONE);
        adapter.setShowCB(false);
        initData();
    }

    /**
     * An exchange sort: for each i it compares with every later j and swaps whenever
     * SortUtils.singleSort(content_i, content_j) returns 1, so three items cost the comparisons
     * (0,1), (0,2) and (1,2). An empty or single-item list skips the loops. The result is a
     * fixed-size list backed by the array.
     */
    public List<TTDTodo> listSort(List<TTDTodo> list) {
        TTDTodo[] arrays = list.toArray(new TTDTodo[list.size()]);
        for (int i = 0; i < arrays.length - 1; i++) {
            for (int j = i + 1; j < arrays.length; j++) {
                String str_i = arrays[i].content;
                String str_j = arrays[j].content;
                if (SortUtils.singleSort(str_i, str_j) == 1) {
                    TTDTodo temp = arrays[i];
                    arrays[i] = arrays[j];
                    arrays[j] = temp;
                }
            }
        }
        return Arrays.asList(arrays);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // isOnLine is restored for any returning request, but only request 1 with RESULT_OK
        // triggers a reload.
        isOnLine = true;
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                initData();
            }
        }
    }

    /**
     * Reports true when either the Wi-Fi or the mobile network is in the CONNECTED state.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED
                || cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED;
    }

    @Override
    public void connectionStatusChanged(int connectedState, String reason) {

        // Every status change reloads the list; the state and reason are not inspected.
        initData();

    }

    private void registerReceiver(){
        // All three actions lead to the same full reload, and the intent's extras are ignored.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                initData();
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Const.TTD_TODO_ACTIVITY_ACTION);
        mFilter.addAction("BLCOMM_GET_FIND_ABO12S");
        mFilter.addAction("BLCOMM_SET_DEL_ABO12");

        registerReceiver(receiver, mFilter);

    }


    /**
     * Runs on the main thread because it shows toasts and touches views. For an update event it
     * names the sender and the change, but only when the sender is not the current user, so a
     * user's own actions stay silent. It then reloads even when data is null, which also refreshes
     * the title after a team rename.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendPub(Event event) {
        String action = event.action;
        if (action.equals(Const.TTD_UPDATE_TEAMTODO_ACTION)) {
            if (event.data != null) {
                BlJSON blJson = new BlJSON(event.data);
                String ActionType = blJson.getStr("ActionType");
                String Sender = blJson.getStr("Sender");
                if (!DorvitoService.USER_NAME.equals(Sender)) {
                    User user = UserDAO.getInstance().findByUsername(Sender);
                    if (ActionType.equals("AddTodo")) {
                        ToastUtil.toast(user.name + "  " + Utils.getAppString("ttd_toast_add_one_todo"));
                    } else if (ActionType.equals("EditTodo")) {
                        ToastUtil.toast(user.name + "  " + Utils.getAppString("ttd_toast_edit_one_todo"));
                    } else if (ActionType.equals("FinishTodo")) {
                        ToastUtil.toast(user.name + "  " + Utils.getAppString("ttd_toast_finish_one_todo"));
                    } else if (ActionType.equals("DelTodo")) {
                        ToastUtil.toast(user.name + "  " + Utils.getAppString("ttd_toast_del_one_todo"));
                    }
                    if (ActionType.equals("EditTeam")) {
                        ToastUtil.toast(user.name + "  " + Utils.getAppString("ttd_toast_change_team_name"));
                    }
                }
            }
            initData();
        }
    }

    @Override
    public void moreClick(int pos, View view) {
        showMore(pos, view);
    }

    public void showMore(int pos, final View view) {
        final TTDTodo todo = adapter.getItem(pos);


        List<String> more_item_list = new ArrayList<>();
        final List<String> name_list = new ArrayList<>();
        more_item_list.add(Utils.getAppString("ttd_team_todo_info"));
        name_list.add("info");

        // A deleted todo (state 3) can only be cleared; others can be finished or deleted
        if (todo.state == 3) {
            if (todo.state != 1) {
                more_item_list.add(Utils.getAppString("ttd_toast_clear"));
                name_list.add("clear");
            }
        } else {
            if (todo.state != 1) {
                more_item_list.add(Utils.getAppString("toast_completed"));
                name_list.add("finish");
            }
            if (DorvitoService.USER_NAME.equals(todo.create_user) || mUser.roleid == 10) {
                more_item_list.add(Utils.getAppString("toast_delete"));
                name_list.add("del");
            }
        }

        String[] items = more_item_list.toArray(new String[more_item_list.size()]);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (name_list.get(i).equals("info")) {
                    todoInfo(todo);
                } else if (name_list.get(i).equals("finish")) {
                    if (todo.todo_id == 0) {
                        ToastUtil.toast(Utils.getAppString("ttd_toast_data_not_syn"));
                    }else{
                        finishTodo(todo);
                    }
                } else if (name_list.get(i).equals("del")) {
                    delTodo(todo);
                } else if (name_list.get(i).equals("clear")) {
                    clearTodo(todo);
                }
                // alertDialog is assigned by create() below before the dialog is shown, so it is
                // set by the time an item can be tapped.
                alertDialog.dismiss();
            }
        });
        alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    private void todoInfo(TTDTodo todo){
        BlDialog dialog = new BlDialog(this);
        dialog.showInfoDialog(todo, new BlOnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }


    private void finishTodo(final TTDTodo todo){
        String title = Utils.removeAllSpace(todo.content);
        if(title.length() > 15){
            title = title.substring(0, 15);
        }
        BlDialog dialog = new BlDialog(this);
        dialog.showConfirmDialog(title, Utils.getAppString("ttd_toast_confirm_finish"), Utils.getAppString("fc_cancel"),
                Utils.getAppString("fc_confirm"), new BlOnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, new BlOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (todo.todo_id == 0) {
                            ToastUtil.toast(Utils.getAppString("ttd_toast_data_not_syn"));
                        }else {
                            todo.state = 1;
                            todo.flag = 6;
                            TTDDao.getInstance().updateTodo(todo);
                        }
                    }
                });
    }

    private void delTodo(final TTDTodo todo){
        String title = Utils.removeAllSpace(todo.content);
        if(title.length() > 15){
            title = title.substring(0, 15);
        }
        BlDialog dialog = new BlDialog(this);
        dialog.showConfirmDialog(title, Utils.getAppString("tree_dialog_delete"), Utils.getAppString("fc_cancel"),
                Utils.getAppString("fc_confirm"), new BlOnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, new BlOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(todo.todo_id == 0){
                            TTDDao.getInstance().delTodoForId(todo.id + "");
                        }else {
                            todo.flag = 3;
                            TTDDao.getInstance().updateTodo(todo);
                        }
                    }
                });
    }
    private void clearTodo(final TTDTodo todo){
        String title = Utils.removeAllSpace(todo.content);
        if(title.length() > 15){
            title = title.substring(0, 15);
        }
        BlDialog dialog = new BlDialog(this);
        dialog.showConfirmDialog(title, Utils.getAppString("ttd_toast_clear_del_team"), Utils.getAppString("fc_cancel"),
                Utils.getAppString("fc_confirm"), new BlOnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, new BlOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TTDManager.getInstance().setTodoReaded(DorvitoService.USER_NAME, todo.todo_id);
                    }
                });
    }
    private void finish(final TTDTodo todo){
        String title = Utils.removeAllSpace(todo.content);
        if(title.length() > 15){
            title = title.substring(0, 15);
        }
        BlDialog dialog = new BlDialog(this);
        dialog.showConfirmDialog(title, Utils.getAppString("ttd_toast_completed"), Utils.getAppString("fc_cancel"),
                Utils.getAppString("fc_confirm"), new BlOnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }, new BlOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("id", todo.id);
                        intent.putExtra("todo_id", todo.todo_id);
                        intent.setClass(getApplicationContext(),
                                NewTTDActivity.class);
                        startActivityForResult(intent, 1);
                        isOnLine = false;
                    }
                });
    }

}
