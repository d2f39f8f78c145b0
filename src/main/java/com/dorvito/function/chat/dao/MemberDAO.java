/*
 * Stores chat-room members in the tb_member SQLite table and reads them back, through one lazily
 * built shared instance that opens the writable database once and reuses it for every call.
 * saveMember and clear are queued on ThreadManager's long pool and return before they run, while
 * the reads run on the caller's thread and return a fresh object or list. saveMember calls
 * deleteMemberForUsername before inserting, so saving a roomName and username pair first drops any
 * row already stored for that pair. Query errors are printed and swallowed, so callers get empty
 * lists, false, or a Member with default fields instead of an exception.
 */
package com.dorvito.function.chat.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvito.function.chat.model.Member;
import com.dorvito.helper.DBHelper;
import com.dorvito.thread.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 成员Dao
 * 
 */
public class MemberDAO {

	/**
	 * Set once by getInstance; the volatile write lets other threads see a fully built instance
	 * through the unlocked first check.
	 */
	public static volatile MemberDAO mInstance = null;

	/**
	 * Writable handle taken once in the constructor and shared by every query on the caller's
	 * thread and by the tasks running on the pool thread.
	 */
	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	private MemberDAO() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * Double-checked lazy creation: the outer null test skips locking once the instance exists,
	 * and the inner test under the lock stops two threads that both saw null from building two
	 * instances.
	 */
	public static MemberDAO getInstance() {
		if (mInstance == null) {
			synchronized(Object.class){
				if (mInstance == null) {
					mInstance = new MemberDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 保存群成员
	 * 
	 * @param member
	 */
	public void saveMember(final Member member) {
		// The insert runs later on a pool thread, so a read made right after saveMember may not
		// see the new row yet.
		ThreadManager.getLongPool().execute(new Thread() {
			@Override
			public void run() {
				super.run();
				// Removing the stored row for this room and user first means the insert does not
				// add a second row for the pair; that delete drops its own errors, so the insert
				// is still tried if it fails.
				deleteMemberForUsername(member.roomName,member.username);
				try {
					ContentValues values = new ContentValues();
					values.put("roomName", member.roomName);
					values.put("roomID", member.roomID);
					values.put("username", member.username);
					values.put("nickname", member.nickname);
					values.put("avatar", member.avatar);
					values.put("can_chat", member.can_chat);
					values.put("send_video", member.send_video);
					values.put("hide_in_member", member.hide_in_member);
					values.put("can_see_info", member.can_see_info);
					values.put("close_info", member.close_info);
					values.put("can_see_abo", member.can_see_abo);
					values.put("close_abo", member.close_abo);
					values.put("share_story", member.share_story);
					values.put("create_time", member.create_time);
					// Errors from the insert are printed and dropped here, and the caller is never
					// told, since saveMember has already returned.
					db.replace("tb_member", "id", values);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * 根据群名和用户名获取Member
	 * 
	 * @param roomName
	 */
	public Member getMemberForUsername(String roomName,String username) {
		// Returned even when no row matches or db is null, so callers get a Member with default
		// field values rather than null and must check a field such as username to tell the cases
		// apart.
		Member member= new Member();
		if (db != null) {
			Cursor cursor = null;
			try {
				String sql = "select roomName,roomID,username,nickname,avatar,can_chat,send_video,hide_in_member,can_see_info,close_info,can_see_abo,close_abo,share_story,create_time from tb_member where roomName=? and username=?";
				cursor = db.rawQuery(sql, new String[] { roomName,username });
				// Only the first matching row is read; any further rows for the same room and user
				// are ignored.
				if (cursor.moveToNext()) {
					//群名
					member.roomName = cursor.getString(cursor.getColumnIndex("roomName"));
					member.roomID = cursor.getInt(cursor.getColumnIndex("roomID"));
					//用户名
					member.username = cursor.getString(cursor.getColumnIndex("username"));
					//昵称
					member.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					//头像
					member.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
					//禁言
					member.can_chat = cursor.getInt(cursor.getColumnIndex("can_chat"));
					//禁止发送图片
					member.send_video = cursor.getInt(cursor.getColumnIndex("send_video"));
					//群成员中隐身
					member.hide_in_member = cursor.getInt(cursor.getColumnIndex("hide_in_member"));
					//群组有权看到通讯帐号资料
					member.can_see_info = cursor.getInt(cursor.getColumnIndex("can_see_info"));
					//关闭通讯帐号资料
					member.close_info = cursor.getInt(cursor.getColumnIndex("close_info"));
					//看到老板的动态
					member.can_see_abo = cursor.getInt(cursor.getColumnIndex("can_see_abo"));
					//关闭动态
					member.close_abo = cursor.getInt(cursor.getColumnIndex("close_abo"));
					//同意分享动态到群
					member.share_story = cursor.getInt(cursor.getColumnIndex("share_story"));
					//创建时间
					member.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return member;
	}

	/**
	 * 获取某群的所有群成员
	 * 
	 * 
	 */
	public List<Member> getAllMembers(String roomName) {
		List<Member> allMembers=new ArrayList<Member>();
		// hide_in_member<>1 leaves out members hidden in the member list, and in SQL a NULL
		// hide_in_member also fails the test and is left out; getAllMemberUsernames has no such
		// filter and returns hidden members too.
		String sql = "select roomName,roomID,username,nickname,avatar,can_chat,send_video,hide_in_member,can_see_info,close_info,can_see_abo,close_abo,share_story,create_time from tb_member where hide_in_member<>1 and roomName=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { roomName });
			// One Member per row in query order; an exception part-way through leaves the members
			// already added in the returned list.
			while (cursor.moveToNext()) {
				// Each selected column, roomID included, is copied into a new Member.
				Member member= new Member();
				//群名
				member.roomName = cursor.getString(cursor.getColumnIndex("roomName"));
				member.roomID = cursor.getInt(cursor.getColumnIndex("roomID"));
				//用户名
				member.username = cursor.getString(cursor.getColumnIndex("username"));
				//昵称
				member.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
				//头像
				member.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
				//禁言
				member.can_chat = cursor.getInt(cursor.getColumnIndex("can_chat"));
				//禁止发送图片
				member.send_video = cursor.getInt(cursor.getColumnIndex("send_video"));
				//群成员中隐身
				member.hide_in_member = cursor.getInt(cursor.getColumnIndex("hide_in_member"));
				//群组有权看到通讯帐号资料
				member.can_see_info = cursor.getInt(cursor.getColumnIndex("can_see_info"));
				//关闭通讯帐号资料
				member.close_info = cursor.getInt(cursor.getColumnIndex("close_info"));
				//看到老板的动态
				member.can_see_abo = cursor.getInt(cursor.getColumnIndex("can_see_abo"));
				//关闭动态
				member.close_abo = cursor.getInt(cursor.getColumnIndex("close_abo"));
				//同意分享动态到群
				member.share_story = cursor.getInt(cursor.getColumnIndex("share_story"));
				//创建时间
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
	 * 根据RoomName查询该帐号自己是否可以聊天
	 * @param roomName
	 * @param username
	 */
	public boolean canChatToRoom(String roomName, String username) {
		// Stays false unless a row exists and its can_chat is exactly 1; a missing member row and
		// a stored 0 both give false.
		boolean can_chat=false;
		Cursor cursor = null;
		try {
			String sql = "select can_chat from tb_member where roomName=? and username=?";
			cursor = db.rawQuery(sql, new String[] { roomName, username });
			if (cursor.moveToNext()) {
				int can= cursor.getInt(cursor.getColumnIndex("can_chat"));
				if (can==1) {
					can_chat= true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return can_chat;
	}
	
	/**
	 * 根据RoomName查询该帐号自己是否可以发送图片
	 * @param roomName
	 */
	public boolean canSendVideoToRoom(String username,String roomName) {
		// Takes username before roomName, the reverse order of canChatToRoom; the result is true
		// only when a row exists and its send_video is exactly 1.
		boolean send_video=false;
		Cursor cursor = null;
		try {
			String sql = "select send_video from tb_member where username=? and roomName=? ";
			cursor = db.rawQuery(sql, new String[] { username,roomName });
			if (cursor.moveToNext()) {
				int can= cursor.getInt(cursor.getColumnIndex("send_video"));
				if (can==1) {
					send_video= true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return send_video;
	}
	
	
	/**
	 * 根据username查询该帐号所在RoomName是否分享动态
	 * 
	 */
	public List<String> shareStoryToRoom(String username) {
		List<String> shareRoomArr=new ArrayList<String>();
		Cursor cursor = null;
		try {
			String sql = "select roomName,share_story from tb_member where username=?";
			cursor = db.rawQuery(sql, new String[] { username });
			// Each row of this user with share_story equal to 1 adds its roomName, so two rows for
			// the same room would list it twice; a user with no rows gives an empty list.
			while (cursor.moveToNext()) {
				String room= cursor.getString(cursor.getColumnIndex("roomName"));
				int share_story= cursor.getInt(cursor.getColumnIndex("share_story"));
				if (share_story==1) {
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
	
	/**
	 * 获取某个群的群成员帐号
	 * 
	 * @param roomName
	 */
	public List<String> getAllMemberUsernames(String roomName) {
		List<String> allMembers = new ArrayList<String>();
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
	 * 把某个群的某个群成员删除
	 * 
	 * @param roomName
	 */
	public void deleteMemberForUsername(String roomName,String username) {
		try {
			// Runs on the caller's thread, unlike saveMember and clear; every failure is dropped
			// silently, with nothing printed.
			db.delete("tb_member", "roomName=? and username=?", new String[]{roomName,username});
		} catch (Exception e) {
		}
	}

	/**
	 * 清空Members表
	 * 
	 */
	public void clear() {
		ThreadManager.getLongPool().execute(new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// Deletes every row with a positive id on a pool thread; clear returns at
					// once, before the rows are gone.
					db.delete("tb_member", "id>?", new String[] { "0" });
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

}
