/*
 * Reads and writes the t_houseword lookup table, whose rows hold an id, Chinese and English
 * labels, and create and edit times. A single lazily built instance keeps the writable database
 * from BasicDBHelper, which all methods share. Besides the save, delete, max-id, last-edit-time
 * and prompt-headed label-list operations, it can look up one label by id. Two Findall overloads
 * read rows by column position instead of by column name.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.HouseWord;

import java.util.ArrayList;
import java.util.List;

public class HouseWordDAO {
	
	/**
	 * Volatile so a thread that sees it non-null in getInstance also sees its fields set.
	 */
	private static volatile HouseWordDAO mInstance=null;
	
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private HouseWordDAO() {
		helper = BasicDBHelper.getInstance();
		// Opened once and used by every method; this class never closes it.
		db = helper.getWritableDatabase();
	}

	public static HouseWordDAO getInstance() {
		if (mInstance == null) {
			// The Object class is the monitor, shared with the getInstance methods of the other
			// DAOs.
			synchronized (Object.class) {//进入同步块
				if (mInstance == null) {
					mInstance = new HouseWordDAO();
				}
			}
		}
		return mInstance;
	}

	public void save(HouseWord houseWord) {

		ContentValues values = new ContentValues();
		values.put("houseword_id", houseWord.getHouseWord_id());
		values.put("houseword_zh", houseWord.getHouseWord_zh());
		values.put("houseword_en", houseWord.getHouseWord_en());
		values.put("create_time", houseWord.getCreate_time());
		values.put("edit_time", houseWord.getEdit_time());
		// Conflicting rows under the table's unique constraints are replaced rather than rejected.
		db.replace("t_houseword", "", values);
	}

	public void save(List<HouseWord> HouseWords) {

		SQLiteStatement stat = null;
		db.beginTransaction();
		try{
			// The null goes to the first column; the five placeholders then follow id, zh, en,
			// create_time, edit_time.
			String sql = "replace into t_houseword values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i< HouseWords.size(); i++) {
				HouseWord houseWord = HouseWords.get(i);
				// The id is bound as text; a null label or time makes bindString throw, which
				// falls into the catch.
				stat.bindString(1, houseWord.getHouseWord_id()+"");
				stat.bindString(2, houseWord.getHouseWord_zh());
				stat.bindString(3, houseWord.getHouseWord_en());
				stat.bindString(4, houseWord.getCreate_time());
				stat.bindString(5, houseWord.getEdit_time());
				stat.execute();
			}
			// Runs only after every row executed; otherwise endTransaction discards the whole
			// batch.
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
			if (stat != null) {
				stat.close();
			}
		}
	}

	public int getMaxValueId() {
		// The aggregate yields one row, which holds NULL when the table is empty; getInt reads
		// that as 0.
		String sql = "select max(houseword_id) from t_houseword order by houseword_id";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}
	
	public String[] getDatas(String local) {
		
		String datas0 = null;
		String sqlLocal = null;
		String[] datas = null;

		// Only "zh" or "en" choose the label column and the prompt for the first slot.
		if ("zh".equals(local)) {
			sqlLocal = "houseword_zh";
			datas0 = "请选择";
		} else if ("en".equals(local)) {
			sqlLocal = "houseword_en";
			datas0 = "select please";
		}

		String sql = "select " + sqlLocal + " from t_houseword order by houseword_id";

		Cursor cursor = db.rawQuery(sql, null);
		// The extra slot holds the prompt: four rows give five entries, labels at indexes 1 to 4
		// in id order.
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
			sqlLocal = "houseword_zh";
			datas0 = "不限";
		} else if ("en".equals(local)) {
			sqlLocal = "houseword_en";
			datas0 = "Unlimited";
		}

		String sql = "select " + sqlLocal + " from t_houseword order by houseword_id";

		Cursor cursor = db.rawQuery(sql, null);
		// Built like getDatas, with the criteria text instead of the prompt at index 0.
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

	public String getHouseWordStr(String id,String local) {
		String sqlLocal = null;
		// The empty string is what callers get when no row matches the id.
		String housewordlStr = "";

		if ("zh".equals(local)) {
			sqlLocal = "houseword_zh";
		} else if ("en".equals(local)) {
			sqlLocal = "houseword_en";
		}
		String sql = "select " + sqlLocal + " from t_houseword where houseword_id=?";  
		// The id is bound as a query argument; only the first matching row is read.
		Cursor cursor = db.rawQuery(sql,  new String[] { id });  
		if (cursor.moveToNext()) {  
			housewordlStr = cursor.getString(cursor.getColumnIndex(sqlLocal));
        } 
		cursor.close(); 
		return housewordlStr;
	}

	public List<String> getAllHouseWordId() {
		List<String> housewordArr = new ArrayList<String>();
		String sql = "select houseword_id from t_houseword";
		Cursor cursor = db.rawQuery(sql, null); 
		while (cursor.moveToNext()) {
			// Ids are read as ints and returned as decimal strings, in no requested order.
			housewordArr.add(cursor.getInt(0)+"");
		} 
		cursor.close(); 
		return housewordArr;
	}

	public void delHouseWordForHouseWordId(String houseword_id){
		 // Deletes by id passed as a selection argument; an absent id removes nothing.
		 db.delete("t_houseword", " houseword_id=?", new String[] { houseword_id });
	}

	public long getLastTime() {
		String sql = "select max(edit_time) from t_houseword";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		// A NULL maximum from an empty table is read as 0.
		if (cursor.moveToFirst()) {
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}

	public boolean reMoveAll() {
		// Any failure is thrown by execSQL, so true is the only value returned.
		db.execSQL("delete from t_houseword");
		return true;
	}
	
	public List<HouseWord> Findall(){
		List<HouseWord> datas = new ArrayList<HouseWord>();
		String sql = "select * from t_houseword";
		Cursor cursor = db.rawQuery(sql,null);
		while(cursor.moveToNext()){
			HouseWord info = new HouseWord();			
			// Columns are read by position: index 1 is the id, 2 the Chinese label, 3 the English
			// label; the times are left unset on the result.
			info.setHouseWord_id(cursor.getInt(1));
			info.setHouseWord_zh(cursor.getString(2));
			info.setHouseWord_en(cursor.getString(3));
			datas.add(info);
		}
		cursor.close();
		return datas;
	}
	
	public HouseWord Findall(int houseword_id){
		// The int id is written straight into the SQL text.
		String sql = "select * from t_houseword where houseword_id ="+houseword_id;
		Cursor cursor = db.rawQuery(sql,null);
		HouseWord info = null;
		// The loop keeps the last matching row; with no match the result stays null.
		while(cursor.moveToNext()){
			info = new HouseWord();			
			info.setHouseWord_id(cursor.getInt(1));
			info.setHouseWord_zh(cursor.getString(2));
			info.setHouseWord_en(cursor.getString(3));
		}
		cursor.close();
		return info;
	}
}
