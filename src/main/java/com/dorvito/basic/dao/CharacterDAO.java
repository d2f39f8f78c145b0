/*
 * Stores character entries in t_character, each with an id and Chinese and English names, through
 * one writable database handle taken from BasicDBHelper. Saves use replace, and a batch runs
 * inside a transaction that is committed only if every row is written. Reads return Character
 * objects, id strings, a localized name for one id, label arrays whose slot 0 holds a prompt or a
 * no-limit choice, and the largest id and edit time. The private constructor leaves getInstance as
 * the only way to obtain the object.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Character;

import java.util.ArrayList;
import java.util.List;

public class CharacterDAO {

	private static volatile CharacterDAO mInstance = null;
	/**
	 * Monitor object for the double-checked lock in getInstance.
	 */
	private final static String LOCK = new String();
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private CharacterDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static CharacterDAO getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new CharacterDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 保存个性
	 * 
	 * @param character
	 */
	public void save(Character character) {
		ContentValues values = new ContentValues();
		values.put("character_id", character.character_id);
		values.put("character_zh", character.character_zh);
		values.put("character_en", character.character_en);
		values.put("create_time", character.create_time);
		values.put("edit_time", character.edit_time);
		// Replace overwrites any row that conflicts on a unique key instead of failing.
		db.replace("t_character", "", values);
	}

	public void save(List<Character> characters) {
		SQLiteStatement stat = null;
		db.beginTransaction();
		try {
			// The first column is written as null, leaving its value to SQLite. The five
			// placeholders follow the remaining columns, with character_id bound as text.
			String sql = "replace into t_character values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i < characters.size(); i++) {
				Character character = characters.get(i);
				stat.bindString(1, character.character_id + "");
				stat.bindString(2, character.character_zh);
				stat.bindString(3, character.character_en);
				stat.bindString(4, character.create_time);
				stat.bindString(5, character.edit_time);
				stat.execute();
			}
			db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			// An exception skips setTransactionSuccessful, so the whole batch is rolled back and
			// the error is only printed.
			e.printStackTrace();
		} finally {
			db.endTransaction();// 处理完成,结束事务
			if (stat != null) {
				stat.close();
			}
		}
	}

	/**
	 * 获取最大的个性编号
	 * 
	 * @return
	 */
	public int getMaxValueId() {
		// The aggregate returns one row. On an empty table max is NULL and getInt reads it as 0.
		String sql = "select max(character_id) from t_character order by character_id";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * 获取所有个性的名称,(归属类型)
	 * 
	 * @param local
	 * @return datas
	 */
	public String[] getDatas(String local) {
		String sqlLocal = null;
		String datas0 = null;
		if ("zh".equals(local)) {
			sqlLocal = "character_zh";
			datas0 = "请选择";
		} else if ("en".equals(local)) {
			sqlLocal = "character_en";
			datas0 = "select please";
		}

		String sql = "select " + sqlLocal + " from t_character order by character_id";
		Cursor cursor = db.rawQuery(sql, null);

		int index = 0;
		// Slot 0 holds the prompt and the names follow in id order. For example, two rows give
		// [prompt, name1, name2].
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
			sqlLocal = "character_zh";
			datas0 = "不限";
		} else if ("en".equals(local)) {
			sqlLocal = "character_en";
			datas0 = "Unlimited";
		}

		String sql = "select " + sqlLocal + " from t_character order by character_id";
		Cursor cursor = db.rawQuery(sql, null);

		int index = 0;
		// Same layout as getDatas, with a no-limit choice in slot 0 for filtering.
		String[] datas = new String[cursor.getCount() + 1];
		datas[index] = datas0;

		while (cursor.moveToNext()) {
			datas[++index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}

		cursor.close();
		return datas;
	}
    
	/**
	 * 通过个性的编号,获取个性的名称,并且是动态的
	 * @param id 个性的编号
	 * @param local 语言类型
	 * @return 个性的名称
	 */
	public String getCharacterStr(String id,String local) {
		
		String sqlLocal = null;
		// Stays empty when no row has the given id.
		String sexlStr = "";
		if ("zh".equals(local)) {
			sqlLocal = "character_zh";
		} else if ("en".equals(local)) {
			sqlLocal = "character_en";
		}
		String sql = "select " + sqlLocal + " from t_character where character_id=?";
		// The id is passed as a bound argument, while the column name comes from the language
		// choice.
		Cursor cursor = db.rawQuery(sql, new String[]{ id });
		if (cursor.moveToNext()) {
			sexlStr = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return sexlStr;

	}

	/**
	 * 显示所有的个性的编号
	 * 
	 * @return
	 */
	public List<String> getAllCharacterId() {
		List<String> characterArr = new ArrayList<String>();
		String sql = "select character_id from t_character";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			characterArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return characterArr;
	}

	/**
	 * 通过个性的编号,删除个性
	 * 
	 * @param character_id
	 *            个性的编号
	 */
	public void delCharacterForCharacterId(String character_id) {
		db.delete("t_character", " character_id=?", new String[] { character_id });
	}

	/**
	 * 返回最后一次编辑时间
	 * 
	 * @return
	 */
	public long getLastTime() {
		// Adding 0 makes SQLite compare values as numbers, so 100 ranks above 99 even when the
		// values are stored as text. An empty table gives 0.
		String sql = "select max(edit_time+0) from t_character";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		if (cursor.moveToFirst()) {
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
		sql.append("delete from t_character");
		db.execSQL(sql.toString());
		// The result is true whenever the call returns, because execSQL throws on failure.
		return true;
	}

	/**
	 * 查询所有信息
	 * 
	 * @return
	 */
	public List<Character> Findall() {
		List<Character> datas = new ArrayList<Character>();
		String sql = "select * from t_character";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Character info = new Character();
			// Column 0 is skipped, and columns 1 to 3 are read as the id, the Chinese name and the
			// English name. Create and edit times are not loaded.
			info.character_id = cursor.getInt(1);
			info.character_zh = cursor.getString(2);
			info.character_en = cursor.getString(3);
			datas.add(info);
		}
		cursor.close();
		return datas;
	}

	/**
	 * 通过个性编号查询一条信息
	 * 
	 * @param character_id
	 * @return
	 */
	public Character Findall(int character_id) {
		// The int id is concatenated into the SQL. If several rows match, the last one read wins,
		// and null is returned when none match.
		String sql = "select * from t_character where character_id =" + character_id;
		Cursor cursor = db.rawQuery(sql, null);
		Character info = null;
		while (cursor.moveToNext()) {
			info = new Character();
			info.character_id = cursor.getInt(1);
			info.character_zh = cursor.getString(2);
			info.character_en = cursor.getString(3);
		}
		cursor.close();
		return info;
	}
}
