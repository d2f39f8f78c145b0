/*
 * Keeps per-user photo records in the SQLite table t_gallery and maps its rows to and from Gallery
 * objects. A single instance holds one writable database, opened once in the constructor and
 * shared by every method. Writes use ContentValues replace, a compiled batch statement or targeted
 * update and delete calls. Reads filter by username, photo_type and state. findAll and
 * findAllOffline first run delNullPhoto, so records with neither path are removed before they are
 * read. update reconciles the local type-0 list with a list from elsewhere: it deletes local
 * records whose photo_id is absent and then saves every incoming record.
 */
package com.dorvito.main.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.dorvito.helper.DBHelper;
import com.dorvito.main.model.Gallery;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.StringUtil;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GalleryDAO {

	private DBHelper helper = null;
	/**
	 * Opened once in the constructor and never reopened, so every query and write in this class
	 * runs on this one connection.
	 */
	private SQLiteDatabase db = null;
	public static volatile GalleryDAO mInstance = null;
	
	private GalleryDAO() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Double-checked locking: the unsynchronized read skips the lock after the first call, and the
	 * volatile field ensures a second thread sees a fully built instance.
	 */
	public static GalleryDAO getInstance() {
		if (GalleryDAO.mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new GalleryDAO();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * No id is put, so the database assigns one. replace inserts, or removes any row that breaks a
	 * uniqueness constraint and inserts this one. Errors are printed and dropped, so the caller
	 * cannot tell a failed save.
	 */
	public void save(Gallery galllery) {
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("username", galllery.username);
			contentValues.put("photo_id", galllery.photo_id);
			contentValues.put("title", galllery.title);
			contentValues.put("content", galllery.content);
			contentValues.put("filePath", galllery.filePath);
			contentValues.put("diskPath", galllery.diskPath);
			contentValues.put("delFiles", galllery.delFiles);
			contentValues.put("oldPhotoID", galllery.oldPhotoID);
			contentValues.put("time", galllery.time);
			contentValues.put("photo_type", galllery.photo_type);
			contentValues.put("angle", galllery.angle);
			contentValues.put("mirrorX", galllery.mirrorX);
			contentValues.put("mirrorY", galllery.mirrorY);
			contentValues.put("state", galllery.state);
			db.replace("t_gallery", "", contentValues);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
	}
	
	/**
	 * The SQL lists no column names, so the 14 bound values must follow the table's physical
	 * column order after the leading id: username, photo_id, title, content, filePath, time,
	 * photo_type, angle, mirrorX, mirrorY, diskPath, delFiles, oldPhotoID, state. This order
	 * differs from the named puts in save(Gallery).
	 */
	public void save(List<Gallery> list) {
		SQLiteStatement stat = null;
		db.beginTransaction();
		try {  
			String sql = "replace into t_gallery values(null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            stat = db.compileStatement(sql);  
            for (int i=0;i<list.size();i++) {
            	Gallery gallery = list.get(i);
            	// Android's bindString throws on a null value. Any null string field therefore
            	// aborts the loop before the transaction is marked successful, and the whole batch
            	// rolls back.
            	stat.bindString(1, gallery.username);
    			stat.bindString(2, gallery.photo_id);
    			stat.bindString(3, gallery.title);
    			stat.bindString(4, gallery.content);
    			stat.bindString(5, gallery.filePath);
    			stat.bindString(6, gallery.time);
    			// Integer fields are bound as text by concatenating with an empty string.
    			stat.bindString(7, gallery.photo_type+"");
    			stat.bindString(8, gallery.angle+"");
    			stat.bindString(9, gallery.mirrorX+"");
    			stat.bindString(10, gallery.mirrorY+"");
    			stat.bindString(11, gallery.diskPath);
    			stat.bindString(12, gallery.delFiles);
    			stat.bindString(13, gallery.oldPhotoID);
    			stat.bindString(14, gallery.state + "");
    			stat.execute();  
            }  
            // This is reached only if every row executed. endTransaction in the finally block
            // commits when the transaction is marked successful and rolls back otherwise.
            db.setTransactionSuccessful();  
		} catch (Exception e) {  
			e.printStackTrace();
        } finally {  
            db.endTransaction();  
            if (stat != null) stat.close();
        }  
	}
	
	/**
	 * Rows with state 4 are excluded. time is stored as text, so time+0 forces a numeric sort:
	 * "10" sorts before "9" in descending order, where a text sort would put "9" first. id is not
	 * read, so returned objects keep Gallery's default id.
	 */
	public ArrayList<Gallery> findAll(String username, int photo_type) {
		delNullPhoto(username, photo_type);
		Cursor cur = null; 
		ArrayList<Gallery> datas = new ArrayList<Gallery>();
		String sql = "select * from t_gallery where username=? and photo_type=? and state<>4 order by (time+0) desc";
		try {
			cur = db.rawQuery(sql, new String[]{username, photo_type + ""});
			while(cur.moveToNext()) {
				Gallery g = new Gallery();
				g.username = cur.getString(cur.getColumnIndex("username"));
				g.photo_id = cur.getString(cur.getColumnIndex("photo_id"));
				g.title = cur.getString(cur.getColumnIndex("title"));
				g.content = cur.getString(cur.getColumnIndex("content"));
				g.filePath = cur.getString(cur.getColumnIndex("filePath"));
				g.diskPath = cur.getString(cur.getColumnIndex("diskPath"));
				g.delFiles = cur.getString(cur.getColumnIndex("delFiles"));
				g.oldPhotoID = cur.getString(cur.getColumnIndex("oldPhotoID"));
				g.time = cur.getString(cur.getColumnIndex("time"));
				g.photo_type = cur.getInt(cur.getColumnIndex("photo_type"));
				g.state = cur.getInt(cur.getColumnIndex("state"));
				g.angle = cur.getInt(cur.getColumnIndex("angle"));
				g.mirrorX = cur.getInt(cur.getColumnIndex("mirrorX"));
				g.mirrorY = cur.getInt(cur.getColumnIndex("mirrorY"));
				// Rows for which StringUtil.isEmtry holds on both paths are dropped from the
				// result but stay in the table.
				if (StringUtil.isEmtry(g.diskPath) && StringUtil.isEmtry(g.filePath)) {
					continue;
				}
				datas.add(g);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return datas;
	}
	
	/**
	 * No username filter and no ORDER BY, so matches from every user come back in whatever order
	 * SQLite returns them.
	 */
	public ArrayList<Gallery> findStoryForTitle(String title) {
		Cursor cur = null; 
		ArrayList<Gallery> datas = new ArrayList<Gallery>();
		String sql = "select * from t_gallery where title=? and state<>4";
		try {
			cur = db.rawQuery(sql, new String[]{title});
			while(cur.moveToNext()) {
				Gallery g = new Gallery();
				g.username = cur.getString(cur.getColumnIndex("username"));
				g.photo_id = cur.getString(cur.getColumnIndex("photo_id"));
				g.title = cur.getString(cur.getColumnIndex("title"));
				g.content = cur.getString(cur.getColumnIndex("content"));
				g.filePath = cur.getString(cur.getColumnIndex("filePath"));
				g.diskPath = cur.getString(cur.getColumnIndex("diskPath"));
				g.delFiles = cur.getString(cur.getColumnIndex("delFiles"));
				g.oldPhotoID = cur.getString(cur.getColumnIndex("oldPhotoID"));
				g.time = cur.getString(cur.getColumnIndex("time"));
				g.photo_type = cur.getInt(cur.getColumnIndex("photo_type"));
				g.state = cur.getInt(cur.getColumnIndex("state"));
				g.angle = cur.getInt(cur.getColumnIndex("angle"));
				g.mirrorX = cur.getInt(cur.getColumnIndex("mirrorX"));
				g.mirrorY = cur.getInt(cur.getColumnIndex("mirrorY"));
				if (StringUtil.isEmtry(g.diskPath) && StringUtil.isEmtry(g.filePath)) {
					continue;
				}
				datas.add(g);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return datas;
	}
	
	/**
	 * Unlike findAll, this keeps only state > 0 and reads id. No path check is needed here:
	 * delNullPhoto, run first with the same username, type and state filter, has already deleted
	 * rows whose paths are both null or empty.
	 */
	public ArrayList<Gallery> findAllOffline(String username, int photo_type) {
		delNullPhoto(username, photo_type);
		Cursor cur = null; 
		ArrayList<Gallery> datas = new ArrayList<Gallery>();
		String sql = "select * from t_gallery where username=? and photo_type=? and state > 0 order by (time+0) desc";
		try {
			cur = db.rawQuery(sql, new String[]{username, photo_type + ""});
			while(cur.moveToNext()) {
				Gallery g = new Gallery();
				g.id = cur.getInt(cur.getColumnIndex("id"));
				g.username = cur.getString(cur.getColumnIndex("username"));
				g.photo_id = cur.getString(cur.getColumnIndex("photo_id"));
				g.title = cur.getString(cur.getColumnIndex("title"));
				g.content = cur.getString(cur.getColumnIndex("content"));
				g.filePath = cur.getString(cur.getColumnIndex("filePath"));
				g.diskPath = cur.getString(cur.getColumnIndex("diskPath"));
				g.delFiles = cur.getString(cur.getColumnIndex("delFiles"));
				g.oldPhotoID = cur.getString(cur.getColumnIndex("oldPhotoID"));
				g.time = cur.getString(cur.getColumnIndex("time"));
				g.photo_type = cur.getInt(cur.getColumnIndex("photo_type"));
				g.state = cur.getInt(cur.getColumnIndex("state"));
				g.angle = cur.getInt(cur.getColumnIndex("angle"));
				g.mirrorX = cur.getInt(cur.getColumnIndex("mirrorX"));
				g.mirrorY = cur.getInt(cur.getColumnIndex("mirrorY"));
				datas.add(g);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return datas;
	}
	
	/**
	 * This is an existence test across all users. The return inside try still runs the finally
	 * block, so the cursor is closed on both outcomes. A null argument makes the query binding
	 * throw, which is caught and yields false.
	 */
	public boolean checkOfflineByTitle(String title, String diskPath) {
		Cursor cur = null; 
		String sql = "select * from t_gallery where title=? and diskPath=?";
		try {
			cur = db.rawQuery(sql, new String[]{title, diskPath});
			if (cur.moveToNext()) { 
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return false;
	}
	
	/**
	 * True if any user's row with this title has a state above 0.
	 */
	public boolean checkUploadSucByTitle(String title) {
		Cursor cur = null; 
		String sql = "select * from t_gallery where title=? and state > 0";
		try {
			cur = db.rawQuery(sql, new String[]{title});
			if (cur.moveToNext()) { 
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return false;
	}
	
	/**
	 * Each record is replaced on its own, outside any shared transaction, so an error in one
	 * leaves the earlier ones saved. A null or empty list is a no-op.
	 */
	public void saveAll(List<Gallery> list) {
		if (list == null || list.size() == 0) return;
		for (Gallery g : list) {
			if (g != null) {
				save(g);
			}
		}
	}
	
	/**
	 * Sorts by photo_id parsed as int, largest first: "12" against "7" returns -1, so 12 comes
	 * first. A non-numeric photo_id throws NumberFormatException out of the sort.
	 */
	class GalleryComparator implements Comparator<Gallery> {

        @Override
        public int compare(Gallery s, Gallery y) {
            return Integer.parseInt(s.photo_id) > Integer
                    .parseInt(y.photo_id) ? -1 : Integer
                    .parseInt(s.photo_id) < Integer.parseInt(y.photo_id) ? 1
                    : 0;
        }

        
    }
	
	/**
	 * list must be non-null, because it is sorted before the emptiness check. Only photo_type 0
	 * records from findAll are compared, so other types and state-4 rows are never deleted here.
	 */
	public void update(String username, List<Gallery> list) {
		Collections.sort(list, new GalleryComparator());
		List<Gallery> cList = findAll(username, 0);
		Collections.sort(cList, new GalleryComparator());
		Set<Gallery> delSet = new HashSet<Gallery>();
		if (list == null || list.size() == 0) return;
		// Walk both lists by photo id and collect local entries to remove
		int sIndex = 0, cIndex = 0;
		Iterator<Gallery> iterator = cList.iterator();
		while (iterator.hasNext()) {
			// Once the incoming list is exhausted, sIndex is held on its last element, so the
			// remaining local ids are still compared against the smallest incoming id.
			if (sIndex >= list.size()) {
				sIndex = list.size() - 1;
			}
			int s = Integer.parseInt(list.get(sIndex).photo_id);
			int c = Integer.parseInt(cList.get(cIndex).photo_id);
			if (s > c) {
				sIndex ++;
			} else if (c > s) {
				delSet.add(cList.get(cIndex));
				cIndex ++;
			} else {
				cIndex ++;
				sIndex ++;
			}
			iterator.next();
		}
		// Deleting first and then replacing every incoming record leaves the local type-0 set
		// matching the incoming ids, apart from local records the walk did not reach.
		if (delSet != null) {
			for (Gallery g : delSet) {
				deleteGallery(username, g);
			}
		}
		for (Gallery g : list) {
			if (g != null) {
				save(g);
			}
		}
	}
	
	/**
	 * Returns null when no row matches or the query fails.
	 */
	public String getDiskPathById(String username, String photo_id) {
		String diskPath = null;
		Cursor cur = null;
		String sql = "select diskPath from t_gallery where username=? and photo_id=?";
		try {
			cur = db.rawQuery(sql, new String[]{username, photo_id});
			if (cur.moveToNext()) {
				diskPath = cur.getString(cur.getColumnIndex("diskPath"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return diskPath;
	}
	
	/**
	 * The row is always deleted. The image file is deleted only when diskPath contains
	 * ImageUtils.getImagePath(), so files elsewhere on disk are kept. The result of File.delete is
	 * ignored.
	 */
	public void deleteGallery(String username, Gallery g) {
		db.delete("t_gallery", "username=? and photo_id=?", new String[]{username, g.photo_id});
		if (g.diskPath != null && g.diskPath.contains(ImageUtils.getImagePath())) {
			File file = new File(g.diskPath);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	/**
	 * photo_id is read with getInt and turned back into text, so each id comes back in integer
	 * form rather than exactly as stored.
	 */
	public List<String> getAllPhotoId(String username) {
		List<String> photoArr = new ArrayList<String>();
		Cursor cursor = null; 	
		String sql = "select photo_id from t_gallery where username=?";
		try {
			cursor =  db.rawQuery(sql, new String[]{username});
			while(cursor.moveToNext()) {
				photoArr.add(cursor.getInt(0) + "");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photoArr;
	}
	
	/**
	 * Same as getAllPhotoId but restricted to rows whose state is 5.
	 */
	public List<String> getNetNoPhotos(String username) {
		List<String> photoArr = new ArrayList<String>();
		Cursor cursor = null; 	
		String sql = "select photo_id from t_gallery where username=? and state=5";
		try {
			cursor =  db.rawQuery(sql, new String[]{username});
			while(cursor.moveToNext()) {
				photoArr.add(cursor.getInt(0) + "");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return photoArr;
	}
	
	/**
	 * If the photo already has a non-empty title other than the text "null", every row of this
	 * user sharing that old title is rewritten together. Otherwise only the single row for
	 * photo_id is updated. Exceptions are swallowed without logging.
	 */
	public void updateTitleAndContent(String username, String photo_idStr, String title, String content, String time) {
		try {
			String tmpTitle = getTitleForPhotoID(username, photo_idStr);
			ContentValues values = new ContentValues();
			values.put("title", title);
			values.put("content", content);
			values.put("time", time);
			if (tmpTitle == null || tmpTitle.equals("") || tmpTitle.equals("null")) {
				db.update("t_gallery", values, "username=? and photo_id=?", new String[]{username, photo_idStr});
			} else {
				db.update("t_gallery", values, "username=? and title=?", new String[]{username, tmpTitle});
			}
		} catch (Exception ex) {
			
		}
	}

	/**
	 * Applies to every row of the user that has this title. state is put as a String value.
	 */
	public void updateContentAndTimeForTitle(String username, String title, String content, String time, String state) {
		try {
			ContentValues values = new ContentValues(); 
			values.put("state", state);
			values.put("content", content);
			values.put("time", time);
			db.update("t_gallery", values, "username=? and title=?", new String[]{username, title});
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Resets every row of this title to state 0, angle 0, mirror factors 1 and an empty diskPath.
	 * State 0 rows drop out of findAllOffline and checkUploadSucByTitle (state > 0) but still
	 * appear in findAll (state <> 4).
	 */
	public void updateState(String username, String title) {
		try {
			ContentValues values = new ContentValues(); 
			values.put("state", 0);
			values.put("angle", 0);
			values.put("mirrorX", 1);
			values.put("mirrorY", 1);
			values.put("diskPath", "");
			db.update("t_gallery", values, "username=? and title=?", new String[]{username, title});
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Matches on the Gallery's username and photo_id, so g.id is not used.
	 */
	public void setState(Gallery g, int state) {
		try {
			ContentValues values = new ContentValues(); 
			values.put("state", state);
			db.update("t_gallery", values, "username=? and photo_id=?", new String[]{g.username, g.photo_id});
		} catch (Exception ex) {
			
		}
	}
	
	/**
	 * Returns 0 both when no row exists and when the stored state is 0, so callers cannot tell
	 * these apart.
	 */
	public int getState(String username, String photo_id) {
		int state = 0;
		Cursor cur = null; 
		String sql = "select state from t_gallery where username=? and photo_id=?";
		try {
			cur = db.rawQuery(sql, new String[]{username, photo_id});
			if (cur.moveToNext()) {
				state = cur.getInt(cur.getColumnIndex("state"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return state;
	}
	
	/**
	 * Returns the empty string when no row matches. A stored NULL title comes back as null, which
	 * updateTitleAndContent handles.
	 */
	private String getTitleForPhotoID(String username, String photo_id) {
		String tmpTitle = "";
		Cursor cur = null; 
		String sql = "select title from t_gallery where username=? and photo_id=?";
		try {
			cur = db.rawQuery(sql, new String[]{username, photo_id});
			if (cur.moveToNext()) {
				tmpTitle = cur.getString(cur.getColumnIndex("title"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return tmpTitle;
	}
	
	/**
	 * execSQL is not wrapped in try, so a failure throws instead of returning false. Otherwise the
	 * result is always true.
	 */
	public boolean removeAll(String username) {
		db.execSQL("delete from t_gallery where username=?", new Object[]{username});
		return true;
	}
	
	/**
	 * Deletes by the table's own id, as read by findAllOffline and delNullPhoto, not by photo_id.
	 */
	public void delPhotoForId(String id) {
		db.delete("t_gallery"," id=?",new String[]{id});
	}
	
	/**
	 * No username condition, so a matching photo_id is removed for every user.
	 */
	public void delPhotoForPhotoId(String photo_id) {
		db.delete("t_gallery"," photo_id=?",new String[]{photo_id});
	}
	
	/**
	 * Likewise deletes matching filePath rows for all users.
	 */
	public void delPhotoForFilePath(String filePath) {
		db.delete("t_gallery"," filePath=?",new String[]{filePath});
	}
	
	public void delPhotoForTitle(String username, String title) {
		db.delete("t_gallery"," username=? and title=?",new String[]{username, title});
	}
	
	// Removes records that have neither a remote nor a local image path
	public void delNullPhoto(String username, int photo_type) {
		if (db != null) {
			Cursor cur = null; 
			// Uses the same username, type and state > 0 filter and time ordering as
			// findAllOffline, so that query only ever sees rows that passed this check.
			String sql = "select id,filePath,diskPath,photo_type,state from t_gallery where username=? and photo_type=? and state > 0 order by (time+0) desc";
			try {
				cur = db.rawQuery(sql, new String[]{username, photo_type + ""});
				while(cur.moveToNext()) {
					Gallery g = new Gallery();
					g.id = cur.getInt(cur.getColumnIndex("id"));
					g.filePath = cur.getString(cur.getColumnIndex("filePath"));
					g.diskPath = cur.getString(cur.getColumnIndex("diskPath"));
					g.photo_type = cur.getInt(cur.getColumnIndex("photo_type"));
					g.state = cur.getInt(cur.getColumnIndex("state"));
					if ((g.filePath == null || g.filePath.isEmpty())
							&& (g.diskPath == null || g.diskPath.isEmpty())) {
						// The constructor is private, so getInstance returns this same object and
						// the delete runs on the same connection while the cursor is still being
						// read.
						GalleryDAO.getInstance().delPhotoForId(g.id + "");
					} else {
						ImageSize imageSize = new ImageSize(200, 200, 0);
						if (g.filePath != null && !g.filePath.isEmpty()) {
							String url = "http://app.photos.example/images" + g.filePath;
						}
						if (g.diskPath != null && !g.diskPath.isEmpty()) {
							String url = Uri.fromFile(new File(g.diskPath)).toString();
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
		}
	}
	
}
