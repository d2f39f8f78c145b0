/*
 * Works like the pet table code, but for t_sex. One shared instance holds the writable database
 * from BasicDBHelper and writes rows by replace, either singly or in a transactional batch. Reads
 * turn the table into a locale-dependent label array with a leading prompt or no-filter entry, a
 * single label by id, an id list, the newest edit_time, or Sex objects. A locale of "zh" reads
 * sex_zh and "en" reads sex_en.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Sex;

import java.util.ArrayList;
import java.util.List;

public class SexDAO {
	
	/**
	 * Published under double-checked locking; volatile ensures that a thread skipping the lock
	 * sees a completely constructed instance.
	 */
	private static volatile SexDAO mInstance =null;  
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private SexDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static SexDAO getInstance() {
		if (mInstance == null) {  
            // Locks the Object class object, the same monitor PetDAO uses, so the first creations
            // of the two DAOs are serialized.
            synchronized (Object.class) {  
                 if (mInstance == null) mInstance = new SexDAO();
            }  
         }  
         return mInstance;  
	}

	public void save(Sex sex){
		ContentValues values = new ContentValues();
		values.put("sex_id", sex.getSex_id());
		values.put("sex_zh", sex.getSex_zh());
		values.put("sex_en", sex.getSex_en());
		values.put("create_time", sex.getCreate_time());
		values.put("edit_time", sex.getEdit_time());
		// A row that conflicts on a unique key is deleted and this one inserted in its place.
		db.replace("t_sex", "", values);
	}
	
	public void save(List<Sex> sexs){
		SQLiteStatement stat = null;
		// The batch commits only if every row executes. Any exception, including bindString
		// refusing a null label or time, ends the transaction without setTransactionSuccessful, so
		// no row from the list is kept.
		db.beginTransaction();
		try {
			// The leading column gets null, and the binds follow the order sex_id, sex_zh, sex_en,
			// create_time, edit_time, with sex_id bound as text.
			String sql = "replace into t_sex values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i < sexs.size(); i++) {
				Sex sex = sexs.get(i);
				stat.bindString(1, sex.getSex_id()+"");
				stat.bindString(2, sex.getSex_zh());
				stat.bindString(3, sex.getSex_en());
				stat.bindString(4, sex.getCreate_time());
				stat.bindString(5, sex.getEdit_time());
				stat.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stat != null) stat.close();
			db.endTransaction();
		}
	}
	
	/**主键最大值**/
	public int getMaxValueId(){
		String sql = "select max(sex_id) from t_sex order by sex_id";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		// The aggregate always produces one row, so this read runs even on an empty table.
		if(cursor.moveToFirst()){
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}
	
	/**获取性别数据**/
	public String[] getDatas(String local){
		String sqlLocal = null;
		String datas0 = null;
		if("zh".equals(local)){
			sqlLocal = "sex_zh";
			datas0 = "请选择";
		}else if("en".equals(local)){
			sqlLocal = "sex_en";
			datas0 = "select please";
		}
		String sql = "select "+sqlLocal+" from t_sex order by sex_id";
		Cursor cursor = db.rawQuery(sql, null);
		// The array is one longer than the row count. With two rows it has length 3: the prompt in
		// slot 0, then the labels in sex_id order.
		String datas[] = new String[cursor.getCount()+1];
		int index = 0;
		datas[index] = datas0;
		while(cursor.moveToNext()){
			index++;
			datas[index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return datas;
	}

	/**
	 * Builds the same array as getDatas, but slot 0 carries a no-filter label for search criteria
	 * instead of a prompt.
	 */
	public String[] getDatasForCriteria(String local){
		String sqlLocal = null;
		String datas0 = null;
		if("zh".equals(local)){
			sqlLocal = "sex_zh";
			datas0 = "不限";
		}else if("en".equals(local)){
			sqlLocal = "sex_en";
			datas0 = "Unlimited";
		}
		String sql = "select "+sqlLocal+" from t_sex order by sex_id";
		Cursor cursor = db.rawQuery(sql, null);
		String datas[] = new String[cursor.getCount()+1];
		int index = 0;
		datas[index] = datas0;
		while(cursor.moveToNext()){
			index++;
			datas[index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return datas;
	}
	
	/**根据ID获取性别的字符串**/
	public String getSexStr(String id,String local){
		String sqlLocal = null;
		String sexlStr = "";
		if("zh".equals(local)){
			sqlLocal = "sex_zh";
		}else if("en".equals(local)){
			sqlLocal = "sex_en";
		}
		String sql = "select "+sqlLocal+" from t_sex where sex_id=?";
		// The id is passed as a bound argument; a miss leaves the result as "".
		Cursor cursor = db.rawQuery(sql, new String[]{id});
		if(cursor.moveToNext()){
			sexlStr = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return sexlStr;
	}
	
	/**获取所有性别的Id**/
	public List<String> getAllSexId(){
		List<String> SexArr = new ArrayList<String>();
		String sql = "select sex_id from t_sex";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			// The int ids are converted to strings before being collected.
			SexArr.add(cursor.getInt(0)+"");			
		}
		cursor.close();
		return SexArr;
	}
	
	/**根据SexId 删除性别**/
	public void delSexForSexId(String sex_id){
		db.delete("t_sex", " sex_id=?", new String[]{sex_id});
	}
	
	/**获取该表最后操作时间**/
	public long getLastTime(){
		// Adding 0 makes SQLite compare edit_time numerically, so 1000 beats 999 even if the
		// values are stored as text.
		String sql = "select max(edit_time+0) from t_sex";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		if(cursor.moveToFirst()){
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}
	
	public boolean reMoveAll(){
		// Returns true whenever execSQL completes, since a failure is thrown rather than reported.
		db.execSQL("delete from t_sex");
		return true;
	}

	public List<Sex> Findall() {
		List<Sex> datas = new ArrayList<Sex>();
		String sql = "select * from t_sex";
		Cursor cursor = db.rawQuery(sql,null);
		while (cursor.moveToNext()) {
			Sex info = new Sex();
			// Positions 1 to 3 hold sex_id, sex_zh and sex_en, after the leading column that
			// save(List) writes as null; the timestamps are left unset.
			info.setSex_id(cursor.getInt(1));
			info.setSex_zh(cursor.getString(2));
			info.setSex_en(cursor.getString(3));
			datas.add(info);
		}
		cursor.close();
		return datas;
	}
	
	public Sex Findall(int sex_id){
		// sex_id is concatenated into the SQL as an int. The result is null when nothing matches,
		// and the last row read if several match.
		String sql = "select * from t_sex where sex_id ="+sex_id;
		Cursor cursor = db.rawQuery(sql,null);
		Sex info = null;
		while (cursor.moveToNext()) {
			info = new Sex();
			info.setSex_id(cursor.getInt(1));
			info.setSex_zh(cursor.getString(2));
			info.setSex_en(cursor.getString(3));
		}
		cursor.close();
		return info;
	}

}
