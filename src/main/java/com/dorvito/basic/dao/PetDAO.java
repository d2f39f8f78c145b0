/*
 * Reads and writes the t_pet table through one shared writable SQLite database, which the single
 * instance takes from BasicDBHelper when it is first built. Rows are written one at a time with
 * replace, or as a batch inside one transaction. They are read back as localized label arrays for
 * choice lists, as single labels by id, as id lists, as the newest edit_time, or as Pet objects.
 * The locale string picks the column that is read: "zh" selects pet_zh and "en" selects pet_en.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Pet;

import java.util.ArrayList;
import java.util.List;

public class PetDAO {
	
	/**
	 * Set once under double-checked locking; volatile lets threads that skip the lock see the
	 * fully built instance.
	 */
	private static volatile PetDAO mInstance =null;  
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private PetDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static PetDAO getInstance() {
		if (mInstance == null) {  
            // The monitor is the Object class object, the same one SexDAO locks, so the first
            // creation of either DAO waits for the other.
            synchronized (Object.class) {  
                 if (mInstance == null) mInstance = new PetDAO();
            }  
         }  
         return mInstance;  
	}

	public void save(Pet pet){
		ContentValues values = new ContentValues();
		values.put("pet_id", pet.getPet_id());
		values.put("pet_zh", pet.getPet_zh());
		values.put("pet_en", pet.getPet_en());
		values.put("create_time", pet.getCreate_time());
		values.put("edit_time", pet.getEdit_time());
		// REPLACE deletes any row that conflicts on a unique key before inserting this one, so
		// saving an existing key overwrites that row.
		db.replace("t_pet", "", values);
	}
	
	public void save(List<Pet> Pets){
		SQLiteStatement stat = null;
		// One transaction covers the whole list. setTransactionSuccessful is reached only after
		// every row executes, so any exception rolls back the entire batch and leaves only a stack
		// trace. That includes the IllegalArgumentException that bindString throws for a null name
		// or time.
		db.beginTransaction();
		try {
			// The leading column is written as null and the other five are bound in the order
			// pet_id, pet_zh, pet_en, create_time, edit_time. The statement is compiled once and
			// rebound for each row.
			String sql = "replace into t_pet values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i < Pets.size(); i++) {
				Pet pet = Pets.get(i);
				stat.bindString(1, pet.getPet_id()+"");
				stat.bindString(2, pet.getPet_zh());
				stat.bindString(3, pet.getPet_en());
				stat.bindString(4, pet.getCreate_time());
				stat.bindString(5, pet.getEdit_time());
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
		String sql = "select max(pet_id) from t_pet order by pet_id";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		// max() always yields exactly one row, so this branch runs even when t_pet is empty.
		if(cursor.moveToFirst()){
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}
	
	/**获取宠物数据**/
	public String[] getDatas(String local){
		String sqlLocal = null;
		String datas0 = null;
		if("zh".equals(local)){
			sqlLocal = "pet_zh";
			datas0 = "请选择";
		}else if("en".equals(local)){
			sqlLocal = "pet_en";
			datas0 = "select please";
		}
		String sql = "select "+sqlLocal+" from t_pet order by pet_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Slot 0 holds the prompt and the rows fill slots 1 to count in pet_id order; for three
		// pets the array has length 4: prompt, first, second, third.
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
	 * Same layout as getDatas, except that slot 0 holds a no-filter label instead of a selection
	 * prompt.
	 */
	public String[] getDatasForCriteria(String local){
		String sqlLocal = null;
		String datas0 = null;
		if("zh".equals(local)){
			sqlLocal = "pet_zh";
			datas0 = "不限";
		}else if("en".equals(local)){
			sqlLocal = "pet_en";
			datas0 = "Unlimited";
		}
		String sql = "select "+sqlLocal+" from t_pet order by pet_id";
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
	
	/**根据ID获取宠物信息**/
	public String getPetStr(String id,String local){
		String sqlLocal = null;
		String PetlStr = "";
		if("zh".equals(local)){
			sqlLocal = "pet_zh";
		}else if("en".equals(local)){
			sqlLocal = "pet_en";
		}
		String sql = "select "+sqlLocal+" from t_pet where pet_id=?";
		// The id is bound as a parameter; the result stays "" when no row matches.
		Cursor cursor = db.rawQuery(sql, new String[]{id});
		if(cursor.moveToNext()){
			PetlStr = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return PetlStr;
	}
	
	/**获取所有宠物的Id**/
	public List<String> getAllPetId(){
		List<String> PetArr = new ArrayList<String>();
		String sql = "select pet_id from t_pet";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			// Each pet_id is read as an int and turned back into a decimal string, so the list
			// holds the ids as text.
			PetArr.add(cursor.getInt(0)+"");			
		}
		cursor.close();
		return PetArr;
	}
	
	/**根据PetId 删除Pet**/
	public void delPetForPetId(String Pet_id){
		db.delete("t_pet", " pet_id=?", new String[]{Pet_id});
	}
	
	/**获取该表最后操作时间**/
	public long getLastTime(){
		String sql = "select max(edit_time) from t_pet";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		if(cursor.moveToFirst()){
			// The single aggregate row is read as a long.
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}
	
	public boolean reMoveAll(){
		// execSQL throws on failure, so the method returns true whenever it returns at all.
		db.execSQL("delete from t_pet");
		return true;
	}

	public List<Pet> Findall() {
		List<Pet> datas = new ArrayList<Pet>();
		String sql = "select * from t_pet";
		Cursor cursor = db.rawQuery(sql,null);
		while (cursor.moveToNext()) {
			Pet info = new Pet();
			// Columns are read by position. Indices 1 to 3 are pet_id, pet_zh and pet_en, after
			// the leading column that save(List) leaves null. The time columns are not copied.
			info.setPet_id(cursor.getInt(1));
			info.setPet_zh(cursor.getString(2));
			info.setPet_en(cursor.getString(3));
			datas.add(info);
		}
		cursor.close();
		return datas;
	}
	
	public Pet Findall(int Pet_id){
		// The int id is concatenated into the SQL. The method returns null when no row matches,
		// and the last row read if several match.
		String sql = "select * from t_pet where pet_id ="+Pet_id;
		Cursor cursor = db.rawQuery(sql,null);
		Pet info = null;
		while (cursor.moveToNext()) {
			info = new Pet();
			info.setPet_id(cursor.getInt(1));
			info.setPet_zh(cursor.getString(2));
			info.setPet_en(cursor.getString(3));
		}
		cursor.close();
		return info;
	}

}
