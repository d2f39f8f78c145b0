/*
 * Wraps the app's writable SQLite database for the tb_thinking table through one lazily created
 * shared instance. Rows carry a flag for their local change state, and the find and delete methods
 * select on it. findAllThinkings purges flag 5 rows first, lists flag 1 rows separately and leaves
 * out flag 3 rows. Updates and deletes match either on the local id or on thinking_id, and the
 * latter touches every row that shares that value. Column reads are positional: id, thinking_id,
 * username, content, time, flag, token, createTime.
 */
package com.dorvito.function.thinking;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvito.helper.DBHelper;
import com.dorvito.service.DorvitoService;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储管理类
 * 
 */
public class ThinkingDAO {

	private SQLiteDatabase db = null;
	private DBHelper helper = null;
	public static volatile ThinkingDAO mInstance = null;

	/** 单例模式 */
	private static final String LOCK = new String();

	/**
	 * The database handle is opened once here and kept for the life of the instance.
	 */
	public ThinkingDAO() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
	 * built instance, and the second check inside the lock stops two threads from both creating
	 * one.
	 */
	public static ThinkingDAO getInstance() {
		if (null == mInstance) {
			synchronized (LOCK) {
				if (null == mInstance) {
					mInstance = new ThinkingDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Plain insert: if the row breaks a table constraint, insert returns -1, and that value is
	 * discarded here.
	 */
	public void add(ThinkingItem Info) {
		ContentValues values = new ContentValues();
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("time", Info.time);
		values.put("createTime", Info.createTime);
		values.put("thinking_id", Info.thinking_id);
		values.put("flag", Info.flag);
		values.put("token", Info.token);
		db.insert("tb_thinking", "", values);
	}

	public void addNewThinking(ThinkingItem Info) {
		ContentValues values = new ContentValues();
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("time", Info.time);
		values.put("createTime", Info.createTime);
		values.put("thinking_id", Info.thinking_id);
		values.put("flag", Info.flag);
		values.put("token", Info.token);
		// replace deletes any row that conflicts on a unique or primary key before inserting, so
		// the same call can add a new entry or overwrite an existing one.
		db.replace("tb_thinking", "", values);
	}

	/** 通过id修改数据 再替换 */
	public boolean updateThinkingForId(ThinkingItem Info) {
		ContentValues values = new ContentValues();
		values.put("id", Info.id);
		values.put("thinking_id", Info.thinking_id);
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("time", Info.time);
		values.put("createTime", Info.createTime);
		values.put("flag", Info.flag);
		values.put("token", Info.token);
		// Returns false only when replace reports -1 for an error.
		return db.replace("tb_thinking", "", values) != -1;
	}

	// 修改编辑一条数据
	public boolean updateEdit(ThinkingItem Info) {
		ContentValues values = new ContentValues();
		values.put("content", Info.content);
		values.put("flag", Info.flag);
		// Updates every row whose thinking_id matches; true when at least one row changed, false
		// when none matched.
		int result = this.db.update("tb_thinking", values, "thinking_id=?", new String[] { Info.thinking_id });
		return result > 0;
	}

	// 修改编标识符
	public boolean updateFlag(ThinkingItem Info) {
		ContentValues values = new ContentValues();
		values.put("flag", Info.flag);
		// Only the flag column changes, with the same thinking_id matching and return rule as
		// updateEdit.
		int result = this.db.update("tb_thinking", values, "thinking_id=?", new String[] { Info.thinking_id });
		return result > 0;
	}

	// 根据id修改标识符
	public boolean updateFlagForID(int id, int flag) {
		ContentValues values = new ContentValues();
		values.put("flag", flag);
		// Targets one local row by id, turned into a string for the selection argument.
		int result = this.db.update("tb_thinking", values, "id=?", new String[] { id + "" });
		return result > 0;
	}

	/** 添加状态下修改数据 */
	public boolean updateAddtoEdit(ThinkingItem Info) {
		ContentValues values = new ContentValues();
		values.put("content", Info.content);
		// Only content changes, matched by local id, so the flag stays as it was.
		int result = this.db.update("tb_thinking", values, "id=?", new String[] { Info.id + "" });
		return result > 0;
	}

	/** 移除用户所有数据 */
	public boolean removeAll(String username) {
		// execSQL throws on failure, so returning true means the statement ran, not that any row
		// existed.
		db.execSQL("delete from tb_thinking where username=?", new Object[] { username });
		return true;
	}

	public List<ThinkingItem> findAllThinkings(String username) {
		// Side effect: rows with flag 5 are deleted before anything is read.
		delThinkingForFlag(5);
		List<ThinkingItem> ThinkingItems = new ArrayList<ThinkingItem>();
		// The first query skips flag 1 and 3 rows and reads the oldest createTime first; flag 1
		// rows come from the second query in table order.
		String sql_default = "select * from tb_thinking where username=? AND flag!=1" + " AND flag!=3" + " ORDER BY createTime ASC";
		String sql_add = "select * from tb_thinking where username=? AND flag=1";
		Cursor cursor_default = db.rawQuery(sql_default, new String[] { username });
		Cursor cursor_add = db.rawQuery(sql_add, new String[] { username });
		int number = 1;

		while (cursor_default.moveToNext()) {
			// Constructor arguments follow column positions 0 to 7, with the running number
			// inserted before flag.
			ThinkingItem THINKING = new ThinkingItem(cursor_default.getInt(0), cursor_default.getString(1), cursor_default.getString(2), cursor_default.getString(3), cursor_default.getString(4), number, cursor_default.getInt(5), cursor_default.getString(6), cursor_default.getString(7));
			// Each row is inserted at index 0, reversing the read order, while number counts up in
			// read order. Example: default rows A and B (A older), then added row C, give A=1,
			// B=2, C=3 and the list [C, B, A].
			ThinkingItems.add(0, THINKING);
			number++;
		}

		while (cursor_add.moveToNext()) {
			ThinkingItem THINKING = new ThinkingItem(cursor_add.getInt(0), cursor_add.getString(1), cursor_add.getString(2), cursor_add.getString(3), cursor_add.getString(4), number, cursor_add.getInt(5), cursor_add.getString(6), cursor_add.getString(7));
			ThinkingItems.add(0, THINKING);
			number++;
		}
		cursor_default.close();
		cursor_add.close();
		return ThinkingItems;
	}

	public List<ThinkingItem> findThinkingsForAdd() {
		List<ThinkingItem> ThinkingItems = new ArrayList<ThinkingItem>();
		// All users' rows with flag 1, in table order; unlike the other two flag finders, this one
		// appends instead of prepending.
		String sql_add = "select * from tb_thinking where flag=1";
		Cursor cursor_add = db.rawQuery(sql_add, null);
		while (cursor_add.moveToNext()) {
			ThinkingItem THINKING = new ThinkingItem();
			THINKING.id = cursor_add.getInt(0);
			THINKING.thinking_id = cursor_add.getString(1);
			THINKING.username = cursor_add.getString(2);
			THINKING.content = cursor_add.getString(3);
			THINKING.time = cursor_add.getString(4);
			THINKING.flag = cursor_add.getInt(5);
			THINKING.token = cursor_add.getString(6);
			THINKING.createTime = cursor_add.getString(7);
			ThinkingItems.add(THINKING);
		}
		cursor_add.close();
		return ThinkingItems;
	}

	public List<ThinkingItem> findThinkingsForEdit() {
		List<ThinkingItem> ThinkingItems = new ArrayList<ThinkingItem>();
		String sql_add = "select * from tb_thinking where flag=2";
		Cursor cursor_add = db.rawQuery(sql_add, null);
		while (cursor_add.moveToNext()) {
			ThinkingItem THINKING = new ThinkingItem();
			THINKING.id = cursor_add.getInt(0);
			THINKING.thinking_id = cursor_add.getString(1);
			THINKING.username = cursor_add.getString(2);
			THINKING.content = cursor_add.getString(3);
			THINKING.time = cursor_add.getString(4);
			THINKING.flag = cursor_add.getInt(5);
			THINKING.token = cursor_add.getString(6);
			THINKING.createTime = cursor_add.getString(7);
			// Prepending returns the rows in reverse table order.
			ThinkingItems.add(0, THINKING);
		}
		cursor_add.close();
		return ThinkingItems;
	}

	public List<ThinkingItem> findThinkingsForDel() {
		List<ThinkingItem> ThinkingItems = new ArrayList<ThinkingItem>();
		String sql_add = "select * from tb_thinking where flag=3";
		Cursor cursor_add = db.rawQuery(sql_add, null);
		while (cursor_add.moveToNext()) {
			ThinkingItem THINKING = new ThinkingItem();
			THINKING.id = cursor_add.getInt(0);
			THINKING.thinking_id = cursor_add.getString(1);
			THINKING.username = cursor_add.getString(2);
			THINKING.content = cursor_add.getString(3);
			THINKING.time = cursor_add.getString(4);
			THINKING.flag = cursor_add.getInt(5);
			THINKING.token = cursor_add.getString(6);
			THINKING.createTime = cursor_add.getString(7);
			ThinkingItems.add(0, THINKING);
		}
		cursor_add.close();
		return ThinkingItems;
	}

	public List<String> getAllThinkingId(String username) {
		List<String> aboArr = new ArrayList<String>();
		String sql = "select thinking_id from tb_thinking where username=?";
		Cursor cursor = db.rawQuery(sql, new String[] { username });
		while (cursor.moveToNext()) {
			// thinking_id is read with getInt and turned back into a string, so each value comes
			// back in its integer form.
			aboArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return aboArr;
	}

	public int getMaxValueId() {
		// The maximum is taken across all users, over rows whose flag is not 1.
		String sql = "select max(thinking_id) from tb_thinking where flag!=1";

		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	public String getLastTime(String username) {
		String sql = "select max(time) from tb_thinking where username=?";

		Cursor cursor = db.rawQuery(sql, new String[] { username });
		String time = "0";
		if (cursor.moveToFirst()) {
			time = cursor.getString(0);
		}
		cursor.close();
		// With no rows for the user, max returns NULL, so a null or empty result falls back to
		// "0".
		if (TextUtils.isEmpty(time)) {
			time = "0";
		}
		return time;
	}

	public void delcontent(String username, String thinking_id) {
		// Deletes only rows where both thinking_id and username match.
		db.delete("tb_thinking", " thinking_id=? and username=?", new String[] { thinking_id, username });
	}

	public void delThinkingForThinkingId(String thinking_id) {
		db.delete("tb_thinking", " thinking_id=?", new String[] { thinking_id });
	}

	public void delThinkingForId(int id) {
		db.delete("tb_thinking", " id=?", new String[] { id + "" });
	}

	public void delThinkingForFlag(int flag) {
		// findAllThinkings calls this with 5 to purge those rows before each read.
		db.delete("tb_thinking", " flag=?", new String[] { flag + "" });
	}
}
