/*
 * Saves and looks up a begin and end time per plate in tb_bolaaw_permission, through one lazily
 * created instance that holds a writable database from DBHelper. savePlates writes a
 * PermissionItem's plate, begin_time and end_time, and queryPermission returns them for a given
 * plate.
 */
package com.dorvito.function.permission;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvito.helper.DBHelper;
import com.dorvito.main.model.PermissionItem;

public class PermissionDao {
	public static volatile PermissionDao mInstance = null;
	private SQLiteDatabase db;
	private DBHelper helper;

	public static PermissionDao getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new PermissionDao();
				}
			}
		}
		return mInstance;
	}

	private PermissionDao() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public void savePlates(PermissionItem perssionItem) {
		ContentValues values;
		values = new ContentValues();
		values.put("plate", perssionItem.plate);
		values.put("begin_time", perssionItem.begin_time);
		values.put("end_time", perssionItem.end_time);
		// replace swaps out any row that clashes on a unique constraint instead of failing.
		db.replace("tb_bolaaw_permission", null, values);
	}

	public PermissionItem queryPermission(String module) { // 数据库查询
		PermissionItem perssionItem = new PermissionItem();
		Cursor cursor;
		cursor = db.rawQuery("select * from tb_bolaaw_permission where plate=?",
				new String[] { module });
		// Only the first matching row is read. With none, an empty PermissionItem comes back
		// rather than null.
		if (cursor.moveToNext()) {
			perssionItem.plate = cursor.getString(cursor.getColumnIndex("plate"));
			perssionItem.begin_time = cursor.getString(cursor.getColumnIndex("begin_time"));
			perssionItem.end_time = cursor.getString(cursor.getColumnIndex("end_time"));
		}
		cursor.close();
		return perssionItem;
	}
}
