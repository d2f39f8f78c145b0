/*
 * Shows one user's photo stories as a scrolling list of groups under a profile header. The
 * signed-in owner can also add, edit, insert, delete, search and share them. At start, initData
 * reads the stories from GalleryDAO while a pool thread asks the server for them; message 444 on
 * mHandler then refilters a full list by photo_type and regroups it. initData groups items by
 * title into imagesList, which the adapter, the searches, the scroll buttons and the long-press
 * menu all index, with list rows shifted by one for the header. Editors and pickers are started
 * for results, and onActivityResult reloads or chains to the next screen; EventBus events and a
 * scroll-settle timer also reload or reposition the list.
 */
package com.dorvito.function.photos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.AppManager;
import com.dorvito.constant.Const;
import com.dorvito.function.FloatingActionButton.FloatingActionButton;
import com.dorvito.function.blutils.dialog.BlDialog;
import com.dorvito.function.blutils.dialog.BlOnClickListener;
import com.dorvito.function.chat.ChatManager;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.chat.model.Room;
import com.dorvito.main.BaseActivity;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.GalleryDAO;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.Gallery;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.DateUtil;
import com.dorvito.util.DialogUtils;
import com.dorvito.util.ImageDefaultLoaderBuilder;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.SortUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.util.wheel.impl.ChoiceDate;
import com.dorvito.view.RefreshLayout;
import com.dorvito.view.TitleView;
import com.dorvito.view.dialogeffects.Effectstype;
import com.dorvito.view.dialogeffects.NiftyDialogBuilder;
import com.dorvito.xmpp.XmppConnection;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen whose owner check everywhere is username equal to DorvitoService.USER_NAME; other users
 * get a read-only list.
 */
public class BrowserPhotoActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Title given to every blank Gallery that addGallery builds, shared with EditGalleryActivity.
	 */
	public static final String NEW_GALLERY_TITLE = EditGalleryActivity.NEW_GALLERY_TITLE;
	private TextView tvTitle, mItem1, mItem2, mItem3, mItem4, mName;
	private ImageView mIvBack, mIvAdd, mIvSearch, mAvatar;
	private ListView listView;
	/**
	 * Share targets built by shareStory; the share list's item click reads the target from this
	 * list by position.
	 */
	private List<ChatItem> mList;
	/**
	 * Pending scroll-settle task; every onScroll cancels it and schedules a new one, so only the
	 * last one fires.
	 */
	private TimerTask task;
	private FloatingActionButton fab_up, fab_down;
	private RefreshLayout mRefreshLayout;
	private User mUser;
	/**
	 * Parsed from the "photo_type" string extra; it filters which stories load and is passed back
	 * out to every editor as a string.
	 */
	private int photo_type;

	/**
	 * Flat story list before grouping; initData(0) rereads it from the database, message 444
	 * replaces it from the server reply, and initData(1) reuses it.
	 */
	private ArrayList<Gallery> datas;
	/**
	 * One inner list per story group; title, time and content are read from each group's first
	 * item. List row n shows group n-1 because the header view sits at row 0.
	 */
	private ArrayList<ArrayList<Gallery>> imagesList;
	private String username;
	private PopupWindow mPopupWindow;
	private View mPopupView;
	private BrowserPhotoAdapter adapter;
	private ImageLoader loader;
	private Uri mPhoneUri;
	private View vHead;
	public static final int REQUEST_CODE_ADD_GALLERY_CAMERA_IMAGE = 1000;
	public static final int REQUEST_CODE_ADD_GALLERY_TAKE_PHONE = 1001;
	public static final int REQUEST_CODE_ADD_GALLERY_EXPLORER = 1002;
	/**
	 * RESULT_CODE_FAIL and RESULT_CODE_DELETE also serve as request codes: setCameraData starts
	 * the camera with RESULT_CODE_FAIL, and onActivityResult matches both as request codes.
	 */
	public static final int RESULT_CODE_SUCCESS = 2000;
	public static final int RESULT_CODE_FAIL = 2001;
	public static final int RESULT_CODE_DELETE = 2002;
	/**
	 * Group index of the last long-pressed row (row minus one for the header); message 3 removes
	 * this group.
	 */
	private int mPosition;
	/**
	 * The long-pressed group; edit, delete, share and the relayed message all work on it.
	 */
	private ArrayList<Gallery> selectItemList;

	private NiftyDialogBuilder dialogBuilder;
	/**
	 * Set by the first checkRefresh call during a refresh so that the second call ends it;
	 * messages 987 and 988 clear it.
	 */
	private boolean isRefreshSucc = false;
	private long startReFreshTime = 0;
	private long endRefreshTime = 0;
	/**
	 * Group right after the long-pressed one, or null when that group is last; its first time
	 * bounds an inserted story.
	 */
	private ArrayList<Gallery> lastItemList = null;
	private Timer timer = new Timer();
	/**
	 * List row to select once scrolling settles; message 800 applies it only when it is above 0,
	 * then resets it to 0.
	 */
	private int newPos = 0;
	/**
	 * Group index where the next keyword search starts, so that repeated searches step through
	 * successive matches.
	 */
	private int old_search = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Asks AppManager to finish any tracked instance of this class before registering this
		// one.
		AppManager.getAppManager().finishActivity(BrowserPhotoActivity.class);
		AppManager.getAppManager().addActivity(this);

		// Paired with the unregister in onDestroy; events arrive in pub.
		EventBus.getDefault().register(this);
		// Throws NumberFormatException if the extra is missing or not numeric.
		photo_type = Integer.parseInt(getIntent().getStringExtra("photo_type"));
		username = getIntent().getStringExtra("username");
		mUser = UserDAO.getInstance().findByUsername(username);
		// Const.storyPosition is a shared saved scroll row; it is kept only for the owner's own
		// stories, so another user's list opens at the top.
		if (!DorvitoService.USER_NAME.equals(username)) {
			Const.storyPosition = 0;
		}
		loader = new ImageDefaultLoaderBuilder().builder();

		// get story data
		getGalleryFromServer(username);
		// initView must run before the avatar and name are set, since it assigns mAvatar and mName
		// from the header. The fetch above runs on a pool thread, and mHandler was made on the
		// main thread, so any message it gets is handled after onCreate returns and the views
		// exist.
		initView();

		loader.displayImage("http://app.example/images" + mUser.avatar, mAvatar, ImageDefaultLoaderBuilder.getDefaultOptions());
		mName.setText(mUser.name);

		// Shows the locally stored stories at once; server data replaces them later through
		// message 444.
		initData(0);
	}

	private void initView() {
		setContentView(R.layout.activity_browser_photo);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		// photo_type 0 gets the gallery title; any other value gets the inside-story title.
		if (photo_type == 0) {
			tvTitle.setText(Utils.getAppString("gallery"));
		} else {
			tvTitle.setText(Utils.getAppString("my_inside_story"));
		}
		mIvBack = (ImageView) findViewById(R.id.iv_left);
		mIvAdd = (ImageView) findViewById(R.id.iv_right);
		mIvSearch = (ImageView) findViewById(R.id.iv_right2);
		mIvSearch.setImageDrawable(getResources().getDrawable(R.drawable.search));
		
		// Adding and searching are offered only on the owner's own stories.
		if (!username.equals(DorvitoService.USER_NAME)){
			mIvAdd.setVisibility(View.GONE);
			mIvSearch.setVisibility(View.GONE);
		}else{
			mIvSearch.setVisibility(View.VISIBLE);
		}
		
		listView = (ListView) findViewById(R.id.lv_list);
		// Inflated without a parent and added as row 0, which shifts every group row down by one.
		vHead = View.inflate(this, R.layout.activity_browser_head, null);
		mAvatar = (ImageView) vHead.findViewById(R.id.civ_head_img);
		mName = (TextView) vHead.findViewById(R.id.tv_userinfo_name);
		
		fab_up = (FloatingActionButton) findViewById(R.id.fab_up);
		fab_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.smoothScrollToPosition(0);
            }
        });
		fab_down = (FloatingActionButton) findViewById(R.id.fab_down);
		fab_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the header at row 0, the last group sits at row imagesList.size(), so this
                // scrolls to the end.
                listView.smoothScrollToPosition(imagesList.size());
            }
        });
		
		listView.addHeaderView(vHead);
		// Any row, the header included, opens the add-photo popup, and only for the owner.
		listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int positon, long arg3) {
						if (username.equals(DorvitoService.USER_NAME))
							openPopupWindowView();
					}
				});
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is the header and is skipped; the other rows map to group indices.
				if (username.equals(DorvitoService.USER_NAME) && position > 0){
					mPosition = position-1;
					selectItemList = imagesList.get(mPosition);
					// The following group bounds an inserted story; the last group has no
					// successor.
					if (mPosition != imagesList.size() - 1){
						lastItemList = imagesList.get(mPosition+1);
					}else{
						lastItemList = null;
					}
				 //create dialog
					DialogUtils.showDialog(BrowserPhotoActivity.this, Utils.getAppString("please_choose"),Utils.getAppString("delete_story"),
							Utils.getAppString("edit_story"), Utils.getAppString("insert_story"),Utils.getAppString("share_story"), 
						new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only the confirm button deletes; the cancel listener does
                                // nothing. The chooser closes as soon as the confirm dialog is
                                // shown.
                                BlDialog dialog = new BlDialog(BrowserPhotoActivity.this);
                                dialog.showConfirmDialog(Utils.getAppString("tree_dialog_delete"), Utils.getAppString("fc_cancel"), Utils.getAppString("fc_confirm"),
                                        new BlOnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        },new BlOnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // The server delete runs first; the local rows and
                                                // the list change only when message 3 is handled.
                                                delItemFromServer(imagesList.get(mPosition));
                                            }
                                        });
                                DialogUtils.closeDialog();
                            }
                        }, new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Edit story
								Intent intent = new Intent();
								intent.setClass(BrowserPhotoActivity.this, EditMultipActivity.class);
								intent.putExtra("story_action", "edit_story");
								intent.putExtra("type", "photo");
								intent.putParcelableArrayListExtra("dataList", selectItemList);
								intent.putExtra("photo_type", photo_type + "");
								
								startActivityForResult(intent, PhotoConstant.REQUEST_EDIT_MULTIP_PHOTO);
								
								DialogUtils.closeDialog();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Insert story
								long begin_time;
								// get begin time
								if (lastItemList != null)								
									begin_time = Long.parseLong(lastItemList.get(0).time);
								else
									begin_time = 10000L;
								
								// get end time
								long end_time = Long.parseLong(selectItemList.get(selectItemList.size()-1).time);
								
								// begin_time is the next group's first time, or 10000 when the
								// selected group is last; end_time is the selected group's last
								// item time. With a next group starting at 1500 and a selection
								// ending at 2000, the editor gets 1500 and 2000. Times are numeric
								// strings, and a non-numeric one throws.
								Intent intent = new Intent();
								intent.setClass(BrowserPhotoActivity.this, EditMultipActivity.class);
								intent.putExtra("story_action", "insert_story");
								intent.putExtra("type", "photo");
								intent.putExtra("photo_type", photo_type + "");
								intent.putExtra("img_count", "0");
								intent.putExtra("begin_time", begin_time);
								intent.putExtra("end_time", end_time);
								
								// Results share the REQUEST_NEW_MULTIP_PHOTO case in
								// onActivityResult with album picks.
								startActivityForResult(intent, PhotoConstant.REQUEST_NEW_MULTIP_PHOTO);

								DialogUtils.closeDialog();
							}
						},new OnClickListener() {
							@Override
							public void onClick(View v) {
								//share story
								DialogUtils.closeDialog();
								shareStory();
							}

						});
							}
						// Returning true consumes the long press, so the item click and its popup
						// do not also fire; for other users the long press is not consumed.
						return username.equals(DorvitoService.USER_NAME);
					}
				});
		// Must come before initListener, which attaches listeners to the popup TextViews assigned
		// here.
		initPopupWindowView();
		initListener();
	}
	
	private void getGalleryFromServer(final String username){
		// Keeps the network call off the main thread; mHandler is handed over so results can be
		// posted back to it.
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				UserManager.getInstance().getGalleryFromServer(username, mHandler,true);
			}
		});
	}

	/**
	 * Rebuilds imagesList from datas and installs a new adapter; loadType 0 rereads datas from
	 * GalleryDAO first, while any other value keeps datas as message 444 left it.
	 */
	@SuppressLint("NewApi")
	private void initData(int loadType) {
		imagesList = new ArrayList<ArrayList<Gallery>>();
		if (loadType == 0) {
			datas = GalleryDAO.getInstance().findAll(username, photo_type);
		}
		boolean isHasTitle = false;
		
		// Items with a real title (neither empty nor the text "null") join the existing group
		// whose first item has that title; others start a new group. For example, titles A, empty,
		// A, B give [[A, A], [empty], [B]] before sorting.
		for (int i = 0; i < datas.size(); i++) {
			Gallery item = datas.get(i);

			if (!TextUtils.isEmpty(item.title) && !item.title.equals("null")) {
				for (int j = 0; j < imagesList.size(); j++) {
					ArrayList<Gallery> itemList = imagesList.get(j);
					if (item.title.equals(itemList.get(0).title)) {
						imagesList.get(j).add(item);
						isHasTitle = true;
					}
				}
			} else {
				isHasTitle = false;
			}
			// create new group
			if (!isHasTitle) {
				ArrayList<Gallery> subList = new ArrayList<Gallery>();
				subList.add(item);
				imagesList.add(subList);
			}
			isHasTitle = false;
		}

		// Group order comes from SortUtils.storySort; the date search takes its range from the
		// first items of the last and first groups.
		Collections.sort(imagesList, SortUtils.storySort);

		// A new adapter is built on every call and replaces the previous one.
		adapter = new BrowserPhotoAdapter(this, username, imagesList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only idle positions on the owner's list are saved to Const.storyPosition, which
				// the setSelection below restores on the next load.
				if (scrollState == SCROLL_STATE_IDLE && DorvitoService.USER_NAME.equals(username)) {				    
					Const.storyPosition = listView.getFirstVisiblePosition();
				}
				
				if (listView.getFirstVisiblePosition() == 0){
					fab_up.setVisibility(View.GONE);
				}
				else{
					fab_up.setVisibility(View.VISIBLE);
				}
				
				// fab_down hides once the first visible row passes size minus 4; with 10 groups it
				// hides from row 7 on.
				if (listView.getFirstVisiblePosition() > imagesList.size() - 4){
					fab_down.setVisibility(View.GONE);
				}
				else{
					fab_down.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Every scroll callback cancels the pending task and schedules a new one 200 ms
				// out, so message 800 goes out once callbacks pause for 200 ms. The task runs on
				// the Timer thread and only posts to mHandler.
				if (task != null)
					task.cancel();	    
			    task = new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(800);
                    }
                };
			    timer.schedule(task, 200);			 
			}
		});
		
		// Restores the saved row; the visibility rules below repeat the scroll listener's, since
		// no scroll event has fired yet.
		listView.setSelection(Const.storyPosition);		
		
		if (Const.storyPosition == 0){
			fab_up.setVisibility(View.GONE);
		}
		else{
			fab_up.setVisibility(View.VISIBLE);
		}
		
		if (Const.storyPosition > imagesList.size() - 4){
			fab_down.setVisibility(View.GONE);
		}
		else{
			fab_down.setVisibility(View.VISIBLE);
		}
		

		adapter.notifyDataSetInvalidated();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void pub(Event event) {
		if (event.action.equals("LOCAL_UPDATE_BOLAAW_STORY")) {			
			// update datas and UI
			initData(0);
			
			if (event.data != null && !event.data.isEmpty()){
				long startTime = Long.parseLong(event.data);
                int p = getTimeToPosition(startTime);		    
			    // With a match in group 3, p is 4 and newPos is 3, the row of group 2, which
			    // message 800 selects once scrolling stops. With no match, p is -1 and the newPos
			    // of -2 is ignored there.
			    newPos = p-1;
			    listView.smoothScrollToPosition(p);
			}
		}
	}

	private void initListener() {
		// mItem1 to mItem4 must already be set by initPopupWindowView, or these calls throw.
		mIvBack.setOnClickListener(this);
		mIvAdd.setOnClickListener(this);
		mIvSearch.setOnClickListener(this);
		mItem1.setOnClickListener(this);
		mItem2.setOnClickListener(this);
		mItem3.setOnClickListener(this);
		mItem4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.iv_right:
			// Refreshes user data in the background; the editor opens without waiting for it.
			getUserSetting();
			Intent intent = new Intent();
			intent.setClass(BrowserPhotoActivity.this, EditMultipActivity.class);
			intent.putExtra("story_action", "add_story");
			intent.putExtra("type", "photo");
			intent.putExtra("photo_type", photo_type + "");
			
			startActivityForResult(intent, 6002);
			break;
		case R.id.tv_item1:
			startAlbum();
			// Dismissing the popup also restores the window alpha through its dismiss listener.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.tv_item2:
			setCameraData();
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.tv_item3:
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.iv_right2: // search
			String[] items = {Utils.getAppString("search_by_date"), Utils.getAppString("search_by_keyword")};
			new AlertDialog.Builder(this, R.style.tran_dialog)
					.setTitle(Utils.getAppString("please_choose"))
					.setItems(
							items,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The date search needs at least one group; with an empty list
									// the chooser just closes.
									if (which == 0 && imagesList.size() > 0){
										//get begin time
										long begin_time = Long.parseLong(imagesList.get(imagesList.size()-1).get(0).time);
										
										//get end time
										long end_time = Long.parseLong(imagesList.get(0).get(0).time);
										
										// begin_time and end_time come from the first items of the
										// last and first groups.
										ChoiceDate cb=new ChoiceDate(BrowserPhotoActivity.this,begin_time,end_time,end_time,false);
										cb.setOnButtonClickListener(new ChoiceDate.OnButtonClickListener() {
									        @Override
									        public void onConfirm(String content) {
									        	// The picked date, formatted yyyy-MM-dd, becomes a
									        	// timestamp string that is parsed as a long.
									        	long searchTime = Long.parseLong(DateUtil.date2TimeStamp(content, "yyyy-MM-dd"));
									        	int p = getTimeToPosition(searchTime);
									    	    newPos = p-1;
									    	    listView.smoothScrollToPosition(p);
									        }
										});
										cb.openDialog(); 
									}
									else if (which == 1)
										searchForKey();
									
									dialog.dismiss();
								}
							}).setNegativeButton(Utils.getAppString("cancel"), null).show();
			break;

		}
	}

	private void getUserSetting() {
	    // Fetches the user info, the center, group and single permissions, and the members of each
	    // XMPP room, one after another on a long-pool thread.
	    ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                //get user info
                UserManager.getInstance().getUserInfoFromServer(DorvitoService.USER_NAME, "DorvitoService_getUserInfo");
                
                //get center readwrite
                UserManager.getInstance().getCenterPermission();
                
                //get group readwrite
                UserManager.getInstance().getGroupPermission();
                
                //get user readwrite
                UserManager.getInstance().getSingePermission();
                
                //get rooms
                List<Room> allRooms = XmppConnection.getInstance().getAllRooms();
                if (allRooms.size()>0){
                    for (int i = 0; i < allRooms.size(); i++) {
                        Room room = allRooms.get(i);
                        UserManager.getInstance().getRoomMembersFromServer(room.roomName);
                    }
                 }
            }
        });
    }

	/**
     * Searches the stories for a keyword.
     */
	private void searchForKey(){
	    // The positive button carries the cancel label and closes; the negative button carries the
	    // confirm label and searches.
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.search);
		final EditText keyText = new EditText(this);
		
		builder.setView(keyText).setPositiveButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try
						{
							// Reflection reaches the mShowing flag in the AlertDialog's
							// superclass; a failure only prints the stack trace.
							Field field = dialog.getClass()  
					                .getSuperclass().getDeclaredField(  
					                "mShowing" );  
					        field.setAccessible( true );  
					        // mark the dialog as showing so that it gets dismissed
					        field.set(dialog, true);  
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						Editable keyword= keyText.getText();
				    	// Each confirm finds the next group whose first item's content contains
				    	// the text, starting after the previous match.
				    	int p = getKeyWordToPosition(keyword);					    	
				    	if (p != -1){
				    		listView.smoothScrollToPosition(p);
				    		newPos = p-1;
				    	}
						
				    	try
						{
							Field field = dialog.getClass()  
					                .getSuperclass().getDeclaredField(  
					                "mShowing" );  
					        field.setAccessible( true );  
					        // mark the dialog as not showing so that it stays open for the next search
					        field.set(dialog, false);  
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}).create().show();
	}
	
	/**
	 * Scans the groups in list order and returns the row (group index plus one for the header) of
	 * the first group whose first time is below searchTime, or -1 if none. A time string starting
	 * with "00" loses those two characters first. For example, times 500, 300, 100 and searchTime
	 * 400 give group 1, row 2.
	 */
	private int getTimeToPosition(long searchTime){
		int result = -1;
	    for (int j = 0; j < imagesList.size(); j++) {
	        String timeStr = imagesList.get(j).get(0).time;
	        long time;
	        if (timeStr.substring(0, 2).equals("00")){
	                time = Long.parseLong(timeStr.substring(2));
	        }
	        else{
	                time = Long.parseLong(timeStr);
	        }	            
	        
	        if (time < searchTime) {
	        	result = j+1;
	                break;
	        }
	    }
	    
	    return result;
	}
	
	/**
	 * Returns the group index plus two for the first match at or after old_search and moves
	 * old_search past it; it returns -1 when nothing matches or imagesList is empty.
	 */
	private int getKeyWordToPosition(Editable keyword){
		int result = -1;

		if (old_search > imagesList.size() - 1){
			old_search = 0;
		}
		
		// A miss resets old_search to 0 while the loop goes on, so after a pass without a match
		// the second loop rescans from the start. With contents a, b, a and key a: the first call
		// returns 2, the next skips b and returns 4, and the third wraps to the start because
		// old_search 3 is past the end.
		for (int i = old_search; i < imagesList.size(); i++){
			String content = imagesList.get(i).get(0).content;					        					    
			if (content.contains(keyword.toString())){
				old_search = i+1;
				result = i+2;
				return result;
			}
			else{
				old_search = 0;
			}
		}
		
		for (int i = old_search; i < imagesList.size(); i++){
			String content = imagesList.get(i).get(0).content;					        					    
			if (content.contains(keyword.toString())){
				old_search = i+1;
				result = i+2;
				return result;
			}
			else{
				old_search = 0;
			}
		}
		
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode:" + requestCode + "***********" + "resultCode:" + resultCode);
		// Request 6002 from the story editor has no case here, so its results are ignored by this
		// method; 6000 is handled only for an album pick (result 7001).
		switch (requestCode) {
		case REQUEST_CODE_ADD_GALLERY_CAMERA_IMAGE:
			// A successful Gallery edit reloads from the database.
			if (RESULT_CODE_SUCCESS == resultCode) {
				initData(0);
			}
			break;
		case REQUEST_CODE_ADD_GALLERY_TAKE_PHONE:
			if (RESULT_CODE_SUCCESS == resultCode) {
				Gallery parcelableExtra = data.getParcelableExtra("gallery");
				initData(0);
				break;
			}
			// Result 0 is Activity.RESULT_CANCELED; the photo file named by the filepath extra is
			// deleted.
			if (0 == resultCode) {
				String filePath = data.getStringExtra("filepath");
				deletefile(filePath);
			}
			break;
		// Camera results arrive here; any result except cancel (0) sends the clip-directory file
		// to GalleryActivity, whose outcome returns under REQUEST_CODE_ADD_GALLERY_TAKE_PHONE.
		case RESULT_CODE_FAIL:
			if (0 != resultCode) {
				Intent intent2 = addGallery(ImageUtils.getClipDir().toString());
				startActivityForResult(intent2, REQUEST_CODE_ADD_GALLERY_TAKE_PHONE);
			}
			break;
		// Used as a request code; any result reloads.
		case RESULT_CODE_DELETE:
			initData(0);
			break;
		// The album pick of the photo popup (startAlbum) goes on to GalleryActivity like a camera shot.
		case PhotoConstant.REQUEST_NEW_MULTIP_PHOTO:
			// Album picks from startAlbum and insert-story requests both land here; only
			// RESULT_SELECT_MULTIP_PHOTO_AGAIN continues, passing the first pick's disk path to
			// GalleryActivity under request 1000.
			if (PhotoConstant.RESULT_SELECT_MULTIP_PHOTO_AGAIN == resultCode) {
				ArrayList<Gallery> picked = data.getParcelableArrayListExtra("dataList");
				startActivityForResult(addGallery(picked.get(0).diskPath), REQUEST_CODE_ADD_GALLERY_CAMERA_IMAGE);
			}
			break;
		}
	}

	/**
	 * init popup view
	 */
    private void initPopupWindowView() {
        // Inflated once; every openPopupWindowView call wraps this same view in a new PopupWindow.
        mPopupView = View.inflate(this, R.layout.item_pupop_layout, null);
        mItem1 = (TextView) mPopupView.findViewById(R.id.tv_item1);
        mItem2 = (TextView) mPopupView.findViewById(R.id.tv_item2);
        mItem3 = (TextView) mPopupView.findViewById(R.id.tv_item3);
        mItem4 = (TextView) mPopupView.findViewById(R.id.tv_item4);
    }

    /**
     *  open popup view
     */
    private void openPopupWindowView() {
        mItem1.setText(Utils.getAppString("ulbum_option"));
        mItem2.setText(Utils.getAppString("take_photo"));
        mItem3.setText(Utils.getAppString("cancel"));
        mItem4.setVisibility(View.GONE);
        mPopupWindow = new PopupWindow(mPopupView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAtLocation(this.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
        // The window is dimmed to 60% while the popup shows, and the dismiss listener sets alpha
        // back to 1.
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.alpha = 0.6f;
        this.getWindow().setAttributes(lp);
    }

    /**
     *  start select activity
     */
    private void startAlbum() {
        Intent intent = new Intent();
        // Results return under REQUEST_NEW_MULTIP_PHOTO, where onActivityResult forwards the first
        // pick.
        intent.setClass(BrowserPhotoActivity.this, SelectMultipActivity.class);
        intent.putExtra("type", "Select");
        intent.putExtra("photo_type", photo_type + "");
        intent.putExtra("img_count", "0");
        startActivityForResult(intent, PhotoConstant.REQUEST_NEW_MULTIP_PHOTO);
    }

    private void setCameraData() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes straight to the file ImageUtils.getClipDir returns; RESULT_CODE_FAIL
        // is the request code that onActivityResult matches for camera results.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getClipDir()));
        startActivityForResult(intent, RESULT_CODE_FAIL);
    }

    private Intent addGallery(String filePath) {
        // Builds a blank Gallery for filePath, with the new-gallery title, empty content and time,
        // a fresh name from ImageUtils.getPhotoName and photo_id set to the username; the intent
        // opens GalleryActivity in add mode.
        Gallery gallery = new Gallery();
        gallery.username = username;
        gallery.photo_id = username;
        gallery.title = NEW_GALLERY_TITLE;
        gallery.content = "";
        gallery.time = "";
        gallery.diskPath = filePath;
        gallery.filePath = ImageUtils.getPhotoName();
        gallery.photo_type = photo_type;
        Intent i = new Intent(BrowserPhotoActivity.this, GalleryActivity.class);
        i.putExtra("gallery", gallery);
        i.putExtra("isadd", true);
        return i;
    }

    private void addFirst(ArrayList<Gallery> mGalleryList) {
        // Puts the group at index 0 of imagesList and also passes it to adapter.addFirst.
        imagesList.add(0, mGalleryList);
        adapter.addFirst(mGalleryList);
        adapter.notifyDataSetChanged();
    }

	private boolean deletefile(String filePath) {
		// Returns whether a regular file existed at filePath before the delete call; directories
		// and missing paths give false and are left alone.
		boolean exist = false;
		File file = new File(filePath);
		if (file.exists() && file.isFile()) {
			file.delete();
			exist = true;
		}
		return exist;
	}

	private void checkRefresh() {
		// While a refresh is running, the first call only sets isRefreshSucc and the second ends
		// the refresh through setRefreshStatus.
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
		if (mRefreshLayout.isRefreshing()) {
			// Keeps the indicator up for at least 1000 ms after startReFreshTime: with a start at
			// 0 and a finish at 400, message 987 waits 600 ms; a finish at 1200 sends it at once.
			long result = endRefreshTime - startReFreshTime;
			if (result >= 1000) {
				mHandler.sendEmptyMessage(987);
			} else {
				mHandler.sendEmptyMessageDelayed(987, 1000 - result);
			}
		}
	}

	/**
	 * Created on the main thread, so messages posted from pool and Timer threads run there. Code 3
	 * is a delete success, 4 a delete failure, 444 a server story list, 800 a settled scroll, and
	 * 987 and 988 end a refresh or a load.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {		
			case 3:
				// Deletes each item of the long-pressed group from the local database, then drops
				// the group at mPosition; both come from the last long press.
				for (Gallery item : selectItemList) {
					deleteGallery(item);
				}
				

				imagesList.remove(mPosition);
				// Setting the adapter again rebuilds every row.
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				ToastUtil.toast(Utils.getAppString("toast_delete_successful"));
			    break; 
			case 4:
				ToastUtil.toast(Utils.getAppString("toast_delete_failed"));
			    break;			
			case 444:
				// Keeps only items of this screen's photo_type; if msg.obj is null, datas stays as
				// last loaded.
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					ArrayList<Gallery> allGallery = (ArrayList<Gallery>) msg.obj;
					datas = new ArrayList<Gallery>();
					for (Gallery item : allGallery) {
						if (item.photo_type == photo_type) {
							datas.add(item);
						}
					}
				}
				// Sorting uses Gallery's natural order and is skipped for zero or one item.
				if (datas.isEmpty() || datas.size() < 2) {
				} else {
					Collections.sort(datas);
				}
				// loadType 1 regroups this list without rereading the database.
				initData(1);
				break;
			case 800:
				// Applied once: the reset stops later scroll settles from moving the list.
				if (newPos>0){
					listView.setSelection(newPos);
					newPos = 0;
				}
				break;

			case 987:
				mRefreshLayout.setRefreshing(false);
				isRefreshSucc = false;
				break;
			case 988:
				mRefreshLayout.setLoading(false);
				isRefreshSucc = false;
				break;
			}
		};
	};

	Comparator<List<Gallery>> comparator = new Comparator<List<Gallery>>() {				
		@Override
		public int compare(List<Gallery> item1, List<Gallery> item2) {
			// Each group's first time is parsed; a non-numeric string throws
			// NumberFormatException.
			long time1 = Long.parseLong(item1.get(0).time);
			long time2 = Long.parseLong(item2.get(0).time);
			
			// Orders groups newest first by the time of their first item; equal times compare as 0.
			return Long.compare(time2, time1);
		}
	};
	

	/**
	 * delete story from local database
	 * 
	 * @param mGallery
	 */
	private void deleteGallery(Gallery mGallery) {
		// Removes one item from the local store for this screen's user; delItemFromServer does the
		// server side.
		GalleryDAO.getInstance().deleteGallery(username, mGallery);
	}
	
	/**
	 * delete story on server
	 * 
	 * @param itemList
	 *            story group 
	 */
	private void delItemFromServer(List<Gallery> itemList) {
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				// Deletes as the signed-in user; handler cases 3 and 4 report success and failure.
				UserManager.getInstance().deleteFilesOnServer(DorvitoService.USER_NAME, itemList, mHandler);
			}
		});
	}

	/**
	 * send story to friends
	 */
	private void shareStory() {
		// Share targets are the de-duplicated last-message chats with chatType 0, then each room
		// whose name lacks "center", turned into ChatItem entries.
		View customView = View.inflate(this, R.layout.aty_group_popview, null);
		ListView listview = (ListView) customView.findViewById(R.id.pop_listview);
		mList = new ArrayList<ChatItem>();
		List<ChatItem> mChatItemList = new ArrayList<ChatItem>();
		List<Room> AllRooms = ChatManager.getInstance().getAllRooms();
		AllRooms = delRepeatRoom(AllRooms);
		mChatItemList = ChatMsgDAO.getInstance().getLastMsg();
		mChatItemList = delRepeatChatItem(mChatItemList);
		for (int i = 0; i < mChatItemList.size(); i++) {
			ChatItem item = mChatItemList.get(i);
			if (item.chatType == 0) {
				mList.add(item);
			}
		}
		if (AllRooms.size() > 0) {
			for (int i = 0; i < AllRooms.size(); i++) {
				Room room = AllRooms.get(i);
				if (!room.roomName.contains("center")){
					ChatItem item = new ChatItem();
					item.chatName = room.roomName;
					item.chatType = room.chatType;
					item.nickname = room.naturalName;
					item.head = room.roomAvatar;
					mList.add(item);
				}
			}
		}
		PopChatItemListAdapter adapter = new PopChatItemListAdapter(this,
				mList, false);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				final ChatItem item = mList.get(position);
				// Shows the selected group in a fresh copy of this screen's layout, with the title
				// hidden, as a preview in the confirm dialog.
				View v = getView(R.layout.activity_browser_photo);
				TitleView tv_title = (TitleView) v
						.findViewById(R.id.title_view);
				ListView lv_list = (ListView) v.findViewById(R.id.lv_list);
				tv_title.setVisibility(View.GONE);
				ArrayList<ArrayList<Gallery>> tmpList = new ArrayList<ArrayList<Gallery>>();
				tmpList.add(selectItemList);
				BrowserPhotoAdapter tmpAdapter = new BrowserPhotoAdapter(
						v.getContext(), username, tmpList);
				lv_list.setAdapter(tmpAdapter);
				tmpAdapter.notifyDataSetChanged();
				
				pubRelayDialog(item, v);
			}
		});
		// Shown without buttons; tapping a target opens a second dialog that has cancel and
		// confirm.
		showShareDialog(Utils.getAppString("share_story"), customView, false, null);
	}

	private List<Room> delRepeatRoom(List<Room> list) {
		// Removes later rooms whose roomName already appeared, keeps the first, and edits the
		// given list in place; [a, b, a, c] becomes [a, b, c].
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < i; j++) {// 每次拿一个数和它以前的数比对，j<i。
				if (list.get(i).roomName.equals(list.get(j).roomName)) {
					list.remove(i);// 有相同的数就移除掉。
					i--;// 都有坐标了，所以i--。
					break;// 跳出本次循环。
				}
			}
		}

		return list;
	}

	private List<ChatItem> delRepeatChatItem(List<ChatItem> list) {
		// Same removal as delRepeatRoom, keyed on chatName and done in place on the given list.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < i; j++) {// 每次拿一个数和它以前的数比对，j<i。
				if (list.get(i).chatName.equals(list.get(j).chatName)) {
					list.remove(i);// 有相同的数就移除掉。
					i--;// 都有坐标了，所以i--。
					break;// 跳出本次循环。
				}
			}
		}

		return list;
	}

	/**
	 * 获取布局View
	 * 
	 * @return the inflated view
	 */
	private View getView(int id) {
		// Inflated with no parent, so the root element's layout params from the XML are not
		// applied.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(id, null);
		return view;
	}

	/**
	 * show confirm to send message
	 */
	private void pubRelayDialog(final ChatItem item, View v) {
		showShareDialog(Utils.getAppString("share_story")  + " " + item.nickname, v, true,
			new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String tmpMsg = "";
					// Message body: the file paths joined by commas, then Const.MARK, the first
					// item's content, Const.MARK and its time. For a.jpg and b.jpg this gives
					// "a.jpg,b.jpg" + MARK + content + MARK + time.
					for (int i = 0; i < selectItemList.size(); i++) {
                        tmpMsg = tmpMsg + selectItemList.get(i).filePath + ",";
                    }

					// The substring drops the trailing comma.
					final String msg = tmpMsg.substring(0, tmpMsg.length() - 1) +
                            Const.MARK + selectItemList.get(0).content + Const.MARK +
                            selectItemList.get(0).time;

					// Sending runs on a pool thread and failures are only printed; the dialog
					// closes at once, without waiting for the send.
					ThreadManager.getLongPool().execute(new Runnable() {
						@Override
						public void run() {
							try {
                                XmppConnection.getInstance().saveOfflineMsg(	item.chatName, 
                                		item.chatType, 
                                		9, 
                                		msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					dialogBuilder.dismiss();
				}
			});
	}
	
	/**
	 * create and show the share dialog
	 * 
	 * @param dialogTitle
	 * @param view
	 * @param isShowBtn
	 * @param listener
	 */
	public void showShareDialog(String dialogTitle, View view, boolean isShowBtn, OnClickListener listener) {
		// Kept in dialogBuilder so that the cancel button and pubRelayDialog's confirm can dismiss
		// it; every call overwrites the field.
		dialogBuilder = NiftyDialogBuilder.getInstance(this);
		dialogBuilder.withTitle(dialogTitle)
				.withTitleColor("#FFFFFF")
				.withDividerColor("#11000000")
				.withMessageColor("#FFFFFF")
				.withEffect(Effectstype.SlideBottom).withDuration(300)
				.setCustomView(view, this)
				.setCustomViewBackgroud("#FFFFFF");

		// Only the confirm dialog gets buttons: button 1 closes it and button 2 runs listener.
		if (isShowBtn) {
			dialogBuilder.withButton1Text(Utils.getAppString("cancel")).withButton2Text(Utils.getAppString("confirm"))
					.setButton1Click(new OnClickListener() {
						@Override
						public void onClick(View view) {
						    dialogBuilder.dismiss();
						}
					}).setButton2Click(listener);
		}

		dialogBuilder.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops events from reaching a destroyed activity; cancelling the Timer drops any pending
		// scroll task. Errors from AppManager are ignored.
		EventBus.getDefault().unregister(this);
		timer.cancel();
		try{
			AppManager.getAppManager().finishActivity(this);
		}
		catch (Exception e){
			
		}
	}	
	
}
