/*
 * Stores and loads one user's message-permission flags in the SQLite table tb_singe_msg_permission
 * through one shared instance. That instance opens a writable database from DBHelper once and
 * keeps it for all calls. add writes every flag of a MsgPermissionItem as a row, and
 * getMsgPermission reads the row for DorvitoService.USER_NAME back into a new item by column
 * position.
 */
package com.dorvito.function.permission;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvito.helper.DBHelper;
import com.dorvito.main.model.MsgPermissionItem;
import com.dorvito.service.DorvitoService;

public class SingePermissionDao {

	/**
	 * Volatile so that a thread which skips the lock in getInstance sees a fully built instance.
	 */
	public volatile static SingePermissionDao mInstance = null;
	private static final String LOCK = new String();
	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	private SingePermissionDao() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * Double-checked locking: the unlocked check avoids synchronizing after the first call, and
	 * the second check inside the lock stops two racing threads from each building an instance.
	 */
	public static SingePermissionDao getInstance() {
		if (null == mInstance) {
			synchronized (LOCK) {
				if (null == mInstance) {
					mInstance = new SingePermissionDao();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Uses SQLiteDatabase.replace, so a row that clashes with a unique constraint of the table is
	 * deleted and this one is inserted in its place; the item's id is not put into the values, and
	 * abo12 is stored under the column name abo.
	 */
	public void add(MsgPermissionItem temp) {

		ContentValues values = new ContentValues();
		values.put("username", temp.username);
		values.put("text", temp.text);
		values.put("goal", temp.goal);
		values.put("happy", temp.happy);
		values.put("plan", temp.plan);
		values.put("abo", temp.abo12);
		values.put("result", temp.result);
		values.put("thinking", temp.thinking);
		values.put("img", temp.img);
		values.put("voice", temp.voice);
		values.put("img_text", temp.img_text);
		values.put("forward", temp.forward);
		values.put("del_chat", temp.del_chat);
		values.put("see_info", temp.see_info);
		values.put("sport", temp.sport);
		values.put("vchat_voice", temp.vchat_voice);
		values.put("vchat_video", temp.vchat_video);
		values.put("family", temp.family);
		values.put("water", temp.water);
		values.put("earth", temp.earth);
		values.put("space", temp.space);
		values.put("learn", temp.learn);
		values.put("quiet", temp.quiet);
		values.put("meditation", temp.meditation);
		values.put("sendfile", temp.sendfile);
		values.put("media", temp.media);
		values.put("lecture", temp.lecture);

		db.replace("tb_singe_msg_permission", "", values);
	}

	/**
	 * Reads the row for the current DorvitoService.USER_NAME; with no row the item keeps its
	 * default field values, and with several rows the last one read wins.
	 */
	public MsgPermissionItem getMsgPermission() {

		MsgPermissionItem temp = new MsgPermissionItem();
		String sql = "select * from tb_singe_msg_permission where username = ?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { DorvitoService.USER_NAME });
		while (cursor.moveToNext()) {

			// Columns are read by index, not by name, so these lines depend on the table's column
			// order; a schema change that moves a column changes which field gets which value.
			temp.id = cursor.getInt(0);
			temp.username = cursor.getString(1);
			temp.text = cursor.getInt(2);
			temp.goal = cursor.getInt(3);
			temp.happy = cursor.getInt(4);
			temp.plan = cursor.getInt(5);
			temp.abo12 = cursor.getInt(6);
			temp.result = cursor.getInt(7);
			temp.thinking = cursor.getInt(8);
			temp.img = cursor.getInt(9);
			temp.voice = cursor.getInt(10);
			temp.img_text = cursor.getInt(11);
			temp.forward = cursor.getInt(12);
			temp.del_chat = cursor.getInt(13);
			temp.see_info = cursor.getInt(14);
			temp.sport = cursor.getInt(15);
			temp.vchat_voice = cursor.getInt(16);
			temp.vchat_video = cursor.getInt(17);
			temp.family = cursor.getInt(18);
			temp.water = cursor.getInt(19);
			temp.earth = cursor.getInt(20);
			temp.space = cursor.getInt(21);
			temp.learn = cursor.getInt(22);
			temp.sendfile = cursor.getInt(23);
			temp.media = cursor.getInt(24);
			temp.lecture = cursor.getInt(25);
			temp.quiet = cursor.getInt(26);
			temp.meditation = cursor.getInt(27);
		}
		// Closed before returning, including when no row matched and the item keeps its defaults.
		cursor.close();
		return temp;
	}
}
