package com.dorvito.function.TeamTodo;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.BasicManager;
import com.dorvito.basic.PlateItem;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.AppManager;
import com.dorvito.constant.Const;
import com.dorvito.function.blutils.dialog.BlDialog;
import com.dorvito.function.blutils.dialog.BlOnClickListener;
import com.dorvito.function.chat.dao.RoomDAO;
import com.dorvito.function.chat.model.Room;
import com.dorvito.main.BaseActivity;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.IConnectionStatusCallback;
import com.dorvito.service.L;
import com.dorvito.util.SortUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.BlView;
import com.dorvito.view.dialogeffects.NiftyDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the adapter's CallBack so each row's more button reaches moreClick, and
 * IConnectionStatusCallback so the bound service can trigger a list reload.
 */
public class TTDteamActivity extends BaseActivity implements TTDteamAdapter.CallBack, IConnectionStatusCallback {

	private BroadcastReceiver receiver;
	private TTDteamAdapter adapter;
	private LinearLayout editLayout;
	private TextView tv_cancel;
	private TextView tv_finish;
	private CheckBox check_all;
	ImageView iv_back;
	ImageView iv_exit;
	ImageView iv_add;
	private NiftyDialogBuilder dialogBuilder;
	private TextView tv_team_name;
	private TextView tv_remove;
	private String del_abo_id = "";
	@BlView
	ListView listView;
	@BlView
	TextView titleView;
	/**
	 * numView is reassigned in initView to the title bar's left text view, which then shows the
	 * team count.
	 */
	@BlView
	TextView numView;
	private User mUser;
	private AlertDialog alertDialog;
	/**
	 * Replaced wholesale by initData on every reload with the sorted list that the adapter is
	 * filled from.
	 */
	private List<TTDTeam> teams;
	/**
	 * Read from the launching intent's "isAllow" extra and defaults to false when the extra is
	 * absent.
	 */
	private boolean isAllow = false;
	
	/**是否在线*/
	public static boolean isOnLine = false;
	
	private DorvitoService mService;
	/**
	 * Once bound, this activity is registered for connection status callbacks, which is how
	 * connectionStatusChanged comes to reload the list.
	 */
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((DorvitoService.DorvitoBinder) service).getService();
			mService.registerConnectionStatusCallback(TTDteamActivity.this);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};
	
	/**
	 * BIND_AUTO_CREATE starts DorvitoService if it is not already running; the intent carries
	 * TTD_TEAM_ACTIVITY_ACTION as its action.
	 */
	private void bindXMPPService() {
		L.i(TTDteamActivity.class, "[SERVICE] Unbind");
		Intent mServiceIntent = new Intent(this, DorvitoService.class);
		mServiceIntent.setAction(Const.TTD_TEAM_ACTIVITY_ACTION);
		bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE | Context.BIND_DEBUG_UNBIND);
	}

	/**
	 * The callback is unregistered before unbinding so the service holds no reference to a
	 * destroyed activity. unbindService throws IllegalArgumentException when the connection was
	 * never bound, which is caught and logged.
	 */
	private void unbindXMPPService() {
		try {
			if (mService != null) {
				mService.unRegisterConnectionStatusCallback();
				mService = null;
			}
			unbindService(mServiceConnection);
			L.i(TTDteamActivity.class, "[SERVICE] Unbind");
		} catch (IllegalArgumentException e) {
			L.e(TTDteamActivity.class, "Service wasn't bound!");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		EventBus.getDefault().register(this);
		// The order matters: mUser must be loaded before initView, which reads mUser.roleid to
		// decide whether the add button shows, and initView must run before initData, which uses
		// adapter and numView.
		this.isAllow = this.getIntent().getBooleanExtra("isAllow", false);
		this.mUser = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
		isOnLine = true;
		registerReceiver();
		bindXMPPService();
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared before the teardown calls so other code reading the static flag sees this screen
		// as gone.
		isOnLine = false;
		unbindXMPPService();
		unregisterReceiver(receiver);
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		this.setContentView(R.layout.ttd_acti_team);
		editLayout = (LinearLayout) this.findViewById(R.id.editLayout);
		check_all = (CheckBox) this.findViewById(R.id.check_all);
		check_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});
		tv_finish = (TextView) this.findViewById(R.id.tv_finish);
		tv_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		// The activity is passed as both the context and the CallBack that receives moreClick.
		this.adapter = new TTDteamAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Three outcomes per tap: state 3 asks to clear the team; team_id 0 with flag 1
				// (added locally, not yet synced) only shows a notice; every other team opens
				// TTDtodoActivity.
				TTDTeam team = adapter.getItem(position);
				if(team.state==3){
					clearTeamTodo(team);
				}else{
					if(team.team_id==0&&team.flag==1){
						String teamname = Utils.removeAllSpace(team.team_name);
						// The dialog title is the space-stripped name cut to at most 15
						// characters, so an 18 character name keeps its first 15 and a 10
						// character name stays whole.
						if(teamname.length()>15){
							teamname = teamname.substring(0, 15);
						}
						//弹出对话框
						BlDialog dialog = new BlDialog(TTDteamActivity.this);
						dialog.showOkDialog(teamname, Utils.getAppString("ttd_toast_local_add_team"), Utils.getAppString("fc_confirm"), new BlOnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
					}else{
						Intent intent = new Intent();
						intent.putExtra("username", DorvitoService.USER_NAME);
						intent.putExtra("team_id", team.team_id);
						intent.setClass(getApplicationContext(), TTDtodoActivity.class);
						// Request code 1 is the only one onActivityResult reloads for.
						TTDteamActivity.this.startActivityForResult(intent, 1);
						isOnLine = false;
					}
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long click on any row reveals editLayout and reloads the list; the tapped
				// position is not used.
				editLayout.setVisibility(View.VISIBLE);
				initData();
				return true;
			}
		});

		RelativeLayout barLayout = (RelativeLayout)findViewById(R.id.barLayout);
		TextView tvTitle = (TextView) barLayout.findViewById(R.id.tv_title);
		numView = (TextView)barLayout.findViewById(R.id.tv_left);
		tvTitle.setText(Utils.getAppString("teamtodo"));
		iv_back = (ImageView) barLayout.findViewById(R.id.img_back);
		iv_exit = (ImageView)barLayout.findViewById(R.id.exit);
		iv_exit.setVisibility(View.GONE);
		iv_add = (ImageView)barLayout.findViewById(R.id.memu);
		iv_add.setImageDrawable(getResources().getDrawable(R.drawable.icon_add));
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TTDteamActivity.this.finish();
			}
		});
		
		// The add button is shown when roleid is 10, or when the add team plate passes both
		// BasicManager.isPlateOpenLock and UserDAO.checkModule; otherwise it is hidden.
		if(mUser.roleid==10||(BasicManager.getInstance().isPlateOpenLock(PlateItem.PLATE_TEAM_TODO_ADD_TEAM)&&UserDAO.getInstance().checkModule(PlateItem.PLATE_TEAM_TODO_ADD_TEAM))){
			iv_add.setVisibility(View.VISIBLE);
		}else{
			iv_add.setVisibility(View.GONE);
		}
		
		
		iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addTeamTodo();
			}
		});
	}
	
	/**
	 * Reloads every team of DorvitoService.USER_NAME from TTDDao, shows the count in numView (3
	 * teams display "[ 3 ]"; zero hides the view), sorts the list, and replaces the adapter
	 * contents.
	 */
	private void initData() {
		teams = new ArrayList<TTDTeam>();
		List<TTDTeam> teams_all = new ArrayList<TTDTeam>();
	
		//获取本地数据
		
		teams_all = TTDDao.getInstance().getAllTeams(DorvitoService.USER_NAME);
		
		if(teams_all.size()>0){
			numView.setVisibility(View.VISIBLE);
			numView.setText("[ "+teams_all.size()+" ]");
		}else{
			numView.setVisibility(View.GONE);
		}
		
		//数据按team name升序
		teams = listSort(teams_all);

		adapter.clear();
		adapter.addAll(teams);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Exchange sort with O(n²) comparisons: for each position i, every later element j is compared
	 * by team_name and the two swap whenever SortUtils.singleSort(arr[i], arr[j]) returns 1. For
	 * names [b, a, c], if singleSort("b", "a") returns 1 they swap, giving [a, b, c]. The sort
	 * works on an array copy from toArray, so the caller's list is left as it was; an empty or
	 * single-element list returns with no comparisons.
	 */
	public List<TTDTeam> listSort(List<TTDTeam> teams){
		TTDTeam temp;
		TTDTeam[] arr = teams.toArray(new TTDTeam[teams.size()]);
		for(int i=0;i<arr.length-1;i++){
			for(int j=i+1;j<arr.length;j++){
				String i_id = arr[i].team_name;
				String j_id = arr[j].team_name;
				if(SortUtils.singleSort(i_id, j_id)==1){
					temp = arr[i];
					arr[i] = arr[j];
					arr[j] = temp;
				}
			}	
		}
		// Arrays.asList returns a fixed-size list backed by the array, so add or remove on the
		// result throws UnsupportedOperationException.
		return Arrays.asList(arr);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Set true for any returning result, but the list is reloaded only for request code 1 with
		// RESULT_OK.
		isOnLine = true;
		if (requestCode == 1 && resultCode == RESULT_OK) {
			initData();
		}
	}

	@Override
	public void moreClick(int pos, View view) {
		showMore(pos, view);
	}
	
	/**
	 * Builds two parallel lists, display labels and action keys; the dialog returns only an index,
	 * which is looked up in name_list, so each label and its key must be appended together. Info
	 * is always offered. A team in state 3 adds only clear. Other teams add rename and delete for
	 * roleid 10, the team's creator, or the matching plate permission, and add share user and
	 * share group for roleid 10 or the plate permission only, with no creator exception.
	 */
	public void showMore(int pos, View view) {
		final TTDTeam team = adapter.getItem(pos);
		final List<String> more_item_list = new ArrayList<String>();
		final List<String> name_list = new ArrayList<String>();
		//所有人都拥有查看信息权限
		more_item_list.add(Utils.getAppString("ttd_team_todo_info"));
		name_list.add("info");
		if(team.state==3){
			more_item_list.add(Utils.getAppString("ttd_toast_clear"));
			name_list.add("clear");
		}else{
			if(mUser.roleid==10||team.create_user.equals(DorvitoService.USER_NAME)||(BasicManager.getInstance().isPlateOpenLock(PlateItem.PLATE_TEAM_TODO_RENAME_TEAM)&&UserDAO.getInstance().checkModule(PlateItem.PLATE_TEAM_TODO_RENAME_TEAM))){
				more_item_list.add(Utils.getAppString("ttd_toast_change_team_name"));
				name_list.add("rename");
			}
			if(mUser.roleid==10||team.create_user.equals(DorvitoService.USER_NAME)||(BasicManager.getInstance().isPlateOpenLock(PlateItem.PLATE_TEAM_TODO_DELETE_TEAM)&&UserDAO.getInstance().checkModule(PlateItem.PLATE_TEAM_TODO_DELETE_TEAM))){
				more_item_list.add(Utils.getAppString("toast_delete"));
				name_list.add("del");
			}
			if(mUser.roleid==10||(BasicManager.getInstance().isPlateOpenLock(PlateItem.PLATE_TEAM_TODO_SHARE_USER)&&UserDAO.getInstance().checkModule(PlateItem.PLATE_TEAM_TODO_SHARE_USER))){
				more_item_list.add(Utils.getAppString("ttd_add_or_del_share_user"));
				name_list.add("share_user");
			}
			
			if(mUser.roleid==10||(BasicManager.getInstance().isPlateOpenLock(PlateItem.PLATE_TEAM_TODO_SHARE_GROUP)&&UserDAO.getInstance().checkModule(PlateItem.PLATE_TEAM_TODO_SHARE_GROUP))){
				more_item_list.add(Utils.getAppString("ttd_add_or_del_share_group"));
				name_list.add("share_group");
			}
		}
		
		final String[] items = more_item_list.toArray(new String[more_item_list.size()]);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(TTDteamActivity.this);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				if(name_list.get(i).equals("info")){
					teamTodoInfo(team);
				}else if(name_list.get(i).equals("rename")){
					// A team_id of 0 means the team has no server id yet, so rename and sharing
					// are refused with a toast.
					if(team.team_id==0){
						ToastUtil.toast(Utils.getAppString("ttd_toast_data_not_syn"));
					}else{
						reNameTeamTodo(team);
					}
				}else if(name_list.get(i).equals("del")){
					delTeamTodo(team);
				}else if(name_list.get(i).equals("share_user")){
					if(team.team_id==0){
						ToastUtil.toast(Utils.getAppString("ttd_toast_data_not_syn"));
					}else{
						addOrDelUser(team);
					}
				}else if(name_list.get(i).equals("share_group")){
					if(team.team_id==0){
						ToastUtil.toast(Utils.getAppString("ttd_toast_data_not_syn"));
					}else{
						addOrDelGroup(team);
					}
				}else if(name_list.get(i).equals("clear")){
					clearTeamTodo(team);
				}
				// alertDialog holds the dialog created just below, so whichever choice is made
				// closes it.
				alertDialog.dismiss();
			}
		};
		alertBuilder.setItems(items,listener);
		alertDialog = alertBuilder.create();
		alertDialog.show();
	}

	private void teamTodoInfo(TTDTeam team){
		BlDialog dialog = new BlDialog(this);
		dialog.showInfoDialog(team, new BlOnClickListener() {
			@Override
			public void onClick(View v) {					
			}
		});
	}
	
	/**
	 * Creates the team only when the typed name is non-empty: flag 1, read 1, the current user as
	 * owner, editor, sharer and creator, and the current time in milliseconds as token. No team_id
	 * is set here, and this method does not reload the list itself.
	 */
	private void addTeamTodo(){
		final BlDialog dialog = new BlDialog(TTDteamActivity.this);
		dialog.showInputDialog(Utils.getAppString("ttd_toast_add_share_team"), Utils.getAppString("ttd_team_todo_name"), "", Utils.getAppString("fc_cancel"), Utils.getAppString("fc_confirm"), 
				new BlOnClickListener() {
					@Override
					public void onClick(View v) {
					}
				},
				new BlOnClickListener() {		
					@Override
					public void onClick(View v) {
						EditText etInput = (EditText)dialog.getDialogView().findViewById(R.id.et_input);
						TTDTeam team = new TTDTeam();
						team.team_name = etInput.getText().toString();
						if(TextUtils.isEmpty(team.team_name)){
							ToastUtil.toast(Utils.getAppString("content_is_null"));
						}else{
							team.flag= 1;
							team.username = DorvitoService.USER_NAME;
							team.read = 1;
							team.edit_user = DorvitoService.USER_NAME;
							team.share_user = DorvitoService.USER_NAME;
							team.create_user = DorvitoService.USER_NAME;
							team.token = System.currentTimeMillis();
							TTDDao.getInstance().addTeam(team);
						}
					}
				});	
	}
	
	/**
	 * Reads the new name from the dialog's et_input field and, when it is non-empty, saves it with
	 * flag 2 on the same TTDTeam object the adapter holds.
	 */
	private void reNameTeamTodo(final TTDTeam team){
		final BlDialog dialog = new BlDialog(TTDteamActivity.this);
		dialog.showInputDialog(Utils.getAppString("ttd_toast_change_team_name"), Utils.getAppString("ttd_team_todo_name"), team.team_name, Utils.getAppString("fc_cancel"), Utils.getAppString("fc_confirm"), 
				new BlOnClickListener() {
					@Override
					public void onClick(View v) {
					}
				},
				new BlOnClickListener() {		
					@Override
					public void onClick(View v) {
						if(team.team_id==0){
							ToastUtil.toast(Utils.getAppString("ttd_toast_data_not_syn"));
						}else{
							EditText etInput = (EditText)dialog.getDialogView().findViewById(R.id.et_input);
							team.team_name = etInput.getText().toString();
							if(TextUtils.isEmpty(team.team_name)){
								ToastUtil.toast(Utils.getAppString("content_is_null"));
							}else{
								team.flag= 2;
								TTDDao.getInstance().updateTeam(team);
							}
						}
					}
				});	
	}
	
	/**
	 * A team with team_id 0 exists only locally and is deleted outright by its local id; a synced
	 * team is kept but marked with flag 3 through updateTeam.
	 */
	private void delTeamTodo(final TTDTeam team){
		String teamname = Utils.removeAllSpace(team.team_name);
		if(teamname.length()>15){
			teamname = teamname.substring(0, 15);
		}
		final BlDialog dialog = new BlDialog(TTDteamActivity.this);
		dialog.showConfirmDialog(teamname, Utils.getAppString("ttd_toast_del_team"), Utils.getAppString("fc_cancel"), Utils.getAppString("fc_confirm"), 
				new BlOnClickListener() {
					@Override
					public void onClick(View v) {
					}
				},
				new BlOnClickListener() {		
					@Override
					public void onClick(View v) {
						if(team.team_id==0){
							TTDDao.getInstance().delTeamForId(team.id+"");
						}else{
							team.flag= 3;
							TTDDao.getInstance().updateTeam(team);
						}
					}
				});	
	}
	
	/**
	 * On confirm, the team is marked as read for the current user through
	 * TTDManager.setTeamReaded, using its team_id.
	 */
	private void clearTeamTodo(final TTDTeam team){
		String teamname = Utils.removeAllSpace(team.team_name);
		if(teamname.length()>15){
			teamname = teamname.substring(0, 15);
		}
		final BlDialog dialog = new BlDialog(TTDteamActivity.this);
		dialog.showConfirmDialog(teamname, Utils.getAppString("ttd_toast_clear_del_team"), Utils.getAppString("fc_cancel"), Utils.getAppString("fc_confirm"), 
				new BlOnClickListener() {
					@Override
					public void onClick(View v) {
					}
				},
				new BlOnClickListener() {		
					@Override
					public void onClick(View v) {
						TTDManager.getInstance().setTeamReaded(DorvitoService.USER_NAME, team.team_id);
					}
				});	
	}
	
	/**
	 * Lists every user except the team's creator, pre-checks those already in the comma-separated
	 * share_user, and on confirm rebuilds share_user from the checked usernames with the creator
	 * appended, saved with flag 21.
	 */
	private void addOrDelUser(final TTDTeam team){
		final List<User> users = UserDAO.getInstance().getAllUsers();
		for(int i=0;i<users.size();i++){
			User user = users.get(i);
			if(team.create_user.equals(user.username)){
				users.remove(i);
			}
		}
		
		String[] userItems = new String[users.size()];
		final boolean[] checkItems = new boolean[users.size()];
		
		for(int i=0;i<users.size();i++){
			User user = users.get(i);
			userItems[i] = user.name;
			// For share_user "u1,u2" the split gives [u1, u2], so a user whose username is u2
			// starts checked. Matching is on the exact username, while the dialog shows user.name.
			if(Arrays.asList(team.share_user.split(",")).contains(user.username)){
				checkItems[i]=true;
			}else{
				checkItems[i]=false;
			}
		}
		
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setMultiChoiceItems(userItems, checkItems, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
				// Writes into the same array passed to setMultiChoiceItems, so the confirm handler
				// sees the latest ticks.
				if(isChecked){
					checkItems[i]= true;
				}else{
					checkItems[i]= false;
				}
			}
		});
		// The negative button carries the confirm label and performs the save; the positive button
		// carries cancel and does nothing.
		alertBuilder.setNegativeButton(Utils.getAppString("fc_confirm"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				String share_user = "";
				for(int j=0;j<users.size();j++){
					User user = users.get(j);
					if(checkItems[j]){
						share_user = Utils.addToSQL(share_user, user.username);
					}
				}
				// The creator is appended after the checked users, so share_user is never empty
				// even when every box is cleared.
				share_user = Utils.addToSQL(share_user, team.create_user);
				team.share_user = share_user;
				team.flag= 21;
				TTDDao.getInstance().updateTeam(team);
			}
		});
		alertBuilder.setPositiveButton(Utils.getAppString("fc_cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Pre-checks the groups named in share_group; a null share_group leaves every box unchecked.
	 * On confirm, share_group is rebuilt from the checked room names only and saved with flag 22,
	 * so clearing every box saves the empty string.
	 */
	private void addOrDelGroup(final TTDTeam team){
		final List<Room> rooms = RoomDAO.getInstance().getAllGroups();
		
		String[] roomItems = new String[rooms.size()];
		final boolean[] checkItems = new boolean[rooms.size()];
		
		for(int i=0;i<rooms.size();i++){
			Room room = rooms.get(i);
			roomItems[i] = room.naturalName;
			// Matching uses room.roomName, while the dialog shows room.naturalName.
			if(team.share_group!=null&&Arrays.asList(team.share_group.split(",")).contains(room.roomName)){
				checkItems[i]=true;
			}else{
				checkItems[i]=false;
			}
		}
		
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setMultiChoiceItems(roomItems, checkItems, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
				if(isChecked){
					checkItems[i]= true;
				}else{
					checkItems[i]= false;
				}
			}
		});
		alertBuilder.setNegativeButton(Utils.getAppString("fc_confirm"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				String share_group = "";
				for(int j=0;j<rooms.size();j++){
					Room room = rooms.get(j);
					if(checkItems[j]){
						share_group = Utils.addToSQL(share_group, room.roomName);
					}
				}
				team.share_group = share_group;
				team.flag= 22;//管理共享组
				TTDDao.getInstance().updateTeam(team);
			}
		});
		alertBuilder.setPositiveButton(Utils.getAppString("fc_cancel"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}
	
	
	/**
	 * Returns true when the Wi-Fi or the mobile network reports CONNECTED.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
				|| (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED);
	}

	@Override
	public void connectionStatusChanged(int connectedState, String reason) {
		initData();//刷新列表
	}
	
	/**
	 * One receiver reloads the list for any of its three actions; it is unregistered in onDestroy.
	 */
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				initData();
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Const.TTD_TEAM_ACTIVITY_ACTION);
		mFilter.addAction("BLCOMM_GET_FIND_ABO12S");
		mFilter.addAction("BLCOMM_SET_DEL_ABO12");
		registerReceiver(receiver, mFilter);
	}
	
	/**
	 * Runs on the main thread through EventBus. Only TTD_UPDATE_TEAMTODO_ACTION events are
	 * handled, and every such event reloads the list, including ones with null data or sent by the
	 * current user.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void sendPub(Event event){
		String action = event.action;
		if (action.equals(Const.TTD_UPDATE_TEAMTODO_ACTION)) {
			if(event.data!=null){
				BlJSON blJson = new BlJSON(event.data);
				String ActionType = blJson.getStr("ActionType");
				String Sender = blJson.getStr("Sender");
				// Changes made by the current user raise no toast; for anyone else the sender's
				// display name prefixes a message chosen by ActionType.
				if(!DorvitoService.USER_NAME.equals(Sender)){
					User user = UserDAO.getInstance().findByUsername(Sender);
					if(ActionType.equals("AddTodo")){//添加Todo
						ToastUtil.toast(user.name+"  "+Utils.getAppString("ttd_toast_add_one_todo"));	
					}else if(ActionType.equals("EditTodo")){//编辑Todo
						ToastUtil.toast(user.name+"  "+Utils.getAppString("ttd_toast_edit_one_todo"));	
					}else if(ActionType.equals("FinishTodo")){//完成Todo
						ToastUtil.toast(user.name+"  "+Utils.getAppString("ttd_toast_finish_one_todo"));	
					}else if(ActionType.equals("DelTodo")){//删除Todo
						ToastUtil.toast(user.name+"  "+Utils.getAppString("ttd_toast_del_one_todo"));	
					}
					if(ActionType.equals("EditTeam")){//编辑Team
						ToastUtil.toast(user.name+"  "+Utils.getAppString("ttd_toast_change_team_name"));	
					}
				}
			}
			initData();
		}
	}
	
}
