package com.dorvito.basic;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvito.util.Utils;

/**
 * Opens the one database that all users share: the dictionaries synced from the server's basic
 * plugin, the UI strings and the list of accounts to switch to. Unlike DBHelper it is never closed
 * on a user switch.
 *
 * The batch saves of the DAOs insert by position ("values(null,?,...)"), so the column order of
 * each table below is part of its contract, as are the id names the DAOs read and order by.
 */
public class BasicDBHelper extends SQLiteOpenHelper {

	private static volatile BasicDBHelper instance;

	private static final Object LOCK = new Object();

	/**
	 * Not of the form "dorvito_" + username, so no user's own database can take this name.
	 */
	private static final String DB_NAME = "basic.db";

	private static final int DB_VERSION = 1;

	/**
	 * Tables of one list of choices: row id, the server's id of the choice, its two names and its
	 * times.
	 */
	private static final String[][] CHOICE_TABLES = { { "t_car", "car" }, { "t_house", "house" },
			{ "t_monthly", "monthly" }, { "t_sex", "sex" }, { "t_marital", "marital" },
			{ "t_education", "education" }, { "t_drink", "drink" }, { "t_smoke", "smoke" },
			{ "t_pet", "pet" }, { "t_nation", "nation" }, { "t_constellation", "constellation" },
			{ "t_country", "country" }, { "t_character", "character" }, { "t_shape", "shape" },
			{ "t_sport", "sport" }, { "t_temper", "temper" }, { "t_movie", "movie" },
			{ "t_music", "music" }, { "t_houseword", "houseword" },
			{ "t_how_marital", "how_marital" }, { "t_havechildren", "children" },
			{ "t_want_children", "wantChildren" } };

	/**
	 * Lists of choices that also have a flag column (the DAOs' FLAG_ states) before the times; the
	 * batch saves leave it NULL.
	 */
	private static final String[][] FLAGGED_CHOICE_TABLES = { { "tb_size", "size" },
			{ "tb_type", "type" }, { "tb_experience", "experience" } };

	/**
	 * The row id is named BasicConfig_id: findAll orders by it.
	 */
	private static final String basicConfig = "CREATE TABLE IF NOT EXISTS tb_basic_config("
			+ " BasicConfig_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "config_id INTEGER UNIQUE,center_id INTEGER,name text,value text,create_time text,edit_time text)";

	/**
	 * No row id: ChangeUserDao reads username from column 0.
	 */
	private static final String user = "CREATE TABLE IF NOT EXISTS t_user("
			+ "username text PRIMARY KEY,pwd text,nickname text,avatar text,add_time INTEGER)";

	public static BasicDBHelper getInstance() {
		if (instance == null) {
			synchronized (LOCK) {
				if (instance == null) {
					instance = new BasicDBHelper();
				}
			}
		}
		return instance;
	}

	private BasicDBHelper() {
		super(Utils.getContext(), DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String[] table : CHOICE_TABLES) {
			db.execSQL(choiceTable(table[0], table[1], ""));
		}
		for (String[] table : FLAGGED_CHOICE_TABLES) {
			db.execSQL(choiceTable(table[0], table[1], "flag INTEGER,"));
		}
		db.execSQL(withRowId("t_string",
				"str_id INTEGER UNIQUE,str_name text,str_zh text,str_en text,create_time text,edit_time text"));
		// The industry and function trees have the same flag column, left NULL by the batch saves.
		db.execSQL(withRowId("t_industry", "industry_id INTEGER UNIQUE,pid INTEGER,sid INTEGER,"
				+ "industry_zh text,industry_en text,flag INTEGER,create_time text,edit_time text"));
		db.execSQL(withRowId("tb_function", "function_id INTEGER UNIQUE,sid INTEGER,pid INTEGER,mid INTEGER,"
				+ "function_zh text,function_en text,flag INTEGER,show INTEGER,create_time text,edit_time text"));
		// Nine columns, as save() and the unused addProfession write them.
		db.execSQL(withRowId("tb_profession", "profession_id INTEGER UNIQUE,pid INTEGER,mid INTEGER,sid INTEGER,"
				+ "profession_zh text,profession_en text,create_time text,edit_time text"));
		db.execSQL(basicConfig);
		db.execSQL(user);
	}

	private static String choiceTable(String table, String prefix, String extraColumns) {
		return withRowId(table, prefix + "_id INTEGER UNIQUE," + prefix + "_zh text," + prefix + "_en text,"
				+ extraColumns + "create_time text,edit_time text");
	}

	/**
	 * A table whose column 0 is the row id "id", followed by the given columns.
	 */
	private static String withRowId(String table, String columns) {
		return "CREATE TABLE IF NOT EXISTS " + table + "( id INTEGER PRIMARY KEY AUTOINCREMENT," + columns + ")";
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
