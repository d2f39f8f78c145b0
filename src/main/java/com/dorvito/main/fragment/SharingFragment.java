/*
 * Plays one shared video on a SurfaceView while caching it to the app's external cache directory,
 * above a list of advertisements whose "multi" entries rotate in an auto-scrolling header pager.
 * onCreateView registers a broadcast receiver, binds DorvitoService, builds the views and a
 * MediaPlayer, and shows ads already stored in the local database. A SHARING_ACTION broadcast or a
 * play click runs loadDatas, whose result goes through setData and submitTask to a LoadVideoTask
 * on a pool thread. That task broadcasts SHARING_VIDEO_ACTION with either a local file or the
 * network URL, and the receiver passes it to play. UI changes go through the main-thread handler,
 * while the task sets cacheIsCompleted, isPlayOnNetwork, isSwitchLocal and mediaPosition from its
 * worker thread.
 */
package com.dorvito.main.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.function.sharing.AdvDao;
import com.dorvito.function.sharing.AdvListAdapter;
import com.dorvito.function.sharing.AdvVPgaerAdapter;
import com.dorvito.function.sharing.Advertisement;
import com.dorvito.function.sharing.SharingDAO;
import com.dorvito.function.sharing.SharingItem;
import com.dorvito.function.sharing.SharingManager;
import com.dorvito.main.MainActivity;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.DensityUtils;
import com.dorvito.util.NetUtil;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.view.CycleViewPager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

/**
 * 共享
 * 
 */
@SuppressLint("NewApi")
public class SharingFragment  extends BaseFragment implements View.OnClickListener {
	/**
	 * Action whose broadcast starts loadDatas while no video has been chosen yet; it is also the
	 * action of the intent that binds DorvitoService.
	 */
	public static final String SHARING_ACTION = "com.dorvito.dorvito.action.SHARING";
	/**
	 * Action carrying the extra "cachePath", which holds a local cache file path or the remote
	 * video URL; LoadVideoTask sends it and the receiver handles it.
	 */
	public static final String SHARING_VIDEO_ACTION = "com.dorvito.dorvito.action.SHARING_VIDEO";
	private BroadcastReceiver receiver;
	private TextView tvTitle;
	private ImageView  mIvBack;
	private Button mPlay;
	private SeekBar mSeekBar;
	private SurfaceView mSurface;
	private SurfaceHolder holder;
	private FrameLayout mOperator;
	private RelativeLayout mTopView;
	private LinearLayout mBottomView;
	private RelativeLayout mRlScreen;
	private ImageView mBack;
	private ImageView mFullScreen;
	private TextView mTvInitMedia;
	private TextView mPalyProgress;
	private ImageView Img_back;
	private ProgressBar mProgressBar;
	private AlertDialog mWarningDialog;
	/**
	 * Set by playControl when the user pauses; mainPlay restarts playback only while it is false.
	 */
	boolean pause;
	/**
	 * Set once the first path has been handed to play; the play button and the dialog use it to
	 * choose between toggling playback and loading data.
	 */
	boolean isBegin;
	private View view;   
	private ListView mListView;
	private List<Advertisement> advList;  
	private AdvListAdapter advListAdapter;
	/**
	 * When false, as passed to the one-argument constructor, initView shows the back image.
	 */
	private boolean isGone=true;
	private CycleViewPager mPager;
	private List<Advertisement> pagerList;
	// 循环图所有的广告
	private AdvVPgaerAdapter pagerAdapter;
	/**
	 * Copy of mediaPosition taken in onPrepared, in milliseconds.
	 */
	private int currPos;
	private final String ERROR_TAG = "mediaplayer error";
	private final String INFO_TAG = "mediaplayer info";
	/**
	 * Handler codes; VISIBLE_PROGRESS_BAR falls through into HIDE_CONTROLLER in handleMessage.
	 */
	private final int VISIBLE_PROGRESS_BAR = 4; // 显示等待ProgressBar
	private final int INVISIBLE_PROGRESS_BAR = 3; // 隐藏等待ProgressBar
	private final int HIDE_CONTROLLER = 5;
	private final int WHAT_UPDATE_DATA_SUC = 1000;
	private final int WHAT_UPDATE_DATA_FAIL = 1001;
	/**
	 * Delay in milliseconds before HIDE_CONTROLLER hides the top and bottom bars.
	 */
	private final int hideContorllerTime = 5000;
	/**
	 * Last "cachePath" extra received, either a file path or a URL.
	 */
	private String cachePath;
	/**
	 * Static, so a single download is tracked across all instances; submitTask and onDestroyView
	 * cancel it with interruption, which LoadVideoTask checks after each chunk.
	 */
	private static volatile Future mCurrentFure;
	/**
	 * Becomes true on the first progress tick that finds the player playing; playControl ignores
	 * clicks until then.
	 */
	private boolean isLoadOver = false;
	/**
	 * Set in onPrepared; the play button toggles playback only after this.
	 */
	private boolean isPrepared = false;
	/**
	 * Set by the mobile-data warning dialog; once true, the play button works without Wi-Fi for
	 * the rest of this fragment instance.
	 */
	private boolean flowPermission = false;
	private boolean isWifi = false;
	private boolean isMobile = false;
	private boolean isPlayOnNetwork = false;
	private boolean isHorizantol = false;
	/**
	 * Cleared by setData once a video name is known; while it is true, SHARING_ACTION broadcasts
	 * reload data and surfaceCreated starts no download.
	 */
	private volatile boolean isFirstPlay = true;
	/**
	 * Set by LoadVideoTask when the download finishes, so the next receiver call shows the
	 * "switch_local" toast once.
	 */
	private boolean isSwitchLocal = false;
	/**
	 * Period in milliseconds of the header pager's auto-scroll.
	 */
	private final int DELAYMILLIS = 2000;
	private final int AUTO_SCROLL = 99;
	private LinearLayout points  ;
	/**
	 * True while the header pager is the list's first visible row; auto-scroll restarts only when
	 * this changes from false to true.
	 */
	private boolean isTop = true;
	/**
	 * True when the cache file holds the whole video; it decides whether onStart keeps
	 * mediaPosition and whether the receiver warns about a missing network.
	 */
	private boolean cacheIsCompleted = false;
	private PauseCallBack mCallBack;
	private volatile DorvitoService mService;
	ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to DorvitoService.DorvitoBinder, so the service must return that
			// type when bound with SHARING_ACTION.
			mService = ((DorvitoService.DorvitoBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService.unRegisterConnectionStatusCallback();
			mService = null;
		}
	};
	public SharingFragment() {
	}
	public SharingFragment(boolean gone) {
		isGone=gone;
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 101 reads the ads again from the database and 102 only shows a toast; this handler
			// is passed to SharingManager.getAdvData in initData.
			case 101:
				getDbData();
				break;
			// Both outcomes of loadDatas call setData, so the video stored by SharingDAO is tried
			// even when the sync failed.
			case WHAT_UPDATE_DATA_SUC:
				setData();
				break;
			case WHAT_UPDATE_DATA_FAIL:
				setData();
				break;
			case 102:
				ToastUtil.showShortToast(mContext,"获取广告数据失败");
				break;
			case 1:
				try {
					// The progress tick reschedules itself only while playing, so a pause or
					// completion ends the loop with no extra cleanup.
					if (mMdPaly.isPlaying()) {
						isLoadOver = true;
						// Maps milliseconds onto the bar's scale: position 30000, max 100 and
						// duration 120000 give 30000*100/120000 = 25.
						mSeekBar.setProgress(mMdPaly.getCurrentPosition() * mSeekBar.getMax()
								/ mMdPaly.getDuration());
						mPalyProgress.setText(getMinute(mMdPaly.getCurrentPosition()) + "/"
								+ getMinute(mMdPaly.getDuration()));
						handler.sendEmptyMessageDelayed(1, 1000);
					}
				} catch (Exception e) {
					mSeekBar.setProgress(0);
				}
				break;
			case 2:
				// Jumps back to the start and resumes the progress tick at once.
				mMdPaly.seekTo(0);
				handler.sendEmptyMessage(1);
				break;
			case VISIBLE_PROGRESS_BAR:
				// No break: after the spinner is shown, control continues into HIDE_CONTROLLER and
				// hides the bars if they are visible.
				mProgressBar.setVisibility(View.VISIBLE);
			case HIDE_CONTROLLER:
				// isShowBar toggles, so the isShow guard makes this case only ever hide the bars.
				if (isShow) {
					isShowBar();
				}
				break;
			case INVISIBLE_PROGRESS_BAR:
				mProgressBar.setVisibility(View.GONE);
				break;
			case AUTO_SCROLL:
				// Each tick advances one page and queues the next, so one queued AUTO_SCROLL keeps
				// the loop alive; callers that first remove pending AUTO_SCROLL messages avoid
				// running two loops.
				mPager.setCurrentItem(mPager.getCurrentItem()+1);
				handler.sendEmptyMessageDelayed(AUTO_SCROLL,DELAYMILLIS);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Restarts the hide timer: any pending hide is dropped and a new one fires 5000 ms later.
	 */
	private void updateHideController(){
		if(handler!=null){
			handler.removeMessages(HIDE_CONTROLLER);
			handler.sendEmptyMessageDelayed(HIDE_CONTROLLER, hideContorllerTime);
		}
	}
	
	/**
	 * Shows the bars and keeps them shown: isShow is forced false so isShowBar flips the bars to
	 * visible, and the pending hide is removed.
	 */
	private void showController(){
		if(handler!=null){
			handler.removeMessages(HIDE_CONTROLLER);
			isShow = false;
			isShowBar();
		}
	}
	
	private void bindXMPPService(){
		Intent mServiceIntent = new Intent(mContext, DorvitoService.class);
		mServiceIntent.setAction(SHARING_ACTION);
		// BIND_AUTO_CREATE creates the service if needed; the two flags are distinct bits, so
		// adding them equals OR-ing them.
		mContext.bindService(mServiceIntent,mServiceConnection, Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
	}
	
	private void unbindXMPPService() {
		// unbindService throws IllegalArgumentException when the connection is not bound; the
		// exception is swallowed so onDestroyView can call this in every case.
		try {
			mContext.unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {}
	}
	
	/**
	 * Source given to the last LoadVideoTask; submitTask compares it with mSourceName by reference
	 * (!=).
	 */
	private String lastSourceName = "";
	/**
	 * True until the first "cachePath" broadcast is played; onDestroyView and onPlayFailed reset
	 * it so a later broadcast can start playback again.
	 */
	boolean first = true;
	/**
	 * Sets every dot to normal, then marks the dot at position as pressed; position must be below
	 * the number of dots that initDots built.
	 */
	private void updatePoints(int position) {
		for (int i = 0; i < pagerList.size(); i++) {
			((ImageView) points.getChildAt(i)).setBackgroundResource(R.drawable.icon_point_nor);
		}
		points.getChildAt(position).setBackgroundResource(R.drawable.icon_point_press);
	}
	
	/**
	 * 初始化dots
	 */
	private void initDots() {
		// Builds one dot per pager ad, with the first one pressed and each given a 5 dp left
		// margin, so updatePoints' indexes match pagerList.
		points = (LinearLayout) view.findViewById(R.id.adv_head_point_layout);
		points.removeAllViews();
		int dp = DensityUtils.dip2px(mContext, 5);
		for (int i = 0; i < pagerList.size(); i++) {
			ImageView point = new ImageView(mContext);
			if (i == 0) {
				point.setBackgroundResource(R.drawable.icon_point_press);
			} else {
				point.setBackgroundResource(R.drawable.icon_point_nor);
			}
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lps.leftMargin = dp;
			point.setLayoutParams(lps);
			points.addView(point);
		}
	}
    
	private void setData() {
		// Reads the video that SharingDAO marks for playing; a null item or an empty name leaves
		// playback untouched.
		final SharingItem mSharingItem = SharingDAO.getInstance().getPlayVideo();
		if (mSharingItem != null) {
			mSourceName = mSharingItem.video;
			if (!TextUtils.isEmpty(mSourceName)) {
				// Clearing isFirstPlay also lets surfaceCreated submit tasks from now on, and it
				// makes later SHARING_ACTION broadcasts do nothing.
				if (isFirstPlay) {
					isFirstPlay = false;
				}
				submitTask();
			}
		}
	};
	
	
    /**
     * Cancels any running download with interruption before starting one for mSourceName, so
     * mCurrentFure tracks at most one task.
     */
    private synchronized void submitTask() {
    	if (lastSourceName != mSourceName) {
    		if (mCurrentFure != null) {
    			mCurrentFure.cancel(true);
    			mCurrentFure = null;
    		}
    		lastSourceName = mSourceName;
    		mCurrentFure = ThreadManager.getLongPool().submit(new LoadVideoTask(mSourceName));
    	}
    }
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// cachePath holds a local file path or the network URL, as chosen by
				// LoadVideoTask.
				if (android.text.TextUtils.equals(intent.getAction(), SHARING_VIDEO_ACTION)) {
					cachePath = intent.getStringExtra("cachePath");
					if (!TextUtils.isEmpty(cachePath)) {
						// With no network, only a partial cache gets the toast; a complete cache
						// plays without it.
						if (!NetUtil.isNetConned()) {
								if (!cacheIsCompleted) {
									ToastUtil.showShortToast(mContext, Utils.getAppString("toast_check_netword"));
								}
						}
						if (isSwitchLocal) {
							ToastUtil.toast(Utils.getAppString("switch_local"));
							isSwitchLocal = false;
						}
						// Only the first broadcast starts playback; later ones, such as the one
						// sent when a download finishes, only show the toasts above.
						if (first) {
							setInitMediaShow();
							// The seek bar stays disabled until onPrepared enables it.
							mSeekBar.setEnabled(false);
							play(cachePath);
							isBegin = true;
							first = false;
						}
					}
				}

				// Data is reloaded only while no video has been chosen; after setData has run,
				// this broadcast is ignored.
				if (android.text.TextUtils.equals(intent.getAction(), SHARING_ACTION)) {
					if (isFirstPlay) {
						loadDatas();
					}
				}
			}
		};

		final IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(SHARING_ACTION);
		mFilter.addAction(SHARING_VIDEO_ACTION);
		// The package-name string is passed as broadcastPermission, so only senders that hold it
		// reach this receiver; LoadVideoTask sends with the same string as receiverPermission.
		mContext.registerReceiver(receiver, mFilter, Utils.getPackegeName(), null);

	}
	ViewPager.OnPageChangeListener pagerChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Pager positions are offset by one: with 3 ads, position 4 lights dot 0, position 0
			// lights dot 2 and position 2 lights dot 1.
			if (position == pagerList.size() + 1) {
				updatePoints(0);
			} else if (position == 0) {
				updatePoints(pagerList.size() - 1);
			} else {
				updatePoints(position - 1);
			}
		}
	};

	private void initView() {
		mListView = (ListView) view.findViewById(R.id.adv_listview);
		mIvBack=(ImageView)view.findViewById(R.id.iv_back);
		tvTitle=(TextView)view.findViewById(R.id.tv_title);
		tvTitle.setText(Utils.getAppString("bolaaw_vedio"));
		mSurface=(SurfaceView)view.findViewById(R.id.surfaceView);
		mTvInitMedia = (TextView) view.findViewById(R.id.tv_init_media);
		mTvInitMedia.setText(Utils.getAppString("loading_video"));
		mSeekBar=(SeekBar)view.findViewById(R.id.seekBar);
		mPlay= (Button) view.findViewById(R.id.playBtn);
		mTopView=(RelativeLayout)view.findViewById(R.id.rl_top);
		mBottomView=(LinearLayout)view.findViewById(R.id.opLy);
		mProgressBar= (ProgressBar) view.findViewById(R.id.loadingVideo);
		mBack=(ImageView)view.findViewById(R.id.backBtn);
		Img_back=(ImageView)view.findViewById(R.id.img_back);
		mPalyProgress= (TextView) view.findViewById(R.id.tv_paly_progress);
		mFullScreen=(ImageView)view.findViewById(R.id.iv_full_screen);
		mRlScreen=(RelativeLayout)view.findViewById(R.id.rl_screen);
		mOperator=(FrameLayout)view.findViewById(R.id.fl_operator);
		// Enabled here; play disables it again until the player is prepared.
		mSeekBar.setEnabled(true);
		// The header is added before setAdapter, which ListView requires on older Android
		// versions.
		addAutoHeadView();
		advList = new ArrayList<Advertisement>();
		advListAdapter = new AdvListAdapter(mContext, advList);
		mListView.setAdapter(advListAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Auto-scroll runs only while the header row is the first visible row; scrolling
				// away cancels pending scrolls, and coming back restarts them once through the
				// isTop flag.
				if (mListView.getFirstVisiblePosition() == 0) {
					if (!isTop) {
						isTop = true;
						handler.sendEmptyMessageDelayed(AUTO_SCROLL, DELAYMILLIS);

					}

				} else {
					isTop = false;
					handler.removeMessages(AUTO_SCROLL);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

		});
		if(!isGone){
			Img_back.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 添加自动轮播蕙view
	 */
	private void addAutoHeadView() {
		// Inflated without a parent, then added as the list's header so the pager scrolls away
		// with the list.
		final View v = LayoutInflater.from(mContext).inflate(R.layout.adv_listview_head, null);
		mPager = (CycleViewPager) v.findViewById(R.id.adv_head_vpager);

		pagerList = new ArrayList<Advertisement>();
		pagerAdapter = new AdvVPgaerAdapter(mContext, pagerList);
		// pagerList is always empty at this point, so the pager starts hidden until getDbData
		// finds "multi" ads.
		if (pagerList.isEmpty()) {
			mPager.setVisibility(View.GONE);
		}
		mPager.setAdapter(pagerAdapter);
		mListView.addHeaderView(v);
		mPager.setOnTouchListener(pagerTouchListener);
		mPager.addOnPageChangeListener(pagerChangeListener);
	}
	
	View.OnTouchListener pagerTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				handler.removeMessages(AUTO_SCROLL);
				break;
			case MotionEvent.ACTION_UP:
				handler.sendEmptyMessageDelayed(AUTO_SCROLL, DELAYMILLIS);
				break;
			default:
				break;
			}
			return false;
		}
	};
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Order matters: the views must exist before initWarningDialog, buildMediaPlayer and
		// initData use them. Any exception is printed, and the view is returned even if it is only
		// partly built.
		try{
		view = inflater.inflate(R.layout.activity_vedio_list, null);
		registerReceiver();
		bindXMPPService();
		initView();
		initWarningDialog();
		buildMediaPlayer();
		initData();
		}catch(Exception e){
			e.printStackTrace();
		}
		return view;
	}

	private void buildMediaPlayer() {
		// One player is created per view; onDestroyView releases it and clears the field.
		mMdPaly = new MediaPlayer();
		mSurface.getHolder().setType(
				SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurface.getHolder().setKeepScreenOn(true);
		// VideoCallBack starts a download when the surface is created, once a video has been
		// chosen.
		mSurface.getHolder().addCallback(new VideoCallBack());
	}

	public void setInitMediaShow() {
		mTvInitMedia.setVisibility(View.VISIBLE);
	}

	public void setInitMediaHide() {
		mTvInitMedia.setVisibility(View.INVISIBLE);
	}

	private void setProgressBarShow() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	private void setProgressBarHide() {
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	private void initData() {
		mBack.setOnClickListener(this);
		Img_back.setOnClickListener(this);
		mSurface.setOnClickListener(this);
		mPlay.setOnClickListener(this);
		mFullScreen.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(new SeekbarListenner());
		setListView();
		// Stored ads appear at once; if a network is up, ads newer than AdvDao's last time are
		// requested on a pool thread, and this fragment's handler is passed along.
		getDbData();
		if (NetUtil.isNetConned()) {
			ThreadManager.getLongPool().execute(new Runnable() {
				public void run() {
					SharingManager.getInstance()
							.getAdvData(AdvDao.getInstance().getLastTime(), handler);
				}
			});
		}
	}

	public void loadDatas() {
		ThreadManager.getLongPool().execute(new Runnable() {
			public void run() {
				// Runs on a pool thread; the result is posted back so setData runs on the main
				// thread.
				boolean result = SharingManager.getInstance().synForWebChangeForLastTime();
				if (result) {
					handler.sendEmptyMessage(WHAT_UPDATE_DATA_SUC);
				} else {
					handler.sendEmptyMessage(WHAT_UPDATE_DATA_FAIL);
				}
			}
		});

	}

	private void getDbData() {
		// An empty result leaves the ads that both lists already show.
		List<Advertisement> data = AdvDao.getInstance().getAllAdv();
		if (!data.isEmpty()) {
			advList.clear();
			pagerList.clear();
			for (int i = 0; i < data.size(); i++) {
				Advertisement adv = data.get(i);
				// Ads of type "multi" go to the header pager, and all others go to the list below
				// it.
				if (adv.type.equals("multi")) {
					pagerList.add(adv);
				} else {
					advList.add(adv);
				}
			}
			advListAdapter.refreshList(advList);
			pagerAdapter.refreshList(pagerList);
			if (!pagerList.isEmpty()) {
				initDots();
				mPager.setVisibility(View.VISIBLE);
				// Removing pending scrolls first keeps a single auto-scroll loop running.
				handler.removeMessages(AUTO_SCROLL);
				handler.sendEmptyMessageDelayed(AUTO_SCROLL, DELAYMILLIS);
			} else {
				mPager.setVisibility(View.GONE);
			}
		}
	}

	private void setListView() {

	}

	private void initSurface() {
	}

	private void replay(final String urlPath) {
		mProgressBar.setVisibility(View.VISIBLE);
		ThreadManager.getLongPool().execute(new Thread() {
			@Override
			public void run() {
				super.run();
				 mMdPaly.reset();
					try {
						 mMdPaly.setDataSource(urlPath);
						 mMdPaly.prepareAsync();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// In landscape the back image returns the screen to portrait instead of finishing the
			// activity.
			if(isHorizantol){
				toggleScreen();
			}else{
				mActivity.finish();
			}
			break;
		case R.id.playBtn:
			// Without Wi-Fi, any connection counts as mobile data and needs flowPermission from
			// the warning dialog before loading or toggling; with no connection at all, only a
			// toast is shown.
			if (!NetUtil.isWifiConnected()) {
				isMobile = NetUtil.isNetConned();
				if (isMobile) {
					if (!flowPermission) {
						mWarningDialog.show();
					} else {
						if (isBegin) {
							if (isPrepared) {
								playControl();
							}
						} else {
							loadDatas();
						}
					}
				}else{
					ToastUtil.showShortToast(mContext, Utils.getAppString("job_network_anomaly"));
					setInitMediaHide();
				}
			} else {
				// On Wi-Fi the first click loads data; later clicks toggle playback once a path
				// has been played and the player is prepared.
				if (isFristClick) {
					loadDatas();
					isFristClick = false;
				} else {
					if (isBegin) {
						if (isPrepared) {
							playControl();
						}
					}
				}
			}
			break;
		case R.id.surfaceView:
			// A tap toggles the bars and re-arms the 5-second hide timer.
			isShowBar();
			updateHideController();
			break;
		case R.id.iv_full_screen:
			// toggleScreen sets isHorizantol again from the actual orientation, so this flip
			// matters only until that call.
			if(isHorizantol){
				isHorizantol = false;
			}else{
				isHorizantol = true;
			}
			toggleScreen();
			break;
		default:
			break;
		}
	}
	
	private void toggleScreen(){
		// The branch is chosen from the current configuration, not from isHorizantol.
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// 横屏
			mOperator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			// Going to landscape, the operator frame fills its parent and the bars get 16 dp
			// padding before the window becomes fullscreen.
			int padding = DensityUtils.dip2px(mContext, 16);
			mBottomView.setPadding(padding, padding, padding, padding);
			mTopView.setPadding(padding, padding, padding, padding);
			mSeekBar.setPadding(padding, 0, 0, 0);
			mPalyProgress.setPadding(padding, 0, 0, 0);
			full(true);
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			isHorizantol = true;
		} else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Going to portrait, the operator frame is 240 dp high with a 10 dp bottom margin, and
			// the paddings shrink to 4 dp.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					DensityUtils.dip2px(mContext, 240));
			lp.bottomMargin = DensityUtils.dip2px(mContext, 10);
			mOperator.setLayoutParams(lp);
			int padding = DensityUtils.dip2px(mContext, 4);
			mBottomView.setPadding(padding, padding, padding, padding);
			mTopView.setPadding(padding, padding, padding, padding);
			mSeekBar.setPadding(padding, 0, 0, 0);
			mPalyProgress.setPadding(0, 0, 0, 0);
			full(false);
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isHorizantol = false;
		}
	}
	
	/**
	 * Passing true adds FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS to the activity window; passing
	 * false clears both.
	 */
	private void full(boolean enable) {
		Window window = mActivity.getWindow();
		if (enable) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attr = window.getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attr);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		}
	}

	private void playControl() {
		// Clicks are ignored until the first progress tick has seen the player playing.
		if (isLoadOver) {
			if (mMdPaly.isPlaying()) {
				// Pausing stops the progress tick and keeps the bars visible by cancelling the
				// hide timer.
				pause = true;
				handler.removeMessages(1);
				showController();
				setButtonStop();
				mMdPaly.pause();
			} else {
				pause = false;
				// Resuming restarts the tick and re-arms the hide timer.
				handler.sendEmptyMessage(1);
				updateHideController();
				setButtonStart();
				mMdPaly.start();
			}
		}
	}

	private void setButtonStop() {
		mPlay.setBackgroundResource(R.drawable.stop);
	}

	private void setButtonStart() {
		mPlay.setBackgroundResource(R.drawable.start);
	}

	/**
	 * Created in buildMediaPlayer, then released and set to null in onDestroyView.
	 */
	private MediaPlayer mMdPaly;
	private long startTime = 0;
	private int index = 0;
	/**
	 * Set when surfaceCreated submits a task and cleared in play, so surface creation submits at
	 * most one task per played path.
	 */
	private volatile boolean isTaskCreated = false;
	/**
	 * Decides whether to play the cached file or stream the URL, reports the choice by broadcast,
	 * and when needed downloads the missing bytes into the cache file.
	 */
	private class LoadVideoTask implements Runnable {

		private String url;
		private SharingItem item;

		public LoadVideoTask(final String url) {
			this.url = url;
			// The item is read when the task is built, so the length and offset it writes belong
			// to the video chosen at that moment.
			this.item = SharingDAO.getInstance().getPlayVideo();
		}

		@Override
		public void run() {
			RandomAccessFile raf = null;
			HttpURLConnection httpConnection = null;
			InputStream is = null;
			long readSize = 0;
			boolean isNeedCache = false;
			// The cache file is named after the URL's last path segment, so ".../videos/clip.mp4"
			// becomes clip.mp4 in the external cache directory; two URLs with the same last
			// segment share one file.
			final String cacheUrl = Utils.getContext().getExternalCacheDir()
					+ File.separator + url.substring(url.lastIndexOf("/") + 1);
			final File cacheFile = new File(cacheUrl);
			try {
				httpConnection = (HttpURLConnection) new URL(url)
						.openConnection();
				httpConnection.setRequestMethod("POST");
				// "identity" asks the server for an uncompressed body, so the reported length
				// matches the bytes written to the file.
				httpConnection.setRequestProperty("Accept-Encoding", "identity");
				final long mediaLength;
				// With no cache file, an empty one is created, the full length is recorded with
				// offset 0 in SharingDAO, and the download starts from the beginning.
				if (!cacheFile.exists()) {
					// 如果没有缓存文件 肯定先缓存
					cacheIsCompleted = false;
					cacheFile.getParentFile().mkdirs();
					cacheFile.createNewFile();
					// getContentLength opens the connection; it returns -1 when the server sends
					// no length, and that value is stored as the item's length.
					mediaLength = httpConnection.getContentLength();
					isNeedCache = true;
					if (item != null) {
						item.length = (int) mediaLength;
						item.startIndex = 0;
						SharingDAO.getInstance().replace(item);
					}
				} else {
					// Offline with an existing file: a length equal to the stored length means
					// complete; a shorter file is played locally and the task returns without
					// downloading; a longer file also plays locally.
					if (!NetUtil.isNetConned()) {
						final int total = item.length;
						// 如果缓存文件的大小==数据库中文件总大小->缓存完毕，无网络播放本地，
						if (cacheFile.length() == total) {
							isPlayOnNetwork = false;
							cacheIsCompleted = true;
							isNeedCache = false;
						} else if (cacheFile.length() < total) {
							// 如果没有网络，而且缓存文件的大小<数据库文件总大小 ->播放本地，不缓存

							cacheIsCompleted = false;
							isNeedCache = false;
							isPlayOnNetwork = false;
							// 无网络播放病不缓存。
							// 播放本地
							Intent intent = new Intent(SHARING_VIDEO_ACTION);
							intent.putExtra("cachePath", cacheUrl);
							mContext.sendBroadcast(intent, Utils.getPackegeName());
							return;
						} else {
							cacheFile.length();
						}
					} else if (cacheFile.length() == item.length) {
						isNeedCache = false;
					} else {
						// Online with a partial file, the download resumes from the saved
						// startIndex; with startIndex 40960 and length 100000, the header reads
						// "bytes=40960-100000".
						isPlayOnNetwork = true;
						// 缓存中。
						cacheIsCompleted = false;
						readSize = item.startIndex == 0 ? 0 : item.startIndex;
						isNeedCache = true;
						httpConnection.setRequestProperty("User-Agent", "NetFox");
						httpConnection.setRequestProperty("RANGE", "bytes=" + readSize + "-"
								+ item.length);
						// If the server reports no length, the resumed download is skipped and the
						// partial file plays locally.
						if (httpConnection.getContentLength() == -1) {
							isNeedCache = false;
						}
					}
				}
				// While downloading, the player streams the network URL; otherwise it gets the
				// local file path.
				if (!isNeedCache) {
					cacheIsCompleted = true;
					isPlayOnNetwork = false;
					Intent intent = new Intent(SHARING_VIDEO_ACTION);
					intent.putExtra("cachePath", cacheUrl);
					mContext.sendBroadcast(intent, Utils.getPackegeName());
				} else {
					cacheIsCompleted = false;
					isPlayOnNetwork = true;
					Intent intent = new Intent(SHARING_VIDEO_ACTION);
					intent.putExtra("cachePath", url);
					mContext.sendBroadcast(intent, Utils.getPackegeName());
				}
				if (isNeedCache) {
					cacheIsCompleted = false;
					// "rwd" writes file content to the device synchronously; writing starts at the
					// saved offset, so a resumed download appends after the bytes already stored.
					raf = new RandomAccessFile(cacheFile, "rwd");
					raf.seek(item.startIndex);
					is = httpConnection.getInputStream();
					final long cacheLength = httpConnection.getContentLength();
					// The task stops here, but the URL was already broadcast, so playback goes on
					// from the network.
					if (-1 == cacheLength) {
						return;
					}
					final long totalLength = cacheLength + readSize;
					final byte[] buf = new byte[4096];
					while (true) {
						final int size = is.read(buf);
						if (size == -1) {
							break;
						}
						boolean interrupted;
						try {
							raf.write(buf, 0, size);
							readSize += size;
							// The offset is saved after every chunk, so a cancelled or failed task
							// resumes where it stopped; 40960 plus one full 4096-byte chunk gives
							// 45056.
							item.startIndex = (int) readSize;
							SharingDAO.getInstance().replace(item);
							// mCurrentFure.cancel(true) interrupts this thread, and the flag is
							// read once per chunk.
							interrupted = Thread.currentThread().isInterrupted();
						} catch (Exception e) {
							e.printStackTrace();
							// A chunk whose write or save throws is logged and the download
							// stops; a later task resumes from the last saved offset.
							return;
						}
						if (interrupted) {
							return;
						}
					}
					// The position is saved so a later prepare can resume near it, since
					// onPrepared seeks 6 s earlier.
					if (mMdPaly != null && mMdPaly.isPlaying()) {
						mediaPosition = mMdPaly.getCurrentPosition();
					}
					// When the download is finished, the local path is broadcast, and
					// isSwitchLocal makes the receiver show its toast.
					cacheIsCompleted = true;
					isSwitchLocal = true;
					Intent intent = new Intent(SHARING_VIDEO_ACTION);
					intent.putExtra("cachePath", cacheUrl);
					mContext.sendBroadcast(intent, Utils.getPackegeName());
				}
			} catch (final Exception e) {
				e.printStackTrace();
			} finally {
				// The stream, file and connection are released on every exit, including the early
				// returns.
				try {
					if (raf != null) {
						raf.close();
					}
					if (is != null) {
						is.close();
					}
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	private boolean isShow = true;

	/**
	 * Switches both bars between visible and invisible and keeps isShow in step with them.
	 */
	private void isShowBar() {
		if (isShow) {
			mTopView.setVisibility(View.INVISIBLE);
			mBottomView.setVisibility(View.INVISIBLE);
			isShow = false;
		} else {
			mTopView.setVisibility(View.VISIBLE);
			mBottomView.setVisibility(View.VISIBLE);
			isShow = true;
		}
	}

	/**
	 * Formats milliseconds as HH:MM:SS: 3,725,000 ms is 3725 s, which gives 01:02:05; hours of 100
	 * or more print three digits.
	 */
	private String getMinute(int millisecond) {
		int totalsecond = millisecond / 1000;
		int hour = totalsecond / 3600;
		int minute = totalsecond / 60 - hour * 60;
		int second = totalsecond % 60;

		StringBuffer time = new StringBuffer();

		if (hour < 10) {
			time.append("0" + hour + ":");
		} else {
			time.append(hour + ":");
		}

		if (minute < 10) {
			time.append("0" + minute + ":");
		} else {
			time.append(minute + ":");
		}
		if (second < 10) {
			time.append("0" + second);
		} else {
			time.append(second);
		}

		return time.toString();
	}

	/**
	 * 播放进度条监听
	 * 
	 */
	private class SeekbarListenner implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The spinner stays until onSeekComplete hides it.
			setProgressBarShow();
			if (mMdPaly != null) {
				handler.removeMessages(1);
				// Maps bar progress to milliseconds: 50 of 100 on a 200,000 ms video seeks to
				// 100,000.
				int value = seekBar.getProgress() * mMdPaly.getDuration() / seekBar.getMax();
				mMdPaly.seekTo(value);
			}
		}
	}

	/**
	 * SurfaceView监听
	 * 
	 */
	private class VideoCallBack implements SurfaceHolder.Callback {
		// 当SurfaceView被创建 此方法会被执行
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Runs only after setData has chosen a video; isTaskCreated limits this to one submit
			// until play runs again, and submitTask starts nothing while the source reference is
			// unchanged.
			if (mMdPaly != null && !isFirstPlay) {
				if (!isTaskCreated) {
					isTaskCreated = true;
					submitTask();
				}
			}
		}

		// 当SurfaceView被销毁 此方法会被执行
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}
	}

	/**
	 * MediaPlayer监听
	 * 
	 */
	private class MediaPlayerListenner implements MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
			MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
			MediaPlayer.OnSeekCompleteListener {
		/**
		 * Called after the prepareAsync in play: starts playback and restores mediaPosition minus
		 * 6 s when it exceeds 6000 ms, so 20000 seeks to 14000, while 5000 plays from the
		 * beginning.
		 */
		public void onPrepared(MediaPlayer mp) {
			setInitMediaHide();
			setButtonStart();
			mMdPaly.start();
			currPos = mediaPosition;
			if(currPos>6000){
				mMdPaly.seekTo(currPos-6000);
			}
			updateHideController();
			setProgressBarHide();
			isPrepared = true;
			mSeekBar.setEnabled(true);
			// First tick; it also sets isLoadOver, which playControl needs.
			handler.sendEmptyMessage(1);
		}

		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return false;
		}

		/**
		 * Only logs, except what -38, which stops the tick and resets the player; returning false
		 * makes MediaPlayer call onCompletion next.
		 */
		public boolean onError(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case 200:
				Log.d(ERROR_TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				Log.d(ERROR_TAG, "MEDIA_ERROR_SERVER_DIED");
				break;
			case 1:
				Log.d(ERROR_TAG, "MEDIA_ERROR_UNKNOWN");
				break;
			case MediaPlayer.MEDIA_ERROR_IO:
				Log.d(ERROR_TAG, "MEDIA_ERROR_IO");
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				Log.d(ERROR_TAG, "MEDIA_ERROR_MALFORMED");
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				Log.d(ERROR_TAG, "MEDIA_ERROR_TIMED_OUT");
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				Log.d(ERROR_TAG, "MEDIA_ERROR_UNSUPPORTED");
				break;
			case -38:
				handler.removeMessages(1);
				mMdPaly.reset();
				Log.e(ERROR_TAG, "状态错误");
				break;
			}
			// The extra code is checked separately from what and is only logged.
			switch (extra) {
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				Log.d(ERROR_TAG, "MEDIA_INFO_BAD_INTERLEAVING");
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				Log.d(ERROR_TAG, "MEDIA_INFO_BUFFERING_END");
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				Log.d(ERROR_TAG, "MEDIA_INFO_METADATA_UPDATE");
				break;
			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
				Log.d(ERROR_TAG, "MEDIA_INFO_METADATA_UPDATE");
				break;
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				Log.d(ERROR_TAG, "MEDIA_INFO_NOT_SEEKABLE");
				break;
			case MediaPlayer.MEDIA_INFO_UNKNOWN:
				Log.d(ERROR_TAG, "MEDIA_INFO_UNKNOWN");
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				Log.d(ERROR_TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				Log.d(ERROR_TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
				break;
			case MediaPlayer.MEDIA_ERROR_SYSTEM:
				Log.e(ERROR_TAG, "底层错误");
				break;
			}
			return false;
		}

		public void onCompletion(MediaPlayer mp) {
			// Stops the tick; the bar and the time text keep their last values.
			handler.removeMessages(1);
			setButtonStop();
		}

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			// Every completed seek, whether the resume seek in onPrepared or one made by the user,
			// restarts the tick and playback.
			updateHideController();
			setProgressBarHide();
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
			setButtonStart();
			mp.start();
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) { // 当预缓冲的百分比更改时调用的方法。
																		// 单位是0-100之间。
			// 补充这里就是对应着缓冲的刷新。
		}

	}
	 @Override  
	    public void onConfigurationChanged(Configuration newConfig) {  
		 // Reapplies the locale saved under "language" on each configuration change delivered
		 // here: "zh" gives simplified Chinese, and any other or missing value gives English.
		 String language=BolaawApplication.sharedPreferences.getString("language", "");
	        super.onConfigurationChanged(newConfig);  
	        Resources resources = this.getResources();  
	        Configuration config = resources.getConfiguration();  
	        DisplayMetrics dm = resources.getDisplayMetrics();  
	      
	        if (language.equals("zh")) {
	         config.locale = Locale.SIMPLIFIED_CHINESE;  
	        }else{
	         config.locale = Locale.ENGLISH;  
	        }  
	        resources.updateConfiguration(config, dm);  
	    
	    }  
	@Override
	public void onDestroyView() {
		// Teardown stops the tick, removes the receiver and the service binding, releases the
		// player and cancels the download; first is reset so a new view plays the next broadcast.
		super.onDestroyView();
		handler.removeMessages(1);
		mContext.unregisterReceiver(receiver);
		unbindXMPPService();
		first = true;
		if (mMdPaly != null && mMdPaly.isPlaying()) {
				mMdPaly.stop();
		}
		if (mMdPaly != null) {
			mMdPaly.release();
			mMdPaly = null;
		}
		if (mCurrentFure != null) {
			mCurrentFure.cancel(true);
			mCurrentFure = null;
		}
	}
	public void initWarningDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(Utils.getAppString("title_prompt"));
		builder.setMessage(Utils.getAppString("content_prompt"));
		builder.setPositiveButton(Utils.getAppString("sure"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The permission lasts for this fragment instance; before any playback it
						// loads data, and afterwards mainPlay resumes playback and restarts the
						// download.
						flowPermission = true;
						if(!isBegin){
							loadDatas();
						}else{
							mainPlay();
						}
					}
				});
		builder.setNegativeButton(Utils.getAppString("cancel"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						flowPermission = false;
						// Declining only hides the loading text; the next play click shows the
						// dialog again.
						setInitMediaHide();
					}
				});
		mWarningDialog =  builder.create();
	}

	private boolean isFristClick = true;
	private void mainPlay(){
		// Playback resumes only if the user had not paused, and isFinish also holds back start.
		if (!pause) {
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
			updateHideController();
			setButtonStart();
			if (!isFinish) {
				mMdPaly.start();
			}
		}
		// Clearing lastSourceName makes submitTask cancel the running download and start again.
		lastSourceName = "";
		submitTask();
		handler.removeMessages(AUTO_SCROLL);
		handler.sendEmptyMessageDelayed(AUTO_SCROLL, DELAYMILLIS);
	}
	private String mSourceName;
	/**
	 * Playback position in milliseconds, saved by onPause and when a download finishes; onPrepared
	 * resumes near it, and onStart clears it unless the cache is complete.
	 */
	private int mediaPosition = 0;
	@Override
	public void onPause() {
		super.onPause();
		// Stops the progress tick and the pager auto-scroll, keeping the position if the player
		// was playing.
		handler.removeMessages(1);
		if (mMdPaly != null && mMdPaly.isPlaying()) {
			mediaPosition = mMdPaly.getCurrentPosition();
			}
		handler.removeMessages(AUTO_SCROLL);
	}
	boolean isFinish;
	public interface PauseCallBack {
		public void pause(int pos);
	}
	@Override
	public void onStop() {
		super.onStop();
		handler.removeMessages(1);
		// The position goes to PauseCallBack only when the host is MainActivity and a callback is
		// set.
		if (mMdPaly != null&&!isFinish&&mActivity instanceof MainActivity&&mCallBack != null) {
			mCallBack.pause(mMdPaly.getCurrentPosition());
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		// With a partial cache, playback restarts from zero; a complete cache keeps the saved
		// position.
		if (!cacheIsCompleted) {
		mediaPosition = 0;
		}
		// Forces submitTask to start a fresh task, so the cache is checked again each time the
		// fragment starts.
		lastSourceName = "";
		handler.removeMessages(AUTO_SCROLL);
		handler.sendEmptyMessageDelayed(AUTO_SCROLL, DELAYMILLIS);
		submitTask();
	}

	private void play(String path) {
		if (!TextUtils.isEmpty(path)) {
			// Lets the next surfaceCreated submit a task again.
			isTaskCreated = false;
			handler.removeMessages(1);
			try {
				mSeekBar.setEnabled(false);
				setInitMediaShow();
				showController();
				// reset returns the player to idle so setDataSource is allowed even during
				// playback; prepareAsync then leads to onPrepared or onError.
				mMdPaly.reset();
                mMdPaly.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
				mMdPaly.setDataSource(path);
				mMdPaly.setDisplay(mSurface.getHolder());
				mMdPaly.setOnPreparedListener(mediaPlayerListener);
				mMdPaly.setOnCompletionListener(mediaPlayerListener);
				mMdPaly.setOnInfoListener(mediaPlayerListener);
				mMdPaly.setOnErrorListener(mediaPlayerListener);
				mMdPaly.setOnBufferingUpdateListener(mediaPlayerListener);
				mMdPaly.setOnSeekCompleteListener(mediaPlayerListener);
				mMdPaly.prepareAsync();
			} catch (IllegalArgumentException e) {
				// Each of the four failure types goes through onPlayFailed.
				e.printStackTrace();
				onPlayFailed();
			} catch (SecurityException e) {
				e.printStackTrace();
				onPlayFailed();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				onPlayFailed();
			} catch (IOException e) {
				e.printStackTrace();
				onPlayFailed();
			}
		}
	}
	private void onPlayFailed() {
		setInitMediaHide();
		// The next cachePath broadcast tries playback again.
		first = true;
		ToastUtil.showShortToast(mContext, Utils.getAppString("replay_for_error"));
	}
	private MediaPlayerListenner mediaPlayerListener = new MediaPlayerListenner();
	
	private void replayForError() {
		ToastUtil.toast(Utils.getAppString("replay_for_error"));
		handler.removeMessages(1);
		lastSourceName = "";
		submitTask();
	}
 

}
