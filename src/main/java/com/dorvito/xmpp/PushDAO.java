/*
 * Reads and writes room member rows in the SQLite table tb_member through the writable database
 * that the lazily created singleton takes from DBHelper. saveMember and clear queue their writes
 * on the ThreadManager long pool and return at once. Every query and deleteMemberForUsername run
 * on the caller's thread. The query methods catch and print exceptions and return their default
 * value, an empty Member, false or an empty list, so a failure looks the same as a missing row.
 */
package com.dorvito.xmpp;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvito.blcomm.BlJSON;
import com.dorvito.function.chat.model.Member;
import com.dorvito.helper.DBHelper;
import com.dorvito.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class PushDAO {

	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a partly
	 * built instance.
	 */
	public volatile static PushDAO mInstance = null;

	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	/**
	 * Opens the database once, and every method afterwards shares this handle.
	 */
	private PushDAO() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * 获取获取单例
	 */
	public static PushDAO getInstance() {
		// The first check skips locking once the instance exists. The second check, inside the
		// lock, stops two threads that both saw null from each building an instance.
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new PushDAO();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 读取push消息的action
	 * @param blJson	
	 */
	public void updateDB(BlJSON blJson) {
		blJson.getStr("action");
	}
	
	public void saveMember(final Member member) {
		// Runs later on a pool thread, so a read straight after saveMember may still see the old
		// row or none.
		ThreadManager.getLongPool().execute(new Thread() {
			@Override
			public void run() {
				super.run();
				// Deleting any existing row for this room and username first makes the insert take
				// the place of that entry instead of adding another.
				deleteMemberForUsername(member.roomName, member.username);
				
				try {
					ContentValues cVal = new ContentValues();
					
					cVal.put("roomName", member.roomName);
					cVal.put("roomID", member.roomID);
					cVal.put("username", member.username);
					cVal.put("nickname", member.nickname);
					cVal.put("avatar", member.avatar);
					cVal.put("can_chat", member.can_chat);
					cVal.put("send_video", member.send_video);
					cVal.put("hide_in_member", member.hide_in_member);
					cVal.put("can_see_info", member.can_see_info);
					cVal.put("close_info", member.close_info);
					cVal.put("can_see_abo", member.can_see_abo);
					cVal.put("close_abo", member.close_abo);
					cVal.put("share_story", member.share_story);
					cVal.put("create_time", member.create_time);
					
					// replace inserts the row or overwrites a conflicting one. id is named as the
					// column that may be set to null if the values were empty.
					db.replace("tb_member", "id", cVal);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public Member getMemberForUsername(String roomName, String username) {
		// Returned even when no row matches, so callers get a Member with default fields rather
		// than null.
		Member member = new Member();
		
		String sql = "select roomName,roomID,username,nickname,avatar,can_chat,send_video," +
				"hide_in_member,can_see_info,close_info,can_see_abo,close_abo,share_story,create_time " +
				"from tb_member where roomName=? and username=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { roomName,username});
			// Only the first matching row is read.
			if (cursor.moveToNext()) {
				member.roomName = cursor.getString(cursor.getColumnIndex("roomName"));
				member.roomID = cursor.getInt(cursor.getColumnIndex("roomID"));
				member.username = cursor.getString(cursor.getColumnIndex("username"));
				member.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
				member.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
				member.can_chat = cursor.getInt(cursor.getColumnIndex("can_chat"));
				member.send_video = cursor.getInt(cursor.getColumnIndex("send_video"));
				member.hide_in_member = cursor.getInt(cursor.getColumnIndex("hide_in_member"));
				member.can_see_info = cursor.getInt(cursor.getColumnIndex("can_see_info"));
				member.close_info = cursor.getInt(cursor.getColumnIndex("close_info"));
				member.can_see_abo = cursor.getInt(cursor.getColumnIndex("can_see_abo"));
				member.close_abo = cursor.getInt(cursor.getColumnIndex("close_abo"));
				member.share_story = cursor.getInt(cursor.getColumnIndex("share_story"));
				member.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return member;
	}

	public List<Member> getAllMembers(String roomName) {
		List<Member> allMembers = new ArrayList<Member>();
		
		String sql = "select roomName,roomID,username,nickname,avatar,can_chat,send_video," +
				"hide_in_member,can_see_info,close_info,can_see_abo,close_abo,share_story,create_time " +
				"from tb_member where hide_in_member<>1 and roomName=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { roomName });
			while (cursor.moveToNext()) {
				Member member = new Member();
				member.roomName = cursor.getString(cursor.getColumnIndex("roomName"));
				member.roomID = cursor.getInt(cursor.getColumnIndex("roomID"));
				member.username = cursor.getString(cursor.getColumnIndex("username"));
				member.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
				member.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
				member.can_chat = cursor.getInt(cursor.getColumnIndex("can_chat"));
				member.send_video = cursor.getInt(cursor.getColumnIndex("send_video"));
				member.hide_in_member = cursor.getInt(cursor.getColumnIndex("hide_in_member"));
				member.can_see_info = cursor.getInt(cursor.getColumnIndex("can_see_info"));
				member.close_info = cursor.getInt(cursor.getColumnIndex("close_info"));
				member.can_see_abo = cursor.getInt(cursor.getColumnIndex("can_see_abo"));
				member.close_abo = cursor.getInt(cursor.getColumnIndex("close_abo"));
				member.share_story = cursor.getInt(cursor.getColumnIndex("share_story"));
				member.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
				
				allMembers.add(member);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return allMembers;
	}
	
	/**
	 * True only when a row exists and can_chat is exactly 1. A missing row, any other value or an
	 * error gives false.
	 */
	public boolean canChatToRoom(String roomName,String username) {
		boolean canSend = false;
		
		Cursor cursor = null;
		try {
			String sql = "select can_chat from tb_member " +
			"where roomName=? and username=?";
			cursor = db.rawQuery(sql, new String[] {roomName,username});
			if (cursor.moveToNext()) {
				int can = cursor.getInt(cursor.getColumnIndex("can_chat"));
				if (can == 1) {
					canSend = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return canSend;
	}
	
	/**
	 * Takes username before roomName, the reverse order of canChatToRoom. Otherwise it follows the
	 * same rule using the send_video column.
	 */
	public boolean canSendVideoToRoom(String username,String roomName) {
		boolean canSend = false;
		
		Cursor cursor = null;
		try {
			String sql = "select send_video from tb_member " +
			"where username=? and roomName=? ";
			cursor = db.rawQuery(sql, new String[] {username,roomName});
			if (cursor.moveToNext()) {
				int can = cursor.getInt(cursor.getColumnIndex("send_video"));
				if (can == 1) {
					canSend = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return canSend;
	}
	
	/**
	 * 返回应该同步的群列表
	 * @param username
	 * @return
	 */
	public List<String> shareStoryToRoom(String username) {
		// The filter runs in Java rather than SQL. Of this user's rows, only those with
		// share_story equal to 1 add their roomName, so a user in rooms A and B who shares only in
		// B yields [B].
		List<String> shareRoomArr = new ArrayList<String>();
		
		Cursor cursor = null;
		try {

			String sql = "select roomName,share_story from tb_member where username=?";
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				String room = cursor.getString(cursor.getColumnIndex("roomName"));
				int share_story = cursor.getInt(cursor.getColumnIndex("share_story"));
				
				if (share_story == 1) {
					shareRoomArr.add(room);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return shareRoomArr;
	}

	public List<String> getAllMemberUsernames(String roomName) {
		List<String> allMembers = new ArrayList<String>();
		
		// Includes hidden members, unlike getAllMembers.
		String sql = "select username from tb_member where roomName=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { roomName });
			while (cursor.moveToNext()) {
				String username = cursor.getString(cursor.getColumnIndex("username"));
				allMembers.add(username);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return allMembers;
	}
	
	/**
	 * 删除指定成员
	 * @param roomName
	 * @param username
	 */
	public void deleteMemberForUsername(String roomName,String username){
		// Runs on the caller's thread. Any exception is discarded, so a failed delete is silent.
		try {
			db.delete("tb_member", "roomName=? and username=?",
					new String[] { roomName,username });
		} catch (Exception e) {
		}
	}
	
	public void clear() {
		// Asynchronous like saveMember: on a pool thread it deletes every row whose id is greater
		// than 0.
		ThreadManager.getLongPool().execute(new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					db.delete("tb_member", "id>?",
							new String[] { "0" });
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
