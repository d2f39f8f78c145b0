/*
 * Lists the most recent message of each chat from the local database and keeps the list fresh
 * through two broadcast actions. A tap marks the chat read, reloads the list and opens
 * ChatActivity for it. A long press lets a user with role 10, or with the del_chat permission,
 * delete the chat locally and then tell the other side from a background thread. initViews must
 * run before initData because initData fills the adapter that initViews creates.
 */
package com.dorvito.function.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.function.chat.adapter.ChatListAdapter;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.permission.SingePermissionDao;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.MsgPermissionItem;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.DialogUtils;
import com.dorvito.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ChatListActivity extends Activity {
	private ListView mListView;
	private List<ChatItem> mList;
	private ChatListAdapter mAdapter;
	
	private BroadcastReceiver receiver;
	private User user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.aty_chat_list);
		
		initViews();
		initData();
		registerReceiver();
	}
	public void initData(){
		// mList is replaced by the DAO's fresh list, and the click handlers index into it, so it
		// has to be the same list the adapter shows.
		mList = ChatMsgDAO.getInstance().getLastMsg(0);
		mAdapter.refreshList(mList);
	}
	private ImageView back;
	private void initViews(){
		// The user is looked up once, and its roleid is used later for the delete permission
		// check.
		user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
		back = (ImageView)findViewById(R.id.aty_chat_list_back);
		TextView aty_chat_list_title = (TextView)findViewById(R.id.aty_chat_list_title);
		aty_chat_list_title.setText(Utils.getAppString("contacts"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView = (ListView)findViewById(R.id.aty_chat_list_listview);
		mList = new ArrayList<ChatItem>();
		mAdapter = new ChatListAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		
		//对于没有任何数据时，设置一个占位符
		TextView emptyView = new TextView(this);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText(Utils.getAppString("empty"));
		emptyView.setGravity(Gravity.CENTER);
		
		((LinearLayout)mListView.getParent()).addView(emptyView);	
		mListView.setEmptyView(emptyView);
			
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The item is read before initData replaces mList, so the extras below come from
				// the tapped chat.
				ChatItem chatItem = mList.get(pos);
				
				//切换成已读
				ChatMsgDAO.getInstance().updateFlag(chatItem.chatName);
				initData();
				
				Intent intent = new Intent();
				intent.setClass(ChatListActivity.this, ChatActivity.class);
				// false tells ChatActivity it was opened from this list.
				intent.putExtra("isNotifyOpen", false);
				intent.putExtra("chatName", chatItem.chatName);
				intent.putExtra("chatType", chatItem.chatType);
				intent.putExtra("nickname", chatItem.nickname);
				intent.putExtra("username",chatItem.username);
				startActivity(intent);
			}
		});
		//长按聊天，删除聊天
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
				boolean r = true;
				
				MsgPermissionItem msgPermissionItem = SingePermissionDao.getInstance().getMsgPermission();
				
				// Deleting is allowed for role 10, or when del_chat is 1. Otherwise the method
				// returns false, leaving the long press unhandled.
				if((user.roleid!=10) && msgPermissionItem.del_chat!=1){
						r=false;
				}else{
					// chatName is read at the long press, so a reload of mList while the dialog is
					// open does not move the deletion to another chat.
					final String chatName = mList.get(pos).chatName;
					//确认后删除
					DialogUtils.showDeleteDialog(ChatListActivity.this, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//本地删除
							ChatMsgDAO.getInstance().delChat(chatName);
							// The local delete and the list reload run at once on the UI thread.
							// The remote notice is queued on the long pool so it runs off that
							// thread.
							initData();
							
							//通知对方删除会话
							ThreadManager.getLongPool().execute(new Runnable() {
								public void run() {
									UserManager.getInstance().sendDelChat(chatName);
								}
							});
							
							DialogUtils.closeDialog();
						}
					});
				}
				
				return r;
			}
		});
	}
	
	private void registerReceiver(){
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Either action reloads the whole list from the database.
				if(intent.getAction().equals("singer_chat_msg_count") || intent.getAction().equals("msg_list_update")){
					initData();
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("singer_chat_msg_count");
		mFilter.addAction("msg_list_update");
		registerReceiver(receiver, mFilter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver is registered for the
		// activity's whole lifetime.
		unregisterReceiver(receiver);
	}
	
}
