/*
 * Wraps the SQLite table tb_results behind one shared instance, with row writes, flag-based
 * selects and deletes. Each row's flag routes it through the sync passes: flag 1 rows are returned
 * by findResultsForAdd, flag 2 rows by findResultsForEdit and flag 3 rows by findResultsForDel,
 * while rows with flag 0 or 4 are picked by none of them. findAllResults builds one user's display
 * list and first purges rows flagged 5. getLastTime and getMaxValueId read aggregates over the
 * table. Every method goes through the single writable database opened in the constructor.
 */
package com.dorvito.function.results;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvito.helper.DBHelper;
import com.dorvito.service.DorvitoService;

import java.util.ArrayList;
import java.util.List;

public class ResultsDao {
	/**
	 * Volatile, so a thread that reads the field outside the lock in getInstance sees a fully
	 * constructed instance.
	 */
	public volatile static ResultsDao mInstance = null;
	private static final String LOCK = new String();
	/**
	 * Opened once in the constructor and kept for the life of the singleton; no method here closes
	 * it.
	 */
	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	private ResultsDao() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * 使用单例模式获取操作数据库的唯一实例，
	 * 
	 * @return
	 */
	public static ResultsDao getInstance() {
		// The first check skips locking once the instance exists. The second check, inside the
		// lock, stops two threads that both saw null from each building an instance.
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new ResultsDao();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 向数据库中添加新的一条记录
	 * 
	 * @param Info
	 */
	public void addNewResult(ResultsItem Info) {
		ContentValues values = new ContentValues();
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("create_time", Info.create_time);
		values.put("edit_time", Info.edit_time);
		values.put("result_id", Info.result_id);
		values.put("action", Info.action);
		values.put("flag", Info.flag);
		values.put("token", Info.token);
		// replace runs as SQLite INSERT OR REPLACE. A row that clashes with these values on a
		// unique constraint is removed before the insert; otherwise a new row is added. id is not
		// put, so it is not taken from Info.
		db.replace("tb_results", "", values);
	}

	/**
	 * 根据id替换记录信息
	 * 
	 * @param Info
	 * @return
	 */
	public boolean updateResultForId(ResultsItem Info) {
		ContentValues values = new ContentValues();
		values.put("id", Info.id);
		values.put("result_id", Info.result_id);
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("action", Info.action);
		values.put("token", Info.token);
		values.put("create_time", Info.create_time);
		values.put("edit_time", Info.edit_time);
		values.put("flag", Info.flag);
		// Unlike addNewResult, this also puts id. Because replace writes a whole new row, all nine
		// columns are set so that none falls back to its default.
		db.replace("tb_results", "", values);
		return false;
	}
	/**
	 * 根据result_id更新目录信息
	 * 
	 * @param Info
	 * @return
	 */
	public boolean updateEdit(ResultsItem Info) {
		ContentValues values = new ContentValues();
		values.put("content", Info.content);
		values.put("flag", Info.flag);
		// Matches on the server-side result_id, so every local row sharing that id is changed.
		// Returns true when at least one row changed.
		int update = db.update("tb_results", values, "result_id=?",
				new String[] { Info.result_id });
		return update > 0;
	}
	/**
	 * 根据result_id更新目录信息
	 * 
	 * @param Info
	 * @return
	 */
	public boolean updateFlag(ResultsItem Info) {
		ContentValues values = new ContentValues();
		values.put("flag", Info.flag);
		// Only flag changes; content keeps its stored value.
		int update = db.update("tb_results", values, "result_id=?",
				new String[] { Info.result_id });
		return update > 0;
	}
	/**
	 * 根据id更新目录信息
	 * 
	 * @param id
	 * @return
	 */
	public boolean updateFlagForID(int id,int flag) {
		ContentValues values = new ContentValues();
		values.put("flag", flag);
		// Matches the local id column, converted to a string for the bind argument.
		int update = db.update("tb_results", values, "id=?",
				new String[] { id+"" });
		return update > 0;
	}

	/**
	 * 根据id更新目录信息
	 * 
	 * @param Info
	 * @return
	 */
	public boolean updateAddtoEdit(ResultsItem Info) {
		ContentValues values = new ContentValues();
		values.put("content", Info.content);
		// Only content changes and the flag is kept, so a row still pending add (flag 1) stays
		// queued while its text changes.
		int update = db.update("tb_results", values, "id=?",
				new String[] { Info.id + "" });
		return update > 0;
	}
	
 public boolean removeAll(String username){
	 // Removes all of the user's rows, whatever their flag, including rows not yet synced.
	 db.execSQL("delete from tb_results where username=?", new Object[]{username});
	 return true;
 }
	/**
	 * 获取所有项目信息，并返回list
	 * 
	 * @return
	 */
	public List<ResultsItem> findAllResults(String username) {
		// Rows flagged 5 are deleted on every call before reading, so they never reach the list.
		delResultForFlag(5);
		List<ResultsItem> resultsItem = new ArrayList<ResultsItem>();
		// The default query leaves out pending adds (1) and pending deletes (3) and reads oldest
		// first. Pending adds are read separately by the second query.
		String sql_default = "select * from tb_results where flag!=1 AND username=? AND flag!=3 ORDER BY create_time ASC";
		String sql_add = "select * from tb_results where username=? AND flag=1";
		Cursor cursor_default = db.rawQuery(sql_default, new String[]{username});
		Cursor cursor_add = db.rawQuery(sql_add, new String[]{username});
		// number counts across both cursors. With default rows A, B, C in ascending create_time
		// and pending adds D, E, they get numbers 1 to 5. Inserting each at index 0 gives [E5, D4,
		// C3, B2, A1], highest number first.
		int number=1;
		while (cursor_default.moveToNext()) {
			ResultsItem result = new ResultsItem();
			result.id = cursor_default.getInt(cursor_default
					.getColumnIndex("id"));
			result.result_id = cursor_default.getString(cursor_default
					.getColumnIndex("result_id"));
			result.username = cursor_default.getString(cursor_default
					.getColumnIndex("username"));
			result.content = cursor_default.getString(cursor_default
					.getColumnIndex("content"));
			result.action = cursor_default.getString(cursor_default
					.getColumnIndex("action"));
			result.flag = cursor_default.getInt(cursor_default
					.getColumnIndex("flag"));
			result.token = cursor_default.getString(cursor_default
					.getColumnIndex("token"));
			result.create_time = cursor_default.getString(cursor_default
					.getColumnIndex("create_time"));
			result.edit_time = cursor_default.getString(cursor_default
					.getColumnIndex("edit_time"));
			result.number = number;
			resultsItem.add(0, result);
			number++;
		}
		while (cursor_add.moveToNext()) {
			ResultsItem result = new ResultsItem();
			result.id = cursor_add.getInt(cursor_add
					.getColumnIndex("id"));
			result.result_id = cursor_add.getString(cursor_add
					.getColumnIndex("result_id"));
			result.username = cursor_add.getString(cursor_add
					.getColumnIndex("username"));
			result.content = cursor_add.getString(cursor_add
					.getColumnIndex("content"));
			result.action = cursor_add.getString(cursor_add
					.getColumnIndex("action"));
			result.flag = cursor_add.getInt(cursor_add
					.getColumnIndex("flag"));
			result.token = cursor_add.getString(cursor_add
					.getColumnIndex("token"));
			result.create_time = cursor_add.getString(cursor_add
					.getColumnIndex("create_time"));
			result.edit_time = cursor_add.getString(cursor_add
					.getColumnIndex("edit_time"));
			result.number = number;
			resultsItem.add(0, result);
			number++;
		}
		cursor_default.close();
		cursor_add.close();
		return resultsItem;
	}
	
	/**
	 * 获取所有待添加的记录信息，并返回list
	 * 
	 * @return
	 */
	public List<ResultsItem> findResultsForAdd() {
		List<ResultsItem> resultItems = new ArrayList<ResultsItem>();
		// Reads rows of all users, unlike findAllResults.
		String sql_add = "select * from tb_results where flag=1";
		Cursor cursor_add = db.rawQuery(sql_add, null);
		while (cursor_add.moveToNext()) {
			ResultsItem result = new ResultsItem();
			result.id = cursor_add.getInt(cursor_add
					.getColumnIndex("id"));
			result.result_id = cursor_add.getString(cursor_add
					.getColumnIndex("result_id"));
			result.username = cursor_add.getString(cursor_add
					.getColumnIndex("username"));
			result.content = cursor_add.getString(cursor_add
					.getColumnIndex("content"));
			result.action = cursor_add.getString(cursor_add
					.getColumnIndex("action"));
			result.flag = cursor_add.getInt(cursor_add
					.getColumnIndex("flag"));
			result.token = cursor_add.getString(cursor_add
					.getColumnIndex("token"));
			result.create_time = cursor_add.getString(cursor_add
					.getColumnIndex("create_time"));
			result.edit_time = cursor_add.getString(cursor_add
					.getColumnIndex("edit_time"));
			resultItems.add(result);
		}
		cursor_add.close();
		return resultItems;
	}
	
	/**
	 * 获取所有待编辑的记录信息，并返回list
	 * 
	 * @return
	 */
	public List<ResultsItem> findResultsForEdit() {
		List<ResultsItem> resultItems = new ArrayList<ResultsItem>();
		String sql_add = "select * from tb_results where flag=2";
		Cursor cursor_add = db.rawQuery(sql_add, null);
		while (cursor_add.moveToNext()) {
			ResultsItem result = new ResultsItem();
			result.id = cursor_add.getInt(cursor_add
					.getColumnIndex("id"));
			result.result_id = cursor_add.getString(cursor_add
					.getColumnIndex("result_id"));
			result.username = cursor_add.getString(cursor_add
					.getColumnIndex("username"));
			result.content = cursor_add.getString(cursor_add
					.getColumnIndex("content"));
			result.action = cursor_add.getString(cursor_add
					.getColumnIndex("action"));
			result.flag = cursor_add.getInt(cursor_add
					.getColumnIndex("flag"));
			result.token = cursor_add.getString(cursor_add
					.getColumnIndex("token"));
			result.create_time = cursor_add.getString(cursor_add
					.getColumnIndex("create_time"));
			result.edit_time = cursor_add.getString(cursor_add
					.getColumnIndex("edit_time"));
			resultItems.add(result);
		}
		cursor_add.close();
		return resultItems;
	}
	
	/**
	 * 获取所有待删除的记录信息，并返回list
	 * 
	 * @return
	 */
	public List<ResultsItem> findResultsForDel() {
		List<ResultsItem> resultItems = new ArrayList<ResultsItem>();
		String sql_add = "select * from tb_results where flag=3";
		Cursor cursor_add = db.rawQuery(sql_add, null);
		while (cursor_add.moveToNext()) {
			ResultsItem result = new ResultsItem();
			result.id = cursor_add.getInt(cursor_add
					.getColumnIndex("id"));
			result.result_id = cursor_add.getString(cursor_add
					.getColumnIndex("result_id"));
			result.username = cursor_add.getString(cursor_add
					.getColumnIndex("username"));
			result.content = cursor_add.getString(cursor_add
					.getColumnIndex("content"));
			result.action = cursor_add.getString(cursor_add
					.getColumnIndex("action"));
			result.flag = cursor_add.getInt(cursor_add
					.getColumnIndex("flag"));
			result.token = cursor_add.getString(cursor_add
					.getColumnIndex("token"));
			result.create_time = cursor_add.getString(cursor_add
					.getColumnIndex("create_time"));
			result.edit_time = cursor_add.getString(cursor_add
					.getColumnIndex("edit_time"));
			resultItems.add(result);
		}
		cursor_add.close();
		return resultItems;
	}
	
	/**
	 * 获取所有服务端的itemid，并返回list
	 * 
	 * @return
	 */
	public List<String> getAllResultId(String username) {

		List<String> resultArr = new ArrayList<String>();
		String sql = "select result_id from tb_results where username=?";
		Cursor cursor = db.rawQuery(sql, new String[]{username});
		while (cursor.moveToNext()) {
			resultArr.add(cursor.getInt(0)+"");
		}
		cursor.close();
		return resultArr;
	}
	
	/**
	 * 获取所有服务端的id最大值，并返回int
	 * 
	 * @return
	 */
	public int getMaxValueId() {
		int id = 0;
		// Rows still pending add (flag 1) are left out. With no matching rows, max yields NULL,
		// which Cursor.getInt reads as 0, so the method returns 0.
		String sql = "select max(result_id) from tb_results where flag!=1";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}
	
	/**
	 * 获取所有服务端修改的最大时间戳，没有时返回"0"
	 * 
	 * @return
	 */
	public String getLastTime(String username) {
		String result = "0";
		// The aggregate always yields one row. When the user has no rows its value is NULL,
		// getString returns null, and the check below turns that into "0".
		String sql = "select max(edit_time) from tb_results where username=?";
		Cursor cursor = db.rawQuery(sql, new String[]{username});
		if (cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		cursor.close();
		if(TextUtils.isEmpty(result)){
			result = "0";
		}
		return result;
	}

	/**
	 * 根据result_id,本地目录项中删除当前用户相应的数据
	 * 
	 * @param result_id
	 */

	public void delcontent( String username,String result_id) {
		// Binds DorvitoService.USER_NAME as the user, so only that user's rows with this result_id
		// are removed.
		db.delete("tb_results", " result_id=? and username=?", new String[] {
				result_id,DorvitoService.USER_NAME });
	}

	/**
	 * 根据result_id,本地资源表中删除相应的数据
	 * 
	 * @param result_id
	 */
	public void delResultForResultId(String result_id) {
		// Removes every row with this result_id, across all users.
		db.delete("tb_results", " result_id=?", new String[] { result_id });
	}
	/**
	 * 根据id,本地资源表中删除相应的数据
	 * 
	 * @param id
	 */
	public void delResultForId(int id) {
		db.delete("tb_results", " id=?", new String[] { id + "" });
	}
	
	/**
	 * 根据flag,本地资源表中删除相应的数据
	 * 
	 * @param flag
	 */
	public void delResultForFlag(int flag) {
		// Deletes rows with this flag across all users; findAllResults calls it with 5.
		db.delete("tb_results", " flag=?", new String[] { flag + "" });
	}
}
