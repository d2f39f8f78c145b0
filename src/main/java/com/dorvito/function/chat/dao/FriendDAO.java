/*
 * Stores and queries per-user friend rows in the SQLite table tb_friend, where each row ties an
 * owner (username) to a friend and carries integer permission flags that count as on only when
 * equal to 1. One lazily created instance opens a writable database from DBHelper in its
 * constructor, and every method shares that handle. saveFriend writes whole rows; the lookups
 * filter by owner and friend and turn flags into booleans or into the strings "YES", "NO" and
 * "NotFriend". Most methods catch exceptions, print the stack trace and return their starting
 * default, while getAllFriendId and both delete methods let exceptions reach the caller, and clear
 * runs its delete on a pool thread.
 */
package com.dorvito.function.chat.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvito.function.chat.model.Friend;
import com.dorvito.helper.DBHelper;
import com.dorvito.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

public class FriendDAO {
	/**
	 * Holds the single shared instance; volatile so a reference published inside the synchronized
	 * block is seen by threads doing the unlocked null check.
	 */
	public static volatile FriendDAO mInstance = null;
	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	/**
	 * Private so instances come only from getInstance; the database handle opened here is kept for
	 * the life of the instance.
	 */
	private FriendDAO() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops a thread that waited on the lock from building a second instance.
	 */
	public static FriendDAO getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new FriendDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Copies every field of friend into one row; replace inserts it, or on a clash with a unique
	 * or primary key removes the old row first. "friend_id" is the null-column hack, used only if
	 * values were empty. Errors are printed and swallowed, so the caller cannot tell whether the
	 * row was written.
	 */
	public void saveFriend(Friend friend) {
		try {
			ContentValues values = new ContentValues();
			values.put("friend_id", friend.friend_id);
			values.put("username", friend.username);
			values.put("friend", friend.friend);
			values.put("friend_name", friend.friend_name);
			values.put("hide_friend", friend.hide_friend);
			
			values.put("can_chat", friend.can_chat);
			values.put("send_video", friend.send_video);
			values.put("see_him", friend.see_him);
			values.put("see_target", friend.see_target);
			values.put("see_happy", friend.see_happy);
			
			values.put("see_plan", friend.see_plan);
			values.put("see_abo", friend.see_abo);
			values.put("see_result", friend.see_result);
			values.put("see_thinking", friend.see_thinking);
			values.put("ic_note", friend.ic_note);
			
			values.put("inside_note", friend.inside_note);
			values.put("close_me", friend.close_me);
			values.put("create_time", friend.create_time);
			db.replace("tb_friend", "friend_id", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Never returns null: with no matching row, or on a query error, the caller gets a fresh
	 * Friend whose fields keep their defaults.
	 */
	public Friend getFriendItem(String username, String friend_username) {
		Friend friend = new Friend();
		String sql = "select * from tb_friend where username=? and friend=?";

		try {
			Cursor cursor = db.rawQuery(sql, new String[] { username, friend_username });
			// Only the first matching row is read; further rows for the same pair are ignored.
			if (cursor.moveToNext()) {
				friend.friend_id = cursor.getString(cursor.getColumnIndex("friend_id"));
				friend.username = cursor.getString(cursor.getColumnIndex("username"));
				friend.friend = cursor.getString(cursor.getColumnIndex("friend"));
				friend.friend_name = cursor.getString(cursor.getColumnIndex("friend_name"));
				friend.hide_friend = cursor.getInt(cursor.getColumnIndex("hide_friend"));
				
				friend.can_chat = cursor.getInt(cursor.getColumnIndex("can_chat"));
				friend.send_video = cursor.getInt(cursor.getColumnIndex("send_video"));
				friend.see_him = cursor.getInt(cursor.getColumnIndex("see_him"));
				friend.see_target = cursor.getInt(cursor.getColumnIndex("see_target"));
				friend.see_happy = cursor.getInt(cursor.getColumnIndex("see_happy"));
				
				friend.see_plan = cursor.getInt(cursor.getColumnIndex("see_plan"));
				friend.see_abo = cursor.getInt(cursor.getColumnIndex("see_abo"));
				friend.see_result = cursor.getInt(cursor.getColumnIndex("see_result"));
				friend.see_thinking = cursor.getInt(cursor.getColumnIndex("see_thinking"));
				friend.ic_note = cursor.getInt(cursor.getColumnIndex("ic_note"));
				
				friend.inside_note = cursor.getInt(cursor.getColumnIndex("inside_note"));
				friend.close_me = cursor.getInt(cursor.getColumnIndex("close_me"));
				friend.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return friend;
	}
	
	/**
	 * Only hide_friend equal to 1 hides a friend; 0 or any other value keeps it in the list. An
	 * unknown user or a failed query gives an empty list.
	 */
	public List<String> getFriends(String username) {
		List<String> friendArr = new ArrayList<String>();

		try {
			String sql = "select friend,hide_friend from tb_friend where username=?";
			Cursor cursor = db.rawQuery(sql, new String[] { username });
			
			while (cursor.moveToNext()) {
				int hide_friend= cursor.getInt(cursor.getColumnIndex("hide_friend"));
				String friend = cursor.getString(cursor.getColumnIndex("friend"));
				if (hide_friend != 1) {
				    friendArr.add(friend);
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return friendArr;
	}

	/**
	 * Covers every owner, not just one user. getInt(0) + "" turns the column into integer text, so
	 * a stored 42 becomes "42". There is no try/catch, so query errors propagate.
	 */
	public List<String> getAllFriendId() {
		List<String> DrinkArr = new ArrayList<String>();
		String sql = "select friend_id from tb_friend";
		Cursor cursor = db.rawQuery(sql, null);

		while (cursor.moveToNext()) {
			DrinkArr.add(cursor.getInt(0) + "");
		}
		cursor.close();

		return DrinkArr;
	}
	
	/**
	 * "NotFriend" when no row exists for the pair (or the query fails), "YES" when can_chat is 1,
	 * and "NO" for any other value such as 0.
	 */
	public String canChatToFriend(String username, String friend) {
		String result = "NotFriend";
		String sql = "select can_chat from tb_friend where username=? and friend=?";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { username, friend });
			
			if (cursor.moveToNext()) {
				int can_chat= cursor.getInt(cursor.getColumnIndex("can_chat"));
				if (can_chat == 1) {
					result = "YES";
				} else {
					result = "NO";
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * True only when the pair's row exists and send_video is 1; a missing row or an error gives
	 * false.
	 */
	public boolean canSendVideoToFriend(String username, String friend) {
		boolean result = false;
		String sql = "select send_video from tb_friend where username=? and friend=?";
		
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { username, friend });
			
			if (cursor.moveToNext()) {
				int send_video = cursor.getInt(cursor.getColumnIndex("send_video"));
				if (send_video == 1) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * One query fetches both directions: the row owned by username says what username may see, and
	 * the row owned by friend says whether friend has closed access.
	 */
	public String canSeeFriendInfo(String username, String friend) {
		String result;
		boolean isFriend = false;
		boolean i_see_him = false;
		boolean he_close_me = false;
		
		String sql = "select * from tb_friend where (username=? and friend=?) || (username=? and friend=?)";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { username, friend, friend, username });
			while (cursor.moveToNext()) {
				String me = cursor.getString(cursor.getColumnIndex("username"));
				int see_him = cursor.getInt(cursor.getColumnIndex("see_him"));
				
				int see_target = cursor.getInt(cursor.getColumnIndex("see_target"));
				int see_happy = cursor.getInt(cursor.getColumnIndex("see_happy"));
				int see_plan = cursor.getInt(cursor.getColumnIndex("see_plan"));
				int see_abo = cursor.getInt(cursor.getColumnIndex("see_abo"));
				
				int see_result = cursor.getInt(cursor.getColumnIndex("see_result"));
				int see_thinking = cursor.getInt(cursor.getColumnIndex("see_thinking"));
				int ic_note = cursor.getInt(cursor.getColumnIndex("ic_note"));
				int inside_note = cursor.getInt(cursor.getColumnIndex("inside_note"));
				
				int close_me = cursor.getInt(cursor.getColumnIndex("close_me"));
				
				// Any single see or note flag at 1 in the owner's row makes the pair count as
				// friends; if all of them are 0, the answer is "NotFriend", not "NO".
				if (me.equals(username)) {
					if (see_him == 1 || see_target == 1 || see_happy == 1 || see_plan == 1 || see_abo == 1 || see_result == 1 || see_thinking == 1 || ic_note == 1 || inside_note == 1) {
					    isFriend = true;
						i_see_him = true;
					}
				}
				
				// close_me comes from the friend's own row, so the friend's setting can override
				// username's see flags.
				if (me.equals(friend)) {
					if (close_me == 1) {
						he_close_me = true;
					}
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Example: username's row has see_plan=1 and friend's row has close_me=1, giving "NO";
		// with close_me=0, or no reverse row at all, the answer is "YES".
		if (isFriend) {
			if (i_see_him) {
				if (!he_close_me) {
					result = "YES";
				} else {
					result = "NO";
				}
			} else {
				result = "NO";
			}
		} else {
			result = "NotFriend";
		}
		
		return result;
	}
	
	/**
	 * True only when a row for the pair exists and its hide_friend is 1.
	 */
	public boolean isHideFriend(String username, String friend) {
		boolean result = false;
		String sql = "select * from tb_friend where username=? and friend=?";
		
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { username, friend });
			
			if (cursor.moveToNext()) {
				int hide_friend = cursor.getInt(cursor.getColumnIndex("hide_friend"));
				if (hide_friend == 1) {
				    result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Reads the single see_abo flag from username's row for friend; a missing row or an error
	 * gives false.
	 */
	public boolean canSeeFriendAbo(String username, String friend) {
		boolean result = false;
		String sql = "select * from tb_friend where username=? and friend=?";
		
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { username, friend });
			
			if (cursor.moveToNext()) {
				int see_abo = cursor.getInt(cursor.getColumnIndex("see_abo"));
				if (see_abo == 1) {
				    result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same pattern for ic_note: true only on an existing row with the flag at 1.
	 */
	public boolean canFriendIcNote(String username, String friend) {
		boolean result = false;
		String sql = "select * from tb_friend where username=? and friend=?";
		
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { username, friend });
			
			if (cursor.moveToNext()) {
				int ic_note = cursor.getInt(cursor.getColumnIndex("ic_note"));
				if (ic_note == 1) {
				    result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same pattern for inside_note: true only on an existing row with the flag at 1.
	 */
	public boolean canFriendInsideNote(String username, String friend) {
		boolean result = false;
		String sql = "select * from tb_friend where username=? and friend=?";
		
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { username, friend });
			
			if (cursor.moveToNext()) {
				int inside_note = cursor.getInt(cursor.getColumnIndex("inside_note"));
				if (inside_note == 1) {
				    result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Removes only the row owned by username; the reverse row owned by friend, if present, stays.
	 * Exceptions are not caught here.
	 */
	public void deleteFriendForUsername(String username, String friend) {
		db.delete("tb_friend", "username=? and friend=?",
				new String[] { username, friend });
	}
	
	/**
	 * Removes whichever rows carry this friend_id, whoever owns them; exceptions are not caught.
	 */
	public void deleteFriendForFriendID(String friend_id) {
		db.delete("tb_friend", "friend_id=?",
				new String[] { friend_id });
	}
	
	/**
	 * Returns at once, before the rows are deleted, so a read made right after clear may still see
	 * old rows. The Thread object is only handed to the pool as a Runnable and is never started
	 * itself.
	 */
	public void clear() {
        ThreadManager.getLongPool().execute(new Thread() {
	        @Override
        	public void run() {
		        super.run();

        		try {
        			// Only rows whose id column is greater than 0 are deleted; errors stay on the
        			// pool thread and are printed there.
        			db.delete("tb_friend", "id>?", new String[] { "0" });
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
	        }
        });
    }
}
