/*
 * Manages the t_drink SQLite table, where each row holds a drink id, Chinese and English names,
 * and create and edit times. A single lazily made instance takes the writable database from the
 * shared helper, and every method uses that handle. Rows are saved by REPLACE, one at a time or a
 * list per transaction. They are read back as Drink objects or as label arrays with a prompt at
 * index 0. Helpers list ids, delete by id, report the largest id and latest edit time, and clear
 * the table.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Drink;

import java.util.ArrayList;
import java.util.List;

public class DrinkDAO {

	private static volatile DrinkDAO mInstance = null;
	private BasicDBHelper helper = null;
	private SQLiteDatabase db = null;

	private DrinkDAO() {
		this.helper = BasicDBHelper.getInstance();
		this.db = helper.getWritableDatabase();
	}

	/**
	 * Double-checked locking on the Object class object: the volatile field allows the fast
	 * unlocked check, and the inner check prevents a second instance.
	 */
	public static DrinkDAO getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new DrinkDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 添加或覆盖喝酒数据
	 */
	public void save(Drink drink) {
		ContentValues values = new ContentValues();
		values.put("drink_id", drink.getDrink_id());
		values.put("drink_zh", drink.getDrink_zh());
		values.put("drink_en", drink.getDrink_en());
		values.put("create_time", drink.getCreate_time());
		values.put("edit_time", drink.getEdit_time());
		// REPLACE removes any row that breaks a unique constraint before inserting, so an existing
		// drink gets overwritten.
		db.replace("t_drink", "", values);
	}

	// 添加喝酒集合
	public void save(List<Drink> drinks) {
		SQLiteStatement stat = null;
		db.beginTransaction();
		try {
			// The first column is written as null and the rest are bound in order. The id goes in
			// as text and is parsed back by findAll.
			String sql = "replace into t_drink values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			// A null field makes bindString throw. The catch skips setTransactionSuccessful, so
			// endTransaction rolls back every row in the list.
			for (int i = 0; i < drinks.size(); i++) {
				Drink drink = drinks.get(i);
				stat.bindString(1, drink.getDrink_id() + "");
				stat.bindString(2, drink.getDrink_zh());
				stat.bindString(3, drink.getDrink_en());
				stat.bindString(4, drink.getCreate_time());
				stat.bindString(5, drink.getEdit_time());
				stat.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (stat != null) {
				stat.close();
			}
		}
	}

	// 获取所有喝酒信息
	public List<Drink> findAll() {
		String sql = "select * from t_drink order by drink_id";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<Drink> datas = new ArrayList<Drink>();
		while (cursor.moveToNext()) {
			Drink drink = new Drink();
			// Columns are looked up by name, so the mapping does not depend on column order.
			// Results are sorted by drink_id.
			drink.setDrink_id(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("drink_id"))));
			drink.setDrink_zh(cursor.getString(cursor
					.getColumnIndex("drink_zh")));
			drink.setDrink_en(cursor.getString(cursor
					.getColumnIndex("drink_en")));
			drink.setCreate_time(cursor.getString(cursor
					.getColumnIndex("create_time")));
			drink.setEdit_time(cursor.getString(cursor
					.getColumnIndex("edit_time")));
			datas.add(drink);
		}
		cursor.close();
		return datas;
	}

	/**
	 * 获取喝酒数据对应指定语言的集合数组
	 * 
	 * @return 对应的集合数组
	 */
	public String[] getDatas(String local) {
		String sqlLocal = null;
		String datas0 = null;
		if ("zh".equals(local)) {
			sqlLocal = "drink_zh";
			datas0 = "请选择";
		} else if ("en".equals(local)) {
			sqlLocal = "drink_en";
			datas0 = "select please";
		}
		String sql = "select " + sqlLocal + " from " + "t_drink"
				+ " order by drink_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Slot 0 holds 请选择 or select please. With five rows the array has six entries, and the
		// names follow in drink_id order.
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
	 * 获取检索条件用的喝酒数据对应指定语言的集合数组
	 * 
	 * @return 对应的集合数组
	 */
	public String[] getDatasForCriteria(String local) {
		String sqlLocal = null;
		String datas0 = null;
		if ("zh".equals(local)) {
			sqlLocal = "drink_zh";
			datas0 = "不限";
		} else if ("en".equals(local)) {
			sqlLocal = "drink_en";
			datas0 = "Unlimited";
		}
		String sql = "select " + sqlLocal + " from " + "t_drink"
				+ " order by drink_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Same layout as getDatas, with 不限 or Unlimited at index 0.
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

	// 获取所有喝酒的id数组
	public List<String> getAllDrinkId() {
		List<String> DrinkArr = new ArrayList<String>();
		String sql = "select drink_id from t_drink";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// Ids are returned as strings, matching the String parameter of delDrinkForDrinkId.
			DrinkArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return DrinkArr;

	}

	// 根据drink_id删除该喝酒
	public void delDrinkForDrinkId(String drink_id) {
		db.delete("t_drink", " drink_id=?", new String[] { drink_id });
	}

	// 获取最后一条喝酒记录的id
	public int getMaxValueId() {
		String sql = "select max(drink_id) from t_drink";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		// The aggregate always returns one row. On an empty table it holds NULL, which getInt
		// reads as 0.
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	// 获取最后更新时间
	public long getLastTime() {
		// Takes MAX of edit_time as stored, with no numeric cast. getLong converts the result, and
		// an empty table gives 0.
		String sql = "select max(edit_time) from t_drink";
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
		String sql = "delete from t_drink";
		db.execSQL(sql);
		return true;
	}
}
