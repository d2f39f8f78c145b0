/*
 * Builds and versions the app's local SQLite schema and hands out one shared helper. The CREATE
 * TABLE strings are run together by onCreate, and onUpgrade reruns them before dropping and
 * rebuilding nine tables for databases older than version 61. The file name comes from the static
 * DB_NAME, which setDBName must set before a helper is built, because the constructor reads it
 * once. closeDB clears the static mInstance fields of the DAO classes, then closes and forgets the
 * singleton, so a later getInstance builds a helper against whatever DB_NAME is current then.
 */
package com.dorvito.helper;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvito.util.Utils;

public class DBHelper extends SQLiteOpenHelper {

	
	/**
	 * volatile so that a thread seeing a non-null value in the unlocked check of getInstance also
	 * sees a fully constructed helper.
	 */
	private static volatile DBHelper instance;

	private static final Object LOCK = new Object();
	/**
	 * Prefix joined in front of every name passed to setDBName.
	 */
	private static String bolaawDB = "dorvito_";
	/**
	 * Public and mutable; assigning it directly skips the prefix that setDBName adds.
	 */
	public static String DB_NAME = "";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion on
	 * the next open; the block in onUpgrade compares against the literal 61, so it keeps running
	 * for any database below 61 whatever this value becomes.
	 */
	private final static int DB_VERSION = 61; // Must be 1 or higher

	/**
	 * Each name constant below must equal the table name in its CREATE string; HL_GALLERY and
	 * GROUP_MSG_PERMISSION do not use the tb_ prefix the others share.
	 */
	public static final String HL_GALLERY = "t_gallery";
	
	// user
	public static final String HAPPYVALUE = "tb_happy_value"; // 幸福感
	public static final String YYXL = "tb_yyxl"; // 因因相链
	public static final String GOAL = "tb_goal"; // 目标
	public static final String THINKING = "tb_thinking"; // 心得
	public static final String TODO = "tb_todo"; // 待办事项
	public static final String ABO = "tb_abo";
	public static final String USER = "tb_user"; // 个人信息
	public static final String HAPPYBASE = "tb_happy_base";		// 幸福感理论底表
	public static final String RESULTS = "tb_results";		// 目标成果

	//note
	public static final String IC_NOTE = "tb_ic_note";
	public static final String INSIDE_NOTE = "tb_inside_note";
	//media
	public static final String VIDEO_LIST = "tb_video_list";
	public static final String ADV_LIST = "tb_adv_list";
	public static final String MEDIA_LIST = "tb_media_list";
	// chat
	public static final String ROOM = "tb_room"; // Room房间表
	public static final String MEMBER = "tb_member"; // Room房间的成员表
	public static final String FRIEND = "tb_friend"; // 好友表
	public static final String GROUP_MSG_PERMISSION = "group_msg_permission"; // group消息权限表
	public static final String CENTER_MSG_PERMISSION = "tb_center_msg_permission"; // 个人中心显示内容
	public static final String SINGE_MSG_PERMISSION = "tb_singe_msg_permission"; // single显示内容
	public static final String MSG = "tb_msg";// chat表

	public static final String MODULE = "tb_module";		// 模块信息

	public static final String TTD_TEAM = "tb_ttd_team";		// TTD的team信息
	public static final String TTD_TODO = "tb_ttd_todo";		// TDD todo list信息

	
	//判断波啦啊是否领取
	public static final String HL_BOLAAW_PERMISSION = "tb_bolaaw_permission"; // 波啦啊领取权限

	// chat表
	private static String msg = "CREATE TABLE  IF NOT EXISTS tb_msg("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "chatType INTEGER,chatName text,username text , nickname text , head text ,msg text,sendDate text,inOrOut INTEGER,whos text,i_filed INTEGER,t_field text, flag INTEGER, msgType INTEGER,message_id text UNIQUE)";

	/**
	 * photo_id is UNIQUE, so a second insert with the same photo id fails with a constraint error
	 * unless the caller picks a conflict rule.
	 */
	private String hlGallery = "CREATE TABLE  IF NOT EXISTS t_gallery("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "username text,photo_id text UNIQUE,title text,content text,filePath text,time text,photo_type text,angle text,mirrorX text,mirrorY text,diskPath text,delFiles text,oldPhotoID text,state text)";

	/**
	 * Only hv_id is UNIQUE, so one username may own many happiness rows.
	 */
	private String happyvalue = "CREATE TABLE  IF NOT EXISTS tb_happy_value("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "hv_id INTEGER UNIQUE,username text,person text,family text,friend text,help text,money text,hobby text,value text,time text,flag INTEGER)";
	private String yyxl = "CREATE TABLE  IF NOT EXISTS tb_yyxl("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "yx_id INTEGER UNIQUE,username text,meaning text,efficiency text,time text,flag INTEGER)";
	/**
	 * Unlike tb_happy_value, username is UNIQUE here, so each user has at most one base row.
	 */
	private String happybase = "CREATE TABLE  IF NOT EXISTS tb_happy_base("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "hb_id INTEGER UNIQUE,username text UNIQUE,person text,family text,friend text,help text,money text,hobby text,time text,flag INTEGER)";
	/**
	 * tb_goal, tb_thinking, tb_todo and tb_abo share this layout: a UNIQUE text id, flag, token
	 * and camel-case createTime; all four are rebuilt empty by onUpgrade.
	 */
	private String goal = "CREATE TABLE  IF NOT EXISTS tb_goal("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "goal_id text UNIQUE,username text,content text,time text,flag INTEGER,token text,createTime text)";
	private String thinking = "CREATE TABLE  IF NOT EXISTS tb_thinking("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "thinking_id text UNIQUE,username text,content text,time text,flag INTEGER,token text,createTime text)";
	private String todo = "CREATE TABLE  IF NOT EXISTS tb_todo("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "todo_id text UNIQUE,username text,content text,time text,flag INTEGER,token text,createTime text)";
	private String abo = "CREATE TABLE  IF NOT EXISTS tb_abo("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "abo_id text UNIQUE,username text,content text,time text,flag INTEGER,token text,createTime text)";
	/**
	 * tb_results, tb_ic_note and tb_inside_note use snake-case create_time and edit_time plus an
	 * action column, unlike the four tables above.
	 */
	private String result = "CREATE TABLE  IF NOT EXISTS tb_results("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "result_id text UNIQUE,username text,content text,action text,flag INTEGER,token text,create_time text,edit_time text)";

	//ic note
	private String ic_note = "CREATE TABLE  IF NOT EXISTS tb_ic_note("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "ic_note_id text UNIQUE,username text,content text,author text,action text,flag INTEGER,token text,create_time text,edit_time text)";
	// inside note
	private String inside_note = "CREATE TABLE  IF NOT EXISTS tb_inside_note("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "inside_note_id text UNIQUE,username text,content text,author text,action text,flag INTEGER,token text,create_time text,edit_time text)";


	/**
	 * sharing_id is UNIQUE; play, flag, length and start_index are stored as integers.
	 */
	private String video_list = "CREATE TABLE  IF NOT EXISTS tb_video_list("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "sharing_id text UNIQUE,title text,content text,img text,video text,time text,play INTEGER,flag INTEGER,length INTEGER,start_index INTEGER)";

	/**
	 * adv_id is an INTEGER and UNIQUE, so each advert id is stored once.
	 */
	private String adv_list = "CREATE TABLE  IF NOT EXISTS tb_adv_list("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "adv_id INTEGER UNIQUE,type text,title text, content text, path text, website text, time text)";
	private String media_list = "CREATE TABLE  IF NOT EXISTS tb_media_list("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "media_id text UNIQUE,media_name text,media_type text,media_format text,media_url text,local_path text,img_path text,media_total_time text,create_time text)";


	/**
	 * plate is UNIQUE, so each plate has one begin_time/end_time window stored as integers.
	 */
	private String create_table_bolaaw_persion = "CREATE TABLE  IF NOT EXISTS tb_bolaaw_permission("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "plate text UNIQUE,begin_time INTEGER,end_time INTEGER)";

	/**
	 * module is UNIQUE across the whole table, not per username, so one module name cannot be
	 * stored for two different users.
	 */
	private String module = "CREATE TABLE  IF NOT EXISTS tb_module("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "username text,module text UNIQUE)";

	/**
	 * roomName is the UNIQUE key; roomId and roomJid carry no constraint.
	 */
	private String room = "CREATE TABLE  IF NOT EXISTS tb_room("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "roomName text UNIQUE,chatType text,naturalName text,roomId text,roomJid text,roomAvatar text,manager text)";

	/**
	 * No column is UNIQUE, so the same username can be stored twice for one room; share_story has
	 * no declared type, which SQLite accepts as a column without type affinity.
	 */
	private String member = "CREATE TABLE  IF NOT EXISTS tb_member("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "roomName text,roomID text,username text,nickname text,avatar text,can_chat text,send_video text,hide_in_member text,can_see_info text,close_info text,can_see_abo text,close_abo text,share_story,create_time text)";
	/**
	 * friend_id is the UNIQUE key; the see_ and can_ columns are stored as text.
	 */
	private String friend = "CREATE TABLE  IF NOT EXISTS tb_friend("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "friend_id text UNIQUE,username text,friend text,friend_name text,hide_friend text,can_chat text,send_video text,see_him text,see_target text,see_happy text,see_plan text,see_abo text,see_result text,see_thinking text,close_me text,ic_note text,inside_note text,create_time text)";

	/**
	 * username is UNIQUE, giving one profile row per user; the many coded profile fields are
	 * stored as Integer.
	 */
	private String user = "CREATE TABLE IF NOT EXISTS tb_user ("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "username text UNIQUE,name text,frist_name text,last_name text,sex Integer,born text,marital Integer,city Integer,"
			+ "mobile text,email text,avatar text,intro text,height Integer,weight Integer,origin Integer,nation Integer,"
			+ "constellation Integer,address text,roleid Integer,centerid Integer,level Integer,salary Integer,education Integer,"
			+ "profession Integer,house Integer,car Integer,isSmoke Integer,isDrink Integer,howMarital Integer,isChildren Integer,"
			+ "wantChildren Integer,happyValue text,viptime text,groupid Integer,insideid Integer,goal text,character Integer,country Integer,"
			+ "shape Integer,sport Integer,born_address Integer,whatdo text, locked Integer,closeInfo Integer,movie text,music text,id_card_num text,"
			+ "houseword Integer,pet Integer,temper Integer,score Integer,create_time text,edit_time text)";

	/**
	 * One row per username with one INTEGER per feature; the column list matches
	 * tb_singe_msg_permission exactly.
	 */
	private String center_msg_permission = "CREATE TABLE  IF NOT EXISTS tb_center_msg_permission("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "username text UNIQUE,"
			+ "text INTEGER,"
			+ "goal INTEGER,"
			+ "happy INTEGER,"
			+ "plan INTEGER,"
			+ "abo INTEGER,"
			+ "result INTEGER,"
			+ "thinking INTEGER,"
			+ "img INTEGER,"
			+ "voice INTEGER,"
			+ "img_text INTEGER,"
			+ "forward INTEGER, "
			+ "del_chat INTEGER,"
			+ "see_info INTEGER,"
			+ "sport INTEGER,"
			+ "vchat_voice INTEGER,"
			+ "vchat_video INTEGER,"
			+ "family INTEGER,"
			+ "water INTEGER,"
			+ "earth INTEGER,"
			+ "space INTEGER,"
			+ "learn INTEGER,"
			+ "sendfile INTEGER,"
			+ "media INTEGER,"
			+ "lecture INTEGER,"
			+ "quiet INTEGER,"
			+ "meditation INTEGER"
			+ ")";

	/**
	 * Differs from the center and single tables by an extra inside column after see_info, so code
	 * sharing column lists across the three tables must allow for it.
	 */
	private String group_msg_permission = "CREATE TABLE  IF NOT EXISTS group_msg_permission("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "username text UNIQUE,"
			+ "text INTEGER,"
			+ "goal INTEGER,"
			+ "happy INTEGER,"
			+ "plan INTEGER,"
			+ "abo INTEGER,"
			+ "result INTEGER,"
			+ "thinking INTEGER,"
			+ "img INTEGER,"
			+ "voice INTEGER,"
			+ "img_text INTEGER,"
			+ "forward INTEGER, "
			+ "del_chat INTEGER,"
			+ "see_info INTEGER,"
			+ "inside INTEGER,"
			+ "sport INTEGER,"
			+ "vchat_voice INTEGER,"
			+ "vchat_video INTEGER,"
			+ "family INTEGER,"
			+ "water INTEGER,"
			+ "earth INTEGER,"
			+ "space INTEGER,"
			+ "learn INTEGER,"
			+ "sendfile INTEGER,"
			+ "media INTEGER,"
			+ "lecture INTEGER,"
			+ "quiet INTEGER,"
			+ "meditation INTEGER"
			+ ")";

	/**
	 * Same columns, in the same order, as tb_center_msg_permission.
	 */
	private String singe_msg_permission = "CREATE TABLE  IF NOT EXISTS tb_singe_msg_permission("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "username text UNIQUE,"
			+ "text INTEGER,"
			+ "goal INTEGER,"
			+ "happy INTEGER,"
			+ "plan INTEGER,"
			+ "abo INTEGER,"
			+ "result INTEGER,"
			+ "thinking INTEGER,"
			+ "img INTEGER,"
			+ "voice INTEGER,"
			+ "img_text INTEGER,"
			+ "forward INTEGER, "
			+ "del_chat INTEGER,"
			+ "see_info INTEGER,"
			+ "sport INTEGER,"
			+ "vchat_voice INTEGER,"
			+ "vchat_video INTEGER,"
			+ "family INTEGER,"
			+ "water INTEGER,"
			+ "earth INTEGER,"
			+ "space INTEGER,"
			+ "learn INTEGER,"
			+ "sendfile INTEGER,"
			+ "media INTEGER,"
			+ "lecture INTEGER,"
			+ "quiet INTEGER,"
			+ "meditation INTEGER"
			+ ")";


	/**
	 * team_id is not UNIQUE here, so repeated inserts of one team create duplicate rows.
	 */
	private String ttd_team = "CREATE TABLE  IF NOT EXISTS tb_ttd_team("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "team_id INTEGER,team_name text,username text,create_user text,share_user text,share_group text,edit_user text,flag INTEGER,read INTEGER,state INTEGER,token text,create_time text,edit_time text,refresh_time text)";

	//ttd的信息
	private String ttd_todo = "CREATE TABLE  IF NOT EXISTS tb_ttd_todo("
			+ " id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "todo_id text,team_id INTEGER,username text,create_user text,content text,open_user text,edit_user text,flag INTEGER,read INTEGER,state INTEGER,token text,create_time text,edit_time text,refresh_time text)";




	/**
	 * Builds the helper lazily on first call; DB_NAME must already be set, since the constructor
	 * reads it.
	 */
	public static DBHelper getInstance() {

		if (instance == null) {
			synchronized (LOCK) {
				// Checked again under LOCK because another thread may have built the helper while
				// this one waited for the lock.
				if (instance == null) {
					instance = new DBHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * Each call makes an independent helper; DBManager builds its own this way instead of using
	 * getInstance.
	 */
	public DBHelper() {
		super(Utils.getContext(), DB_NAME, null, DB_VERSION);
	}


	
	/**
	 * Clears the DAO singletons before closing, then drops the helper itself.
	 */
	public void closeDB(){
		// 单例
		com.dorvito.function.chat.dao.ChatMsgDAO.mInstance = null;
		com.dorvito.main.dao.GalleryDAO.mInstance = null;
	
		com.dorvito.function.abo.AboDAO.mInstance =null;
		com.dorvito.function.results.ResultsDao.mInstance =null;
		com.dorvito.function.goal.GoalDAO.mInstance = null;
		com.dorvito.function.happy.HappyDAO.mInstance = null;
		com.dorvito.function.planning.PlanDAO.mInstance = null;
		com.dorvito.function.sharing.SharingDAO.mInstance = null;
		com.dorvito.function.thinking.ThinkingDAO.mInstance = null;
		com.dorvito.main.dao.UserDAO.mInstance = null;
		com.dorvito.function.permission.PermissionDao.mInstance = null;
		com.dorvito.function.permission.CenterPermissionDao.mInstance = null;
		com.dorvito.function.permission.GroupPermissionDao.mInstance = null;
		com.dorvito.function.permission.SingePermissionDao.mInstance = null;
		com.dorvito.function.chat.dao.RoomDAO.mInstance = null;
		com.dorvito.function.chat.dao.MemberDAO.mInstance = null;
		com.dorvito.function.chat.dao.FriendDAO.mInstance = null;
		com.dorvito.function.player.MediaDAO.mInstance = null;
		com.dorvito.function.TeamTodo.TTDDao.mInstance = null;
		com.dorvito.function.IcNote.IcNoteDAO.mInstance = null;
		com.dorvito.function.InsideNote.InsideNoteDAO.mInstance = null;

		// instance is used without a null check, so getInstance must have run since the last
		// closeDB.
		instance.close();
		// Cleared so the next getInstance opens a new helper with the current DB_NAME, e.g. after
		// setDBName switches to another file.
		instance = null;
	}

	/**
	 * Runs on a brand-new file; every statement uses IF NOT EXISTS, which lets onUpgrade call it
	 * on an existing database to add missing tables without touching present ones.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(hlGallery);
		db.execSQL(happyvalue);
		db.execSQL(happybase);
		db.execSQL(yyxl);
		db.execSQL(msg);
		db.execSQL(goal);
		db.execSQL(thinking);
		db.execSQL(todo);
		db.execSQL(abo);
		db.execSQL(video_list);
		db.execSQL(adv_list);
		db.execSQL(media_list);
		db.execSQL(room);
		db.execSQL(member);
		db.execSQL(friend);
		db.execSQL(create_table_bolaaw_persion);
		db.execSQL(user);
		db.execSQL(module);
		db.execSQL(result);
		db.execSQL(group_msg_permission);
		db.execSQL(center_msg_permission);
		db.execSQL(singe_msg_permission);
		db.execSQL(ttd_team);
		db.execSQL(ttd_todo);

		db.execSQL(ic_note);
		db.execSQL(inside_note);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Creates any table absent from the old file first. Example, stored version 60: missing
		// tables are added, then the nine tables below are dropped and recreated empty, losing
		// their rows; other existing tables keep rows and old columns, since CREATE IF NOT EXISTS
		// never alters a table.
		onCreate(db);
		// Recreate the tables whose schema changed before the current version
		if (oldVersion < 61) {
			db.execSQL("drop table IF EXISTS tb_goal");
			db.execSQL(goal);
			db.execSQL("drop table IF EXISTS tb_todo");
			db.execSQL(todo);
			db.execSQL("drop table IF EXISTS tb_abo");
			db.execSQL(abo);
			db.execSQL("drop table IF EXISTS tb_thinking");
			db.execSQL(thinking);
			db.execSQL("drop table IF EXISTS tb_results");
			db.execSQL(result);
			db.execSQL("drop table IF EXISTS tb_ic_note");
			db.execSQL(ic_note);
			db.execSQL("drop table IF EXISTS tb_inside_note");
			db.execSQL(inside_note);
			db.execSQL("drop table IF EXISTS tb_ttd_team");
			db.execSQL(ttd_team);
			db.execSQL("drop table IF EXISTS tb_ttd_todo");
			db.execSQL(ttd_todo);
		}
	}

	/**
	 * Prefixes the given name, e.g. "42" becomes "dorvito_42". Only helpers built afterwards use
	 * it.
	 */
	public static void setDBName(String name) {
		// Does not affect an already open singleton; switching files needs closeDB followed by
		// getInstance.
		DB_NAME =bolaawDB+name;
	}

	public static String getDB_NAME() {
		return DB_NAME;
	}
}
