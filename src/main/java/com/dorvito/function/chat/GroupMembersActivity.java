/*
 * Shows the members of one group chat in a grid, lets the user act on a member, and lets the user
 * rename the group and change its avatar. Members are read from the local member table and merged
 * with any locally stored user records. The grid is rebuilt whenever a user-info update event
 * arrives or the handler gets ACTION_SINGER. Renaming posts to the chat server on a pool thread
 * and hands the outcome back to mHandler. A new avatar goes through the album or camera, then the
 * clip screen, and is then saved on the room and pushed over XMPP.
 */
package com.dorvito.function.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.blcomm.BlCommObj;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.AppManager;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.function.center.CenterUserInfoActivity;
import com.dorvito.function.chat.adapter.GroupMemAdapter;
import com.dorvito.function.chat.dao.MemberDAO;
import com.dorvito.function.chat.model.Member;
import com.dorvito.function.chat.model.Room;
import com.dorvito.function.permission.CheckUserPermission;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.ClipImageActivity;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.DialogUtils;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.PopupList;
import com.dorvito.util.PopupList.OnPopupListClickListener;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.BlActivity;
import com.dorvito.view.dialogeffects.Effectstype;
import com.dorvito.view.dialogeffects.NiftyDialogBuilder;
import com.dorvito.xmpp.XmppConnection;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMembersActivity extends BlActivity implements
		android.view.View.OnClickListener 
{

	/**
	 * Message codes read by mHandler: ACTION_NET_ERROR, ACTION_NULL, ACTION_SINGER and
	 * ACTION_CHANGE_NAME each have a case, while ACTION_ALLGROUP falls to the default branch.
	 */
	public static final int ACTION_NET_ERROR  = 0;
	public static final int ACTION_ALLGROUP   = 1;
	public static final int ACTION_SINGER     = 2;
	public static final int ACTION_NULL       = 3;
	public static final int ACTION_CHANGE_NAME = 4;
	
	private Handler mHandler;
	
	private ImageView leftBtn;
	private TextView titleView;
	private GridView mGridView;
	private GroupMemAdapter mAdapter;
	/**
	 * Raw member rows for the room, replaced on every refresh; mList below holds one User per row
	 * in the same order.
	 */
	private List<Member> memberList = new ArrayList<Member>();
	private List<String> popupMenuItemList = new ArrayList<String>();

	/**
	 * Backing list shared with the grid adapter, so grid positions index straight into it.
	 */
	private ArrayList<User> mList;
	/**
	 * Bare group id from the intent; room names and permission keys are built as "group" plus this
	 * id.
	 */
	private String roomID = "";
	private Room room = new Room();
	
	
	// 底部PopupWindow用的成员变量
	View mContentView;
	/**
	 * Bottom sheet for choosing a new avatar, inflated once and reused by every popup window.
	 */
	View mPopupView;
	PopupWindow mPopup;
	private TextView mItem1;
	private TextView mItem2;
	private TextView mItem3;
	private TextView mItem4;
	private ImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.aty_chat_group);
		roomID =  getIntent().getStringExtra("roomId");
		// Every later use of room.roomName and room.naturalName depends on this lookup.
		room = ChatManager.getInstance().getRoomForRoomName("group"+roomID);
		// Registration is paired with the unregister in onDestroy so pub() stops receiving events
		// after the screen closes.
		EventBus.getDefault().register(this);
		// Order matters: initViews creates mList and the adapter that updataMembers fills, and
		// initPopupWindowView creates the mItem views before initListener attaches clicks to them.
		initViews();
		initPopupWindowView();
		initListener();
		updataMembers();
		initData();
	}
	
	private void initData() 
	{
		ThreadManager.getLongPool().execute(new Runnable() {
			
			@Override
			public void run() 
			{
				// Requests fresh server info for every member on a pool thread, so opening the
				// screen never waits on the network.
				List<Member> iniMemberList  = MemberDAO.getInstance().getAllMembers(room.roomName);
				for(int i=0;i<iniMemberList.size();i++)
				{
					Member member = iniMemberList.get(i);
					UserManager.getInstance().getUserInfoFromServer(member.username,"GroupMembersActivity_1");
				}
			}
		});
	}
	
	private void updataMembers() 
	{
		// Both lists are emptied first, so a refresh never appends duplicates of the previous
		// load.
		mList.clear();
		memberList.clear();
		// The list is replaced by the DAO result, not filled, so any code iterating memberList
		// afterwards sees the new rows.
		memberList = MemberDAO.getInstance().getAllMembers(room.roomName);
		
		// An empty member table shows the no-data toast and skips the adapter refresh.
		if(memberList.size()!=0 )
		{
			for(int i=0;i<memberList.size();i++)
			{
				Member m = memberList.get(i);
				User user = UserDAO.getInstance().findByUsername(m.username);
				if(user == null) 
				{
					// Members with no stored user record still get a placeholder User carrying
					// only the username, so the grid shows one cell per member.
					user = new User();
					user.username = m.username;
				}
				//群内设置过昵称时使用群内昵称
				if(!m.nickname.equals("null"))
				{
					// Only the literal text "null" counts as unset here, so any other stored group
					// nickname or avatar replaces the user's own.
					user.name = m.nickname;
				}
				//群内自定义过头像时使用群内头像
				if(!m.avatar.equals("null"))
				{
					user.avatar = m.avatar;
				}
				mList.add(user);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() 
				{
					// The adapter is refreshed on the UI thread and only when at least one user
					// was built.
					if(!mList.isEmpty())
					{
						mAdapter.refeshList(mList);
					}
				}
			});
		}else
		{
			ToastUtil.showShortToast(this, Utils.getAppString("no_data"));
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void pub(Event event) 
	{
		// Runs on the main thread, so toasts and the grid refresh can run directly; other event
		// actions are ignored.
		if(event.action.equals("toast_info_not_open"))
		{
			ToastUtil.showShortToast(this, Utils.getAppString("toast_info_not_open"));
		}else if(event.action.equals(Const.ACTION_UPDATE_USERINFO))
		{
			updataMembers();
		}
	}
	
	
	@SuppressLint("HandlerLeak")
	private void initViews() 
	{
		leftBtn = (ImageView) this.findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});

		titleView = (TextView) this.findViewById(R.id.titleView);
		titleView.setText(room.naturalName);
		
		
		imageView = (ImageView) findViewById(R.id.civ_head_img);
		// An empty room avatar falls back to the bundled group icon; otherwise the stored path is
		// appended to the image host prefix.
		if (TextUtils.isEmpty(room.roomAvatar)) 
		{
			imageView.setImageResource(R.drawable.group_chat);
		} 
		else 
		{
			ImageLoader.getInstance().displayImage(
					"http://chat.example/images" + room.roomAvatar, imageView,
					BolaawApplication.initOptions());
		}
		
		// 初始化群组好友列表
		mGridView = (GridView) findViewById(R.id.chat_group_gridView);
		// Created here, before updataMembers runs, because that method clears and fills this list.
		mList = new ArrayList<User>();
		mAdapter = new GroupMemAdapter(this, mList);
		mGridView.setAdapter(mAdapter);
		
		// 点击成员弹出操作菜单，点击自己打开个人信息界面
		mGridView.setOnItemClickListener(new OnItemClickListener() 
		{
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, int pos, long id) 
			{
				final User mUser = mList.get(pos);
				// Tapping any other member opens a popup menu; tapping the logged-in user goes
				// straight to their own profile.
				if (!DorvitoService.USER_NAME.equals(mUser.username)) 
				{
					// Refreshes the tapped member's info in the background while the menu is being
					// shown.
					ThreadManager.getLongPool().execute(new Runnable() {
						
						@Override
						public void run() 
						{
							UserManager.getInstance().getUserInfoFromServer(mUser.username,"GroupMembersActivity_2");
						}
					});
					popupMenuItemList.clear();
					popupMenuItemList.add(Utils.getAppString("user_info"));
					popupMenuItemList.add(Utils.getAppString("contact_other"));
					// The unlock entry is added only when this permission check fails, so the menu
					// has two entries when it passes and three when it fails; the current user's
					// score is fetched at the same time for the unlock cost check.
					if(!CheckUserPermission.checkPermission(new StringBuilder("group").append(roomID).toString(),
							4,
							13,
							mUser.username))
					{
						popupMenuItemList.add(Utils.getAppString("user_info_unlocked"));
						ThreadManager.getLongPool().execute(new Runnable() {
							
							@Override
							public void run() 
							{
								 UserManager.getInstance().getScoreFromServer(DorvitoService.USER_NAME);
							}
						});
					}
					
					PopupList popupList = new PopupList();
					int[] location = new int[2];
					// The menu is anchored at the horizontal centre of the bottom edge of the
					// tapped cell, e.g. a cell at x=100, y=300 that is 80 wide and 90 tall gives
					// an anchor of (140, 390).
					view.getLocationOnScreen(location);
					popupList.init(GroupMembersActivity.this, parent,location[0]+view.getWidth()/2, location[1]+view.getHeight(), popupMenuItemList, new OnPopupListClickListener() 
					{
						@Override
						public void onPopupListClick(View contextView,
								int contextPosition, int position) 
						{
							// Positions follow the order the entries were added: 0 profile, 1
							// private chat, 2 unlock, which is only present when the permission
							// check failed.
							if(position==0)
							{
								// The same check is repeated on tap, so the profile opens only
								// when permission is granted; otherwise a no-permission toast
								// appears.
								if(!CheckUserPermission.checkPermission(new StringBuilder("group").append(roomID).toString(),
										4,
										13,
										mUser.username))
								{
									ToastUtil.showShortToast(GroupMembersActivity.this,Utils.getAppString("no_permission"));
								}else
								{
									Intent intent = new Intent(GroupMembersActivity.this, CenterUserInfoActivity.class);
									intent.putExtra("username", mUser.username);
									intent.putExtra("chatName", room.roomName);
									startActivity(intent);
								}
							}else if(position==1)
							{
								// chatType 0 with chatName equal to the member's username opens a
								// one-to-one chat with that member.
								Intent intent = new Intent(GroupMembersActivity.this, ChatActivity.class);
								intent.putExtra("from", "GroupMember");
								intent.putExtra("chatName", mUser.username);
								intent.putExtra("username", mUser.username);
								intent.putExtra("nickname", mUser.name);
								intent.putExtra("chatType", 0);
								startActivity(intent);
							}else if(position==2)
							{
								System.out.println("------------资料解锁－－－－－－－");
								// A score below the add-friend cost only shows a notice with the
								// required amount and sends nothing.
								if(Const.score < Const.score_add_friend)
								{
									DialogUtils.showDialogNoTitle(GroupMembersActivity.this, Utils.getAppString("not_enough_integral")+Const.score_add_friend, 
											Utils.getAppString("confirm"), new OnClickListener() {
										
										@Override
										public void onClick(View v) 
										{
											DialogUtils.closeDialog();
										}
									});
									
								}else if(mUser.closeInfo==1 ||  MemberDAO.getInstance().getMemberForUsername("group"+roomID,mUser.username).close_info == 1)
								{
									// When the user or their group membership has info closed, two
									// confirmations are needed before the friend request is sent.
									DialogUtils.showDialogNoTitle(GroupMembersActivity.this,Utils.getAppString("user_closed_info"), 
											Utils.getAppString("cancel"),
											Utils.getAppString("confirm"),
											new OnClickListener() {
										
										@Override
										public void onClick(View v) 
										{
											DialogUtils.closeDialog();
										}
									}, new OnClickListener() {
										
										@Override
										public void onClick(View v) 
										{
											DialogUtils.closeDialog();
											// The second dialog states the score cost; only its
											// confirm button sends the request.
											DialogUtils.showDialogNoTitle(GroupMembersActivity.this,getResources().getString(R.string.unlocked_consume_integral)+ Const.score_add_friend, 
													Utils.getAppString("cancel"),
													Utils.getAppString("confirm"),
													new OnClickListener() {
												
												@Override
												public void onClick(View v) 
												{
													DialogUtils.closeDialog();
												}
											}, new OnClickListener() {
												
												@Override
												public void onClick(View v) 
												{
													// Sends the friend request from the logged-in user
													// to the tapped member.
													UserManager.getInstance().addFriend(DorvitoService.USER_NAME, mUser.username);
													DialogUtils.closeDialog();
												}
											});
										}
									});
									
								}else
								{
									// Open profiles need only one confirmation showing the score
									// cost.
									DialogUtils.showDialogNoTitle(GroupMembersActivity.this,Utils.getAppString("unlocked_consume_integral")+Const.score_add_friend, 
											Utils.getAppString("cancel"),
											Utils.getAppString("confirm"),
											new OnClickListener() {
										
										@Override
										public void onClick(View v) 
										{
											DialogUtils.closeDialog();
										}
									}, new OnClickListener() {
										
										@Override
										public void onClick(View v) 
										{
											UserManager.getInstance().addFriend(DorvitoService.USER_NAME, mUser.username);
											DialogUtils.closeDialog();
										}
									});
								}
							}
						}
					});
				} 
				else
				{
					// 打开个人信息界面
					Intent intent_me = new Intent(GroupMembersActivity.this, CenterUserInfoActivity.class);
					intent_me.putExtra("chatName", room.roomName);
					intent_me.putExtra("username", mUser.username);
					startActivity(intent_me);
				}
			}
		});
		
		// Receives results from pool threads so that UI changes run on the main thread.
		mHandler = new Handler()
		{
			public void handleMessage(android.os.Message msg) 
			{
				switch (msg.what) 
				{
				case ACTION_NET_ERROR:
					ToastUtil.showShortToast(GroupMembersActivity.this, Utils.getAppString("job_network_anomaly"));
					break;
				case ACTION_NULL:
					ToastUtil.showShortToast(GroupMembersActivity.this, Utils.getAppString("no_data"));
					break;
				case ACTION_SINGER:
					// After rebuilding the grid, members that still have no local user record are
					// loaded locally or from the server on a pool thread.
					updataMembers();
					ThreadManager.getLongPool().execute(new Runnable() {
						
						@Override
						public void run() {
							for(int i=0;i<memberList.size();i++)
							{
								Member m = memberList.get(i);
								User user = UserDAO.getInstance().findByUsername(m.username);
								if(user==null)
								{
									UserManager.getInstance().getUserFromLocalOrServer(m.username);
								}
							}
						}
					});
					
					break;
				case ACTION_CHANGE_NAME:
					
					// The message text is "result,roomName,naturalName"; the limit of 3 keeps
					// commas inside the new name, e.g. "true,group12,Team, A" gives "Team, A" as
					// values[2].
					String[] values = ((String)msg.obj).split(",", 3);
					if(values[0].equals("true"))
					{
						titleView.setText(values[2]);
						
						// On success the new name is applied to the title, the XMPP room and the
						// saved room, and the message list is told to refresh.
						XmppConnection.getInstance().setRoomNaturalName(values[1], values[2]);
						room.naturalName = values[2];
						ChatManager.getInstance().saveRoom(room);

						// 刷新信息列表界面
						Intent intent = new Intent();
						// Broadcast so that the chat list screen can show the new group name.
						intent.setAction("msg_list_update");
						sendBroadcast(intent);
						
						ToastUtil.showShortToast(GroupMembersActivity.this,Utils.getAppString("job_successful_modification"));
					}else
					{
						ToastUtil.showShortToast(GroupMembersActivity.this, Utils.getAppString("job_modify_failed"));
					}
					break;

				default:
					break;
				}
			}
		};
	}
	
	private void initListener() 
	{
		titleView.setOnClickListener(this);
		imageView.setOnClickListener(this);
		mItem1.setOnClickListener(this);
		mItem2.setOnClickListener(this);
		mItem3.setOnClickListener(this);
		mItem4.setOnClickListener(this);
	}
	
	/**
	 * 初始化PopupWindow View
	 */
	private void initPopupWindowView() 
	{
		// The activity's content root is kept as the parent used to show the popup at the bottom
		// of the screen.
		mContentView = getWindow().getDecorView().findViewById(android.R.id.content);
		mPopupView = getLayoutInflater().inflate(R.layout.item_pupop_layout,null);
		mItem1 = (TextView) mPopupView.findViewById(R.id.tv_item1);
		mItem2 = (TextView) mPopupView.findViewById(R.id.tv_item2);
		mItem3 = (TextView) mPopupView.findViewById(R.id.tv_item3);
		mItem4 = (TextView) mPopupView.findViewById(R.id.tv_item4);
	}
	
	/**
	 * 底部弹出拍照与相册选择popwindow
	 */
	private void openPopupWindow() 
	{
		// Only the album and cancel entries stay visible; camera and the fourth entry are hidden.
		mItem1.setText(Utils.getAppString("ulbum_option"));
		mItem2.setText(Utils.getAppString("take_photo"));
		mItem2.setVisibility(View.GONE);
		mItem3.setText(Utils.getAppString("cancel"));
		mItem4.setVisibility(View.GONE);
		// A new PopupWindow is built on each open around the same inflated view, and mPopup points
		// at the newest one for the item clicks to dismiss.
		mPopup = new PopupWindow(mPopupView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopup.setOutsideTouchable(true);
		mPopup.setFocusable(true);
		mPopup.setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#A3A3A3"));
		mPopup.setBackgroundDrawable(dw);
		mPopup.showAtLocation(mContentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		mPopup.setOnDismissListener(new OnDismissListener() 
		{
			@Override
			public void onDismiss() 
			{
			}
		});
	}

	private void startAlbum() 
	{
		try 
		{
			// The chooser offers both GET_CONTENT pickers and the gallery PICK intent; the result
			// returns with request code 2002.
			final Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
			getIntent.setType("image/*");
			final Intent pickIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			pickIntent.setType("image/*");
			final Intent chooserIntent = Intent.createChooser(getIntent,"Select Image");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,new Intent[] { pickIntent });
			startActivityForResult(chooserIntent, 2002);
		} catch (ActivityNotFoundException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * 选择相机，请求相机并保存图片
	 */
	private void setCameraData() 
	{
		// The camera writes its photo to the clip directory file, which is later handed to the
		// clip screen when request 2001 returns.
		final Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(ImageUtils.getClipDir()));
		startActivityForResult(intent, 2001);
	}

	/**
	 * 防止多次连续调起ActivityForResult的标志，500毫秒
	 */
	private static final int current_msec = 500;

	/**
	 * 防止多次连续调起ActivityForResult的时间记录
	 */
	private long mCurrent;

	@Override
	public void onClick(View v) 
	{
		// Clicks within 500 ms of the last accepted click are dropped, e.g. a tap 300 ms after the
		// previous one does nothing; mCurrent starts at 0, so the first click always passes.
		if (System.currentTimeMillis() - mCurrent < current_msec) 
		{
			return;
		}
		mCurrent = System.currentTimeMillis();
		switch (v.getId()) 
		{
		
		case R.id.titleView:
			showChangeRoomNameDialog(Utils.getAppString("change_group_name"));
			break;
			
		case R.id.civ_head_img:
			openPopupWindow();
			break;
		case R.id.tv_item1:
			startAlbum();
			// Each popup item dismisses the window after it acts.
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
		}
	}

	/**
	 * 相关Activity调取结果处理
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码
	 * @param data
	 *            请求Data
	 */
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) 
	{
		/**
		 * 对返回码进行判定，解析
		 */ 
		switch (requestCode) 
		{
		// Request codes: 2001 camera, 2002 album, 2003 clip screen result.
		case 2003:
			resultMatch(requestCode, resultCode, data);
			break;
		case 2001:
			if (resultCode != RESULT_CANCELED)
				startCropImageActivity(ImageUtils.getClipDir().toString(),2001);
			break;
		/* 选择相册返回结果，判断是否成功，成功跳转。 */
		case 2002:
			if (resultCode == RESULT_CANCELED)
				return;
			else 
			{
				if (data == null) 
				{
					ToastUtil.toast("相片返回错误");
					return;
				}
				Uri uri = data.getData();
				if (uri == null) 
				{
					ToastUtil.toast("相片路径为空");
					return;
				}
				String picPath = null;
				// Null and file schemes use the URI path directly and content URIs are resolved
				// through ImageUtils; any other scheme leaves picPath null.
				String scheme = uri.getScheme();
				if (scheme == null)
					picPath = uri.getPath();
				else if ("file".equals(scheme)) 
					picPath = uri.getPath();
				else if ("content".equals(scheme)) 
				{
					picPath = ImageUtils.getRealPathFromUri(this, uri);
				}
				// Album picks reach the clip screen with type 2001, the same as camera photos.
				startCropImageActivity(picPath,2001);
				break;
			}
		}
	}

	/**
	 * 
	 * 从Activity返回的数据请求requestCode:请求码，resultCode:结果码
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void resultMatch(final int requestCode, final int resultCode,
			final Intent data) 
	{
		// Result code 1 from the clip screen carries the uploaded image path; result code 2 means
		// saving failed.
		if (requestCode == 2003 && resultCode == 1) 
		{
			String filePath = data.getStringExtra("path");
			updateAvatar(filePath);
		} 
		else if (resultCode == 2) 
		{
			ToastUtil.toast(Utils.getAppString("toast_save_failed"));
		}
	}
	
	/**
	 * 更新群聊头像
	 * 
	 * @param filePath
	 */
	private void updateAvatar(final String filePath) {
		// The given path is appended to the image host prefix for display and is stored as the
		// room avatar.
		String path = filePath;
		ImageLoader.getInstance().displayImage("http://chat.example/images" + path,imageView, BolaawApplication.initOptions());

		// The avatar is set on the XMPP room, saved locally and announced to the chat list.
		XmppConnection.getInstance().setRoomAvatar("group" + roomID, path);
		room.roomAvatar = path;
		ChatManager.getInstance().saveRoom(room);

		// 通知刷新聊天列表
		Intent intent = new Intent();
		intent.setAction("msg_list_update");
		sendBroadcast(intent);
	}
	
	/**
	 * 启用ClipImageActivity
	 * 
	 * @param path
	 * @param type
	 */
	private void startCropImageActivity(final String path, final int type) {
		
		// The clip screen is told this is a room avatar and which room it belongs to; its result
		// returns as request 2003.
		Intent intent = new Intent(GroupMembersActivity.this,ClipImageActivity.class);
	
		intent.putExtra("room_name", room.roomName);
		intent.putExtra("avatartype", "room");
		intent.putExtra("path", path);
		intent.putExtra("requestcode", type);
		startActivityForResult(intent, 2003);
	}
	
	
	/**
	 * 
	 * 修改群聊显示名称
	 * 
	 * @param title
	 */
	private void showChangeRoomNameDialog(final String title) {

		// The dialog's custom view holds a single text field for the new name.
		View view = this.getLayoutInflater().inflate(
				R.layout.dialog_aty_main_edttext, null);
		final EditText edtText1 = (EditText) view.findViewById(R.id.edtText1);
		
		edtText1.setHint(Utils.getAppString("job_please_enter_the_content"));

		final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(
				this, true);
		dialogBuilder.withTitle(title).withTitleColor("#FFFFFF")
				.withDividerColor("#11000000").withMessageColor("#FFFFFF")
				.withEffect(Effectstype.Slidetop).withDuration(300)
				.withDialogColor("#ff3E76D8").setCustomView(view, this)
				.withButton1Text(Utils.getAppString("cancel")).withButton2Text(Utils.getAppString("sure"))
				.setButton1Click(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogBuilder.dismiss();
					}
				}).setButton2Click(new OnClickListener() {

					@Override
					public void onClick(View v) 
					{
						// Empty input keeps the dialog open and shows a prompt; otherwise the
						// rename starts and the dialog closes.
						if (!TextUtils.isEmpty(edtText1.getText())) 
						{
							changeRoomNaturalName(room.roomName,
									edtText1.getText().toString());
							dialogBuilder.dismiss();
						} 
						else 
						{
							ToastUtil.showShortToast(GroupMembersActivity.this,
									Utils.getAppString("job_please_enter_the_profile"));
						}
					}
				});
		dialogBuilder.show();
	}
	
	/**
	 * 修改群聊显示名称
	 * 
	 * @param roomName
	 * @param naturalName
	 */
	private void changeRoomNaturalName(final String roomName, final String naturalName) {
		// Runs the rename request on a pool thread; result stays false unless the reply's result
		// field says otherwise.
		ThreadManager.getLongPool().execute(new Thread()
		{
			public void run() {
				
				super.run();
				boolean result = false;
				try {
					BlCommObj obj = new BlCommObj();
					obj.addAttribute("naturalName", naturalName);
					obj.addAttribute("roomName", roomName);
					// The room name and new name are sent as a JSON object, URL-encoded, in a
					// setRoomInfo POST.
					String jsonStr = HttpRequest.sendPost("http://chat.example:9090/plugins/ChatPlugin/center", "type=setRoomInfo&jsonStr="+Uri.encode(obj.toString()));
					if (TextUtils.isEmpty(jsonStr)) 
					{
						result = false;
					}
					BlJSON blJSON = new BlJSON(jsonStr);
					if (blJSON != null) 
					{
						result = blJSON.getBoolean("result");
					}
					Message message = Message.obtain();
					message.what = ACTION_CHANGE_NAME;
					message.obj = new StringBuilder(String.valueOf(result)).append(",").append(roomName).append(",").append(naturalName).toString();
					// Runs on a pool thread, so the title change and toasts are posted to mHandler
					// to run on the main thread. If anything above throws, the network error toast
					// is shown instead.
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception in the request or reply parsing becomes the network-error
					// toast via mHandler.
					mHandler.sendEmptyMessage(ACTION_NET_ERROR);
				}
			}
		});
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Matches the register in onCreate.
		EventBus.getDefault().unregister(this);
	}
}
