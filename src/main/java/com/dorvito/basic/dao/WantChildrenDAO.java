/*
 * Gives one shared access point to the t_want_children table, which holds want-children options
 * with Chinese and English labels plus create and edit times. getInstance lazily creates the
 * single object, and its constructor opens a writable database from BasicDBHelper that all later
 * calls reuse. Rows come in through save, one at a time by replace or as a list in one
 * transaction. They go out as full model objects, id lists, or label arrays whose first entry is a
 * prompt for a selection or search list. getMaxValueId and getLastTime report the largest id and
 * the newest edit_time, while reMoveAll and the id-based delete remove rows.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.WantChildren;

import java.util.ArrayList;
import java.util.List;

public class WantChildrenDAO {
	/**
	 * volatile so that a thread reading the field outside the lock sees a fully constructed object
	 * once another thread has published it.
	 */
	private static volatile WantChildrenDAO mInstance = null;
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private WantChildrenDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static WantChildrenDAO getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {
				// Double-checked: the outer test avoids locking after creation, and the inner test
				// keeps two threads that both passed the outer test from each building an
				// instance.
				if (mInstance == null) {
					mInstance = new WantChildrenDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * save-保存单个WantChildren并自动判断如果不存在则保存，如果已经存在则替换
	 * @param wantChildren
	 */
	public void save(WantChildren wantChildren) {
		ContentValues values = new ContentValues();
		values.put("wantChildren_id", wantChildren.getWantChildren_id());
		values.put("wantChildren_zh", wantChildren.getWantChildren_zh());
		values.put("wantChildren_en", wantChildren.getWantChildren_en());
		values.put("create_time", wantChildren.getCreate_time());
		values.put("edit_time", wantChildren.getEdit_time());
		// If the row conflicts with an existing one on a unique or primary key constraint, the old
		// row is deleted before this one is inserted; otherwise it is a plain insert.
		db.replace("t_want_children", "", values);
	}

	/**
	 * save-保存所有WantChildren并自动判断如果不存在则保存，如果已经存在则替换
	 * @param wantChildrens
	 */
	public void save(List<WantChildren> wantChildrens) {
		SQLiteStatement stat = null;
		db.beginTransaction(); // 手动设置开始事务
		try {
			// Values are positional and the first is always null, so this depends on the column
			// order: that first column, then id, zh, en, create_time, edit_time.
			String sql = "replace into t_want_children values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i < wantChildrens.size(); i++) {
				WantChildren wantChildren = wantChildrens.get(i);
				// The statement is compiled once and rebound for each element, and every value,
				// the id included, is bound as text.
				stat.bindString(1, wantChildren.getWantChildren_id() + "");
				stat.bindString(2, wantChildren.getWantChildren_zh());
				stat.bindString(3, wantChildren.getWantChildren_en());
				stat.bindString(4, wantChildren.getCreate_time());
				stat.bindString(5, wantChildren.getEdit_time());
				stat.execute();
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			// If any element throws, the success flag is never set, so endTransaction rolls back
			// all rows written in this call.
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 处理完成
			if (stat != null) {
				stat.close();
			}
		}
	}

	/**
	 * 获取所有WantChildren
	 */
	public List<WantChildren> findAll() {
		// Fields are looked up by column name below, so the result does not depend on column
		// order; rows are sorted by id.
		String sql = "select * from t_want_children order by wantChildren_id";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<WantChildren> datas = new ArrayList<WantChildren>();
		while (cursor.moveToNext()) {
			WantChildren wantChildren = new WantChildren();
			// The id is read as text and parsed, so a non-numeric value throws
			// NumberFormatException and stops the whole listing.
			wantChildren.setWantChildren_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("wantChildren_id"))));
			wantChildren.setWantChildren_zh(cursor.getString(cursor.getColumnIndex("wantChildren_zh")));
			wantChildren.setWantChildren_en(cursor.getString(cursor.getColumnIndex("wantChildren_en")));
			wantChildren.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
			wantChildren.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
			datas.add(wantChildren);
		}
		cursor.close();
		return datas;
	}

	/**
	 * <br>返回表下所有值组成的字符串数组
	 * <br>
	 */
	public String[] getDatas(String local) {
		String sqlLocal = null;
		String datas0 = null;
		// local is expected to be "zh" or "en"; it chooses both the label column and the leading
		// entry.
		if ("zh".equals(local)) {
			sqlLocal = "wantChildren_zh";
			datas0 = "请选择";
		} else if ("en".equals(local)) {
			sqlLocal = "wantChildren_en";
			datas0 = "select please";
		}
		String sql = "select " + sqlLocal + " from t_want_children order by wantChildren_id";
		Cursor cursor = db.rawQuery(sql, null);
		// One extra slot holds the prompt; for example, four rows give length 5, with index 0
		// holding the prompt and indexes 1 to 4 holding the labels in id order.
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
			sqlLocal = "wantChildren_zh";
			// Same layout as getDatas, but index 0 holds a "no restriction" label for search
			// criteria.
			datas0 = "不限";
		} else if ("en".equals(local)) {
			sqlLocal = "wantChildren_en";
			datas0 = "Unlimited";
		}
		String sql = "select " + sqlLocal + " from t_want_children order by wantChildren_id";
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
	 * 通过ID获取想要孩子情况
	 * @param wantChildrenId 
	 */
	public WantChildren getWantChildrenForId(int wantChildrenId) {
		// Created before the query, so an unknown id returns an object with unset fields rather
		// than null.
		WantChildren wantChildren = new WantChildren();
		Cursor cursor = db.rawQuery("select * from t_want_children where wantChildren_id=?", new String[] { wantChildrenId + "" });
		if (cursor.moveToNext()) {
			wantChildren.setWantChildren_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("wantChildren_id"))));
			wantChildren.setWantChildren_zh(cursor.getString(cursor.getColumnIndex("wantChildren_zh")));
			wantChildren.setWantChildren_en(cursor.getString(cursor.getColumnIndex("wantChildren_en")));
			wantChildren.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
			wantChildren.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
		}
		cursor.close();
		return wantChildren;
	}

	/**
	 * 获取所有wantChildrenId
	 */
	public List<String> getAllWantChildrenId() {
		List<String> CarArr = new ArrayList<String>();
		// Ids are converted to strings and returned in ascending id order.
		String sql = "select wantChildren_id from t_want_children order by wantChildren_id";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			CarArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return CarArr;
	}

	/**
	 * 通过wantChildrenId来删除单个想要孩子的情况
	 * @param wantChildrenId
	 */
	public void delWantChildrenForWantChildrenId(String wantChildrenId) {
		// Removes every row with this id; an unknown id deletes nothing.
		db.delete("t_want_children", " wantChildren_id=?", new String[] { wantChildrenId });
	}

	/**
	 * 返回当前最大的id号
	 */
	public int getMaxValueId() {
		// The aggregate always returns one row, so moveToFirst succeeds even when the table is
		// empty.
		String sql = "select max(wantChildren_id) from t_want_children";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * <br>获取最新的更新时间
	 * 
	 * <br>
	 */
	public long getLastTime() {
		String sql = "select max(edit_time) from t_want_children";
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
		db.execSQL("delete from t_want_children");
		// execSQL signals failure by throwing, so the method never returns false.
		return true;
	}

}
