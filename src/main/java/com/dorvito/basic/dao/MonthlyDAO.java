/*
 * Handles the t_monthly lookup table the same way the other DAOs handle theirs, through the shared
 * writable database. Writes use REPLACE, either for a single row or for a batch inside one
 * transaction. Reads return full records ordered by monthly_id, label arrays for pickers with a
 * placeholder at index 0, single records by id, and id lists. getMaxValueId and getLastTime report
 * the largest id and the largest edit time.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Monthly;

import java.util.ArrayList;
import java.util.List;

public class MonthlyDAO {
	private static volatile MonthlyDAO mInstance = null;
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private MonthlyDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * The unlocked check keeps repeat calls cheap, and the locked recheck stops two threads from
	 * each building an instance. It locks on Object.class, which the other DAO singletons share.
	 */
	public static MonthlyDAO getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {//同步对象锁
				if (mInstance == null) {
					mInstance = new MonthlyDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 存储一条信息
	 * 
	 * @param monthly
	 */
	public void save(Monthly monthly) {
		ContentValues values = new ContentValues();
		values.put("monthly_id", monthly.getMonthly_id());
		values.put("monthly_zh", monthly.getMonthly_zh());
		values.put("monthly_en", monthly.getMonthly_en());
		values.put("create_time", monthly.getCreate_time());
		values.put("edit_time",monthly.getEdit_time());
		// REPLACE overwrites any row that clashes on a unique constraint instead of failing.
		db.replace("t_monthly", "", values);
		
	}
	/**
	 * 保存一组数据
	 * 
	 * @param monthlys
	 */
	public void save(List<Monthly> monthlys) {
		SQLiteStatement stat = null;
		db.beginTransaction(); // 设置事务
		try {
			// Positional: a null first column, then monthly_id, zh, en, create_time and edit_time,
			// each bound as text.
			String sql = "replace into t_monthly values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i < monthlys.size(); i++) {
				Monthly monthly = monthlys.get(i);
				stat.bindString(1, monthly.getMonthly_id()+"");
				stat.bindString(2, monthly.getMonthly_zh());
				stat.bindString(3, monthly.getMonthly_en());
				stat.bindString(4, monthly.getCreate_time());
				stat.bindString(5, monthly.getEdit_time());
				stat.execute();
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			// Because setTransactionSuccessful was skipped, endTransaction rolls back the whole
			// batch, and the caller gets no error.
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 处理完成
			if (stat != null) {
				stat.close();
			}
		}
	}
	

	/**
	 * Columns are read by name, so this method does not depend on column order. monthly_id must
	 * hold integer text for parseInt.
	 */
	public List<Monthly> findAll() {
		String sql = "select * from t_monthly order by monthly_id";
		Cursor cursor = db.rawQuery(sql, null);
		List<Monthly> datas = new ArrayList<Monthly>();
		while (cursor.moveToNext()) {
			Monthly monthly=new Monthly();
			monthly.setMonthly_id((Integer.parseInt(cursor.getString(cursor.getColumnIndex("monthly_id")))));
			monthly.setMonthly_zh(cursor.getString(cursor.getColumnIndex("monthly_zh")));
			monthly.setMonthly_en(cursor.getString(cursor.getColumnIndex("monthly_en")));
			monthly.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
			monthly.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
			datas.add(monthly);
		}
		cursor.close();
		return datas;
	}
	
	/**
	 * Index 0 is the placeholder and index i+1 the i-th row by monthly_id, so two rows give length
	 * 3. Only "zh" or "en" selects a column.
	 */
	public String[] getDatas(String local) {
		String sqlLocal = null;
		String[] data = null;
		String datas0 = null;
		if("zh".equals(local)){
			sqlLocal="monthly_zh";
			datas0="请选择";
		}else if("en".equals(local)){
			sqlLocal="monthly_en";
			datas0="select please";
		}
		String sql = "select " + sqlLocal + " from t_monthly order by monthly_id";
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
			sqlLocal="monthly_zh";
			datas0="不限";
		}else if("en".equals(local)){
			sqlLocal="monthly_en";
			datas0="Unlimited";
		}
		String sql = "select " + sqlLocal + " from t_monthly order by monthly_id";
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
	 * 获取所有月收入ID
	 * 
	 * @return
	 */
	public List<String> getAllMonthlyId() {
		List<String> MonthlyArr = new ArrayList<String>();
		String sql = "select monthly_id from t_monthly";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			MonthlyArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return MonthlyArr;
	}
	
	/**
	 * 根据月收入ID删除数据
	 * @param 月收入ID
	 */
	public void delMonthlyForMonthlyId(String monthly_id) {
		String whereClause = " monthly_id=?";
		String[] whereArgs = new String[] { monthly_id };
		// Deletes every row with this monthly_id.
		db.delete("t_monthly", whereClause, whereArgs);
	}

	/**
	 * 获取最大的月收入id
	 */
	public int getMaxValueId(){
		// An empty table still gives one row holding NULL from max().
		String sql = "select max(monthly_id) from t_monthly";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		if(cursor.moveToFirst()){
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
		
	}
	/**
	 * 获取月收入表中最大的时间戳
	 * 
	 * @return
	 */
	public long getLastTime() {
		String sql = "select max(edit_time) from t_monthly";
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
		// Returns true whenever it returns; execSQL throws on failure.
		db.execSQL("delete from t_monthly");
		return true;
	}
	
	/**
	 * The id is bound as a parameter. Returns null when nothing matches; if several rows match,
	 * the last one wins. Times are not loaded.
	 */
	public Monthly Findall(String monthly_id){
		Monthly monthly = null;
		String sql = "select * from t_monthly where monthly_id = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{monthly_id});
		while (cursor.moveToNext()) {
			monthly = new Monthly();
			monthly.setMonthly_id(cursor.getInt(1));
			monthly.setMonthly_zh(cursor.getString(2));
			monthly.setMonthly_en(cursor.getString(3));
		}
		cursor.close();
		return monthly;
		
	}
}
