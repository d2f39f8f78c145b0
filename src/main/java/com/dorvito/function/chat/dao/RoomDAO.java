/*
 * Keeps chat rooms in the tb_room SQLite table behind a lazily built shared instance that opens
 * the writable database once. saveRoom and clear are queued on ThreadManager's long pool,
 * getAllRooms(Handler) also reads on the pool and hands its list to a Handler, and the other reads
 * run on the caller's thread. Only getAllRooms() and getAllGroups() fill the integer roomid field,
 * parsing it from the text after the room name's prefix; the other readers leave it unset.
 */
package com.dorvito.function.chat.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.dorvito.function.chat.model.Room;
import com.dorvito.helper.DBHelper;
import com.dorvito.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Room 数据库查询类
 */
public class RoomDAO {

	public static volatile RoomDAO mInstance = null;

	/**
	 * Private lock for the double-checked creation in getInstance, so the instance is built once
	 * even when two threads call it together.
	 */
	private static final Object LOCK = new Object();
	
	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	private RoomDAO() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static RoomDAO getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new RoomDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 保存群
	 * 
	 * @param room
	 */
	public void saveRoom(final Room room) {
		// Runs later on a pool thread; a read made right after saveRoom may not see the room yet.
		ThreadManager.getLongPool().execute(new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					ContentValues values = new ContentValues();
					values.put("roomName", room.roomName);
					values.put("chatType", room.chatType);
					values.put("naturalName", room.naturalName);
					values.put("roomId", room.roomId);
					values.put("roomJid", room.roomJid);
					values.put("roomAvatar", room.roomAvatar);
					values.put("manager", room.manager);
					db.replace("tb_room", "id", values);
				} catch (Exception e) {
					// Insert errors are printed and dropped, and the caller is never told because
					// saveRoom has already returned.
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 获取某个群
	 * 
	 * @param roomName
	 */
	public Room getRoomForRoomName(String roomName) {
		// A Room with default fields comes back when no row matches or the query fails, never
		// null; roomid is not filled here.
		Room room = new Room();
		String sql = "select * from tb_room where roomName=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { roomName });
			if (cursor.moveToNext()) {
				room.roomName = cursor.getString(cursor.getColumnIndex("roomName"));
				room.chatType = cursor.getInt(cursor.getColumnIndex("chatType"));
				room.naturalName = cursor.getString(cursor.getColumnIndex("naturalName"));
				room.roomId = cursor.getString(cursor.getColumnIndex("roomId"));
				room.roomJid = cursor.getString(cursor.getColumnIndex("roomJid"));
				room.roomAvatar = cursor.getString(cursor.getColumnIndex("roomAvatar"));
				room.manager = cursor.getString(cursor.getColumnIndex("manager"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return room;
	}

	/**
	 * 获取所有群组
	 * 
	 * 
	 */
	public void getAllRooms(final Handler handler) {
		// Reads on a pool thread, so the Handler is the only way to receive the result; rooms
		// built here do not get roomid set, unlike getAllRooms().
		ThreadManager.getLongPool().execute(new Thread() {
			@Override
			public void run() {
				List<Room> allRooms = new ArrayList<>();
				String sql = "select * from tb_room";
				Cursor cursor = null;
				try {
					cursor = db.rawQuery(sql, null);
					while (cursor.moveToNext()) {
						Room room = new Room();
						room.roomName = cursor.getString(cursor.getColumnIndex("roomName"));
						room.chatType = cursor.getInt(cursor.getColumnIndex("chatType"));
						room.naturalName = cursor.getString(cursor.getColumnIndex("naturalName"));
						room.roomId = cursor.getString(cursor.getColumnIndex("roomId"));
						room.roomJid = cursor.getString(cursor.getColumnIndex("roomJid"));
						room.roomAvatar = cursor.getString(cursor.getColumnIndex("roomAvatar"));
						room.manager = cursor.getString(cursor.getColumnIndex("manager"));
						allRooms.add(room);
					}
					cursor.close();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					// Sent from finally, so the handler always receives a message with what 1 and
					// a list, which is empty or partial after an error.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = allRooms;
					handler.sendMessage(msg);
				}
			}
		});
	}
	
	


	/**
	 * 获取所有群组
	 * 
	 * 
	 */
	public List<Room> getAllRooms() {
		List<Room> allRooms = new ArrayList<Room>();
		Cursor cursor = null;
		try {
			String sql = "select * from tb_room";
			cursor = db.rawQuery(sql, null);
			// A suffix that is not an integer throws NumberFormatException, which the empty catch
			// swallows, ending the scan with only the rooms read before that row.
			while (cursor.moveToNext()) {
				Room room = new Room();
				room.roomName = cursor.getString(cursor.getColumnIndex("roomName"));
				room.chatType = cursor.getInt(cursor.getColumnIndex("chatType"));
				room.naturalName = cursor.getString(cursor.getColumnIndex("naturalName"));
				room.roomId = cursor.getString(cursor.getColumnIndex("roomId"));
				room.roomJid = cursor.getString(cursor.getColumnIndex("roomJid"));
				room.roomAvatar = cursor.getString(cursor.getColumnIndex("roomAvatar"));
				room.manager = cursor.getString(cursor.getColumnIndex("manager"));
				// Worked example: roomName group42 contains group, indexOf p is 4, substring(5)
				// gives 42, and roomid becomes 42.
				if (room.roomName.contains("group")) {
					room.roomid = Integer.valueOf(room.roomName.substring(room.roomName.indexOf("p") + 1));
				}
				// For center7 the first r sits at index 5, so substring(6) yields 7; a name
				// holding neither word keeps roomid unset.
				if (room.roomName.contains("center")) {
					room.roomid = Integer.valueOf(room.roomName.substring(room.roomName.indexOf("r") + 1));
				}
				allRooms.add(room);
			}
			cursor.close();
		} catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return allRooms;
	}

	
	/**
	 * 获取所有群
	 * 
	 * 
	 */
	public List<Room> getAllGroups() {
		List<Room> allRooms = new ArrayList<Room>();
		Cursor cursor = null;
		try {
			String sql = "select * from tb_room";
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Room room = new Room();
				room.roomName = cursor.getString(cursor.getColumnIndex("roomName"));
				room.chatType = cursor.getInt(cursor.getColumnIndex("chatType"));
				room.naturalName = cursor.getString(cursor.getColumnIndex("naturalName"));
				room.roomId = cursor.getString(cursor.getColumnIndex("roomId"));
				room.roomJid = cursor.getString(cursor.getColumnIndex("roomJid"));
				room.roomAvatar = cursor.getString(cursor.getColumnIndex("roomAvatar"));
				room.manager = cursor.getString(cursor.getColumnIndex("manager"));
				// Only rows whose roomName contains group are kept, each with roomid parsed as in
				// getAllRooms(); center rooms and others are skipped.
				if (room.roomName.contains("group")) {
					room.roomid = Integer.valueOf(room.roomName.substring(room.roomName.indexOf("p") + 1));
					allRooms.add(room);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return allRooms;
	}

	/**
	 * 清空Rooms表
	 * 
	 */
	public void clear() {
		ThreadManager.getLongPool().execute(new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// Deletes every row with a positive id on a pool thread; clear returns before
					// the table is emptied.
					db.delete("tb_room", "id>?", new String[] { "0" });
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}


}
