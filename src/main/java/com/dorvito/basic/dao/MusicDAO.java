/*
 * Provides one shared access object for the t_music SQLite table, with the same operations as the
 * other lookup DAOs: single and batch replace, localized name arrays, id lists, maximum values and
 * deletes. The constructor opens the writable database once through the BasicDBHelper singleton,
 * and every method reuses that handle. The "zh" or "en" argument selects music_zh or music_en. The
 * batch insert and the positional Findall reads assume the column order: a leading column, then
 * music_id, music_zh, music_en, create_time and edit_time.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Music;

import java.util.ArrayList;
import java.util.List;

public class MusicDAO {

	/**
	 * 单例模式 MusicDAO 实例
	 */
	private static volatile MusicDAO mInstance = null;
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
	private MusicDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * 返回 MusicDAO 单例实例
	 * 
	 * @return 单例实例
	 */
	public static MusicDAO getInstance() {
		// Locking happens only while the instance is still null. The inner check keeps a second
		// thread from building another instance, and volatile publishes the finished object.
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new MusicDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 保存 Music 到数据库
	 * 
	 * @param music 要保存的 Music
	 */
	public void save(Music music) {
		ContentValues values = new ContentValues();
		values.put("music_id", music.getMusic_id());
		values.put("music_zh", music.getMusic_zh());
		values.put("music_en", music.getMusic_en());
		values.put("create_time", music.getCreate_time());
		values.put("edit_time", music.getEdit_time());
		// replace adds the row; if it conflicts on a unique constraint, the old row is deleted
		// first.
		db.replace("t_music", "", values);
	}

	/**
	 * 保存多个 Music 到数据库
	 * 
	 * @param musics 要保存的多个 Music
	 */
	public void save(List<Music> musics) {
		SQLiteStatement stat = null;
		// All rows commit together or none do. Any exception skips setTransactionSuccessful, so
		// endTransaction rolls the batch back, and the exception goes no further than a printed
		// trace.
		db.beginTransaction(); // 手动设置开始事务
		try {
			// Six positional values: null for the leading column, then five placeholders bound in
			// table order. The compiled statement is reused for each music.
			String sql = "replace into t_music values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i < musics.size(); i++) {
				Music music = musics.get(i);
				stat.bindString(1, music.getMusic_id() + "");
				stat.bindString(2, music.getMusic_zh());
				stat.bindString(3, music.getMusic_en());
				stat.bindString(4, music.getCreate_time());
				stat.bindString(5, music.getEdit_time());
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
	 * 获取最大的 music_id
	 * 
	 * @return 最大的 music_id
	 */
	public int getMaxValueId() {
		String sql = "select max(music_id) from t_music order by music_id";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		// The aggregate always yields exactly one row, which is NULL when the table is empty.
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * 获取 Music 所在语言环境的字段数组
	 * 
	 * @param local
	 *            语言环境："zh" 或 "en"
	 * @return Music 字段数组
	 */
	public String[] getDatas(String local) {
		String sqlLocal = null;
		if ("zh".equals(local)) {
			sqlLocal = "music_zh";
		} else if ("en".equals(local)) {
			sqlLocal = "music_en";
		}
		String sql = "select " + sqlLocal + " from "
				+ "t_music" + " order by music_id";
		Cursor cursor = db.rawQuery(sql, null);
		// There is one entry per row in music_id order; an empty table yields an empty array.
		String[] datas = new String[cursor.getCount()];
		int index = 0;
		while (cursor.moveToNext()) {
			datas[index++] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return datas;
	}

	/**
	 * 获取 Music List
	 * 
	 * @return Music List
	 */
	public List<Music> getMusics() {
		String sql = "select * from " + "t_music"
				+ " order by music_id";
		Cursor cursor = db.rawQuery(sql, null);
		List<Music> musics = new ArrayList<Music>();
		while (cursor.moveToNext()) {
			Music music = new Music();
			music.setMusic_id(cursor.getInt(cursor
					.getColumnIndex("music_id")));
			music.setMusic_zh(cursor.getString(cursor
					.getColumnIndex("music_zh")));
			music.setMusic_en(cursor.getString(cursor
					.getColumnIndex("music_en")));
			music.setCreate_time(cursor.getString(cursor
					.getColumnIndex("create_time")));
			music.setEdit_time(cursor.getString(cursor
					.getColumnIndex("edit_time")));
			musics.add(music);
		}
		cursor.close();
		return musics;
	}

	/**
	 * 获取筛选条件 Music 数组 (带有不限字段)
	 * 
	 * @param local
	 *            语言环境："zh" 或 "en"
	 * @return 带有不限字段的Music数组
	 */
	public String[] getDatasForCriteria(String local) {
		String sqlLocal = null;
		String datas0 = null;
		if ("zh".equals(local)) {
			sqlLocal = "music_zh";
			datas0 = "\u4e0d\u9650";
		} else if ("en".equals(local)) {
			sqlLocal = "music_en";
			datas0 = "Unlimited";
		}
		String sql = "select " + sqlLocal + " from "
				+ "t_music" + " order by music_id";
		Cursor cursor = db.rawQuery(sql, null);
		// Index 0 holds the placeholder for the locale ("Unlimited" for "en"), and the rows follow
		// from index 1. Two rows give a length-3 array.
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
	 * 获取对应 music_id 的 Music 字段
	 * 
	 * @param id
	 *            music_id
	 * @param local
	 *            语言环境："zh" 或 "en"
	 * @return 所在语言环境的字段值
	 */
	public String getMusicStr(String id, String local) {
		String sqlLocal = null;
		String musiclStr = "";
		if ("zh".equals(local)) {
			sqlLocal = "music_zh";
		} else if ("en".equals(local)) {
			sqlLocal = "music_en";
		}
		String sql = "select " + sqlLocal + " from "
				+ "t_music" + " where music_id=?";
		// Binding the id avoids putting it into the SQL text. If nothing matches, musiclStr stays
		// "".
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		if (cursor.moveToNext()) {
			musiclStr = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return musiclStr;
	}

	/**
	 * 获取 Music 表所有 music_id
	 * 
	 * @return 所有 music_id
	 */
	public List<String> getAllMusicId() {
		List<String> musicArr = new ArrayList<String>();
		String sql = "select " + "music_id" + " from "
				+ "t_music";
		// The ids come back as strings in no guaranteed order, because the query has no order by.
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			musicArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return musicArr;
	}

	/**
	 * 删除数据。
	 * 
	 * @param music_id
	 *            music_id
	 */
	public void delMusicForMusicId(String music_id) {
		// Every row with that music_id is removed; an unknown id removes nothing.
		db.delete("t_music", " music_id=?",
				new String[] { music_id });
	}

	/**
	 * 获取表中的最后一次修改时间
	 * 
	 * @return 最后一次的修改时间
	 */
	public long getLastTime() {
		String sql = "select max(" + "edit_time" + ") from "
				+ "t_music";
		// edit_time is bound as text in the batch save, so max() follows SQLite's ordering of the
		// stored values before getLong reads the result as a number.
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
		// The method returns true once execSQL completes; errors are thrown rather than reported
		// as false.
		db.execSQL("delete from " + "t_music");
		return true;
	}
	
	/**
	 * 获取所有的music
	 * @return 所有的music
	 */
	public List<Music> Findall() {
		List<Music> datas = new ArrayList<Music>();
		String sql = "select * from "+"t_music";
		Cursor cursor  =  db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Music info = new Music();
			// Reading by index relies on the table's column order: 1 is music_id, 2 is music_zh, 3
			// is music_en. create_time and edit_time are left unset.
			info.setMusic_id(cursor.getInt(1));
			info.setMusic_zh(cursor.getString(2));
			info.setMusic_en(cursor.getString(3));
			datas.add(info);
		}
		cursor.close();
		return datas;
	}
	
	/**
	 * 单个music
	 * @return 对应 music_id 的music，不存在时为 null
	 */
	public Music Findall(int music_id) {
		String sql = "select * from "+"t_music"+" where music_id ="+music_id;
		Cursor cursor  =  db.rawQuery(sql, null);
		Music info = null;
		// Each matching row overwrites info, so the last one is returned; null means no match.
		// music_id is an int, so only digits enter the SQL.
		while (cursor.moveToNext()) {
			info = new Music();
			info.setMusic_id(cursor.getInt(1));
			info.setMusic_zh(cursor.getString(2));
			info.setMusic_en(cursor.getString(3));
		}
		cursor.close();
		return info;
	}

}
