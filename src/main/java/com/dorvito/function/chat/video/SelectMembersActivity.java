/*
 * Lets the user pick which members of a chat to call and returns the choice to the calling
 * activity. onCreate reads chatName and vChatType from the intent, starts getData on a background
 * pool, then builds the list at once with initData. When getData finds members with no local user
 * record, it posts an EventBus event, and sendPub rebuilds the list on the main thread. Row clicks
 * keep select_username_list in step with the checked rows. Confirm returns the picked usernames
 * plus the current user, and the EventBus registration in onCreate is paired with the unregister
 * in onDestroy.
 */
package com.dorvito.function.chat.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvito.R;
import com.dorvito.function.chat.dao.MemberDAO;
import com.dorvito.function.chat.model.Member;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectMembersActivity extends Activity implements View.OnClickListener {
	private String chatName;
	private int vChatType = 0;
	TextView sure;
	ImageView img_back;
	private TextView tv_title;

	private ListView listView;
	private String[] strs;

	/**
	 * Upper bound on checked rows, compared against getCheckedItemCount in the click handler.
	 */
	private int limit_count=9;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.acti_industry);
		chatName = getIntent().getStringExtra("chatName");
		vChatType = getIntent().getIntExtra("vChatType", 0);

		// Runs alongside the initData call below, so the first list shows only members whose user
		// records are already stored locally.
		getData();
		TextView tv=(TextView)findViewById(R.id.sure);
		tv.setText(Utils.getAppString("confirm"));
		tv.setVisibility(View.VISIBLE);
		intview();
		initData();
	}

	/**
	 * Written by the background task; initData reads its own fresh copy instead of this field.
	 */
	private List<Member> members = null;

	private void getData() {
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				boolean IsRefresh = false;
				members = MemberDAO.getInstance().getAllMembers(chatName);
				for (int i = 0; i < members.size(); i++) {
					Member member = members.get(i);
					User user = UserDAO.getInstance().findByUsername(member.username);
					if (user == null) {
						IsRefresh = true;
						UserManager.getInstance().getUserInfoFromServer(member.username,"SelectMembersActivity");
					}
				}
				// The event is posted only when at least one member had no local user record;
				// otherwise the first list stays as built.
				if(IsRefresh){
					Event event = new Event();
					event.action ="OVER_GET_MEMBERS_ALL_USER";
					EventBus.getDefault().post(event);
				}
			}
		});
	}

	/**
	 * MAIN thread mode lets initData replace the adapter and touch views safely even though the
	 * event is posted from a pool thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void sendPub(Event event) {
		if (event.action.equals("OVER_GET_MEMBERS_ALL_USER")) {
			initData();
		}
	}

	private void intview() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择通话对象");

		img_back = (ImageView) findViewById(R.id.img_back);
		sure = (TextView) findViewById(R.id.sure);
		sure.setText(Utils.getAppString("confirm"));

		img_back.setOnClickListener(this);
		sure.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView1);
	}

	List<String> username_list = null;
	List<String> nickname_list = null;
	List<String> select_username_list = null;

	/**
	 * Each call recreates all three lists, so earlier selections in select_username_list are
	 * dropped when the list is rebuilt.
	 */
	private void initData() {
		List<Member> members = MemberDAO.getInstance().getAllMembers(chatName);
		username_list = new ArrayList<String>();
		nickname_list = new ArrayList<String>();
		select_username_list = new ArrayList<String>();
		for (int i = 0; i < members.size(); i++) {
			Member member = members.get(i);
			// Skips the current user and members with no stored record; both lists grow together,
			// so index i in username_list matches row i of the adapter.
			if(!member.username.equals(DorvitoService.USER_NAME)){
				User user = UserDAO.getInstance().findByUsername(member.username);
				if(user!=null){
					username_list.add(user.username);
					nickname_list.add(user.name);
				}
			}
		}
		strs = Utils.ListToArr(nickname_list);
		listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, strs));

		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// A row whose username is already selected is being unchecked, so it is removed
				// from the selection.
				if (select_username_list.contains(username_list.get(pos))) {
					if (username_list.get(pos).equals(DorvitoService.USER_NAME)) {
						listView.setItemChecked(pos, true);
					} else {
						select_username_list.remove(username_list.get(pos));
					}
				} else {
					// The ListView updates the checked state before calling this listener, so the
					// count already includes this row; checking a tenth row gives 10 > 9, which
					// unchecks it and shows the toast.
					if (listView.getCheckedItemCount() > limit_count) {
						listView.setItemChecked(pos, false);
						Toast.makeText(SelectMembersActivity.this, "最多只能与"+limit_count+"方进行通话", Toast.LENGTH_SHORT).show();
					} else {
						select_username_list.add(username_list.get(pos));
					}
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.sure:
				// The current user is appended on confirm, so the result looks like "a,b,me" and
				// is returned with result code 6 along with vChatType.
				select_username_list.add(DorvitoService.USER_NAME);
				setResult(6, new Intent().putExtra("vChatType", vChatType).putExtra("chatUser", Utils.ListToString(select_username_list, ",")));
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register in onCreate so the bus stops holding and calling this destroyed
		// activity.
		EventBus.getDefault().unregister(this);

	}

}
