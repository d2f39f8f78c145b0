/*
 * Shows one contact list that joins the app's chat rooms, its friends and, when the launching
 * intent allows, the device's phone numbers, with a letter index, floating letter overlay and text
 * search. initData starts an asynchronous phone query; MyAsyncQueryHandler.onQueryComplete
 * rebuilds list from getAppContact plus the cursor rows, starts background user lookups, then
 * installs a ListAdapter that also rewrites the shared alphaIndexer and sections used by the
 * letter bar. A tap sends a package-local CONTACT_OPEN_CHAT broadcast that this activity's own
 * receiver turns into a ChatActivity launch. Two floating views are added to the WindowManager in
 * onCreate and removed in onDestroy.
 */
package com.dorvito.function.contact;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvito.R;
import com.dorvito.basic.dao.AreaCodeDAO;
import com.dorvito.basic.model.AreaCode;
import com.dorvito.constant.AppManager;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.function.chat.ChatActivity;
import com.dorvito.function.chat.ChatManager;
import com.dorvito.function.chat.dao.FriendDAO;
import com.dorvito.function.chat.model.Room;
import com.dorvito.main.BaseActivity;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactActivity extends BaseActivity {
    private static final String NICK_NAME = "nick_name";
    private static final String MOBILE = "mobile";
    private static final String SORT_KEY = "sort_key";
    private static final String CHAT_TYPE = "chat_type";
    private static final String CHAT_NAME = "chat_name";
    private static final String HEAD = "head";
    private ListView listview;
    /**
     * Full list rebuilt by each query completion; item clicks read it whenever the search box is
     * empty.
     */
    public List<ContentValues> list = new ArrayList<ContentValues>();
    /**
     * Filtered copy of list, rebuilt on each search keystroke or query completion while text is
     * present; item clicks read it then.
     */
    public List<ContentValues> searchList = new ArrayList<ContentValues>();
    private AsyncQueryHandler asyncQuery;
    private BaseAdapter adapter;
    private ContactListView letterListView;
    /**
     * Maps a section heading (a capital letter, "#" or a resolved heading string) to the first row
     * index of that section; each ListAdapter construction replaces it.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Holds, at each section's first row index, that section's heading; other slots are null, so
     * it is only read at indexes taken from alphaIndexer.
     */
    private String[] sections;
    private WindowManager windowManager;
    private TextView overlay;
    private ImageView suspend_search;
    /**
     * Set only from the launching intent; when false the phone cursor rows are skipped and only
     * rooms and friends are listed.
     */
    private boolean isCanReadContacts = false;
    private String CONTACTS_PERMISSIONS[] = {"android.permission.READ_CONTACTS"};
    private ImageView mIvBack;
    private EditText searchText;
    private ImageView clearBtn;
    private BroadcastReceiver receiver;
    /**
     * Area codes loaded once in onCreate, used to split numbers that contain "+" into code and
     * rest.
     */
    private ArrayList<AreaCode> mAreaDatas;
    /**
     * Handles two actions: CONTACT_OPEN_CHAT, sent by the item click, opens ChatActivity with the
     * extras renamed to the keys that activity reads; msg_list_update reruns the query.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("CONTACT_OPEN_CHAT")) {
                    String chatName = intent.getStringExtra("chatName");
                    int chatType = intent.getIntExtra("chatType", 0);
                    String nickName = intent.getStringExtra("nickName");
                    String userName = intent.getStringExtra("userName");
                    if (!TextUtils.isEmpty(chatName)) {
                        Intent i = new Intent();
                        i.setClass(ContactActivity.this, ChatActivity.class);
                        i.putExtra("isNotifyOpen", false);
                        i.putExtra("chatName", chatName);
                        i.putExtra("chatType", chatType);
                        i.putExtra("nickname", nickName);
                        i.putExtra("username", userName);
                        startActivity(i);
                    } else {
                        // Rows with no chat name, such as phone contacts no lookup has matched
                        // yet, get a toast instead of a chat.
                        ToastUtil.showLongToast(ContactActivity.this, Utils.getAppString("contact_uninstall_app"));
                    }
                } else if (intent.getAction().equals("msg_list_update")) {
                    initData();
                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("CONTACT_OPEN_CHAT");
        mFilter.addAction("msg_list_update");
        // From API 33 a dynamically registered receiver must state whether it is exported; older
        // releases only have the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, mFilter);
        }
    }

    /**
     * EventBus string event delivered on the main thread; only "main_set_center" causes a reload,
     * other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void pub(String action) {
        if (action.equals("main_set_center")) {
            initData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: asyncQuery must exist before initData, the floating search view
        // before its listeners, and searchText is only assigned after initData has started the
        // query.
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // Any exception during setup is printed and the activity stays with whatever views were
        // set up before it.
        try {
            setContentView(R.layout.contact_friend);
            TitleView titleview = (TitleView) findViewById(R.id.titleview);
            titleview.setTile(Utils.getAppString("contacts"));
            registerReceiver();
            EventBus.getDefault().register(this);
            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            //判断是否获取权限
            isCanReadContacts = getIntent().getBooleanExtra("isCanReadContacts", false);

            asyncQuery = new MyAsyncQueryHandler(getContentResolver());
            mIvBack = (ImageView) findViewById(R.id.iv_left);
            mIvBack.setVisibility(View.VISIBLE);
            mIvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
            listview = (ListView) findViewById(R.id.list_view);
            letterListView = (ContactListView) findViewById(R.id.my_list_view);
            letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
            alphaIndexer = new HashMap<String, Integer>();

            AreaCodeDAO dao = AreaCodeDAO.getInstance();
            mAreaDatas = dao.findAllAreaCode();

            new Handler();
            new OverlayThread();
            initOverlay();
            initSuSearch();
            initData();
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                    // pos indexes the same list the adapter was built from, because the adapter is
                    // rebuilt from searchList whenever text is present and from list otherwise.
                    ContentValues cv;
                    if (TextUtils.isEmpty(searchText.getText().toString())) {
                        cv = list.get(pos);
                    } else {
                        cv = searchList.get(pos);
                    }
                    String nickName = cv.getAsString(NICK_NAME);
                    int chatType = cv.getAsInteger(CHAT_TYPE);
                    String chatName = cv.getAsString(CHAT_NAME);
                    String userName = cv.getAsString(CHAT_NAME);

                    // The chat is opened through the receiver above rather than directly;
                    // setPackage limits delivery to this app.
                    if (!TextUtils.isEmpty(chatName)) {
                        Intent intent = new Intent();
                        intent.setAction("CONTACT_OPEN_CHAT");
                        intent.setPackage(getPackageName());
                        intent.putExtra("chatName", chatName);
                        intent.putExtra("nickName", nickName);
                        intent.putExtra("chatType", chatType);
                        intent.putExtra("userName", userName);
                        sendBroadcast(intent);
                    } else {
                        ToastUtil.showLongToast(ContactActivity.this, Utils.getAppString("contact_uninstall_app"));
                    }

                }
            });
            listview.setOnScrollListener(new AbsListView.OnScrollListener() {

                // Fires repeatedly while scrolling, so the floating button stays hidden during
                // motion and reappears on any state change, including scrolling starting.
                public void onScroll(AbsListView arg0, int index, int arg2, int arg3) {
                    // 在滑动的时候隐藏快速搜索按钮
                    suspend_search.setVisibility(View.GONE);
                }

                public void onScrollStateChanged(AbsListView arg0, int state) {
                    suspend_search.setVisibility(View.VISIBLE);
                }
            });
            suspend_search.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    ComponentName friendcName = new ComponentName(ContactActivity.this,
                            "com.dorvito.function.contact.FriendSearch");
                    Intent friend_viewIntent = new Intent();
                    friend_viewIntent.setComponent(friendcName);
                    startActivity(friend_viewIntent);
                    Toast.makeText(getApplicationContext(), "sousuo", Toast.LENGTH_LONG).show();
                }
            });
            clearBtn = (ImageView) findViewById(R.id.clearBtn);
            clearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting empty text runs onTextChanged, which rebuilds the adapter from a
                    // filter of the empty string.
                    searchText.setText("");
                }
            });
            searchText = (EditText) findViewById(R.id.searchText);
            searchText.setHint(Utils.getAppString("tv_search") + "...");
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    searchList.clear();
                    searchList = setFilter(charSequence.toString());
                    setAdapter(searchList);
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if (!TextUtils.isEmpty(editable.toString())) {
                        clearBtn.setVisibility(View.VISIBLE);
                    } else {
                        clearBtn.setVisibility(View.GONE);
                    }
                }
            });
            searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    // The cursor is shown only while the field has focus.
                    if (b){
                        searchText.setCursorVisible(true);
                    }else {
                        searchText.setCursorVisible(false);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Case-sensitive substring match on nickname, mobile or chat name, keeping list order. An
     * empty keyword matches every entry that has any of the three fields non-null; every entry
     * built here has MOBILE set, so it returns all of list. Example: keyword "13" keeps a phone
     * row with mobile "+86-13800000000".
     */
    private List<ContentValues> setFilter(String keyword) {
        List<ContentValues> tempList = new ArrayList<>();
        for (ContentValues tmpCV : list) {
            if ((tmpCV.getAsString(NICK_NAME) != null && tmpCV.getAsString(NICK_NAME).contains(keyword))
                    || (tmpCV.getAsString(MOBILE) != null && tmpCV.getAsString(MOBILE).contains(keyword))
                    || (tmpCV.getAsString(CHAT_NAME) != null && tmpCV.getAsString(CHAT_NAME).contains(keyword))
            ) {
                tempList.add(tmpCV);
            }
        }

        return tempList;
    }

    private void initData() {
        // Projection order fixes the cursor indexes read in onQueryComplete: 1 is the display
        // name, 2 the number, 3 the sort key. Results come back sorted by sort key under the
        // locale's collation; token 0 and the null cookie are not read later.
        Uri uri = Uri.parse("content://com.android.contacts/data/phones");
        String[] projection = {"_id", "display_name", "data1", "sort_key"};
        asyncQuery.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
    }

    public void getContent() {
        Cursor cur = this.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                null, null, null, null);

        startManagingCursor(cur);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setAdapter(List<ContentValues> list) {

        // Building a ListAdapter also rewrites alphaIndexer and sections, so the letter bar always
        // follows the list currently shown.
        adapter = new ListAdapter(this, list);
        listview.setAdapter(adapter);
    }

    private void initSuSearch() {
        suspend_search = (ImageView) LayoutInflater.from(this).inflate(R.layout.contact_suspend_search, null);
        // Arguments are width, height, x, y, window type, flags and pixel format; this view may
        // take taps but never key focus.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                80,
                80,
                170,
                -280,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        windowManager.addView(suspend_search, lp);
    }

    private void initOverlay() {
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.contact_overlay, null);
        // Unlike the search button, this view is also not touchable, so touches pass through to
        // the list below.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                120,
                120,
                100,
                0,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        windowManager.addView(overlay, lp);
    }

    private class OverlayThread implements Runnable {

        public void run() {
            overlay.setVisibility(View.GONE);
        }

    }

    private class LetterListViewListener implements
            ContactListView.OnTouchingLetterChangedListener {

        /**
         * Only letters that start a section in the current adapter move the list; other letters do
         * nothing and leave the overlay as it was. The y and x arguments are not read.
         */
        public void onTouchingLetterChanged(final String s, float y, float x) {
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                listview.setSelection(position);
                overlay.setText(sections[position]);
                overlay.setTextColor(0xffff0000);
                overlay.setTextSize(18);
                overlay.setVisibility(View.VISIBLE);
            }
        }

        public void onTouchingLetterEnd() {
            overlay.setVisibility(View.GONE);
        }

    }

    private class MyAsyncQueryHandler extends AsyncQueryHandler {

        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                }
            }
        };

        public MyAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // list is replaced, not refilled: app rooms and friends come first, then phone rows in
            // the cursor's sort order.
            list.clear();
            list = this.getAppContact();
            // The cursor is only read and closed on this branch.
            if (isCanReadContacts) {
                while (cursor.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put(NICK_NAME, cursor.getString(1));

                    // Spaces are removed first so the contains checks and prefix split see the
                    // plain digits.
                    String phone = cursor.getString(2).replace(" ", "");
                    String mobile = "";
                    if (phone.contains("+")) {
                        // Every area code the number contains overwrites mobile, so the last match
                        // in mAreaDatas wins; substring drops as many leading characters as the
                        // code has, wherever the match was. Example: code "+12" and phone "+12555"
                        // give "+12-555". With no match, mobile stays "".
                        for (AreaCode area : mAreaDatas) {
                            if (phone.contains(area.code)) {
                                mobile = area.code + "-" + phone.substring(area.code.length());
                            }
                        }
                    } else {
                        // Example: "13800000000", if Utils.isMobileNumber accepts it, becomes
                        // "+86-13800000000"; otherwise the number is kept unchanged.
                        if (Utils.isMobileNumber(phone)) {
                            mobile = "+86-" + phone;
                        }else {
                            mobile = phone;
                        }
                    }
                    cv.put(MOBILE, mobile);

                    cv.put(SORT_KEY, cursor.getString(3));
                    cv.put(CHAT_TYPE, 0);
                    list.add(cv);
                }

                cursor.close();
            }
            for (int i = 0; i < list.size(); i++) {
                // Each lookup keeps its own entry, so a later query that replaces list does not
                // move its result to another contact.
                final ContentValues contact = list.get(i);
                // Room and friend rows have MOBILE "", and phone rows only reach here with a "+"
                // when prefixed above, so only those are looked up.
                if (contact.getAsString(MOBILE).contains("+")) {
                    ThreadManager.getLongPool().execute(new Runnable() {

                        @Override
                        public void run() {
                            String username = contact.getAsString(MOBILE);
                            // The server fetch runs on the pool thread first, then the local user
                            // table is read; a found user gives the row its chat name and avatar,
                            // which a later tap or row binding then reads.
                            UserManager.getInstance().getUserInfoFromServer0(username);
                            User user = UserDAO.getInstance().findByUsername(username);
                            if (user != null&&!TextUtils.isEmpty(user.username)) {
                                contact.put(CHAT_NAME, user.username);
                                contact.put(HEAD, user.avatar);
                            }
                        }
                    });
                }

            }
            // With an empty result the adapter is left untouched, so whatever was shown before
            // stays on screen. While a search is typed its filter of the new list is shown, as the
            // item click reads it (the first query can end before the search box is set up).
            if (list.size() > 0) {
                if (searchText == null || TextUtils.isEmpty(searchText.getText().toString())) {
                    setAdapter(list);
                } else {
                    searchList = setFilter(searchText.getText().toString());
                    setAdapter(searchList);
                }
            }

        }

        /**
         * Rooms whose JID contains "bolaawcenter" become type 5 with sort key "Center", those
         * containing "bolaawgroup" type 4 with "Group"; rooms matching neither are dropped.
         * Friends with a local User record follow as type 0 with "Chat". The result order is
         * centers, groups, friends.
         */
        private List<ContentValues> getAppContact() {
            List<ContentValues> resultList = new ArrayList<>();
            List<ContentValues> centertList = new ArrayList<>();
            List<ContentValues> groupList = new ArrayList<>();
            List<ContentValues> friendList = new ArrayList<>();
            List<Room> AllRooms = ChatManager.getInstance().getAllRooms();
            if (AllRooms.size() > 0) {
                for (int i = 0; i < AllRooms.size(); i++) {
                    Room room = AllRooms.get(i);
                    ContentValues cv = new ContentValues();
                    cv.put(CHAT_NAME, room.roomName);
                    cv.put(NICK_NAME, room.naturalName);
                    cv.put(MOBILE, "");
                    cv.put(HEAD, room.roomAvatar);
                    // A JID containing both markers puts the same entry in both lists, with the
                    // later type and sort key on it.
                    if (room.roomJid.contains("bolaawcenter")) {
                        cv.put(CHAT_TYPE, 5);
                        cv.put(SORT_KEY, "Center");
                        centertList.add(cv);
                    }
                    if (room.roomJid.contains("bolaawgroup")) {
                        cv.put(CHAT_TYPE, 4);
                        cv.put(SORT_KEY, "Group");
                        groupList.add(cv);
                    }
                }
                if (centertList.size() > 0) {
                    resultList.addAll(centertList);
                }
                if (groupList.size() > 0) {
                    resultList.addAll(groupList);
                }
            }
            List<String> friendArr = FriendDAO.getInstance().getFriends(DorvitoService.USER_NAME);
            if (friendArr.size() > 0) {
                for (int j = 0; j < friendArr.size(); j++) {
                    String friend = friendArr.get(j);
                    User friendUser = UserDAO.getInstance().findByUsername(friend);
                    // Friends without a stored User record are left out.
                    if (friendUser != null) {
                        ContentValues cv = new ContentValues();
                        cv.put(CHAT_NAME, friendUser.username);
                        cv.put(NICK_NAME, friendUser.name);
                        cv.put(MOBILE, "");
                        cv.put(HEAD, friendUser.avatar);
                        cv.put(CHAT_TYPE, 0);
                        cv.put(SORT_KEY, "Chat");
                        friendList.add(cv);
                    }

                }
                resultList.addAll(friendList);
            } else {
                return resultList;
            }
            return resultList;
        }
    }

    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ContentValues> list;

        public ListAdapter(Context context, List<ContentValues> list) {
            this.inflater = LayoutInflater.from(context);
            this.list = list;
            // Headings are computed once per adapter. Example sort keys "Center", "alice", "amy",
            // "bob" give entries for the center heading at 0, "A" at 1 and "B" at 3, with
            // sections[2] null. A later non-adjacent run with the same heading overwrites the
            // earlier index.
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[list.size()];

            for (int i = 0; i < list.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = getAlpha(list.get(i).getAsString(SORT_KEY));
                // 上个首字母，如果不存在为" "
                String previewStr = (i - 1) >= 0 ? getAlpha(list.get(i - 1).getAsString(SORT_KEY)) : " ";
                if (!previewStr.equals(currentStr)) {
                    String name = getAlpha(list.get(i).getAsString(SORT_KEY));
                    alphaIndexer.put(name, i);
                    sections[i] = name;
                }
            }
        }

        public int getCount() {
            return this.list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder in the view's tag, so every field is set on
         * each call to clear values left by the previous row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.contact_list_item, null);
                holder = new ViewHolder();
                holder.head = (ImageView) convertView.findViewById(R.id.imageView);
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.number = (TextView) convertView.findViewById(R.id.number);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ContentValues cv = list.get(position);
            holder.name.setText(cv.getAsString(NICK_NAME));
            holder.number.setText(cv.getAsString(MOBILE));
            // Without an avatar path the icon follows the chat type: 5 and 4 get their own
            // drawables, everything else the default avatar.
            if (TextUtils.isEmpty(cv.getAsString(HEAD))) {
                if (cv.getAsInteger(CHAT_TYPE) == 5) {
                    holder.head.setImageResource(R.drawable.d_group);
                } else if (cv.getAsInteger(CHAT_TYPE) == 4) {
                    holder.head.setImageResource(R.drawable.group_chat);
                } else {
                    holder.head.setImageResource(R.drawable.default_avatar);
                }
            } else {
                // Stored avatar values are relative paths appended to a fixed base address.
                ImageLoader.getInstance().displayImage("http://app.example/images" + cv.getAsString(HEAD), holder.head, BolaawApplication.initOptions());
            }
            String currentStr = getAlpha(list.get(position).getAsString(SORT_KEY));
            // 上个字
            String previewStr = (position - 1) >= 0 ? getAlpha(list.get(position - 1).getAsString(SORT_KEY)) : " ";
            // The heading is shown on the first row of each run of equal headings, matching the
            // positions recorded in the constructor.
            if (!previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            } else {
                holder.alpha.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView head;
            TextView alpha;
            TextView name;
            TextView number;
        }

    }

    /**
     * Turns a sort key into a section heading. null, blank and keys whose first non-space
     * character is not an ASCII letter give "#"; letters give their upper case, so " apple" gives
     * "A" and "123" gives "#". The three fixed keys set in getAppContact map to localized app
     * strings instead.
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.equals("Center")) {
            str = Utils.getAppString("bolaaw_center");
        } else if (str.equals("Group")) {
            str = Utils.getAppString("bolaaw_group");
        } else if (str.equals("Chat")) {
            str = Utils.getAppString("contacts");
        } else {
            if (str.trim().length() == 0) {
                return "#";
            }

            char c = str.trim().substring(0, 1).charAt(0);
            // 正则表达式，判断首字母是否是英文字母
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(c + "").matches()) {
                str = (c + "").toUpperCase();
            } else {
                str = "#";
            }
        }
        return str;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes onCreate got as far as registering; the EventBus unregister must match the
        // register in onCreate.
        unregisterReceiver(receiver);
        EventBus.getDefault().unregister(this);
        // The floating views belong to the WindowManager, not to the activity's layout, so they
        // are removed here explicitly.
        if (windowManager != null) {
            // 移除悬浮框
            if (overlay != null)
                windowManager.removeViewImmediate(overlay);
            if (suspend_search != null)
                windowManager.removeViewImmediate(suspend_search);
        }
    }


}
