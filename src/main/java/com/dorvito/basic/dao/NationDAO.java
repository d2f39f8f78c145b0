/*
 * Provides one shared access object for the t_nation SQLite table. It writes Nation records singly
 * or in a transaction, and reads them back as objects, localized name arrays, ids or maximum
 * values. Every method runs on the writable database taken once from the BasicDBHelper singleton
 * in the constructor. Two array builders differ only in their leading entry: getDatas starts with
 * a selection prompt, and getDatasForCriteria starts with an unrestricted choice. nation_id is
 * read as text and parsed to an int.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Nation;

import java.util.ArrayList;
import java.util.List;

public class NationDAO {

	/**
	 * 单例模式 NationDAO 实例
	 */
	private static volatile NationDAO mInstance = null;
	/**
	 * 持有 SQLiteDatabse 实例
	 */
	private SQLiteDatabase db = null;
	/**
	 * 持有 DBHelper 实例
	 */
	private BasicDBHelper helper = null;

	/**
	 * 私有构造，初始化 SQLiteDatabase 和 BasicDBHelper
	 */
	private NationDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * 返回 NationDAO 单例实例
	 * 
	 * @return 单例实例
	 */
	public static NationDAO getInstance() {
		// The double check plus volatile means one NationDAO is built, even when several threads
		// call this first.
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new NationDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 保存 Nation 到数据库
	 * 
	 * @param nation
	 *            要保存的 Nation
	 */
	public void save(Nation nation) {
		ContentValues values = new ContentValues();
		values.put("nation_id", nation.getNation_id());
		values.put("nation_zh", nation.getNation_zh());
		values.put("nation_en", nation.getNation_en());
		values.put("create_time", nation.getCreate_time());
		values.put("edit_time", nation.getEdit_time());
		// replace inserts the row, or removes a row that conflicts on a unique constraint and
		// inserts this one.
		db.replace("t_nation", "", values);
	}

	/**
	 * 保存多个 Nation 到数据库
	 * 
	 * @param nations
	 *            要保存的多个 Nation
	 */
	public void save(List<Nation> nations) {
		SQLiteStatement stat = null;
		// Grouping the inserts in one transaction means an exception on any row rolls back the
		// whole list; the exception is printed and not rethrown.
		db.beginTransaction(); // 手动设置开始事务
		try {
			// The values are positional: the leading column receives null, and placeholders 1 to 5
			// match the bindings below.
			String sql = "replace into t_nation values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i < nations.size(); i++) {
				Nation nation = nations.get(i);
				stat.bindString(1, nation.getNation_id() + "");
				stat.bindString(2, nation.getNation_zh());
				stat.bindString(3, nation.getNation_en());
				stat.bindString(4, nation.getCreate_time());
				stat.bindString(5, nation.getEdit_time());
				stat.execute();
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 处理完成
			if (stat != null) {
				stat.close();
			}
		}
	}

	/**
	 * 获取所有的 Nation
	 * 
	 * @return 返回 Nation List
	 */
	public List<Nation> findAll() {
		String sql = "select * from " + "t_nation"
				+ " order by nation_id";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<Nation> datas = new ArrayList<Nation>();
		while (cursor.moveToNext()) {
			Nation nation = new Nation();
			// nation_id is fetched as a string and parsed, so a non-numeric or null value throws
			// NumberFormatException.
			nation.setNation_id(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("nation_id"))));
			nation.setNation_zh((cursor.getString(cursor
					.getColumnIndex("nation_zh"))));
			nation.setNation_en((cursor.getString(cursor
					.getColumnIndex("nation_en"))));
			nation.setCreate_time((cursor.getString(cursor
					.getColumnIndex("create_time"))));
			nation.setEdit_time((cursor.getString(cursor
					.getColumnIndex("edit_time"))));
			datas.add(nation);
		}
		cursor.close();
		return datas;
	}

	/**
	 * 获取 Nation 所在语言环境的字段数组 (带有请选择字段)
	 * 
	 * @param local
	 *            语言环境："zh" 或 "en"
	 * @return Nation 字段数组
	 */
	public String[] getDatas(String local) {
		String sqlLocal = null;
		String datas0 = null;
		if ("zh".equals(local)) {
			sqlLocal = "nation_zh";
			// The prompt entry comes from the locale ("select please" for "en"). Any other locale
			// leaves both the column and the prompt null.
			datas0 = "\u8bf7\u9009\u62e9";
		} else if ("en".equals(local)) {
			sqlLocal = "nation_en";
			datas0 = "select please";
		}
		String sql = "select " + sqlLocal + " from "
				+ "t_nation" + " order by nation_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Slot 0 is the prompt and rows fill slots 1 onward in nation_id order. Four rows give
		// length 5; an empty table gives just the prompt.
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

	/**
	 * 获取筛选条件 Nation 数组 (带有不限字段)
	 * 
	 * @param local
	 *            语言环境："zh" 或 "en"
	 * @return 筛选条件 Nation 数组
	 */
	public String[] getDatasForCriteria(String local) {
		String sqlLocal = null;
		String datas0 = null;
		if ("zh".equals(local)) {
			sqlLocal = "nation_zh";
			datas0 = "\u4e0d\u9650";
		} else if ("en".equals(local)) {
			sqlLocal = "nation_en";
			datas0 = "Unlimited";
		}
		String sql = "select " + sqlLocal + " from "
				+ "t_nation" + " order by nation_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Same layout as getDatas, but slot 0 holds the unrestricted entry ("Unlimited" for "en").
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

	/**
	 * 根据 Nation 表的 nation_id 获取相应的 Nation
	 * 
	 * @param id
	 *            nation_id
	 * @return nation_id 对应的 Nation 对象
	 */
	public Nation getNationForId(int id) {
		// A fresh Nation is returned even when no row matches, so callers get an unset object
		// rather than null.
		Nation nation = new Nation();
		Cursor cursor = db.rawQuery("select * from " + "t_nation"
				+ " where nation_id=?", new String[] { id + "" });

		// Only the first matching row is read.
		if (cursor.moveToNext()) {
			nation.setNation_id(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("nation_id"))));
			nation.setNation_zh((cursor.getString(cursor
					.getColumnIndex("nation_zh"))));
			nation.setNation_en((cursor.getString(cursor
					.getColumnIndex("nation_en"))));
			nation.setCreate_time((cursor.getString(cursor
					.getColumnIndex("create_time"))));
			nation.setEdit_time((cursor.getString(cursor
					.getColumnIndex("edit_time"))));
		}
		cursor.close();
		return nation;
	}

	/**
	 * 获取 Nation 表所有 nation_id
	 * 
	 * @return 返回 Nation 表所有 nation_id
	 */
	public List<String> getAllNationId() {
		List<String> arr = new ArrayList<String>();
		String sql = "select " + "nation_id" + " from "
				+ "t_nation";
		Cursor cursor = db.rawQuery(sql, null);
		// The ids are converted to strings, in no set order because there is no order by.
		while (cursor.moveToNext()) {
			arr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return arr;
	}

	/**
	 * 删除数据。
	 * 
	 * @param education_id
	 *            nation_id
	 */
	public void delNationForNationId(String education_id) {
		// The bound id deletes every row whose nation_id matches; no match leaves the table
		// unchanged.
		db.delete("t_nation", " nation_id=?",
				new String[] { education_id });
	}

	/**
	 * 获取最大的 nation_id
	 * 
	 * @return 最大的 nation_id
	 */
	public int getMaxValueId() {
		String sql = "select max(" + "nation_id" + ") from "
				+ "t_nation";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		// max() yields one row even when the table is empty; its value is then SQL NULL.
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * 获取表中的最后一次修改时间
	 * 
	 * @return 最后一次的修改时间
	 */
	public long getLastTime() {
		String sql = "select max(" + "edit_time" + ") from "
				+ "t_nation";
		// The batch save binds edit_time as text; max() orders the stored values the SQLite way,
		// and getLong turns the result into a number.
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		if (cursor.moveToFirst()) {
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}

	/**
	 * 删除表中全部数据
	 * 
	 * @return true 表示清除全部数据；false 表示未清除全部数据
	 */
	public boolean reMoveAll() {
		// true is returned whenever execSQL completes, because a failure throws instead.
		db.execSQL("delete from " + "t_nation");
		return true;
	}

}
