/*
 * Holds application-wide values in static fields: server URLs, timing intervals, preference keys,
 * text-state codes, broadcast action names, and mutable session state that any class reads and
 * writes directly. The path fields are computed once, when the class is first loaded, from Utils
 * and BolaawApplication. Only getNowTime and setNowTime have behaviour: they keep an offset
 * between local and server clocks in interval.
 */
package com.dorvito.constant;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Environment;

import com.dorvito.main.model.User;
import com.dorvito.util.Utils;

/**
 * 
 * 常量类，通用静态变量都在这里注册
 */
@SuppressLint("SdCardPath")
public class Const {

	/** 退出房间url **/
	public static final String URL_EXIT_ROOM = "http://app.chatserver.example:9090/plugins/xmppservice/exitroom";
	/** 判断是否有房间url **/
	public static final String URL_EXIST_ROOM = "http://app.chatserver.example:9090/plugins/xmppservice/existroom";
	/** 获取同地域用户的url **/
	public static final String URL_GET_ADR = "http://app.chatserver.example:9090/plugins/xmppservice/getadr";
	
	/**
	 * 1000 * 30 is 30000 ms, that is 30 seconds.
	 */
	public static final int ADR_UPDATE_TIME = 1000 * 30;
	/** 更新好友消息的时间 **/
	public static final int UPDATE_TIME = 1000 * 60;

	/** 素材服务器地址 */
	public static final String SERVER_FILE_URL = "http://app.chatserver.example/OffLineFiles/";
	/** 聊天图片发送地址 */
	public static final String SERVER_IMG_URL = "http://app.chatserver.example/images";
	/** 音频上传地址 */
	public static final String SERVER_VOICE_URL = "http://app.chatserver.example";
	/**
	 * Names the preferences file that BolaawApplication.onCreate opens in private mode. Because
	 * this is a compile-time constant, reading it there does not load Const.
	 */
	public static final String SHARED_PREFERENCES = "openfile";

	/** 0 默认，1 新增，2 编辑，3 删除，4 从网络添加或编辑，5 临时，6 完成，21 分享给用户的编辑，22 分享给群的编辑 */
	public static final int TEXT_FLAG_DEFALT = 0;
	/**
	 * The codes are compared by value, so they must keep the numbers listed in the comment above,
	 * including the jump from 6 to 21 and 22.
	 */
	public static final int TEXT_FLAG_ADD = 1;
	public static final int TEXT_FLAG_EDIT = 2;
	public static final int TEXT_FLAG_DEL = 3;
	public static final int TEXT_FLAG_NetAddOrEdit = 4;
	public static final int TEXT_FLAG_TEMP = 5;
	public static final int TEXT_FLAG_FINISH = 6;
	public static final int TEXT_FLAG_EDIT_SHARE_USER = 21;
	public static final int TEXT_FLAG_EDIT_SHARE_GROUP = 22;

	/** 登录账号 **/
	public static final String LOGIN_ACCOUNT = "account";
	/** 登录密码 **/
	public static final String LOGIN_PWD = "pwd";
	/** 临时登录账号 **/
	public static final String TMP_LOGIN_ACCOUNT = "tmp_account";
	/** 自动登录账号 **/
	public static final String LOGIN_CHECK = "check";
	/** 关闭账户 在其他设备上登录 **/
	public static final String ACCOUNT_OTHER_LOGIN = "account_other_login";

	/** 用户信息 **/
	public static User blUser;

	/** 心情值 **/
	public static String happyvalue;
	/** 人格标识 **/
	public static String hbPerson;
	/** 家庭标识 **/
	public static String hbFamily;
	/** 朋友标识 **/
	public static String hbFriend;
	/** 爱慕标识 **/
	public static String hbHobby;
	/** 物价标识 **/
	public static String hbMoney;
	/** 助人标识 **/
	public static String hbHelp;
	/** 人格 **/
	public static String hvPerson;
	/** 家庭 **/
	public static String hvFamily;
	/** 朋友 **/
	public static String hvFriend;
	/** 爱慕 **/
	public static String hvHobby;
	/** 物价 **/
	public static String hvMoney;
	/** 助人 **/
	public static String hvHelp;
	/**
	 * Plain mutable statics with no accessor; they keep these starting values until other code
	 * assigns them.
	 */
	public static boolean isTestVersion = false;
	public static int Temp_Version = 1010;
	public static String TEST = "";
	public static String DATING_ID = "";
	public static String TMP_USER_NAME = "";
	public static String PWD = "";
	public static long interval = 0;
	/** 口令分隔符 **/
	public static String MARK = "§";
	/**
	 * Concatenated once at class load, giving "Bolaaw§:MoveChess". Changing MARK later does not
	 * change ChessMark.
	 */
	public static String ChessMark = "Bolaaw" + MARK + ":MoveChess";
	public static boolean isLogin = false;

	/**
	 * Intent action strings; a sender and receiver match only when they use the identical string.
	 */
	public static final String ACTION_UP_USER_DATA = "com.android.bolaaw.up_user_data";
	public static final String ACTION_UP_HAPPY_DATA = "com.android.bolaaw.up_happy_data";

	public static Bitmap caBitmap = null;

	public static boolean IS_DEBUG = true;

	/**
	 * Evaluated once, during class initialisation, so later changes to the storage location are
	 * not picked up.
	 */
	public static final String PATH = Utils.getInstance().getExtPath() + "/"
			+ Utils.getPackegeName() + "/images";
	/**
	 * Reads BolaawApplication.getContext() when Const is first loaded, and that value is null
	 * until Application.onCreate assigns mContext.
	 */
	public static final String FILE_PATH = Utils.getInstance().getFilesPath(
			BolaawApplication.getContext());
	public static final String SAVE_IMG_PATH = Environment
			.getExternalStorageDirectory().toString();
	/** sounds录音文件夹 **/
	public static final String SAVE_SOUND_PATH = FILE_PATH + "/sounds";

	/**
	 * Kept as the string "0", not a number, until code assigns them.
	 */
	public static String meaning = "0";
	public static String efficiency = "0";

	public static boolean loginSuc = false;

	/** 数据是否同步 **/
	public static boolean isSyning = false;
	/** 图片缓存是否在同步 **/
	public static boolean isImgSyning = false;
	/**  第一次离线信息ID **/
	public static String lastOffLineMsgID = "";
	/**  是否调用获取离线信息接口 **/
	public static boolean isOffLining = false;
	/**  是否正在获取离线信息 **/
	public static boolean isGetingOffMsg = false;
	/**  是否正在验证漏的信息 **/
	public static boolean openCheckMsgID = false;
	/**
	 * A counter that starts at 0 and is changed by whatever code uses it.
	 */
	public static int newMsgNum = 0;
	public static boolean isGetMSG = false;
	/**  判断自己是否为发送方 **/
	public static boolean isSender = false;
	public static boolean canJoinRoom = true;
	
	public static boolean canSynStroy = true;
	
	/**是否第一次登录**/
	public static boolean isFirstLogin = true;
	
	/**是否清空缓存**/
	public static boolean isClearCached = false;

	/** 消息角标 **/
	public static int score = 0;
	/**  掌声和鲜花角标 **/
	public static int score_add_friend = 0;
	
	//漏消息的时间
	public static long leak_msg_time = 0L;
	/**
	 * A millisecond value that starts at 0L, alongside leak_msg_time.
	 */
	public static long leak_msg_time_tmp = 0L;
	//漏msgid的次数
	public static int leak_msgid_num = 0;
	
	/** 获取到离线信息的总条数 **/
	public static int offline_msg_num = 0;
	
	public static int storyPosition = 0;
	
	public static boolean isConnectListener = false;
	
	public static String hasMobile;
	public static String hasEmail;
	
	/**推送文件名**/
	public static String PUSH_FILE_NAME = "BolaawPushFileName";
	/**令牌文件名**/
	public static String TOKEN_FILE_NAME = "BolaawTokenFileName";
	/**通知联系人更新个人简介**/
	public static String ACTION_UPDATE_USERINFO = "action_update_userinfo";
	
	/**
	 * Subtracts the stored offset from local time. With interval 0, the default, it returns plain
	 * local time.
	 */
	public static long getNowTime() {
		return System.currentTimeMillis() - interval;
	}

	/**
	 * Stores local minus server time. For example, local 1000500 and server 1000000 give interval
	 * 500, so a later local reading of 1002500 makes getNowTime return 1002000.
	 */
	public static void setNowTime(long net_now_time) {
		long local_now_time = System.currentTimeMillis();
		interval = local_now_time - net_now_time;
	}

	// ---------TeamToDo临时定义的action----------

	public static String TTD_UPDATE_TEAMTODO_ACTION = "ttd_update_teamtodo_action";

	/**
	 * The TeamToDo action names are non-final, so any class can reassign them, unlike the final
	 * actions above.
	 */
	public static String TTD_NEW_TODO_ACTIVITY_ACTION = "ttd_new_todo_activity_action";

	public static String TTD_TODO_ACTIVITY_ACTION = "ttd_todo_activity_action";

	public static String TTD_TEAM_ACTIVITY_ACTION = "ttd_team_activity_action";

	// ---------TeamToDo临时定义的action----------

}
