/*
 * Reads and writes the t_havechildren lookup table, whose rows hold an id, a Chinese label, an
 * English label, a create time and an edit time. getInstance lazily makes one instance, which
 * opens the writable database from BasicDBHelper; every method then runs directly against that
 * shared handle. Rows are written one at a time or as a batch inside a single transaction. Reads
 * return whole objects, bare ids, the highest id or edit time, or one label column with a prompt
 * entry placed first for a picker.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.HaveChildren;

import java.util.ArrayList;
import java.util.List;

public class HaveChildrenDAO {
	
	/**
	 * Volatile so that a thread passing the unsynchronized first check in getInstance sees a fully
	 * constructed instance.
	 */
	private static volatile HaveChildrenDAO mInstance=null;
	
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private HaveChildrenDAO() {
		helper = BasicDBHelper.getInstance();
		// The handle is opened once here and reused by every method; nothing in this class closes
		// it.
		db = helper.getWritableDatabase();
	}

	public static HaveChildrenDAO getInstance() {
		if (mInstance == null) {
			// The monitor is the Object class itself, the same one the other DAOs' getInstance
			// methods lock, so their first creations wait on one another.
			synchronized (Object.class) {//进入同步块
				if (mInstance == null) {
					mInstance = new HaveChildrenDAO();
				}
			}
		}
		return mInstance;
	}

	public void save(HaveChildren children) {

		ContentValues values = new ContentValues();
		values.put("children_id", children.getChildren_id());
		values.put("children_zh", children.getChildren_zh());
		values.put("children_en", children.getChildren_en());
		values.put("create_time", children.getCreate_time());
		values.put("edit_time", children.getEdit_time());
		// Replace means a row that clashes with a unique constraint of the table is deleted and
		// this one is inserted in its place, rather than the insert failing.
		db.replace("t_havechildren", "", values);
	}

	public void save(List<HaveChildren> haveChildrens) {

		SQLiteStatement stat = null;
		db.beginTransaction();
		try{
			// The leading null fills the table's first column, so the five placeholders must
			// follow the column order id, zh, en, create_time, edit_time.
			String sql = "replace into t_havechildren values(null,?,?,?,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i< haveChildrens.size(); i++) {
				HaveChildren haveChildren = haveChildrens.get(i);
				// The id is bound as its decimal text; bindString throws on a null label or time,
				// and that exception lands in the catch below.
				stat.bindString(1, haveChildren.getChildren_id()+"");
				stat.bindString(2, haveChildren.getChildren_zh());
				stat.bindString(3, haveChildren.getChildren_en());
				stat.bindString(4, haveChildren.getCreate_time());
				stat.bindString(5, haveChildren.getEdit_time());
				stat.execute();
			}
			// Reached only if every row executed; after any exception this is skipped, so
			// endTransaction rolls back the whole batch and no row of the list is kept.
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if (stat != null) {
				stat.close();
			}
			db.endTransaction();
		}
	}

	public List<HaveChildren> findAll() {
		String sql = "select * from t_havechildren order by children_id";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<HaveChildren> datas = new ArrayList<HaveChildren>();
		while (cursor.moveToNext()) {
			HaveChildren haveChildren = new HaveChildren();
			// The id is read as text and parsed, so a non-numeric children_id throws
			// NumberFormatException and aborts the whole read.
			haveChildren.setChildren_id(Integer.parseInt(cursor.getString(cursor
					.getColumnIndex("children_id"))));
			haveChildren.setChildren_zh(cursor.getString(cursor
					.getColumnIndex("children_zh")));
			haveChildren.setChildren_en(cursor.getString(cursor
					.getColumnIndex("children_en")));
			haveChildren.setCreate_time(cursor.getString(cursor
					.getColumnIndex("create_time")));
			haveChildren.setEdit_time(cursor.getString(cursor
					.getColumnIndex("edit_time")));
			datas.add(haveChildren);
		}
		cursor.close();
		return datas;
	}

	public String[] getDatas(String local) {
		
		String datas0 = null;
		String sqlLocal = null;
		String[] datas = null;

		// Only "zh" and "en" choose a label column; the matching prompt becomes the first entry of
		// the result.
		if ("zh".equals(local)) {
			sqlLocal = "children_zh";
			datas0 = "请选择";
		} else if ("en".equals(local)) {
			sqlLocal = "children_en";
			datas0 = "select please";
		}

		String sql = "select " + sqlLocal + " from t_havechildren order by children_id";

		Cursor cursor = db.rawQuery(sql, null);
		// One extra slot holds the prompt, so three rows give {prompt, label1, label2, label3} in
		// id order, with each label one index after its row position.
		datas = new String[cursor.getCount() + 1];
		int index = 0;
		datas[index] = datas0;
		while (cursor.moveToNext()) {
			index++;
			datas[index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return datas;
	}

	//搜索条件用：首项中文为“不限”，英文为“Unlimited”
	public String[] getDatasForCriteria(String local) {

		String datas0 = null;
		String sqlLocal = null;
		String[] datas = null;

		if ("zh".equals(local)) {
			sqlLocal = "children_zh";
			datas0 = "不限";
		} else if ("en".equals(local)) {
			sqlLocal = "children_en";
			datas0 = "Unlimited";
		}

		String sql = "select " + sqlLocal + " from t_havechildren order by children_id";

		Cursor cursor = db.rawQuery(sql, null);
		// Same layout as getDatas: the criteria entry sits at index 0 and the labels follow in id
		// order.
		datas = new String[cursor.getCount() + 1];
		int index = 0;
		datas[index] = datas0;
		while (cursor.moveToNext()) {
			index++;
			datas[index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return datas;
	}

	public List<String> getAllChildRenId() {
		List<String> ChildrenArr = new ArrayList<String>();
		String sql = "select children_id from t_havechildren";
		Cursor cursor = db.rawQuery(sql, null); 
		while (cursor.moveToNext()) {
			// Ids come back as decimal strings in whatever order SQLite returns them, since the
			// query has no order by.
			ChildrenArr.add(cursor.getInt(0)+"");
		} 
		cursor.close(); 
		return ChildrenArr;
	}

	public void delChildRenForChildRenId(String children_id){
		 // The id is passed as a selection argument; an id with no matching row deletes nothing.
		 db.delete("t_havechildren", " children_id=?", new String[] { children_id });
	}

	public int getMaxValueId() {
		String sql = "select max(children_id) from t_havechildren";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		// max over an empty table still yields one row holding NULL, which getInt reads as 0, so
		// an empty table gives 0.
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	public long getLastTime() {
		String sql = "select max(edit_time) from t_havechildren";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		if (cursor.moveToFirst()) {
			// As with the id, an empty table yields a NULL maximum that is read as 0.
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}

	public boolean reMoveAll() {
		// execSQL throws if the delete fails, so a returned value is always true.
		db.execSQL("delete from t_havechildren");
		return true;
	}
}
