/*
 * Reads and writes the t_string table of localized app strings, each with an id, a name, Chinese
 * and English text, and create/edit times. One instance holds a single writable database from
 * BasicDBHelper for its whole life. Sync-style helpers return the highest id and latest edit time,
 * list or delete ids, and bulk-replace rows in one transaction. Lookup helpers return the text
 * column for a language, with a resource string as fallback or a prompt row in front.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.AppStr;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description app 字典数据库操作类
 */
public class AppStrDAO {
    /**
     * volatile lets other threads see a fully built instance after the unsynchronized null check.
     */
    private static volatile AppStrDAO mInstance = null;
    private SQLiteDatabase db = null;
    private BasicDBHelper helper = null;

    private AppStrDAO() {
        helper = BasicDBHelper.getInstance();
        db = helper.getWritableDatabase();
    }

    /**
     * Double-checked locking: only the first caller builds the DAO. The lock is Object.class, a
     * monitor shared with any other code that locks on it.
     */
    public static AppStrDAO getInstance() {
        if (mInstance == null) {
            synchronized (Object.class) {
                if (mInstance == null) {
                    mInstance = new AppStrDAO();
                }
            }
        }
        return mInstance;
    }

    public void save(AppStr str) {
        ContentValues values = new ContentValues();
        values.put("str_id", str.getStr_id());
        values.put("str_name", str.getStr_name());
        values.put("str_zh", str.getStr_zh());
        values.put("str_en", str.getStr_en());
        values.put("create_time", str.getCreate_time());
        values.put("edit_time", str.getEdit_time());
        // replace inserts the row, or replaces a row it conflicts with on a unique key.
        db.replace("t_string", "", values);
    }

    /**
     * Uses one compiled statement in one transaction for the whole list.
     */
    public void save(List<AppStr> strs) {
        SQLiteStatement stat = null;
        db.beginTransaction();
        try {
            // The first column gets null and the six placeholders fill the rest in table column
            // order, so the row must have seven columns.
            String sql = "replace into t_string values(null,?,?,?,?,?,?)";
            stat = db.compileStatement(sql);
            for (int i = 0; i < strs.size(); i++) {
                AppStr str = strs.get(i);
                stat.bindString(1, str.getStr_id() + "");
                stat.bindString(2, str.getStr_name());
                stat.bindString(3, str.getStr_zh());
                stat.bindString(4, str.getStr_en());
                stat.bindString(5, str.getCreate_time());
                stat.bindString(6, str.getEdit_time());
                stat.execute();
            }

            // Reached only if every row ran. On any exception the stack is printed, and
            // endTransaction rolls back all rows of this call without rethrowing.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (stat != null) {
                stat.close();
            }
        }
    }

    /**
     * 获取表最大值id号
     *
     * @return
     */
    public int getMaxValueId() {
        String sql = "select max(Str_id) from t_string order by Str_id";
        Cursor cursor = db.rawQuery(sql, null);
        int id = 0;
        // max always gives one row; on an empty table its value is null, which getInt reads as 0.
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * 根据不同语言，取出相对数据
     *
     * @param local
     * @return
     */
    public String[] getDatas(String local) {
        String sqlLocal = null;
        String firstItem = null;
        if ("zh".equals(local)) {
            sqlLocal = "str_zh";
            firstItem = "请选择";
        } else if ("en".equals(local)) {
            sqlLocal = "Str_en";
            firstItem = "select please";
        }
        String sql = "select " + sqlLocal + " from t_string order by Str_id";
        Cursor cursor = db.rawQuery(sql, null);
        // One slot more than the rows, with slot 0 holding the prompt; for example, 5 rows give 6
        // entries.
        String[] datas = new String[cursor.getCount() + 1];
        int index = 0;
        datas[index] = firstItem;
        while (cursor.moveToNext()) {
            datas[++index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
        }
        cursor.close();
        return datas;
    }

    /**
     * 根据不同语言，取出相对数据
     *
     * @param local
     * @return
     */
    public String[] getDatasForCriteria(String local) {
        String sqlLocal = null;
        String firstItem = null;
        if ("zh".equals(local)) {
            sqlLocal = "str_zh";
            // Same as getDatas, but the first entry offers "no limit" in place of a select prompt.
            firstItem = "不限";
        } else if ("en".equals(local)) {
            sqlLocal = "Str_en";
            firstItem = "Unlimited";
        }
        String sql = "select " + sqlLocal + " from t_string order by Str_id";
        Cursor cursor = db.rawQuery(sql, null);
        String[] datas = new String[cursor.getCount() + 1];
        int index = 0;
        datas[index] = firstItem;
        while (cursor.moveToNext()) {
            datas[++index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
        }
        cursor.close();
        return datas;
    }

    /**
     * 根据不同语言，取出相对数据
     *
     * @param str_name
     * @return
     */
    public String getAppStr(String str_name) {
        String sqlLocal = null;
        // The Android string resource with the same name is the fallback when the table has no row
        // for it.
        String str = Utils.getString(Utils.getContext().getResources().getIdentifier(str_name, "string", Utils.getContext().getPackageName()));
        // A missing language setting is treated as Chinese.
        String local = BolaawApplication.sharedPreferences.getString("language", "zh");
        if ("zh".equals(local)) {
            sqlLocal = "str_zh";
        } else if ("en".equals(local)) {
            sqlLocal = "str_en";
        }
        String sql = "select " + sqlLocal + " from t_string where str_name=?";
        Cursor cursor = db.rawQuery(sql, new String[]{str_name});
        if (cursor.moveToNext()) {
            str = cursor.getString(cursor.getColumnIndex(sqlLocal));
        }
        cursor.close();
        return str;
    }


    /**
     * 获取app表id
     */
    public List<String> getAllAppStrId() {
        List<String> AppStrArr = new ArrayList<String>();
        String sql = "select str_id from t_string";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            AppStrArr.add(cursor.getInt(0) + "");

        }
        cursor.close();
        return AppStrArr;

    }

    /**
     * 删除app表id号
     */
    public void delAppStrForStrId(String str_id) {
        db.delete("t_string", " Str_id=?", new String[]{str_id});
    }

    /**
     * 获取app表中的最后一条数据的最后更改时间(edittime)
     */
    public long getLastTime() {
        // Adding 0 makes SQLite compare edit_time as a number, since save(List) binds it as text.
        // An empty table gives null, read as 0.
        String sql = "select max(edit_time+0) from t_string";
        Cursor cursor = db.rawQuery(sql, null);
        long last_time = 0;
        if (cursor.moveToFirst()) {

            last_time = cursor.getLong(0);
        }
        cursor.close();
        return last_time;
    }

    /**
     * 删除app表所有数据
     */
    public boolean reMoveAll() {

        // Clears every row and returns true whatever the row count.
        String sql = "delete from t_string";
        db.execSQL(sql);
        return true;

    }

    /**
     * 获取app表所有数据
     */
    public List<AppStr> Findall() {
        List<AppStr> datas = new ArrayList<AppStr>();
        String sql = "select * from t_string";
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            AppStr info = new AppStr();
            // Indexes 1 to 4 skip column 0, the one save(List) fills with null, and follow its
            // column order; the two time columns are not read.
            info.setStr_id(cursor.getInt(1));
            info.setStr_name(cursor.getString(2));
            info.setStr_zh(cursor.getString(3));
            info.setStr_en(cursor.getString(4));
            datas.add(info);
        }
        cursor.close();
        return datas;
    }

    /**
     * 根据str_id获取app表数据
     */
    public AppStr Findall(int str_id) {

        String sql = "select * from t_string where str_id =" + str_id;
        Cursor cursor = db.rawQuery(sql, null);
        AppStr info = null;
        // If several rows share the id, the last one read wins; with no match the result is null.
        while (cursor.moveToNext()) {
            info = new AppStr();
            info.setStr_id(cursor.getInt(1));
            info.setStr_name(cursor.getString(2));
            info.setStr_zh(cursor.getString(3));
            info.setStr_en(cursor.getString(4));
        }
        cursor.close();
        return info;
    }
}
