/*
 * Stores and reads the tb_profession table, a three-level hierarchy kept in the pid, mid and sid
 * columns, over a shared writable database taken from BasicDBHelper when the instance is built.
 * Writes go through replace for a single row, a transactional REPLACE batch that carries
 * timestamps, or a transactional INSERT batch that leaves the timestamps null. Reads build
 * Profession objects level by level. Rows with pid and mid both 0 form the first level, rows with
 * a given pid and mid 0 form the second, and rows matching both a given pid and mid form the
 * third. Helper methods return single rows, names, ids and the newest edit_time, and can clear the
 * table.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Profession;

import java.util.ArrayList;
import java.util.List;

public class ProfessionDAO {

	/**
	 * Holds the instance that getInstance creates under LOCK; volatile makes it visible, fully
	 * built, to threads that skip the lock.
	 */
	public static volatile ProfessionDAO mInstance =null;
	/**
	 * Private monitor that only getInstance uses, so it does not contend with locks taken by other
	 * classes.
	 */
	private static final Object LOCK = new Object();
	private BasicDBHelper helper = null;
	private SQLiteDatabase db = null;
	
	
	public ProfessionDAO(){
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}
	
	
	public static ProfessionDAO getInstance(){
		if(mInstance==null){
			   synchronized (LOCK) {
				   if(mInstance==null){
					   mInstance = new ProfessionDAO();
				   }
			   }
		} 
		return mInstance;
	}
	
	/**
	 * 根据主键ID，添加数据，当ID存在是为更新操作；
	 * @param item
	 */
	public void add(Profession item){
		ContentValues values = new ContentValues();
		values.put("profession_id", item.getProfession_id());
		values.put("pid", item.getPid());
		values.put("mid", item.getMid());
		values.put("sid", item.getSid());
		values.put("profession_zh", item.getProfession_zh());
		values.put("profession_en", item.getProfession_en());
		// create_time and edit_time are not put, and REPLACE deletes the conflicting row before
		// inserting, so an updated row gets the column defaults for its timestamps.
		db.replace("tb_profession", "", values);
	}
	
	/**保存**/
	public void save(List<Profession> professions){
		SQLiteStatement stat = null;
		// The whole list shares one transaction. An exception from any row, such as bindString
		// rejecting a null name or timestamp, skips setTransactionSuccessful, so the batch rolls
		// back.
		db.beginTransaction();
		try {
			// Nine columns: the leading one null, then profession_id, pid, mid, sid, both names
			// and both timestamps. The numeric ids are bound as text through +"".
			String sql = "replace into tb_profession values(null,?,?,?,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i < professions.size(); i++) {
				Profession profession = professions.get(i);
				stat.bindString(1, profession.getProfession_id()+"");
				stat.bindString(2, profession.getPid()+"");
				stat.bindString(3, profession.getMid()+"");
				stat.bindString(4, profession.getSid()+"");
				stat.bindString(5, profession.getProfession_zh());
				stat.bindString(6, profession.getProfession_en());
				stat.bindString(7, profession.getCreate_time());
				stat.bindString(8, profession.getEdit_time());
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
	
	
	/**
	 * 直接批量添加数据
	 * @param list
	 */
	public void addProfession(List<Profession> list){
		SQLiteStatement stat = null;
		db.beginTransaction();
		try {
			// Unlike save, this uses plain INSERT, binds the ids as longs and writes null for both
			// timestamps. If the table has a unique key, a duplicate row raises an exception and
			// rolls back the whole batch.
			String sql = "insert into tb_profession values(null, ?,?,?,?,?,?, null, null)";
			stat = db.compileStatement(sql);
			for(Profession item: list){
				stat.bindLong(1, item.getProfession_id());
				stat.bindLong(2, item.getPid());
				stat.bindLong(3, item.getMid());
				stat.bindLong(4, item.getSid());
				stat.bindString(5, item.getProfession_zh());
				stat.bindString(6, item.getProfession_en());
				stat.executeInsert();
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
	
	
	
	/**
	 * 查询一级菜单
	 */
	public ArrayList<Profession> queryProfession(){
		ArrayList<Profession> list = new ArrayList<Profession>();
		// First-level rows have both pid and mid set to 0. Fields are read by position from index
		// 1, after the leading column. Each numeric column is fetched as text and then parsed, so
		// a null or non-numeric value throws NumberFormatException.
		Cursor cursor = db.rawQuery("select * from tb_profession where pid=? and mid=? order by profession_id", new String[]{"0","0"});
		while(cursor.moveToNext()){
			Profession item = new Profession();
			item.setProfession_id(Integer.parseInt(cursor.getString(1)));
			item.setPid(Integer.parseInt(cursor.getString(2)));
			item.setMid(Integer.parseInt(cursor.getString(3)));
			item.setSid(Integer.parseInt(cursor.getString(4)));
			item.setProfession_zh(cursor.getString(5));
			item.setProfession_en(cursor.getString(6));
			list.add(item);
		}
		cursor.close();
		return list;
	}
	
	
	/**
	 * 根据父级菜单信息查询二级菜单
	 */
	public ArrayList<Profession> queryProfession(String pid){
		ArrayList<Profession> list = new ArrayList<Profession>();
		// Second-level rows carry the given parent in pid and 0 in mid. pid is bound as text, so
		// callers pass the id as a decimal string.
		Cursor cursor = db.rawQuery("select * from tb_profession where pid=? and mid=? order by profession_id", new String[]{pid,"0"});
		while(cursor.moveToNext()){
			Profession item = new Profession();
			item.setProfession_id(Integer.parseInt(cursor.getString(1)));
			item.setPid(Integer.parseInt(cursor.getString(2)));
			item.setMid(Integer.parseInt(cursor.getString(3)));
			item.setSid(Integer.parseInt(cursor.getString(4)));
			item.setProfession_zh(cursor.getString(5));
			item.setProfession_en(cursor.getString(6));
			list.add(item);
		}
		cursor.close();
		return list;
	}
	
	
	/**根据ID获取职业的字符串**/
	public String getProfessionById(String id){
		String industry = "";
		String sql = "select * from tb_profession where profession_id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{id});
		if(cursor.moveToNext()){
			// Always returns the Chinese name, whatever the locale, or "" when the id is not
			// found.
			industry = cursor.getString(cursor.getColumnIndex("profession_zh"));
		}
		cursor.close();
		return industry;
	}

	/**
	 * 根据父级菜单信息,查询三级菜单信息
	 */
	public ArrayList<Profession> queryProfession(String pid, String mid){
		ArrayList<Profession> list = new ArrayList<Profession>();
		// Matches rows whose pid and mid both equal the given strings, in profession_id order, and
		// reads them with the same positional parsing as the other levels.
		Cursor cursor = db.rawQuery("select * from tb_profession where pid=? and mid=? order by profession_id", new String[]{pid, mid});
		while(cursor.moveToNext()){
			Profession item = new Profession();
			item.setProfession_id(Integer.parseInt(cursor.getString(1)));
			item.setPid(Integer.parseInt(cursor.getString(2)));
			item.setMid(Integer.parseInt(cursor.getString(3)));
			item.setSid(Integer.parseInt(cursor.getString(4)));
			item.setProfession_zh(cursor.getString(5));
			item.setProfession_en(cursor.getString(6));
			list.add(item);
		}
		cursor.close();
		return list;
	}
	
	
	//根据职位ID查看职位
	public Profession getProfession(String professionId){
		String sql = "select * from tb_profession where profession_id = ? order by profession_id";
		Cursor cursor = db.rawQuery(sql, new String[]{professionId});
		// The item is created before the query, so a missing id yields a Profession with default
		// fields instead of null; callers cannot detect a miss by checking for null.
		Profession item = new Profession();
		if(cursor.moveToNext()){
			item.setProfession_id(Integer.parseInt(cursor.getString(1)));
			item.setPid(Integer.parseInt(cursor.getString(2)));
			item.setMid(Integer.parseInt(cursor.getString(3)));
			item.setSid(Integer.parseInt(cursor.getString(4)));
			item.setProfession_zh(cursor.getString(5));
			item.setProfession_en(cursor.getString(6));
		}
		cursor.close();
		return item;
	}
	
	
	
	/**主键最大值**/
	public int getMaxValueId(){
		String sql = "select max(profession_id) from tb_profession";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		// max() returns one row even on an empty table, so this read always takes place.
		if(cursor.moveToFirst()){
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}
	
	public Profession queryAreaById(int id){
		// Unlike the positional readers, this one looks each column up by name and also fills both
		// timestamps. A missing id yields a default-filled object.
		Profession area = new Profession(); 
		Cursor cursor = db.rawQuery("select * from tb_profession where profession_id=?", new String[]{id+""});
		if(cursor.moveToNext()){
			area.profession_id = cursor.getInt(cursor.getColumnIndex("profession_id"));
			area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			area.profession_zh = cursor.getString(cursor.getColumnIndex("profession_zh"));
			area.profession_en = cursor.getString(cursor.getColumnIndex("profession_en"));
			area.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
			area.edit_time = cursor.getString(cursor.getColumnIndex("edit_time"));
		}
		cursor.close();
		return area;
	}
	
	/**根据sid查找行业的id**/
	public int getId(int id){
		String sql = "select id from tb_profession where sid=? and pid <> 0";
		// pid <> 0 leaves out first-level rows. The id column of the first matching row is
		// returned, or 0 when none match.
		Cursor cursor = db.rawQuery(sql, new String[]{id+""});
		int i = 0;
		if(cursor.moveToNext()){
			 i = cursor.getInt(0);			
		}
		cursor.close();
		return i;
	}
	
	/**根据ProfessionId 删除Profession**/
	public void delProfessionForProfessionId(String profession_id){
		// Deletes every row carrying this profession_id; nothing changes if no row matches.
		db.delete("tb_profession", " profession_id=?", new String[]{profession_id});
	}
	
	/**获取所有行业的Id**/
	public  List<String> getAllProfessionId(){
		List<String> arr = new ArrayList<String>();
		String sql = "select profession_id from tb_profession";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			// Ids come back as decimal strings in the order the table returns them.
			arr.add(cursor.getInt(0)+"");			
		}
		cursor.close();
		return arr;
	}
	
	/**获取该表最后操作时间**/
	public long getLastTime(){
		String sql = "select max(edit_time) from tb_profession";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		if(cursor.moveToFirst()){
			// The newest edit_time is read as a long from the single aggregate row.
			last_time = cursor.getLong(0);			
		}
		cursor.close();
		return last_time;
	}
	
	public boolean reMoveAll(){
		// Clears the table in one statement; returns true unless execSQL throws.
		db.execSQL("delete from tb_profession"); 
		return true;
	}
}
