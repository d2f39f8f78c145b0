/*
 * Provides one shared access object for the t_movie SQLite table. It stores Movie records one at a
 * time or in a batch, and reads them back as objects, localized name arrays, id lists or maximum
 * values. The constructor takes the writable database from the BasicDBHelper singleton, and every
 * method runs its SQL on that one handle. Locale reads use movie_zh for "zh" and movie_en for
 * "en". The positional reads and the batch insert depend on column order: a leading column, then
 * movie_id, movie_zh, movie_en, create_time and edit_time.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Movie;

import java.util.ArrayList;
import java.util.List;

public class MovieDAO {

	/**
	 * 单例模式 MovieDAO 实例
	 */
	private static volatile MovieDAO mInstance = null;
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
	private MovieDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * 返回 MovieDAO 单例实例
	 * 
	 * @return 单例实例
	 */
	public static MovieDAO getInstance() {
		// The second null check inside the lock stops two threads that both passed the first check
		// from creating two instances; volatile makes the constructed object visible to other
		// threads.
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new MovieDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 保存 Movie 到数据库
	 * 
	 * @param movie 要保存的 Movie
	 */
	public void save(Movie movie) {
		ContentValues values = new ContentValues();
		values.put("movie_id", movie.getMovie_id());
		values.put("movie_zh", movie.getMovie_zh());
		values.put("movie_en", movie.getMovie_en());
		values.put("create_time", movie.getCreate_time());
		values.put("edit_time", movie.getEdit_time());
		// replace inserts the row, or first deletes any row that conflicts on a unique constraint
		// and then inserts this one.
		db.replace("t_movie", "", values);
	}

	/**
	 * 保存多个 Movie 到数据库
	 * 
	 * @param movies 要保存的多个 Movie
	 */
	public void save(List<Movie> movies) {
		SQLiteStatement stat = null;
		// One transaction covers the whole batch, so an exception rolls back every row; the
		// exception is only printed, and the caller gets no signal.
		db.beginTransaction(); // 手动设置开始事务
		try {
			// The first column gets null, and placeholders 1 to 5 follow table order; the
			// statement is compiled once and rebound for each movie.
			String sql = "replace into t_movie values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i < movies.size(); i++) {
				Movie movie = movies.get(i);
				stat.bindString(1, movie.getMovie_id() + "");
				stat.bindString(2, movie.getMovie_zh());
				stat.bindString(3, movie.getMovie_en());
				stat.bindString(4, movie.getCreate_time());
				stat.bindString(5, movie.getEdit_time());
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
	 * 获取最大的 movie_id
	 * 
	 * @return 最大的 movie_id
	 */
	public int getMaxValueId() {
		String sql = "select max(movie_id) from t_movie order by movie_id";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		// max() returns one row even for an empty table, holding SQL NULL; the order by has no
		// effect on that single row.
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * 获取 Movie 所在语言环境的字段数组
	 * 
	 * @param local
	 *            语言环境："zh" 或 "en"
	 * @return Movie 字段数组
	 */
	public String[] getDatas(String local) {
		String sqlLocal = null;
		if ("zh".equals(local)) {
			sqlLocal = "movie_zh";
		} else if ("en".equals(local)) {
			sqlLocal = "movie_en";
		}
		String sql = "select " + sqlLocal + " from "
				+ "t_movie" + " order by movie_id";
		Cursor cursor = db.rawQuery(sql, null);
		// The array is sized to the row count and filled in movie_id order, so three rows fill
		// indexes 0 to 2.
		String[] datas = new String[cursor.getCount()];
		int index = 0;
		while (cursor.moveToNext()) {
			datas[index++] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return datas;
	}

	/**
	 * 获取 Movie List
	 * 
	 * @return Movie List
	 */
	public List<Movie> getMovies() {
		String sql = "select * from " + "t_movie"
				+ " order by movie_id";
		Cursor cursor = db.rawQuery(sql, null);
		List<Movie> movies = new ArrayList<Movie>();
		while (cursor.moveToNext()) {
			Movie movie = new Movie();
			movie.setMovie_id(cursor.getInt(cursor
					.getColumnIndex("movie_id")));
			movie.setMovie_zh(cursor.getString(cursor
					.getColumnIndex("movie_zh")));
			movie.setMovie_en(cursor.getString(cursor
					.getColumnIndex("movie_en")));
			movie.setCreate_time(cursor.getString(cursor
					.getColumnIndex("create_time")));
			movie.setEdit_time(cursor.getString(cursor
					.getColumnIndex("edit_time")));
			movies.add(movie);
		}
		cursor.close();
		return movies;
	}

	/**
	 * 获取筛选条件 Movie 数组 (带有不限字段)
	 * 
	 * @param local
	 *            语言环境："zh" 或 "en"
	 * @return 带有不限字段的Movie数组
	 */
	public String[] getDatasForCriteria(String local) {
		String sqlLocal = null;
		String datas0 = null;
		if ("zh".equals(local)) {
			sqlLocal = "movie_zh";
			datas0 = "\u4e0d\u9650";
		} else if ("en".equals(local)) {
			sqlLocal = "movie_en";
			datas0 = "Unlimited";
		}
		String sql = "select " + sqlLocal + " from "
				+ "t_movie" + " order by movie_id";

		Cursor cursor = db.rawQuery(sql, null);
		// The extra slot keeps the locale placeholder at index 0 and shifts each row by one. Three
		// rows give a length-4 array with names at 1 to 3; an empty table gives only the
		// placeholder.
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
	 * 获取对应 movie_id 的 Movie 字段
	 * 
	 * @param id
	 *            movie_id
	 * @param local
	 *            语言环境："zh" 或 "en"
	 * @return 所在语言环境的字段值
	 */
	public String getMovieStr(String id, String local) {
		String sqlLocal = null;
		String movielStr = "";
		if ("zh".equals(local)) {
			sqlLocal = "movie_zh";
		} else if ("en".equals(local)) {
			sqlLocal = "movie_en";
		}
		String sql = "select " + sqlLocal + " from "
				+ "t_movie" + " where movie_id=?";
		// The id is bound as an argument. Only the first match is read, and with no match the
		// empty-string default is returned.
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		if (cursor.moveToNext()) {
			movielStr = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return movielStr;
	}

	/**
	 * 获取 Movie 表所有 movie_id
	 * 
	 * @return 所有 movie_id
	 */
	public List<String> getAllMovieId() {
		List<String> MovieArr = new ArrayList<String>();
		// Without an order by, ids come back in SQLite's scan order, each converted to its decimal
		// string.
		String sql = "select " + "movie_id" + " from "
				+ "t_movie";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			MovieArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return MovieArr;
	}

	/**
	 * 删除数据。
	 * 
	 * @param movie_id
	 *            movie_id
	 */
	public void delMovieForMovieId(String movie_id) {
		db.delete("t_movie", " movie_id=?",
				new String[] { movie_id });
	}

	/**
	 * 获取表中的最后一次修改时间
	 * 
	 * @return 最后一次的修改时间
	 */
	public long getLastTime() {
		// The batch save binds edit_time as text; max() compares the stored values, and getLong
		// converts the result to a number.
		String sql = "select max(" + "edit_time" + ") from "
				+ "t_movie";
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
		// true comes back whenever execSQL finishes; a failure surfaces as an exception instead of
		// false.
		db.execSQL("delete from " + "t_movie");
		return true;
	}

	/**
	 * 获取所有的movie
	 * 
	 * @return 所有的movie
	 */
	public List<Movie> Findall() {
		List<Movie> datas = new ArrayList<Movie>();
		String sql = "select * from " + "t_movie";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Movie info = new Movie();
			// Columns are read by position, skipping the leading column: 1 is movie_id, 2 is
			// movie_zh, 3 is movie_en. The time fields stay unset.
			info.setMovie_id(cursor.getInt(1));
			info.setMovie_zh(cursor.getString(2));
			info.setMovie_en(cursor.getString(3));
			datas.add(info);
		}
		cursor.close();
		return datas;
	}

	/**
	 * 单个movie
	 * 
	 * @return 对应 movie_id 的movie，不存在时为 null
	 */
	public Movie Findall(int movie_id) {
		String sql = "select * from " + "t_movie"
				+ " where movie_id =" + movie_id;
		Cursor cursor = db.rawQuery(sql, null);
		Movie info = null;
		// With several matching rows the last one wins; with none the result stays null. The int
		// id goes into the SQL as digits only.
		while (cursor.moveToNext()) {
			info = new Movie();
			info.setMovie_id(cursor.getInt(1));
			info.setMovie_zh(cursor.getString(2));
			info.setMovie_en(cursor.getString(3));
		}
		cursor.close();
		return info;
	}

}
