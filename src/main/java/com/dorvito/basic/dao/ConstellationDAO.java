/*
 * Keeps the t_constellation SQLite table of constellations: each row holds an id, Chinese and
 * English names, and create and edit times. One lazily created instance holds the writable
 * database taken from the shared helper, and every method uses that handle. Rows are saved by
 * REPLACE, singly or as a whole list in one transaction. They are read back either as
 * Constellation objects or as label arrays with a leading prompt, for selection and for search
 * criteria. Helpers give the id list, the largest id and the latest edit time, and can delete one
 * row or all rows.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Constellation;

import java.util.ArrayList;
import java.util.List;

public class ConstellationDAO {
	/**
	 * Volatile so that the unlocked null check in getInstance sees a fully built instance once
	 * another thread has published it.
	 */
	private static volatile ConstellationDAO mInstance = null;
	private BasicDBHelper helper = null;
	private SQLiteDatabase db = null;

	private ConstellationDAO() {
		this.helper = BasicDBHelper.getInstance();
		this.db = helper.getWritableDatabase();
	}

	/**
	 * Double-checked locking: the inner check keeps two threads that both passed the outer check
	 * from creating two instances. The lock used is the Object class object.
	 */
	public static ConstellationDAO getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new ConstellationDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 添加或覆盖星座数据
	 */
	public void save(Constellation constellation) {
		ContentValues values = new ContentValues();
		values.put("constellation_id", constellation.getConstellation_id());
		values.put("constellation_zh", constellation.getConstellation_zh());
		values.put("constellation_en", constellation.getConstellation_en());
		values.put("create_time", constellation.getCreate_time());
		values.put("edit_time", constellation.getEdit_time());
		// REPLACE drops any row that violates a unique constraint before inserting, so saving an
		// existing constellation overwrites it.
		db.replace("t_constellation", "", values);
	}

	// 添加星座集合
	public void save(List<Constellation> constellations) {
		SQLiteStatement stat = null;
		db.beginTransaction();
		try {
			// The first column is written as null and the other five are bound in order. Ids are
			// bound as text and parsed back with Integer.parseInt when read.
			String sql = "replace into t_constellation values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			// Any null field makes bindString throw. The catch skips setTransactionSuccessful, so
			// endTransaction undoes the whole list. The statement is closed before the transaction
			// ends.
			for (int i = 0; i < constellations.size(); i++) {
				Constellation constellation = constellations.get(i);
				stat.bindString(1, constellation.getConstellation_id() + "");
				stat.bindString(2, constellation.getConstellation_zh());
				stat.bindString(3, constellation.getConstellation_en());
				stat.bindString(4, constellation.getCreate_time());
				stat.bindString(5, constellation.getEdit_time());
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

	// 获取所有星座信息
	public List<Constellation> findAll() {
		// Columns are found by name, so this mapping does not depend on column position. Rows come
		// back sorted by constellation_id.
		String sql = "select * from t_constellation order by constellation_id";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<Constellation> datas = new ArrayList<Constellation>();
		while (cursor.moveToNext()) {
			Constellation constellation = new Constellation();
			constellation.setConstellation_id(Integer.parseInt(cursor
					.getString(cursor.getColumnIndex("constellation_id"))));
			constellation.setConstellation_zh(cursor.getString(cursor
					.getColumnIndex("constellation_zh")));
			constellation.setConstellation_en(cursor.getString(cursor
					.getColumnIndex("constellation_en")));
			constellation.setCreate_time(cursor.getString(cursor
					.getColumnIndex("create_time")));
			constellation.setEdit_time(cursor.getString(cursor
					.getColumnIndex("edit_time")));
			datas.add(constellation);
		}
		cursor.close();
		return datas;
	}

	/**
	 * 获取星座数据对应指定语言的集合数组
	 * 
	 * @return 对应的集合数组
	 */
	public String[] getDatas(String local) {
		String sqlLocal = null;
		String datas0 = null;
		if ("zh".equals(local)) {
			sqlLocal = "constellation_zh";
			datas0 = "请选择";
		} else if ("en".equals(local)) {
			sqlLocal = "constellation_en";
			datas0 = "select please";
		}
		String sql = "select " + sqlLocal + " from " + "t_constellation"
				+ " order by constellation_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Slot 0 holds the prompt (请选择 or select please) and the names follow in id order. For
		// example, twelve rows give a 13-element array whose index 1 is the lowest id's name.
		String[] datas = new String[cursor.getCount() + 1];
		int index = 0;
		datas[index] = datas0;
		while (cursor.moveToNext()) {
			index++;
			datas[index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return datas;
	}

	/**
	 * 获取检索条件用的星座数据对应指定语言的集合数组
	 * 
	 * @return 对应的集合数组
	 */
	public String[] getDatasForCriteria(String local) {
		String sqlLocal = null;
		String datas0 = null;
		if ("zh".equals(local)) {
			sqlLocal = "constellation_zh";
			datas0 = "不限";
		} else if ("en".equals(local)) {
			sqlLocal = "constellation_en";
			datas0 = "select please";
		}
		String sql = "select " + sqlLocal + " from " + "t_constellation"
				+ " order by constellation_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Same layout as getDatas, but the zh prompt at index 0 is 不限 while the en prompt stays
		// select please.
		String[] datas = new String[cursor.getCount() + 1];
		int index = 0;
		datas[index] = datas0;
		while (cursor.moveToNext()) {
			index++;
			datas[index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return datas;
	}

	/**
	 * 根据星座id获取星座对象
	 */
	public Constellation getConstellationForId(int id) {
		// A missing id leaves the new object unfilled rather than returning null.
		Constellation constellation = new Constellation();
		Cursor cursor = db.rawQuery(
				"select * from t_constellation where constellation_id=?",
				new String[] { id + "" });
		if (cursor.moveToNext()) {
			constellation.setConstellation_id(Integer.parseInt(cursor
					.getString(cursor.getColumnIndex("constellation_id"))));
			constellation
					.setConstellation_zh(cursor.getString(cursor
							.getColumnIndex("constellation_zh")));
			constellation
					.setConstellation_en(cursor.getString(cursor
							.getColumnIndex("constellation_en")));
			constellation.setCreate_time(cursor.getString(cursor
					.getColumnIndex("create_time")));
			constellation.setEdit_time(cursor.getString(cursor
					.getColumnIndex("edit_time")));
		}
		cursor.close();
		return constellation;
	}

	// 获取所有星座的id数组
	public List<String> getAllConstellationId() {
		List<String> arr = new ArrayList<String>();
		String sql = "select constellation_id from t_constellation";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// Ids are returned as strings, matching the String parameter of
			// delConstellationForConstellationId.
			arr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return arr;

	}

	// 根据constellation_id删除该星座
	public void delConstellationForConstellationId(String constellation_id) {
		db.delete("t_constellation", " constellation_id=?",
				new String[] { constellation_id });
	}

	// 获取最后一条星座记录的id
	public int getMaxValueId() {
		String sql = "select max(constellation_id) from "
				+ "t_constellation";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		// The aggregate always returns one row. On an empty table its value is NULL, which getInt
		// reads as 0.
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	// 获取最后更新时间
	public long getLastTime() {
		// Takes MAX of edit_time as stored, with no numeric cast; getLong then converts the
		// result, and an empty table gives 0.
		String sql = "select max(edit_time) from t_constellation";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		if (cursor.moveToFirst()) {
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}

	// 清空表
	public boolean reMoveAll() {
		String sql = "delete from t_constellation";
		db.execSQL(sql);
		return true;
	}
}
