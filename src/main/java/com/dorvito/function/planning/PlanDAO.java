package com.dorvito.function.planning;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvito.helper.DBHelper;
import com.dorvito.service.DorvitoService;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作类
 */

public class PlanDAO {
	/**
	 * Volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	public static volatile PlanDAO mInstance = null;
	private DBHelper helper = null;
	private SQLiteDatabase db = null;
	/**
	 * A new String object rather than a literal, so this monitor is private to the class instead
	 * of being the interned string any other code could lock on.
	 */
	private static final String LOCK = new String();

	/**
	 * Opens the writable database once; every method shares this handle for the life of the
	 * process.
	 */
	private PlanDAO() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static PlanDAO getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new PlanDAO();
				}
			}
		}
		return mInstance;
	}

	public void add(PlanItem Info) {
		ContentValues values = new ContentValues();
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("time", Info.time);
		values.put("createTime", Info.createTime);
		values.put("todo_id", Info.todo_id);
		values.put("flag", Info.flag);
		values.put("token", Info.token);
		db.insert("tb_todo", "", values);
	}
	
	/**
	 * Uses replace, so a row clashing on a unique constraint of tb_todo is deleted and the new
	 * values are written in its place.
	 */
	public void addNewtodo(PlanItem Info) {
		ContentValues values = new ContentValues();
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("time", Info.time);
		values.put("createTime", Info.createTime);
		values.put("todo_id", Info.todo_id);
		values.put("flag", Info.flag);
		values.put("token", Info.token);
		db.replace("tb_todo", "", values);
	}

	public boolean updatetodoForId(PlanItem Info) {
		ContentValues values = new ContentValues();
		values.put("id", Info.id);
		values.put("todo_id", Info.todo_id);
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("time", Info.time);
		values.put("token", Info.token);
		values.put("createTime", Info.createTime);
		values.put("flag", Info.flag);
		db.replace("tb_todo", "", values);
		return false;
	}
	
	public boolean updateEdit(PlanItem Info) {
		ContentValues values = new ContentValues();
		values.put("content", Info.content);
		values.put("flag", Info.flag);
		int num = db.update("tb_todo", values, "todo_id=?",
				new String[] { Info.todo_id });
		return num > 0;
	}
	public boolean updateFlag(PlanItem Info) {
		ContentValues values = new ContentValues();
		values.put("flag", Info.flag);
		int num = db.update("tb_todo", values, "todo_id=?",
				new String[] { Info.todo_id });
		return num > 0;
	}
	
	/**
	 * Matches on the local id, which synAdd relies on for pending additions that have no server id
	 * yet.
	 */
	public boolean updateFlagForID(int id,int flag) {
		ContentValues values = new ContentValues();
		values.put("flag", flag);
		int num = db.update("tb_todo", values, "id=?",
				new String[] { id + "" });
		return num > 0;
	}
	
	public boolean updateAddtoEdit(PlanItem Info) {
		ContentValues values = new ContentValues();
		values.put("content", Info.content);
		int num = db.update("tb_todo", values, "id=?",
				new String[] { Info.id + "" });
		return num > 0;
	}
	
	/**
	 * Deletes all rows of the user, pending ones included.
	 */
	public boolean removeAll(String username) {
		db.execSQL("delete from tb_todo where username=?",
				new Object[] { username });
		return true;
	}

	/**
	 * Flag 5 rows are deleted first, so they never appear. The other rows except flags 1 and 3 are
	 * read oldest createTime first and each is put at index 0, then flag 1 rows likewise, so the
	 * list runs newest to oldest with pending additions on top. number counts up across both
	 * passes: saved rows A (createTime 1) and B (2) plus pending C give C(3), B(2), A(1).
	 */
	public List<PlanItem> findAlltodos(String username) {
		deltodoForFlag(5);
		List<PlanItem> TodoItems = new ArrayList<PlanItem>();
		String sql_default = "select * from tb_todo"
				+ " where username=?" + " AND flag!=1"+" AND flag!=3" + " ORDER BY createTime ASC";//新增加的不显示
		String sql_add = "select * from tb_todo"
				+ " where username=?" + " AND flag=1";

		Cursor cursor_default = db.rawQuery(sql_default,
				new String[] { username });
		Cursor cursor_add = db.rawQuery(sql_add, new String[] { username });
		int number = 1;
		while (cursor_default.moveToNext()) {
			PlanItem todo = new PlanItem(cursor_default.getInt(0),
					cursor_default.getString(1), cursor_default.getString(2),
					cursor_default.getString(3), cursor_default.getString(4),
					number, cursor_default.getInt(5),
					cursor_default.getString(6), cursor_default.getString(7));
			TodoItems.add(0, todo);
			number++;
		}

		while (cursor_add.moveToNext()) {
			PlanItem todo = new PlanItem(cursor_add.getInt(0),
					cursor_add.getString(1), cursor_add.getString(2),
					cursor_add.getString(3), cursor_add.getString(4), number,
					cursor_add.getInt(5), cursor_add.getString(6),
					cursor_add.getString(7));
			TodoItems.add(0, todo);			
			number++;
		}

		cursor_default.close();
		cursor_add.close();

		return TodoItems;
	}

	/**
	 * Not filtered by user: returns the pending additions (flag 1) of every user, in query order.
	 */
	public List<PlanItem> findtodosForAdd() {
		List<PlanItem> TodoItems = new ArrayList<PlanItem>();
		String sql_add = "select * from tb_todo where flag=1";
		Cursor cursor_add = db.rawQuery(sql_add,null);
		while(cursor_add.moveToNext()){
			PlanItem todo = new PlanItem();
			todo.id = cursor_add.getInt(0);
			todo.todo_id = cursor_add.getString(1);
			todo.username = cursor_add.getString(2);
			todo.content = cursor_add.getString(3);
			todo.time = cursor_add.getString(4);
			todo.flag = cursor_add.getInt(5);
			todo.token = cursor_add.getString(6);
			todo.createTime = cursor_add.getString(7);
			TodoItems.add(todo);
		}		
		cursor_add.close();
		return TodoItems;
	}
	
	public List<PlanItem> findtodosForEdit() {
		List<PlanItem> TodoItems = new ArrayList<PlanItem>();
		String sql_add = "select * from tb_todo where flag=2";
		Cursor cursor_add = db.rawQuery(sql_add,null);
		while(cursor_add.moveToNext()){
			PlanItem todo = new PlanItem();
			todo.id = cursor_add.getInt(0);
			todo.todo_id = cursor_add.getString(1);
			todo.username = cursor_add.getString(2);
			todo.content = cursor_add.getString(3);
			todo.time = cursor_add.getString(4);
			todo.flag = cursor_add.getInt(5);
			todo.token = cursor_add.getString(6);
			todo.createTime = cursor_add.getString(7);
			TodoItems.add(0, todo);
		}
		cursor_add.close();
		return TodoItems;
	}
	
	public List<PlanItem> findtodosForDel() {
		List<PlanItem> TodoItems = new ArrayList<PlanItem>();
		String sql_add = "select * from tb_todo where flag=3";
		Cursor cursor_add = db.rawQuery(sql_add,null);		
		while(cursor_add.moveToNext()){
			PlanItem todo = new PlanItem();
			todo.id = cursor_add.getInt(0);
			todo.todo_id = cursor_add.getString(1);
			todo.username = cursor_add.getString(2);
			todo.content = cursor_add.getString(3);
			todo.time = cursor_add.getString(4);
			todo.flag = cursor_add.getInt(5);
			todo.token = cursor_add.getString(6);
			todo.createTime = cursor_add.getString(7);
			TodoItems.add(0, todo);
		}
		cursor_add.close();
		return TodoItems;
	}

	public List<String> getAllTodoId(String username) {
		List<String> aboArr = new ArrayList<String>();
		String sql = "select todo_id from tb_todo"
				+ " where username=?";
		Cursor c = db.rawQuery(sql, new String[]{username});
		while (c.moveToNext()) {
			aboArr.add( c.getInt(0) + "");
		}
		c.close();
		return aboArr;
	}
	
	public int getMaxValueId() {
		String sql = "select max(todo_id) from tb_todo"
				+ " where flag!=1";
		Cursor c = db.rawQuery(sql, null);
		int id = 0;
		if(c.moveToFirst()){
			id = c.getInt(0);
		}
		c.close();
		return id;
	}

	/**
	 * Latest time stored for the user, or "0" when the user has no rows or the maximum is empty;
	 * getPlanDataForLastTime sends this to the server and reads "0" as an empty local store.
	 */
	public String getLastTime(String username) {
		String sql = "select max(time) from tb_todo"
				+ " where username=?";
		Cursor c = db.rawQuery(sql, new String[]{username});
		String result = "0";
		if(c.moveToFirst()){
			result = c.getString(0);
		}
		c.close();
		if(TextUtils.isEmpty(result))result = "0";
		return result;
	}

	public void delcontent(String username, String todo_id) {
		db.delete("tb_todo",
				" todo_id=? and username=?",
				new String[] { todo_id, DorvitoService.USER_NAME });
	}

	/**
	 * Removes every row with this server id, whatever its user or flag.
	 */
	public void deltodoFortodoId(String todo_id) {
		db.delete("tb_todo", " todo_id=?",
				new String[] { todo_id });
	}

	public void deltodoForId(int id) {
		db.delete("tb_todo", " id=?",
				new String[] { id + "" });
	}

	public void deltodoForFlag(int flag) {
		db.delete("tb_todo", " flag=?",
				new String[] { flag + "" });
	}
}
