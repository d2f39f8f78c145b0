/*
 * Reads and writes the t_how_marital lookup table, each row holding an id, a Chinese and an
 * English label, and create and edit times. getInstance lazily builds one instance that opens the
 * writable database from BasicDBHelper, and every method works on that shared handle. Rows can be
 * saved singly or as a batch inside one transaction, deleted by id or all at once, and read back
 * as objects, ids, the highest id or edit time, or a label list that starts with a prompt entry.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.HowMarital;

import java.util.ArrayList;
import java.util.List;

public class HowMaritalDAO {
	
	
	/**
	 * Volatile so the first, unlocked check in getInstance sees a completely constructed object.
	 */
	private static volatile HowMaritalDAO mInstance=null;
	
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private HowMaritalDAO() {
		helper = BasicDBHelper.getInstance();
		// The handle is kept for the lifetime of the instance and is not closed here.
		db = helper.getWritableDatabase();
	}

	public static HowMaritalDAO getInstance() {
		if (mInstance == null) {
			// The lock is the Object class, so this first creation also waits on the other DAOs'
			// getInstance calls.
			synchronized (Object.class) {//进入同步块
				if (mInstance == null) {
					mInstance = new HowMaritalDAO();
				}
			}
		}
		return mInstance;
	}

	public void save(HowMarital howMarital) {

		ContentValues values = new ContentValues();
		values.put("how_marital_id", howMarital.getHow_marital_id());
		values.put("how_marital_zh", howMarital.getHow_marital_zh());
		values.put("how_marital_en", howMarital.getHow_marital_en());
		values.put("create_time", howMarital.getCreate_time());
		values.put("edit_time", howMarital.getEdit_time());
		// A row clashing with a unique constraint of the table is deleted and replaced by this one
		// instead of causing an error.
		db.replace("t_how_marital", "", values);
	}

	public void save(List<HowMarital> howMaritals) {

		SQLiteStatement stat = null;
		db.beginTransaction();
		try{
			// The null fills the first column; the placeholders must match the column order id,
			// zh, en, create_time, edit_time.
			String sql = "replace into t_how_marital values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i< howMaritals.size(); i++) {
				HowMarital howMarital = howMaritals.get(i);
				// The id goes in as decimal text; bindString throws if any label or time is null.
				stat.bindString(1, howMarital.getHow_marital_id()+"");
				stat.bindString(2, howMarital.getHow_marital_zh());
				stat.bindString(3, howMarital.getHow_marital_en());
				stat.bindString(4, howMarital.getCreate_time());
				stat.bindString(5, howMarital.getEdit_time());
				stat.execute();
			}
			// If any row throws, this is never reached and endTransaction rolls the whole list
			// back.
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The statement is closed before the transaction ends, on both the success and the
			// failure path.
			if (stat != null) {
				stat.close();
			}
			db.endTransaction();
		}
	}

	public List<HowMarital> findAll() {
		String sql = "select * from t_how_marital order by how_marital_id";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<HowMarital> datas = new ArrayList<HowMarital>();
		while (cursor.moveToNext()) {
			HowMarital howMarital = new HowMarital();
			// The id is parsed from text, so a non-numeric value makes the whole read throw
			// NumberFormatException.
			howMarital.setHow_marital_id(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("how_marital_id"))));
			howMarital.setHow_marital_zh(cursor.getString(cursor
					.getColumnIndex("how_marital_zh")));
			howMarital.setHow_marital_en(cursor.getString(cursor
					.getColumnIndex("how_marital_en")));
			howMarital.setCreate_time(cursor.getString(cursor
					.getColumnIndex("create_time")));
			howMarital.setEdit_time(cursor.getString(cursor
					.getColumnIndex("edit_time")));
			datas.add(howMarital);
		}
		cursor.close();
		return datas;
	}

	public String[] getDatas(String local) {
		
		String datas0 = null;
		String sqlLocal = null;
		String[] datas = null;

		// The locale selects both the label column and the first entry of the result.
		if ("zh".equals(local)) {
			sqlLocal = "how_marital_zh";
			datas0 = "请选择";
		} else if ("en".equals(local)) {
			sqlLocal = "how_marital_en";
			datas0 = "select please";
		}

		String sql = "select " + sqlLocal + " from t_how_marital order by how_marital_id";

		Cursor cursor = db.rawQuery(sql, null);
		// Row count plus one slots: with two rows the result is {prompt, label1, label2}, ordered
		// by how_marital_id.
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
			sqlLocal = "how_marital_zh";
			datas0 = "不限";
		} else if ("en".equals(local)) {
			sqlLocal = "how_marital_en";
			datas0 = "Unlimited";
		}

		String sql = "select " + sqlLocal + " from t_how_marital order by how_marital_id";

		Cursor cursor = db.rawQuery(sql, null);
		// Same array layout as getDatas, with the criteria text at index 0.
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

	public List<String> getAllHowMaritalId() {
		List<String> CarArr = new ArrayList<String>();
		String sql = "select how_marital_id from t_how_marital";
		Cursor cursor = db.rawQuery(sql, null); 
		while (cursor.moveToNext()) {
			// Each id becomes its decimal string; no order is requested, so callers get SQLite's
			// order.
			CarArr.add(cursor.getInt(0)+"");
		} 
		cursor.close(); 
		return CarArr;
	}

	public void delHowMaritalForHowMaritalId(String how_marital_id){
		 // Removes rows whose how_marital_id equals the given text; an unknown id removes nothing.
		 db.delete("t_how_marital", " how_marital_id=?", new String[] { how_marital_id });
	}

	public int getMaxValueId() {
		String sql = "select max(how_marital_id) from t_how_marital";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		if (cursor.moveToFirst()) {
			// An empty table makes max return NULL, which getInt reads as 0.
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	public long getLastTime() {
		String sql = "select max(edit_time) from t_how_marital";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		if (cursor.moveToFirst()) {
			// As with the id, a NULL maximum from an empty table comes back as 0.
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}

	public boolean reMoveAll() {
		// execSQL reports failure by throwing, so true is always the result.
		db.execSQL("delete from t_how_marital");
		return true;
	}
}
