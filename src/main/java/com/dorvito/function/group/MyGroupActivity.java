/*
 * Shows the members of one group chat in a grid, loading usernames from the server by group id and
 * resolving each one to a local user record. onCreate builds the views and the Handler, then
 * getAllGroup fills the group picker for role 10 users and initData fetches the members of
 * currGroupId. Server results come back as Handler messages. ACTION_SINGER starts initGridData,
 * which looks users up on a worker thread and swaps mList on the UI thread. Picking a room in the
 * popup changes currGroupId and the title, then reruns initData. The chat button opens
 * ChatActivity, but only while the user is viewing their own group.
 */
package com.dorvito.function.group;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.function.center.CenterUserInfoActivity;
import com.dorvito.function.chat.ChatActivity;
import com.dorvito.function.chat.adapter.GroupMemAdapter;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.chat.model.Room;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.DensityUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.BlActivity;
import com.dorvito.xmpp.XmppConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的小组
 * 
 */
public class MyGroupActivity extends BlActivity implements View.OnClickListener {

    private ImageView leftBtn;
    private TextView btnChat;
    private TextView btnSelect;
    private TextView tvTitle;
    private GridView mGridView;
    /**
     * Shared with mAdapter and changed in place with clear/addAll, so the adapter keeps the same
     * reference; it can hold null entries for usernames not found locally.
     */
    private ArrayList<User> mList;
    private GroupMemAdapter mAdapter;
    private User user; // 用于区分助理和团长
    /**
     * Set from the local user's groupid on first load, then from the popup selection;
     * startAtyToChat compares it with user.groupid.
     */
    private int currGroupId; // 当前显示组员的小组id
    /**
     * Lets initData read the group id from the local user only once, so later calls after a popup
     * choice keep the selected id.
     */
    private boolean isFirst = true; // 标记是否是第一次进入该页面

    private PopupWindow popupwindow;
    private PopListAdapter popAdapter;
    private ListView popListView;
    /**
     * The Handler replaces this reference with the server list and passes it to popAdapter, and
     * the popup click indexes into it, so positions line up with the adapter's rows.
     */
    private ArrayList<Room> allGroup;
    private ArrayList<String> usernames;
    private Handler mHandler;
    //团长查看所有聊天室时返回的消息类型
    public static final int ACTION_ALLGROUP = 10;
    //用于查看当前小组时，返回的消息类型
    public static final int ACTION_SINGER = 2;
    //用于网络异常时，返回的消息类型
    public static final int ACTION_NET_ERROR = 0;
    /**
     * Handled by clearing the grid and showing a no-data toast.
     */
    public static final int ACTION_NULL = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.aty_group);
        // Must run before getAllGroup and initData, which read btnSelect and btnChat and pass
        // mHandler to worker threads, all of which are set here.
        initViews();
        getAllGroup();
        initData();
    }

    private void getAllGroup() {
        // Kept in the field for startAtyToChat; if no local user is found, neither role branch
        // runs and the chat button keeps its layout position.
        user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
        if (user == null) {
            return;
        }
        if (user.roleid == 10) { // 10 团长
            // 显示可以查看其他小组的入口
            btnSelect.setVisibility(View.VISIBLE);
            // 显示所有的组
            ThreadManager.getLongPool().execute(new Runnable() {
                @Override
                public void run() {
                    // mHandler is passed so the result can come back on the UI thread; its
                    // ACTION_ALLGROUP case is the one that fills the popup list.
                    UserManager.getInstance().getAllGroupFromServer(mHandler);
                }
            });
        } else {
            ((RelativeLayout.LayoutParams) btnChat.getLayoutParams()).addRule(
                    RelativeLayout.ALIGN_PARENT_RIGHT, R.id.tv_chat);
        }
    }

    private void initData() {
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread; only the first call takes the id from the local user,
                // and later calls use whatever currGroupId holds.
                if (isFirst) {
                    User user = UserDAO.getInstance().findByUsername(
                            DorvitoService.USER_NAME);
                    // With no local user no request is sent, so the grid stays empty.
                    if (user == null) {
                        return;
                    }
                    currGroupId = user.groupid; // 获取组id
                    isFirst = false;
                }
                // 从服务端获取数据
                UserManager.getInstance().getGroupFromServer(currGroupId + "",
                        mHandler);
            }
        });
    }

    private void initGridData() {
        // Captured in a final local so the worker reads the list from this call, even if a later
        // ACTION_SINGER replaces usernames.
        final ArrayList<String> names = usernames;
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                // Built off the UI thread; lookups that find nothing still add an entry, so three
                // names with one unknown give three cells with the middle one null.
                final ArrayList<User> users = new ArrayList<User>();
                for (int i = 0; i < names.size(); i++) {
                    String username = names.get(i);
                    // 从本地数据库获取数据
                    User user = UserDAO.getInstance()
                            .findByUsername(username);
                    users.add(user);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced and the adapter refreshed on the UI thread.
                        mList.clear();
                        mList.addAll(users);
                        mAdapter.refeshList(mList);
                    }
                });
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.titleView);
        tvTitle.setText(Utils.getAppString("my_group"));
        leftBtn = (ImageView) findViewById(R.id.leftBtn);
        btnChat = (TextView) findViewById(R.id.tv_chat);
        btnChat.setText(Utils.getAppString("chat"));
        btnSelect = (TextView) findViewById(R.id.tv_selectGroup);
        btnSelect.setText(Utils.getAppString("select_group"));

        mGridView = (GridView) findViewById(R.id.chat_group_gridView);
        mList = new ArrayList<User>();
        mAdapter = new GroupMemAdapter(this, mList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
                // A member missing from the local database has a blank cell and no profile to open.
                if (mList.get(pos) == null) {
                    return;
                }
                Intent intent = new Intent(MyGroupActivity.this,
                        CenterUserInfoActivity.class);
                // The profile screen receives the member's username under the "username" key.
                intent.putExtra("username", mList.get(pos).username);
                startActivity(intent);
            }
        });

        // Created on the main thread in onCreate, so handleMessage runs on the UI thread and may
        // touch the adapters directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case ACTION_NET_ERROR: // 连网不好，请重试！
                    ToastUtil.showShortToast(MyGroupActivity.this,
                            Utils.getAppString("job_network_anomaly"));
                    break;
                case ACTION_ALLGROUP: // 显示所有的组用于团长查看
                    // Assumes msg.obj is an ArrayList of Room for this message type.
                    allGroup = (ArrayList<Room>) msg.obj;
                    popAdapter.refeshList(allGroup);
                    break;
                case ACTION_SINGER: // 显示自己的小组
                    usernames = (ArrayList<String>) msg.obj;
                    initGridData();
                    break;
                case ACTION_NULL: // 服务器没有返回数据
                    ToastUtil.showShortToast(MyGroupActivity.this,
                            Utils.getAppString("no_data"));
                    // Clearing here stops the previous group's members from staying on screen
                    // after switching to a group with no data.
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            };
        };
        leftBtn.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        btnSelect.setOnClickListener(this);

        /** 设置popwindow和数据 **/
        // 引入pop自定义view
        View customView = View.inflate(this, R.layout.aty_group_popview, null);
        // 定义pop窗口
        // 自定义view,width,height,isFocusable
        popupwindow = new PopupWindow(customView, DensityUtils.dip2px(this, 150f), RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        // popupwindow在有输入框的页面的时候要加入setFocusable(true)
        // 否则点击输入框键盘不会上去
        popupwindow.setFocusable(true);
        // 点击外部时关闭popupwindow
        popupwindow.setOutsideTouchable(true);
        // 设置View未选中时的背景颜色，重要属性 否则popupwindow消失不了
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        popupwindow.setBackgroundDrawable(dw);
        // setting adapter
        popListView = (ListView) customView.findViewById(R.id.pop_listview);
        allGroup = new ArrayList<Room>();
        // The false flag is passed through to PopListAdapter as given.
        popAdapter = new PopListAdapter(this, allGroup, false);
        popListView.setAdapter(popAdapter);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                    long id) {
                // 切换到所选的小组
                currGroupId = allGroup.get(pos).roomid;
                tvTitle.setText(allGroup.get(pos).naturalName);
                initData();
                popupwindow.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the back arrow closes the screen.
        switch (v.getId()) {
        case R.id.leftBtn:
            finish();
            break;
        case R.id.tv_chat:
            startAtyToChat();
            break;
        case R.id.tv_selectGroup: // 显示pop
            showPop();
            break;
        }
    }

    private void startAtyToChat() {
        if (user != null) {
            // These checks run only when the local user was loaded; a groupid of 0 counts as
            // having no group, and viewing another group blocks chat until the user switches back.
            if (user.groupid == 0) {
                ToastUtil.showShortToast(this, "您还没有自己的小组！");
                return;
            } else if (user.groupid != currGroupId) {
                ToastUtil.showShortToast(this, "请先切换回自己的小组！");
                return;
            }
        }

        // Fetches recent messages with argument 4, the same value later sent as the chatType
        // extra.
        ArrayList<ChatItem> lastGroupMsgs = ChatMsgDAO.getInstance()
                .getLastMsg(4);
        ChatItem chatItem = new ChatItem();
        List<Room> allRooms = XmppConnection.getInstance().getAllRooms();
        // Rooms with no row in the message table are appended as placeholder items with an empty
        // sendDate, so rooms without messages are covered too.
        for (Room room : allRooms) {
            // chatName是唯一的
            if (!ChatMsgDAO.getInstance().isInMSG(room.roomName)) {
                chatItem = new ChatItem();
                // Only rooms whose jid contains "bolaawgroup" get chatType 4; the others keep
                // ChatItem's default.
                if (room.roomJid.contains("bolaawgroup")) {
                    chatItem.chatType = 4;
                }
                chatItem.username = room.roomName;
                chatItem.chatName = room.roomName;
                chatItem.nickname = room.naturalName;
                chatItem.sendDate = "";
                lastGroupMsgs.add(chatItem);
            }
        }

        // The first entry is the one opened; when the list is empty, chatItem is still the blank
        // item created above.
        if (lastGroupMsgs.size() > 0) {
            chatItem = lastGroupMsgs.get(0);
        }
        Intent intent = new Intent(MyGroupActivity.this, ChatActivity.class);
        intent.putExtra("isNotifyOpen", false);
        intent.putExtra("chatName", chatItem.chatName);
        // The chatType extra is always 4, whatever chatItem.chatType holds.
        intent.putExtra("chatType", 4);
        intent.putExtra("nickname", chatItem.nickname);
        intent.putExtra("username", chatItem.username);
        System.out.println(chatItem);
        startActivity(intent);
    }

    private void showPop() {
        // 显示位置
        popupwindow.showAsDropDown(btnSelect, 0, 0);
    }
}
