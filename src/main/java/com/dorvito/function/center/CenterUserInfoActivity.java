/*
 * Shows another user's profile page. onCreate reads the target username, chat name and singer flag
 * from the launching Intent, binds the views, then starts two background tasks that fetch the
 * profile and the galleries into the local DAOs. Those tasks report back through mHandler, which
 * rebuilds the gallery rows or the info fields on the main thread from what the DAOs now hold.
 * mUser is written by the worker thread and read by the UI thread. Scrolling fades the title bar
 * in by mapping the scroll offset to an alpha from 0 to 255, and a 5 ms polling message keeps that
 * alpha in step after the finger lifts.
 */
package com.dorvito.function.center;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.basic.dao.AreaCodeDAO;
import com.dorvito.basic.dao.ConstellationDAO;
import com.dorvito.basic.model.Area;
import com.dorvito.constant.AppManager;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.function.chat.ChatActivity;
import com.dorvito.function.chat.dao.FriendDAO;
import com.dorvito.function.chat.dao.MemberDAO;
import com.dorvito.function.chat.model.Friend;
import com.dorvito.function.chat.model.Member;
import com.dorvito.function.photos.BrowserPhotoActivity;
import com.dorvito.main.AvatarBrowserActivity;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.GalleryDAO;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.Gallery;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.ImageDefaultLoaderBuilder;
import com.dorvito.util.PopuwindowUtils;
import com.dorvito.util.SortUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.BlActivity;
import com.dorvito.view.TitleView;
import com.dorvito.xmpp.XmppConnection;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * One onClick method serves the layout views, the popup items and the message-dialog buttons,
 * choosing the action by view id.
 */
public class CenterUserInfoActivity extends BlActivity implements View.OnClickListener {
	private TextView mMonologue, mGoal, mEarth, mHeight, mWeight, mAge,
			mAddress, mName, mTvDes;
	private EditText mEtContent;
	private ImageView mIvBack, mIvMenu, mAvatar;
	private View mContentView, mLoveCriteria;
	private Button mBtnLeft, mBtnRight, mBtnFunction;
	private TitleView mTitleView;
	private RecyclerView mInsideStory, mRvGallery;
	private LinearLayout mLlContent, mLlMyInsideStory;
	private ScrollView mScoll;
	private View mRlInfo;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;

	private AreaCodeDAO mAreaCodeDAO;

	private ProgressDialog mPbSubmit;

	private User mUser, mUserOwn;
	private Member userMember, ownMember;
	private String chatName = "", mUsername;
	private ImageLoader loader;

	private ArrayList<Gallery> mDataGallery, mDataInside;
	public String mLanguage;

	/**
	 * Scroll offset seen by the previous polling message; the polling stops once two consecutive
	 * readings match.
	 */
	private int lastY = 0;
	/**
	 * The handler's case label repeats this value as a literal, so changing it here means changing
	 * it there too.
	 */
	private int touchEventId = 9983761;

	/**
	 * Read from the "singer" extra and false when the extra is absent.
	 */
	private boolean isSinger = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLanguage = BolaawApplication.sharedPreferences.getString("language",
				"zh");
		// Asks AppManager to finish instances of this class before this one is registered at the
		// end of onCreate, so the new page is not closed by its own call.
		AppManager.getAppManager().finishActivity(CenterUserInfoActivity.class);
		isSinger = getIntent().getBooleanExtra("singer", false);
		mUsername = getIntent().getStringExtra("username");
		// The local copy may be missing or stale; setUserInfo reads it again after the server
		// fetch has stored fresh data.
		mUser = UserDAO.getInstance().findByUsername(mUsername);
		chatName = getIntent().getStringExtra("chatName");
		loader = new ImageDefaultLoaderBuilder().builder();
		// The order matters. The DAO must exist before setUserInfo resolves areas, and initView
		// must bind views before initData attaches listeners and starts the fetch that will post
		// UI updates.
		initDao();
		initView();
		initData();
		initProgressBar();
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * Builds the contact-request dialog from item_message. Its two buttons route to this
	 * activity's onClick through the btn_message_left and btn_message_right ids, and the resulting
	 * dialog is the one that sendRequestMessage and handler cases 100 to 103 dismiss.
	 */
	private void initDialog() {
		builder = new AlertDialog.Builder(this);

		View view = LayoutInflater.from(this).inflate(R.layout.item_message,
				null);
		mTvDes = (TextView) view.findViewById(R.id.tv_message_des);
		mEtContent = (EditText) view.findViewById(R.id.et_message_content);
		mBtnLeft = (Button) view.findViewById(R.id.btn_message_left);
		mBtnRight = (Button) view.findViewById(R.id.btn_message_right);

		mTvDes.setText("索要他人的联系方式需要发送自己的联系方式");
		mBtnLeft.setText("取消");
		mBtnRight.setText("发送");

		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);

		view.setBackgroundColor(getResources().getColor(R.color.violet));

		builder.setView(view);
		dialog = builder.create();
	}

	// 向服务器请求画廊
	private void getGalleryFromServer(final String username) {
		// The network call runs on the long pool, and the result is posted back through mHandler
		// rather than touching views here.
		ThreadManager.getLongPool().execute(new Runnable() {

			@Override
			public void run() {
				UserManager.getInstance().getGalleryFromServer(username,
						mHandler, true);
			}
		});
	}

	// 设置画廊
	private void setGallery() {
		// Groups the type-0 gallery rows into stories by title and shows one cover per story. For
		// example, titles A, B, A and an empty title give the groups [A, A], [B] and [empty], so
		// three thumbnails appear.
		mDataGallery = null;

		if (mDataGallery == null) {
			mDataGallery = new ArrayList<Gallery>();
		}

		/** 同标题故事图片集合 */
		List<Gallery> galleryTmpList;
		/** 故事图片集合 */
		ArrayList<ArrayList<Gallery>> imagesList = new ArrayList<ArrayList<Gallery>>();
		/** 故事图临时集合 */
		ArrayList<Gallery> datas = GalleryDAO.getInstance().findAll(mUsername,
				0);
		boolean isHasTitle = false;
		for (int i = 0; i < datas.size(); i++) {
			Gallery item = datas.get(i);
			// A literal "null" title is treated the same as an empty one, so every untitled image
			// becomes its own story.
			if (TextUtils.isEmpty(item.title) || item.title.equals("null")) {
				isHasTitle = false;
			} else {
				// Groups are only created for titles that match nothing yet, so at most one
				// existing group can match here.
				for (int j = 0; j < imagesList.size(); j++) {
					ArrayList<Gallery> itemList = imagesList.get(j);
					if (item.title.equals(itemList.get(0).title)) {
						imagesList.get(j).add(item);
						isHasTitle = true;
					}
				}
			}

			if (!isHasTitle) {
				ArrayList<Gallery> subList = new ArrayList<Gallery>();
				subList.add(item);
				imagesList.add(subList);
			}
			// Reset before the next image; otherwise a match on this image would stop the next
			// unmatched image from getting its own group.
			isHasTitle = false;
		}
		// Stories are ordered by storySort. Each story's images are then sorted by storyImgSort,
		// and its first image becomes the cover.
		Collections.sort(imagesList, SortUtils.storySort);
		for (int m = 0; m < imagesList.size(); m++) {
			galleryTmpList = imagesList.get(m);
			Collections.sort(galleryTmpList, SortUtils.storyImgSort);
			mDataGallery.add(galleryTmpList.get(0));
		}

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRvGallery.setLayoutManager(linearLayoutManager);
		final CenterOthersGalleryAdapter mGalleryAdapter = new CenterOthersGalleryAdapter(this, mDataGallery);
		// Any thumbnail opens the browser with photo_type "0" and only the username; the tapped
		// position is not passed.
		mGalleryAdapter.setOnItemClickListener(new CenterOthersGalleryAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				Intent i = new Intent();
				i.putExtra("username", mUsername);
				i.putExtra("photo_type", "0");
				i.setClass(CenterUserInfoActivity.this,
						BrowserPhotoActivity.class);
				startActivity(i);
			}
		});
		mRvGallery.setAdapter(mGalleryAdapter);
		mRvGallery.scrollBy(0, 0);
	}

	// 设置内心故事画廊
	private void setInsideGallery() {
		// Inside-story images (type 1) are listed one by one without grouping.
		mDataInside = GalleryDAO.getInstance().findAll(mUsername, 1);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mInsideStory.setLayoutManager(linearLayoutManager);
		final CenterOthersGalleryAdapter mInsideAdapter = new CenterOthersGalleryAdapter(
				this, mDataInside);
		mInsideAdapter.setOnItemClickListener(new CenterOthersGalleryAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View v, int position) {
				Intent i = new Intent();
				i.putExtra("username", mUsername);
				i.putExtra("photo_type", "1");
				// The whole list goes along as a parcelable extra, which the Intent API allows
				// only because Gallery is Parcelable.
				i.putParcelableArrayListExtra("datas", mDataInside);
				i.setClass(CenterUserInfoActivity.this,
						BrowserPhotoActivity.class);
				startActivity(i);
			}
		});
		mInsideStory.setAdapter(mInsideAdapter);
		mInsideStory.scrollBy(0, 0);
	}

	private void initDao() {
		mAreaCodeDAO = AreaCodeDAO.getInstance();
	}

	/**
	 * 方法功能说明：设置信息
	 */
	private void setUserInfo() {
		// Reloaded from the DAO because the worker stored the server result there.
		mUser = UserDAO.getInstance().findByUsername(mUsername);
		setAvatar();
		mTitleView.setTile(mUser.name);
		mName.setText(mUser.name);
		mMonologue.setText(mUser.intro);

		// 非空判断
		if (!TextUtils.isEmpty(mUser.goal) && !mUser.goal.equals("null")) {
			mGoal.setText(mUser.goal);
		}

		if (!TextUtils.isEmpty(mUser.whatdo) && !mUser.whatdo.equals("null")) {
			mEarth.setText(mUser.whatdo);
		}

		// Height and weight are always shown with units, even when zero ("0cm"), unlike the chips
		// in setTvContent, which skip zero values.
		mHeight.setText(mUser.height + "cm");
		mWeight.setText(mUser.weight + "kg");
		mAge.setText(mUser.born);

		// An address of 0 means no area is set. Otherwise the area id yields pid and mid, which
		// resolve to province and city names that are joined with the area's area_zh by spaces.
		if (mUser.address == 0) {
			mAddress.setText("-");
		} else {
			Area area = queryAreaById(mUser.address);
			String province = queryProvinceById(area.pid);
			String city = queryCityById(area.pid, area.mid);
			String address = province + " " + city + " " + area.area_zh;
			mAddress.setText(address);
		}

		setTvContent();
	}

	/**
	 * Thin wrapper around the area DAO, kept with the province and city lookups below.
	 */
	public Area queryAreaById(int id) {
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

	/**
	 * Builds the row of small labels from the non-zero city, height, weight and constellation.
	 * mLlContent is not cleared here, so each call appends another set of labels.
	 */
	private void setTvContent() {
		List<String> tvs = new ArrayList<String>();

		if (mUser.city != 0) {
			Area area = mAreaCodeDAO.queryAreaById(mUser.city);
			String city = mAreaCodeDAO.queryCityById(area.pid, area.mid);
			tvs.add(city);
		}

		if (mUser.height != 0) {
			tvs.add(mUser.height + "cm");
		}

		if (mUser.weight != 0) {
			tvs.add(mUser.weight + "kg");
		}

		// Zero means unset, so entry 0 of the constellation array is never shown. An index at or
		// past the array length shows "-"; for example, with 12 entries, index 12 gives "-".
		if (mUser.constellation != 0) {
			String[] datas = ConstellationDAO.getInstance()
					.getDatas(mLanguage);
			if (datas.length > mUser.constellation) {
				tvs.add(datas[mUser.constellation]);
			} else {
				tvs.add("-");
			}
		}

		for (int i = 0; i < tvs.size(); i++) {
			TextView textView = (TextView) View.inflate(this,
					R.layout.item_textview_userinfo, null);
			textView.setBackgroundResource(R.drawable.user_textview_shape);
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Every label after the first gets a 5dp left margin, so spacing appears only between
			// labels.
			if (i != 0) {
				lps.leftMargin = Utils.dip2px(this, 5.0F);
			}
			textView.setLayoutParams(lps);
			textView.setText(tvs.get(i));
			mLlContent.addView(textView);
		}
	}

	private void setAvatar() {
		// The avatar path from the user record is joined onto a fixed image base address and
		// loaded asynchronously by Universal Image Loader.
		loader.displayImage("http://app.sample.example/images" + mUser.avatar, mAvatar,
				ImageDefaultLoaderBuilder.getDefaultOptions());
	}

	/**
	 * 方法功能说明：从服务器上加载数据
	 */
	private void getDataFromServer() {
		if (mUsername != null) {
			// Copied into a final local because the anonymous Runnables need one, and onDestroy
			// clears mUsername while they may still be running.
			final String username = mUsername;
			ThreadManager.getLongPool().execute(new Runnable() {

				@Override
				public void run() {
					UserManager.getInstance().getUserInfoFromServer(username, "CenterUserInfoActivity");
					final User user = UserDAO.getInstance().findByUsername(username);
					mUser = user;

					// Only group or center chats carry per-member settings; a member's close_info
					// of 1 marks the user as closed for this viewer as well.
					if (chatName != null
							&& (chatName.contains("group") || chatName
									.contains("center"))) {
						userMember = MemberDAO.getInstance()
								.getMemberForUsername(chatName, username);
						if (userMember.close_info == 1) {
							user.closeInfo = 1;
						}
					}

					// A viewer whose roleid is 10 skips the closed-info check entirely.
					if (mUserOwn.roleid != 10) {
						// 如果不是自己，而且有“关闭信息”，不能进当前界面
						if ((user.closeInfo == 1)
								&& (!username.equals(DorvitoService.USER_NAME))) {
							Event event = new Event();
							event.action = "toast_info_not_open";
							// The toast is requested through EventBus because this runs on a
							// worker thread while the activity finishes itself.
							EventBus.getDefault().post(event);

							finish();
						} else if (username.equals(DorvitoService.USER_NAME)) {
							mHandler.sendEmptyMessage(888);
						}
					} else {
						mHandler.sendEmptyMessage(888);
					}
					// Message 0 carries no obj, so the handler takes its setUserInfo branch.
					mHandler.sendEmptyMessage(0);
				}
			});

			ThreadManager.getLongPool().execute(new Runnable() {

				@Override
				public void run() {
					// This gallery fetch runs in parallel with the profile fetch, so the two
					// handler updates can arrive in either order.
					CenterUserManager.getInstance().getGalleryFromServer(
							username, mHandler, true);
				}
			});
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initView() {
		setContentView(R.layout.aty_center_user_info);

		TextView tv_story = (TextView) findViewById(R.id.tv_story);
		tv_story.setText(Utils.getAppString("gallery"));

		TextView tv_inside_story = (TextView) findViewById(R.id.tv_inside_story);
		tv_inside_story.setText(Utils.getAppString("my_inside_story"));

		TextView tv_whoim = (TextView) findViewById(R.id.tv_whoim);
		tv_whoim.setText(Utils.getAppString("internal_monologue"));

		TextView tv_goal = (TextView) findViewById(R.id.tv_goal);
		tv_goal.setText(Utils.getAppString("my_goal"));

		TextView tv_earth = (TextView) findViewById(R.id.tv_earth);
		tv_earth.setText(Utils.getAppString("title_earth"));

		TextView tv_basic_info = (TextView) findViewById(R.id.tv_basic_info);
		tv_basic_info.setText(Utils.getAppString("basic_information"));

		mContentView = this.getWindow().getDecorView()
				.findViewById(android.R.id.content);

		mLlContent = (LinearLayout) findViewById(R.id.ll_tvcontent);
		mIvBack = (ImageView) findViewById(R.id.iv_left);

		mIvMenu = (ImageView) findViewById(R.id.iv_right);
		// Hidden by default; initData shows it only when the viewer has one of the permissions.
		mIvMenu.setVisibility(View.GONE);

		mAvatar = (ImageView) findViewById(R.id.civ_head_img);
		mName = (TextView) findViewById(R.id.tv_userinfo_name);
		mMonologue = (TextView) findViewById(R.id.tv_userinfo_monologue);
		mGoal = (TextView) findViewById(R.id.tv_userinfo_goal);
		mEarth = (TextView) findViewById(R.id.tv_userinfo_earth);
		mHeight = (TextView) findViewById(R.id.tv_userinfo_height);
		mWeight = (TextView) findViewById(R.id.tv_userinfo_weight);
		mAge = (TextView) findViewById(R.id.tv_userinfo_age);
		mAddress = (TextView) findViewById(R.id.tv_userinfo_address);

		mTitleView = (TitleView) findViewById(R.id.rl_title_bar);
		mScoll = (ScrollView) findViewById(R.id.sv_actvity_userinfo);
		// setOverScrollMode exists only from Gingerbread, hence the @TargetApi annotation together
		// with this runtime check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			mScoll.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		mLoveCriteria = findViewById(R.id.user_love_criteria);
		mRvGallery = (RecyclerView) findViewById(R.id.rv_user_info_activity);

		mLlMyInsideStory = (LinearLayout) findViewById(R.id.ll_inside_story);
		mInsideStory = (RecyclerView) findViewById(R.id.rv_inside_story);
		mBtnFunction = (Button) findViewById(R.id.btn_user_info);
		mBtnFunction.setText(Utils.getAppString("contact_other"));
	}

	/**
	 * Loads the viewer's own user, the viewer's member entry for this chat and the friend entry
	 * for the target from local storage, then decides whether the menu button appears.
	 */
	private void initData() {
		mUserOwn = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
		ownMember = MemberDAO.getInstance().getMemberForUsername(chatName,
				DorvitoService.USER_NAME);
		Friend friend = FriendDAO.getInstance().getFriendItem(DorvitoService.USER_NAME,
				mUsername);
		// On the viewer's own profile the menu stays hidden whatever the permissions say.
		if (mUsername.equals(DorvitoService.USER_NAME)) {
			mIvMenu.setVisibility(View.GONE);
		} else if ((mUserOwn.roleid == 10)
				|| (ownMember.can_see_abo == 1) || (friend.see_target == 1)
				|| (friend.see_happy == 1) || (friend.see_plan == 1)
				|| (friend.see_abo == 1) || (friend.see_result == 1)
				|| (friend.see_thinking == 1) || (friend.ic_note == 1)
				|| (friend.inside_note == 1)) {
			// 自己是歌手，管理员成员对内心故事有可见权限
			mIvMenu.setVisibility(View.VISIBLE);
			mIvMenu.setOnClickListener(this);
		} else {
			mIvMenu.setVisibility(View.GONE);
		}

		mAvatar.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
		mMonologue.setOnClickListener(this);
		mLoveCriteria.setOnClickListener(this);
		mBtnFunction.setOnClickListener(this);

		// Starts the title bar at the alpha of the current offset, which is 0 on a fresh layout
		// and so fully transparent.
		mTitleView.setBackgroundAlpha(mScoll.getScrollY());
		mTitleView.setTitleAlpha(mScoll.getScrollY());
		// Returning false leaves scrolling to the ScrollView. ACTION_UP starts polling because a
		// fling keeps moving after the finger lifts.
		mScoll.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(touchEventId, v), 5);
					break;
				case MotionEvent.ACTION_MOVE:
					// 根据当前滑动的位置计算透明度
					int scollY = (int) (mScoll.getScrollY() * 0.8f);
					if (scollY >= 255) {
						scollY = 255;
					}
					if (scollY <= 0) {
						scollY = 0;
					}
					mTitleView.setBackgroundAlpha(scollY);
					mTitleView.setTitleAlpha(scollY);
					break;
				}
				return false;
			}
		});

		// Started last, once every listener and view reference is in place.
		getDataFromServer();
	}

	/**
	 * Created during construction on the main thread, so its messages run on the UI thread that
	 * owns the views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mUsername == null) {
					break;
				}
				// A non-null obj marks a gallery result, so both gallery rows are rebuilt from the
				// DAO; a null obj comes from the profile task.
				if (msg.obj != null) {
					setGallery();
					setInsideGallery();
				} else {
					setUserInfo();
				}
				break;
			case 2:
				ToastUtil.toast(Utils.getAppString("toast_network_anomaly"));
				break;
			// Cases 100 to 103 report a contact request. They dismiss both mPbSubmit and dialog,
			// so initProgressBar and initDialog must have run first.
			case 100:
				ToastUtil.toast("发送成功");
				mPbSubmit.dismiss();
				dialog.dismiss();
				break;
			case 101:
				ToastUtil.toast("发送失败");
				mPbSubmit.dismiss();
				dialog.dismiss();
				break;
			case 102:
				ToastUtil.toast("您已经发送过请求给对方了，请耐心等候对方的回复");
				mPbSubmit.dismiss();
				dialog.dismiss();
				break;
			case 103:
				ToastUtil.toast("网络异常");
				mPbSubmit.dismiss();
				dialog.dismiss();
				break;
			case 9983761:
				// 滚动未停止时继续轮询，停止后按位置更新标题栏透明度
				View scroller = (View) msg.obj;
				// Still moving: remember the offset and check again in 5 ms with the same view.
				if (lastY != scroller.getScrollY()) {
					lastY = scroller.getScrollY();
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(touchEventId, scroller), 5);
				} else {
					// Once the scroll stops, the offset is scaled by the same 0.8 factor used
					// while moving and capped at 255.
					int scollY = (int) (mScoll.getScrollY() * 0.8f);
					if (scollY >= 255) {
						scollY = 255;
					}
					if (scollY <= 0) {
						scollY = 0;
					}
					mTitleView.setBackgroundAlpha(scollY);
					mTitleView.setTitleAlpha(scollY);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.civ_head_img:
			// An avatar viewer opens only when there is an avatar path to show.
			if (mUser != null && !TextUtils.isEmpty(mUser.avatar)) {
				Intent intent = new Intent(this, AvatarBrowserActivity.class);
				intent.putExtra("avatar", mUser.avatar);
				startActivity(intent);
			}
			break;
		case R.id.iv_left:
			finish();
			break;
		case R.id.iv_right:
			// 获取好友信息
			Friend friend = FriendDAO.getInstance().getFriendItem(DorvitoService.USER_NAME,
					mUsername);
			PopuwindowUtils.getPop(this, mIvMenu, friend, mUsername);
			break;
		case R.id.btn_user_info:
			// Chat opens only for another user with a username. mUser is saved locally first, and
			// then ChatActivity starts with chatType 0.
			if (mUser != null && (!TextUtils.isEmpty(mUser.username))
					&& (!mUser.username.equals(DorvitoService.USER_NAME))) {
				UserDAO.getInstance().save(mUser, "CenterUserInfoActivity.jave[onClick]");

				Intent i = new Intent(this, ChatActivity.class);
				i.putExtra("chatName", mUser.username);
				i.putExtra("username", mUser.username);
				i.putExtra("nickname", mUser.name);
				i.putExtra("chatType", 0);
				startActivity(i);
			}
			break;
		case R.id.user_love_criteria:
			Intent i = new Intent(this, CenterOthersCriteriaActivity.class);
			// Hands the whole User object to the criteria screen as an extra.
			i.putExtra("user", mUser);
			startActivity(i);
			break;
		case R.id.btn_message_left:
			dialog.dismiss();
			break;
		case R.id.btn_message_right:
			// Empty input only shows a toast; nothing is sent.
			if (TextUtils.isEmpty(mEtContent.getText().toString())) {
				ToastUtil.toast(Utils.getAppString("blank_content"));
			} else {
				sendRequestMessage();
			}
			break;
		// Popup item 1 sends an XMPP add request for the target; items 2 and 3 only show a toast.
		case R.id.tv_item1:
			ToastUtil.toast("添加好友");
			this.addUser(mUsername);
			break;
		case R.id.tv_item2:
			ToastUtil.toast("遮蔽此人");
			break;
		case R.id.tv_item3:
			ToastUtil.toast("遮蔽并举报");
			break;
		case R.id.tv_item4:
			mPopup.dismiss();
			break;
		default:
			break;
		}
	}

	private void showMonologueDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A sex value of 1 picks the male title, and any other value picks the female one.
		if (mUser.sex == 1) {
			builder.setTitle("他的内心独白");
		} else {
			builder.setTitle("她的内心独白");
		}
	}

	PopupWindow mPopup;

	private void sendRequestMessage() {
		ThreadManager.getLongPool().execute(new Runnable() {
			// This field initializer runs on the calling thread when the Runnable is built, so the
			// EditText is read on the UI thread rather than in the pool.
			String content = mEtContent.getText().toString();

			@Override
			public void run() {
				// Exceptions from sending are printed and swallowed, and nothing is posted to
				// mHandler from here.
				try {
					XmppConnection.getInstance().sendMsg(mUsername, content,
							0);
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void addUser(String userName) {
		XmppConnection.getInstance().addUser(userName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing this instance from AppManager may throw; the exception is printed so that
		// teardown continues.
		try {
			AppManager.getAppManager().finishActivity(this);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (mAreaCodeDAO != null) {
			mAreaCodeDAO = null;
		}
		// The background Runnables hold their own copy of the username, so clearing the fields
		// here does not affect requests already running.
		mUsername = null;
		mUser = null;
	}

	private void initProgressBar() {
		// A non-cancelable spinner, which only handler cases 100 to 103 dismiss.
		mPbSubmit = new ProgressDialog(this);
		mPbSubmit.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPbSubmit.setTitle(null);
		mPbSubmit.setMessage(Utils.getAppString("sending"));
		mPbSubmit.setCancelable(false);
	}

	@Override
	protected void onPause() {
		// Leaving the page forces the title bar fully opaque and sets lastY to 255, which a
		// pending polling message then compares with the current offset.
		lastY = 255;
		mTitleView.setBackgroundAlpha(255);
		mTitleView.setTitleAlpha(255);
		super.onPause();
	}
}
