/*
 * Stores notes in the SQLite table tb_inside_note and reads them back as InsideNoteItem objects,
 * using one writable database that the singleton opens from DBHelper when it is first built. The
 * integer flag column holds each row's sync state. The sync queries select rows whose flag is 1, 2
 * or 3, and the update methods rewrite content or flag by the local id or by the server-side
 * inside_note_id. findAllInsideNotes builds one user's display list, while the by-flag queries and
 * delete helpers serve InsideNoteManager's upload and download passes.
 */
package com.dorvito.function.InsideNote;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvito.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class InsideNoteDAO {

	/**
	 * A new String object rather than a literal, so this monitor is a distinct object that only
	 * getInstance locks on.
	 */
	private static final String LOCK = new String();
	/**
	 * volatile so a thread that sees a non-null reference also sees the fully constructed DAO and
	 * its open database.
	 */
	public static volatile InsideNoteDAO mInstance = null;
	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	/**
	 * Opens the writable database at construction time; being public, a direct call bypasses the
	 * singleton and creates a second DAO.
	 */
	public InsideNoteDAO() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * The outer null test skips locking once the DAO exists; the inner test stops two threads that
	 * both passed the outer test from each building one.
	 */
	public static InsideNoteDAO getInstance() {
		if (null == mInstance) {
			synchronized (LOCK) {
				if (null == mInstance) {
					mInstance = new InsideNoteDAO();
				}
			}
		}
		return mInstance;
	}
	/**
	 * id is not put, so the new row gets whatever id the table schema assigns; eight values are
	 * always present, so the empty nullColumnHack is never needed.
	 */
	public void add(InsideNoteItem Info) {
		ContentValues values = new ContentValues();
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("author", Info.author);
		values.put("token", Info.token);
		values.put("create_time", Info.create_time);
		values.put("edit_time", Info.edit_time);
		values.put("inside_note_id", Info.inside_note_id);
		values.put("flag", Info.flag);
		db.insert("tb_inside_note", "", values);
	}
	
	/**
	 * Same columns as add, but replace first deletes any existing row that clashes on a unique
	 * constraint of the table, so a server note stored twice overwrites rather than duplicates.
	 */
	public void addNewInsideNote(InsideNoteItem Info) {
		ContentValues values = new ContentValues();
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("author", Info.author);
		values.put("token", Info.token);
		values.put("create_time", Info.create_time);
		values.put("edit_time", Info.edit_time);
		values.put("inside_note_id", Info.inside_note_id);
		values.put("flag", Info.flag);
		db.replace("tb_inside_note", "", values);
	}

	/**
	 * Unlike addNewInsideNote this also puts id, so when id is the table's key the replace
	 * rewrites every column of that local row; false only when replace reports -1.
	 */
	public boolean updateInsideNoteForId(InsideNoteItem Info) {
		ContentValues values = new ContentValues();
		values.put("id", Info.id);
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("author", Info.author);
		values.put("token", Info.token);
		values.put("create_time", Info.create_time);
		values.put("edit_time", Info.edit_time);
		values.put("inside_note_id", Info.inside_note_id);
		values.put("flag", Info.flag);
		return db.replace("tb_inside_note", "", values) != -1;
	}
	
	/**
	 * Writes only content and flag to each row whose inside_note_id matches; any other field set
	 * on Info is ignored, and false means no local row matched.
	 */
	public boolean updateEdit(InsideNoteItem Info) {
		ContentValues values = new ContentValues();
		values.put("content", Info.content);
		values.put("flag", Info.flag);
		int rows = db.update("tb_inside_note", values, "inside_note_id=?",
				new String[] { Info.inside_note_id });
		return rows > 0;
	}
	
	/**
	 * Same inside_note_id match as updateEdit, but only flag changes.
	 */
	public boolean updateFlag(InsideNoteItem Info) {
		ContentValues values = new ContentValues();
		values.put("flag", Info.flag);
		int rows = db.update("tb_inside_note", values, "inside_note_id=?",
				new String[] { Info.inside_note_id });
		return rows > 0;
	}
	
	/**
	 * Matches on the local id, turned into a text argument, e.g. 7 becomes "7".
	 */
	public boolean updateFlagForID(int id,int flag) {
		ContentValues values = new ContentValues();
		values.put("flag", flag);
		int rows = db.update("tb_inside_note", values, "id=?",
				new String[] { id + "" });
		return rows > 0;
	}
	
	/**
	 * Changes only content by local id, leaving flag as it is, so a row with flag 1 is still
	 * picked up by findInsideNotesForAdd and uploads its new text.
	 */
	public boolean updateAddtoEdit(InsideNoteItem Info) {
		ContentValues values = new ContentValues();
		values.put("content", Info.content);
		int rows = db.update("tb_inside_note", values, "id=?",
				new String[] { Info.id + "" });
		return rows > 0;
	}
	

	/**
	 * execSQL returns nothing, so this reports true whether or not any row existed.
	 */
	public boolean removeAll(String username) {
		String sql_del_all = "delete from tb_inside_note where username=?";
		db.execSQL(sql_del_all, new Object[] { username });
		return true;
	}

	public List<InsideNoteItem> findAllInsideNotes(String username) {
		// delete flag: 5
		delInsideNoteForFlag(5);
		List<InsideNoteItem> InsideNoteItems = new ArrayList<InsideNoteItem>();
		// The first query takes the user's rows except flags 1 and 3, oldest edit_time first; the
		// second takes only the user's flag 1 rows, in no stated order.
		String sql_default = "select * from tb_inside_note where username=? AND flag!=1 AND flag!=3 ORDER BY edit_time ASC";
		String sql_add = "select * from tb_inside_note where username=? AND flag=1";
		
		Cursor cursor_default = db.rawQuery(sql_default, new String[] { username });
		Cursor cursor_add = db.rawQuery(sql_add, new String[] { username });
		
		int number = 1;
		while (cursor_default.moveToNext()) {
			InsideNoteItem INSIDE_NOTE = new InsideNoteItem();
			INSIDE_NOTE.id = cursor_default.getInt(cursor_default
					.getColumnIndex("id"));
			INSIDE_NOTE.inside_note_id = cursor_default.getString(cursor_default
					.getColumnIndex("inside_note_id"));
			INSIDE_NOTE.username = cursor_default.getString(cursor_default
					.getColumnIndex("username"));
			INSIDE_NOTE.content = cursor_default.getString(cursor_default
					.getColumnIndex("content"));
			INSIDE_NOTE.author = cursor_default.getString(cursor_default
					.getColumnIndex("author"));
			INSIDE_NOTE.token = cursor_default.getString(cursor_default
					.getColumnIndex("token"));
			INSIDE_NOTE.create_time = cursor_default.getString(cursor_default
					.getColumnIndex("create_time"));
			INSIDE_NOTE.edit_time = cursor_default.getString(cursor_default
					.getColumnIndex("edit_time"));
			INSIDE_NOTE.flag = cursor_default.getInt(cursor_default
					.getColumnIndex("flag"));
			// Inserting at index 0 reverses the ascending cursor order, so the list ends newest
			// first: edit times 1, 2, 3 read in that order give [3, 2, 1].
			InsideNoteItems.add(0, INSIDE_NOTE);
			number++;
		}
		
		while (cursor_add.moveToNext()) {
			InsideNoteItem INSIDE_NOTE = new InsideNoteItem();
			INSIDE_NOTE.id = cursor_add.getInt(cursor_add
					.getColumnIndex("id"));
			INSIDE_NOTE.inside_note_id = cursor_add.getString(cursor_add
					.getColumnIndex("inside_note_id"));
			INSIDE_NOTE.username = cursor_add.getString(cursor_add
					.getColumnIndex("username"));
			INSIDE_NOTE.content = cursor_add.getString(cursor_add
					.getColumnIndex("content"));
			INSIDE_NOTE.author = cursor_add.getString(cursor_add
					.getColumnIndex("author"));
			INSIDE_NOTE.token = cursor_add.getString(cursor_add
					.getColumnIndex("token"));
			INSIDE_NOTE.create_time = cursor_add.getString(cursor_add
					.getColumnIndex("create_time"));
			INSIDE_NOTE.edit_time = cursor_add.getString(cursor_add
					.getColumnIndex("edit_time"));
			INSIDE_NOTE.flag = cursor_add.getInt(cursor_add
					.getColumnIndex("flag"));
			// Flag 1 rows are also pushed to the front after the first loop, so they sit ahead of
			// all other rows: default rows giving [3, 2, 1] followed by add rows A then B give [B,
			// A, 3, 2, 1].
			InsideNoteItems.add(0, INSIDE_NOTE);
			number++;
		}
		
		cursor_default.close();
		cursor_add.close();
		return InsideNoteItems;
	}
	
	
	/**
	 * Flag 1 rows of every user, appended in cursor order; synAdd uploads these.
	 */
	public List<InsideNoteItem> findInsideNotesForAdd() {
		List<InsideNoteItem> InsideNoteItems = new ArrayList<InsideNoteItem>();
		
		String sql_add = "select * from tb_inside_note where flag=1";
		Cursor cursor_add = db.rawQuery(sql_add, null);
		while (cursor_add.moveToNext()) {
			InsideNoteItem INSIDE_NOTE = new InsideNoteItem();
			INSIDE_NOTE.id = cursor_add.getInt(cursor_add
					.getColumnIndex("id"));
			INSIDE_NOTE.inside_note_id = cursor_add.getString(cursor_add
					.getColumnIndex("inside_note_id"));
			INSIDE_NOTE.username = cursor_add.getString(cursor_add
					.getColumnIndex("username"));
			INSIDE_NOTE.content = cursor_add.getString(cursor_add
					.getColumnIndex("content"));
			INSIDE_NOTE.author = cursor_add.getString(cursor_add
					.getColumnIndex("author"));
			INSIDE_NOTE.token = cursor_add.getString(cursor_add
					.getColumnIndex("token"));
			INSIDE_NOTE.create_time = cursor_add.getString(cursor_add
					.getColumnIndex("create_time"));
			INSIDE_NOTE.edit_time = cursor_add.getString(cursor_add
					.getColumnIndex("edit_time"));
			INSIDE_NOTE.flag = cursor_add.getInt(cursor_add
					.getColumnIndex("flag"));
			InsideNoteItems.add(INSIDE_NOTE);
		}
		cursor_add.close();
		return InsideNoteItems;
	}
	
	/**
	 * Flag 2 rows of every user, reversed from cursor order by add(0); synEdit uploads these.
	 */
	public List<InsideNoteItem> findInsideNotesForEdit() {
		List<InsideNoteItem> InsideNoteItems = new ArrayList<InsideNoteItem>();
		String sql_add = "select * from tb_inside_note where flag=2";
		Cursor cursor_add = db.rawQuery(sql_add, null);
		while (cursor_add.moveToNext()) {
			InsideNoteItem INSIDE_NOTE = new InsideNoteItem();
			INSIDE_NOTE.id = cursor_add.getInt(cursor_add
					.getColumnIndex("id"));
			INSIDE_NOTE.inside_note_id = cursor_add.getString(cursor_add
					.getColumnIndex("inside_note_id"));
			INSIDE_NOTE.username = cursor_add.getString(cursor_add
					.getColumnIndex("username"));
			INSIDE_NOTE.content = cursor_add.getString(cursor_add
					.getColumnIndex("content"));
			INSIDE_NOTE.author = cursor_add.getString(cursor_add
					.getColumnIndex("author"));
			INSIDE_NOTE.token = cursor_add.getString(cursor_add
					.getColumnIndex("token"));
			INSIDE_NOTE.create_time = cursor_add.getString(cursor_add
					.getColumnIndex("create_time"));
			INSIDE_NOTE.edit_time = cursor_add.getString(cursor_add
					.getColumnIndex("edit_time"));
			INSIDE_NOTE.flag = cursor_add.getInt(cursor_add
					.getColumnIndex("flag"));
			InsideNoteItems.add(0, INSIDE_NOTE);
		}
		cursor_add.close();
		return InsideNoteItems;
	}

	
	
	/**
	 * Flag 3 rows of every user, reversed from cursor order; synDel sends these as deletions.
	 */
	public List<InsideNoteItem> findInsideNotesForDel() {
		List<InsideNoteItem> InsideNoteItems = new ArrayList<InsideNoteItem>();		
		String sql_add = "select * from tb_inside_note where flag=3";
		Cursor cursor_add = db.rawQuery(sql_add, null);
		while (cursor_add.moveToNext()) {
			InsideNoteItem INSIDE_NOTE = new InsideNoteItem();
			INSIDE_NOTE.id = cursor_add.getInt(cursor_add
					.getColumnIndex("id"));
			INSIDE_NOTE.inside_note_id = cursor_add.getString(cursor_add
					.getColumnIndex("inside_note_id"));
			INSIDE_NOTE.username = cursor_add.getString(cursor_add
					.getColumnIndex("username"));
			INSIDE_NOTE.content = cursor_add.getString(cursor_add
					.getColumnIndex("content"));
			INSIDE_NOTE.author = cursor_add.getString(cursor_add
					.getColumnIndex("author"));
			INSIDE_NOTE.token = cursor_add.getString(cursor_add
					.getColumnIndex("token"));
			INSIDE_NOTE.create_time = cursor_add.getString(cursor_add
					.getColumnIndex("create_time"));
			INSIDE_NOTE.edit_time = cursor_add.getString(cursor_add
					.getColumnIndex("edit_time"));
			INSIDE_NOTE.flag = cursor_add.getInt(cursor_add
					.getColumnIndex("flag"));
			InsideNoteItems.add(0, INSIDE_NOTE);
		}
		cursor_add.close();
		return InsideNoteItems;
	}
	
	
	/**
	 * Each inside_note_id is read with getInt and turned back into a decimal string;
	 * synForWebChangeForLastTime compares this list with the server's full id list.
	 */
	public List<String> getAllInsideNoteId(String username) {
		List<String> aboArr = new ArrayList<String>();
		String sql = "select inside_note_id from tb_inside_note where username=?";
		Cursor cursor = db.rawQuery(sql, new String[] { username });
		while (cursor.moveToNext()) {
			aboArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return aboArr;
	}

	/**
	 * SQLite matches column names regardless of case, so INSIDE_NOTE_id names the inside_note_id
	 * column; rows with flag 1 are left out of the maximum.
	 */
	public int getMaxValueId() {
		int id = 0;
		String sql = "select max(INSIDE_NOTE_id) from tb_inside_note where flag!=1";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * max() always yields one row, holding NULL when the user has no notes; TextUtils.isEmpty
	 * catches both null and "" so the caller then gets "0", which the manager sends as lastTime
	 * and tests to see whether the user has local rows.
	 */
	public String getLastTime(String username) {
		String lastTime = "0";
		String sql = "select max(edit_time) from tb_inside_note where username=?";
		Cursor cursor = db.rawQuery(sql, new String[] { username });
		if (cursor.moveToFirst()) {
			lastTime = cursor.getString(0);
		}
		cursor.close();
		if(TextUtils.isEmpty(lastTime)){
			lastTime = "0";
		}
		return lastTime;
	}
	
	/**
	 * Removes only the row of that server id belonging to this user.
	 */
	public void delcontent(String username, String inside_note_id) {
		db.delete("tb_inside_note", " inside_note_id=? and username=?", new String[] { inside_note_id,username });
	}
	
	/**
	 * Matches the server id for any user, unlike delcontent.
	 */
	public void delInsideNoteForInsideNoteId(String inside_note_id) {
		db.delete("tb_inside_note", " inside_note_id=?", new String[] { inside_note_id });
	}
	
	/**
	 * Deletes by local id; synDel uses this after the server confirms a deletion.
	 */
	public void delInsideNoteForId(int id) {
		db.delete("tb_inside_note", " id=?", new String[] { id+"" });
	}
	
	/**
	 * Deletes every row with this flag, for all users.
	 */
	public void delInsideNoteForFlag(int flag) {
		db.delete("tb_inside_note", " flag=?", new String[] { flag+"" });
	}
	
}
