/*
 * Reads and writes video sharing records in the SQLite table tb_video_list through one singleton
 * database handle. Records come in as SharingItem objects and are written with replace, so an item
 * whose key already exists overwrites that row. The row with play=1 is the one being played. Its
 * resume point lives in start_index: replace writes it, rest clears it for every row, and
 * getPlayVideo reads it back. getMaxValueId and getLastTime skip rows flagged FLAG_ADD.
 */
package com.dorvito.function.sharing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvito.helper.DBHelper;
import com.dorvito.service.DorvitoService;

import java.util.ArrayList;
import java.util.List;

public class SharingDAO {
	/**
	 * Values for the flag column; only FLAG_ADD (1) is tested by a query in this class, where it
	 * is excluded.
	 */
	public static final int FLAG_DEFALT = 0;
	public static final int FLAG_ADD = 1;
	public static final int FLAG_EDIT = 2;
	public static final int FLAG_DEL = 3;
	public static final int FLAG_NetAddOrEdit = 4;

	public static volatile SharingDAO mInstance = null;
	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	private SharingDAO() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static SharingDAO getInstance() {
		if (mInstance == null) {
			// The second null check inside the lock stops two racing threads from each opening a
			// database handle.
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new SharingDAO();
				}
			}
		}
		return mInstance;
	}
	public void addNewSharing(SharingItem Info) {
		ContentValues values = new ContentValues();
		values.put("sharing_id", Info.sharing_id);
		values.put("title", Info.title);
		values.put("content", Info.content);
		values.put("img", Info.img);
		values.put("video", Info.video);
		values.put("time", Info.time);
		values.put("play", Info.play);
		values.put("flag", Info.flag);
		values.put("length", Info.length);
		// Unlike replace(), this does not write start_index.
		db.replace("tb_video_list", "", values);
	}

	public String findPlayViedeo() {
		String sql = "select video from tb_video_list where play=?";
		Cursor cursor = db.rawQuery(sql, new String[] { "1" });
		String video = "";
		// Only the first play=1 row is used; when there is none, the empty string is returned.
		if (cursor.moveToNext()) {
			video = cursor.getString(0);
		}
		cursor.close();
		return video;
	}

	public boolean removeAll() {
		String sql = "delete from tb_video_list";
		db.execSQL(sql);
		return true;
	}
	public List<SharingItem> findAllSharings() {
		List<SharingItem> SharingItems = new ArrayList<SharingItem>();

		// Newest first by sharing_id. length, startIndex and id are not read, so they stay 0 in
		// the returned items.
		String sql_default = "select * from tb_video_list " +
						"ORDER BY sharing_id DESC";
		Cursor cursor_default = db.rawQuery(sql_default, null);
		while (cursor_default.moveToNext()) {
			SharingItem mSum = new SharingItem();
			mSum.sharing_id = cursor_default.getString(cursor_default.getColumnIndex("sharing_id"));
			mSum.title = cursor_default.getString(cursor_default.getColumnIndex("title"));
			mSum.img = cursor_default.getString(cursor_default.getColumnIndex("img"));
			mSum.video = cursor_default.getString(cursor_default.getColumnIndex("video"));
			mSum.flag = cursor_default.getInt(cursor_default.getColumnIndex("flag"));
			mSum.time = cursor_default.getString(cursor_default.getColumnIndex("time"));
			mSum.play = cursor_default.getInt(cursor_default.getColumnIndex("play"));
			mSum.content = cursor_default.getString(cursor_default.getColumnIndex("content"));
			SharingItems.add(mSum);
		}
		cursor_default.close();
		return SharingItems;
	}
	
	public List<String> getAllSharingId() {
		List<String> SharingArr = new ArrayList<String>();
		
		String sql = "select sharing_id from tb_video_list";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// The value is read as an integer and turned back into text, so a stored "007" comes
			// back as "7".
			SharingArr.add(cursor.getInt(0)+"");
		}
		cursor.close();
		return SharingArr;
	}
	
	public int getMaxValueId() {
		// max() returns one row holding NULL when no row matches, and getInt reads that as 0, so
		// an empty table gives 0.
		String sql = "select max(Sharing_id) from tb_video_list where flag!=1";
		Cursor cursor = db.rawQuery(sql, null);
		int sum = 0;
		if (cursor.moveToFirst())
			sum = cursor.getInt(0);
		cursor.close();
		return sum;
	}

	public String getLastTime() {
		String sql = "select max(time) from tb_video_list where flag!=1";
		Cursor cursor = db.rawQuery(sql, null);
		String sum = "0";
		if (cursor.moveToFirst())
			sum = cursor.getString(0);
		cursor.close();
		// max() gives a NULL row when nothing matches, which makes sum null; this check turns that
		// into "0" as well.
		if (TextUtils.isEmpty(sum))
			sum = "0";
		return sum;
	}

	public void delcontent(String username, String Sharing_id) {
		db.delete("tb_video_list", " Sharing_id=? and username=?",
				new String[] { Sharing_id,DorvitoService.USER_NAME });
	}

	public void delSharingForSharingId(String Sharing_id) {
		db.delete("tb_video_list", " Sharing_id=?", new String[] { Sharing_id });
	}
	
	public void delSharingForId(int id) {
		db.delete("tb_video_list", " id=?", new String[] { id+"" });
	}
	
	/**
	 * Synchronized with rest and getPlayVideo, so a resume-point write and its reset or read do
	 * not interleave on this object.
	 */
	public synchronized void replace(SharingItem Info){
		ContentValues values = new ContentValues();
		values.put("sharing_id", Info.sharing_id);
		values.put("title", Info.title);
		values.put("content", Info.content);
		values.put("img", Info.img);
		values.put("video", Info.video);
		values.put("time", Info.time);
		values.put("play", Info.play);
		values.put("flag", Info.flag);
		values.put("length", Info.length);
		values.put("start_index", Info.startIndex);
		db.replace("tb_video_list", "", values);
	}

	public synchronized void rest(){
		ContentValues values = new ContentValues();
		// getPlayVideo later reads this empty string with getInt as 0, so every item resumes from
		// the start.
		values.put("start_index", "");
		db.update("tb_video_list", values, null, null);
	}
	
	public synchronized SharingItem getPlayVideo() {
		Cursor cursor = db.rawQuery("select * from tb_video_list where play=1",null);
		SharingItem mSum = null;
		// Only the first matching row is returned; the result is null when no row has play=1.
		if (cursor.moveToNext()) {
				mSum = new SharingItem();
				mSum.sharing_id = cursor.getString(cursor.getColumnIndex("sharing_id"));
				mSum.title = cursor.getString(cursor.getColumnIndex("title"));
				mSum.img = cursor.getString(cursor.getColumnIndex("img"));
				mSum.video = cursor.getString(cursor.getColumnIndex("video"));
				mSum.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				mSum.time = cursor.getString(cursor.getColumnIndex("time"));
				mSum.play = cursor.getInt(cursor.getColumnIndex("play"));
				mSum.content = cursor.getString(cursor.getColumnIndex("content"));
				mSum.length = cursor.getInt(cursor.getColumnIndex("length"));
				mSum.startIndex = cursor.getInt(cursor.getColumnIndex("start_index"));
		}
		cursor.close();
		return mSum ;
	}
	
}
