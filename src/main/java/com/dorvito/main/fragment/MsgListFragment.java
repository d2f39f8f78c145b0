/*
 * Shows the signed-in user's conversation list and lets the user switch to, add or remove other
 * saved accounts. The list is built by merging the group rooms from ChatManager with the last
 * stored message of each chat from ChatMsgDAO. initData is the one rebuild path, rerun on
 * creation, on EventBus events, on local broadcasts, after opening a chat and after deleting one.
 * An account switch runs changeUser on a pool thread, which posts an Event whose action starts
 * with "MsgList_"; pub gets it on the main thread and either shows a toast or performs the switch.
 * The receiver and the EventBus registration made in onCreateView are undone in onDestroyView, and
 * the Timer is cancelled in onDestroy.
 */
package com.dorvito.main.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.dao.AreaCodeDAO;
import com.dorvito.basic.dao.ChangeUserDao;
import com.dorvito.basic.model.AreaCode;
import com.dorvito.basic.model.ChangeUser;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.function.chat.ChatActivity;
import com.dorvito.function.chat.ChatManager;
import com.dorvito.function.chat.adapter.MsgListAdapter;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.chat.model.Room;
import com.dorvito.function.contact.ContactActivity;
import com.dorvito.function.permission.SingePermissionDao;
import com.dorvito.function.syspermission.PermissionActivity;
import com.dorvito.function.syspermission.PermissionUtil;
import com.dorvito.holder.AreaCodeHolder;
import com.dorvito.holder.BaseHolder;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.UserManager;
import com.dorvito.main.adapter.CustomBaseAdapter;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.MsgPermissionItem;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.DensityUtils;
import com.dorvito.util.DialogUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.ChatChangePopuView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("HandlerLeak")
public class MsgListFragment extends BaseFragment implements View.OnClickListener,ChatChangePopuView.PopClickCallBack{
	private View view;
	private MsgListAdapter mAdapter;
	private ListView mListView;
	private List<ChatItem> mList;

	public static final int GET_ALL_ROOMS = 1;
	/**
	 * Shared by every switch in pub; once onDestroy cancels it, a pending delayed post is dropped
	 * and the Timer accepts no new tasks.
	 */
	private Timer timer = new Timer();
	private BroadcastReceiver receiver;
	/**
	 * Set only by the permission success callback and passed to ContactActivity as an extra.
	 */
	private boolean isCanReadContacts = false;
	private ImageView back;
	private TextView tvName;
	private ImageView rightBtn,changeUser;
	private ListView mLvListView;
	/**已拥有账号*/
	private List<ChangeUser> changeUsers;
	/**添加用户的布局*/
	private View userChangeDialogView;
	/** 获取的手机地区区号 */
	private ArrayList<AreaCode> mAreaDatas;

	/**
	 * Static, so one instance is shared across fragment instances; it is cleared and refilled on
	 * every initData with all rooms plus the one-to-one chats.
	 */
	public static List<ChatItem> msgList;
	private User user;
	private EditText edtPwd;
	private EditText edtUsername;
	private TextView tvPhone;
	/**
	 * True when changeUser is started from addUser and false from itemClick; the worker thread
	 * reads it to decide whether to run the duplicate-account checks.
	 */
	private boolean isNewUser;
	private PopupWindow pWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered before initData runs; the matching unregister is in onDestroyView.
		EventBus.getDefault().register(this);
		view = LayoutInflater.from(mContext).inflate(R.layout.acti_msg, null);
		registerReceiver();
		initView();
		initData();
		return view;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void pub(Event event) {
		// "refresh_score" and "RETRACT_A_MSG" only rebuild the list; the "MsgList_" actions are
		// posted by changeUser.
		if (event.action.equals("refresh_score")) {
			initData();
			
		}else if (event.action.equals("MsgList_CanChange")) {
			// Logs out the current session and sets isFirstSyn, then forwards the chosen account
			// as "action_change_user" after 1000 ms. The post runs on the Timer thread, which also
			// closes the progress dialog.
			DialogUtils.showDialog(mActivity);
			UserManager.getInstance().logout(mActivity);
			DorvitoService.isFirstSyn = true;
			ChangeUser user = (ChangeUser)event.obj;
			final Event e = new Event("action_change_user",user);
			timer.schedule(new TimerTask() {
				public void run() {
					EventBus.getDefault().post(e);
					DialogUtils.closeDialog();
				}
			}, 1 * 1000);
			
		}else if (event.action.equals("MsgList_LoginUnallow")) {
			ToastUtil.showShortToast(mActivity,Utils.getAppString("account_unallow"));
			DialogUtils.closeDialog();
		}else if (event.action.equals("MsgList_Error")) {
			ToastUtil.showShortToast(mActivity,Utils.getAppString("toast_login_failed"));
		}else if (event.action.equals("MsgList_IsLogin")) {
			ToastUtil.showShortToast(mActivity,Utils.getAppString("islogin"));
		}else if (event.action.equals("MsgList_HasBeenAdded")) {
			ToastUtil.showShortToast(mActivity,Utils.getAppString("has_been_added"));
		}else if (event.action.equals("MsgList_Logined")) {
			ToastUtil.showLongToast(mActivity,Utils.getAppString("account_logined"));
		}else if (event.action.equals("MsgList_Locked")) {
			ToastUtil.showLongToast(mActivity,Utils.getAppString("account_locked"));
		}else if (event.action.equals("RETRACT_A_MSG")) {
			initData();
		}
	}

	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each of the four actions triggers the same rebuild; the filter below must list
				// the same actions to receive them.
				if (intent.getAction().equals("center_chat_msg_count") ||
						intent.getAction().equals("msg_list_update") || 
						intent.getAction().equals("chat_new_msg_count")||
						intent.getAction().equals("singer_chat_msg_count")) {
					initData();
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("center_chat_msg_count");
		mFilter.addAction("msg_list_update");
		mFilter.addAction("singer_chat_msg_count");
		mFilter.addAction("chat_new_msg_count");
		mActivity.registerReceiver(receiver, mFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		// Kept in a field so the long-click handler can read roleid.
		user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
		TextView list_title = (TextView)view.findViewById(R.id.aty_chat_list_title);
		list_title.setText(Utils.getAppString("main_tab2"));
		changeUser = (ImageView) view.findViewById(R.id.changeUser);
		tvName = (TextView) view.findViewById(R.id.tv_name);
		changeUser.setOnClickListener(this);
		tvName.setOnClickListener(this);
		back = (ImageView) view.findViewById(R.id.aty_chat_list_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});

		rightBtn = (ImageView) view.findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The contacts intent below reads isCanReadContacts when it is built, so it
				// carries whatever value the permission callbacks have set by then, including from
				// earlier clicks.
				PermissionUtil.checkPermission(mActivity, new String[]{"android.permission.READ_CONTACTS"}, new PermissionUtil.permissionInterface() {
					
					@Override
					public void success() {
						isCanReadContacts = true;
					}
					
					@Override
					public void fail(List<String> permission) {
						Intent intent = new Intent(mActivity,PermissionActivity.class);
						intent.putExtra("permission", permission.toArray(new String[permission.size()]));
						startActivity(intent);
					}
				});
				Intent intent = new Intent();
				intent.putExtra("isCanReadContacts", isCanReadContacts);
				intent.setClass(mActivity, ContactActivity.class);
				startActivity(intent);
				
			}
		});

		mListView = (ListView)view.findViewById(R.id.aty_chat_list_listview);
		mList = new ArrayList<ChatItem>();
		msgList = new ArrayList<ChatItem>();
		mAdapter = new MsgListAdapter(mActivity, mList);
		mListView.setAdapter(mAdapter);
		//设置空列表显示空白
		TextView emptyView = new TextView(mActivity);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText(Utils.getAppString("empty"));
		emptyView.setGravity(Gravity.CENTER);
		((LinearLayout)mListView.getParent()).addView(emptyView);
		mListView.setEmptyView(emptyView);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
				// Positions index mList, the same list the adapter shows.
				ChatItem chatItem = mList.get(pos);
				Intent intent = new Intent();
				intent.setClass(mActivity, ChatActivity.class);
				intent.putExtra("isNotifyOpen", false);
				intent.putExtra("chatName",chatItem.chatName);
				intent.putExtra("chatType", chatItem.chatType);
				intent.putExtra("nickname", chatItem.nickname);
				intent.putExtra("username", chatItem.username);
				
				startActivity(intent);
				
				// Marks the chat's messages after starting ChatActivity, then rebuilds and
				// broadcasts "chat_read_msg_count" so unread counters refresh.
				ChatMsgDAO.getInstance().updateFlag(chatItem.chatName);
				//加载聊天列表
				initData();
				mActivity.sendBroadcast(new Intent().setAction("chat_read_msg_count"));
				
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
				MsgPermissionItem msgPermissionItem = SingePermissionDao.getInstance().getMsgPermission();
				// Deletion is offered only for roleid 10 or when the message permission has
				// del_chat equal to 1; returning false leaves the press unconsumed.
				if (user.roleid == 10 || msgPermissionItem.del_chat == 1) {
					final String chatName = mList.get(pos).chatName;
					DialogUtils.showDeleteDialog(mActivity, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The chat is deleted locally and the list rebuilt at once; the server
							// is told on a pool thread so the UI does not wait.
							ChatMsgDAO.getInstance().delChat(chatName);
							initData();
							ThreadManager.getLongPool().execute(new Runnable() {
								
								@Override
								public void run() {
									UserManager.getInstance().sendDelChat(chatName);
								}
							});
							DialogUtils.closeDialog();
						}
					});
					return true;
				}else{
					return false;
				}
			}
		});
		// Prepares the area-code list ahead of time so the popup in initPopupWindow can wrap it.
		initListView();
	}

	public void initData() {
		// The user is reloaded only when a username is set, and initChangeUesr reads user fields,
		// so it runs only in that case.
		if (!TextUtils.isEmpty(DorvitoService.USER_NAME)) {
			user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
			initChangeUesr();
		}
		// Both lists are emptied before the merge; mList is the list the adapter displays.
		mList.clear();
		msgList.clear();
		List<Room> allRooms = new ArrayList<Room>();
		List<ChatItem> chatItemList = new ArrayList<ChatItem>();
		allRooms = ChatManager.getInstance().getAllRooms();
		allRooms = delRepeatRoom(allRooms);
		chatItemList = ChatMsgDAO.getInstance().getLastMsg();
		chatItemList = delRepeatChatItem(chatItemList);
		// For example, rooms A and B with last messages for one-to-one "x" (type 0) and group "A"
		// give mList = [x, A] and msgList = [A, B, x]. A group item is shown only if a room of the
		// same name exists and its name does not contain "center".
		if (allRooms.size() > 0 || chatItemList.size() > 0) {
			for (int k = 0; k < allRooms.size(); k++) {
				Room room = allRooms.get(k);
				ChatItem chatItem = new ChatItem();
				chatItem.chatName = room.roomName;
				chatItem.nickname = room.naturalName;
				chatItem.head = room.roomAvatar;
				chatItem.chatType = room.chatType;
				msgList.add(chatItem);
			}
			for (int i = 0; i < chatItemList.size(); i++) {
				ChatItem item = chatItemList.get(i);
				if (item.chatType == 0) {
					// Type 0 items take their avatar from the user record; these are the only
					// items added to both lists.
					User user = UserManager.getInstance().getUserFromLocalOrServer(item.chatName);
					item.head = user.avatar;
					mList.add(item);
					msgList.add(item);
				}else {
					for (int j = 0; j < allRooms.size(); j++) {
						Room room = allRooms.get(j);
						if (item.chatName.equals(room.roomName)&& !item.chatName.contains("center")) {
							item.nickname = room.naturalName;
							item.head = room.roomAvatar;
							mList.add(item);
						}
					}
				}
			}
		}
		// The adapter is refreshed even when both sources are empty, so a cleared list shows the
		// empty view.
		mAdapter.refreshList(mList);
	}
	
	private void initChangeUesr() {
		// AllowChangeUser is set by changeUser from the server's AllowAPPs reply.
		if (DorvitoService.AllowChangeUser) {
			changeUser.setVisibility(View.VISIBLE);
			tvName.setVisibility(View.VISIBLE);
		}else {
			changeUser.setVisibility(View.GONE);
			tvName.setVisibility(View.GONE);
		}
		// The avatar address is formed by appending user.avatar to a fixed image base.
		ImageLoader.getInstance().displayImage("http://app.chatservice.example/images"+user.avatar,changeUser,BolaawApplication.initOptions());
		tvName.setText(user.name);
		changeUsers = ChangeUserDao.getInstance().getAllChangeUser(DorvitoService.USER_NAME);
		// The popup is rebuilt with the current saved accounts and this fragment as callback, so
		// its item positions index changeUsers.
		ChatChangePopuView.getInstance().initPop(mActivity, changeUsers,this);
	}
	
	private void changeUser(final ChangeUser user) {
		ThreadManager.getLongPool().execute(new Runnable() {

			@Override
			public void run() {
				BlJSON blJSON = new BlJSON();
				// The stored resource falls back to an empty string when none is saved.
				String resource = PreferenceUtils.getPrefString(mActivity, "RESOURCE", "");
				int version = Utils.getDevVersion(user.username);
				blJSON.addAttribute("account", user.username);
				blJSON.addAttribute("password", user.pwd);
				blJSON.addAttribute("resource", resource);
				blJSON.addAttribute("version", version);
				blJSON.addAttribute("AppName", "Management");
				// Sends a form body with type=checkAccount and the URL-encoded JSON as jsonStr; an
				// empty reply is reported as "MsgList_Error".
				String s = HttpRequest.sendPost("http://app.chatservice.example:9090/plugins/ChatPlugin/user","type=checkAccount&jsonStr="+Uri.encode(blJSON.toString()));
				if (TextUtils.isEmpty(s)) {
					EventBus.getDefault().post(new Event("MsgList_Error", null));
				}else {
					BlJSON blJSON2 = new BlJSON(s);
					if (blJSON2.getBoolean("result")) {
						// AllowChangeUser is updated from AllowAPPs on every successful reply,
						// before any other check and whatever the final outcome.
						if (blJSON2.getString("AllowAPPs").contains("Management")) {
							DorvitoService.AllowChangeUser = true;
						}else {
							DorvitoService.AllowChangeUser = false;
						}
						Event event = new Event();
						// New accounts are rejected if the server's username matches the signed-in
						// user or an account already saved.
						if (isNewUser) {
							String username = blJSON2.getString("username");
							if (username.equals(DorvitoService.USER_NAME)) {
								event.action = "MsgList_IsLogin";
								EventBus.getDefault().post(event);
								return;
							}
							
							if (ChangeUserDao.getInstance().checkUser(username)) {
								event.action = "MsgList_HasBeenAdded";
								EventBus.getDefault().post(event);
								return;
							}
						}
						// The checks run in order: already logged in, then locked equal to 1, then
						// AppAllow false, and only then "MsgList_CanChange" with the account
						// attached. Each reply posts exactly one event.
						boolean isLogined = blJSON2.getBoolean("logined");
						if (isLogined) {
							event.action = "MsgList_Logined";
							EventBus.getDefault().post(event);
						}else {
							int isLocked = blJSON2.getInt("locked");
							if (isLocked == 1) {
								event.action = "MsgList_Locked";
								EventBus.getDefault().post(event);
							}else {
								boolean appAllow = blJSON2.getBoolean("AppAllow");
								if (!appAllow) {
									event.action = "MsgList_LoginUnallow";
									EventBus.getDefault().post(event);
								}else{
									event.action = "MsgList_CanChange";
									event.obj = user;
									EventBus.getDefault().post(event);
								}
							}
						}
					}else {
						EventBus.getDefault().post(new Event("MsgList_Error", null));
					}
				}
			}
		});
		
	}
	
	private void initAddUserDialog() {
		// Inflated again on every addUser call, so the field views always belong to the dialog
		// being shown.
		userChangeDialogView = View.inflate(Utils.getContext(), R.layout.dialog_chat_change,null);
		tvPhone = (Button) userChangeDialogView.findViewById(R.id.tv_phone);
		tvPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				initPopupWindow();
			}
		});
		edtUsername = (EditText) userChangeDialogView.findViewById(R.id.edtText1);
		edtUsername.setHint(Utils.getAppString("login_account_hint"));
		edtPwd = (EditText) userChangeDialogView.findViewById(R.id.edtText2);
		edtPwd.setHint(Utils.getAppString("login_password_hint"));
	}
	
	private void initPopupWindow() {
		// Created once and reused; it wraps mLvListView at 130 by 300 dp converted to pixels.
		if (pWindow == null) {
			pWindow = new PopupWindow(mLvListView,
					DensityUtils.dip2px(Utils.getContext(), 130), DensityUtils.dip2px(Utils.getContext(), 300));
		}
		pWindow.setOutsideTouchable(true);
		pWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xA2B5CD); 
		pWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.search_input_bg));
		// Drops down below the area-code button.
		pWindow.showAsDropDown(tvPhone);
	}
	
	private void initListView() {
		// Inflated without a parent because the PopupWindow hosts it.
		mLvListView = (ListView) View.inflate(mActivity, R.layout.layout_listview, null);
		AreaCodeDAO dao = AreaCodeDAO.getInstance();
		mLvListView.setEnabled(true);
		mLvListView.setClickable(true);
		mAreaDatas = dao.findAllAreaCode();
		MyAdapter adapter = new MyAdapter(mAreaDatas);
		mLvListView.setAdapter(adapter);
		
		mLvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen code is written into tvPhone, which addUser reads when it builds the
				// account name.
				tvPhone.setText(mAreaDatas.get(position).code);
				if (pWindow != null) {
					pWindow.dismiss();
				}
				
			}
		});
	}

	/**
	 * 列表去重
	 */
	private List<Room> delRepeatRoom(List<Room> list) {
		// Removes duplicates in place and keeps the first room of each name. After a removal, i
		// steps back so the element that shifted into slot i is still checked: [A,B,A,C] removes
		// index 2, then C is compared.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < i; j++) {
				if (list.get(i).roomName.equals(list.get(j).roomName)) {
					list.remove(i);
					i--;
					break;
				}
			}
		}
		return list;
	}

	/**
	 * 列表去重
	 */
	private List<ChatItem> delRepeatChatItem(List<ChatItem> list) {
		// Same in-place pass as delRepeatRoom, keyed on chatName; the first item of each chat name
		// survives.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < i; j++) {
				if (list.get(i).chatName.equals(list.get(j).chatName)) {
					list.remove(i);
					i--;
					break;
				}
			}
		}
		return list;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Whenever the fragment leaves the foreground, the service's send mode is set to
		// SEND_TO_NOTIFY.
		DorvitoService.send = DorvitoService.SEND_TO_NOTIFY;
	}

	@Override
	public void onDestroyView() {
		// Undoes both registrations made in onCreateView.
		mActivity.unregisterReceiver(receiver);
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	//点击已注册用户列表
		@Override
		public void itemClick(int pos) {
			// Switching waits until isJoinRoom is set; until then the user only sees a toast.
			if (DorvitoService.isJoinRoom) {
				System.out.println("----------------已经加完群---------------");
				isNewUser = false;
				// pos indexes changeUsers, the list given to the popup in initChangeUesr.
				ChangeUser user = changeUsers.get(pos);
				System.out.println("============ChangeUser:"+user.username);
				changeUser(user);
			}else {
				ToastUtil.showLongToast(mActivity,Utils.getAppString("user_data_not_loaded"));
				System.out.println("----------------还没加完群---------------");
			}
		}
		//添加用户
		@Override
		public void addUser() {
			initAddUserDialog();
			DialogUtils.showDialog(mActivity, userChangeDialogView,
					new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String username = edtUsername.getText().toString();
					String pwd = edtPwd.getText().toString();
					if (TextUtils.isEmpty(username)) {
						ToastUtil.showShortToast(mActivity,Utils.getAppString("toast_input_userid"));
					}else if (TextUtils.isEmpty(pwd)) {
						ToastUtil.showShortToast(mActivity,Utils.getAppString("toast_input_password"));
					}else {
						ChangeUser user = new ChangeUser();
						// For example, code "+86" with "1234567890" (10 characters) keeps the name
						// as typed, while code "+44" with "12345" becomes "+44-12345".
						if (tvPhone.getText().toString().equals("+86") && username.length() < 11) {
							user.username = username;
						}else {
							user.username = tvPhone.getText().toString() +"-"+ username;
						}
						user.pwd = pwd;
						// Set before changeUser so the worker thread applies the new-account
						// checks.
						isNewUser = true;
						changeUser(user);
						DialogUtils.closeDialog();
					}
				}


			});
		}
		//点击删除已注册的用户
		@Override
		public void deleteClick(final int pos) {
			DialogUtils.showDeleteDialog(mActivity, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ChangeUser changeUser = changeUsers.get(pos);
					// The entry leaves the list and the popup only if the DAO reports the delete
					// succeeded; otherwise the dialog stays open.
					if (ChangeUserDao.getInstance().deleteUser(changeUser.username)) {
						changeUsers.remove(pos);
						ChatChangePopuView.getInstance().notifyDataSetChanged();
						DialogUtils.closeDialog();
					}
				}
			}, Utils.getAppString("delete_the_user"));
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.changeUser:
				// tvName is also registered with this listener but falls through to default, so
				// only the avatar opens the account popup.
				ChatChangePopuView.getInstance().showPop(changeUser);
				break;
			default:
				break;
			}
		}
		
		/**
		 * Supplies the area-code rows, each built by an AreaCodeHolder.
		 */
		private class MyAdapter extends CustomBaseAdapter<AreaCode> {

			public MyAdapter(ArrayList<AreaCode> datas) {
				super(datas);
			}

			@Override
			protected BaseHolder<AreaCode> getHolder() {
				
				return new AreaCodeHolder();
			}
		}

}
