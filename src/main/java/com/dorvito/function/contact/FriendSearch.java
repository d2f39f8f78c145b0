/*
 * Builds a list of chat items from the current user's friends once in onCreate. On every keystroke
 * it filters that list into the shown list, which the adapter displays. A tap reads the tapped
 * item from shown and sends it as a broadcast restricted to this package.
 */
package com.dorvito.function.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.function.chat.dao.FriendDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.group.PopListAdapter;
import com.dorvito.main.BaseActivity;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.Utils;
import com.dorvito.view.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Search over the user's friends by name or account. Picking one opens the chat through the same
 * "CONTACT_OPEN_CHAT" broadcast a row of ContactActivity sends; ContactActivity, which started
 * this screen, turns it into ChatActivity.
 */
public class FriendSearch extends BaseActivity {

	/**
	 * The full result of loadFriends; filter only copies from it.
	 */
	private final List<ChatItem> friends = new ArrayList<ChatItem>();
	/**
	 * The adapter's own list, so rows and tap positions match its contents after
	 * notifyDataSetChanged.
	 */
	private final List<ChatItem> shown = new ArrayList<ChatItem>();
	private PopListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_friend_search);
		TitleView titleview = (TitleView) findViewById(R.id.titleview_friend_search);
		titleview.setTile(Utils.getAppString("tv_search"));
		ImageView back = (ImageView) findViewById(R.id.iv_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Friends must be loaded and the adapter built before the first filter call below, which
		// needs both.
		loadFriends();
		ListView listView = (ListView) findViewById(R.id.lv_friend_search);
		adapter = new PopListAdapter(this, shown);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				openChat(shown.get(pos));
			}
		});

		EditText searchText = (EditText) findViewById(R.id.et_friend_search);
		searchText.setHint(Utils.getAppString("tv_search") + "...");
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// An empty keyword matches every item, since contains("") is true, so the full list shows
		// at the start.
		filter("");
	}

	/**
	 * Friends without a stored user record are left out, as in ContactActivity.
	 */
	private void loadFriends() {
		for (String friend : FriendDAO.getInstance().getFriends(DorvitoService.USER_NAME)) {
			User user = UserDAO.getInstance().findByUsername(friend);
			if (user != null) {
				ChatItem item = new ChatItem();
				item.chatName = user.username;
				item.username = user.username;
				// An empty name falls back to the account, so such a friend is found by either
				// field.
				item.nickname = TextUtils.isEmpty(user.name) ? user.username : user.name;
				item.head = user.avatar;
				// Type 0 marks a one-to-one chat.
				item.chatType = 0;
				friends.add(item);
			}
		}
	}

	private void filter(String keyword) {
		shown.clear();
		for (ChatItem item : friends) {
			// A plain, case-sensitive substring match on the display name or the account.
			if (item.nickname.contains(keyword) || item.chatName.contains(keyword)) {
				shown.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void openChat(ChatItem item) {
		Intent intent = new Intent("CONTACT_OPEN_CHAT");
		// Limits delivery to receivers in this app's package.
		intent.setPackage(getPackageName());
		// chatName and userName both carry the account; nickName holds the display name.
		intent.putExtra("chatName", item.chatName);
		intent.putExtra("nickName", item.nickname);
		intent.putExtra("chatType", item.chatType);
		intent.putExtra("userName", item.username);
		sendBroadcast(intent);
	}
}
