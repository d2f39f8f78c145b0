/*
 * Singleton data-access object for the tb_function table, which holds a three-level module tree.
 * Rows with pid=0 and mid=0 are top modules. Rows with mid=0 and a nonzero pid are first-level
 * children whose pid equals a top module's sid. Rows with nonzero pid and mid are second-level
 * items whose mid equals a first-level sid. Permission-aware reads take a comma-separated list of
 * function_ids, resolve each through getFunctionById, and narrow their SQL to the branches those
 * rows touch. Many reads pick columns by position, assuming the order id, function_id, sid, pid,
 * mid, function_zh, function_en.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Function;
import com.dorvito.basic.model.FunctionItem;

import java.util.ArrayList;
import java.util.List;

public class FunctionDAO {
	/** 定义FunctionDao 的实例 */
	public static volatile FunctionDAO mInstance = null;
	/** 定义标识量 */
	public static final int FLAG_DEFALT = 0;

	public static final int FLAG_ADD = 1;

	public static final int FLAG_EDIT = 2;

	public static final int FLAG_DEL = 3;

	public static final int FLAG_NetAddOrEdit = 4;

	/** 单例创建时使用的同步锁 */
	private static final Object LOCK = new Object();

	private BasicDBHelper helper = BasicDBHelper.getInstance();// 数据库基本操作类
	/**
	 * Obtained once, when the singleton is built, and then shared by every method of this object.
	 */
	private SQLiteDatabase db = helper.getWritableDatabase();// 获取可操作数据库对象

	public static FunctionDAO getInstance() {
		// 判断FunctionDao对象实例是否不存在，如果不存在，则创建
		if (mInstance == null) {
			// 同步方法执行，临时将线程锁住
			synchronized (LOCK) {
				// Checked again inside the lock because two threads can both pass the outer null
				// test; without this second test each would construct its own instance.
				if (mInstance == null) {
					mInstance = new FunctionDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 将一个功能模块对象存入数据库
	 * 
	 * @param info
	 */
	public void add(Function info) {
		// Every field is put, so the ContentValues is never empty and the empty nullColumnHack
		// passed to replace has no effect.
		ContentValues values = new ContentValues();
		values.put("function_id", info.getFunction_id());
		values.put("sid", info.getSid());
		values.put("pid", info.getPid());
		values.put("mid", info.getMid());
		values.put("show", info.getShow());
		values.put("function_zh", info.getFunction_zh());
		values.put("function_en", info.getFunction_en());
		values.put("create_time", info.getCreate_time());
		values.put("edit_time", info.getEdit_time());
		// replace deletes any existing row that conflicts on a unique constraint and inserts this
		// one, so re-adding a record overwrites it instead of failing.
		db.replace("tb_function", "", values);
	}

	public void save(List<Function> functions) {
		SQLiteStatement stat = null;
		// All rows share one transaction. Either the whole list commits, or an exception is
		// printed and every row is rolled back.
		db.beginTransaction();
		try {
			// Values are positional: id is null, so SQLite assigns it; then function_id, sid, pid,
			// mid, function_zh, function_en; the eighth column is set null; then show,
			// create_time, edit_time.
			String sql = "replace into tb_function" + " values(" + "null,"
					+ "?," + "?," + "?," + "?," + "?," + "?," + "null,"
					+ "?," + "?," + "?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i < functions.size(); i++) {
				Function function = functions.get(i);
				// Numeric fields are bound as text through + "". bindString throws on a null
				// argument, so a null name, show or time aborts and rolls back the batch.
				stat.bindString(1, function.getFunction_id() + "");
				stat.bindString(2, function.getSid() + "");
				stat.bindString(3, function.getPid() + "");
				stat.bindString(4, function.getMid() + "");
				stat.bindString(5, function.getFunction_zh());
				stat.bindString(6, function.getFunction_en());
				stat.bindString(7, function.getShow());
				stat.bindString(8, function.getCreate_time());
				stat.bindString(9, function.getEdit_time());
				stat.execute();
			}
			// Must run before endTransaction, or endTransaction rolls back instead of committing.
			db.setTransactionSuccessful(); //设置事务成功
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();  //结束事务
			if (stat != null) {
				stat.close();
			}
		}
	}

	/**
	 * 根据mid查询子功能模块的ID和名称
	 * 
	 * @param sid
	 * @return 子功能模块集合
	 */
	public ArrayList<FunctionItem> getFunctionIdAndName(int sid) {

		ArrayList<FunctionItem> items = new ArrayList<FunctionItem>();
		// The caller's value is matched against mid, so this returns second-level items under the
		// first-level module with that sid.
		String sql = "select function_id, mid, function_zh,function_en from tb_function where mid = ?";

		Cursor cursor = db.rawQuery(sql, new String[] { sid + "" });

		while (cursor.moveToNext()) {
			// 去掉父节点
			if (cursor.getInt(1) != 0) {
				FunctionItem item = new FunctionItem();
				item.function_id = cursor.getInt(0);
				item.function_zh = cursor.getString(2);
				item.function_en = cursor.getString(3);
				items.add(item);
			}
		}
		cursor.close();
		return items;
	}

	/**
	 * limitStr is a comma-separated list of function_ids. Integer.parseInt throws
	 * NumberFormatException on any empty or non-numeric piece.
	 */
	public ArrayList<FunctionItem> getLimitFunctionIdAndName(int sid,
			String limitStr) {

		// 临时保存权限查询
		String[] limitArr = limitStr.split(",");
		// 模块功能权限集合
		ArrayList<FunctionItem> mFunctionLimit = new ArrayList<FunctionItem>();
		for (String s : limitArr) {
			// 根据ID获取功能模块
			mFunctionLimit.add(FunctionDAO.getInstance().getFunctionById(
					Integer.parseInt(s)));
		}

		// 临时保存子模块SQL语句
		StringBuffer tmpSQL = new StringBuffer();
		// 处理模块数据
		for (FunctionItem item : mFunctionLimit) {
			// 判断是该模块下的功能模块吧
			if (item.mid == sid) {
				// 临时保存查询多条件SQL语句
				if (tmpSQL.toString().equals(""))
					tmpSQL.append(" and sid=" + item.sid);
				else
					tmpSQL.append(" or sid=" + item.sid);
			}
		}

		ArrayList<FunctionItem> items = new ArrayList<FunctionItem>();
		String sql = "select function_id, mid, function_zh,function_en from tb_function where mid = ?"
				+ tmpSQL.toString();

		Cursor cursor = db.rawQuery(sql, new String[] { sid + "" });

		while (cursor.moveToNext()) {
			// 去掉父节点
			if (cursor.getInt(1) != 0) {
				FunctionItem item = new FunctionItem();
				item.function_id = cursor.getInt(0);
				item.function_zh = cursor.getString(2);
				item.function_en = cursor.getString(3);
				items.add(item);
			}
		}
		cursor.close();
		return items;
	}

	/**
	 * Returns the top modules ordered by function_id. Column 1 is function_id, and columns 5 and 6
	 * are the Chinese and English names.
	 */
	public ArrayList<Function> queryFunction() {
		ArrayList<Function> list = new ArrayList<Function>();
		Cursor cursor = db
				.rawQuery(
						"select * from tb_function where pid=? and mid=? order by function_id",
						new String[] { "0", "0" });
		while (cursor.moveToNext()) {
			Function item = new Function();
			item.setFunction_id(cursor.getInt(1));
			item.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			item.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			item.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			item.setFunction_zh(cursor.getString(5));
			item.setFunction_en(cursor.getString(6));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/**
	 * With mid fixed at "0", this returns the first-level children of the top module whose sid
	 * equals pid. Passing "0" returns the top modules themselves.
	 */
	public ArrayList<Function> queryFunction(String pid) {
		ArrayList<Function> list = new ArrayList<Function>();
		Cursor cursor = db
				.rawQuery(
						"select * from tb_function where pid=? and mid=? order by function_id",
						new String[] { pid, "0" });
		while (cursor.moveToNext()) {
			Function item = new Function();
			item.setFunction_id(cursor.getInt(1));
			item.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			item.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			item.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			item.setFunction_zh(cursor.getString(5));
			item.setFunction_en(cursor.getString(6));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	public ArrayList<Function> queryFunction(String pid, String mid) {
		ArrayList<Function> list = new ArrayList<Function>();
		Cursor cursor = db
				.rawQuery(
						"select * from tb_function where pid=? and mid=? order by function_id",
						new String[] { pid, mid });
		while (cursor.moveToNext()) {
			Function item = new Function();
			item.setFunction_id(cursor.getInt(1));
			item.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			item.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			item.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			item.setFunction_zh(cursor.getString(5));
			item.setFunction_en(cursor.getString(6));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/**
	 * Reads only the first matching row. When nothing matches, it returns an unpopulated Function,
	 * never null.
	 */
	public Function queryAreaById(int id) {
		Function area = new Function();
		Cursor cursor = db.rawQuery(
			"select * from tb_function where function_id=?",
				new String[] { id + "" });
		while (cursor.moveToNext()) {
			area.setFunction_id(cursor.getInt(1));
			area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			area.function_zh = cursor.getString(cursor
					.getColumnIndex("function_zh"));
			area.function_en = cursor.getString(cursor
					.getColumnIndex("function_en"));
			break;
		}
		cursor.close();
		return area;
	}

	/**
	 * 通过模块ID获取模块
	 * 
	 * @param id
	 * @return
	 */
	public FunctionItem getFunctionById(int id) {

		// Same lookup as queryAreaById, but returns a FunctionItem. Callers that resolve
		// permission ids get an unpopulated item for an id that has no row.
		FunctionItem function = new FunctionItem();
		Cursor cursor = db.rawQuery(
				"select * from tb_function where function_id=?", new String[] {
						id + "" });

		while (cursor.moveToNext()) {
			function.function_id = cursor.getInt(1);
			function.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			function.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			function.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			function.function_zh = cursor.getString(cursor
					.getColumnIndex("function_zh"));
			function.function_en = cursor.getString(cursor
					.getColumnIndex("function_en"));
			break;
		}
		cursor.close();
		return function;
	}

	public String getFunctionsForId(String id, String language) {
		String sql = "select function_zh,function_en from tb_function"
				+ " where function_id = ?";

		Cursor cursor = db.rawQuery(sql, new String[] { id });
		String str = "";
		while (cursor.moveToNext()) {
			// A null language, or "zh", selects function_zh; any other value selects function_en.
			// The result is an empty string when no row matches.
			if (language == null || language.equals("zh")) {
				str = cursor.getString(0);
			} else {
				str = cursor.getString(1);
			}
			break;
		}
		cursor.close();
		return str;

	}

	/**
	 * typeCount(0) counts the top modules, so row 0 holds N parents and rows 1..N hold each
	 * parent's children. Example: two parents with 3 and 0 children give rows of lengths 2, 3 and
	 * 0.
	 */
	public FunctionItem[][] getFunctions() {
		// 需要存储的父数组集合
		FunctionItem[][] functions = new FunctionItem[typeCount(0) + 1][];
		// 父数组
		FunctionItem[] parenArr = new FunctionItem[typeCount(0)];
		// 子数组
		FunctionItem[] tempArr = null;

		// 查询父模块
		String sql = "select * from tb_function where pid=0 and mid=0";

		Cursor cursor = db.rawQuery(sql, null);
		int i = 0;
		while (cursor.moveToNext()) {
			parenArr[i] = new FunctionItem();
			parenArr[i].id = cursor.getInt(0);
			parenArr[i].function_id = cursor.getInt(1);
			parenArr[i].sid = cursor.getInt(2);
			parenArr[i].pid = cursor.getInt(3);
			parenArr[i].mid = cursor.getInt(4);
			parenArr[i].function_zh = cursor.getString(5);
			parenArr[i].function_en = cursor.getString(6);
			i++;
		}
		cursor.close();

		for (int m = 0; m < parenArr.length; m++) {
			FunctionItem item = parenArr[m];
			// Children are the rows with mid=0 whose pid equals the parent's sid.
			String sql_s = "select * from tb_function where mid=0 and pid=?";
			Cursor cursor_s = db.rawQuery(
					sql_s, new String[] { item.sid + "" });
			// Reset to an empty array so that a parent with no children gets a zero-length row
			// rather than the previous parent's array.
			tempArr = new FunctionItem[0];
			int j = 0;
			while (cursor_s.moveToNext()) {
				if (j == 0) {
					// Column 3 equals item.sid here, so the array length matches the number of
					// rows this cursor returns.
					tempArr = new FunctionItem[typeCount(cursor_s.getInt(3))];
				}
				tempArr[j] = new FunctionItem();
				tempArr[j].id = cursor_s.getInt(0);
				tempArr[j].function_id = cursor_s.getInt(1);
				tempArr[j].sid = cursor_s.getInt(2);
				tempArr[j].pid = cursor_s.getInt(3);
				tempArr[j].mid = cursor_s.getInt(4);
				tempArr[j].function_zh = cursor_s.getString(5);
				tempArr[j].function_en = cursor_s.getString(6);
				j++;
			}
			cursor_s.close();
			functions[m + 1] = tempArr;
		}
		functions[0] = parenArr;
		return functions;
	}

	/**
	 * Builds the same parent/children jagged array as getFunctions, limited to the branches
	 * reachable from the permitted function_ids in limitStr.
	 */
	public FunctionItem[][] getLimitFunctions(String limitStr) {

		// 临时保存权限查询
		String[] limitArr = limitStr.split(",");

		// 模块功能权限集合
		ArrayList<FunctionItem> mFunctionLimit = new ArrayList<FunctionItem>();

		for (String s : limitArr) {
			// 根据ID获取功能模块
			mFunctionLimit.add(FunctionDAO.getInstance().getFunctionById(
					Integer.parseInt(s)));
		}

		// 临时保存父模块的SQL语句
		StringBuffer tmpSQL = new StringBuffer();
		// 父模块ID集合
		ArrayList<Integer> pidArr = new ArrayList<Integer>();

		// 处理父模块Sid
		for (FunctionItem item : mFunctionLimit) {
			// 判断为父模块
			if (item.pid == 0) {
				// 判断是否一级子模块
				if (item.mid == 0) {
					// 保存父模块ID
					pidArr.add(item.sid);
					// 临时保存父SQL语句
					if (tmpSQL.toString().equals(""))
						tmpSQL.append(" pid=" + item.sid + " or sid=" + item.sid);
					else
						tmpSQL.append(" or pid=" + item.sid + " or sid="
								+ item.sid);
				}
				// 继续循环执行
				continue;
			} else {
				// 非父模块ID集合
				pidArr.add(item.pid);
				// A permitted child adds its parent ("sid=P"). It also adds its own first-level
				// row: its sid if it is first-level, or its mid if it is second-level.
				if (tmpSQL.toString().equals(""))
					tmpSQL.append(" sid=" + item.pid);
				else
					tmpSQL.append(" or sid=" + item.pid);

				// 判断是否没有二级子模块
				if (item.mid == 0) {
					tmpSQL.append(" or sid=" + item.sid);
				} else {
					tmpSQL.append(" or sid=" + item.mid);
				}

			}
		}

		// Ordering by function_id fixes the order in which parents and children reach the grouping
		// loop below.
		tmpSQL.append(" ORDER BY function_id");

		// 处理父模块ID重复集合
		for (int s = 0; s < pidArr.size(); s++) {
			// Removes later duplicates in place. After a removal, t steps back so the element
			// shifted into slot t is also checked. Example: [3,5,3,3] becomes [3,5].
			for (int t = s + 1; t < pidArr.size(); t++) {
				if (pidArr.get(s).equals(pidArr.get(t))) {
					pidArr.remove(t);
					t--;
				}
			}
		}

		// 根据需要存放一二级模块数组，父模块数组，长度为父模块集合长度+1
		FunctionItem[][] functions = new FunctionItem[pidArr.size() + 1][];
		// 定义父模块数组
		FunctionItem[] parenArr = new FunctionItem[pidArr.size()];
		// 定义一级模块数组
		FunctionItem[] tempArr = null;

		// 查询有权限的父模块和一级子模块
		String sql = "select * from tb_function where " + tmpSQL.toString();
		System.out.println("SQL:" + sql);
		Cursor cursor = db.rawQuery(sql, null);

		// 记录父数组索引
		int i = 0;
		// 记录一级数组索引
		int j = 0;
		while (cursor.moveToNext()) {

			//父模块 
			if (cursor.getInt(3) == 0
					&& cursor.getInt(4) == 0) {//判断为父模块
				// A parent is stored at slot i, which counts the child groups completed so far.
				// parenArr[k] pairs with functions[k+1] only when the rows arrive as a parent
				// followed by its children.
				parenArr[i] = new FunctionItem();
				parenArr[i].id = cursor.getInt(0);
				parenArr[i].function_id = cursor.getInt(1);
				parenArr[i].sid = cursor.getInt(2);
				parenArr[i].pid = cursor.getInt(3);
				parenArr[i].mid = cursor.getInt(4);
				parenArr[i].function_zh = cursor.getString(5);
				parenArr[i].function_en = cursor.getString(6);
			}

			//一级子模块 
			if (cursor.getInt(3) != 0
					&& cursor.getInt(4) == 0) {//判断为一级子模块
				// 当前父模块下一级子模块的个数
				int midNum = 0;
				// 一级子模块ID临时集合，统计长度前需要先去除重复Sid
				ArrayList<Integer> midArr = new ArrayList<Integer>();

				// If the parent itself is permitted, midNum is its full child count. Otherwise it
				// is the number of distinct first-level ids of listed lower-level items under it.
				for (FunctionItem item : mFunctionLimit) {
					// 判断为父模块
					if (item.pid == 0) {
						if (item.sid == cursor.getInt(3)) {
							// 当记录为父模块，所有子模块都显示
							midNum = typeCount(cursor.getInt(3));
						}
						continue;
					} else {
						// 判断是否一级子模块
						if (item.mid == 0) {
							// 当记录为子模块时，子模块.pid==当前cursor.getInt(3)时
							if (item.pid == cursor.getInt(3)) {
								midArr.add(item.sid);
							}
							continue;
						} else {
							// 当记录为子模块(二级子模块)时，二级子模块.pid==当前cursor.getInt(3)，那么mid作为一级子模块的识别值
							if (item.pid == cursor.getInt(3)) {
								midArr.add(item.mid);
							}
							continue;
						}
					}
				}

				// 判断是否含有限定的一级子模块
				if (midNum == 0 && midArr.size() > 0) {
					// 去除重复的一级子模块ID
					for (int m = 0; m < midArr.size(); m++) {
						for (int n = m + 1; n < midArr.size(); n++) {
							if (midArr.get(m).equals(midArr.get(n))) {
								midArr.remove(n);
								n--;
							}
						}
					}
					midNum = midArr.size();
				}

				// The array for a child group is allocated on its first row, sized by the midNum
				// computed for that parent.
				if (j == 0) {
					tempArr = new FunctionItem[midNum];
				}
				tempArr[j] = new FunctionItem();
				tempArr[j].id = cursor.getInt(0);
				tempArr[j].function_id = cursor.getInt(1);
				tempArr[j].sid = cursor.getInt(2);
				tempArr[j].pid = cursor.getInt(3);
				tempArr[j].mid = cursor.getInt(4);
				tempArr[j].function_zh = cursor.getString(5);
				tempArr[j].function_en = cursor.getString(6);
				j++;

				// Once midNum children have been stored, the group is placed after its parent, and
				// i and j are reset for the next group.
				if (j == midNum) {
					functions[i + 1] = tempArr;
					i++;
					j = 0;
					tempArr = null;// 清空
				}
			}

		}
		functions[0] = parenArr;
		cursor.close();
		return functions;
	}

	/**
	 * 根据父模块id，统计子模块的个数
	 * 
	 * @return
	 */
	private int typeCount(int pid) {
		// With pid 0, this counts the top modules; otherwise it counts the first-level children of
		// the module whose sid is pid. getCount walks the whole result to count it.
		String sql = "select * from tb_function where mid=0 and pid=" + pid
				+ " order by function_id";
		Cursor cursor = db.rawQuery(sql, null);

		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Scans every row and keeps those with mid=0 whose Chinese name equals fun. TextUtils.equals
	 * treats two nulls as equal. Only the ids are filled in; the names are left unset.
	 */
	public List<Function> getsid(String fun) {

		List<Function> function = new ArrayList<Function>();

		String sql;
		sql = "select * from tb_function order by function_id";

		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {

			if (cursor.getInt(4) == 0 && TextUtils.equals(cursor.getString(5), fun)) {

				Function funct = new Function();

				funct.setFunction_id(cursor.getInt(1));
				funct.setSid(cursor.getInt(2));
				funct.setPid(cursor.getInt(3));
				funct.setMid(cursor.getInt(4));
				function.add(funct);

			}
		}
		cursor.close();
		return function;
	}

	/**
	 * 根据mid查询显示的子模块的中文名称
	 * 
	 * @param sid
	 * @return 名称数组
	 */
	public String[] getfunctions(int sid) {
		// Count applies the same mid and show filters as this query, so the array length matches
		// the rows returned.
		String[] function = new String[Count(sid)];
		String sql = "select * from tb_function where mid = ? and show=1 order by function_id";

		Cursor cursor = db.rawQuery(sql, new String[] { sid + "" });
		int i = 0;
		while (cursor.moveToNext()) {
			// i advances even for skipped rows with mid 0, which only occur when sid is 0. Such a
			// call returns an array of nulls.
			if (cursor.getInt(4) != 0) {
				function[i] = cursor.getString(5);
			}
			i++;
		}
		cursor.close();
		return function;
	}

	public List<String> getAllFunctionId() {

		List<String> arr = new ArrayList<String>();

		String sql = "select function_id from tb_function";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// Ids are returned as decimal strings.
			arr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return arr;
	}

	public long getLastTime() {
		// Aggregates always return one row, so moveToFirst succeeds even on an empty table, where
		// the value is NULL.
		String sql = "select max(edit_time) from tb_function";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		if (cursor.moveToFirst()) {
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}

	public boolean reMoveAll() {
		// execSQL throws on failure instead of returning, so this method returns true whenever it
		// returns at all.
		db.execSQL("delete from tb_function");
		return true;
	}

	/**
	 * 统计子模块的个数
	 * 
	 * @param mid
	 * @return
	 */
	private int Count(int mid) {
		// Counts shown rows (show=1) whose mid is the given value.
		String sql = "select * from tb_function where mid=" + mid
				+ " and show=1";
		Cursor cursor = db.rawQuery(sql, null);

		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public int getMaxValueId() {

		int id = 0;
		String sql = "select max(function_id) from tb_function";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	public void delFunctionForFunctionId(String function_id) {
		// Deleting an id that has no row changes nothing and raises no error.
		db.delete("tb_function", " function_id=?", new String[] { function_id });
	}

	/**
	 * Like getfunctions, but returns full Function objects, and rows with mid 0 are left out
	 * instead of leaving null slots. There is no ORDER BY, so the order is whatever SQLite
	 * returns.
	 */
	public List<Function> getallfunctions(int sid) {
		List<Function> function = new ArrayList<Function>();

		String sql = "select * from tb_function where mid = ? and show=1";

		Cursor cursor = db.rawQuery(sql, new String[] { sid + "" });

		while (cursor.moveToNext()) {
			if (cursor.getInt(4) != 0) {

				Function funct = new Function();

				funct.setFunction_id(cursor.getInt(1));
				funct.setSid(cursor.getInt(2));
				funct.setPid(cursor.getInt(3));
				funct.setMid(cursor.getInt(4));
				funct.setFunction_zh(cursor.getString(5));
				funct.setFunction_en(cursor.getString(6));

				function.add(funct);
			}
		}
		cursor.close();
		return function;
	}

	/**
	 * Returns null when no shown row has this id. The loop does not break, so if several rows
	 * match, the last one read is returned.
	 */
	public Function Findall(String function_id) {
		Function function = null;

		String sql = "select * from tb_function where function_id = ? and show=1";

		Cursor cursor = db.rawQuery(sql, new String[] { function_id });

		while (cursor.moveToNext()) {

			function = new Function();

			function.setFunction_id(cursor.getInt(1));
			function.setSid(cursor.getInt(2));
			function.setPid(cursor.getInt(3));
			function.setMid(cursor.getInt(4));
			function.setFunction_zh(cursor.getString(5));
			function.setFunction_en(cursor.getString(6));

		}
		cursor.close();
		return function;
	}

}
