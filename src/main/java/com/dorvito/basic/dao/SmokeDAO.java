/*
 * Reads and writes the smoking-habit lookup table t_smoke in SQLite through one shared instance
 * that opens the writable database once. Rows hold an id, Chinese and English labels, and create
 * and edit times, and go through the model's getters and setters. Writes replace single rows or a
 * whole list inside one transaction. Reads return full objects by column name, localized label
 * arrays headed by a prompt, the list of ids, the highest id and the latest edit time.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Smoke;

import java.util.ArrayList;
import java.util.List;

/**
 * 吸烟
 * 
 */
public class SmokeDAO {
	/** 单例实例 */
	private static volatile SmokeDAO mInstance = null;

	// 实例化数据库操作
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private SmokeDAO() {
		// 获得数据的HELPER
		helper = BasicDBHelper.getInstance();
		// 获得数据库
		db = helper.getWritableDatabase();

	}

	// 唯一实例
	public static SmokeDAO getInstance() {
		if (mInstance == null) {
			// The instance check is repeated inside the lock so that two threads which both saw
			// null build only one object; volatile publishes the finished instance.
			synchronized (Object.class) {
				// 防止产生两个以上实例
				if (mInstance == null) {
					mInstance = new SmokeDAO();
				}
			}
		}
		return mInstance;
	}

	// 添加一条吸烟信息
	public void save(Smoke somke) {
		ContentValues values = new ContentValues();
		values.put("smoke_id", somke.getSmoke_id());
		values.put("smoke_zh", somke.getSmoke_zh());
		values.put("smoke_en", somke.getSmoke_en());
		values.put("create_time", somke.getCreate_time());
		values.put("edit_time", somke.getEdit_time());
		// replace removes any row that clashes on a unique key with these values before inserting,
		// so saving the same smoke twice leaves one row.
		db.replace("t_smoke", "", values);
	}

	/**
	 * 添加多条吸烟信息，用事务
	 * 
	 * @param smokes
	 */
	public void save(List<Smoke> smokes) {
		SQLiteStatement stat = null;
		// If any row fails, setTransactionSuccessful is never reached, so endTransaction undoes
		// the rows already written in this call; the exception is only printed.
		db.beginTransaction();
		try {
			String sql = "replace into t_smoke values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);

			for (int i = 0; i < smokes.size(); i++) {
				Smoke smoke = smokes.get(i);
				// The id is bound as its decimal text; bindString rejects a null value by
				// throwing, which rolls back the whole batch.
				stat.bindString(1, smoke.getSmoke_id() + "");
				stat.bindString(2, smoke.getSmoke_zh());
				stat.bindString(3, smoke.getSmoke_en());
				stat.bindString(4, smoke.getCreate_time());
				stat.bindString(5, smoke.getEdit_time());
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

	// 返回吸烟表找的所有吸烟信息
	public List<Smoke> findAll() {
		String sql = "select * from t_smoke order by smoke_id";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<Smoke> datas = new ArrayList<Smoke>();
		while (cursor.moveToNext()) {
			Smoke smoke = new Smoke();
			// Columns are looked up by name, so this read does not depend on column order; the id
			// is fetched as text and parsed back to an int.
			smoke.setSmoke_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("smoke_id"))));
			smoke.setSmoke_zh(cursor.getString(cursor.getColumnIndex("smoke_zh")));
			smoke.setSmoke_en(cursor.getString(cursor.getColumnIndex("smoke_en")));
			smoke.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
			smoke.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
			datas.add(smoke);
		}
		cursor.close();
		return datas;
	}

	// 获取吸烟的显示数据
	public String[] getDatas(String local) {
		String sql = null;
		String sqlLocal = null;
		String datas0 = null;
		// 根据语言，加载相关的
		if ("zh".equals(local)) {
			sqlLocal = "smoke_zh";
			datas0 = "请选择";
		} else if ("en".equals(local)) {
			sqlLocal = "smoke_en";
			datas0 = "select please";
		}
		sql = "select " + sqlLocal + " from t_smoke order by smoke_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Length is row count plus one so slot 0 can hold the prompt, e.g. four rows give a
		// five-element array with labels in smoke_id order from slot 1.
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

	// 获取搜索条件. 获取吸烟的显示数据
	public String[] getDatasForCriteria(String local) {
		String sql = null;
		String sqlLocal = null;
		String datas0 = null;
		// 根据语言，加载相关的
		if ("zh".equals(local)) {
			sqlLocal = "smoke_zh";
			datas0 = "不限";
		} else if ("en".equals(local)) {
			sqlLocal = "smoke_en";
			datas0 = "Unlimited";
		}
		sql = "select " + sqlLocal + " from t_smoke order by smoke_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Same layout as getDatas, but slot 0 holds the no-limit choice used for search criteria.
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

	/**
	 * 根据吸烟的id取得相应的对象
	 * 
	 * @param id
	 * @return
	 */
	public Smoke getSmokeForId(int id) {
		Smoke smoke = new Smoke();
		Cursor cursor = db.rawQuery("select * from t_smoke where smoke_id=?", new String[] { id + "" });
		// When no row has this id, the freshly built Smoke is returned with its fields unset
		// rather than null.
		if (cursor.moveToNext()) {
			smoke.setSmoke_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("smoke_id"))));
			smoke.setSmoke_zh(cursor.getString(cursor.getColumnIndex("smoke_zh")));
			smoke.setSmoke_en(cursor.getString(cursor.getColumnIndex("smoke_en")));
			smoke.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
			smoke.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
		}
		cursor.close();
		return smoke;
	}

	// 吸烟表中 存储的所有的吸烟ID
	public List<String> getAllSmokeId() {
		List<String> SmokeArr = new ArrayList<String>();
		String sql = "select smoke_id from t_smoke";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// No order by is given, so ids come back in whatever order SQLite scans the table.
			SmokeArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return SmokeArr;
	}

	// 删除smoke_id为一个的数据
	public void delSmokeForSmokeId(String smoke_id) {
		db.delete("t_smoke", " smoke_id=?", new String[] { smoke_id });
	}

	/**
	 * 获取吸烟的最大id
	 * 
	 * @return
	 */
	public int getMaxValueId() {
		int id = 0;
		String sql = "select max(smoke_id) from t_smoke";
		Cursor cursor = db.rawQuery(sql, null);
		// max() yields one row even on an empty table, where that row holds SQL NULL.
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	// 获得最大的编辑时间
	public long getLastTime() {
		long last_time = 0;
		String sql = "select max(edit_time) from t_smoke";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}

	// 删除所有数据
	public boolean reMoveAll() {
		// Always returns true; a failing statement throws instead.
		db.execSQL("delete from t_smoke");
		return true;
	}
}
