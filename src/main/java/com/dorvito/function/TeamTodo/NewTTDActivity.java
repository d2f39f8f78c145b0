package com.dorvito.function.TeamTodo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.AppManager;
import com.dorvito.constant.Const;
import com.dorvito.main.BaseActivity;
import com.dorvito.main.LoginActivity;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.L;
import com.dorvito.util.EmojiFilter;
import com.dorvito.util.ShareWX;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewTTDActivity extends BaseActivity implements View.OnClickListener,ShareWX.CallBack{
    /**
     * Used as the action of the service bind intent; NEW_ABO_CHANGE_ACTION is broadcast after
     * every successful save.
     */
    public static final String NEW_ABO_ACTION = "com.dorvito.action.NewAbo";
    public static final String NEW_ABO_CHANGE_ACTION = "com.dorvito.action.change.NewAbo";
    private EditText et_content;
    private int flag, id, todo_id, team_id;
    private BroadcastReceiver receiver;
    private String time;
    private TTDTodo mTodo = null;
    // 是否只读
    private boolean isReadOnly = false;
    private ImageView tv_send, img_back, iv_save;
    private PopupWindow pwd;
    /**
     * mPopupView is inflated once and reused by every new PopupWindow; mContentView is the anchor
     * it is shown against.
     */
    private View mPopupView, mContentView;
    private LinearLayout mWeixinShare, mfriendsShare, mQQShare, mZoneShare;
    private TextView tvTime, tv_title;
    private ProgressBar mBar;
    private Context mContext;

    /**
     * mService is filled only asynchronously once the bind completes, so it is null until
     * onServiceConnected runs.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((DorvitoService.DorvitoBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService.unRegisterConnectionStatusCallback();
            mService = null;
        }

    };
    private DorvitoService mService;
    /**
     * lastStr is the last text the emoji check accepted and the value restored on rejection;
     * isText false tells the watcher to skip the one change event caused by that restore.
     */
    private String lastStr = "";
    private boolean isText = true;

    /**
     * Builds a fresh focusable popup on each send tap and shows it at the bottom; the dismiss
     * listener resets window alpha to 1, undoing the 0.7 dimming set by the send button.
     */
    private void initPopupWindow() {
        pwd = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        pwd.setBackgroundDrawable(new BitmapDrawable());
        pwd.setAnimationStyle(R.style.popup_animation);
        pwd.showAtLocation(mContentView, Gravity.BOTTOM, 0, 0);
        pwd.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the two share entries inside the popup and the save icon; the share entries pass
        // 1 or 0 as the share scene, both with the current editor text.
        switch (v.getId()) {
            case R.id.item_weixin_share:
                // 微信分享
                setWeiXinShare(1, et_content.getText().toString());

                break;
            case R.id.item_friends_share:
                setWeiXinShare(0, et_content.getText().toString());
                break;

            case R.id.iv_save:
                save();

                break;
        }

    }

    /**
     * 微信分享
     */

    private void setWeiXinShare(int shareScene, String content) {
        // Trimming rejects whitespace-only text such as "   " as well as an empty editor.
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtil.toast("分享内容不能为空!");
        } else {
            // The activity is passed both as context and as the ShareWX.CallBack; the title text
            // goes with the content.
            ShareWX shareWX = new ShareWX(this, this,tv_title.getText().toString(), shareScene, content);
            shareWX.shareToWX();
        }
    }

    private void initPopuWindowView() {

        mPopupView = View.inflate(this, R.layout.item_popup_share, null);
        mWeixinShare = (LinearLayout) mPopupView.findViewById(R.id.item_weixin_share);
        mfriendsShare = (LinearLayout) mPopupView.findViewById(R.id.item_friends_share);
        mWeixinShare.setOnClickListener(this);
        mfriendsShare.setOnClickListener(this);

        // The save icon is wired here, so save only responds after this runs in onCreate.
        iv_save.setOnClickListener(this);
    }

    /*
     * 绑定service
     */
    private void bindXMPPService() {
        L.i(LoginActivity.class, "[SERVICE] Unbind");
        Intent mServiceIntent = new Intent(this, DorvitoService.class);
        mServiceIntent.setAction(NEW_ABO_ACTION);

        // BIND_AUTO_CREATE starts the service if it is not running; the binding is released in
        // onDestroy via unbindXMPPService.
        bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE | BIND_DEBUG_UNBIND);

    }

    /*
     * 解绑service
     */
    private void unbindXMPPService() {
        // unbindService throws IllegalArgumentException when nothing is bound; catching it lets
        // onDestroy go on to unregister the receiver and EventBus.
        try {
            unbindService(mServiceConnection);
            L.i(LoginActivity.class, "[SERVICE] Unbind");
        } catch (IllegalArgumentException e) {
            L.e(LoginActivity.class, "Service wasn't bound!");
        }
    }

    // 注册广播
    private void registerReceiver() {
        // Of the two filtered actions, the literal "NEW_ABO_ACTION" is ignored and
        // BLCOMM_SET_ADD_OR_EDIT_ABO12 falls to the else branch, closing the screen with
        // RESULT_OK.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intent mIntent = new Intent();
                String action = intent.getAction();
                if (action.equals("BLCOMM_SET_INFO")) {
                } else if (action.equals("NEW_ABO_ACTION")) {

                } else {

                    NewTTDActivity.this.setResult(Activity.RESULT_OK);
                    NewTTDActivity.this.finish();
                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("BLCOMM_SET_ADD_OR_EDIT_ABO12");
        mFilter.addAction("NEW_ABO_ACTION");
        // Registered in onCreate and unregistered in onDestroy.
        registerReceiver(receiver, mFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        // initView must run before initData, which writes to tv_title and et_content, and before
        // initPopuWindowView, which uses iv_save.
        AppManager.getAppManager().addActivity(this);
        EventBus.getDefault().register(this);
        initView();
        initData();
        initPopuWindowView();
        registerReceiver();
        bindXMPPService();
        if (todo_id != 0) {
            TTDDao.getInstance().setTodoRead(todo_id, 1);
            if (mTodo != null && mTodo.state != 1) {
                TTDManager.getInstance().openTodo(DorvitoService.USER_NAME, todo_id);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindXMPPService();
        unregisterReceiver(receiver);
        // TTDtodoActivity.isOnLine is reset on every exit, whatever branch was taken.
        TTDtodoActivity.isOnLine = true;
        if (mTodo != null && todo_id != 0 && mTodo.flag < 1) {
            TTDManager.getInstance().closeTodo(DorvitoService.USER_NAME, todo_id);
        }
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        setContentView(R.layout.ttd_acti_new_todo);
        mContentView = getWindow().getDecorView().findViewById(android.R.id.content);
        iv_save = (ImageView) findViewById(R.id.iv_save);
        id = getIntent().getIntExtra("id", 0);
        todo_id = getIntent().getIntExtra("todo_id", 0);
        team_id = getIntent().getIntExtra("team_id", 0);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Placeholder only; every branch of initData replaces this title.
        tv_title.setText("Todo");
        et_content = (EditText) findViewById(R.id.et_content);
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Leaving by back discards edits and reports RESULT_CANCELED.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        tv_send = (ImageView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View arg0) {
                // Each tap creates a new popup and dims the window to 0.7 alpha until the popup is
                // dismissed.
                initPopupWindow();

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.7f;
                getWindow().setAttributes(lp);
            }
        });

        // Rejected input is undone: with lastStr "ab", typing a character that checkEmoji refuses
        // sets isText false and restores "ab" with the cursor at the end; the change event from
        // that setText sees isText false, just resets it to true and is not checked again.
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence str, int arg1, int arg2, int arg3) {
                String currStr = str.toString();
                if (isText) {
                    // 检查是否包含非法字符
                    if (EmojiFilter.checkEmoji(currStr)) {
                        isText = true;
                        lastStr = currStr;
                    } else {
                        isText = false;
                        ToastUtil.toast(Utils.getAppString("chick_emoji"));
                        et_content.setText(lastStr);
                        et_content.setSelection(lastStr.length());
                    }
                } else {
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

    private void initData() {
        if (todo_id != 0) {
            mTodo = TTDDao.getInstance().getTodoForTodoId(todo_id);
        } else {
            mTodo = TTDDao.getInstance().getTodoForId(id);
        }
        if (mTodo == null) {

            tv_title.setText(Utils.getAppString("ttd_add_todo"));

            mTodo = new TTDTodo();
            mTodo.username = DorvitoService.USER_NAME;
            mTodo.create_user = DorvitoService.USER_NAME;
            mTodo.edit_user = DorvitoService.USER_NAME;
            mTodo.read = 1;
            mTodo.team_id = team_id;
            mTodo.token = System.currentTimeMillis();
        } else {
            if (mTodo.state == 1) {
                onlyRead();
                ToastUtil.toast(Utils.getAppString("ttd_toast_completed"));
            } else {
                if (!Utils.isEmpty(mTodo.open_user)) {
                    String[] userArr = mTodo.open_user.split(",");

                    if (!DorvitoService.USER_NAME.equals(userArr[0])) {
                        onlyRead();
                        ToastUtil.toast(Utils.getAppString("ttd_toast_opened"));

                    } else {
                        openEdit();
                    }
                } else {
                    openEdit();
                }
            }
            if (mTodo.content != null) {
                et_content.setText(mTodo.content);
                // Syncing lastStr makes the loaded text the baseline the emoji filter restores to.
                lastStr = mTodo.content;
            }
        }
    }

    private void upData() {
        if (todo_id != 0) {
            mTodo = TTDDao.getInstance().getTodoForTodoId(todo_id);
        } else {
            mTodo = TTDDao.getInstance().getTodoForId(id);
        }
        if (mTodo != null) {
            if (mTodo.state == 1) {
                onlyRead();
                ToastUtil.toast(Utils.getAppString("ttd_toast_completed"));
            } else {
                if (mTodo.read != 1) {
                    TTDDao.getInstance().setTodoRead(todo_id, 1);
                }
                if (!Utils.isEmpty(mTodo.open_user)) {
                    String[] userArr = mTodo.open_user.split(",");
                    if (!DorvitoService.USER_NAME.equals(userArr[0])) {
                        onlyRead();
                        ToastUtil.toast(Utils.getAppString("ttd_toast_opened"));
                    } else {
                        openEdit();
                    }
                } else {
                    openEdit();
                }
            }
            if (mTodo.content != null && !isReadOnly) {
                et_content.setText(mTodo.content);
                lastStr = mTodo.content;
            }

        }
    }

    /**
     * isReadOnly set here is what sendPub checks before reloading; hiding iv_save also blocks save
     * in this mode.
     */
    private void onlyRead() {

        tv_title.setText(Utils.getAppString("ttd_read_todo"));
        isReadOnly = true;
        et_content.setEnabled(false);
        et_content.setTextColor(Color.GRAY);
        iv_save.setVisibility(View.GONE);
    }

    private void openEdit() {

        tv_title.setText(Utils.getAppString("ttd_edit_todo"));
        isReadOnly = false;
        et_content.setEnabled(true);
        et_content.setTextColor(Color.BLACK);
        iv_save.setVisibility(View.VISIBLE);
    }

    private void save() {

        // 全角数字转半角，% 转全角
        mTodo.content = et_content.getText().toString().replace('０', '0').replace('１', '1').replace('２', '2')
                .replace('３', '3').replace('４', '4').replace('５', '5').replace('６', '6').replace('７', '7')
                .replace('８', '8').replace('９', '9').replace('、', '、').replace("%", "％");

        // The emptiness check runs on the converted text, so an empty editor is refused with a
        // toast and the screen stays open.
        if (TextUtils.isEmpty(mTodo.content)) {
            ToastUtil.toast(Utils.getAppString("content_is_null"));
        } else {
            try {
                if (mTodo.flag == 1) {
                    TTDDao.getInstance().addTodo(mTodo);
                } else if (todo_id != 0) {
                    mTodo.flag = 2;
                    TTDDao.getInstance().updateTodo(mTodo);
                } else {
                    mTodo.flag = 1;
                    TTDDao.getInstance().addTodo(mTodo);

                    Intent intent = new Intent(Const.TTD_TODO_ACTIVITY_ACTION);
                    Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());

                }
                Intent intent = new Intent(NEW_ABO_CHANGE_ACTION);
                // The package name is passed as the receiver permission of both broadcasts.
                Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
                setResult(Activity.RESULT_OK);
                finish();
            } catch (Exception e) {
                // Any exception from the DAO leaves the screen open with the typed text, so the
                // user can retry.
                ToastUtil.toast("保存失败" + 0);
                e.printStackTrace();
            }

        }
    }

    @Override
    public void hideBar() {
        // Posted to the UI thread, so the callback may arrive from any thread; displayBar changes
        // the view directly and so must be called on the main thread.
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
            if (isReadOnly) {
                initData();
            }

        }
    }
}
