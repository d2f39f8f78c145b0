/*
 * Gives the app one shared access point to the t_temper table of the local SQLite database, which
 * stores temper entries with Chinese and English labels. getInstance lazily builds the single
 * object, and its constructor opens a writable database from BasicDBHelper that every method then
 * uses. Writes go through save, either one row by replace or a whole list in one transaction.
 * Reads build label arrays for choice lists with a leading prompt entry, look up one label or row
 * by id, or report the largest id and the newest edit_time.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Temper;

import java.util.ArrayList;
import java.util.List;

/**
 * 脾气dao<br/>
 */
public class TemperDAO {
	/**
	 * volatile so that a thread reading the field outside the lock sees a fully constructed object
	 * once another thread has published it.
	 */
	private static volatile TemperDAO mInstance = null;
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private TemperDAO() {
		helper = BasicDBHelper.getInstance();
		// Opened once here and kept for the object's lifetime; no method here closes it.
		db = helper.getWritableDatabase();
	}

	public static TemperDAO getInstance() {
		// Double-checked: the outer test skips locking once the instance exists, and the inner
		// test stops two threads that both passed the outer test from each creating an object.
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new TemperDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * <br>save-保存单个Temper并自动判断如果不存在则保存，如果已经存在则替换
	 * <br>Temper数据
	 */
	public void save(Temper temper) {
		ContentValues values = new ContentValues();
		values.put("temper_id", temper.getTemper_id());
		values.put("temper_zh", temper.getTemper_zh());
		values.put("temper_en", temper.getTemper_en());
		values.put("create_time", temper.getCreate_time());
		values.put("edit_time", temper.getEdit_time());
		// REPLACE semantics: if the new row conflicts with an existing one on a unique or primary
		// key constraint, the old row is deleted and this one inserted; otherwise it is a plain
		// insert.
		db.replace("t_temper", "", values);
	}

	/**
	 * <br>save-保存所有Temper并自动判断如果不存在则保存，如果已经存在则替换
	 * <br>Temper数据
	 */
	public void save(List<Temper> Tempers) {
		SQLiteStatement stat = null;
		db.beginTransaction(); // 手动设置开始事务
		try {
			// Six values are given by position and the first is always null, so this relies on the
			// table's column order: that first column, then id, zh, en, create_time, edit_time.
			String sql = "replace into t_temper"
					+ " values(null,?,?,?,?,?)";
			// Compiled once and rebound for each element, so the whole list runs through one
			// prepared statement.
			stat = db.compileStatement(sql);
			for (int i = 0; i < Tempers.size(); i++) {
				Temper temper = Tempers.get(i);
				// Every value is bound as text, the numeric id included.
				stat.bindString(1, temper.getTemper_id() + "");
				stat.bindString(2, temper.getTemper_zh());
				stat.bindString(3, temper.getTemper_en());
				stat.bindString(4, temper.getCreate_time());
				stat.bindString(5, temper.getEdit_time());
				stat.execute();
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			// If any element throws, setTransactionSuccessful is skipped and endTransaction rolls
			// back every row already written in this call, so the list is stored entirely or not
			// at all.
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 处理完成
			if (stat != null) {
				stat.close();
			}
		}
	}

	/**
	 * 返回当前最大的id号
	 */
	public int getMaxValueId() {
		// An aggregate without GROUP BY always yields exactly one row, so moveToFirst succeeds
		// even on an empty table.
		String sql = "select max(temper_id) from "
				+ "t_temper order by temper_id";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;

	}

	/**
	 * <br>返回表下所有值组成的字符串数组
	 * <br>
	 */
	public String[] getDatas(String local) {
		String sqlLocal = null;
		String datas0 = null;
		// local is expected to be "zh" or "en"; it picks both the label column and the text of the
		// leading entry.
		if ("zh".equals(local)) {
			sqlLocal = "temper_zh";
			datas0 = "请选择";
		} else if ("en".equals(local)) {
			sqlLocal = "temper_en";
			datas0 = "select please";
		}
		String sql = "select " + sqlLocal + " from t_temper"
				+ " order by temper_id";
		Cursor cursor = db.rawQuery(sql, null);
		// One extra slot holds the prompt at index 0; for example, three rows give an array of
		// length 4: the prompt, then the three labels in temper_id order.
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
	 * <br>返回表下所有值组成的字符串数组
	 * <br>
	 */
	public String[] getDatasForCriteria(String local) {
		String sqlLocal = null;
		String datas0 = null;
		if ("zh".equals(local)) {
			sqlLocal = "temper_zh";
			// Same layout as getDatas, but index 0 holds a "no restriction" label for search
			// criteria instead of a selection prompt.
			datas0 = "不限";
		} else if ("en".equals(local)) {
			sqlLocal = "temper_en";
			datas0 = "Unlimited";
		}
		String sql = "select " + sqlLocal + " from t_temper"
				+ " order by temper_id";
		Cursor cursor = db.rawQuery(sql, null);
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
	 * <br>获取单个脾气
	 * <br>
	 */
	public String getTemperStr(String id, String local) {
		String sqlLocal = null;
		// Stays "" when no row has the given id.
		String temperStr = "";
		if ("zh".equals(local)) {
			sqlLocal = "temper_zh";
		} else if ("en".equals(local)) {
			sqlLocal = "temper_en";
		}
		String sql = "select " + sqlLocal + " from t_temper"
				+ " where temper_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		if (cursor.moveToNext()) {
			temperStr = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return temperStr;
	}

	/**
	 * 获取所有temper_id
	 */
	public List<String> getAllTemperId() {
		List<String> TemperArr = new ArrayList<String>();
		// There is no ORDER BY, so the ids come back in whatever order SQLite returns them.
		String sql = "select temper_id from "
				+ "t_temper";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			TemperArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return TemperArr;
	}

	/**
	 * 删除temper_id
	 */
	public void delTemperForTemperId(String Temper_id) {
		// Removes every row whose temper_id equals the argument; an id with no row deletes
		// nothing.
		db.delete("t_temper",
				" temper_id=?", new String[] { Temper_id });
	}

	public long getLastTime() {
		String sql = "select max(edit_time) from "
				+ "t_temper";
		Cursor cursor = db.rawQuery(sql, null);
		// Stays 0 only if the cursor has no first row.
		long last_time = 0L;
		if (cursor.moveToFirst()) {
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}
	/**
	 * 清空所有数据
	 */
	public boolean reMoveAll() {

		db.execSQL("delete from t_temper");
		// execSQL reports failure by throwing, so this never returns false.
		return true;
	}
	/**
	 * 查询所有
	 */
	public List<Temper> Findall() {
		List<Temper> datas = new ArrayList<Temper>();

		String sql = "select * from t_temper";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Temper info = new Temper();// 实例化一个对象
			// Columns are read by position, skipping column 0; create_time and edit_time are not
			// loaded and stay as a new Temper holds them.
			info.setTemper_id(cursor.getInt(1));// 通过Cursor对象获取指定字段的值
			info.setTemper_zh(cursor.getString(2));
			info.setTemper_en(cursor.getString(3));			

			datas.add(info);// 将实体Bean添加到集合中
		}
		cursor.close();
		return datas;
	}
	/**
	 * 通过temper_id查询
	 */
	public Temper Findall(int Temper_id) {
		

		String sql = "select * from t_temper where temper_id =" + Temper_id;
		Cursor cursor = db.rawQuery(sql, null);
		Temper info = null;
		// Every match is read, so when several rows share the id the last one wins; null is
		// returned when none match.
		while (cursor.moveToNext()) {			
			info = new Temper();// 实例化一个对象
			info.setTemper_id(cursor.getInt(1));// 通过Cursor对象获取指定字段的值
			info.setTemper_zh(cursor.getString(2));
			info.setTemper_en(cursor.getString(3));			
		}
		cursor.close();
		return info;
	}

}
