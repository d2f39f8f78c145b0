/*
 * Reads and writes the exercise lookup table t_sport in SQLite through a single lazily built
 * instance holding one writable database handle. Each row carries an id, Chinese and English
 * labels, and create and edit times. Single rows are written with replace and lists inside one
 * transaction. Reads produce localized label arrays headed by a prompt, a label or row for an id,
 * all ids, and the largest id and edit time.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Sport;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动
 * 
 */
public class SportDAO {
	/** 单例实例 */
	private static volatile SportDAO mInstance = null;
	// 加锁
	private static final String LOCK = new String();

	// 实例化数据库操作
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private SportDAO() {
		// 获得数据的HELPER
		helper = BasicDBHelper.getInstance();
		// 获得数据库
		db = helper.getWritableDatabase();
	}

	// 唯一实例
	public static SportDAO getInstance() {
		// First test avoids locking after creation; the second, under the lock, keeps two racing
		// threads from each creating an instance.
		if (mInstance == null) {
			synchronized (LOCK) {
				// 防止产生两个以上实例
				if (mInstance == null) {
					mInstance = new SportDAO();
				}
			}
		}
		return mInstance;
	}

	// 添加一个运动信息
	public void save(Sport sport) {
		ContentValues values = new ContentValues();
		values.put("sport_id", sport.sport_id);
		values.put("sport_zh", sport.sport_zh);
		values.put("sport_en", sport.sport_en);
		values.put("create_time", sport.create_time);
		values.put("edit_time", sport.edit_time);
		db.replace("t_sport", "", values);
	}

	/**
	 * 
	 * 事务OK
	 * 
	 * @param sports
	 */
	public void save(List<Sport> sports) {
		SQLiteStatement stat = null;
		// All rows of the list commit together or not at all: an exception skips
		// setTransactionSuccessful, endTransaction then rolls back, and the error is only printed.
		db.beginTransaction();
		try {
			// null fills the first column; the placeholders map to bind indexes 1 to 5 in table
			// column order.
			String sql = "replace into t_sport values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);

			for (int i = 0; i < sports.size(); i++) {
				Sport sport = sports.get(i);
				// A null label or time makes bindString throw, aborting and rolling back the
				// batch.
				stat.bindString(1, sport.sport_id + "");
				stat.bindString(2, sport.sport_zh);
				stat.bindString(3, sport.sport_en);
				stat.bindString(4, sport.create_time);
				stat.bindString(5, sport.edit_time);
				stat.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭事务
			db.endTransaction();
			if (stat != null) {
				stat.close();
			}
		}
	}

	// 获得最大的运动id
	public int getMaxValueId() {
		int id = 0;
		String sql = "select max(sport_id) from t_sport order by sport_id";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	// 获取运动的显示数据
	public String[] getDatas(String local) {
		String sql = null;
		String sqlLocal = null;
		String datas0 = null;
		// 根据语言，加载相关的
		if ("zh".equals(local)) {
			sqlLocal = "sport_zh";
			datas0 = "请选择";
		} else if ("en".equals(local)) {
			sqlLocal = "sport_en";
			datas0 = "select please";
		}
		sql = "select " + sqlLocal + " from t_sport order by sport_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Slot 0 is the prompt and rows follow in sport_id order, e.g. two rows give [prompt,
		// label1, label2].
		String[] datas = new String[cursor.getCount() + 1];
		int index = 0;
		// 加请选择
		datas[index] = datas0;

		while (cursor.moveToNext()) {
			index++;
			datas[index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return datas;
	}

	// 获取搜索条件. 获取运动的显示数据
	public String[] getDatasForCriteria(String local) {
		String sql = null;
		String sqlLocal = null;
		String datas0 = null;
		// 根据语言，加载相关的
		if ("zh".equals(local)) {
			sqlLocal = "sport_zh";
			datas0 = "不限";
		} else if ("en".equals(local)) {
			sqlLocal = "sport_en";
			datas0 = "Unlimited";
		}
		sql = "select " + sqlLocal + " from t_sport order by sport_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Same shape as getDatas, with the no-limit choice in slot 0 for search criteria.
		String[] datas = new String[cursor.getCount() + 1];
		int index = 0;
		// 加不限
		datas[index] = datas0;

		while (cursor.moveToNext()) {
			index++;
			datas[index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return datas;
	}

	// 根据运动的id，取得相关运动的内容
	public String getSportStr(String sport_id, String local) {
		String sql = null;
		String sqlLocal = null;
		String sexlStr = "";
		if ("zh".equals(local)) {
			sqlLocal = "sport_zh";
		} else if ("en".equals(local)) {
			sqlLocal = "sport_en";
		}
		sql = "select " + sqlLocal + " from t_sport where sport_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { sport_id });
		// Returns the first match's label, or the empty string when the id is absent.
		if (cursor.moveToNext()) {
			sexlStr = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return sexlStr;
	}

	// 运动表中 存储的所有的运动ID
	public List<String> getAllSportId() {
		List<String> sportArr = new ArrayList<String>();
		String sql = "select sport_id from t_sport";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			sportArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return sportArr;
	}

	// 删除sport_id位的一条数据
	public void delSportForSportId(String sport_id) {
		db.delete("t_sport", " sport_id=?", new String[] { sport_id });
	}

	// 获得最大的编辑时间
	public long getLastTime() {
		long last_time = 0;
		// max() returns a single row even on an empty table, where its value is SQL NULL.
		String sql = "select max(edit_time) from t_sport";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}

	// 删除所有数据
	public boolean reMoveAll() {
		db.execSQL("delete from t_sport");
		return true;
	}

	public List<Sport> Findall() {
		List<Sport> datas = new ArrayList<Sport>();
		String sql = "select * from t_sport";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Sport info = new Sport();
			// Positional reads: column 0 is the one inserted as null, 1 to 3 are id and labels;
			// times are left unset.
			info.sport_id = cursor.getInt(1);
			info.sport_zh = cursor.getString(2);
			info.sport_en = cursor.getString(3);
			datas.add(info);
		}
		cursor.close();
		return datas;
	}

	
	public Sport Findall(int sport_id) {
		
		String sql = "select * from t_sport where sport_id ="+sport_id;
		Sport  info =null;
		Cursor cursor = db.rawQuery(sql, null);
		
		// Keeps the last matching row; null when none matches.
		while (cursor.moveToNext()) {
			info = new Sport();
			info.sport_id = cursor.getInt(1);
			info.sport_zh = cursor.getString(2);
			info.sport_en = cursor.getString(3);
		}
		cursor.close();
		return info;
	}

}
