/*
 * Reads and writes the t_house lookup table of house entries, each row carrying an id, Chinese and
 * English labels, and create and edit times. One lazily created instance holds the writable
 * database from BasicDBHelper, and all methods share that handle. Single rows are stored with
 * replace, lists with a compiled statement run inside one transaction. Reads return full objects,
 * string ids, the largest id or edit time, or a label column headed by a prompt for selection
 * lists.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.House;

import java.util.ArrayList;
import java.util.List;

public class HouseDAO {
	
	/**
	 * Volatile so the unsynchronized null check in getInstance cannot observe a partly built
	 * instance.
	 */
	private static volatile HouseDAO mInstance=null;
	
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private HouseDAO() {
		helper = BasicDBHelper.getInstance();
		// Shared by every method below and never closed by this class.
		db = helper.getWritableDatabase();
	}

	public static HouseDAO getInstance() {
		if (mInstance == null) {
			// Locks the Object class, a monitor also taken by the other DAOs' getInstance methods.
			synchronized (Object.class) {//进入同步块
				if (mInstance == null) {
					mInstance = new HouseDAO();
				}
			}
		}
		return mInstance;
	}

	public void save(House house) {

		ContentValues values = new ContentValues();
		values.put("house_id", house.getHouse_id());
		values.put("house_zh", house.getHouse_zh());
		values.put("house_en", house.getHouse_en());
		values.put("create_time", house.getCreate_time());
		values.put("edit_time", house.getEdit_time());
		// A row conflicting with a unique constraint is removed and replaced by this one instead
		// of the insert failing.
		db.replace("t_house", "", values);
	}

	public void save(List<House> houses) {

		SQLiteStatement stat = null;
		db.beginTransaction();
		try{
			// The first column gets null; the placeholders map in order to id, zh, en,
			// create_time, edit_time.
			String sql = "replace into t_house values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i< houses.size(); i++) {
				House house = houses.get(i);
				// The id is bound as decimal text; a null label or time makes bindString throw.
				stat.bindString(1, house.getHouse_id()+"");
				stat.bindString(2, house.getHouse_zh());
				stat.bindString(3, house.getHouse_en());
				stat.bindString(4, house.getCreate_time());
				stat.bindString(5, house.getEdit_time());
				stat.execute();
			}
			// Skipped when any row throws, so endTransaction then rolls back every row of the
			// list.
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Here the transaction ends before the statement is closed; both steps run whether or
			// not the batch succeeded.
			db.endTransaction();
			if (stat != null) {
				stat.close();
			}
		}
	}

	public List<House> findAll() {
		String sql = "select * from t_house order by house_id";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<House> datas = new ArrayList<House>();
		while (cursor.moveToNext()) {
			House house = new House();
			// The id is parsed from the column text, so a non-numeric value throws
			// NumberFormatException.
			house.setHouse_id(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("house_id"))));
			house.setHouse_zh(cursor.getString(cursor
					.getColumnIndex("house_zh")));
			house.setHouse_en(cursor.getString(cursor
					.getColumnIndex("house_en")));
			house.setCreate_time(cursor.getString(cursor
					.getColumnIndex("create_time")));
			house.setEdit_time(cursor.getString(cursor
					.getColumnIndex("edit_time")));
			datas.add(house);
		}
		cursor.close();
		return datas;
	}

	public String[] getDatas(String local) {
		
		String datas0 = null;
		String sqlLocal = null;
		String[] datas = null;

		// The locale picks both the label column and the prompt that goes first in the result.
		if ("zh".equals(local)) {
			sqlLocal = "house_zh";
			datas0 = "请选择";
		} else if ("en".equals(local)) {
			sqlLocal = "house_en";
			datas0 = "select please";
		}

		String sql = "select " + sqlLocal + " from t_house order by house_id";

		Cursor cursor = db.rawQuery(sql, null);
		// Size is row count plus one: with two houses the result is {prompt, house1, house2},
		// ordered by house_id.
		datas = new String[cursor.getCount() + 1];
		int index = 0;
		datas[index] = datas0;
		while (cursor.moveToNext()) {
			index++;
			datas[index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return datas;
	}

	//搜索条件用：首项中文为“不限”，英文为“Unlimited”
	public String[] getDatasForCriteria(String local) {
		
		String datas0 = null;
		String sqlLocal = null;
		String[] datas = null;

		if ("zh".equals(local)) {
			sqlLocal = "house_zh";
			datas0 = "不限";
		} else if ("en".equals(local)) {
			sqlLocal = "house_en";
			datas0 = "Unlimited";
		}

		String sql = "select " + sqlLocal + " from t_house order by house_id";

		Cursor cursor = db.rawQuery(sql, null);
		// Same construction as getDatas; only the text at index 0 differs.
		datas = new String[cursor.getCount() + 1];
		int index = 0;
		datas[index] = datas0;
		while (cursor.moveToNext()) {
			index++;
			datas[index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return datas;
	}

	public List<String> getAllHouseId() {
		List<String> CarArr = new ArrayList<String>();
		String sql = "select house_id from t_house";
		Cursor cursor = db.rawQuery(sql, null); 
		while (cursor.moveToNext()) {
			// Each id is read as an int and turned into its decimal string; no ordering is
			// requested.
			CarArr.add(cursor.getInt(0)+"");
		} 
		cursor.close(); 
		return CarArr;
	}

	public void delHouseForHouseId(String house_id){
		 // Removes the rows whose house_id equals the given text; an unknown id removes nothing.
		 db.delete("t_house", " house_id=?", new String[] { house_id });
	}

	public int getMaxValueId() {
		String sql = "select max(house_id) from t_house";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		if (cursor.moveToFirst()) {
			// An empty table gives a single NULL maximum, read as 0.
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	public long getLastTime() {
		String sql = "select max(edit_time) from t_house";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		if (cursor.moveToFirst()) {
			// An empty table gives a NULL maximum here as well, so 0 is returned.
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}

	public boolean reMoveAll() {
		// Failure surfaces as an exception from execSQL, so the result is always true.
		db.execSQL("delete from t_house");
		return true;
	}
}
