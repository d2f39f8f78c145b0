package com.dorvito.function.chat.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.AppManager;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.function.chat.ChatManager;
import com.dorvito.main.MainActivity;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoChatActivity extends Activity implements View.OnClickListener,SensorEventListener {

	public final static String TAG = VideoChatActivity.class.getSimpleName();

	public final static int VChatOrder_Invite = 100;// 发起视频
	public final static int VChatOrder_NewInvite = 101;// 群组动态添加人
	public final static int VChatOrder_Accept = 102;// 同意视频
	public final static int VChatOrder_CancelInvite = 103;// 取消邀请
	public final static int VChatOrder_Refuse = 104;// 拒绝邀请
	public final static int VChatOrder_InVideoChat = 105;// 正在视频
	public final static int VChatOrder_CancelVideoChat = 106;// 结束视频
	public final static int VChatOrder_AccidentVideoChat = 107;// 意外断开视频
	public final static int VChatOrder_InviteMissed = 108;// 邀请未接听

	private boolean isAccident = true;
	public static List<BlVideo> videos = new ArrayList<BlVideo>();// 视频列表

	private List<String> chatUserList = new ArrayList<String>();// 聊天的所有用户
	private List<String> acceptUsers = new ArrayList<String>();// 接听的用户列表
	private List<String> createUsers = new ArrayList<String>();
	private List<CallUserUI> mCallUserList = new ArrayList<CallUserUI>();

	private String chatName = "";// 视频的发起人或群id
	private String initiator = "";
	private String[] chatUserArr;// 聊天的所有用户数组

	private String vChatID = "";// 视频通道ID
	private int vChatType = 0;// 视频类型
	public static boolean isSender = false;
	private int vChatOrder = 0;

	private BlJSON vChatJson;

	private TextView tv_time;
	private LinearLayout ll_title;

	private RelativeLayout rootLayout;
	private RelativeLayout rl_control;

	private User senderUser;

	private boolean isSave = false;// 是否保存消息
	private boolean isFinish = false;// 是否结束聊天

	private boolean isBelling = true;// 是否在响铃
	private boolean isSperkerOn = false;//扬声器是否打开
	private boolean isMuteOn = false;
	private Vibrator vibrator = null;
	private AudioManager audioManager = null;

	public static final int VChatType_Voice = 0; // 语音
	public static final int VChatType_Video = 1; // 视频

	public static MediaPlayer bellPlayer = null;

	private boolean isFirstSetSpeaker = true;
	private SensorManager _sensorManager = null;
	private Sensor mProximiny = null;
	private float f_proximiny;
	private PowerManager localPowerManager = null;
	private PowerManager.WakeLock localWakeLock = null;

	private int vChatTime = 0;
	private int bell_time = 0;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				handler.removeMessages(0);
				vChatTime++;
				tv_time.setText(Utils.secondsToTimeStr(vChatTime));
				for (int i = 0; i < mCallUserList.size(); i++) {
					CallUserUI call_user = mCallUserList.get(i);
					if (call_user.isShowTime) {
						call_user.tv_state.setText(Utils.secondsToTimeStr(vChatTime));
					}
				}
				handler.sendEmptyMessageDelayed(0, 1000);
				break;
			case 1:
				handler.removeMessages(0);
				break;
			case 2:
				handler.removeMessages(2);
				bell_time++;
				if(bell_time == 59){
					if (isSender) {
						inviteMissed();
					}else if(createUsers.size() > 1){
						handler.sendEmptyMessage(3);
					}
				}
				if(bell_time > 62){
					finishVideoChat();
				}
				handler.sendEmptyMessageDelayed(2, 1000);
				break;
			case 3:
				handler.removeMessages(2);
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		EventBus.getDefault().register(this);
		registerReceiver();
		Window win = this.getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 隐藏状态栏
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 隐藏程序名称栏
		win.requestFeature(Window.FEATURE_NO_TITLE);

		String jsonStr = getIntent().getStringExtra("vidoe_chat_string");

		vChatJson = new BlJSON(jsonStr);
		vChatID = vChatJson.getString("vChatID");
		vChatType = vChatJson.getInt("vChatType");
		initiator = vChatJson.getString("initiator");
		chatName = vChatJson.getString("chatName");

		if (DorvitoService.USER_NAME.equals(initiator)) {
			isSender = true;
		} else {
			isSender = false;
		}

		if(!chatName.contains("center") && !chatName.contains("group")){
			if(!initiator.equals(DorvitoService.USER_NAME)){
			   chatName = vChatJson.getString("sender");
			}
		}

		initView();

		initAudioManager();
		initDate();
	}

	private void initView() {
		setContentView(R.layout.video_chat_acti);
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		rl_control = new RelativeLayout(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		if(vChatType == VChatType_Voice){
		    rl_control = (RelativeLayout) inflater.inflate(R.layout.video_control_voice, null);
		}
		if(vChatType == VChatType_Video){
			rl_control = (RelativeLayout) inflater.inflate(R.layout.video_control_video, null);
		}
		rootLayout.addView(rl_control);

		ll_title = (LinearLayout) rl_control.findViewById(R.id.ll_title);
		tv_time = (TextView) rl_control.findViewById(R.id.tv_time);
	}

	private void initDate() {
		createVideo(vChatID, DorvitoService.USER_NAME);
		belling();

		vChatOrder = vChatJson.getInt("vChatOrder");
		chatUserArr = vChatJson.getString("chatUser").split(",");
		String sender = vChatJson.getString("sender");
		senderUser = UserDAO.getInstance().findByUsername(sender);
		chatUserList = new ArrayList<String>();
		for(int i = 0;i < chatUserArr.length;i++){
			String username = chatUserArr[i];
			if(!DorvitoService.USER_NAME.equals(username)){
				chatUserList.add(username);
				User user = UserDAO.getInstance().findByUsername(username);
				CallUserUI cll_user = new CallUserUI(this,username);
				mCallUserList.add(cll_user);
				ll_title.addView(cll_user);
				ImageLoader.getInstance().displayImage("http://app.example/images"+user.avatar, cll_user.iv_head,BolaawApplication.initOptions());
				cll_user.tv_nickname.setText(user.name);
				if(DorvitoService.USER_NAME.equals(initiator)){
					changeState(username,Utils.getAppString("vchat_wait_for_accept_invitation"),false,false);
				}else{
					if(initiator.equals(username)){
						changeState(username,Utils.getAppString("vchat_Invite_you_voice"),false,false);
					}else{
						changeState(username,Utils.getAppString("vchat_wait_for_accept_invitation"),false,false);
					}
				}
			}
		}
		
		String vChatOffLineUser = vChatJson.getString("vChatOffLineUser");
		if(!TextUtils.isEmpty(vChatOffLineUser)){
			String[] offLineUserArr = vChatOffLineUser.split(",");
			String users = "";
			for(int i = 0;i < offLineUserArr.length;i++){
				String u = offLineUserArr[i];
				User user = UserDAO.getInstance().findByUsername(u);
				users += user.name + "、";
				changeState(u,"不在线",false,true);
			}
			ToastUtil.showLongToast(Utils.getContext(), users.substring(0,users.length() - 1) +"不在线!");
		}
		
		if(!isSender){
		   acceptUsers.add(sender);
		}
		handler.sendEmptyMessageDelayed(2, 1000);
	}

	private void belling() {
		isBelling = true;
		try {
			vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			vibrator.vibrate(new long[] { 2000, 2000 }, 0);
			// 播放音乐
			int ringerMode = audioManager.getRingerMode();
			switch (ringerMode) {
			case AudioManager.RINGER_MODE_SILENT:
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				if (bellPlayer == null) {
					bellPlayer = MediaPlayer.create(this, R.raw.bell);
					bellPlayer.setLooping(true);
					bellPlayer.start();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopBellPlayer() {
		try {
			if (vibrator != null) {
				vibrator.cancel();
			}
			if (bellPlayer != null && bellPlayer.isPlaying()) {
				bellPlayer.stop();
				bellPlayer.release();
				bellPlayer = null;
				isBelling = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 创建视频
	private void createVideo(String vChatID, String username) {

		if (videos.size() == 4) {
			return;
		}
		createUsers.add(username);
		new BlVideo(this, rootLayout, rl_control, vChatID, username,vChatType);
		
		if(videos.size() == 2){
			tv_time.setVisibility(View.VISIBLE);
			if(vChatType == VChatType_Voice){
				tv_time.setTextColor(Color.BLACK);
				if(Utils.getPhoneBrand().equals("samsung")){
				    audioManager.setMode(AudioManager.MODE_IN_CALL);
				}else{
				    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				}
			}
			if(vChatType == VChatType_Video){
				tv_time.setTextColor(Color.WHITE);
			}
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	} 

	@Override
	public void onClick(View view) {
	}

	// 左按钮：拒绝/静音
	public void onClickLeft(View v) {
		System.out.println("-------------------onClickLeft-----------------------");
		if(vChatType == VChatType_Video && videos.size() == 1 && !isSender){
			refuseVideoChat();
		}
		if(vChatType == VChatType_Voice){
			if(videos.size() == 1){
				if(isSender){
					if(isBelling){
						
					}
				}else{
					refuseVideoChat();
				}
			}else{
				isMuteOn = isMuteOn ? false :true;
	            audioManager.setMicrophoneMute(isMuteOn);
	            Button btn_left = (Button)rl_control.findViewById(R.id.btn_left);
	            if(isMuteOn){
	            	btn_left.setBackgroundResource(R.drawable.btn_voice_ban_off);
	            }else{
	            	btn_left.setBackgroundResource(R.drawable.btn_voice_ban_on);
	            }
			}
		}
	}

	// 中间按钮：取消邀请/结束通话
	public void onClickMiddle(View v) {
		System.out.println("-------------------onClickMiddle-----------------------");
		if(vChatType == VChatType_Video){
			if(videos.size() == 1){
				if(isSender){
					cancelInvite();
				}
			}else{
				cancelVideoChat();
			}
		}
		
		if(vChatType == VChatType_Voice){
			if(videos.size() == 1){
				   if(isSender){
					   cancelInvite();
				   }
			}else{
				cancelVideoChat();
			}
		}
	}

	// 右按钮：接听/扬声器
	public void onClickRight(View v) {
		System.out.println("-------------------onClickRight-----------------------");
		if(vChatType == VChatType_Video && videos.size() == 1 && !isSender){
			acceptVideoChat();
		}
		if(vChatType == VChatType_Voice){
			if(videos.size() == 1){
				if(isSender){
					if(!isBelling){
						isSperkerOn = !isSperkerOn ?  true:false;
				        audioManager.setSpeakerphoneOn(isSperkerOn);
					}
				}else{
					changeState(initiator,"已接听",true,false);
					acceptVideoChat();
				}
			}else if(!isBelling){
			    isSperkerOn = !isSperkerOn ?  true:false;
				audioManager.setSpeakerphoneOn(isSperkerOn);
	            Button btn_right = (Button)rl_control.findViewById(R.id.btn_right);
	            if(isSperkerOn){
	            	btn_right.setBackgroundResource(R.drawable.btn_speaker_off);
	            }else{
	            	btn_right.setBackgroundResource(R.drawable.btn_speaker_on);
	            }
			}
		}
	}

	// 接听视频
	private void acceptVideoChat() {
		vChatJson.addAttribute("vChatOrder", VChatOrder_Accept);
		vChatJson.addAttribute("sender", DorvitoService.USER_NAME);
		ChatManager.getInstance().sendVideoChat(vChatJson);
		for (int i = 0; i < acceptUsers.size(); i++) {
			createVideo(vChatID, acceptUsers.get(i));
		}
	}

	private void inviteMissed() {
		stopBellPlayer();
		String missUser = vChatJson.getString("chatUser");
		if(createUsers.size() > 0){
			for(int i = 0;i < createUsers.size();i++){
				missUser = Utils.StrRemoveEle(missUser, createUsers.get(i));
			}
		}
		if(!missUser.equals("")){
			String[] missUserArr = missUser.split(",");
			vChatJson.addAttribute("chatUser", Utils.StrRemoveEle(vChatJson.getString("chatUser"),DorvitoService.USER_NAME));
			vChatJson.addAttribute("missUser", missUser);
			vChatJson.addAttribute("vChatOrder", VChatOrder_InviteMissed);
			vChatJson.addAttribute("sender", DorvitoService.USER_NAME);
			ChatManager.getInstance().sendVideoChat(vChatJson);
			
			for(int i = 0;i < missUserArr.length;i++){
				String username = missUserArr[i];
				User user = UserDAO.getInstance().findByUsername(username);
				changeState(username, "长时间未接听",false,true);
				ToastUtil.showLongToast(Utils.getContext(), user.name +" 长时间未接听!");
			}
			
			if(createUsers.size() < 2){
				isSave = true;
				isFinish = true;
			}
		}
		handler.sendEmptyMessage(3);
	}
	
	// 拒绝视频
	private void refuseVideoChat() {
		vChatJson.addAttribute("chatUser", Utils.StrRemoveEle(vChatJson.getString("chatUser"),DorvitoService.USER_NAME));
		vChatJson.addAttribute("vChatOrder", VChatOrder_Refuse);
		vChatJson.addAttribute("sender", DorvitoService.USER_NAME);
		ChatManager.getInstance().sendVideoChat(vChatJson);
		isSave = true;
		isFinish = true;
	}

	// 结束视频
	private void cancelVideoChat() {
		vChatJson.addAttribute("chatUser", Utils.StrRemoveEle(vChatJson.getString("chatUser"),DorvitoService.USER_NAME));
		vChatJson.addAttribute("vChatOrder", VChatOrder_CancelVideoChat);
		vChatJson.addAttribute("sender", DorvitoService.USER_NAME);
		vChatJson.addAttribute("vChatTime", vChatTime);
		ChatManager.getInstance().sendVideoChat(vChatJson);
		isSave = true;
		isFinish = true;
	}

	// 取消邀请
	private void cancelInvite() {
		vChatJson.addAttribute("vChatOrder", VChatOrder_CancelInvite);
		vChatJson.addAttribute("sender", DorvitoService.USER_NAME);
		ChatManager.getInstance().sendVideoChat(vChatJson);
		isSave = true;
		isFinish = true;
	}

	// 意外断开
	private void accidentVideoChat() {
		vChatJson.addAttribute("chatUser", Utils.StrRemoveEle(vChatJson.getString("chatUser"),DorvitoService.USER_NAME));
		vChatJson.addAttribute("vChatOrder", VChatOrder_AccidentVideoChat);
		vChatJson.addAttribute("sender", DorvitoService.USER_NAME);
		vChatJson.addAttribute("vChatTime", vChatTime);
		ChatManager.getInstance().sendVideoChat(vChatJson);
		isSave = true;
		for (int i = 0; i < videos.size(); i++) {
			videos.get(i).exit();
		}
		videos.clear();
	}

	private void finishVideoChat() {
		for (int i = 0; i < videos.size(); i++) {
			videos.get(i).exit();
		}
		videos.clear();
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessage(3);
		isAccident = false;
		finish();
	}

	private BroadcastReceiver receiver;

	// 广播实例化、广播接收器注册
	private void registerReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_HEADSET_PLUG.equals(action)
						&& intent.hasExtra("state")) {
					int state = intent.getIntExtra("state", 0);
					if (state == 1) {// 插入耳机
						System.out.println("----------------插入耳机----------------------");
					} else if (state == 0) {// 拔出耳机
						System.out.println("----------------拔出耳机----------------------");
					}
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(Intent.ACTION_HEADSET_PLUG);// 当插拔耳机时发送该广播
		this.registerReceiver(receiver, mFilter);
	}

	// 事件通知处理
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventPub(Event event) {
		if (event.action.equals("action_video_chat_to_video_chat")) {
			BlJSON tmpJson = new BlJSON(event.data);
			
			if (tmpJson.getInt("vChatOrder") == VChatOrder_Invite && !initiator.equals(tmpJson.getString("initiator"))) {
				tmpJson.addAttribute("vChatOrder", VChatOrder_InVideoChat);
				tmpJson.addAttribute("sender", DorvitoService.USER_NAME);
				ChatManager.getInstance().sendVideoChat(tmpJson);
				return;
			}

			vChatJson = new BlJSON(event.data);
			initiator = vChatJson.getString("initiator");
			String sender = vChatJson.getString("sender");
			senderUser = UserDAO.getInstance().findByUsername(sender);
			vChatOrder = vChatJson.getInt("vChatOrder");
			chatUserArr = vChatJson.getString("chatUser").split(",");
			
			if (vChatOrder == VChatOrder_InviteMissed) {
				String missUser = vChatJson.getString("missUser");
				if(Arrays.asList(missUser.split(",")).contains(DorvitoService.USER_NAME)){
					ChatManager.getInstance().saveLocalMsg(chatName,vChatJson);
					finishVideoChat();
				}else{
					String[] missUsersArr = missUser.split(",");
					for(int i = 0;i < missUsersArr.length;i++){
						String username = missUsersArr[i];
						User user = UserDAO.getInstance().findByUsername(username);
						changeState(username, "长时间未接听",false,true);
						ToastUtil.showLongToast(Utils.getContext(), user.name +" 长时间未接听!");
					}
				}
			}

			if (vChatOrder == VChatOrder_Accept) {
				if (!DorvitoService.USER_NAME.equals(initiator) && videos.size() == 1) {
					acceptUsers.add(sender);
				} else {
					createVideo(vChatID, sender);
				}
				changeState(sender,"已接听",true,false);
			}

			if (vChatOrder == VChatOrder_CancelInvite) {// 取消邀请
				ToastUtil.showLongToast(Utils.getContext(),"聊天发起人 "+ senderUser.name + " 已取消!");
				ChatManager.getInstance().saveLocalMsg(chatName,vChatJson);
				finishVideoChat();
			}
			
			if (vChatOrder == VChatOrder_Refuse) {
				changeState(sender,"拒绝接听",false,true);
				ToastUtil.showLongToast(Utils.getContext(), senderUser.name + " 拒绝了邀请!");
				if (chatUserArr.length == 1) {
					ChatManager.getInstance().saveLocalMsg(chatName,vChatJson);
					finishVideoChat();
				}
			}
			if (vChatOrder == VChatOrder_InVideoChat) {
				changeState(sender,"聊天正忙",false,true);
				ToastUtil.showLongToast(Utils.getContext(), senderUser.name + " 正在聊天中!");
				if (chatUserArr.length == 1) {
					finishVideoChat();
				}
			}
			if (vChatOrder == VChatOrder_CancelVideoChat) {// 结束视频
				createUsers.remove(sender);
				if(!sender.equals(initiator)){
					changeState(sender,"已结束通话",false,true);
					ToastUtil.showLongToast(Utils.getContext(), senderUser.name + "已取消!");
					for(int i = 0;i < videos.size();i++){
						BlVideo video = videos.get(i);
						if(sender.equals(video.username)){
							video.exit();
							videos.remove(video);
						}
					}
					
					if(videos.size() == 1){
						finishVideoChat();
						ChatManager.getInstance().saveLocalMsg(chatName,vChatJson);
					}
					
				}else{
					ToastUtil.showLongToast(Utils.getContext(), "聊天发起人"+ senderUser.name + "已取消,将退出当前聊天!");
					ChatManager.getInstance().saveLocalMsg(chatName,vChatJson);
					finishVideoChat();
				}
			}
			if (vChatOrder == VChatOrder_AccidentVideoChat) {// 意外断开视频
				createUsers.remove(sender);
				if(!sender.equals(initiator)){
					changeState(sender,"链接已断开",false,true);
					ToastUtil.showLongToast(Utils.getContext(), senderUser.name + "链接已断开!");
					for(int i = 0;i < videos.size();i++){
						BlVideo video = videos.get(i);
						if(sender.equals(video.username)){
							video.exit();
							videos.remove(video);
						}
					}
					
					if(videos.size() == 1){
					    ChatManager.getInstance().saveLocalMsg(chatName,vChatJson);
					    finishVideoChat();
					}
					
				}else{
					ToastUtil.showLongToast(Utils.getContext(), "聊天发起人"+ senderUser.name + "链接已断开,将退出当前聊天!");
					ChatManager.getInstance().saveLocalMsg(chatName,vChatJson);
					finishVideoChat();
				}
				
			}
		}

		if (event.action.equals("action_stop_bell_player_on_video_chat")) {
			stopBellPlayer();
		}

		if (event.action.equals("action_send_video_chat_order_suss")) {
			if (isSave) {
				isSave = false;
				ChatManager.getInstance().saveLocalMsg(chatName,vChatJson);
			}
			
			if (isFinish) {
				isFinish = false;
				finishVideoChat();
			}
		}

	}
	
	private void changeState(String username,String state,boolean isShowTime,boolean removeUser){
		for(int i = 0;i < mCallUserList.size();i++){
			CallUserUI call_user = mCallUserList.get(i);
			if(call_user.username.equals(username)){
				call_user.tv_state.setText(state);
				call_user.isShowTime = isShowTime;
				if(removeUser){
					ll_title.removeView(call_user);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().finishActivity(this);
		EventBus.getDefault().unregister(this);
		unregisterReceiver(receiver);
		stopBellPlayer();
		for (int i = 0; i < videos.size(); i++) {
			videos.get(i).exit();
		}
		videos.clear();
		// 非正常结束时发送意外断开信息
		if (isAccident) {
			accidentVideoChat();
		}
		
		MainActivity.VideoChat_Opened = false;
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setMicrophoneMute(false); 
		audioManager.setSpeakerphoneOn(false);
		onDestroyManager();
		super.onDestroy();
	}

	/* 接近传感器 */
	private void initAudioManager() {
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_RINGTONE);
		audioManager.setSpeakerphoneOn(true);
		_sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		localPowerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
		localWakeLock = this.localPowerManager.newWakeLock(32,"MyPower");
		audioManager.setMicrophoneMute(false); 
		audioManager.setSpeakerphoneOn(false);
	}

	protected void onResume() {
		super.onResume();
		_sensorManager.registerListener(this, this.mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
	}

	protected void onPause() {
		super.onPause();
		_sensorManager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event) {
		if(!isBelling){
		float[] values = event.values;
		if (values == null) {
			return;
		}
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY){
			if (values[0] == 0.0D) {
				audioManager.setSpeakerphoneOn(false);
				if (!this.localWakeLock.isHeld()) {
					this.localWakeLock.acquire();
				}
			} else {
				if (this.isFirstSetSpeaker) {
					this.isFirstSetSpeaker = false;
					this.localWakeLock.acquire();
				}else{
					if(this.isSperkerOn){
						audioManager.setSpeakerphoneOn(true);
					}
					if (!this.localWakeLock.isHeld()) {
						this.localWakeLock.setReferenceCounted(false);
						this.localWakeLock.release();
					}
				}
				
			}
		}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * 
	 * 退出清场 处理
	 */
	public void onDestroyManager() {
		if (this._sensorManager != null) {
			if (this.localWakeLock.isHeld()) {
				this.localWakeLock.release();
			}
			this.localWakeLock = null;
		}
	}

	private synchronized void setSpeakerPhoneOn(boolean isSpeaker) {
		audioManager.setSpeakerphoneOn(isSpeaker);
	}

}
