/*
 * Displays one center's member list under a swipeable carousel header, and lets the user rename
 * the center's room or change its avatar. Server calls and bulk database reads run on
 * ThreadManager's long pool and report back through mHandler, whose message codes drive every
 * list, carousel and refresh-spinner update on the main thread. The room loaded in initData,
 * memberList, mUserList and mCarouselList are shared between those handler cases and the click
 * handlers. onCreate must call initPopupWindowView before initView, because setListener wires the
 * popup's four items. It must call initView before initData, which writes into the title and
 * avatar views and relies on mUserList existing.
 */
package com.dorvito.function.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.dao.AreaCodeDAO;
import com.dorvito.basic.model.Area;
import com.dorvito.blcomm.BlCommObj;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.AppManager;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.function.chat.ChatActivity;
import com.dorvito.function.chat.ChatManager;
import com.dorvito.function.chat.dao.MemberDAO;
import com.dorvito.function.chat.model.Member;
import com.dorvito.function.chat.model.Room;
import com.dorvito.function.group.PopListAdapter;
import com.dorvito.function.permission.CheckUserPermission;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.ClipImageActivity;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.DensityUtils;
import com.dorvito.util.DialogUtils;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.PopupList;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.BlActivity;
import com.dorvito.view.BlViewPager;
import com.dorvito.view.RefreshLayout;
import com.dorvito.view.dialogeffects.Effectstype;
import com.dorvito.view.dialogeffects.NiftyDialogBuilder;
import com.dorvito.xmpp.XmppConnection;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the carousel adapter's callback, which passes the username of a tapped carousel
 * entry to headClick. The pull-to-refresh and load-more callbacks are registered but empty; a
 * refresh is started from the right-hand title button instead.
 */
public class CenterActivity extends BlActivity implements OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener, CenterCarouselAdapter.CallBack {

    /**
     * Message code for the carousel auto-scroll loop. sendScrollMessage removes any pending one
     * before queuing the next, so only one is ever queued.
     */
    private final int SCROLL_WHAT = 1000;
    /**
     * Milliseconds between carousel auto-advances.
     */
    private final long DELAY_TIME = 3000;
    public static final int CAROUSEL_NUMBER = 1000;
    public static final int LIEBIAO = 2;
    public static final int LUNBO = 3;
    /**
     * Codes handled by mHandler's switch. FAIL and NETEXP end either the refresh or the load-more
     * state depending on flag, and NULL empties both lists.
     */
    public static final int FAIL = 0;
    public static final int ACTION_CHANGE_NAME = 4;
    public static final int NETEXP = 5;
    public static final int ALL = 6;
    public static final int NULL = 7;
    public static final int REQUEST_CODE = 1000;

    private CenterListImageAdapter mAdapter;
    private ListView popListView;//弹出菜单
    private BlViewPager mVpCarousel;
    private CenterCarouselAdapter mCarouselAdapter;
    private TextView mItem1;
    private TextView mItem2;
    private TextView mItem3;
    private TextView mItem4;
    private ImageView mIvBack;
    private ImageView mFilter;
    private TextView btnSelect;//选择中心
    private ListView mListView;
    private RefreshLayout mRefreshLayout;
    private TextView tvTitle;
    private ImageView headView;
    private LinearLayout mDots;
    /**
     * Number of carousel dots, recomputed from mDots or mCarouselList before each use.
     */
    private int DOT_NUMBER;
    /**
     * Gates scrollOnce: the SCROLL_WHAT loop keeps firing every DELAY_TIME, but pages only advance
     * while this is true.
     */
    private boolean isAutoScroll;
    private long mCurrent;
    private AreaCodeDAO mAreaCodeDAO;
    private List<User> mUserList;
    private List<User> mCarouselList;
    /**
     * Set by the first checkRefresh call during a refresh, so the next one ends the spinner; the
     * 987 and 988 cases reset it to false.
     */
    private boolean isRefreshSucc = false;
    /**
     * Time the right-hand button started a refresh; setRefreshStatus uses it to keep the spinner
     * visible for at least one second.
     */
    private long startReFreshTime = 0;
    private long endRefreshTime = 0;
    /**
     * A value of 1 sends NETEXP and FAIL down the refresh-ending path; any other value ends the
     * load-more footer through 988. It is reset to 1 on each refresh.
     */
    private int flag = 1;
    private int beginId = 0;
    /**
     * Main-thread handler. Background tasks post their results here, so every view update below
     * runs on the UI thread; it also drives its own SCROLL_WHAT loop and the delayed
     * end-of-refresh message.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case NETEXP:
                    ToastUtil.toast(Utils.getAppString("job_network_anomaly"));
                    // A network error ends whichever spinner is active: the refresh spinner after
                    // its minimum visible time, or the load-more footer at once.
                    if (flag == 1) {
                        setRefreshStatus();
                    } else {
                        mHandler.sendEmptyMessage(988);
                    }
                    break;
                case FAIL:    //无返回
                    // A non-empty list turns the toast into "no more" rather than "no data".
                    if (mUserList.size() > 0) {
                        ToastUtil.toast(Utils.getAppString("no_more"));
                    } else {
                        ToastUtil.toast(Utils.getAppString("no_data"));
                    }
                    if (flag == 1) {
                        setRefreshStatus();
                    } else {
                        mHandler.sendEmptyMessage(988);
                    }
                    break;
                // 988 ends a load-more and 987 ends a refresh. Both re-enable the button disabled
                // in onClick and clear isRefreshSucc, so the next refresh starts counting replies
                // from zero.
                case 988:
                    mRefreshLayout.setLoading(false);
                    mFilter.setEnabled(true);
                    isRefreshSucc = false;
                    break;
                case 987:
                    mRefreshLayout.setRefreshing(false);
                    mFilter.setEnabled(true);
                    isRefreshSucc = false;
                    break;
                case ALL:    //中心List
                    // Replaces the center list shown in the center-selection popup.
                    allCenter = (ArrayList<Room>) msg.obj;
                    popAdapter.refeshList(allCenter);
                    break;
                case LIEBIAO:    //获取推荐
                    //获取到推荐参与人数据后，更新列表
                    updataMembers();

                    // A copy is taken because updataMembers clears and replaces memberList; the
                    // worker iterates this snapshot, so a later update cannot change the list
                    // under it. Each member without a stored profile is then fetched.
                    final List<Member> members = new ArrayList<Member>(memberList);
                    ThreadManager.getLongPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < members.size(); i++) {
                                Member member = members.get(i);
                                User user = UserDAO.getInstance().findByUsername(member.username);
                                if (user == null) {
                                    UserManager.getInstance().getUserFromLocalOrServer(member.username);
                                }
                            }
                        }
                    });
                    // The recommendation reply ends the refresh directly, without going through
                    // checkRefresh.
                    mHandler.sendEmptyMessage(987);
                    break;
                case LUNBO:    //获取轮播图
                    // Counts this reply: during a refresh, the first checkRefresh call only sets
                    // isRefreshSucc and the second ends the spinner.
                    checkRefresh();
                    mCarouselList = (List<User>) msg.obj;
                    // An empty reply hides the pager, but updateCarousel still runs, so the dots
                    // are rebuilt for zero items.
                    if (mCarouselList.size() <= 0) {
                        mVpCarousel.setVisibility(View.GONE);
                    } else {
                        mVpCarousel.setVisibility(View.VISIBLE);
                    }
                    updateCarousel();
                    break;
                case ACTION_CHANGE_NAME:
                    // 最多拆成三段，名称中的逗号保留在第三段
                    String [] params = ((String) msg.obj).split(",", 3);
                    // On success, the title, the XMPP room, the in-memory room and the saved room
                    // all take the new name, and then msg_list_update is broadcast for any
                    // receivers of that action.
                    if(params[0].equals("true")){
                        tvTitle.setText(params[2]);
                        XmppConnection.getInstance().setRoomNaturalName(params[1],params[2]);
                        room.naturalName = params[2];
                        ChatManager.getInstance().saveRoom(room);

                        Intent intent = new Intent();
                        intent.setAction("msg_list_update");
                        CenterActivity.this.sendBroadcast(intent);
                        ToastUtil.showShortToast(CenterActivity.this,Utils.getAppString("job_successful_modification"));
                    }else{
                        ToastUtil.showShortToast(CenterActivity.this,Utils.getAppString("job_modify_failed"));
                    }
                    break;
                // Empties both the member list and the carousel, rebuilds zero dots and ends the
                // refresh.
                case NULL:
                    ToastUtil.showShortToast(CenterActivity.this, Utils.getAppString("no_data"));
                    mUserList.clear();
                    mAdapter.notifyDataSetChanged();
                    mCarouselList.clear();
                    mCarouselAdapter.notifyDataSetChanged();
                    initDots();
                    mHandler.sendEmptyMessage(987);
                    break;
                // Advances one page when isAutoScroll allows and always re-queues itself, so the
                // loop runs until onDestroy removes the handler's messages.
                case SCROLL_WHAT:
                    scrollOnce();
                    sendScrollMessage(DELAY_TIME);
                    break;
                default:
                    break;
            }
        }

        ;
    };
    View mContentView;
    PopupWindow mPopup;
    View mPopupView;
    private PopupWindow popupwindow;
    private PopListAdapter popAdapter;
    private ArrayList<String> usernames;

    private User user;
    /**
     * Menu for the row tapped last. It is cleared and rebuilt on every tap, so its indexes match
     * the pos values checked in onPopupListClick.
     */
    private List<String> popupMenuItemList = new ArrayList<String>();
    /**
     * Replaced in initData by the stored room named "center" + currCenterId; rename and avatar
     * changes update and save this object.
     */
    private Room room = new Room();
    private List<Member> memberList = new ArrayList<Member>();
    /**
     * Taken from the "centerid" intent extra, 0 if absent. Room names and permission checks are
     * built as "center" + this id.
     */
    private int currCenterId;
    private ArrayList<Room> allCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is printed, and the activity stays open with whatever views
        // were already set up.
        try {
            // Unregistered in onDestroy; pub receives events on the main thread.
            EventBus.getDefault().register(this);
            initPopupWindowView();
            initDao();
            initView();
            initData();
            // 从本地读取推荐信息
            updataMembers();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Adds this activity to the app-wide activity list.
        AppManager.getAppManager().addActivity(this);

    }

    private void getAllCenter() {

        // Applies only to users whose roleid is 10: it shows the select-center button and requests
        // all centers, which come back as ALL and fill popAdapter.
        if (user.roleid == 10) {

            btnSelect.setVisibility(View.VISIBLE);
            ThreadManager.getLongPool().execute(new Runnable() {
                @Override
                public void run() {
                    CenterUserManager.getInstance().getAllCenterFromServer(mHandler);
                }
            });
        }

    }

    private void initData() {
        // The logged-in user, looked up by the service's current username.
        user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
        currCenterId = getIntent().getIntExtra("centerid", 0);
        // Loads the locally stored room; its natural name and avatar path fill the header.
        room = ChatManager.getInstance().getRoomForRoomName("center" + currCenterId);
        tvTitle.setText(room.naturalName);
        // With no avatar path the default group image is shown; otherwise the path is appended to
        // the image server base address.
        if (TextUtils.isEmpty(room.roomAvatar)) {
            headView.setImageResource(R.drawable.d_group);
        } else {
            ImageLoader.getInstance().displayImage("http://app.example/images" + room.roomAvatar, headView, BolaawApplication.initOptions());
        }
        // 启动就去预处理各项数据
        loadMissingMemberProfiles(currCenterId);
        // The carousel reply arrives as LUNBO and goes through checkRefresh.
        getCarouselDataFromServer(currCenterId);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pub(Event event) {
        // Event actions are compared as strings; ACTION_UPDATE_USERINFO rebuilds the visible
        // member list from the database.
        if (event.action.equals("toast_info_not_open")) {
            ToastUtil.showShortToast(this, Utils.getAppString("toast_info_not_open"));
        } else if (event.action.equals(Const.ACTION_UPDATE_USERINFO)) {
            updataMembers();
        }
    }

    private void getCarouselDataFromServer(final int centerId) {
        // Queues the carousel request on the long pool; the reply comes back through mHandler. The
        // request reads the currCenterId field when it runs.
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                CenterUserManager.getInstance().getCarouselFromServer(currCenterId, mHandler);
            }
        });

    }

    /**
     * Reads the members stored locally for the room and only fetches
     * profiles missing from UserDAO. It does not request recommendations.
     */
    private void loadMissingMemberProfiles(final int centerId) {
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. room must already be set by initData, because its name
                // is read when the task runs.
                List<Member> list = MemberDAO.getInstance().getAllMembers(room.roomName);
                for (int i = 0; i < list.size(); i++) {
                    Member member = list.get(i);
                    User user = UserDAO.getInstance().findByUsername(member.username);
                    if (user == null) {
                        UserManager.getInstance().getUserFromLocalOrServer(member.username);
                    }
                }
            }
        });

    }

    /**
     * Rebuilds mUserList from the room's stored members on the calling thread. In this class every
     * caller runs on the main thread: onCreate, mHandler and main-thread EventBus events.
     */
    private void updataMembers() {
        mUserList.clear();
        memberList.clear();
        // memberList is replaced by the DAO's list; the clear above empties the previous instance.
        memberList = MemberDAO.getInstance().getAllMembers(room.roomName);
        if (memberList.size() != 0) {
            for (int i = 0; i < memberList.size(); i++) {
                Member member = memberList.get(i);
                User user = UserDAO.getInstance().findByUsername(member.username);
                // A member with no stored profile still gets a row: a bare User carrying only the
                // username.
                if (user == null) {
                    user = new User();
                    user.username = member.username;
                }
                // A nickname equal to the literal string "null" keeps the profile's name; any
                // other nickname overrides it for display.
                if (!member.nickname.equals("null")) {
                    user.name = member.nickname;
                }
                mUserList.add(user);
            }
            // Every caller is already on the main thread, so this runs at once. The adapter only
            // receives the data when there is at least one user.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mUserList.isEmpty()) {
                        mAdapter.setData(mUserList);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            // mUserList is already cleared, so the adapter redraws an empty list and a no-data
            // toast is shown.
            mAdapter.notifyDataSetChanged();
            ToastUtil.showShortToast(this, Utils.getAppString("no_data"));
        }
    }

    @SuppressLint("NewApi")
    private void initView() {
        setContentView(R.layout.aty_center);
        mRefreshLayout = (RefreshLayout) findViewById(R.id.swipe_layout);
        mListView = (ListView) findViewById(R.id.lv_tab1_list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Triples the default scroll friction so flings on the member list stop sooner;
            // setFriction needs API 11.
            mListView.setFriction(ViewConfiguration.getScrollFriction() * 3);
        }
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setOnClickListener(this);

        headView = (ImageView) findViewById(R.id.civ_head_img);
        headView.setOnClickListener(this);

        mIvBack = (ImageView) findViewById(R.id.iv_left);
        mIvBack.setOnClickListener(this);
        mFilter = (ImageView) findViewById(R.id.iv_right);
        btnSelect = (TextView) findViewById(R.id.tv_right);
        btnSelect.setOnClickListener(this);
        mFilter.setOnClickListener(this);
        // Both right-hand controls start hidden; getAllCenter is what shows the select button.
        btnSelect.setVisibility(View.GONE);
        mFilter.setVisibility(View.GONE);

        mRefreshLayout.setColorSchemeColors(Color.parseColor("#4888F9"));    //设置加载样式的颜色
        mRefreshLayout.setOnRefreshListener(this);

        // Created only once, so the adapter and updataMembers share the same list instance.
        if (mUserList == null) {
            mUserList = new ArrayList<User>();
        }
        mAdapter = new CenterListImageAdapter(this, mUserList);
        // The header is added before setAdapter, because older ListView versions reject header
        // views added after an adapter is set.
        addHeadView();
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // 考虑到listview里有一个carousel的headview  需要减一  IndexOutOfRangeException
                if (position >= 0) {
                    // For example, tapping the first member row gives position 1 and reads
                    // mUserList[0].
                    final User mUser = mUserList.get(position - 1);
                    // Tapping anyone else fetches their profile and offers a popup menu; tapping
                    // your own row opens your info page directly.
                    if (!mUser.username.equals(DorvitoService.USER_NAME)) {
                        UserManager.getInstance().getUserInfoFromServer(mUser.username, "CenterActivity");

                        popupMenuItemList.clear();
                        popupMenuItemList.add(Utils.getAppString("user_info"));
                        popupMenuItemList.add(Utils.getAppString("contact_other"));
                        // Without permission, a third entry for unlocking is added, and a request
                        // for the current user's score is started while the menu is shown.
                        boolean hasPermission = CheckUserPermission.checkPermission("center"+currCenterId,5, 13,mUser.username);
                        if(!hasPermission){
                            popupMenuItemList.add(Utils.getAppString("user_info_unlocked"));

                            ThreadManager.getLongPool().execute(new Runnable(){

                                @Override
                                public void run() {
                                    UserManager.getInstance().getScoreFromServer(DorvitoService.USER_NAME);
                                }});

                        }

                        PopupList popupList = new PopupList();
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        // The menu is anchored under the horizontal middle of the tapped row: x is
                        // the row's left edge plus half its width, and y is its bottom edge.
                        popupList.init(CenterActivity.this, view, location[0] + view.getWidth() / 2, location[1] + view.getHeight(), popupMenuItemList, new PopupList.OnPopupListClickListener() {

                            @Override
                            public void onPopupListClick(View contextView, int contextPosition, int pos) {

                                if (pos == 0) { // 用户信息
                                    // Permission is checked again here, at the moment the entry is
                                    // chosen.
                                    boolean hasPermission = CheckUserPermission.checkPermission("center"+currCenterId,5, 13,mUser.username);
                                    if(!hasPermission){
                                        ToastUtil.showShortToast(CenterActivity.this, Utils.getAppString("no_permission"));
                                    }else{
                                        Intent intent = new Intent(CenterActivity.this,
                                                CenterUserInfoActivity.class);
                                        intent.putExtra("username", mUser.username);
                                        CenterActivity.this.startActivity(intent);
                                    }
                                } else if (pos == 1) { // 联系对方
                                    Intent intent = new Intent(CenterActivity.this,
                                            ChatActivity.class);
                                    intent.putExtra("chatName", mUser.username);
                                    intent.putExtra("username", mUser.username);
                                    intent.putExtra("nickname", mUser.name);
                                    intent.putExtra("chatType", 0);
                                    CenterActivity.this.startActivity(intent);
                                } else if (pos == 2) { //解锁
                                    System.out.println("------------资料解锁－－－－－－－");
                                    // Too few points stops the unlock with a one-button notice
                                    // that shows the required amount.
                                    if(Const.score < Const.score_add_friend){
                                        DialogUtils.showDialogNoTitle(CenterActivity.this, Utils.getAppString("not_enough_integral")+Const.score_add_friend, Utils.getAppString("confirm"), new OnClickListener() {
                                            @Override
                                            public void onClick(View arg0) {
                                                DialogUtils.closeDialog();
                                            }
                                        });
                                        return;
                                    }
                                    // If the profile or the member record marks the info as closed
                                    // (value 1), a warning dialog comes first, and confirming it
                                    // leads to the point-cost confirmation. Otherwise the cost
                                    // confirmation shows directly, and confirming it calls
                                    // addFriend.
                                    if(mUser.closeInfo == 1 || MemberDAO.getInstance().getMemberForUsername("center"+ currCenterId,mUser.username).close_info ==1){
                                        DialogUtils.showDialogNoTitle(CenterActivity.this,
                                                Utils.getAppString("user_closed_info"),
                                                Utils.getAppString("cancel"),
                                                Utils.getAppString("confirm"), new OnClickListener() {
                                                    @Override
                                                    public void onClick(View arg0) {
                                                        DialogUtils.closeDialog();
                                                    }
                                                }, new OnClickListener() {
                                                    @Override
                                                    public void onClick(View arg0) {
                                                        DialogUtils.closeDialog();

                                                        DialogUtils.showDialogNoTitle(CenterActivity.this, CenterActivity.this.getResources().getString(R.string.unlocked_consume_integral)+Const.score_add_friend, Utils.getAppString("cancel"), Utils.getAppString("confirm"), new OnClickListener() {
                                                            @Override
                                                            public void onClick(View arg0) {
                                                                DialogUtils.closeDialog();
                                                            }
                                                        }, new OnClickListener() {
                                                            @Override
                                                            public void onClick(View arg0) {
                                                                UserManager.getInstance().addFriend(DorvitoService.USER_NAME, mUser.username);
                                                                DialogUtils.closeDialog();
                                                            }
                                                        });
                                                    }
                                                });
                                    }else {
                                    DialogUtils.showDialogNoTitle(CenterActivity.this, Utils.getAppString("unlocked_consume_integral")+Const.score_add_friend, Utils.getAppString("cancel"), Utils.getAppString("confirm"), new OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            DialogUtils.closeDialog();
                                        }
                                    }, new OnClickListener() {
                                        @Override
                                        public void onClick(View arg0) {
                                            UserManager.getInstance().addFriend(DorvitoService.USER_NAME, mUser.username);
                                            DialogUtils.closeDialog();
                                        }
                                    });
                                }
                            }
                            }
                        });
                    } else {
                        // Your own row skips the menu and permission check.
                        Intent intent_me = new Intent(CenterActivity.this, CenterUserInfoActivity.class);
                        intent_me.putExtra("username", mUser.username);
                        CenterActivity.this.startActivity(intent_me);
                    }
                }
            }
        });

        setListener();
    }

    // 响应 刷新按钮 获取最新num个人的推荐
    private void getData() {
        // 获取推荐
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                // Recommendations reply as LIEBIAO and end the refresh directly. The carousel
                // request below runs alongside and replies as LUNBO, which goes through
                // checkRefresh.
                CenterUserManager.getInstance().getRecommendFromServer(currCenterId, mHandler);
            }
        });
        // 获取轮播
        getCarouselDataFromServer(currCenterId);

    }

    /**
     * Wires the four popup items into onClick, which needs initPopupWindowView to have run first.
     */
    private void setListener() {
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadListener(this);
        mItem1.setOnClickListener(this);
        mItem2.setOnClickListener(this);
        mItem3.setOnClickListener(this);
        mItem4.setOnClickListener(this);
    }


    private void initDao() {
        mAreaCodeDAO = AreaCodeDAO.getInstance();
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
    }

    private void sendScrollMessage(long delayTimeMiles) {
        // Dropping the pending message first keeps a single loop, so calling startAutoScroll twice
        // restarts the 3 s wait instead of doubling the pace.
        mHandler.removeMessages(SCROLL_WHAT);
        mHandler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeMiles);
    }

    private void scrollOnce() {
        if (isAutoScroll) {
            // Moves to the next page; the dots follow through onPageSelected.
            mVpCarousel.setCurrentItem(mVpCarousel.getCurrentItem() + 1);
        }
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage(DELAY_TIME);
    }

    private void addHeadView() {
        // Builds the carousel header with an empty list, which updateCarousel fills once LUNBO
        // arrives. The pager starts hidden and non-scrollable, and the header is added as
        // non-selectable.
        mCarouselList = new ArrayList<User>();
        View carousel = LayoutInflater.from(CenterActivity.this).inflate(R.layout.headview_fragment1_carousel, null);
        mVpCarousel = (BlViewPager) carousel.findViewById(R.id.vp_fragment1_carousel);
        mDots = (LinearLayout) carousel.findViewById(R.id.ll_fragment1_dots);

        mCarouselAdapter = new CenterCarouselAdapter(this, mCarouselList, this);
        if (mCarouselList.size() <= 0) {
            mVpCarousel.setVisibility(View.GONE);
        }
        stopAutoScroll();
        mVpCarousel.setAdapter(mCarouselAdapter);
        mVpCarousel.setScrollable(false);
        mListView.addHeaderView(carousel, null, false);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void headClick(String username) {
        // Your own entry always opens. Anyone else needs the same "center" + id permission check
        // used by the member menu, or a no-permission toast is shown.
        if(!username.equals(DorvitoService.USER_NAME) && !CheckUserPermission.checkPermission("center"+currCenterId,5, 13,username) ){
            ToastUtil.showShortToast(CenterActivity.this, Utils.getAppString("no_permission"));
        }else{
            Intent i = new Intent(CenterActivity.this, CenterUserInfoActivity.class);
            i.putExtra("username", username);
            startActivity(i);
        }
    }

    protected void updateDots(final int position) {
        // Highlights the dot at position modulo the dot count; for example, page 502 with 3 dots
        // lights dot 1. It returns early when there are no dots, which avoids a division by zero.
        DOT_NUMBER = mDots.getChildCount();
        if (DOT_NUMBER == 0) {
            return;
        }
        int currentDot = position % DOT_NUMBER;
        for (int i = 0; i < DOT_NUMBER; i++) {
            ImageView dot = (ImageView) mDots.getChildAt(i);
            if (currentDot == i) {
                dot.setBackgroundResource(R.drawable.dot_carousel_white);
            } else {
                dot.setBackgroundResource(R.drawable.dot_carousel_transparent);
            }
        }
    }

    private void initPopupWindowView() {
        // Inflates the popup content once; openPopupWindow builds a new PopupWindow around this
        // same view each time.
        mContentView = getWindow().getDecorView().findViewById(android.R.id.content);
        mPopupView = getLayoutInflater().inflate(R.layout.item_pupop_layout, null);
        mItem1 = (TextView) mPopupView.findViewById(R.id.tv_item1);
        mItem2 = (TextView) mPopupView.findViewById(R.id.tv_item2);
        mItem3 = (TextView) mPopupView.findViewById(R.id.tv_item3);
        mItem4 = (TextView) mPopupView.findViewById(R.id.tv_item4);
    }

    private void openPopupWindow() {
        // Only the album and cancel entries are shown; the camera entry and the fourth entry are
        // hidden.
        mItem1.setText(Utils.getAppString("ulbum_option"));
        mItem2.setText(Utils.getAppString("take_photo"));
        mItem2.setVisibility(View.GONE);
        mItem3.setText(Utils.getAppString("cancel"));
        mItem4.setVisibility(View.GONE);

        mPopup = new PopupWindow(mPopupView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        //点击外部关闭。
        mPopup.setOutsideTouchable(true);
        //获取焦点。
        mPopup.setFocusable(true);

        mPopup.setAnimationStyle(R.style.PopupAnimation);
        // A background drawable is set because PopupWindow needs one for outside touches to
        // dismiss it on older Android versions.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#A3A3A3"));
        mPopup.setBackgroundDrawable(dw);
        mPopup.showAtLocation(mContentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    private void startAlbum() {
        try {
            // Opens a chooser over ACTION_GET_CONTENT, with the gallery pick intent as an extra
            // choice; the result returns under 2002. If no activity can handle it, the exception
            // is printed and nothing opens.
            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");

            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
            startActivityForResult(chooserIntent, 2002);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setCameraData() {
        // 调用系统相机拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to ImageUtils.getClipDir(); the result returns under
        // 2001, and that file is then cropped.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getClipDir()));
        startActivityForResult(intent, 2001);
    }

    private void updateAvatar(String avatarPath) {
        // Called after a successful crop, with a path relative to the image server base used in
        // initData.
        ImageLoader.getInstance().displayImage("http://app.example/images" + avatarPath, headView, BolaawApplication.initOptions());
        XmppConnection.getInstance().setRoomAvatar("center" + currCenterId, avatarPath);
        room.roomAvatar = avatarPath;
        ChatManager.getInstance().saveRoom(room);

        Intent intent = new Intent();
        intent.setAction("msg_list_update");
        CenterActivity.this.sendBroadcast(intent);
    }

    private void startCropImageActivity(String path, int requestCode) {
        // The crop screen's result always returns under 2003; the requestCode passed in only
        // travels along as an extra.
        Intent intent = new Intent(CenterActivity.this, ClipImageActivity.class);
        //自己添加的属性
        intent.putExtra("room_name", room.roomName);
        intent.putExtra("avatartype", "room");
        intent.putExtra("path", path);
        intent.putExtra("requestcode", requestCode);
        startActivityForResult(intent, 2003);
    }

    private void showChangeRoomNameDialog(String title) {

        // An empty entry keeps the dialog open with a prompt. Any other text is sent through
        // changeRoomNaturalName, and the dialog closes before the reply arrives.
        View view = getLayoutInflater().inflate(R.layout.dialog_aty_main_edttext, null);
        final EditText edtText1 = (EditText) view.findViewById(R.id.edtText1);
        edtText1.setHint(Utils.getAppString("job_please_enter_the_content"));

        final NiftyDialogBuilder dialogBuilder =
                NiftyDialogBuilder.getInstance(this, true);
        dialogBuilder.withTitle(title)
                .withTitleColor("#FFFFFF")
                .withDividerColor("#11000000")
                .withMessageColor("#FFFFFF")
                .withEffect(Effectstype.Slidetop)
                .withDuration(300) //def
                .withDialogColor("#ff3E76D8") //def  | withDialogColor(int resid)
                .setCustomView(view, CenterActivity.this)
                .withButton1Text(Utils.getAppString("cancel"))
                .withButton2Text(Utils.getAppString("sure"))
                .setButton1Click(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                })
                .setButton2Click(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!TextUtils.isEmpty(edtText1.getText())) {
                            changeRoomNaturalName(room.roomName, edtText1.getText().toString());
                            dialogBuilder.dismiss();
                        } else {
                            ToastUtil.showShortToast(CenterActivity.this, Utils.getAppString("job_please_enter_the_profile"));
                        }
                    }
                })
                .show();
    }

    private void changeRoomNaturalName(final String roomName, final String naturalName) {
        // Runs on the long pool. Any exception is caught and printed, and then a failed result is
        // posted.
        ThreadManager.getLongPool().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    boolean result = false;
                    BlCommObj obj = new BlCommObj();
                    obj.addAttribute("naturalName", naturalName);
                    obj.addAttribute("roomName",roomName);
                    // Sends the room name and the new natural name as URL-encoded JSON in the
                    // jsonStr form field; the reply's "result" boolean decides success.
                    String json = HttpRequest.sendPost("http://app.example:9090/plugins/ExamplePlugin/center", "type=setRoomInfo&jsonStr=" + Uri.encode(obj.toString()));
                    if (TextUtils.isEmpty(json)) {
                        result = false;
                    }
                    BlJSON blJSON = new BlJSON(json);
                    if (blJSON != null) {
                        result = blJSON.getBoolean("result");
                    }

                    Message msg = Message.obtain();
                    msg.what = ACTION_CHANGE_NAME;
                    // Joined with commas for the ACTION_CHANGE_NAME case, which splits it back
                    // into at most three parts.
                    msg.obj = result+","+roomName+","+naturalName;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = ACTION_CHANGE_NAME;
                    msg.obj = false+","+roomName+","+naturalName;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Flow: camera (2001) or album (2002) leads to the crop screen, which returns 2003 with
        // the uploaded path. A cancelled camera or album result does nothing.
        switch (requestCode) {
            case 2001:
                if (resultCode != Activity.RESULT_CANCELED) {
                    startCropImageActivity(ImageUtils.getClipDir().toString(), requestCode);
                }
                break;
            case 2002:
                if (resultCode != Activity.RESULT_CANCELED) {
                    if (data == null) {
                        ToastUtil.toast("相片返回错误");
                        return;
                    }

                    Uri uri = data.getData();
                    if (uri == null) {
                        ToastUtil.toast("相片路径为空");
                        return;
                    }

                    // Resolves the path by URI scheme. No scheme or "file" uses the raw path,
                    // "content" is resolved through ImageUtils, and any other scheme leaves the
                    // path null.
                    String path = null;
                    String uri_scheme = uri.getScheme();
                    if (uri_scheme == null) {
                        path = uri.getPath();
                    } else if ("file".equals(uri_scheme)) {
                        path = uri.getPath();
                    } else if ("content".equals(uri_scheme)) {
                        path = ImageUtils.getRealPathFromUri(this, uri);
                    }
                    // Album images are passed on with 2001 as the request code carried to the crop
                    // screen.
                    startCropImageActivity(path, 2001);
                }
                break;
            case 2003:
                resultMatch(requestCode, resultCode, data);
                break;
        }
    }

    public void resultMatch(int requestCode, int resultCode, Intent data) {
        // resultCode 1 with a "path" extra means success, and 2 means the save failed; any other
        // code is ignored.
        if (requestCode == 2003 && resultCode == 1) {
            String avatarPath = data.getStringExtra("path");
            updateAvatar(avatarPath);
        } else if (resultCode == 2) {
            ToastUtil.toast(Utils.getAppString("toast_save_failed"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title:
                showChangeRoomNameDialog(Utils.getAppString("change_center_name"));
                break;
            case R.id.civ_head_img:
                openPopupWindow();
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                // Starts a refresh: records the start time for the one-second minimum, resets
                // paging, and disables the button until 987 or 988 re-enables it.
                startReFreshTime = System.currentTimeMillis();
                mRefreshLayout.setRefreshing(true);
                flag = 1;
                beginId = 0;
                mFilter.setEnabled(false);
                // 加载数据
                getData();
                break;
            case R.id.tv_right: // 点击顶部标题中 -选择中心
                popupwindow.showAsDropDown(btnSelect, 0, 0);
                break;
            // The popup items close mPopup after acting; they can only be reached while the window
            // from openPopupWindow is showing.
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
            case R.id.tv_item4:
                mPopup.dismiss();
                break;
            default:
                break;
        }
    }

    private void initDots() {
        // 当adapter为空，试图更新小点时，清零小点
        mDots.removeAllViews();
        // One dot per carousel item, spaced 5 dp apart. The first dot is highlighted, which
        // matches the start page chosen in updateCarousel.
        DOT_NUMBER = mCarouselList.size();
        int five_dp = DensityUtils.dip2px(this, 5);
        for (int i = 0; i < DOT_NUMBER; i++) {
            ImageView dot = new ImageView(this);
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.dot_carousel_white);
            } else {
                dot.setBackgroundResource(R.drawable.dot_carousel_transparent);
            }
            LinearLayout.LayoutParams lps =
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lps.leftMargin = five_dp;
            dot.setLayoutParams(lps);
            mDots.addView(dot);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses page advances; the SCROLL_WHAT loop keeps firing until onResume re-enables
        // it.
        stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the wait at a fresh 3 s.
        startAutoScroll();
    }

    protected void updateCarousel() {
        // Rebinds the adapter, then picks the start page as the smallest multiple of the item
        // count that is at least 500. For 3 items the loop stops at 501, and 501 % 3 = 0, so the
        // page and the first dot agree; with no items it stays 0.
        mCarouselAdapter.setData(mCarouselList);
        mVpCarousel.setAdapter(mCarouselAdapter);
        DOT_NUMBER = mCarouselList.size();
        int currunt = 0;
        if (DOT_NUMBER != 0) {

            while (currunt < 500) {
                currunt += DOT_NUMBER;
            }

        }

        mVpCarousel.setCurrentItem(currunt);
        // Swiping is enabled only once data has been bound.
        mVpCarousel.setScrollable(true);

        initDots();

        mVpCarousel.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Dragging stops auto-scroll. When the pager is idle or settling, auto-scroll
                // restarts, which also resets the 3 s wait.
                if (state != ViewPager.SCROLL_STATE_IDLE && state != ViewPager.SCROLL_STATE_SETTLING) {
                    if (isAutoScroll) {
                        stopAutoScroll();
                    }
                } else {
                    if (!isAutoScroll) {
                        startAutoScroll();
                    }
                }
            }
        });
        // Each carousel update restarts the loop with a fresh delay.
        startAutoScroll();
    }

    public Area queryAreaById(int id) {
        // Area, province and city lookups delegate to AreaCodeDAO and return its result unchanged.
        Area area = mAreaCodeDAO.queryAreaById(id);
        return area;
    }

    public String queryProvinceById(int pid) {
        String province = mAreaCodeDAO.queryProvinceById(pid);
        return province;
    }

    public String queryCityById(int pid, int mid) {
        String city = mAreaCodeDAO.queryCityById(pid, mid);
        return city;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removing every queued message stops the scroll loop and any delayed end-of-refresh
        // message.
        mHandler.removeCallbacksAndMessages(null);
        if (mAreaCodeDAO != null) {
            mAreaCodeDAO = null;
        }
    }

    @Override
    public void onRefresh() {
        // 点击下拉刷新
    }

    private void checkRefresh() {
        // Counts replies during a refresh: the first call marks one reply done and the second ends
        // the spinner. Outside a refresh it does nothing.
        if (mRefreshLayout.isRefreshing()) {
            if (isRefreshSucc) {
                setRefreshStatus();
            } else {
                isRefreshSucc = true;
            }
        }
    }

    private void setRefreshStatus() {
        endRefreshTime = System.currentTimeMillis();
        // Keeps the spinner visible for at least 1000 ms from startReFreshTime. After 300 ms, 987
        // is queued with a 700 ms delay; after 1200 ms it is sent at once.
        if (mRefreshLayout.isRefreshing()) {
            long result = endRefreshTime - startReFreshTime;
            if (result >= 1000) {
                mHandler.sendEmptyMessage(987);
            } else {
                mHandler.sendEmptyMessageDelayed(987,1000 - (result));
            }
        }
    }

    @Override
    public void onLoad() {
        // 上拉加载更多
    }

}
