/*
 * Reads and writes note rows in the SQLite table tb_ic_note through one writable database handle,
 * opened once when the instance is built. Each row carries a local id, a server-side ic_note_id
 * and an integer flag. Flag values 1, 2 and 3 mark rows still to be sent to the server as an add,
 * edit or delete. The manager selects rows by flag, posts them, and writes the results back
 * through the update methods. Listing for display first purges flag 5 rows and leaves out rows
 * pending deletion.
 */
package com.dorvito.function.IcNote;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvito.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class IcNoteDAO {
	/**
	 * Volatile so that the unlocked check in getInstance sees a fully built instance from any
	 * thread.
	 */
	public volatile static IcNoteDAO mInstance;
	/**
	 * A fresh String object rather than a literal, so this lock is not shared with any interned
	 * string elsewhere.
	 */
	private static final String LOCK = new String();
	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	public IcNoteDAO(){
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Checks the field, then checks again under the lock, so concurrent first calls through here
	 * create at most one instance.
	 */
	public static IcNoteDAO getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new IcNoteDAO();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Inserts a new row with every field except id; the row id that insert returns is not passed
	 * back.
	 */
	public void add(IcNoteItem Info) {
		ContentValues values = new ContentValues();
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("author", Info.author);
		values.put("token", Info.token);
		values.put("create_time", Info.create_time);
		values.put("edit_time", Info.edit_time);
		values.put("ic_note_id", Info.ic_note_id);
		values.put("flag", Info.flag);
		db.insert("tb_ic_note", "", values);
	}
	
	/**
	 * Writes the same columns as add but uses replace: if the new row collides with a uniqueness
	 * constraint of the table, the colliding row is dropped and this one is stored.
	 */
	public void addNewIcNote(IcNoteItem Info) {
		ContentValues values = new ContentValues();
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("author", Info.author);
		values.put("token", Info.token);
		values.put("create_time", Info.create_time);
		values.put("edit_time", Info.edit_time);
		values.put("ic_note_id", Info.ic_note_id);
		values.put("flag", Info.flag);
		db.replace("tb_ic_note", "", values);
	}
	
	/**
	 * Also writes id, so where id is the key, replace overwrites that local row. Returns true
	 * unless replace reports -1. The manager calls this after an upload, with the server's
	 * ic_note_id and times and flag 0.
	 */
	public boolean updateIcNoteForId(IcNoteItem Info) {
		ContentValues values = new ContentValues();
		values.put("id", Info.id);
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("author", Info.author);
		values.put("token", Info.token);
		values.put("create_time", Info.create_time);
		values.put("edit_time", Info.edit_time);
		values.put("ic_note_id", Info.ic_note_id);
		values.put("flag", Info.flag);
		return db.replace("tb_ic_note", "", values) != -1;
	}
	
	/**
	 * Matches on the server id and writes only content and flag. Returns true when at least one
	 * row changed, false when no row has that ic_note_id.
	 */
	public boolean updateEdit(IcNoteItem Info) {
		ContentValues values = new ContentValues();
		values.put("content", Info.content);
		values.put("flag", Info.flag);
		int i = db.update("tb_ic_note", values, "ic_note_id=?", new String[] { Info.ic_note_id });
		return i > 0;
	}
	
	public boolean updateFlag(IcNoteItem Info) {
		ContentValues values = new ContentValues();
		values.put("flag", Info.flag);
		int i = db.update("tb_ic_note", values, "ic_note_id=?", new String[] { Info.ic_note_id });
		return i > 0;
	}
	
	/**
	 * Matches on the local id; the manager uses it to put a row back into a pending flag after a
	 * failed upload.
	 */
	public boolean updateFlagForID(int id,int f) {
		ContentValues values = new ContentValues();
		values.put("flag", f);
		int i = db.update("tb_ic_note", values, "id=?", new String[] { id+"" });
		return i > 0;
	}
	
	/**
	 * Changes only content by local id and leaves flag untouched, so a row pending add (flag 1)
	 * stays queued as an add.
	 */
	public boolean updateAddtoEdit(IcNoteItem Info) {
		ContentValues values = new ContentValues();
		values.put("content", Info.content);
		int i = db.update("tb_ic_note", values, "id=?", new String[] { Info.id+"" });
		return i > 0;
	}
	
	/**
	 * execSQL returns nothing, so the result is always true and a failure shows only as an
	 * exception.
	 */
	public boolean removeAll(String username) {
		
		db.execSQL("delete from tb_ic_note where username=?", new Object[] { username });
		
		return true;
	}

	//增加需要显示的记录条件flag
	public List<IcNoteItem> findAllIcNotes(String username) {
		//先删除flag为5 的
		delIcNoteForFlag(5);
		// Builds one user's display list after deleting every flag 5 row of any user. Rows with a
		// flag other than 1 and 3 are read in ascending edit_time, then flag 1 rows. Each row is
		// inserted at index 0, so the order reverses. Example: default rows with edit_time 10 and
		// 20 give [20, 10], and one flag 1 row A then gives [A, 20, 10].
		List<IcNoteItem> IcNoteItems = new ArrayList<IcNoteItem>();
		
		//原有的
		String sql_default = "select * from tb_ic_note where username=? AND flag!=1 AND flag!=3 ORDER BY edit_time ASC";
		
		//增加的
		String sql_add = "select * from tb_ic_note where username=? AND flag=1";
		 
		int number=1;
		// The default set includes flag 0, 2 and 4 rows.
		Cursor cursor_default = db.rawQuery(sql_default, new String[] { username });
		Cursor cursor_add = db.rawQuery(sql_add, new String[] { username });
		while (cursor_default.moveToNext()) {
			IcNoteItem ic_note = new IcNoteItem();
			ic_note.id = cursor_default.getInt(cursor_default.getColumnIndex("id"));
			ic_note.ic_note_id = cursor_default.getString(cursor_default.getColumnIndex("ic_note_id"));
			ic_note.username = cursor_default.getString(cursor_default.getColumnIndex("username"));
			ic_note.content = cursor_default.getString(cursor_default.getColumnIndex("content"));
			ic_note.author = cursor_default.getString(cursor_default.getColumnIndex("author"));
			ic_note.token = cursor_default.getString(cursor_default.getColumnIndex("token"));
			ic_note.create_time = cursor_default.getString(cursor_default.getColumnIndex("create_time"));
			ic_note.edit_time = cursor_default.getString(cursor_default.getColumnIndex("edit_time"));
			ic_note.flag = cursor_default.getInt(cursor_default.getColumnIndex("flag"));
			IcNoteItems.add(0, ic_note);
			number++;
		}
		while (cursor_add.moveToNext()) {
			IcNoteItem ic_note = new IcNoteItem();
			ic_note.id = cursor_add.getInt(cursor_add.getColumnIndex("id"));
			ic_note.ic_note_id = cursor_add.getString(cursor_add.getColumnIndex("ic_note_id"));
			ic_note.username = cursor_add.getString(cursor_add.getColumnIndex("username"));
			ic_note.content = cursor_add.getString(cursor_add.getColumnIndex("content"));
			ic_note.author = cursor_add.getString(cursor_add.getColumnIndex("author"));
			ic_note.token = cursor_add.getString(cursor_add.getColumnIndex("token"));
			ic_note.create_time = cursor_add.getString(cursor_add.getColumnIndex("create_time"));
			ic_note.edit_time = cursor_add.getString(cursor_add.getColumnIndex("edit_time"));
			ic_note.flag = cursor_add.getInt(cursor_add.getColumnIndex("flag"));
			IcNoteItems.add(0, ic_note);
			number++;
		}
		cursor_default.close();
		cursor_add.close();
		return IcNoteItems;
	}
	
	//查询要同步到服务器的数据
	public List<IcNoteItem> findIcNotesForAdd() {
		// Collects flag 1 rows of all users, appended in query order, for synAdd.
		List<IcNoteItem> IcNoteItems = new ArrayList<IcNoteItem>();
		//要添加
		String sql_add = "select * from tb_ic_note where flag=1";
		Cursor cursor_add = db.rawQuery(sql_add, null);
		
		while (cursor_add.moveToNext()) {
			IcNoteItem ic_note = new IcNoteItem();
			ic_note.id = cursor_add.getInt(cursor_add.getColumnIndex("id"));
			ic_note.ic_note_id = cursor_add.getString(cursor_add.getColumnIndex("ic_note_id"));
			ic_note.username = cursor_add.getString(cursor_add.getColumnIndex("username"));
			ic_note.content = cursor_add.getString(cursor_add.getColumnIndex("content"));
			ic_note.author = cursor_add.getString(cursor_add.getColumnIndex("author"));
			ic_note.token = cursor_add.getString(cursor_add.getColumnIndex("token"));
			ic_note.create_time = cursor_add.getString(cursor_add.getColumnIndex("create_time"));
			ic_note.edit_time = cursor_add.getString(cursor_add.getColumnIndex("edit_time"));
			ic_note.flag = cursor_add.getInt(cursor_add.getColumnIndex("flag"));
			IcNoteItems.add(ic_note);
		}
		
		cursor_add.close();
		return IcNoteItems;
	}
	//查询要同步到服务器的数据   EDIT
	public List<IcNoteItem> findIcNotesForEdit() {
		// Collects flag 2 rows of all users for synEdit; inserting at index 0 reverses the query
		// order.
		List<IcNoteItem> IcNoteItems = new ArrayList<IcNoteItem>();
		//要更新
		String sql_add = "select * from tb_ic_note where flag=2";
		Cursor cursor_add = db.rawQuery(sql_add, null);
		
		while (cursor_add.moveToNext()) {
			IcNoteItem ic_note = new IcNoteItem();
			ic_note.id = cursor_add.getInt(cursor_add.getColumnIndex("id"));
			ic_note.ic_note_id = cursor_add.getString(cursor_add.getColumnIndex("ic_note_id"));
			ic_note.username = cursor_add.getString(cursor_add.getColumnIndex("username"));
			ic_note.content = cursor_add.getString(cursor_add.getColumnIndex("content"));
			ic_note.author = cursor_add.getString(cursor_add.getColumnIndex("author"));
			ic_note.token = cursor_add.getString(cursor_add.getColumnIndex("token"));
			ic_note.create_time = cursor_add.getString(cursor_add.getColumnIndex("create_time"));
			ic_note.edit_time = cursor_add.getString(cursor_add.getColumnIndex("edit_time"));
			ic_note.flag = cursor_add.getInt(cursor_add.getColumnIndex("flag"));
			IcNoteItems.add(0, ic_note);
		}
		
		cursor_add.close();
		return IcNoteItems;
	}
	//查询要同步到服务器的数据   DEL
	public List<IcNoteItem> findIcNotesForDel() {
		// Collects flag 3 rows of all users for synDel, also in reverse query order.
		List<IcNoteItem> IcNoteItems = new ArrayList<IcNoteItem>();
		//要删除
		String sql_add = "select * from tb_ic_note where flag=3";
		Cursor cursor_add = db.rawQuery(sql_add, null);
		
		while (cursor_add.moveToNext()) {
			IcNoteItem ic_note = new IcNoteItem();
			ic_note.id = cursor_add.getInt(cursor_add.getColumnIndex("id"));
			ic_note.ic_note_id = cursor_add.getString(cursor_add.getColumnIndex("ic_note_id"));
			ic_note.username = cursor_add.getString(cursor_add.getColumnIndex("username"));
			ic_note.content = cursor_add.getString(cursor_add.getColumnIndex("content"));
			ic_note.author = cursor_add.getString(cursor_add.getColumnIndex("author"));
			ic_note.token = cursor_add.getString(cursor_add.getColumnIndex("token"));
			ic_note.create_time = cursor_add.getString(cursor_add.getColumnIndex("create_time"));
			ic_note.edit_time = cursor_add.getString(cursor_add.getColumnIndex("edit_time"));
			ic_note.flag = cursor_add.getInt(cursor_add.getColumnIndex("flag"));
			IcNoteItems.add(0, ic_note);
		}
		
		cursor_add.close();
		return IcNoteItems;
	}
	
	/**
	 * Each ic_note_id is read with getInt and turned back into decimal text; the manager compares
	 * this list with the server's id list.
	 */
	public List<String> getAllIcNoteId(String username) {
		List<String> aboArr = new ArrayList<String>();
		String sql = "select ic_note_id from tb_ic_note where username=?";
		Cursor cursor = db.rawQuery(sql, new String[]{username});
		while (cursor.moveToNext()) {
			aboArr.add(cursor.getInt(0)+"");
		}
		cursor.close();
		return aboArr;
	}

	/**
	 * Highest ic_note_id among rows not pending add. A max over no rows still yields one row
	 * holding NULL, so moveToFirst succeeds even then.
	 */
	public int getMaxValueId() {
		int id = 0;
		String sql = "select max(ic_note_id) from tb_ic_note where flag!=1";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}
	
	/**
	 * Returns the user's latest edit_time, or the text 0 when there is none. The manager sends it
	 * as lastTime and reads 0 as "no local data".
	 */
	public String getLastTime(String username) {
		String time = "0";
		String sql = "select max(edit_time) from tb_ic_note where username=?";
		Cursor cursor = db.rawQuery(sql, new String[]{username});
		if (cursor.moveToFirst()) {
			time = cursor.getString(0);
		}
		cursor.close();
		// A max over no rows is NULL, which getString returns as null; this check maps that case
		// to 0.
		if (TextUtils.isEmpty(time)) {
			time = "0";
		}
		return time;
	}
	
	public void delcontent(String username,String ic_note_id) {

		db.delete("tb_ic_note", " ic_note_id=? and username=?", new String[] {ic_note_id,username});
	}
	
	public void delIcNoteForIcNoteId(String ic_note_id) {
		db.delete("tb_ic_note", " ic_note_id=?", new String[] {ic_note_id});
	}
	
	public void delIcNoteForId(int id) {
		db.delete("tb_ic_note", " id=?", new String[] {id+""});
	}
	
	/**
	 * Deletes every row with this flag, whatever the user; findAllIcNotes calls it with 5.
	 */
	public void delIcNoteForFlag(int f) {
		db.delete("tb_ic_note", " flag=?", new String[] {f+""});
	}
	
}
