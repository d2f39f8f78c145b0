/*
 * Stores advertisements in the SQLite table tb_adv_list and reads them back as Advertisement
 * objects. Writes use replace, either one row at a time or as a batch inside one transaction. The
 * three list readers differ only in the type filter they apply. All methods share the one database
 * handle opened when the lazily created singleton is built, so callers reach them through
 * getInstance.
 */
package com.dorvito.function.sharing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class AdvDao {

	/**
	 * volatile, so the double-checked creation in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile AdvDao mInstance = null;
	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	private AdvDao() {
		helper = new DBHelper();
		db = helper.getWritableDatabase();
	}

	public static AdvDao getInstance() {

		if (mInstance == null) {
			// The second null check inside the lock stops two threads that both saw null from
			// building two instances and opening two database handles.
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new AdvDao();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Maps each field to its named column. With replace, if the values collide with an existing
	 * row on a unique constraint, that row is removed before the insert.
	 */
	public void add(Advertisement adv){
		ContentValues values = new ContentValues();
		values.put("adv_id", adv.id);
		values.put("type", adv.type);
		values.put("title", adv.title);
		values.put("content", adv.content);
		values.put("path", adv.path);
		values.put("website", adv.website);
		values.put("time", adv.time);
		db.replace("tb_adv_list", "", values);
	}
	
	public void add(ArrayList<Advertisement> list) {
		SQLiteStatement stat = null;
		db.beginTransaction();
		try {
			// Values are bound by position, so the seven placeholders must follow the table's
			// column order after the first column, which is given null.
			String sql = "replace into tb_adv_list values(null,?,?,?,?,?,?,?)";
			stat = db.compileStatement(sql);

			for (int i = 0; i < list.size(); i++) {
				Advertisement adv = list.get(i);
				// bindString rejects null, so one ad with a null field throws here. The catch then
				// skips setTransactionSuccessful, and endTransaction rolls back every row of the
				// batch.
				stat.bindString(1, adv.id);
				stat.bindString(2, adv.type);
				stat.bindString(3, adv.title);
				stat.bindString(4, adv.content);
				stat.bindString(5, adv.path);
				stat.bindString(6, adv.website);
				stat.bindString(7, adv.time);
				stat.execute();
			}
			db.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stat != null) {
				stat.close();
			}
			db.endTransaction();
		}
	}
	
	public List<Advertisement> getAllAdv() {
		List<Advertisement> list = new ArrayList<Advertisement>();
		String sql = "select * from tb_adv_list";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Advertisement adv = new Advertisement();
			// Columns are read by position 1 to 7, skipping column 0, the leading column that the
			// batch insert fills with null.
			adv.id = cursor.getString(1);
			adv.type = cursor.getString(2);
			adv.title = cursor.getString(3);
			adv.content = cursor.getString(4);
			adv.path = cursor.getString(5);
			adv.website = cursor.getString(6);
			adv.time = cursor.getString(7);
			list.add(adv);
		}
		cursor.close();
		return list;
	}
	
	public List<Advertisement> getMultiAdv(){
		List<Advertisement> list = new ArrayList<Advertisement>();
		String sql = "select * from tb_adv_list where type = ?";
		// Uses the same positional mapping as getAllAdv, limited to TYPE_MULTI rows.
		Cursor cursor = db.rawQuery(sql, new String[] {Advertisement.TYPE_MULTI});
		while (cursor.moveToNext()) {
			Advertisement adv = new Advertisement();
			adv.id = cursor.getString(1);
			adv.type = cursor.getString(2);
			adv.title = cursor.getString(3);
			adv.content = cursor.getString(4);
			adv.path = cursor.getString(5);
			adv.website = cursor.getString(6);
			adv.time = cursor.getString(7);
			list.add(adv);
		}
		cursor.close();
		return list;
	}
	
	public List<Advertisement> getListAdv(){
		List<Advertisement> list = new ArrayList<Advertisement>();
		String sql = "select * from tb_adv_list where type = ? or type = ?";
		// Returns both single-image and GIF ads, the two kinds AdvListAdapter can lay out.
		Cursor cursor = db.rawQuery(sql, new String[] {Advertisement.TYPE_GIF,Advertisement.TYPE_SINGLE});
		while (cursor.moveToNext()) {
			Advertisement adv = new Advertisement();
			adv.id = cursor.getString(1);
			adv.type = cursor.getString(2);
			adv.title = cursor.getString(3);
			adv.content = cursor.getString(4);
			adv.path = cursor.getString(5);
			adv.website = cursor.getString(6);
			adv.time = cursor.getString(7);
			list.add(adv);
		}
		cursor.close();
		return list;
	}
	
	public String getLastTime() {
		String sql = "select max(time) from tb_adv_list";
		Cursor cursor = db.rawQuery(sql, null);
		String lastTime = "0";
		if (cursor.moveToFirst())
			lastTime = cursor.getString(0);
		cursor.close();
		return lastTime;
	}
	
	
}
