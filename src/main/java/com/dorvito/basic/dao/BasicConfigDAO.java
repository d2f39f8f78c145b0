/*
 * Reads and writes tb_basic_config on the writable database from BasicDBHelper, through one lazily
 * created shared instance. Rows are written either one at a time with replace or in bulk inside a
 * single transaction. They are read back in full, by name, or as single columns. Bulk writes store
 * numeric ids as bound text, and reads parse them back with Integer.parseInt when mapping rows to
 * BasicConfig.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.BasicConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic_config DAO 
 * 
 */
public class BasicConfigDAO {
	/**
	 * Writable handle obtained once in the constructor and shared by every method.
	 */
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private volatile static BasicConfigDAO  mInstance=null;
	private BasicConfigDAO(){
		helper=BasicDBHelper.getInstance();
		db= helper.getWritableDatabase();
	}
	public static BasicConfigDAO getInstance(){
		
		// Double-checked locking on the volatile mInstance makes sure only one DAO is built even
		// when threads race.
		if (mInstance==null) {
			synchronized (Object.class) {
				if (mInstance==null) {
					mInstance = new BasicConfigDAO();
				}
			}
		}
		return mInstance;
	} 
	
	/** 
	 * 插入BasicConfig
	 * 
	 */
	public void save(BasicConfig bConfig) {
		ContentValues values = new ContentValues();
		values.put("config_id", bConfig.getConfig_id());
		values.put("center_id",bConfig.getCenter_id());
		values.put("name", bConfig.getName());
		values.put("value", bConfig.getValue());
		values.put("create_time", bConfig.getCreate_time());
		values.put("edit_time", bConfig.getEdit_time());
		// replace removes any existing row that conflicts on a unique key of the table before
		// inserting, so saving an existing config overwrites it.
		db.replace("tb_basic_config", "", values);
	}

	/** 
	 *插入bConfigs
	 * 
	 */
	public void save(List<BasicConfig> bConfigs) {
		SQLiteStatement stat = null;
		db.beginTransaction();
		try {
			// The values list is positional. The first column receives null, and the six
			// placeholders must follow the table's column order: config_id, center_id, name,
			// value, create_time, edit_time.
			String sql = "replace into " + "tb_basic_config" + " values(null,?,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i < bConfigs.size(); i++) {
				BasicConfig bConfig = bConfigs.get(i);
				// Ids are bound as text. bindString throws on a null argument, so a null name,
				// value or time aborts the loop.
				stat.bindString(1, bConfig.getConfig_id()+"");
				stat.bindString(2,bConfig.getCenter_id()+"");
				stat.bindString(3, bConfig.getName());
				stat.bindString(4, bConfig.getValue());
				stat.bindString(5, bConfig.getCreate_time());
				stat.bindString(6, bConfig.getEdit_time());
				stat.execute();
			}
			// Reached only if every row executed. An exception skips this call, so endTransaction
			// rolls back the whole batch and the error is only printed.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (stat != null) {
				stat.close();
			}
			db.endTransaction();
		}
	}

	/**
	 * 获取所有BasicConfig配置信息
	 * 
	 */
	public List <BasicConfig> findAll() {
		String sql = "select * from " + "tb_basic_config" + " order by BasicConfig_id";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<BasicConfig> datas = new ArrayList<BasicConfig>();
		while (cursor.moveToNext()) {
			BasicConfig bConfig = new BasicConfig();
			// config_id and center_id are read as text and parsed, so a null or non-numeric value
			// throws NumberFormatException.
			bConfig .setConfig_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("config_id"))));
			bConfig .setCenter_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("center_id"))));
			bConfig .setName(cursor.getString(cursor.getColumnIndex("name")));
			bConfig .setValue(cursor.getString(cursor.getColumnIndex("value")));
			bConfig .setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
			bConfig .setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
			datas.add(bConfig);
		}
		cursor.close();
		return datas;
	}    
    
    /**
     * 通过name得到BasicConfig
     * 
     */
	public BasicConfig findBasicConfigForName(String plate) {
		String sql = "select * from "+"tb_basic_config" + " where name = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { plate });
		BasicConfig bConfig = null;
		// Only the first row with this name is used, and null is returned when none matches.
		if (cursor.moveToNext()) {
			bConfig = new BasicConfig();
			bConfig .setConfig_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("config_id"))));
			bConfig .setCenter_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("center_id"))));
			bConfig .setName(cursor.getString(cursor.getColumnIndex("name")));
			bConfig .setValue(cursor.getString(cursor.getColumnIndex("value")));
			bConfig .setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
			bConfig .setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
		}
		cursor.close();
		return bConfig;
	}
    
	/**
	 * 根据name得到value
	 * 
	 */
	public String getConfigValueForName(String name) {
		String sql = "select * from "+"tb_basic_config" + " where name = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { name });
		// An absent name yields "" rather than null.
		String value = "";
		if (cursor.moveToNext()) {
			value = cursor.getString(cursor.getColumnIndex("value"));
		}
		cursor.close();
		return value;
	}
	
	//得到所有配置中心id
	public List<String> getAllCenterId() {
		List<String> BasicConfigArr = new ArrayList<String>();
		String sql = "select center_id from tb_basic_config";
		Cursor cursor = db.rawQuery(sql, null); 
		while (cursor.moveToNext()) { 
			// Adds one entry per row, keeping duplicates, converted from the integer read back to
			// a string.
			BasicConfigArr.add(cursor.getInt(0)+"");
		}
		cursor.close();
		return BasicConfigArr;
	}
  /**
   * 根据配置信息config_id,删除bConfig表中相应的内容
   * 
   */
	public void delBasicConfigForConfigId(String configId) {
		db.delete("tb_basic_config", " config_id=?", new String[] { configId });
	}

   /**
    * 返回最后编辑时间
    */
	public long getLastTime() {
		// An aggregate without GROUP BY always returns exactly one row, so moveToFirst succeeds
		// even on an empty table, where max is NULL.
		String sql = "select max(" + "edit_time" + ") from " + "tb_basic_config";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		if (cursor.moveToFirst()) {
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}
	
	/**
	 * 清除BasicConfig缓存信息
	 */
	public boolean reMoveAll(){
		 String sql = "delete from "+"tb_basic_config";
		 // execSQL throws on failure, so true is the only value this method can return.
		 db.execSQL(sql);
		 return true;
	}
}
