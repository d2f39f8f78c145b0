/*
 * Singleton data access for the tb_media_list table, sharing one writable SQLiteDatabase obtained
 * from DBHelper. addNewMedia writes a MediaInfo's fields as one row with SQL REPLACE. The list
 * readers map every column back into a new MediaInfo: all rows ordered by media_id, or rows
 * filtered by exact media_format. The remaining methods delete rows, list ids as strings and read
 * the newest create_time. Read failures are printed and whatever was collected is returned; the
 * cursor is always closed in finally.
 */
package com.dorvito.function.player;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvito.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class MediaDAO {

    /**
     * Guards the one-time construction in getInstance; mInstance is volatile so other threads see
     * a fully built object.
     */
    private static final Object LOCK = new Object();
    private SQLiteDatabase db = null;
    public static volatile MediaDAO mInstance = null;
    private DBHelper helper = null;

    /**
     * Opens the writable database once; every method below reuses this handle.
     */
    private MediaDAO() {
        helper = DBHelper.getInstance();
        db = helper.getWritableDatabase();
    }

    /**
     * Double-checked locking: the synchronized block runs only while no instance exists yet.
     */
    public static MediaDAO getInstance() {
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null) {
                    mInstance = new MediaDAO();
                }
            }
        }
        return mInstance;
    }

    public void addNewMedia(MediaInfo mediaItem) {
        ContentValues values = new ContentValues();
        values.put("media_id", mediaItem.media_id);
        values.put("media_name", mediaItem.media_name);

        values.put("media_type", mediaItem.media_type);
        values.put("media_format", mediaItem.media_format);

        values.put("media_url", mediaItem.media_url);
        values.put("local_path", mediaItem.local_path);
        values.put("img_path", mediaItem.img_path);

        values.put("media_total_time", mediaItem.media_total_time);
        values.put("create_time", mediaItem.create_time);
        // REPLACE inserts the row, or deletes the existing row that conflicts on a unique
        // constraint and inserts this one in its place.
        db.replace("tb_media_list", "", values);
    }

    public List<MediaInfo> getAllMedias() {
        List<MediaInfo> MediaItems = new ArrayList<MediaInfo>();
        // If an exception occurs mid-read, the rows already mapped are still returned.
        String sql = "select * from tb_media_list ORDER BY media_id";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MediaInfo mediaItem = new MediaInfo();
                mediaItem.media_id = cursor.getInt(cursor.getColumnIndex("media_id"));
                mediaItem.media_name = cursor.getString(cursor.getColumnIndex("media_name"));

                mediaItem.media_type = cursor.getString(cursor.getColumnIndex("media_type"));
                mediaItem.media_format = cursor.getString(cursor.getColumnIndex("media_format"));
                mediaItem.media_url = cursor.getString(cursor.getColumnIndex("media_url"));
                mediaItem.local_path = cursor.getString(cursor.getColumnIndex("local_path"));

                mediaItem.img_path = cursor.getString(cursor.getColumnIndex("img_path"));
                mediaItem.media_total_time= cursor.getString(cursor.getColumnIndex("media_total_time"));
                mediaItem.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));

                MediaItems.add(mediaItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return MediaItems;
    }

    public List<MediaInfo> getVideoMedias() {
        List<MediaInfo> MediaItems = new ArrayList<MediaInfo>();
        // The match is an exact, case-sensitive comparison with the literal 'VIDEO', so rows must
        // store that exact string.
        String sql = "select * from tb_media_list WHERE media_format =" + "'VIDEO'";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MediaInfo mediaItem = new MediaInfo();
                mediaItem.media_id = cursor.getInt(cursor.getColumnIndex("media_id"));
                mediaItem.media_name = cursor.getString(cursor.getColumnIndex("media_name"));

                mediaItem.media_type = cursor.getString(cursor.getColumnIndex("media_type"));
                mediaItem.media_format = cursor.getString(cursor.getColumnIndex("media_format"));
                mediaItem.media_url = cursor.getString(cursor.getColumnIndex("media_url"));
                mediaItem.local_path = cursor.getString(cursor.getColumnIndex("local_path"));

                mediaItem.img_path = cursor.getString(cursor.getColumnIndex("img_path"));
                mediaItem.media_total_time = cursor.getString(cursor.getColumnIndex("media_total_time"));
                mediaItem.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));

                MediaItems.add(mediaItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return MediaItems;
    }

    public List<MediaInfo> getVoiceMedias() {
        List<MediaInfo> MediaItems = new ArrayList<MediaInfo>();
        // Same mapping as the video query, filtered on the literal 'VOICE'.
        String sql = "select * from tb_media_list WHERE media_format =" + "'VOICE'";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                MediaInfo mediaItem = new MediaInfo();
                mediaItem.media_id = cursor.getInt(cursor.getColumnIndex("media_id"));
                mediaItem.media_name = cursor.getString(cursor.getColumnIndex("media_name"));

                mediaItem.media_type = cursor.getString(cursor.getColumnIndex("media_type"));
                mediaItem.media_format = cursor.getString(cursor.getColumnIndex("media_format"));
                mediaItem.media_url = cursor.getString(cursor.getColumnIndex("media_url"));
                mediaItem.local_path = cursor.getString(cursor.getColumnIndex("local_path"));

                mediaItem.img_path = cursor.getString(cursor.getColumnIndex("img_path"));
                mediaItem.media_total_time = cursor.getString(cursor.getColumnIndex("media_total_time"));
                mediaItem.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));

                MediaItems.add(mediaItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return MediaItems;
    }

    /**
     * Returns true whenever execSQL does not throw; an exception from execSQL reaches the caller.
     */
    public boolean removeAll() {

        String sql = "delete from tb_media_list";
        db.execSQL(sql);
        return true;

    }

    public List<String> getAllMediaId() {
        List<String> MediaIDArr = new ArrayList<String>();
        String sql = "select media_id from tb_media_list";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Each integer id is turned into a String; no ORDER BY is given.
                MediaIDArr.add(cursor.getInt(0) + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return MediaIDArr;
    }

    public long getLastTime() {
        String sql = "select max(create_time) from tb_media_list";
        Cursor cursor = null;
        // Stays 0 if the query throws or yields no row.
        long date = 0;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                date = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return date;
    }

    public void delMediaForMediaId(String media_id) {
    	// Uses a bound argument, so media_id is matched as a parameter, not spliced into the SQL.
    	db.delete("tb_media_list", " media_id=?", new String[]{media_id});

    }

    public void delMediaForId(int id) {
    	// Matches the id column, not media_id; the int is passed as a string argument.
    	db.delete("tb_media_list", " id=?", new String[]{id+""});

    }
}
