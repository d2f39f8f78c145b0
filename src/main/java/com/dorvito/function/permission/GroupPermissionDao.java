/*
 * Stores and loads the current user's message-permission flags for chatType 4 in
 * group_msg_permission. The row shape matches CenterPermissionDao's plus an inside column. One
 * lazily built instance keeps a writable database from DBHelper. add writes an item with replace,
 * and getMsgPermission reads back the row for DorvitoService.USER_NAME. Both permission checkers
 * call getMsgPermission each time they run.
 */
package com.dorvito.function.permission;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvito.helper.DBHelper;
import com.dorvito.main.model.MsgPermissionItem;
import com.dorvito.service.DorvitoService;

public class GroupPermissionDao {

	/**
	 * volatile plus the second null check inside the LOCK block limits lazy creation to one
	 * instance across threads.
	 */
	public static volatile GroupPermissionDao mInstance = null;
	private static final String LOCK = new String();

	private SQLiteDatabase db;
	private DBHelper helper;
	
	private GroupPermissionDao() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static GroupPermissionDao getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new GroupPermissionDao();
				}
			}
		}
		return mInstance;
	}
	
	public void add(MsgPermissionItem item) {
		ContentValues values = new ContentValues();
    	values.put("username", item.username);
    	values.put("text", item.text);
    	values.put("goal", item.goal);
    	values.put("happy", item.happy);
    	values.put("plan", item.plan);
    	values.put("abo", item.abo12);
    	values.put("result", item.result);
    	values.put("thinking", item.thinking);
    	values.put("img", item.img);
    	values.put("voice", item.voice);
    	values.put("img_text", item.img_text);
    	values.put("forward", item.forward);
    	values.put("del_chat", item.del_chat);
    	values.put("see_info", item.see_info);
    	values.put("inside", item.inside);
    	values.put("sport", item.sport);
    	values.put("vchat_voice", item.vchat_voice);
    	values.put("vchat_video", item.vchat_video);
    	values.put("family", item.family);
    	values.put("water", item.water);
    	values.put("earth", item.earth);
    	values.put("space", item.space);
    	values.put("learn", item.learn);
    	values.put("quiet", item.quiet);
    	values.put("meditation", item.meditation);
    	values.put("sendfile", item.sendfile);
    	// replace deletes any row that clashes on a unique constraint before inserting, so
    	// repeated adds update that row instead of failing.
    	db.replace("group_msg_permission", "", values);
	}
	
	public MsgPermissionItem getMsgPermission() {
		MsgPermissionItem item = new MsgPermissionItem();
		String sql = "select * from group_msg_permission where username = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{DorvitoService.USER_NAME});
		// This loops, so if several rows match, the fields end with the last row's values. No
		// match returns the fresh item. Columns are read by position, so the table's column order
		// must match these indexes.
		while (cursor.moveToNext()) {
			item.id = cursor.getInt(0);
			item.username = cursor.getString(1);
			item.text = cursor.getInt(2);
			item.goal = cursor.getInt(3);
			item.happy = cursor.getInt(4);
			item.plan = cursor.getInt(5);
			item.abo12 = cursor.getInt(6);
			item.result = cursor.getInt(7);
			item.thinking = cursor.getInt(8);
			item.img = cursor.getInt(9);
			item.voice = cursor.getInt(10);
			item.img_text = cursor.getInt(11);
			item.forward = cursor.getInt(12);
			item.del_chat = cursor.getInt(13);
			item.see_info = cursor.getInt(14);
			item.inside = cursor.getInt(15);
			item.sport = cursor.getInt(16);
			item.vchat_voice = cursor.getInt(17);
			item.vchat_video = cursor.getInt(18);
			item.family = cursor.getInt(19);
			item.water = cursor.getInt(20);
			item.earth = cursor.getInt(21);
			item.space = cursor.getInt(22);
			item.learn = cursor.getInt(23);
			item.sendfile = cursor.getInt(24);
			item.quiet = cursor.getInt(27);
			item.meditation = cursor.getInt(28);
		}
		cursor.close();
		return item;
	}
}
