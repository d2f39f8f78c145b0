/*
 * Stores and reads country rows in the t_country SQLite table: an id, Chinese and English names,
 * and create and edit times. It reads and writes Country's fields directly, with no getters or
 * setters. The shared instance opens the writable database from the shared helper once, and all
 * methods then work on that handle. Writes use REPLACE per row, or one transaction for a list.
 * Reads produce Country objects, picker and search-criteria label arrays, a single name by id, the
 * id list, the largest id and the newest edit time.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * One lazily created instance, built under LOCK, gives access to the t_country table of countries.
 */
public class CountryDAO {

	private static volatile CountryDAO mInstance = null;
	private BasicDBHelper helper = null;
	private SQLiteDatabase db = null;
	/**
	 * new String() makes an object distinct from every interned literal, so no other code can
	 * synchronize on this lock.
	 */
	private static final String LOCK = new String();

	private CountryDAO() {
		this.helper = BasicDBHelper.getInstance();
		this.db = helper.getWritableDatabase();
	}

	/**
	 * Double-checked locking: the volatile field makes the unlocked check safe, and the check
	 * inside the lock ensures only one instance is built.
	 */
	public static CountryDAO getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new CountryDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 添加或覆盖国家数据
	 */
	public void save(Country country) {
		ContentValues values = new ContentValues();
		values.put("country_id", country.country_id);
		values.put("country_zh", country.country_zh);
		values.put("country_en", country.country_en);
		values.put("create_time", country.create_time);
		values.put("edit_time", country.edit_time);
		// REPLACE deletes a row that conflicts on a unique constraint before inserting, so an
		// existing country is overwritten.
		db.replace("t_country", "", values);
	}

	// 添加国家集合
	public void save(List<Country> countrys) {
		SQLiteStatement stat = null;
		db.beginTransaction();
		try {
			// The first column is written as null. The id is bound as text, followed by the two
			// names and the two times.
			String sql = "replace into t_country values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			// A null name or time makes bindString throw. The catch then skips
			// setTransactionSuccessful, so the whole list is rolled back.
			for (int i = 0; i < countrys.size(); i++) {
				Country country = countrys.get(i);
				stat.bindString(1, country.country_id + "");
				stat.bindString(2, country.country_zh);
				stat.bindString(3, country.country_en);
				stat.bindString(4, country.create_time);
				stat.bindString(5, country.edit_time);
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

	// 获取最后一条国家记录的id
	public int getMaxValueId() {
		String sql = "select max(country_id) from t_country order by country_id";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		// The aggregate always yields one row. An empty table gives NULL, read as 0.
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * 获取国家信息，固定使用中文，不使用local参数
	 */
	public String[] getDatas(String local) {
		String lang = "zh";
		String sqlLocal = null;
		String datas0 = null;
		if ("zh".equals(lang)) {
			sqlLocal = "country_zh";
			datas0 = "请选择";
		} else if ("en".equals(lang)) {
			sqlLocal = "country_en";
			datas0 = "select please";
		}
		String sql = "select " + sqlLocal + " from t_country "
				+ " order by country_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Because lang is fixed, the result is always the Chinese names with 请选择 at index 0,
		// sorted by country_id. For example, 200 rows give 201 entries.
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
	 * 获取检索条件用的国家数据对应指定语言的集合数组
	 * 
	 * @return 对应的集合数组
	 */
	public String[] getDatasForCriteria(String local) {
		String sqlLocal = null;
		String datas0 = null;
		if ("zh".equals(local)) {
			sqlLocal = "country_zh";
			datas0 = "不限";
		} else if ("en".equals(local)) {
			sqlLocal = "country_en";
			datas0 = "Unlimited";
		}
		String sql = "select " + sqlLocal + " from t_country "
				+ " order by country_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Index 0 carries 不限 or Unlimited, and the names follow in id order.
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
	 * Returns an empty string, not null, when no row has this id. The id is passed as a bound
	 * argument.
	 */
	public String getCountryStr(String id, String local) {
		String sqlLocal = null;
		String sexlStr = "";
		if ("zh".equals(local)) {
			sqlLocal = "country_zh";
		} else if ("en".equals(local)) {
			sqlLocal = "country_en";
		}
		String sql = "select " + sqlLocal + " from t_country where country_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		if (cursor.moveToNext()) {
			sexlStr = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return sexlStr;
	}

	public List<String> getAllCountryId() {
		List<String> countryArr = new ArrayList<String>();
		String sql = "select country_id from t_country";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// Each id is read as an int and turned into a string, matching the String taken by
			// delCountryForCountryId.
			countryArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return countryArr;

	}

	// 根据id删除对应的行
	public void delCountryForCountryId(String country_id) {
		db.delete("t_country", " country_id=?", new String[] { country_id });
	}

	// 获取最后更新时间
	public long getLastTime() {
		// Adding 0 forces a numeric MAX, so a stored "10" ranks above "9". An empty table gives 0.
		String sql = "select max(edit_time+0) from t_country";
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
		String sql = "delete from t_country";
		// execSQL throws on failure, so true is returned whenever the call completes.
		db.execSQL(sql);
		return true;
	}

	// 遍历所有国家信息
	public List<Country> Findall() {
		// Columns are read by position (1 = id, 2 = zh, 3 = en), and the time fields stay unset.
		// There is no ORDER BY.
		List<Country> datas = new ArrayList<Country>();
		String sql = "select * from t_country";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Country info = new Country();
			info.country_id = cursor.getInt(1);
			info.country_zh = cursor.getString(2);
			info.country_en = cursor.getString(3);
			datas.add(info);
		}
		cursor.close();
		return datas;
	}

	// 根据country_id查询国家信息
	public Country Findall(int country_id) {
		String sql = "select * from t_country where country_id =" + country_id;
		Cursor cursor = db.rawQuery(sql, null);
		Country info = null;
		// If several rows match, the last one read wins. With none, null is returned.
		while (cursor.moveToNext()) {
			info = new Country();
			info.country_id = cursor.getInt(1);
			info.country_zh = cursor.getString(2);
			info.country_en = cursor.getString(3);
		}
		cursor.close();
		return info;
	}

}
