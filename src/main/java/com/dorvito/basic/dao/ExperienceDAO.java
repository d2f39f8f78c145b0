/*
 * Manages the tb_experience table in the same pattern: a lazily created singleton holds the
 * writable database from BasicDBHelper. It offers single-row replace, transactional batch replace,
 * lookups by id, id and label lists, the maximum id, the latest edit time and full deletion. The
 * database is opened when the instance's field initializers run, so every call shares one
 * connection. Reads come in two styles: Findall reads columns by position and fills only the id
 * and both labels, while getExperienceForId reads by column name and fills all five fields.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Experience;

import java.util.ArrayList;
import java.util.List;

/**
 * 经验要求请求数据访问对象
 */
public class ExperienceDAO {
    //无状态
    public static final int FLAG_DEFALT=0;
    //添加状态
    public static final int FLAG_ADD=1;
    //修改状态
    public static final int FLAG_EDIT=2;
    //删除状态
    public static final int FLAG_DEL=3;
    //网络修改状态
    public static final int FLAG_NetAddOrEdit=4;
    public static volatile ExperienceDAO mInstance = null;

    /**
     * These initializers run when getInstance constructs the object, opening the writable database
     * once for the singleton's lifetime.
     */
    private BasicDBHelper helper = BasicDBHelper.getInstance();
    private SQLiteDatabase db = helper.getWritableDatabase();
    /**
     * A private dedicated lock object, so no code outside this class can hold the monitor that
     * getInstance waits on.
     */
    private static final Object LOCK = new Object();

    public static ExperienceDAO getInstance() {
        if (null == mInstance) {
            synchronized (LOCK) {
                // Checked again under the lock so that threads racing past the first check create
                // only one instance.
                if (null == mInstance) {
                    mInstance = new ExperienceDAO();
                }
            }
        }
        return mInstance;
    }

    /**
     * 保存经验要求记录
     */
    public void add(Experience info) {
        ContentValues values = new ContentValues();
        values.put("experience_id", info.getExperience_id());
        values.put("experience_zh", info.getExperience_zh());
        values.put("experience_en", info.getExperience_en());
        values.put("create_time", info.getCreate_time());
        values.put("edit_time", info.getEdit_time());

        // replace overwrites a row that conflicts on a unique key instead of failing on it.
        db.replace("tb_experience", "", values);
    }

    /**
     * 保存多条经验要求记录
     */
    public void save(List<Experience> experiences) {
        SQLiteStatement stat = null;
        db.beginTransaction();
        try {
            String sql = "replace into tb_experience " +
                    "values(null,?,?,?,null,?,?)";
            stat = db.compileStatement(sql);
            for (int i = 0; i < experiences.size(); i++) {
                Experience experience = experiences.get(i);
                stat.bindString(1, experience.getExperience_id() + "");
                stat.bindString(2, experience.getExperience_zh());
                stat.bindString(3, experience.getExperience_en());
                stat.bindString(4, experience.getCreate_time());
                // bindString rejects null, so a missing field throws and skips
                // setTransactionSuccessful, rolling back the whole list.
                stat.bindString(5,experience.getEdit_time());
                stat.execute();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ends the transaction on every path before the statement is closed; without a prior
            // setTransactionSuccessful this rolls back.
            db.endTransaction();
            if (stat != null) {
                stat.close();
            }
        }
    }

    /**
     * 查询所有经验要求数据
     */
    public List<Experience> Findall() {
        List<Experience> datas = new ArrayList<Experience>();
        // Rows come back sorted by experience_id.
        String sql = "select * from tb_experience order by experience_id";
        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            Experience experience = new Experience();
            // Positional reads: column 0 is the leading column, so 1, 2 and 3 are the id, zh and
            // en labels; the create and edit times are not filled in.
            experience.setExperience_id(Integer.parseInt(cursor.getString(1)));
            experience.setExperience_zh(cursor.getString(2));
            experience.setExperience_en(cursor.getString(3));
            datas.add(experience);
        }
        cursor.close();
        return datas;
    }

    /**
     * 根据id查询所有信息
     */
    public Experience Findall(String experience_id) {
        String sql = "select * from tb_experience where experience_id = ? order by experience_id";
        Cursor cursor = db.rawQuery(sql, new String[]{experience_id});
        Experience experience = null;
        // The loop keeps the last matching row; null comes back when nothing matches, unlike
        // getExperienceForId.
        while (cursor.moveToNext()) {
            experience = new Experience();
            experience.setExperience_id(Integer.parseInt(cursor.getString(1)));
            experience.setExperience_zh(cursor.getString(2));
            experience.setExperience_en(cursor.getString(3));
        }
        cursor.close();
        return experience;
    }

    /**
     * 得到最大的ExperienceId 值
     */
    public int getMaxValueId() {
        // max() returns one row even for an empty table, so moveToFirst succeeds; ids 4, 7 and 10
        // give 10.
        String sql = "select max(experience_id) from tb_experience";
        Cursor cursor = db.rawQuery(sql, null);
        int id = 0;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    /**
     * 根据经验id删除数据
     */
    public void delExperienceForExperienceId(String experience_id) {
        // An id that matches no row deletes nothing and raises no error.
        db.delete("tb_experience", " experience_id=?",
                new String[]{experience_id});
    }

    /**
     * 根据选择当前语言获取数据
     *
     * @param local 'zh' 中文  'en' 英文
     */
    public String[] getDatas(String local) {
        String sqlLocal = null;
        String datas0 = null;
        if ("zh".equals(local)) {
            sqlLocal = "experience_zh";
            datas0 = "请选择";
        } else if ("en".equals(local)) {
            sqlLocal = "experience_en";
            datas0 = "select please";
        }
        // The column is chosen from local and concatenated because identifiers cannot be bound as
        // parameters.
        String sql = "select " + sqlLocal + " from tb_experience";
        Cursor cursor = db.rawQuery(sql, null);
        // Slot 0 holds the prompt and the rows follow; 2 rows in en give select please, row1,
        // row2.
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
     * 根据经验要求请求id，查询所有信息
     */
    public Experience getExperienceForId(int id) {
        // A blank Experience is returned when no row matches, so the result is never null.
        Experience experience = new Experience();
        Cursor cursor = db.rawQuery("select * from tb_experience where experience_id=?",
                new String[]{id + ""});
        if (cursor.moveToNext()) {
            experience.setExperience_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("experience_id"))));
            experience.setExperience_zh(cursor.getString(cursor.getColumnIndex("experience_zh")));
            experience.setExperience_en(cursor.getString(cursor.getColumnIndex("experience_en")));
            experience.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
            experience.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
        }
        cursor.close();
        return experience;
    }

    /**
     * 查询所有经验要求id
     */
    public List<String> getAllExperienceId() {
        List<String> arr = new ArrayList<String>();
        String sql = "select experience_id from tb_experience";
        Cursor cursor = db.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            // Ids are returned as decimal strings, e.g. 7 becomes "7".
            arr.add(cursor.getInt(0) + "");
        }
        cursor.close();
        return arr;
    }

    /**
     * 得到最后更新时间
     */
    public long getLastTime() {
        String sql = "select max(edit_time) from tb_experience";
        Cursor cursor = db.rawQuery(sql, null);
        long last_time = 0;
        if (cursor.moveToFirst()) {
            // The greatest edit_time is converted by getLong and used as the latest-update marker.
            last_time = cursor.getLong(0);
        }
        cursor.close();
        return last_time;
    }

    /**
     * 删除所有数据
     */
    public boolean reMoveAll() {
        // execSQL throws on failure, so true only means that no exception occurred.
        db.execSQL("delete from tb_experience");
        return true;
    }

}
