/*
 * Stores and reads local tb_abo rows through one writable SQLiteDatabase held by a lazily built
 * singleton. Rows are written with replace or update and read into AboItem objects by column
 * position: id, abo_id, username, content, time, flag, token, createTime. The flag column selects
 * what AboManager syncs: findAbosForAdd, findAbosForEdit and findAbosForDel return the rows with
 * flag 1, 2 and 3. Query and write methods catch their own exceptions and fall back to false, a
 * default value or the rows read so far.
 */
package com.dorvito.function.abo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvito.helper.DBHelper;
import com.dorvito.service.DorvitoService;

import java.util.ArrayList;
import java.util.List;

public class AboDAO {
	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully constructed instance to
	 * other threads.
	 */
	public volatile static AboDAO mInstance = null;
	/**
	 * Built with new String() so it is a private object rather than an interned literal, and no
	 * other code can hold this lock.
	 */
	private final static String LOCK = new String();
	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	private AboDAO() {
		helper = DBHelper.getInstance();
		// Opened once here; every method below uses this same handle and none of them closes it.
		db = helper.getWritableDatabase();
	}

	public static AboDAO getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new AboDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Inserts Info without its local id, so replace overwrites an existing row only when one of
	 * the table's unique constraints conflicts; failures are printed and ignored.
	 */
	public void add(AboItem Info) {
		try {
			ContentValues values = new ContentValues();
			values.put("username", Info.username);
			values.put("content", Info.content);
			values.put("time", Info.time);
			values.put("createTime", Info.createTime);
			values.put("abo_id", Info.abo_id);
			values.put("token", Info.token);
			values.put("flag", Info.flag);
			db.replace("tb_abo", "", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used for rows that come from the server; AboManager sets flag to 0 or 4 before calling.
	 */
	public void addNewAbo(AboItem Info) {
		try {
			ContentValues values = new ContentValues();
			values.put("username", Info.username);
			values.put("content", Info.content);
			values.put("time", Info.time);
			values.put("createTime", Info.createTime);
			values.put("token", Info.token);
			values.put("abo_id", Info.abo_id);
			values.put("flag", Info.flag);
			db.replace("tb_abo", "", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes all columns including the local id; returns true unless replace returns -1, its error
	 * value, or throws.
	 */
	public boolean updateAboForId(AboItem Info) {
		try {
			ContentValues values = new ContentValues();
			values.put("id", Info.id);
			values.put("abo_id", Info.abo_id);
			values.put("username", Info.username);
			values.put("content", Info.content);
			values.put("token", Info.token);
			values.put("time", Info.time);
			values.put("createTime", Info.createTime);
			values.put("flag", Info.flag);
			long r = db.replace("tb_abo", "", values);
			return (r != -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sets content and flag on every row with this abo_id; returns true when at least one row
	 * changed, so an unknown abo_id gives false.
	 */
	public boolean updateEdit(AboItem Info) {
		try {
			ContentValues values = new ContentValues();
			values.put("content", Info.content);
			values.put("flag", Info.flag);
			int i = db.update("tb_abo", values, "abo_id=?",
					new String[] { Info.abo_id });
			return (i > 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean updateFlag(AboItem Info) {
		try {
			ContentValues values = new ContentValues();
			values.put("flag", Info.flag);
			int i = db.update("tb_abo", values, "abo_id=?",
					new String[] { Info.abo_id });
			return (i > 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Matches the local id, not abo_id; AboManager uses it to keep a row at flag 1 or 2 after a
	 * failed upload.
	 */
	public boolean updateFlagForID(int id, int flag) {
		try {
			ContentValues values = new ContentValues();
			values.put("flag", flag);
			int i = db.update("tb_abo", values, "id=?",
					new String[] { id + "" });
			return (i > 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Only content changes, so the row keeps its flag and time.
	 */
	public boolean updateAddtoEdit(AboItem Info) {
		try {
			ContentValues values = new ContentValues();
			values.put("content", Info.content);
			int i = db.update("tb_abo", values, "id=?",
					new String[] { Info.id + "" });
			return (i > 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Deletes the user's rows whatever their flag. Returns true in every case, even when the
	 * delete throws, and AboManager uses that value as its change marker.
	 */
	public boolean removeAll(String username) {
		try {
			String sql = "delete from tb_abo where username=?";
			db.execSQL(sql, new Object[] { username });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Purges flag 5 rows first, then reads the user's rows other than flags 1 and 3 by createTime
	 * ascending, followed by the flag 1 rows. Every row is inserted at index 0, so the list ends
	 * up reversed while number counts up in read order. Example: rows A and B with createTime 1
	 * and 2 plus a pending row C give numbers A=1, B=2, C=3 and the list [C, B, A].
	 */
	public List<AboItem> findAllAbos(String username) {
		delAboForFlag(5);
		List<AboItem> AboItems = new ArrayList<AboItem>();
		String sql_default = "select * from tb_abo where username=? AND flag!=1 AND flag!=3 ORDER BY createTime ASC";
		String sql_add = "select * from tb_abo where username=? AND flag=1";
		Cursor cursor_default = null, cursor_add = null;
		try {
			cursor_default = db.rawQuery(sql_default, new String[] { username });
			cursor_add = db.rawQuery(sql_add, new String[] { username });
			// Shared by both loops, so the flag 1 rows continue the numbering after the others.
			int number = 1;
			while (cursor_default.moveToNext()) {
				AboItem abo = new AboItem(cursor_default.getInt(0),
						cursor_default.getString(1), cursor_default.getString(2),
						cursor_default.getString(3), cursor_default.getString(4),
						number, cursor_default.getInt(5),
						cursor_default.getString(6), cursor_default.getString(7));
				AboItems.add(0, abo);
				number++;
			}
			while (cursor_add.moveToNext()) {
				AboItem abo = new AboItem(cursor_add.getInt(0),
						cursor_add.getString(1), cursor_add.getString(2),
						cursor_add.getString(3), cursor_add.getString(4),
						number, cursor_add.getInt(5),
						cursor_add.getString(6), cursor_add.getString(7));
				AboItems.add(0, abo);
				number++;
			}
			return AboItems;
		} catch (Exception e) {
			// If a read fails midway, the rows built so far are still returned.
			e.printStackTrace();
		} finally {
			if (cursor_default != null)
				cursor_default.close();
			if (cursor_add != null)
				cursor_add.close();
		}
		return AboItems;
	}

	/**
	 * Returns flag 1 rows of every user in query order; synAdd uploads each one.
	 */
	public List<AboItem> findAbosForAdd() {
		List<AboItem> AboItems = new ArrayList<AboItem>();
		String sql_add = "select * from tb_abo where flag=1";
		Cursor cursor_add = null;
		try {
			cursor_add = db.rawQuery(sql_add, null);
			while (cursor_add.moveToNext()) {
				AboItem abo = new AboItem();
				abo.id = cursor_add.getInt(0);
				abo.abo_id = cursor_add.getString(1);
				abo.username = cursor_add.getString(2);
				abo.content = cursor_add.getString(3);
				abo.time = cursor_add.getString(4);
				abo.flag = cursor_add.getInt(5);
				abo.token = cursor_add.getString(6);
				abo.createTime = cursor_add.getString(7);
				AboItems.add(abo);
			}
			return AboItems;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor_add != null)
				cursor_add.close();
		}
		return AboItems;
	}

	/**
	 * Returns flag 2 rows of every user, each added at index 0 so the list reverses query order.
	 */
	public List<AboItem> findAbosForEdit() {
		List<AboItem> AboItems = new ArrayList<AboItem>();
		String sql_add = "select * from tb_abo where flag=2";
		Cursor cursor_add = null;
		try {
			cursor_add = db.rawQuery(sql_add, null);
			while (cursor_add.moveToNext()) {
				AboItem abo = new AboItem();
				abo.id = cursor_add.getInt(0);
				abo.abo_id = cursor_add.getString(1);
				abo.username = cursor_add.getString(2);
				abo.content = cursor_add.getString(3);
				abo.time = cursor_add.getString(4);
				abo.flag = cursor_add.getInt(5);
				abo.token = cursor_add.getString(6);
				abo.createTime = cursor_add.getString(7);
				AboItems.add(0, abo);
			}
			return AboItems;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor_add != null)
				cursor_add.close();
		}
		return AboItems;
	}

	/**
	 * Returns flag 3 rows, reversed the same way; synDel sends each one to the server.
	 */
	public List<AboItem> findAbosForDel() {
		List<AboItem> AboItems = new ArrayList<AboItem>();
		String sql_add = "select * from tb_abo where flag=3";
		Cursor cursor_add = null;
		try {
			cursor_add = db.rawQuery(sql_add, null);
			while (cursor_add.moveToNext()) {
				AboItem abo = new AboItem();
				abo.id = cursor_add.getInt(0);
				abo.abo_id = cursor_add.getString(1);
				abo.username = cursor_add.getString(2);
				abo.content = cursor_add.getString(3);
				abo.time = cursor_add.getString(4);
				abo.flag = cursor_add.getInt(5);
				abo.token = cursor_add.getString(6);
				abo.createTime = cursor_add.getString(7);
				AboItems.add(0, abo);
			}
			return AboItems;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor_add != null)
				cursor_add.close();
		}
		return AboItems;
	}

	/**
	 * Returns the user's abo_id values read with getInt and turned to text, so a stored 42 gives
	 * "42".
	 */
	public List<String> getAllAboId(String username) {
		List<String> aboArr = new ArrayList<String>();
		String sql = "select abo_id from tb_abo where username=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				aboArr.add(cursor.getInt(0) + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return aboArr;
	}

	/**
	 * Stays 0 when the query fails or finds no row.
	 */
	public int getMaxValueId() {
		String sql = "select max(abo_id) from tb_abo where flag!=1";
		Cursor cursor = null;
		int id = 0;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return id;
	}

	/**
	 * max(time) is null when the user has no rows; a null or empty result becomes "0", which
	 * AboManager sends as lastTime and treats as meaning there is no local data.
	 */
	public String getLastTime(String username) {
		String sql = "select max(time) from tb_abo where username=?";
		Cursor cursor = null;
		String result = "0";
		try {
			cursor = db.rawQuery(sql, new String[] { username });
			if (cursor.moveToFirst()) {
				result = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		if (TextUtils.isEmpty(result))
			result = "0";
		return result;
	}

	/**
	 * Deletes a row only when both abo_id and username match.
	 */
	public void delcontent(String username, String abo_id) {
		try {
			String[] args = { abo_id, username };
			db.delete("tb_abo", " abo_id=? and username=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row with this server abo_id, for any user.
	 */
	public void delAboForAboId(String abo_id) {
		try {
			String[] args = { abo_id };
			db.delete("tb_abo", " abo_id=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delAboForId(int id) {
		try {
			String[] args = { id + "" };
			db.delete("tb_abo", " id=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every row with the given flag; findAllAbos calls it with 5 before each listing.
	 */
	public void delAboForFlag(int flag) {
		try {
			String[] args = { flag + "" };
			db.delete("tb_abo", " flag=?", args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
