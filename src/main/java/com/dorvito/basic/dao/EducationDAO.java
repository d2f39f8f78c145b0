/*
 * Reads and writes the t_education table through one shared writable SQLiteDatabase taken from the
 * BasicDBHelper singleton. Callers reach it through getInstance, which builds the object once and
 * opens the database in the constructor, so every method works on that same connection. Rows are
 * written one at a time with replace, or as a list inside a single transaction. They are read back
 * as Education objects, as id strings, as localized label arrays with a leading prompt entry, or
 * as the maximum id and maximum edit time.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Education;

import java.util.ArrayList;
import java.util.List;

/**
 * 学历要求请求数据访问对象
 */
public class EducationDAO {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile EducationDAO mInstance = null;
    private SQLiteDatabase db = null;
    private BasicDBHelper helper = null;


    private EducationDAO() {
        helper = BasicDBHelper.getInstance();
        // Opened once here and kept for the object's lifetime; no method in this class closes it.
        db = helper.getWritableDatabase();
    }

    public static EducationDAO getInstance() {
        if (null == mInstance) {
            synchronized (Object.class) {
                // Checked again under the lock so that two threads that both passed the first
                // check do not each build an instance.
                if (null == mInstance) {
                    mInstance = new EducationDAO();
                }
            }
        }
        return mInstance;
    }

    /**
     * 保存一条学历要求记录
     */
    public void save(Education education) {
        ContentValues values = new ContentValues();
        values.put("education_id", education.getEducation_id());
        values.put("education_zh", education.getEducation_zh());
        values.put("education_en", education.getEducation_en());
        values.put("create_time", education.getCreate_time());
        values.put("edit_time", education.getEdit_time());

        // replace removes any row that conflicts on a unique key before inserting, so saving an
        // existing record overwrites it instead of failing; the empty string is the nullColumnHack
        // argument, which does not come into play because values always holds five entries.
        db.replace("t_education", "", values);
    }

    /**
     * 保存多条学历要求请求记录
     */
    public void save(List<Education> educations) {
        SQLiteStatement stat = null;
        db.beginTransaction();
        try {
            // The leading null fills the table's first column, and the five placeholders then fill
            // the remaining columns in table order: education_id, zh, en, create_time and
            // edit_time.
            String sql = "replace into t_education " +
                    "values(null,?,?,?,?,?)";
            // Compiled once and rebound for each row, so a list of n items runs one prepared
            // statement n times inside one transaction.
            stat = db.compileStatement(sql);
            for (int i = 0; i < educations.size(); i++) {
                Education education = educations.get(i);
                // The int id is bound as text through string concatenation; bindString rejects
                // null, so a null label or time field throws and aborts the whole batch.
                stat.bindString(1, education.getEducation_id() + "");
                stat.bindString(2, education.getEducation_zh());
                stat.bindString(3, education.getEducation_en());
                stat.bindString(4, education.getCreate_time());
                stat.bindString(5, education.getEdit_time());
                stat.execute();
            }
            // Reached only if every row executed; if any row throws, this call is skipped and
            // endTransaction rolls back every row of the list, so the batch is all or nothing.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the transaction is ended before the statement
            // is released.
            db.endTransaction();
            if (stat != null) {
                stat.close();
            }
        }
    }

    /**
     * 查询所有学历要求请求记录
     */
    public List<Education> findAll() {
        String sql = "select * from t_education";
        Cursor cursor = db.rawQuery(sql, null);
        ArrayList<Education> datas = new ArrayList<Education>();
        while (cursor.moveToNext()) {
            Education education = new Education();
            // education_id is read as a string and parsed, so a non-numeric stored value throws
            // NumberFormatException.
            education.setEducation_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("education_id"))));
            education.setEducation_zh(cursor.getString(cursor.getColumnIndex("education_zh")));
            education.setEducation_en(cursor.getString(cursor.getColumnIndex("education_en")));
            education.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            education.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
            datas.add(education);
        }
        cursor.close();
        return datas;
    }

    /*
     * 根据选择当前语言获取数据
     */
    public String[] getDatas(String local) {
        String sqlLocal = null;
        String datas0 = null;
        if ("zh".equals(local)) {
            sqlLocal = "education_zh";
            datas0 = "请选择";
        } else if ("en".equals(local)) {
            sqlLocal = "education_en";
            datas0 = "select please";
        }
        // The column name is chosen from local and concatenated rather than bound, because SQL
        // placeholders can stand only for values, not identifiers.
        String sql = "select " + sqlLocal + " from t_education";
        Cursor cursor = db.rawQuery(sql, null);
        // One extra slot holds the prompt at index 0 ahead of the rows; with 3 rows the array has
        // length 4: the prompt followed by the three labels in query order.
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
     * 根据选择当前语言获取数据
     */
    public String[] getDatasForCriteria(String local) {
        String sqlLocal = null;
        String datas0 = null;
        if ("zh".equals(local)) {
            sqlLocal = "education_zh";
            datas0 = "不限";
        } else if ("en".equals(local)) {
            sqlLocal = "education_en";
            datas0 = "Unlimited";
        }
        String sql = "select " + sqlLocal + " from t_education";
        Cursor cursor = db.rawQuery(sql, null);
        // Same layout as getDatas, but slot 0 holds a no-limit option; for 2 rows in en the result
        // is Unlimited, row1, row2.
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
     * 根据学历要求请求id，查询所有信息
     */
    public Education getEducationForId(int id) {
        // This blank object is returned when no row matches, so a miss never yields null, unlike
        // Findall.
        Education education = new Education();
        Cursor cursor = db.rawQuery("select * from t_education where education_id=?",
                new String[]{id + ""});
        if (cursor.moveToNext()) {
            education.setEducation_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("education_id"))));
            education.setEducation_zh(cursor.getString(cursor.getColumnIndex("education_zh")));
            education.setEducation_en(cursor.getString(cursor.getColumnIndex("education_en")));
            education.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            education.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
        }
        cursor.close();
        return education;
    }

    /**
     * 查询所有学历id
     */
    public List<String> getAllEducationId() {
        List<String> EducationArr = new ArrayList<String>();
        String sql = "select education_id from t_education";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // Each id becomes its decimal string, e.g. 12 becomes "12".
            EducationArr.add(cursor.getInt(0) + "");
        }
        cursor.close();
        return EducationArr;
    }

    /**
     * 根据学历要求请求id删除数据
     */
    public void delEducationForEducationId(String education_id) {
        // The id is bound as a parameter; an id that matches no row deletes nothing and raises no
        // error.
        db.delete("t_education", " education_id=?",
                new String[]{education_id});
    }

    /**
     * 得到最大的Education id 值
     */
    public int getMaxValueId() {
        // max() yields a single row even on an empty table, so moveToFirst succeeds; with ids 2, 5
        // and 9 the result is 9.
        String sql = "select max(education_id) from t_education";
        Cursor cursor = db.rawQuery(sql, null);
        int id = 0;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * 得到最后更新时间
     */
    public long getLastTime() {
        String sql = "select max(edit_time) from t_education";
        Cursor cursor = db.rawQuery(sql, null);
        long last_time = 0;
        if (cursor.moveToFirst()) {
            // The greatest edit_time is converted by getLong and serves as the latest-update
            // marker.
            last_time = cursor.getLong(0);
        }
        cursor.close();
        return last_time;
    }

    /**
     * 删除所有数据
     */
    public boolean reMoveAll() {
        // execSQL throws on failure, so returning true only signals that no exception occurred.
        db.execSQL("delete from t_education");
        return true;
    }

    /**
     * 根据学历id查询记录（按列位置读取），没有记录时返回null
     */
    public Education Findall(String education_id) {
        String sql="select * from t_education where education_id = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{education_id});
        Education education = null;
        // If several rows match, the loop keeps the last one; null is returned when none match.
        while (cursor.moveToNext()) {
            education = new Education();
            // Columns are read by position: index 0 is the leading column that save(List) fills
            // with null, so 1 to 3 hold id, zh and en, and create_time and edit_time stay unset.
            education.setEducation_id(Integer.parseInt(cursor.getString(1)));
            education.setEducation_zh(cursor.getString(2));
            education.setEducation_en(cursor.getString(3));
        }
        cursor.close();
        return education;

    }
}
