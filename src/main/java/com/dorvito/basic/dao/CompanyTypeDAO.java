/*
 * Reads and writes company-type rows in the tb_type SQLite table, each row holding a type_id,
 * Chinese and English names, and create and edit times. A single shared instance takes the
 * writable database from the shared helper once, and every method then works on that handle.
 * Writes use REPLACE, either one row at a time or one transaction per list. Reads turn cursor rows
 * back into CompanyType objects, build label arrays for pickers, and report the largest id and the
 * latest edit time.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.CompanyType;

import java.util.ArrayList;
import java.util.List;

public class CompanyTypeDAO {
	public static final int FLAG_ADD = 1;
	public static final int FLAG_EDIT = 2;
	public static final int FLAG_DEL = 3;
	public static final int FLAG_NetAddOrEdit = 4;// 网络端添加修改操作
	public static final int FLAG_DEFALT = 0;
	public static volatile CompanyTypeDAO mInstance = null;
	private static final Object LOCK = new Object();
	private BasicDBHelper helper;
	private SQLiteDatabase db;

	public CompanyTypeDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * Double-checked locking: the volatile field lets the unlocked first check skip the lock once
	 * the instance exists. The second check inside the lock stops two racing threads from each
	 * building one.
	 */
	public static CompanyTypeDAO getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new CompanyTypeDAO();
				}
			}
		}
		return mInstance;
	}

	public void add(CompanyType info) {
		ContentValues values = new ContentValues();
		values.put("type_id", info.getType_id());
		values.put("type_zh", info.getType_zh());
		values.put("type_en", info.getType_en());
		values.put("create_time", info.getCreate_time());
		values.put("edit_time", info.getEdit_time());
		// REPLACE first deletes any row that clashes on a unique constraint and then inserts, so
		// saving a type that is already present overwrites that row instead of failing.
		db.replace("tb_type", "", values);
	}

	public void add(List<CompanyType> companyTypes) {
		SQLiteStatement stat = null;
		db.beginTransaction();
		try {
			// Values are positional. The first and fifth columns are written as null, type_id goes
			// in as text, and the two times fill the last two columns.
			String sql = "replace into tb_type values(null,?,?,?,null,?,?)";
			stat = db.compileStatement(sql);
			// A null name or time makes bindString throw. The catch then skips
			// setTransactionSuccessful, so endTransaction rolls back every row of the list, not
			// just the failing one.
			for (int i = 0; i < companyTypes.size(); i++) {
				CompanyType companyType = companyTypes.get(i);
				stat.bindString(1, companyType.getType_id() + "");
				stat.bindString(2, companyType.getType_zh());
				stat.bindString(3, companyType.getType_en());
				stat.bindString(4, companyType.getCreate_time());
				stat.bindString(5, companyType.getEdit_time());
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

	// 遍历所有行业信息
	public List<CompanyType> Findall() {
		// Columns are read by position (1 = type_id, 2 = type_zh, 3 = type_en), so this depends on
		// the table's column order. The times are left unset.
		List<CompanyType> datas = new ArrayList<CompanyType>();
		String sql = "select * from tb_type order by type_id";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			CompanyType companyType = new CompanyType();
			companyType.setType_id(Integer.parseInt(cursor.getString(1)));
			companyType.setType_zh(cursor.getString(2));
			companyType.setType_en(cursor.getString(3));
			datas.add(companyType);
		}
		cursor.close();
		return datas;
	}

	// 根据type_id查询行业信息
	public CompanyType Findall(int type_id) {
		// Each matching row replaces the previous object, so the last row wins. With no match the
		// result is null.
		String sql = "select * from tb_type where type_id =" + type_id;
		Cursor cursor = db.rawQuery(sql, null);
		CompanyType companyType = null;
		while (cursor.moveToNext()) {
			companyType = new CompanyType();
			companyType.setType_id(Integer.parseInt(cursor.getString(1)));
			companyType.setType_zh(cursor.getString(2));
			companyType.setType_en(cursor.getString(3));
		}
		cursor.close();
		return companyType;
	}

	public int getMaxValueId() {
		// MAX over an empty table still returns one row holding NULL, which getInt reads as 0.
		String sql = "select max(type_id) from tb_type";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	public CompanyType getCompanyTypeForId(int id) {
		// Unlike Findall(int), a missing id returns a new empty CompanyType rather than null.
		// Columns are looked up by name here.
		CompanyType companyType = new CompanyType();
		Cursor cursor = db.rawQuery("select * from tb_type where type_id=?",
				new String[] { id + "" });
		if (cursor.moveToNext()) {
			companyType.setType_id(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("type_id"))));
			companyType
					.setType_zh(cursor.getString(cursor.getColumnIndex("type_zh")));
			companyType
					.setType_en(cursor.getString(cursor.getColumnIndex("type_en")));
			companyType.setCreate_time(cursor.getString(cursor
					.getColumnIndex("create_time")));
			companyType.setEdit_time(cursor.getString(cursor
					.getColumnIndex("edit_time")));
		}
		cursor.close();
		return companyType;
	}

	public List<String> getAllCompanyTypeId() {
		List<String> arr = new ArrayList<String>();
		String sql = "select type_id from tb_type";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			arr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return arr;

	}

	// 根据id删除对应的行
	public void delTypeForTypeId(String type_id) {
		db.delete("tb_type", " type_id=?", new String[] { type_id });
	}

	public String[] getDatas(String local) {
		String sqlLocal = null;
		String datas0 = null;
		if ("zh".equals(local)) {
			sqlLocal = "type_zh";
			datas0 = "请选择";
		} else if ("en".equals(local)) {
			sqlLocal = "type_en";
			datas0 = "select please";
		}
		String sql = "select " + sqlLocal + " from tb_type";
		Cursor cursor = db.rawQuery(sql, null);
		// Slot 0 holds the prompt. With three rows the array has length 4: 请选择 or select please
		// first, then the names in slots 1 to 3, in the query's natural order since there is no
		// ORDER BY.
		String[] datas = new String[cursor.getCount() + 1];
		int index = 0;
		datas[index] = datas0;
		while (cursor.moveToNext()) {
			index++;
			datas[index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return datas;
	}

	public long getLastTime() {
		// Adding 0 makes SQLite compare edit_time as a number, so "10" beats "9". An empty table
		// gives NULL, which is read as 0.
		String sql = "select max(edit_time + 0) from tb_type";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		if (cursor.moveToFirst()) {
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}

	public boolean reMoveAll() {
		String sql = "delete from tb_type";
		db.execSQL(sql);
		return true;
	}
}
