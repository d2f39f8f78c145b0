/*
 * Runs a group chat screen. It finds the current user's group room, loads that room's stored
 * messages into a ChatAdapter list, and sends text, voice, image and shared records through
 * XmppConnection.saveOfflineMsg on a background pool. Updates reach it through broadcasts to
 * UpMessageReceiver, EventBus events to pub and sendUploadPicMsg, and Handler messages posted by
 * worker threads. All of these end on the UI thread, where chatItems, newMsg and isLastItemVisible
 * are read and changed. onCreate must run initRoom before initView and initAllData, because both
 * read user, chatName and chatType set there.
 */
package com.dorvito.function.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorvito.R;
import com.dorvito.basic.model.ChangeUser;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.AppManager;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.expression.ExpressionView;
import com.dorvito.function.abo.AboAdapter;
import com.dorvito.function.abo.AboDAO;
import com.dorvito.function.abo.AboItem;
import com.dorvito.function.center.CenterUserInfoActivity;
import com.dorvito.function.chat.adapter.ChatAdapter;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.chat.model.Room;
import com.dorvito.function.goal.GoalAdapter;
import com.dorvito.function.goal.GoalDAO;
import com.dorvito.function.goal.GoalItem;
import com.dorvito.function.group.PopListAdapter;
import com.dorvito.function.happy.HappyDAO;
import com.dorvito.function.happy.HappyManager;
import com.dorvito.function.happy.HappyValueItem;
import com.dorvito.function.happy.YYXLItem;
import com.dorvito.function.permission.CheckMsgPermission;
import com.dorvito.function.photos.GalleryBrowserActivity;
import com.dorvito.function.planning.PlanAdapter;
import com.dorvito.function.planning.PlanDAO;
import com.dorvito.function.planning.PlanItem;
import com.dorvito.function.results.ResultsAdapter;
import com.dorvito.function.results.ResultsDao;
import com.dorvito.function.results.ResultsItem;
import com.dorvito.function.thinking.ThinkAdapter;
import com.dorvito.function.thinking.ThinkingDAO;
import com.dorvito.function.thinking.ThinkingItem;
import com.dorvito.main.MainActivity;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.Gallery;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.BlAudioManager;
import com.dorvito.util.ChatUtils;
import com.dorvito.util.DensityUtils;
import com.dorvito.util.DialogUtils;
import com.dorvito.util.EmojiFilter;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.PopupList;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Tool;
import com.dorvito.util.Utils;
import com.dorvito.util.XFileUpload;
import com.dorvito.util.XFileUpload.XFileCallback;
import com.dorvito.view.ChatChangePopuView;
import com.dorvito.view.LoopView;
import com.dorvito.view.MyListView;
import com.dorvito.view.RecordButton;
import com.dorvito.view.dialogeffects.Effectstype;
import com.dorvito.view.dialogeffects.NiftyDialogBuilder;
import com.dorvito.xmpp.XmppConnection;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback.CancelledException;

@SuppressLint("NewApi")
public class GroupChatActivity extends Activity implements OnClickListener, ChatAdapter.CallBack, PopupList.OnPopupListClickListener, ChatUtils.DownloadCallBack, ChatChangePopuView.PopClickCallBack {

    /**
     * Message type codes stored in ChatItem.msgType, passed to saveOfflineMsg and used as keys for
     * checkMsgPermission.check; in this class MSG_TYPE_FORWARD and MSG_TYPE_SEE_INFO are only used
     * as permission keys, never as a sent type.
     */
    public static final int MSG_TYPE_TEXT = 1;// 文本
    public static final int MSG_TYPE_SHARE_GOAL = 2;
    public static final int MSG_TYPE_SHARE_HAPPY = 3;// value
    public static final int MSG_TYPE_SHARE_PLAN = 4;
    public static final int MSG_TYPE_SHARE_ABO = 5;
    public static final int MSG_TYPE_SHARE_WU = 6; // thing
    public static final int MSG_TYPE_SHARE_IMG = 7; // img
    public static final int MSG_TYPE_VOICE = 8; // voice
    public static final int MSG_TYPE_IMG_TEXT = 9; // img_text
    public static final int MSG_TYPE_SHARE_RESULT = 10; // results
    public static final int MSG_TYPE_FORWARD = 11; //forward
    public static final int MSG_TYPE_DEL_CHAT = 12; //del
    public static final int MSG_TYPE_SEE_INFO = 13;// see user head info

    public static boolean isExit = false;
    /**
     * ACTION_NET_ERROR and ACTION_NULL are Handler what codes; their values 12 and 13 don't clash
     * with the other codes the handler switches on (0 to 4, 200, 201, 209, 210 and 684).
     */
    public static final int ACTION_SINGER = 11;
    public static final int ACTION_NET_ERROR = 12;
    public static final int ACTION_NULL = 13;

    /**
     * Selectors for share(), separate from the MSG_TYPE values; share() maps each one to its
     * message type, so SHARE_GOAL (5) becomes MSG_TYPE_SHARE_GOAL (2) and SHARE_PLAN (1) becomes
     * MSG_TYPE_SHARE_PLAN (4).
     */
    private static final int SHARE_PLAN = 1;
    private static final int SHARE_ABO = 2;
    private static final int SHARE_WU = 3;
    private static final int SHARE_RESULT = 4;
    private static final int SHARE_GOAL = 5;
    private ChatAdapter adapter;
    /**
     * Backing list for the adapter. initData replaces it with the DAO result, handler case 0 puts
     * older messages in front, and sendUploadPicMsg appends items. Adapter callbacks such as
     * imgClick and headClick index it with the adapter position, so its order has to follow the
     * adapter's.
     */
    private List<ChatItem> chatItems = new ArrayList<ChatItem>();// 所有的聊天记录

    private UpMessageReceiver mUpMessageReceiver;
    /**
     * Chat type code for group rooms, passed unchanged to XmppConnection for registering, sending
     * and saving messages.
     */
    private int chatType = 4;
    private boolean isOpenInput = false;
    /**
     * Static, so it is shared by every instance; while it is true the autoSendIfFail timer ticks
     * without sending.
     */
    public static boolean isLeaving = false;// 是否正在离开此Activity

    /**
     * Tick counter for the "sending" animation; recCount % 3 picks one, two or three dots, and it
     * is never reset, so a later animation continues from the last count.
     */
    private int recCount = 1;

    private User user;
    private boolean isNotifyOpen;

    private String nickname;// 房间名称
    private String username;
    private String roomJid;// 房间号
    private String chatName;// 房间号
    private String naturalName;// 房间的中文名称

    private int currGroupId;// 当前房间id
    private List<ChangeUser> changeUsers;// 所有房间用户

    private CheckMsgPermission checkMsgPermission;
    /**
     * Set only by initRoom when user.groupid is 0; initAllData then skips permissions, listeners
     * and loading, and initData returns without doing anything.
     */
    private boolean isNullChatName = false; // 判断chatName是否空(当用户没有组时)
    /**
     * Lets setListViewSelecttion jump to the bottom only on its first successful call.
     */
    private boolean isFristInit = true;
    /**
     * True while the list is scrolled to its end. While it is false, incoming messages are queued
     * in newMsg behind a counter, and initData sets isNewMsg instead of reloading.
     */
    private boolean isLastItemVisible = true; // 判读是否滑到最后一个item
    public ViewSwitcher mSwitcher;

    private ArrayList<LinearLayout> switcherList;


    // 弹框相关
    private View mPopupView;
    private PopupWindow mPopup;
    /**
     * Set by itemLongClick and read by onPopupListClick and longClickRelay, which use it to tell
     * what each popup menu position means.
     */
    private int currLongClick;// 1图片，2图文，3文字,4HappyValue
    private ChatItem currItemLongClick;

    // 弹出选着组菜单相关
    private PopupWindow selectPop;
    private ListView popListView;
    /**
     * Static and assigned from MainActivity.allGroup in initPopSelectViews, so it is the same list
     * object, not a copy.
     */
    public static ArrayList<Room> allGroup;
    private PopListAdapter popAdapter;

    // 更换用户
    private NiftyDialogBuilder dialogBuilder;
    private View dialogView;
    private EditText edtUsername;
    private EditText edtPwd;

    // 语音播放
    private String path;
    /**
     * One MediaPlayer shared by every voice clip; voiceClick resets it for each file and onDestroy
     * releases it.
     */
    public MediaPlayer mp = new MediaPlayer();


    /**
     * Handles plain string events from EventBus on the main thread. Three actions are recognised:
     * stop voice playback, refresh avatars, and update message flags.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pub(String action) {
        if (action.equals("group_chat_msg_voice_stop")) {
            if (mp.isPlaying()) {
                mp.stop();
                // Stopping playback here skips the completion listener, so the adapter's playing
                // animation is reset by hand.
                adapter.restArrayAnim();
                adapter.notifyDataSetChanged();
            }
        } else if (action.equals("action_updata_user_head")) {
            adapter.updataHead();
        } else if (action.equals("group_chat_msg_count")) {
            if (isNullChatName) {
                ToastUtil.showShortToast(this, Utils.getAppString("you_do_not_have_your_own_team"));
            } else {
                // Uses the user's own group name ("group" + groupid), not the currently selected
                // chatName, so this still targets the home group after switching rooms.
                ChatMsgDAO.getInstance().updateFlag("group" + user.groupid);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Expects msg.obj to hold the goal text as a String.
                case 200:
                    String goal = (String) msg.obj;
                    shareGoal(goal);
                    break;

                case 209:
                    // Dims the whole window to 60% opacity.
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 0.6f;
                    getWindow().setAttributes(params);
                    break;

                case 210:
                    ToastUtil.toast(Utils.getAppString("toast_update_happy_failed"));
                    break;
                case ACTION_NET_ERROR:
                    ToastUtil.showShortToast(GroupChatActivity.this, Utils.getAppString("job_network_anomaly"));
                    break;
                // Reschedules itself every 1.3 s until dissPopupWidow removes pending 684
                // messages. For example, recCount 1 gives "." and then 2 gives "..", 3 gives
                // "...", and 4 gives "." again.
                case 684:// 弹出“发送中...”窗口
                    int dot = recCount % 3;
                    String msgStr = Utils.getAppString("chat_being_sent");
                    if (dot == 1) {
                        tvRec.setText(msgStr + ".");
                    } else if (dot == 2) {
                        tvRec.setText(msgStr + "..");
                    } else if (dot == 0) {
                        tvRec.setText(msgStr + "...");
                    }
                    recCount++;
                    handler.sendEmptyMessageDelayed(684, 1300);// 每1.3秒执行一次
                    break;

                // Posted by getHappyData when HappyManager reports success; 210 is its failure
                // case.
                case 201:// 用户获取HappyVlue
                    shareHappy();
                    break;
                case ACTION_NULL:
                    ToastUtil.showShortToast(GroupChatActivity.this, Utils.getAppString("no_data"));
                    break;

                // Failure cases 2 and 3 also close the sending popup and turn the record button
                // back on, so a new recording can start.
                case 2:// 发送语音失败
                    ToastUtil.showShortToast(GroupChatActivity.this, Utils.getAppString("chat_voice_sent_failed"));
                    dissPopupWidow();
                    break;
                case 3:// 网络错误
                    ToastUtil.showShortToast(GroupChatActivity.this, Utils.getAppString("job_network_anomaly"));
                    dissPopupWidow();
                    break;
                case 4:// 请求数据失败
                    ToastUtil.showShortToast(GroupChatActivity.this, Utils.getAppString("chat_request_data_failed"));
                    break;
                // msg.obj is the server-relative file path built in the record listener; the voice
                // message sends that path, not the local file.
                case 1://发送语音
                    sendMsg((String) msg.obj, MSG_TYPE_VOICE);
                    ToastUtil.showShortToast(GroupChatActivity.this, Utils.getAppString("chat_voice_sent_successfully"));
                    dissPopupWidow();
                    break;
                // Pull-to-refresh finish. listView.getCount() - 1 is the offset passed to
                // getChatMsgMore, and the fetched items are inserted at indexes 0, 1, 2 and so on,
                // keeping their order. Existing [x, y] plus fetched [a, b] becomes [a, b, x, y].
                // The local chatItems hides the field, so the field is written through
                // GroupChatActivity.this.
                case 0://刷新数据

                    listView.onRefreshComplete();
                    int lastPos = listView.getCount() - 1;
                    List<ChatItem> chatItems = ChatMsgDAO.getInstance().getChatMsgMore(lastPos, chatName);
                    for (int i = 0; i < chatItems.size(); i++) {
                        GroupChatActivity.this.chatItems.add(i, chatItems.get(i));
                    }
                    adapter.refreshList(GroupChatActivity.this.chatItems);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };


    /**
     * Inflates with no parent; used for the forward-preview views in longClickRelay.
     */
    private View getView(int resId) {
        return LayoutInflater.from(this).inflate(resId, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_chat);
        try {
            // Runs before addActivity(this), so this new instance is not yet in AppManager's list
            // when the class-wide finish call is made.
            AppManager.getAppManager().finishActivity(GroupChatActivity.class);
            AppManager.getAppManager().addActivity(this);
            EventBus.getDefault().register(this);
            // initRoom must come first: initView registers chatName with XmppConnection and
            // initPopSelectViews reads user.groupid.
            initRoom();
            initPopupWindowView();
            initRecPopuWindom();
            initView();
            initAllData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A groupid of 0 means the user has no group. In that case chatName, nickname and currGroupId
     * stay unset and only isNullChatName is raised.
     */
    private void initRoom() {// 根据当前用户所属的组初始化聊天房间
        user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
        if (user.groupid != 0) {
            currGroupId = user.groupid;
            chatName = "group" + user.groupid;
            chatType = 4;
            nickname = getString(R.string.my_group);
            ChatMsgDAO.getInstance().updateFlag("group" + user.groupid);// 进入此会话不需要提示该消息更新
            isNotifyOpen = false;
            // The second argument is a receiver permission, so only receivers holding the
            // permission named by Utils.getPackegeName() get this notification state.
            sendBroadcast(
                    new Intent("group_set_notification_show").putExtra("isNotifyOpen", isNotifyOpen).putExtra("lastChatName", chatName),
                    Utils.getPackegeName());
        } else {
            isNullChatName = true;
        }
    }

    /**
     * In the no-group branch checkMsgPermission stays null, the input is disabled and the list is
     * hidden, while the title is still set from nickname.
     */
    private void initAllData() {
        if (!isNullChatName) {
            // The permission checker is built from the user's role, and every later send, share,
            // forward and profile action goes through its check method.
            checkMsgPermission = new CheckMsgPermission(user.roleid, MSG_TYPE_SHARE_PLAN);
            getAllGroup();
            initListener();
            initData();
        } else {
            ToastUtil.showShortToast(this, getString(R.string.you_do_not_have_your_own_team));
            msgText.setEnabled(false);
            listView.setVisibility(View.INVISIBLE);
        }
        titleView.setText(nickname);
    }

    /**
     * initView (through initPopSelectViews) has already set btnSelect from the group count.
     * Because this runs afterwards, role 10 always ends with the button visible, even with one
     * group or none.
     */
    private void getAllGroup() {
        if (user != null)
            if (user.roleid == 10) {// 媒体中心
                btnSelect.setVisibility(View.VISIBLE);
                btnSelect.setText(getString(R.string.select_group));
            }
    }

    // 主界面按钮
    EditText msgText;
    LinearLayout voiceLayout;
    LinearLayout expLayout;
    TextView titleView;
    ImageView rightBtn;
    /**
     * 更多 相关
     */
    LinearLayout moreLayout;
    private TextView tv_item1;
    private TextView tv_item2;
    private TextView tv_item3;

    private TextView btnSelect;// 下拉选择按钮
    private TextView newMsgCount;// 新消息数量提示
    private ArrayList<ChatItem> newMsg = new ArrayList<ChatItem>();// 新消息集合
    private boolean isNewMsg = false;

    /**
     * Content for the image-source popup; the three item ids are handled in onClick (album,
     * camera, cancel), and the popup itself is created in openPopupWindow.
     */
    private void initPopupWindowView() {
        mPopupView = getLayoutInflater().inflate(R.layout.item_pupop_layout, null);
        tv_item1 = (TextView) mPopupView.findViewById(R.id.tv_item1);
        tv_item2 = (TextView) mPopupView.findViewById(R.id.tv_item2);
        tv_item3 = (TextView) mPopupView.findViewById(R.id.tv_item3);
        tv_item1.setOnClickListener(this);
        tv_item2.setOnClickListener(this);
        tv_item3.setOnClickListener(this);
        tv_item1.setText(getString(R.string.ulbum_option));
        tv_item2.setText(getString(R.string.take_photo));
        tv_item3.setText(getString(R.string.cancel));
    }

    /**
     * Only called when the user has a group, so without one these buttons get no click handling.
     */
    private void initListener() {

        sendBtn.setOnClickListener(this);
        expBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        shareGoal.setOnClickListener(this);
        shareHappy.setOnClickListener(this);
        sharePlan.setOnClickListener(this);
        shareResult.setOnClickListener(this);
        shareABO.setOnClickListener(this);
        shareWu.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        expLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        btnSelect.setOnClickListener(this);
        newMsgCount.setOnClickListener(this);
    }

    //语音录制按钮
    private RecordButton btnRec;
    ImageView moreBtn;
    ImageView sendBtn;
    ImageView expBtn;
    ImageView picBtn;
    MyListView listView;
    LinearLayout shareGoal;
    LinearLayout shareHappy;
    LinearLayout shareABO;
    LinearLayout sharePlan;
    LinearLayout shareResult;
    LinearLayout shareWu;
    LinearLayout shareImg;
    ImageView leftBtn;
    private ExpressionView expView;// 表情

    private boolean isSendText = false;// 是否有文字可以发送
    private void initView() {
        rightBtn = (ImageView) findViewById(R.id.rightBtn);
        rightBtn.setVisibility(View.VISIBLE);
        newMsgCount = (TextView) findViewById(R.id.newMsgCount);
        msgText = (EditText) findViewById(R.id.msgText);
        btnSelect = (TextView) findViewById(R.id.tv_select);
        titleView = (TextView) findViewById(R.id.titleView);
        listView = (MyListView) findViewById(R.id.listView);

        // The order of switcherList matters: index 0 is more, 1 is voice and 2 is expression.
        // changeLayout maps these to the ViewSwitcher child index and onClick picks panels by
        // index.
        switcherList = new ArrayList<LinearLayout>();
        mSwitcher = (ViewSwitcher) findViewById(R.id.viewswitch);

        expLayout = (LinearLayout) findViewById(R.id.expLayout);
        expView = (ExpressionView) findViewById(R.id.expView);
        expView.setEditText(msgText);
        expView.setNoGif();
        moreLayout = (LinearLayout) findViewById(R.id.moreLayout);
        voiceLayout = (LinearLayout) findViewById(R.id.voiceLayout);
        switcherList.add(moreLayout);
        switcherList.add(voiceLayout);
        switcherList.add(expLayout);

        sendBtn = (ImageView) findViewById(R.id.sendBtn);
        expBtn = (ImageView) findViewById(R.id.expBtn);
        moreBtn = (ImageView) findViewById(R.id.moreBtn);

        leftBtn = (ImageView) findViewById(R.id.changeUser);
        shareGoal = (LinearLayout) findViewById(R.id.shareGoal);
        shareHappy = (LinearLayout) findViewById(R.id.shareHappy);
        sharePlan = (LinearLayout) findViewById(R.id.sharePlan);
        shareResult = (LinearLayout) findViewById(R.id.shareResult);
        shareABO = (LinearLayout) findViewById(R.id.shareABO);
        shareWu = (LinearLayout) findViewById(R.id.shareWu);
        shareImg = (LinearLayout) findViewById(R.id.shareImg);


        btnRec = (RecordButton) findViewById(R.id.btnRec);
        //加载数据
        adapter = new ChatAdapter(this, this);

        listView.setAdapter(adapter);

        // The refresh waits one second on the long pool, then posts what 0 so the list and adapter
        // are changed on the main thread.
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                ThreadManager.getLongPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });

        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当滑动到最后一个Item的时候newMsgCount隐藏，改变isLastItemVisible状态
                if (listView.getLastVisiblePosition() == adapter.getCount()) {
                    if (!isLastItemVisible) {
                        isLastItemVisible = true;
                        if (isNewMsg) {
                            if (!newMsg.isEmpty()) {
                                adapter.addToArray(newMsg);// 重新设置ChatAdapter参数
                                adapter.addAll(newMsg);
                                adapter.notifyDataSetChanged();
                                newMsg.clear();
                                newMsgCount.setVisibility(View.GONE);
                            }
                            isNewMsg = false;
                        }
                    }
                } else {
                    isLastItemVisible = false;
                }
            }
        });
        // Registered here and unregistered in onDestroy; group_send_chat goes to showNotify and
        // the other two actions reload the data.
        mUpMessageReceiver = new UpMessageReceiver();
        IntentFilter mFilter = new IntentFilter();
        // 添加Action
        mFilter.addAction("group_send_chat");
        mFilter.addAction("group_chat_msg_count");
        mFilter.addAction("chat_new_msg_count");
        // 注册广播
        registerReceiver(mUpMessageReceiver, mFilter);

        // Registers the current room name and type with XmppConnection using the values initRoom
        // set.
        XmppConnection.getInstance().setRecevier(chatName, chatType);

        // 输入框获得焦点
        msgText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus closes the bottom panels before the keyboard opens, so the two never share
                // the space.
                if (hasFocus) {

                    hideSwitcher();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // 2 is InputMethodManager.SHOW_FORCED. isOpenInput records the opening so that
                    // hideSoftInputView only hides a keyboard opened here.
                    imm.showSoftInput(msgText, 2);
                    isOpenInput = true;
                } else {
                    hideSoftInputView();
                }
            }
        });
        // 输入框点击事件
        msgText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                msgText.requestFocus();
                hideSwitcher();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(msgText, 2);
                isOpenInput = true;
            }
        });

        // The send button has two jobs. With an empty field it shows the voice icon and isSendText
        // is false, so a click opens the voice panel; any text turns it into a send button.
        msgText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(s)) {
                    sendBtn.setImageResource(R.drawable.icon_voice);
                    isSendText = false;
                } else {
                    sendBtn.setImageResource(R.drawable.chat_btn_send_selector);
                    isSendText = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Touching the list closes the keyboard and panels. Returning false leaves the touch to
        // the list, so it still scrolls and handles clicks.
        listView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent arg1) {
                hideSoftInputView();
                hideSwitcher();
                msgText.clearFocus();
                return false;
            }
        });
        btnRec.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {

            @Override
            public void onFinishedRecord(String audioPath) {
                // This fires after a recording ends, so a user without voice permission records
                // and then gets only a toast, with nothing uploaded.
                if (!checkMsgPermission.check(MSG_TYPE_VOICE)) {
                    ToastUtil.showShortToast(GroupChatActivity.this, Utils.getAppString("no_permission"));
                    return;
                } else {
                    // Shows the sending popup and disables the record button until a handler
                    // message 1, 2 or 3 calls dissPopupWidow.
                    showPopupWindow();
                    // Keeps only the part after the recording directory. With getRecPath
                    // "/sd/rec/" and audioPath "/sd/rec/abc.amr", path is "abc.amr"; that value is
                    // sent as the filePath form field and later as the message body.
                    String path = audioPath.substring(audioPath.indexOf(ImageUtils.getRecPath()) + ImageUtils.getRecPath().length());
                    // The form pairs after audioPath are name and value: username and filePath.
                    // The callbacks only post handler messages, so no view is touched off the main
                    // thread.
                    XFileUpload.uploadFile(new XFileCallback() {

                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);

                            BlJSON bj = new BlJSON(result);
                            // Only a JSON "result" of true counts as success; any other reply
                            // becomes handler code 2, the voice failure toast.
                            if (bj.getBoolean("result")) {
                                Message mgs = Message.obtain();
                                mgs.what = 1;
                                mgs.obj = path;
                                handler.sendMessage(mgs);
                            } else {
                                handler.sendEmptyMessage(2);
                            }

                        }

                        @Override
                        public void onError(Throwable throwable, boolean isOnCallback) {
                            super.onError(throwable, isOnCallback);
                            throwable.printStackTrace();
                            handler.sendEmptyMessage(2);
                        }

                        // On cancel no handler message is posted, so the sending popup and the
                        // disabled record button stay as they are.
                        @Override
                        public void onCancelled(CancelledException cex) {
                            super.onCancelled(cex);
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                        }

                    }, audioPath, "username", DorvitoService.USER_NAME, "filePath", path);

                }

            }
        });
        initPopSelectViews();
    }


    /**
     * Builds the room selection dropdown from MainActivity's group list, marks the current room in
     * the adapter, and ends by preparing the add-user dialog.
     */
    private void initPopSelectViews() {
        View customView = View.inflate(this, R.layout.aty_group_popview, null);
        // 150 dp wide and focusable, so it takes key and touch focus while open.
        selectPop = new PopupWindow(customView, DensityUtils.dip2px(this, 150.0f), LayoutParams.WRAP_CONTENT, true);
        selectPop.setFocusable(true);
        selectPop.setOutsideTouchable(true);
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // dismisses the popup.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#ffffff"));
        selectPop.setBackgroundDrawable(dw);
        // 设置好参数之后再show
        popListView = (ListView) customView.findViewById(R.id.pop_listview);
        allGroup = MainActivity.allGroup;
        popAdapter = new PopListAdapter(this, allGroup, true);
        popListView.setAdapter(popAdapter);
        popAdapter.refeshList(allGroup);
        popAdapter.setCurrRommId(user.groupid);
        // With one group or none there is nothing to switch to, so the button is hidden;
        // getAllGroup may show it again for role 10.
        if (allGroup.size() <= 1) {
            btnSelect.setVisibility(View.GONE);
        } else {
            btnSelect.setVisibility(View.VISIBLE);
            btnSelect.setText(getString(R.string.select_group));
        }

        popListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                selectPop.dismiss();
                int roomid = allGroup.get(pos).roomid;
                // Picking the room already shown only closes the popup. Otherwise updateCurrRoom
                // changes chatName first, so initNewMsgCount's initData loads the new room's
                // messages.
                if (currGroupId != roomid) {
                    updateCurrRoom(roomid, allGroup.get(pos).naturalName);
                    initNewMsgCount();// 清空newMsgCount

                    popAdapter.setCurrRommId(roomid);
                    updateMsgCount();
                }

            }
        });
        initAddUserDialog();
    }

    /**
     * Updates the flags for the current chatName, then redraws the dropdown so its per-room
     * display is refreshed.
     */
    private void updateMsgCount() {
        ChatMsgDAO.getInstance().updateFlag(chatName);
        popAdapter.notifyDataSetChanged();
    }

    /**
     * Prepares the two input fields used by addUser's dialog. They are only built and given hints
     * here; nothing in this class reads them.
     */
    private void initAddUserDialog() {
        dialogView = View.inflate(this, R.layout.dialog_chat_change, null);
        edtUsername = (EditText) dialogView.findViewById(R.id.edtText1);
        edtUsername.setHint(Utils.getAppString("login_account_hint"));
        edtPwd = (EditText) dialogView.findViewById(R.id.edtText2);
        edtPwd.setHint(Utils.getAppString("login_password_hint"));
    }

    /**
     * Room names follow "group" + id, so room 37 becomes "group37". The user's own group keeps the
     * my_group title rather than its natural name.
     */
    private void updateCurrRoom(int roomid, String name) {
        currGroupId = roomid;
        chatName = "group" + roomid;
        nickname = name;
        if (currGroupId == user.groupid) {
            titleView.setText(getString(R.string.my_group));
        } else {
            titleView.setText(name);
        }
    }

    private PopupWindow popupWindow;
    private TextView tvRec;

    /**
     * Selecting count + 1, one past the last item, scrolls the list to its end; it happens once,
     * and only after listView and adapter exist.
     */
    public void setListViewSelecttion() {
        if (isFristInit) {
            if (listView != null && adapter != null) {
                listView.setSelection(adapter.getCount() + 1);
                isFristInit = false;
            }
        }
    }

    /**
     * Popup with the "sending" text shown above the record button. It is not focusable and ignores
     * outside touches, so the screen underneath keeps working.
     */
    private void initRecPopuWindom() {
        View popupView = View.inflate(this, R.layout.chat_rec_popuwindom, null);
        tvRec = (TextView) popupView.findViewById(R.id.tv_Rec);
        tvRec.setText(Utils.getAppString("chat_being_sent"));
        popupWindow = new PopupWindow();
        popupWindow.setContentView(popupView);
        // 设置好参数之后再show
        popupWindow.setFocusable(false);
        popupWindow.setAnimationStyle(R.style.ChatRecPopupAnimation);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#55000000"));
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Undoes showPopupWindow: turns the button back on, stops the dot animation by removing
     * pending 684 messages, and closes the popup.
     */
    private void dissPopupWidow() {
        btnRec.setEnabled(true);
        btnRec.setClick(true);
        handler.removeMessages(684);
        popupWindow.dismiss();
    }

    private void showPopupWindow() {
        // The negative y offset of the button height plus 40 px moves the dropdown from below the
        // button to above it.
        popupWindow.showAsDropDown(btnRec, 0, -btnRec.getHeight() - 40);// 显示到语音按钮的正上方
        handler.sendEmptyMessage(684);
        btnRec.setEnabled(false);
        btnRec.setClick(false);
    }

    /**
     * Reloads only when the user is at the bottom. Otherwise it raises isNewMsg, and the scroll
     * listener adds the queued newMsg items when the user scrolls back down.
     */
    private void initData() {
        if (!isNullChatName) {
            ChatMsgDAO.getInstance().updateFlag(chatName);
            if (isLastItemVisible) {
                List<ChatItem> data = ChatMsgDAO.getInstance().getChatMsg(chatName);
                // Replaces the list object with the DAO's list, so items added to the old list
                // before this are not kept.
                chatItems = data;
                adapter.refreshList(chatItems);
                listView.setSelection(adapter.getCount() + 1);
            } else {
                isNewMsg = true;
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changeUser:
                finish();
                break;
            case R.id.rightBtn:
                Intent intent = new Intent(this, GroupMembersActivity.class);
                intent.putExtra("nickname", nickname);
                // The room id is sent as a String extra, and see_info passes whether this role may
                // open member profiles.
                intent.putExtra("roomId", currGroupId + "");
                intent.putExtra("see_info", checkMsgPermission.check(MSG_TYPE_SEE_INFO));
                startActivity(intent);
                break;
            case R.id.newMsgCount:
                // Jumping to the bottom through the counter also clears the queue and forces a
                // full reload through initNewMsgCount.
                listView.setSelection(adapter.getCount() + 1);
                initNewMsgCount();
                break;
            case R.id.expBtn:
                // Opening the expression panel also hides the keyboard, because panel and keyboard
                // share the bottom of the screen.
                changeLayout(switcherList.get(2));
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(msgText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.moreBtn: // 更多
                changeLayout(switcherList.get(0));
                break;
            case R.id.msgText:
                listView.setSelection(adapter.getCount());
                break;
            case R.id.sendBtn:
                // isSendText follows the TextWatcher; when it is false this button only opens the
                // voice panel (switcherList index 1).
                if (isSendText) {
                    if (!checkMsgPermission.check(MSG_TYPE_TEXT)) {
                        ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
                    } else {
                        String msg = msgText.getText().toString();
                        if (!TextUtils.isEmpty(msg)) {
                            sendMsg(msg, MSG_TYPE_TEXT);
                            msgText.setText("");
                        } else {
                            if (TextUtils.isEmpty(msg))
                                ToastUtil.toast(Utils.getAppString("blank_content"));
                        }
                    }
                } else {
                    changeLayout(switcherList.get(1));
                }
                break;
            case R.id.tv_select:
                selectPop.showAsDropDown(btnSelect, 0, 0);
                break;
            case R.id.shareImg:
                if (!checkMsgPermission.check(MSG_TYPE_SHARE_IMG)) {
                    ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
                } else {
                    openPopupWindow();
                }
                break;
            case R.id.shareHappy:
                if (!checkMsgPermission.check(MSG_TYPE_SHARE_HAPPY)) {
                    ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
                } else {
                    shareHappy();
                }
                break;
            case R.id.shareGoal:
                if (!checkMsgPermission.check(MSG_TYPE_SHARE_GOAL)) {
                    ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
                } else {
                    share(SHARE_GOAL);
                }
                break;
            case R.id.sharePlan:
                if (!checkMsgPermission.check(MSG_TYPE_SHARE_PLAN)) {
                    ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
                } else {
                    share(SHARE_PLAN);
                }
                break;
            case R.id.shareABO:
                if (!checkMsgPermission.check(MSG_TYPE_SHARE_ABO)) {
                    ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
                } else {
                    share(SHARE_ABO);
                }
                break;
            case R.id.shareResult:
                if (!checkMsgPermission.check(MSG_TYPE_SHARE_RESULT)) {
                    ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
                } else {
                    share(SHARE_RESULT);
                }
                break;
            case R.id.shareWu:
                if (!checkMsgPermission.check(MSG_TYPE_SHARE_WU)) {
                    ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
                } else {
                    share(SHARE_WU);
                }
                break;
            // tv_item1 opens the album (request 1) and tv_item2 the camera (request 0); each
            // closes the source popup afterwards.
            case R.id.tv_item1:
                startAlbum();
                mPopup.dismiss();
                break;
            case R.id.tv_item2:
                setCameraData();
                mPopup.dismiss();
                break;
            case R.id.tv_item3:
                mPopup.dismiss();
                break;
            default:
                break;
        }
    }

    // 点击newMsgCount
    private void initNewMsgCount() {
        newMsgCount.setVisibility(View.GONE);
        newMsg.clear();
        // Setting the flag before initData makes it reload the list instead of only raising
        // isNewMsg.
        isLastItemVisible = true;
        initData();
    }

    private String msgContent;

    /**
     * Runs on the long pool. Text messages pass through EmojiFilter first, and the body is handed
     * to saveOfflineMsg with the current chatName and chatType. The list is not changed here.
     */
    private void sendMsg(final String msg, final int msgType) {
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String msgContent = msg;
                    if (msgType == MSG_TYPE_TEXT) {
                        msgContent = EmojiFilter.filterEmoji(msgContent);// 过滤Emoji表情
                    }
                    // Written from the worker thread so that the next initData, for example one
                    // started by a broadcast, reloads instead of queueing.
                    isLastItemVisible = true;
                    XmppConnection.getInstance().saveOfflineMsg(chatName, chatType, msgType, msgContent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 点击了小键盘、表情图标
     *
     * @param layout 要显示的布局
     */
    private void changeLayout(LinearLayout layout) {
        // Three cases. If the switcher is open and this layout is showing, the whole switcher
        // closes, so a second press works as a toggle. If the switcher is open with another
        // layout, only the visible layout changes and setDisplayedChild is not called. If it is
        // closed, it opens on the child matching the layout's switcherList index.
        msgText.clearFocus();
        if (mSwitcher.getVisibility() == View.VISIBLE) {
            if (layout.getVisibility() == View.VISIBLE) {
                mSwitcher.setVisibility(View.GONE);
                hideOtherLayout();
            } else {
                hideOtherLayout();
                layout.setVisibility(View.VISIBLE);
            }
        } else {
            hideOtherLayout();
            layout.setVisibility(View.VISIBLE);
            mSwitcher.setVisibility(View.VISIBLE);
            if (switcherList.get(0) == layout) {// 更多
                mSwitcher.setDisplayedChild(0);
            }
            if (switcherList.get(1) == layout) {// 语音
                mSwitcher.setDisplayedChild(1);
            }
            if (switcherList.get(2) == layout) {// 表情
                mSwitcher.setDisplayedChild(2);
            }
        }

    }

    /**
     * 隐藏底部的内容部分
     */
    private void hideSwitcher() {
        mSwitcher.setVisibility(View.GONE);
        hideOtherLayout();
    }

    /**
     * Hides all three panel layouts but leaves the switcher's own visibility alone; callers that
     * close the switcher do that separately.
     */
    public void hideOtherLayout() {
        moreLayout.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.GONE);
        expLayout.setVisibility(View.GONE);
    }

    /**
     * Raw ArrayAdapter swapped for each share type; the item listener reads the selected record
     * back from it, casting to that type's item class.
     */
    ArrayAdapter dialogListAdapter;

    /**
     * Shows a list of the user's own records of one kind. Picking one opens a confirm dialog, and
     * confirming sends its content text as the matching MSG_TYPE_SHARE_* message.
     */
    private void share(final int type) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_listview, null);
        ListView listView = (ListView) view.findViewById(R.id.share_listview);
        List data = null;

        // Stays -1 and data stays null if type matches none of the five selectors.
        int msgType = -1;
        if (type == SHARE_GOAL) {
            msgType = MSG_TYPE_SHARE_GOAL;
            dialogListAdapter = new GoalAdapter(this);
            data = GoalDAO.getInstance().findAllGoals(DorvitoService.USER_NAME);
        } else if (type == SHARE_PLAN) {
            msgType = MSG_TYPE_SHARE_PLAN;
            dialogListAdapter = new PlanAdapter(this);
            data = PlanDAO.getInstance().findAlltodos(DorvitoService.USER_NAME);
        } else if (type == SHARE_ABO) {
            msgType = MSG_TYPE_SHARE_ABO;
            dialogListAdapter = new AboAdapter(this);
            data = AboDAO.getInstance().findAllAbos(DorvitoService.USER_NAME);
        } else if (type == SHARE_WU) {
            msgType = MSG_TYPE_SHARE_WU;
            dialogListAdapter = new ThinkAdapter(this);
            data = ThinkingDAO.getInstance().findAllThinkings(DorvitoService.USER_NAME);
        } else if (type == SHARE_RESULT) {
            msgType = MSG_TYPE_SHARE_RESULT;
            dialogListAdapter = new ResultsAdapter(this);
            data = ResultsDao.getInstance().findAllResults(DorvitoService.USER_NAME);
        }

        // Checked again here even though onClick has already checked the same type.
        if (!checkMsgPermission.check(msgType)) {
            ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
        } else {
            listView.setAdapter(dialogListAdapter);
            // With no records there is only a toast with the type's "have no" string, and no
            // dialog opens.
            if (data.size() <= 0) {
                String content = "";
                if (type == SHARE_GOAL) {
                    content = Utils.getAppString("have_no_goal");
                } else if (type == SHARE_PLAN) {
                    content = Utils.getAppString("have_no_plan");
                } else if (type == SHARE_ABO) {
                    content = Utils.getAppString("have_no_abo");
                } else if (type == SHARE_WU) {
                    content = Utils.getAppString("have_no_inspiration");
                } else if (type == SHARE_RESULT) {
                    content = Utils.getAppString("have_no_result");
                }
                ToastUtil.showShortToast(this, content);
            } else {
                dialogListAdapter.clear();
                dialogListAdapter.addAll(data);
                dialogListAdapter.notifyDataSetChanged();
                // Each branch reads the item's content into str. The msg field gets str at the end
                // of this click, before the user can press share, so the share listener sends the
                // picked text when it runs.
                listView.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        View v = LayoutInflater.from(GroupChatActivity.this).inflate(R.layout.dialog_chat_share_goal, null);
                        TextView content = (TextView) v.findViewById(R.id.share_goal_content);
                        String str = "";
                        if (type == SHARE_GOAL) {
                            str = ((GoalItem) dialogListAdapter.getItem(position)).content;
                            showDialog(Utils.getAppString("goal_sharing"), v, true, new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    sendMsg(msg, MSG_TYPE_SHARE_GOAL);
                                    shareSucc();
                                }
                            });

                        } else if (type == SHARE_PLAN) {
                            str = ((PlanItem) dialogListAdapter.getItem(position)).content;
                            showDialog(Utils.getAppString("plan_sharing"), v, true, new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    sendMsg(msg, MSG_TYPE_SHARE_PLAN);
                                    shareSucc();
                                }
                            });
                        } else if (type == SHARE_ABO) {
                            str = ((AboItem) dialogListAdapter.getItem(position)).content;
                            showDialog(Utils.getAppString("abo_sharing"), v, true, new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    sendMsg(msg, MSG_TYPE_SHARE_ABO);
                                    shareSucc();
                                }
                            });
                        } else if (type == SHARE_WU) {
                            str = ((ThinkingItem) dialogListAdapter.getItem(position)).content;
                            showDialog(Utils.getAppString("inspiration_sharing"), v, true, new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    sendMsg(msg, MSG_TYPE_SHARE_WU);
                                    shareSucc();
                                }
                            });
                        } else if (type == SHARE_RESULT) {
                            str = ((ResultsItem) dialogListAdapter.getItem(position)).content;
                            showDialog(Utils.getAppString("bolaaw_results"), v, true, new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    sendMsg(msg, MSG_TYPE_SHARE_RESULT);
                                    shareSucc();
                                }
                            });
                        }
                        content.setText(str);
                        // This sets the shared msg field read by the share-button listeners above
                        // and by nothing else in share().
                        msg = str;
                    }
                });
                String dialogTitle = "";
                if (type == SHARE_GOAL) {
                    dialogTitle = Utils.getAppString("goal_sharing");
                } else if (type == SHARE_PLAN) {
                    dialogTitle = Utils.getAppString("plan_sharing");
                } else if (type == SHARE_ABO) {
                    dialogTitle = "ABO";
                } else if (type == SHARE_WU) {
                    dialogTitle = Utils.getAppString("bolaaw_inspiration");
                } else if (type == SHARE_RESULT) {
                    dialogTitle = Utils.getAppString("bolaaw_results");
                }
                showDialog(dialogTitle, view, false, null);
            }
        }
    }

    /**
     * Builds the value-sharing dialog from the stored data; confirming joins it into one
     * dash-separated string and sends it as MSG_TYPE_SHARE_HAPPY.
     */
    private void shareHappy() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_happy, null);
        initDialogView(view);
        showDialog(Utils.getAppString("value_sharing"), view, true, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Field order is meaning, efficiency, value, family, friend, help, person, money,
                // hobby. For example 7, 8, 6, 5, 4, 3, 2, 1, 9 gives "7-8-6-5-4-3-2-1-9". With no
                // yyxl data the string starts at value, and with neither list it is empty.
                StringBuilder sb = new StringBuilder();
                if (yyxls.size() > 0) {
                    YYXLItem yyxl = yyxls.get(0);
                    sb.append(yyxl.meaning + "-").append(yyxl.efficiency + "-");
                }
                if (happys.size() > 0) {
                    HappyValueItem hv = happys.get(0);
                    sb.append(hv.value + "-").append(hv.family + "-").append(hv.friend + "-").append(hv.help + "-").append(hv.person + "-").append(hv.money + "-").append(hv.hobby);
                }
                sendMsg(sb.toString(), MSG_TYPE_SHARE_HAPPY);
                shareSucc();
            }
        });
    }

    /**
     * Closes the current dialog and hides the switcher but leaves the inner panel layouts as they
     * were.
     */
    protected void shareSucc() {
        dialogBuilder.dismiss();
        mSwitcher.setVisibility(View.GONE);
        ToastUtil.showShortToast(this, Utils.getAppString("share_successful"));
    }

    /**
     * Calls HappyManager off the main thread and reports back through handler codes 201 (then
     * shareHappy) and 210 (failure toast).
     */
    private void getHappyData() {
        ThreadManager.getLongPool().execute(new Runnable() {

            @Override
            public void run() {
                boolean result = HappyManager.getInstance().getHappyData(username, "GroupChatActivity[getHappyData]");
                if (result) {
                    handler.sendEmptyMessage(201);
                } else {
                    handler.sendEmptyMessage(210);
                }
            }
        });

    }

    private List<YYXLItem> yyxls;// 意义效率基础数据
    private List<HappyValueItem> happys;// 幸福值

    /**
     * Fills the value dialog from the first stored record of each HappyDAO list. The loaded lists
     * go into yyxls and happys, which shareHappy's confirm listener reads later.
     */
    private void initDialogView(View view) {
        LoopView Yytest = (LoopView) view.findViewById(R.id.loop_test_meaning);
        LoopView Xltest = (LoopView) view.findViewById(R.id.loop_test_efficiency);
        LoopView Hptest = (LoopView) view.findViewById(R.id.loop_test_happy);
        LoopView fmtest = (LoopView) view.findViewById(R.id.loop_test_family);
        LoopView frtest = (LoopView) view.findViewById(R.id.loop_test_friend);
        LoopView hltest = (LoopView) view.findViewById(R.id.loop_test_help);
        LoopView pstest = (LoopView) view.findViewById(R.id.loop_test_person);
        LoopView mntest = (LoopView) view.findViewById(R.id.loop_test_money);
        LoopView hbtest = (LoopView) view.findViewById(R.id.loop_test_hobby);
        // The new empty list is replaced at once by the DAO result.
        yyxls = new ArrayList<YYXLItem>();
        yyxls = HappyDAO.getInstance().findAllyyxlBase(DorvitoService.USER_NAME);
        if (yyxls.size() > 0) {
            YYXLItem yyxl = yyxls.get(0);
            Yytest.setText(yyxl.meaning);
            Xltest.setText(yyxl.efficiency);
        }
        happys = new ArrayList<HappyValueItem>();
        happys = HappyDAO.getInstance().findAllHappyValue(DorvitoService.USER_NAME);
        if (happys.size() > 0) {
            HappyValueItem hv = happys.get(0);
            Hptest.setText(hv.value);
            pstest.setText(hv.person);
            fmtest.setText(hv.family);
            frtest.setText(hv.friend);
            hltest.setText(hv.help);
            mntest.setText(hv.money);
            hbtest.setText(hv.hobby);
        }

        // Colours are ARGB ints. The meaning, efficiency and happy wheels each have their own
        // colour; all six category wheels use the same blue.
        Yytest.setcolor(0xffFF0000);
        Yytest.setstring(Utils.getAppString("meaning"));
        Yytest.invalidate();

        Xltest.setcolor(0xffFFff00);
        Xltest.setstring(Utils.getAppString("efficiency"));
        Xltest.invalidate();

        Hptest.setcolor(Color.parseColor("#ff00ff00"));
        Hptest.setstring(Utils.getAppString("happy"));
        Hptest.invalidate();

        pstest.setcolor(0xff0000ff);
        pstest.setstring(Utils.getAppString("happy_person_plate"));
        pstest.invalidate();

        fmtest.setcolor(0xff0000ff);
        fmtest.setstring(Utils.getAppString("happy_family_plate"));
        fmtest.invalidate();

        frtest.setcolor(0xff0000ff);
        frtest.setstring(Utils.getAppString("happy_friend_plate"));
        frtest.invalidate();

        hltest.setcolor(0xff0000ff);
        hltest.setstring(Utils.getAppString("happy_help_plate"));
        hltest.invalidate();

        mntest.setcolor(0xff0000ff);
        mntest.setstring(Utils.getAppString("happy_money_plate"));
        mntest.invalidate();

        hbtest.setcolor(0xff0000ff);
        hbtest.setstring(Utils.getAppString("happy_hobby_plate"));
        hbtest.invalidate();

    }

    private String msg;

    /**
     * Share dialog for a goal text arriving through handler code 200; confirming sends that text
     * as MSG_TYPE_SHARE_GOAL.
     */
    private void shareGoal(final String goal) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_chat_share_goal, null);
        TextView content = (TextView) view.findViewById(R.id.share_goal_content);
        content.setText(goal);
        showDialog(Utils.getAppString("goal_sharing"), view, true, new OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMsg(goal, MSG_TYPE_SHARE_GOAL);
                shareSucc();
            }
        });

    }

    /**
     * Configures and shows the shared dialogBuilder. With isShowBtn false no buttons are set here,
     * so the list-only dialog from share() has none.
     */
    public void showDialog(String dialogTitle, View view, boolean isShowBtn, android.view.View.OnClickListener listener) {
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle(dialogTitle).withTitleColor("#FFFFFF").withDividerColor("#11000000").withMessageColor("#FFFFFF")
                .withEffect(Effectstype.SlideBottom).withDuration(300).setCustomView(view, this);
        if (isShowBtn) {
            dialogBuilder.withButton1Text(Utils.getAppString("cancel")).withButton2Text(Utils.getAppString("share")).setButton1Click(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            }).setButton2Click(listener);
        }
        dialogBuilder.show();
    }

    /* 处理拍照、相册选图和图片预览的返回结果 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode != 0) {
                    Intent intent = new Intent(this, ChatImgGalleryActivity.class);
                    // The camera was told to write to getClipDir(), so the preview gets that same
                    // file path.
                    intent.putExtra("diskPath", ImageUtils.getClipDir().toString());
                    startActivityForResult(intent, 3);
                }
                break;
            case 1:
                if (resultCode != 0) {
                    if (data == null) {
                        ToastUtil.toast("相片返回错误");
                        return;
                    }
                    try {
                        Uri mImageCaptureUri = data.getData();
                        if (mImageCaptureUri == null) {
                            ToastUtil.toast("相片路径为空");
                            return;
                        }
                        // 通过Uri获取对应的真实图片路径
                        String scheme = mImageCaptureUri.getScheme();
                        String imgPath = null;
                        // A missing scheme or file scheme uses the Uri path directly, and content
                        // Uris are resolved to a path. Any other scheme leaves imgPath null, and
                        // that null is passed on as diskPath.
                        if (scheme == null) {
                            imgPath = mImageCaptureUri.getPath();
                        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                            imgPath = mImageCaptureUri.getPath();
                        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                            imgPath = ImageUtils.getRealPathFromUri(this, mImageCaptureUri);
                        }

                        Intent i = new Intent(this, ChatImgGalleryActivity.class);
                        i.putExtra("diskPath", imgPath);
                        startActivityForResult(i, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 3:
                // The preview reports success with a boolean "result" and the path to send in
                // "path"; the image message carries that path.
                if (data != null)
                    if (data.getBooleanExtra("result", false)) {
                        mSwitcher.setVisibility(View.GONE);
                        hideOtherLayout();
                        sendMsg(data.getStringExtra("path"), MSG_TYPE_SHARE_IMG);
                    }
                break;
            default:
                break;
        }
    }

    /**
     * 选择图片来源的弹窗
     */
    private void openPopupWindow() {
        // A new PopupWindow is made on each call around the same mPopupView, built once in
        // initPopupWindowView.
        mPopup = new PopupWindow(mPopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mPopup.setOutsideTouchable(true);
        mPopup.setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#A3A3A3"));
        mPopup.setBackgroundDrawable(dw);
        mPopup.showAtLocation((View) findViewById(R.id.aty_chat), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * camera
     */
    private void setCameraData() {
        // "output" is the value of MediaStore.EXTRA_OUTPUT, so the camera writes the photo to that
        // file rather than returning a thumbnail.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("output", Uri.fromFile(ImageUtils.getClipDir()));
        startActivityForResult(intent, 0);
    }

    /**
     * open photo album
     */
    private void startAlbum() {
        // The chooser lists ACTION_GET_CONTENT handlers and adds the MediaStore pick intent as an
        // extra option; both results come back under request 1.
        try {
            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");

            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
            startActivityForResult(chooserIntent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard, stops any voice clip, and switches the service's group-send mode to
     * GROUP_SEND_TO_NOTIFY while this screen is not in front.
     */
    @Override
    public void onPause() {
        hideSoftInputView();
        DorvitoService.groupSend = DorvitoService.GROUP_SEND_TO_NOTIFY;
        mpStop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            handler.removeMessages(684);
            AppManager.getAppManager().finishActivity(this);
            EventBus.getDefault().unregister(this);
            if (BolaawApplication.getInstance() != null)
                unregisterReceiver(mUpMessageReceiver);
            mpRelease();
            // Called after release, and uses the mp reference only to pick the audio manager
            // instance.
            BlAudioManager.getInstance(mp).muteAudio(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 移除通知栏
        sendBroadcast(new Intent("group_cancel_nofity"), Utils.getPackegeName());
        // Sent with the same package permission as the other broadcasts, so only receivers holding
        // it update their counts.
        sendBroadcast(new Intent("chat_new_msg_count"), Utils.getPackegeName());
        sendBroadcast(new Intent("chat_msg_count"), Utils.getPackegeName());
    }

    @Override
    public void onResume() {
        super.onResume();
        msgText.clearFocus();
    }

    /**
     * Hides only when isOpenInput says this screen opened the keyboard, then clears the flag.
     */
    public void hideSoftInputView() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏

        if (isOpenInput) {
            imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
            isOpenInput = false;

        }

    }

    /**
     * Runs only for messages from a chat other than the current one. A positive chatType takes the
     * avatar of the chat itself, otherwise the sender's. The loaded bitmap goes to show(), with
     * the group drawable used if loading fails.
     */
    private void showNotify(final Intent intent) {
        // Assumes the broadcast always carries a "chatName" extra.
        if (!intent.getStringExtra("chatName").equals(chatName)) {
            final String username = intent.getStringExtra("username");
            String head;
            if (intent.getIntExtra("chatType", 0) > 0) {
                head = UserDAO.getInstance().getAvatar(intent.getStringExtra("chatName"));
            } else {
                head = UserDAO.getInstance().getAvatar(username);
            }
            ImageLoader.getInstance().loadImage("http://app.chatserver.example/images" + head, BolaawApplication.initOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String arg0, View arg1) {

                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.d_group);
                    show(intent, bd.getBitmap());
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
                    show(intent, bitmap);
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                }
            });

        }
    }

    public void show(Intent intent, Bitmap bitmap) {
    }

    // 自动尝试发送机制
    public void autoSendIfFail(final String msg) {
        // Retries once a second, starting after one second. A tick increments count, and when not
        // leaving it sends and cancels. An exception leaves the timer running for the next tick,
        // and the finally block still runs after the return. Once count passes 8 (the ninth tick)
        // a failure toast is shown and the timer stops.
        Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("sending"));
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            int count = 0;

            @Override
            public void run() {
                try {

                    count++;
                    if (!isLeaving) {
                        XmppConnection.getInstance().sendMsg(chatName, msg, chatType);
                        // Cancelling from inside run() is allowed; the current tick finishes and
                        // no further ticks run.
                        timer.cancel();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (count > 8) {
                        Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("send_failed"));
                        timer.cancel();
                    }
                }
            }
        }, 1000, 1000);
    }

    public void autoSendIfFail(final String msg, final String[] s, final Object[] obj) {

        Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("sending"));
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            int count = 0;

            @Override
            public void run() {
                try {
                    count++;
                    if (!isLeaving) {
                        timer.cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (count > 8) {
                        Tool.initToast(BolaawApplication.getInstance(), Utils.getAppString("send_failed"));
                        timer.cancel();
                    }
                }
            }
        }, 1000, 1000);
    }

    /**
     * 接收来至聊天的广播
     *
     */
    private class UpMessageReceiver extends BroadcastReceiver {
        /**
         * "group_send_chat" goes to showNotify. The other registered actions,
         * "group_chat_msg_count" and "chat_new_msg_count", reload through initData, which still
         * respects isLastItemVisible.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!intent.getAction().equals("LeaveRoom")) {
                if (intent.getAction().equals("group_send_chat")) {
                    showNotify(intent);
                } else {
                    initData();
                }
            }

        }
    }

    /**
     * Menu labels for the long-press popup, cleared and refilled for each message type in
     * itemLongClick.
     */
    private List<String> popupMenuItemList = new ArrayList<String>();

    /**
     * 点击聊天中的图片，打开图片浏览
     *
     * @param pos
     */
    @Override
    public void imgClick(int pos) {
        // hideViews returns -1 when it closed an open panel, so a tap made while a panel is open
        // only closes the panel.
        if (hideViews() != -1) {
            ArrayList<String> mDataStrings = new ArrayList<String>();
            int position = 0;
            String[] data;
            // Collects the first path of every image and image-text message whose first part has
            // no comma, meaning it holds a single image. position becomes the last index equal to
            // the clicked path; with [a, b, a] and a click on "a" it is 2.
            if (chatItems.get(pos).msgType == MSG_TYPE_SHARE_IMG) {
                for (int i = 0; i < chatItems.size(); i++) {
                    ChatItem item = chatItems.get(i);
                    if (item.msgType == MSG_TYPE_SHARE_IMG || item.msgType == MSG_TYPE_IMG_TEXT) {
                        data = item.msg.split(Const.MARK);
                        if (data.length > 0)
                            if (!data[0].contains(",")) {
                                mDataStrings.add(data[0]);
                            }
                    }
                }
                for (int i = 0; i < mDataStrings.size(); i++) {
                    data = chatItems.get(pos).msg.split(Const.MARK);
                    if (data.length > 0)
                        if (mDataStrings.get(i).equals(data[0])) {
                            position = i;
                        }
                }
                Intent intent = new Intent(this, ChatImgBrowserActivity.class);
                intent.putExtra("position", position);
                intent.putStringArrayListExtra("imgPaths", mDataStrings);
                startActivity(intent);
            }
            // An image-text message is "img1,img2" + Const.MARK + text. Each image becomes a
            // Gallery entry carrying the same text, so "a.jpg,b.jpg" MARK "hi" gives two entries
            // with "hi". A message without the text part gives entries with empty text.
            if (chatItems.get(pos).msgType == MSG_TYPE_IMG_TEXT) {
                ArrayList<Gallery> mDataGallery = new ArrayList<Gallery>();
                // Always 0, so the gallery opens on the first image of the message.
                position = 0;

                data = chatItems.get(pos).msg.split(Const.MARK);
                if (data.length > 0) {
                    String[] imgArr = data[0].split(",");
                    for (String str : imgArr) {
                        Gallery mGallery = new Gallery();
                        mGallery.content = data.length > 1 ? data[1] : "";
                        mGallery.filePath = str;
                        mDataGallery.add(mGallery);
                    }
                }

                Intent i = new Intent(this, GalleryBrowserActivity.class);
                Bundle bd = new Bundle();
                bd.putParcelableArrayList("gallerys", mDataGallery);
                i.putExtras(bd);
                i.putExtra("position", position);
                startActivity(i);
            }
        }
    }

    /**
     * If nothing is playing, the file is loaded and started. If a clip is playing, it is stopped,
     * and the new file starts only if it differs from the last started path, so tapping the
     * playing clip stops it. Audio is muted around playback and unmuted on completion, on error,
     * or when nothing starts.
     */
    @Override
    public void voiceClick(final String file) {
        hideViews();
        mp.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                adapter.restArrayAnim();
                adapter.notifyDataSetChanged();
                BlAudioManager.getInstance(GroupChatActivity.this.mp).muteAudio(false);
            }
        });
        mp.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Resetting on error puts the player back in its idle state so the next voiceClick
                // can set a data source; returning true means the error was handled and the
                // completion listener is not called.
                GroupChatActivity.this.mp.reset();

                BlAudioManager.getInstance(GroupChatActivity.this.mp).muteAudio(false);

                return true;
            }
        });
        BlAudioManager.getInstance(mp).muteAudio(true);

        if (!this.mp.isPlaying()) {
            try {
                this.mp.reset();
                this.mp.setDataSource(file);
                this.mp.prepare();
                playMp(file);
            } catch (Exception e1) {
                e1.printStackTrace();
                BlAudioManager.getInstance(mp).muteAudio(false);
            }
        } else {
            mpStop();
            // path is not null here, because isPlaying can only be true after playMp has run and
            // stored it.
            if (mPReset(file) && !path.equals(file)) {
                playMp(file);
            } else {
                BlAudioManager.getInstance(mp).muteAudio(false);
            }
        }

    }

    /**
     * Loads path into the player; false means the player is left reset and nothing should be
     * started.
     */
    private boolean mPReset(String path) {
        try {
            mp.reset();
            mp.setDataSource(path);
            mp.prepare();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Records the file being played; voiceClick compares against it to tell a second tap on the
     * same clip.
     */
    private void playMp(String file) {
        mp.start();
        path = file;
    }

    public void mpStop() {
        if (mp.isPlaying()) {
            mp.stop();
        }
    }

    /**
     * Only onDestroy calls this; mp cannot be used again after release.
     */
    public void mpRelease() {
        if (mp.isPlaying()) {
            this.mp.stop();
        }
        mp.release();
    }

    /**
     * Returns -1 when the panel was open and has just been hidden, otherwise 0; click handlers use
     * -1 to treat the tap as dismissal only.
     */
    private int hideViews() {
        int i;
        // Returns -1 when the panel was open and is now hidden, else 0.
        if (this.mSwitcher.getVisibility() == View.VISIBLE) {
            this.mSwitcher.setVisibility(View.GONE);
            hideOtherLayout();
            i = -1;
        } else {
            i = 0;
        }
        return i;
    }

    /**
     * Handles Event objects from EventBus on the main thread. "action_notify_to_group" switches
     * rooms and reloads; "action_chat_new_msg_chat" queues a message; "toast_info_not_open" shows
     * a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sendUploadPicMsg(Event e) {

        if (e.action.equals("action_notify_to_group")) {
            // data is the room id and name joined by a double Const.MARK, so "37" + MARK + MARK +
            // "Team" switches to group37 titled Team; an id that isn't a number makes
            // Integer.valueOf throw.
            String[] data = e.data.split(Const.MARK + Const.MARK);
            updateCurrRoom(Integer.valueOf(data[0]), data[1]);
            initData();
        } else if (e.action.equals("action_chat_new_msg_chat")) {

            // Messages are queued only while the user is scrolled up and only for the current
            // room; at the bottom initData reloads instead. A queue of 100 shows "99+".
            if (!isLastItemVisible) {
                ChatItem item = (ChatItem) e.obj;
                if (item.chatName.equals(chatName)) {
                    newMsg.add(item);
                    chatItems.add(item);
                    if (newMsg.size() > 99) {
                        newMsgCount.setText("99+");
                    } else {
                        newMsgCount.setText(newMsg.size() + "");
                    }
                    newMsgCount.setVisibility(View.VISIBLE);
                }
            }
            //更新用户列表，显示未读消息
            popAdapter.notifyDataSetChanged();
        } else if (e.action.equals("toast_info_not_open")) {
            ToastUtil.showShortToast(this, Utils.getAppString("toast_info_not_open"));
        }

    }

    // 显示用户信息
    @Override
    public void headClick(int pos) {
        // Opens a profile only for the user's own messages or when the role may see member info,
        // and never when the tap just closed a panel.
        if (hideViews() != -1) {
            if (chatItems.get(pos).username.equals(DorvitoService.USER_NAME) || checkMsgPermission.check(MSG_TYPE_SEE_INFO)) {
                Intent intent = new Intent(this, CenterUserInfoActivity.class);
                intent.putExtra("username", chatItems.get(pos).username);
                startActivity(intent);
            } else {
                ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
            }

        }
    }

    @Override
    public void headLongClick(int pos, View view, float mRawX, float mRawY) {
        // Inserts "@" and the sender's room nickname at the cursor in the input field.
        msgText.getText().insert(msgText.getSelectionStart(), "@" + UserDAO.getInstance().getRoomNickNameForUserName(chatItems.get(pos).chatName, chatItems.get(pos).username));
    }

    /**
     * Picks the menu for the message type and stores it in currLongClick: text and record shares
     * get copy and forward (3), value shares forward (4), images forward and download (1),
     * image-text copy, forward and download (2).
     */
    @Override
    public void itemLongClick(int pos, View view, float mRawX, float mRawY) {
        currItemLongClick = chatItems.get(pos);
        PopupList popupList = new PopupList();
        switch (currItemLongClick.msgType) {
            case MSG_TYPE_TEXT:
            case MSG_TYPE_SHARE_ABO:
            case MSG_TYPE_SHARE_GOAL:
            case MSG_TYPE_SHARE_PLAN:
            case MSG_TYPE_SHARE_RESULT:
            case MSG_TYPE_SHARE_WU:
                currLongClick = 3;
                popupMenuItemList.clear();
                popupMenuItemList.add(Utils.getAppString("copy"));
                popupMenuItemList.add(Utils.getAppString("forward"));
                break;
            case MSG_TYPE_SHARE_HAPPY:
                currLongClick = 4;
                popupMenuItemList.clear();
                popupMenuItemList.add(Utils.getAppString("forward"));
                break;
            case MSG_TYPE_SHARE_IMG:
                currLongClick = 1;
                popupMenuItemList.clear();
                popupMenuItemList.add(Utils.getAppString("forward"));
                popupMenuItemList.add(Utils.getAppString("download"));
                break;
            case MSG_TYPE_IMG_TEXT:
                currLongClick = 2;
                popupMenuItemList.clear();
                popupMenuItemList.add(Utils.getAppString("copy"));
                popupMenuItemList.add(Utils.getAppString("forward"));
                popupMenuItemList.add(Utils.getAppString("download"));
                break;
            default:
                break;
        }
        popupList.init(this, view, mRawX, mRawY, popupMenuItemList, this);
    }

    /**
     * 长按弹出菜单的点击回调，position 为被点击的菜单项位置
     */
    @Override
    public void onPopupListClick(View contextView, int contextPosition, int position) {
        // position is the index in the labels set by itemLongClick: for 1, 0 forwards and 1
        // downloads; for 2, 0 copies, 1 forwards and 2 downloads; for 3, 0 copies and 1 forwards;
        // for 4 any position forwards.
        switch (currLongClick) {
            case 1:// 图片
                if (position == 0) {
                    if (checkMsgPermission.check(MSG_TYPE_FORWARD)) {
                        longClickRelay();
                    } else {
                        ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
                    }
                } else if (position == 1) {
                    ChatUtils.downloadImg(currItemLongClick.msg, this);
                }
                break;
            case 2:// 图文
                if (position == 1) {
                    if (checkMsgPermission.check(MSG_TYPE_FORWARD)) {
                        longClickRelay();
                    } else {
                        ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
                    }
                } else if (position == 0 || position == 2) {
                    // For image-text, copy takes the text after the first Const.MARK (empty if
                    // absent), and download saves every comma-separated image in the part before
                    // it.
                    String[] data = currItemLongClick.msg.split(Const.MARK);
                    if (data.length > 0) {
                        if (position == 0) {
                            copyText(data.length > 1 ? data[1] : "");
                        } else {
                            String[] imgArr = data[0].split(",");
                            for (String img : imgArr) {
                                ChatUtils.downloadImg(img, this);
                            }
                        }
                    }
                }
                break;
            case 3:// 文字
                if (position == 0) {
                    copyText(currItemLongClick.msg);
                } else if (position == 1) {
                    if (checkMsgPermission.check(MSG_TYPE_FORWARD)) {
                        longClickRelay();
                    } else {
                        ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
                    }
                }
                break;
            case 4:// Happy Value
                if (checkMsgPermission.check(MSG_TYPE_FORWARD)) {
                    longClickRelay();
                } else {
                    ToastUtil.showShortToast(this, Utils.getAppString("no_permission"));
                }
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void longClickRelay() {
        View customView = View.inflate(this, R.layout.aty_group_popview, null);
        ListView listview = (ListView) customView.findViewById(R.id.pop_listview);
        final ArrayList<Room> allData = new ArrayList<Room>();
        if (user != null) {
            for (int i = 0; i < MainActivity.allCenter.size(); i++) {
                allData.add(MainActivity.allCenter.get(i));
            }
            for (int i = 0; i < allGroup.size(); i++) {
                if (allGroup.get(i).roomid != currGroupId) {// 增加除了当前群的其他群
                    allData.add(allGroup.get(i));
                }
            }
        }
        PopListAdapter adapter = new PopListAdapter(this, allData, false);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                final Room item = allData.get(pos);
                View v = null;
                switch (currLongClick) {
                    case 1:
                    case 2:
                        v = getView(R.layout.chat_relay_img);
                        ImageView img = (ImageView) v.findViewById(R.id.chat_relay_img);
                        String path = "";
                        // An image message body is the path itself; for image-text only the part
                        // before the first Const.MARK is used, and with several images that part
                        // still holds their comma-joined paths.
                        if (currLongClick == 1) {
                            path = currItemLongClick.msg;
                        } else {
                            String[] data = currItemLongClick.msg.split(Const.MARK);
                            if (data.length > 0)
                                path = data[0];
                        }
                        ImageLoader.getInstance().displayImage("http://app.chatserver.example/images" + path, img, BolaawApplication.ChatImgOptions());
                        break;
                    case 3:// 文字转发
                        v = getView(R.layout.dialog_chat_share_goal);
                        TextView content = (TextView) v.findViewById(R.id.share_goal_content);
                        content.setText(currItemLongClick.msg);
                        break;
                    case 4:// Happy Value转发
                        v = getView(R.layout.dialog_chat_share_happy);
                        initDialogView(v);
                        break;
                }
                pubRelayDialog(item, v);
            }

        });
        showRelayDialog(Utils.getAppString("forward_to"), customView, false, null);
    }

    /**
     * Confirming posts an EventBus Event and leaves the forwarding to its subscriber. Rooms whose
     * natural name contains the literal "中心" go to the center action, all others to the group
     * action.
     */
    private void pubRelayDialog(final Room item, View v) {
        showRelayDialog(Utils.getAppString("forward_to") + " " + item.naturalName, v, true, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Event event = new Event();
                if (item.naturalName.contains("中心")) {
                    event.action = "action_chat_share_to_center";
                } else {
                    event.action = "action_chat_share_to_group";
                }
                // Format: message, double MARK, message type, double MARK, target room id, so a
                // text "hi" forwarded to room 37 reads "hi" MM "1" MM "37".
                event.data = currItemLongClick.msg + Const.MARK + Const.MARK + currItemLongClick.msgType + Const.MARK + Const.MARK + item.roomid;
                EventBus.getDefault().post(event);
                dialogBuilder.dismiss();
            }
        });
    }

    /**
     * Same dialog set-up as showDialog, except the confirm button is labelled confirm_forward.
     */
    public void showRelayDialog(String dialogTitle, View view, boolean isShowBtn, android.view.View.OnClickListener listener) {
        dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle(dialogTitle).withTitleColor("#FFFFFF").withDividerColor("#11000000").withMessageColor("#FFFFFF")
                .withEffect(Effectstype.SlideBottom).withDuration(300).setCustomView(view, this);
        if (isShowBtn) {
            dialogBuilder.withButton1Text(Utils.getAppString("cancel")).withButton2Text(Utils.getAppString("confirm_forward")).setButton1Click(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogBuilder.dismiss();
                }
            }).setButton2Click(listener);
        }
        dialogBuilder.show();
    }

    @SuppressWarnings("deprecation")
    private void copyText(String text) {
        // From API 11 the android.content ClipboardManager is used, and below that the older
        // android.text one; both come from CLIPBOARD_SERVICE and both get plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // android 3.0
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(text); // 复制
        } else {
            android.text.ClipboardManager clip = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(text);
        }
        ToastUtil.showShortToast(this, Utils.getAppString("copy_to_clipboard"));
    }

    @Override
    public void deleteClick(int pos) {

    }

    /**
     * Download callback from ChatUtils; the toast names ImageUtils.getDownloadPath() as the folder
     * where the images went.
     */
    @Override
    public void onSucc() {
        ToastUtil.showLongToast(this, Utils.getAppString("download_successfully") + " " + ImageUtils.getDownloadPath() + " " + Utils.getAppString("directory_view"));
    }

    @Override
    public void onFail() {
        ToastUtil.showShortToast(this, getString(R.string.download_failed));
    }

    @Override
    public void itemClick(int pos) {

    }

    /**
     * Shows the dialogView built in initAddUserDialog.
     */
    @Override
    public void addUser() {
        DialogUtils.showDialog(this, dialogView, new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }


    @Override
    public void accpetBtnClick(int pos) {

    }

    @Override
    public void cancelBtnClick(int pos) {

    }
}
