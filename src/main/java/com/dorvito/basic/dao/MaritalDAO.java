/*
 * Keeps the t_marital lookup table in the shared writable database. Rows are saved one at a time
 * or as a transactional batch through REPLACE. They are read back as language-specific label
 * arrays for pickers, as single labels or records by id, or as id lists. Label arrays put a
 * placeholder at index 0, so index i+1 holds the i-th row ordered by marital_id. getMaxValueId and
 * getLastTime report the largest id and edit time.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Marital;

import java.util.ArrayList;
import java.util.List;

public class MaritalDAO {

	private static volatile MaritalDAO mInstance = null;
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private MaritalDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * Double-checked creation that locks on Object.class, the same monitor the other DAOs use.
	 */
	public static MaritalDAO getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {//同步对象锁
				if (mInstance == null) {
					mInstance = new MaritalDAO();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 存储一条信息
	 * 
	 * @param marital
	 */
	public void save(Marital marital) {
		ContentValues values = new ContentValues();
		values.put("marital_id", marital.getMarital_id());
		values.put("marital_zh", marital.getMarital_zh());
		values.put("marital_en", marital.getMarital_en());
		values.put("create_time", marital.getCreate_time());
		values.put("edit_time",marital.getEdit_time());
		db.replace("t_marital", "", values);
	}
	
	/**
	 * 保存一组数据
	 * 
	 * @param maritals
	 */
	public void save(List<Marital> maritals) {
		SQLiteStatement stat = null;
		db.beginTransaction(); // 设置事务
		try {
			// Positional: a null first column, then marital_id, zh, en, create_time and edit_time.
			// Findall reads columns 1 to 3 in this order.
			String sql = "replace into t_marital values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i < maritals.size(); i++) {
				Marital marital = maritals.get(i);
				stat.bindString(1, marital.getMarital_id()+"");
				stat.bindString(2, marital.getMarital_zh());
				stat.bindString(3, marital.getMarital_en());
				stat.bindString(4, marital.getCreate_time());
				stat.bindString(5, marital.getEdit_time());
				stat.execute();
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			// A failure leaves the transaction unmarked, so every row in the batch is rolled back
			// while the method returns normally.
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 处理完成
			if (stat != null) {
				stat.close();
			}
		}
	}

	/**
	 * The column is chosen only for "zh" or "en". The array has one slot per row plus the
	 * placeholder; three rows give length 4, with the labels in data[1] to data[3].
	 */
	public String[] getDatas(String local) {
		String sqlLocal = null;
		String[] data = null;
		String datas0 = null;
		if("zh".equals(local)){
			sqlLocal="marital_zh";
			datas0="请选择";
		}else if("en".equals(local)){
			sqlLocal="marital_en";
			datas0="select please";
		}
		String sql = "select " + sqlLocal + " from t_marital order by marital_id";
		Cursor cursor = db.rawQuery(sql, null);
		data = new String[cursor.getCount()+1];
		int i = 0;
		data[i] =datas0;
		while (cursor.moveToNext()) {
			data[++i] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Same layout as getDatas, with the no-restriction label at index 0.
	 */
	public String[] getDatasForCriteria(String local) {
		String sqlLocal = null;
		String[] data = null;
		String datas0 = null;
		if("zh".equals(local)){
			sqlLocal="marital_zh";
			datas0="不限";
		}else if("en".equals(local)){
			sqlLocal="marital_en";
			datas0="Unlimited";
		}
		String sql = "select " + sqlLocal + " from t_marital order by marital_id";
		Cursor cursor = db.rawQuery(sql, null);
		data = new String[cursor.getCount()+1];
		int i = 0;
		data[i] =datas0;
		while (cursor.moveToNext()) {
			data[++i] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Returns "" when no row has this id; only the first match is read.
	 */
	public String getMaritalStr(String id,String local) {
		String sqlLocal = null;
		String data = "";
		if("zh".equals(local)){
			sqlLocal="marital_zh";
		}else if("en".equals(local)){
			sqlLocal="marital_en";
		}
		String sql = "select " + sqlLocal + " from t_marital where marital_id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{id});
		if (cursor.moveToNext()) {
			data = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return data;
	}
	
	/**
	 * 获取所有婚姻状况ID
	 * 
	 * @return
	 */
	public List<String> getAllMaritalId() {
		List<String> MaritalArr = new ArrayList<String>();
		String sql = "select marital_id from t_marital";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			MaritalArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return MaritalArr;
	}
	
	/**
	 * 根据婚姻状况ID删除数据
	 * @param 婚姻状况ID
	 */
	public void delMaritalForMaritalId(String car_id) {
		String whereClause = " marital_id=?";
		String[] whereArgs = new String[] { car_id };
		// Deletes every row whose marital_id equals car_id.
		db.delete("t_marital", whereClause, whereArgs);
	}

	/**
	 * 获取最大的婚姻状况id
	 */
	public int getMaxValueId(){
		// max() returns one NULL row on an empty table, so moveToFirst still succeeds there.
		String sql = "select max(marital_id) from t_marital";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		if(cursor.moveToFirst()){
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
		
	}
	/**
	 * 获取婚姻状况表中最大的时间戳
	 * 
	 * @return
	 */
	public long getLastTime() {
		String sql = "select max(edit_time) from t_marital";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		if (cursor.moveToFirst()) {
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}
	
	/**
	 * 清除表信息
	 * @return
	 */
	public boolean reMoveAll(){
		// Returns true whenever it returns, because execSQL signals failure by throwing.
		db.execSQL("delete from t_marital");
		return true;
	}
	/**
	 * Returns null when nothing matches. If several rows match, the last one read wins. Times are
	 * not loaded.
	 */
	public Marital Findall(int marital_id){
		Marital marital = null;
		String sql = "select * from t_marital where marital_id =" + marital_id;
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			marital = new Marital();
			marital.setMarital_id(cursor.getInt(1));
			marital.setMarital_zh(cursor.getString(2));
			marital.setMarital_en(cursor.getString(3));
		}
		cursor.close();
		return marital;
		
	}
}
