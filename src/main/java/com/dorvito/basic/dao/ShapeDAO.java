/*
 * Reads and writes the body-shape lookup table t_shape in SQLite, where each row holds an id, a
 * Chinese label, an English label, and create and edit times. One lazily created instance opens
 * the writable database once, and every method then runs on that shared handle. Rows are saved
 * either one at a time through replace or as a whole list in one transaction. Reads build
 * localized label arrays with a leading prompt entry, look up a label or row by id, and report the
 * highest id and latest edit time.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * 体型
 * 
 */
public class ShapeDAO {

	/** 单例实例 */
	private static volatile ShapeDAO mInstance = null;
	// 加锁
	private static final String LOCK = new String();

	// 实例化数据库操作
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private ShapeDAO() {
		// 获得数据的HELPER
		helper = BasicDBHelper.getInstance();
		// 获得数据库
		db = helper.getWritableDatabase();
	}

	// 唯一实例
	public static ShapeDAO getInstance() {
		// Double-checked locking: the unlocked test skips the lock once the instance exists, the
		// second test stops two threads that both saw null from building two instances, and
		// volatile makes the finished object visible to other threads.
		if (mInstance == null) {
			synchronized (LOCK) {
				// 防止产生两个以上实例
				if (mInstance == null) {
					mInstance = new ShapeDAO();
				}
			}
		}
		return mInstance;
	}

	// 添加一个体型信息
	public void save(Shape shape) {
		ContentValues values = new ContentValues();
		values.put("shape_id", shape.shape_id);
		values.put("shape_zh", shape.shape_zh);
		values.put("shape_en", shape.shape_en);
		values.put("create_time", shape.create_time);
		values.put("edit_time", shape.edit_time);
		db.replace("t_shape", "", values);
	}

	/**
	 * 
	 * 事务OK
	 * 
	 * @param shapes
	 */
	public void save(List<Shape> shapes) {
		SQLiteStatement stat = null;
		// The whole list goes in one transaction: if any row throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back every row of this batch, while the error is only
		// printed and not passed on.
		db.beginTransaction();
		try {
			// The first column gets null and the five placeholders follow the table's column
			// order, matching bind indexes 1 to 5 below; the statement is compiled once and reused
			// for each row.
			String sql = "replace into t_shape values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);

			for (int i = 0; i < shapes.size(); i++) {
				Shape shape = shapes.get(i);
				stat.bindString(1, shape.shape_id + "");
				stat.bindString(2, shape.shape_zh);
				stat.bindString(3, shape.shape_en);
				stat.bindString(4, shape.create_time);
				stat.bindString(5, shape.edit_time);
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

	// 获得最大的体型id
	public int getMaxValueId() {
		int id = 0;
		String sql = "select max(shape_id) from t_shape order by shape_id";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	// 获取体型的显示数据
	public String[] getDatas(String local) {
		String sql = null;
		String sqlLocal = null;
		String datas0 = null;
		// 根据语言，加载相关的
		if ("zh".equals(local)) {
			sqlLocal = "shape_zh";
			datas0 = "请选择";
		} else if ("en".equals(local)) {
			sqlLocal = "shape_en";
			datas0 = "select please";
		}
		sql = "select " + sqlLocal + " from t_shape order by shape_id";
		Cursor cursor = db.rawQuery(sql, null);
		// One slot more than the row count: slot 0 takes the prompt and labels fill slots 1 onward
		// in shape_id order, e.g. three rows give [prompt, label1, label2, label3], while an empty
		// table gives just the prompt.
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

	// 获取搜索条件. 获取体型的显示数据
	public String[] getDatasForCriteria(String local) {
		String sql = null;
		String sqlLocal = null;
		String datas0 = null;
		// 根据语言，加载相关的
		if ("zh".equals(local)) {
			sqlLocal = "shape_zh";
			datas0 = "不限";
		} else if ("en".equals(local)) {
			sqlLocal = "shape_en";
			datas0 = "Unlimited";
		}
		sql = "select " + sqlLocal + " from t_shape order by shape_id";
		Cursor cursor = db.rawQuery(sql, null);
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

	// 根据体型的id，取得相关体型的内容
	public String getShapeStr(String shape_id, String local) {
		String sql = null;
		String sqlLocal = null;
		String sexlStr = "";
		if ("zh".equals(local)) {
			sqlLocal = "shape_zh";
		} else if ("en".equals(local)) {
			sqlLocal = "shape_en";
		}
		sql = "select " + sqlLocal + " from t_shape where shape_id=?";
		Cursor cursor = db.rawQuery(sql, new String[] { shape_id });
		// Only the first matching row is read; with no match the empty string is returned rather
		// than null.
		if (cursor.moveToNext()) {
			sexlStr = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return sexlStr;
	}

	// 体型表中 存储的所有的体型ID
	public List<String> getAllShapeId() {
		List<String> SexArr = new ArrayList<String>();
		String sql = "select shape_id from t_shape";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			SexArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return SexArr;
	}

	// 删除shape_id位的一条数据
	public void delShapeForShapeId(String shape_id) {
		db.delete("t_shape", " shape_id=?", new String[] { shape_id });
	}

	// 获得最大的编辑时间
	public long getLastTime() {
		long last_time = 0;
		// Adding 0 makes SQLite compare edit_time as numbers, so values '9' and '10' yield 10,
		// where a text comparison would pick '9'.
		String sql = "select max(edit_time+0) from t_shape";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}

	// 删除所有数据
	public boolean reMoveAll() {
		db.execSQL("delete from t_shape");
		return true;
	}

	public List<Shape> Findall() {
		List<Shape> datas = new ArrayList<Shape>();
		String sql = "select * from t_shape";
		Shape info;
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			info = new Shape();
			// Columns are read by position: 0 is the one left null on insert, and 1 to 3 are id
			// and the two labels; the time columns are not read.
			info.shape_id=cursor.getInt(1);
			info.shape_zh=cursor.getString(2);
			info.shape_en=cursor.getString(3);
			datas.add(info);
		}
		cursor.close();
		return datas;
	}
	
	public Shape Findall(int shape_id) {
		
		String sql = "select * from t_shape where shape_id ="+shape_id;
		Shape info =null;
		Cursor cursor = db.rawQuery(sql, null);
		
		// Every match is visited and the last one kept; null is returned when no row has this id.
		while (cursor.moveToNext()) {
			info = new Shape();
			info.shape_id=cursor.getInt(1);
			info.shape_zh=cursor.getString(2);
			info.shape_en=cursor.getString(3);
		}
		cursor.close();
		return info;
	}
	
}
