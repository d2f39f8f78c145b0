/*
 * Reads and writes car rows in the t_car table through one writable database handle taken from
 * BasicDBHelper. A single save uses replace. A batch save runs one compiled replace statement
 * inside a transaction, so the whole list is written together or not at all. Queries return Car
 * objects, id strings, the largest id and edit time, or label arrays for pickers whose slot 0
 * holds a prompt. The private constructor leaves getInstance as the only way to obtain the object.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Car;

import java.util.ArrayList;
import java.util.List;

public class CarDAO {

	/**
	 * Volatile lets the double-checked lock in getInstance publish a fully built instance, so
	 * later calls can skip the lock.
	 */
	private static volatile CarDAO mInstance = null;

	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private CarDAO() {
		helper = BasicDBHelper.getInstance();
		// The handle is opened once here and reused by every method for the life of the singleton.
		db = helper.getWritableDatabase();
	}

	public static CarDAO getInstance() {
		if (mInstance == null) {
			synchronized (CarDAO.class) {
				if (mInstance == null) {
					mInstance = new CarDAO();
				}
			}
		}
		return mInstance;
	}

	public void save(Car car) {
		ContentValues values = new ContentValues();
		values.put("car_id", car.getCar_id());
		values.put("car_zh", car.getCar_zh());
		values.put("car_en", car.getCar_en());
		values.put("create_time", car.getCreate_time());
		values.put("edit_time", car.getEdit_time());
		// Replace deletes any row that conflicts on a unique key before inserting, so saving an
		// existing car overwrites it instead of failing.
		db.replace("t_car", "", values);
	}

	public void save(List<Car> cars) {
		SQLiteStatement stat = null;
		db.beginTransaction();
		try {
			// The first column is written as null, which leaves its value to SQLite. The five
			// placeholders must follow the order of the table's remaining columns.
			String sql = "replace into t_car values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i < cars.size(); i++) {
				Car car = cars.get(i);
				// car_id is an int here and is bound as text by appending an empty string.
				stat.bindString(1, car.getCar_id() + "");
				stat.bindString(2, car.getCar_zh());
				stat.bindString(3, car.getCar_en());
				stat.bindString(4, car.getCreate_time());
				stat.bindString(5, car.getEdit_time());
				stat.execute();
			}
			db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			// Any failure skips setTransactionSuccessful, so endTransaction rolls back every row
			// of the batch and the error is only printed.
			e.printStackTrace();
		} finally {
			db.endTransaction();// 处理完成,结束事务
			if (stat != null) {
				stat.close();
			}
		}
	}

	public List<Car> findAll() {
		String sql = "select * from t_car order by car_id";
		Cursor cursor = db.rawQuery(sql, null);
		List<Car> datas = new ArrayList<Car>();
		while (cursor.moveToNext()) {
			Car car = new Car();
			// car_id is read as a string and parsed, so a row whose car_id is null makes parseInt
			// throw.
			car.setCar_id(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("car_id"))));
			car.setCar_zh(cursor.getString(cursor.getColumnIndex("car_zh")));
			car.setCar_en(cursor.getString(cursor.getColumnIndex("car_en")));
			car.setCreate_time(cursor.getString(cursor
					.getColumnIndex("create_time")));
			car.setEdit_time(cursor.getString(cursor
					.getColumnIndex("edit_time")));
			datas.add(car);
		}
		cursor.close();
		return datas;
	}

	public String[] getDatas(String local) {
		String sqlLocal = null;
		String datas0 = null;
		// Only "zh" and "en" choose a column and a prompt.
		if ("zh".equals(local)) {
			sqlLocal = "car_zh";
			datas0 = "请选择";
		} else if ("en".equals(local)) {
			sqlLocal = "car_en";
			datas0 = "select please";
		}
		String sql = "select " + sqlLocal + " from t_car order by car_id";
		Cursor cursor = db.rawQuery(sql, null);
		int index = 0;
		// Slot 0 holds the prompt and the rows follow in car_id order. For example, three rows
		// give length 4: [prompt, row1, row2, row3]. An empty table gives only the prompt.
		String[] datas = new String[cursor.getCount() + 1];
		datas[index] = datas0;
		while (cursor.moveToNext()) {
			datas[++index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return datas;
	}


	public String[] getDatasForCriteria(String local) {

		String sqlLocal = null;
		String datas0 = null;
		if ("zh".equals(local)) {
			sqlLocal = "car_zh";
			// Same layout as getDatas, but slot 0 holds a no-limit choice for filtering instead of
			// a prompt.
			datas0 = "不限";
		} else if ("en".equals(local)) {
			sqlLocal = "car_en";
			datas0 = "Unlimited";
		}

		String sql = "select " + sqlLocal + " from t_car order by car_id";
		Cursor cursor = db.rawQuery(sql, null);

		int index = 0;
		String[] datas = new String[cursor.getCount() + 1];
		datas[index] = datas0;

		while (cursor.moveToNext()) {
			datas[++index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}

		cursor.close();
		return datas;
	}

	public List<String> getAllCarId() {
		List<String> CarArr = new ArrayList<String>();
		String sql = "select car_id from t_car";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// Ids come back as strings, in the order SQLite returns them, because there is no
			// ORDER BY.
			CarArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return CarArr;
	}

	public void delCarForCarId(String car_id) {
		db.delete("t_car", " car_id=?", new String[] { car_id });
	}

	public int getMaxValueId() {
		String sql = "select max(car_id) from t_car";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		// An aggregate always yields one row. On an empty table max is NULL and getInt returns 0,
		// so the result is 0.
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	public long getLastTime() {
		String sql = "select max(edit_time) from t_car";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		if (cursor.moveToFirst()) {
			// An empty table also gives 0 here, through the same NULL-to-0 read.
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}

	/**
	 * 删除所有数据
	 */
	public boolean reMoveAll() {
		StringBuilder sql = new StringBuilder();
		sql.append("delete from t_car");
		db.execSQL(sql.toString());
		// The result is true whenever the call returns, because execSQL throws on failure rather
		// than reporting it.
		return true;
	}

}
