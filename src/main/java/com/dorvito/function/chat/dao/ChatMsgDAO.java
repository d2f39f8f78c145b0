/*
 * Stores and queries chat messages in the SQLite table tb_msg through one lazily created instance
 * that keeps a single writable database taken from DBHelper. Rows are stamped with the logged-in
 * name from DorvitoService.USER_NAME in the whos column, and many reads filter on it, so that name
 * should be set before use. The flag column marks unread rows with 1 and is cleared to 0 by the
 * updateFlag methods. The send-state column i_filed is moved from 2 to 1 by updateAllMsgSendState
 * and read back at 1 by getOffMsg. Ordering uses (sendDate+0) so dates compare as numbers, and
 * database failures are caught and printed, leaving defaults such as an empty list, "", 0 or -1.
 */
package com.dorvito.function.chat.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dorvito.constant.Const;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.helper.DBHelper;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc 此类用于处理聊天内容的相关操作
 *
 */
public class ChatMsgDAO {

	/**
	 * Marked volatile so that the double-checked locking in getInstance never lets another thread
	 * see a reference to an instance that is not fully constructed.
	 */
	public volatile static ChatMsgDAO mInstance = null;
	private static final Object LOCK = new Object();
	/**
	 * Page size for the first load in getChatMsg and getChatMsgText. It is concatenated into the
	 * SQL text, so changing it changes how many newest rows those queries return.
	 */
	private int SHOW_MSG_COUNT = 20;
	/**
	 * Page size for the offset-based paging in getChatMsgMore and getChatMsgTextMore. It matches
	 * SHOW_MSG_COUNT, so an offset equal to the number of rows already shown continues exactly
	 * where the first page stopped.
	 */
	private final int MORE_MSG_COUNT = 20;
	/**
	 * This one database handle is opened in the constructor and shared by every query and write in
	 * the class.
	 */
	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	/**
	 * The constructor is private, so getInstance is the only way to obtain the DAO.
	 */
	private ChatMsgDAO() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * The first null check skips locking once the instance exists. The second check, inside the
	 * lock, stops two threads that both saw null from each creating an instance.
	 */
	public static ChatMsgDAO getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new ChatMsgDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Builds a row without an id, so REPLACE inserts it under a new id. The whos column is taken
	 * from the current login name rather than from msg.whos. Afterward, message_id is saved to the
	 * preference key USER_NAME + "_msgID", which getLastMessageId reads when the table has no
	 * usable id.
	 */
	public void saveChatMsg(ChatItem msg) {
		ContentValues cv = new ContentValues();
		try {
			cv.put("chatType", msg.chatType);
			cv.put("chatName", msg.chatName);
			cv.put("username", msg.username);
			cv.put("nickname", msg.nickname);
			cv.put("head", msg.head);
			cv.put("msg", msg.msg);
			cv.put("sendDate", msg.sendDate);
			cv.put("inOrOut", msg.inOrOut);
			cv.put("whos", DorvitoService.USER_NAME);
			cv.put("flag", msg.flag);
			cv.put("msgType", msg.msgType);
			cv.put("message_id", msg.message_id);
			cv.put("i_filed", msg.sendState);
			// REPLACE deletes any conflicting row and inserts the new one, so any column not put
			// here ends up with its default value.
			db.replace("tb_msg", "id", cv);
			PreferenceUtils.setPrefString(Utils.getContext(), DorvitoService.USER_NAME + "_msgID", msg.message_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as saveChatMsg, except that id is included, so REPLACE removes the existing row with
	 * that id and writes this one in its place. Every column must be filled from msg, because the
	 * old row is not merged.
	 */
	public void updateChatMsg(ChatItem msg) {
		ContentValues cv = new ContentValues();
		try {
			cv.put("id", msg.id);
			cv.put("chatType", msg.chatType);
			cv.put("chatName", msg.chatName);
			cv.put("username", msg.username);
			cv.put("nickname", msg.nickname);
			cv.put("head", msg.head);
			cv.put("msg", msg.msg);
			cv.put("sendDate", msg.sendDate);
			cv.put("inOrOut", msg.inOrOut);
			cv.put("whos", DorvitoService.USER_NAME);
			cv.put("flag", msg.flag);
			cv.put("msgType", msg.msgType);
			cv.put("message_id", msg.message_id);
			cv.put("i_filed", msg.sendState);
			db.replace("tb_msg", "id", cv);
			PreferenceUtils.setPrefString(Utils.getContext(), DorvitoService.USER_NAME + "_msgID", msg.message_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts many messages in one transaction. If any row throws, setTransactionSuccessful is
	 * skipped and endTransaction rolls back all of them. The preference key is not updated here,
	 * and whos comes from each item, not from the current login.
	 */
	public void saveChatMsgs(List<ChatItem> chats) {
		SQLiteStatement stat = null;
		// 开启事务
		db.beginTransaction();
		try {
			// Values are positional, so they must follow the table's column order. Of the 15
			// slots, 11 are bound and the four literal nulls are left empty. The first null lets
			// SQLite assign the id.
			String sql = "replace into tb_msg values(null,?,?,?,?," + "null,?,?,?,?," + "null,null,?,?,?)";
			// The statement is compiled once and re-executed for each item. Each pass rebinds all
			// 11 parameters, so no value carries over from the previous item.
			stat = db.compileStatement(sql);
			for (int i = 0; i < chats.size(); i++) {
				ChatItem msg = chats.get(i);
				// Bind indexes are 1-based. The index++ sequence must match the order of the ?
				// placeholders in the SQL above.
				int index = 1;
				stat.bindString(index++, msg.chatType + "");
				bindText(stat, index++, msg.chatName);
				bindText(stat, index++, msg.username);
				bindText(stat, index++, msg.nickname);
				bindText(stat, index++, msg.msg);
				bindText(stat, index++, msg.sendDate);
				stat.bindString(index++, msg.inOrOut + "");
				bindText(stat, index++, msg.whos);
				stat.bindString(index++, msg.flag + "");
				stat.bindString(index++, msg.msgType + "");
				bindText(stat, index++, msg.message_id);
				stat.execute();
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stat != null) {
				stat.close();
			}
			// The statement is closed and the transaction ended in finally, so both happen even
			// after an exception.
			db.endTransaction();
		}
	}

	/**
	 * Routes null strings to bindNull, because Android's bindString rejects a null value.
	 */
	private static void bindText(SQLiteStatement stat, int index, String value) {
		if (value == null) {
			stat.bindNull(index);
		} else {
			stat.bindString(index, value);
		}
	}
	
	/**
	 * @desc 处理更新flag标志位
	 * @param chatName
	 */
	public void updateFlagMsgText(String chatName) {
		// Clears the unread flag only on incoming rows (inOrOut = 1) of the given chat whose
		// msgType is 9. Other message types stay unread.
		ContentValues cv = new ContentValues();
		cv.put("flag", 0);
		String whereClause = "inOrOut = 1 and chatName = ? and flag = 1 and msgType = ?";
		String[] whereArgs = new String[] { chatName, String.valueOf(9)};
		try {
			db.update("tb_msg", cv, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//将此联系人的未读消息标记为已读
	public void updateFlag(String chatName) {
		// Affects only incoming rows that still have flag 1, and ignores whos, so the chat's rows
		// for every stored login are cleared.
		ContentValues cv = new ContentValues();
		cv.put("flag", 0);
		String whereClause = "inOrOut = 1 and chatName = ? and flag = 1";
		String[] whereArgs = new String[] { chatName };
		try {
			db.update("tb_msg", cv, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除不在群名称数组内的群消息的未读标志
	 * 
	 * @param chatNames
	 */
	public void updateFlag(List<String> chatNames) {
		// Builds one placeholder per name and strips the trailing comma. For example, three names
		// give "?,?,?". An empty list gives "not in()", which SQLite treats as true, so every row
		// with a nonzero chatType is cleared.
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < chatNames.size(); i++) {
				sb.append("?,");
			}
			String roomset = sb.length() > 0 ? sb.toString().substring(0, sb.toString().lastIndexOf(",")) : "";
			
			String sql = "update tb_msg set flag = 0 where chatType <> 0 and chatName not in(" + roomset + ")";
			db.execSQL(sql, chatNames.toArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @desc 处理更新消息内容
	 * @param message_id
	 * @param msg
	 */
	public void updateMsgContent(String message_id, String msg) {
		// Rewrites the msg text of every row with that message_id, whoever the owner is.
		ContentValues cv = new ContentValues();
		cv.put("msg", msg);
		String whereClause = " message_id=?";
		String[] whereArgs = new String[] { message_id };

		try {
			db.update("tb_msg", cv, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @desc 处理更新消息类型，更新成功后发送撤回事件
	 * @param message_id
	 * @param msgType
	 */
	public void updateMsgType(String message_id, int msgType) {
		// db.update returns the number of changed rows. The RETRACT_A_MSG event is posted on the
		// default EventBus only when that number is above zero, so an unknown message_id posts
		// nothing.
		ContentValues cv = new ContentValues();
		cv.put("msgType", msgType);
		String whereClause = " message_id=?";
		String[] whereArgs = new String[] { message_id };

		try {
			int result = db.update("tb_msg", cv, whereClause, whereArgs);
			if(result > 0){
				Event event = new Event();
				event.action = "RETRACT_A_MSG";
				EventBus.getDefault().post(event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @desc 处理更新发送状态
	 * @param id
	 * @param state
	 */
	public void updateSendState(int id, int state) {
		// Targets one row by its primary id, such as the id that getOffMsg puts into each item.
		ContentValues cv = new ContentValues();
		cv.put("i_filed", state);
		String whereClause = "id=?";
		String[] whereArgs = new String[] { id + "" };

		try {
			db.update("tb_msg", cv, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @desc 根据messageID或消息内容处理更新发送状态
	 * @param str
	 * @param state
	 */
	public void updateSendState(String str, int state) {
		// Chooses the match by content. If str contains the current login name, every row whose
		// msg contains str is updated. Otherwise str is taken as a message_id, and only rows still
		// in state 2 change, so an id already moved to another state is left alone.
		ContentValues cv = new ContentValues();
		cv.put("i_filed", state);
		String whereClause = null;
		String[] whereArgs = null;
		try {
			if (str.contains(DorvitoService.USER_NAME)) {
				whereClause = "msg like ?";
				whereArgs = new String[] { "%" + str + "%" };
				db.update("tb_msg", cv, whereClause, whereArgs);
			} else {
				whereClause = "message_id=? and i_filed=2";
				whereArgs = new String[] { str };
				db.update("tb_msg", cv, whereClause, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @desc 将发送状态为2的消息全部更新为1
	 */
	public void updateAllMsgSendState() {
		// Moves every row in state 2 to state 1, for all users. Those rows then match the
		// i_filed=1 query in getOffMsg.
		ContentValues cv = new ContentValues();
		cv.put("i_filed", 1);
		String whereClause = null;
		String[] whereArgs = null;
		try {
			whereClause = "i_filed=?";
			whereArgs = new String[] { "2" };
			db.update("tb_msg", cv, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据chatName获取未读消息数
	 * 
	 * @param chatName
	 * @return
	 */
	public int getMsgCountForChatName(String chatName) {
		// Counts matching rows through the cursor size. When nothing matches, moveToNext fails and
		// the method returns -1, the same value as on an error, rather than 0.
		String sql = "select flag from tb_msg where inOrOut = 1 and chatName = ? and flag = 1";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { chatName });
			if (cursor.moveToNext()) {
				return cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return -1;
	}
	
	/**
	 * 更新群聊名称
	 * @param chatName
	 * @param nickname
	 */
	public void updateNickname(String chatName, String nickname) {
		// Rewrites nickname on every row of the chat, so getGroupName, which reads the first
		// matching row, then returns the new name.
		ContentValues cv = new ContentValues();
		String whereClause = null;
		String[] whereArgs = null;
		try {
			cv.put("nickname", nickname);
			whereClause = " chatName = ?";
			whereArgs = new String[] { chatName };
			db.update("tb_msg", cv, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据chatName获取群聊名称
	 */
	public String getGroupName(String chatName) {
		// Returns the nickname of whichever row SQLite yields first for the chat. It returns ""
		// when the chat has no rows.
		String sql = "select nickname from tb_msg where chatName = ?";
		Cursor cursor = null;
		String nickname = "";
		try {
			cursor = db.rawQuery(sql, new String[] { chatName});
			if (cursor.moveToNext()) {
				nickname = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return nickname;
	}
	
	/**
	 * 获取单聊未读消息数
	 * @return int
	 */
	public int getSingeChatMsgCount() {
		// Counts unread rows with chatType 0, with no filter on inOrOut or whos. It returns 0 when
		// none exist.
		String sql = "select flag from tb_msg where chatType = 0 and flag = 1";
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}

	/**
	 * 查询单个聊天的所有未读消息数
	 * 
	 * @param chatName
	 * @return
	 */
	public int getAllMsgCount(String chatName) {
		// Returns -1 both when db is null and when no unread incoming row exists. Otherwise it
		// returns the number of those rows.
		int count = -1;
		if (db != null) {
			Cursor cursor = null;
			String sql = "select flag from tb_msg where inOrOut = 1 and flag = 1 and chatName = ?";
			try {
				cursor = db.rawQuery(sql, new String[] { chatName });
				if (cursor.moveToNext()) {
					count = cursor.getCount();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return count;
	}
	
	public int getAllMsgCount(int chatType) {
		// Same counting rule as the chatName version, but filtered by chatType, which is bound as
		// its string form.
		int count = -1;
		if (db != null) {
			Cursor cursor = null;
			String sql = "select flag from tb_msg where inOrOut = 1 and flag = 1 and chatType = ?";
			try {
				cursor = db.rawQuery(sql, new String[] { chatType + "" });
				if (cursor.moveToNext()) {
					count = cursor.getCount();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return count;
	}
	
	/**
	 * @desc 获取指定时间之后的消息ID，以逗号分隔
	 * @return
	 */
	public String getMsgIDs(long leak_msg_time) {
		// Returns up to Const.leak_msgid_num message ids sent after leak_msg_time, oldest first
		// and comma-joined. Ids containing "local" are skipped. For rows at times 100, 200 and
		// 300, with a threshold of 150 and a limit of 5, the result is the ids at 200 and 300.
		String msgids = "";
		if (db != null) {
			Cursor cursor = null;
			String sql = "select message_id," +
					"(sendDate+0) as send_time " +
					"from " +
					"tb_msg " +
					"where message_id not like '%local%' and send_time >"+ leak_msg_time + " order by send_time limit " + Const.leak_msgid_num;
			
			try {
				cursor = db.rawQuery(sql, null);
				// Rows come in ascending time order, so after the loop Const.leak_msg_time_tmp
				// holds the newest time in this batch. It is left unchanged when no row matches.
				while (cursor.moveToNext()) {
					msgids += cursor.getString(0)+ ",";
					Const.leak_msg_time_tmp = cursor.getLong(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				// Removes the trailing comma added after the last id. It sits in finally, so the
				// same string is trimmed even when the loop stopped partway.
				if(msgids.length() > 0){
					msgids = msgids.substring(0, msgids.length() -1);
				}
			}
		}
		return msgids;
	}
	
	/**
	 * 获取群消息的最早一条消息的时间
	 * 
	 * @param ChatName
	 * @return
	 */
	public long getRoomMsgTime(String ChatName) {
		// Returns the earliest sendDate of the chat in numeric order. It returns 0 when the chat
		// has no rows or when the value does not parse as a long, because the
		// NumberFormatException is caught.
		Long count = (long) 0;
		if (db != null) {
			Cursor cursor = null;
			String sql = "select sendDate from tb_msg where ChatName=? order by (sendDate+0) LIMIT 1";
			try {
				cursor = db.rawQuery(sql, new String[] { ChatName });
				if (cursor.moveToNext()) {
					count = Long.parseLong(cursor.getString(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return count;
	}

	/**
	 * 异步查询所有的未读消息数，结果通过handler发送
	 * 
	 * @param handler
	 */
	public void getAllMsgCount(final Handler handler) {
		// Runs the count on ThreadManager's long pool and hands the result to the caller's
		// handler, where msg.what is 12 and the Bundle key "count" holds the result. If the lookup
		// throws, for example when user is null, no message is sent.
		ThreadManager.getLongPool().execute(new Thread() {
			public void run() {
				super.run();
				Cursor cursor = null;
				try {
					Bundle b = new Bundle();
					User user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
					String s = "center"+user.centerid;
					int count = -1;
					if (db == null) {
						b.putInt("count", count);
					}
					// Excludes every chat whose name contains "center" anywhere. The count is -1
					// when no unread incoming row remains.
					String sql = "select flag from tb_msg where inOrOut = 1 and flag = 1 and chatName NOT LIKE '%center%'";
					cursor = db.rawQuery(sql, null);
					if (cursor.moveToNext()) {
						count = cursor.getCount();
						b.putInt("count", count);
					} else {
						b.putInt("count", count);
					}

					Message msg = new Message();
					msg.what = 12;
					msg.setData(b);
					handler.sendMessage(msg);
				} catch (Exception e) {
					
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
				}
			}
		});
	}

	/**
	 * 查询所有的消息数
	 * 
	 * @return
	 */
	public int getAllMsgCount() {
		// Synchronous count of unread incoming rows. It excludes only the chat named exactly
		// "center" plus the current user's centerid, and returns 0 when none match or when the
		// lookup fails.
		int count = 0;
		Cursor cursor = null;
		try {
			Bundle b = new Bundle();
			User user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
			String myCenter = "center"+user.centerid;
			if (db == null) {
				b.putInt("count", -1);
			}
			String sql = "select flag from tb_msg where inOrOut = 1 and flag = 1 and chatName!=?";
			cursor = db.rawQuery(sql, new String[] { myCenter });
			if (cursor.moveToNext()) {
				count = cursor.getCount();
				return count;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}

	// 根据chatName删除所有行
	public void delChat(String chatName) {
		try {
			// Deletes the chat's rows for all stored logins, unlike delChatMsg, which keeps other
			// users' rows.
			db.delete("tb_msg", "chatName = ?", new String[] { chatName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询聊天 取20条
	 */
	public List<ChatItem> getChatMsg(String chatName) {
		// A null or empty chatName returns an empty list without querying.
		List<ChatItem> chat_items = new ArrayList<ChatItem>();
		if (Utils.isEmpty(chatName)) {
			return chat_items;
		}

		Cursor cursor = null;
		// The inner query takes the newest SHOW_MSG_COUNT non-empty messages, and the outer query
		// flips them to oldest-first for display. With 25 messages at times 1 to 25, the inner
		// query picks 25 down to 6, and the outer query returns 6 up to 25.
		String sql = "select a.chatType,a.chatName,a.username,a.nickname,a.head,a.msg,a.sendDate,a.inOrOut,a.msgType,a.message_id,a.i_filed  from"
				+ "(select * from tb_msg where chatName = ? and whos = ? and msg IS NOT NULL AND msg <>'' order by (sendDate+0) desc LIMIT " + SHOW_MSG_COUNT+ ") a order by (a.sendDate+0)";
		try {
			cursor = db.rawQuery(sql, new String[] { chatName, DorvitoService.USER_NAME });
			while (cursor.moveToNext()) {
				ChatItem msg = new ChatItem(cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5),
						cursor.getString(6),
						cursor.getInt(7),
						cursor.getInt(8),
						cursor.getString(9),
						cursor.getInt(10));
				chat_items.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return chat_items;
	}
	
	/**
	 * 查询大于last_time时间内的所有的消息
	 * @param chatName
	 * @param last_time
	 * @return
	 */
	public List<ChatItem> getLastChatMsg(String chatName,long last_time)
	{
		// Reads every message of the chat for the current login, and keeps only those sent after
		// last_time. The filter is applied in Java after parsing each sendDate.
		List<ChatItem> chat_items = new ArrayList<ChatItem>();

		Cursor cursor = null;
		String sql = "select a.chatType,a.chatName,a.username,a.nickname,a.head,a.msg,a.sendDate,a.inOrOut,a.msgType,a.message_id,a.i_filed  from"
				+ "(select * from tb_msg where chatName = ? and whos = ? and msg IS NOT NULL AND msg <>'' order by (sendDate+0) desc ) a order by (a.sendDate+0)";
		try {
			cursor = db.rawQuery(sql, new String[] { chatName, DorvitoService.USER_NAME });
			while (cursor.moveToNext()) {
				int chatType = cursor.getInt(0);
				String tmpChatName = cursor.getString(1);
				String username = cursor.getString(2);
				String nickname = cursor.getString(3);
				String head = cursor.getString(4);
				String tmpMsg = cursor.getString(5);
				// If a sendDate does not parse, the exception ends the loop, and the items
				// collected so far are returned.
				long sendDate = Long.parseLong(cursor.getString(6));
				int inOrOut = cursor.getInt(7);
				int msgType = cursor.getInt(8);
				String message_id = cursor.getString(9);
				int sendState = cursor.getInt(10);
				if(sendDate > last_time)
				{
					ChatItem msg = new ChatItem(chatType,
							tmpChatName,
							username,
							nickname,
							head,
							tmpMsg,
							sendDate+"",
							inOrOut,
							msgType,
							message_id,
							sendState);
					chat_items.add(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return chat_items;
	}

	/**
	 * 查询文字消息
	 */
	public List<ChatItem> getChatMsgText(String chatName) {
		List<ChatItem> chat_items = new ArrayList<ChatItem>();

		Cursor cursor = null;
		// Same newest-page-then-reverse query as getChatMsg, restricted to rows with msgType 9.
		String sql = "select a.chatType,a.chatName,a.username,a.nickname,a.head,a.msg,a.sendDate,a.inOrOut,a.msgType,a.message_id,a.i_filed  from"
				+ "(select * from tb_msg where chatName = ? and whos = ? and msgType = ? and msg IS NOT NULL AND msg <>'' order by (sendDate+0) desc LIMIT " + SHOW_MSG_COUNT+ ") a order by (a.sendDate+0)";
		try {
			cursor = db.rawQuery(sql, new String[] { chatName, DorvitoService.USER_NAME, String.valueOf(9) });
			while (cursor.moveToNext()) {
				ChatItem msg = new ChatItem(cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5),
						cursor.getString(6),
						cursor.getInt(7),
						cursor.getInt(8),
						cursor.getString(9),
						cursor.getInt(10));
				chat_items.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return chat_items;
	}

	// 查没发出的消息（只取第一条）
	public List<ChatItem> getOffMsg() {
		// The list holds at most one item, the first row in state 1 that SQLite returns, because
		// the cursor is advanced only once.
		List<ChatItem> chat_items = new ArrayList<ChatItem>();
		String sql = "SELECT id,chatType,chatName,msg,msgType,i_filed FROM tb_msg WHERE i_filed=1";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				ChatItem msg = new ChatItem();
				// Columns are looked up by name, because this select lists a different set and
				// order of columns than the other queries.
				msg.id = cursor.getInt(cursor.getColumnIndex("id"));
				msg.chatType = cursor.getInt(cursor.getColumnIndex("chatType"));
				msg.chatName = cursor.getString(cursor.getColumnIndex("chatName"));
				msg.msg = cursor.getString(cursor.getColumnIndex("msg"));
				msg.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
				msg.sendState = cursor.getInt(cursor.getColumnIndex("i_filed"));
				chat_items.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return chat_items;
	}

	/**
	 * 查询最后一条消息默认时间
	 */
	public String getsendDate() {
		Cursor cursor = null;
		// Groups chatType 1 rows by chat and orders the groups newest first. The loop returns the
		// sendDate of the first group and returns "" when there is none.
		String sql = "select chatType,chatName,username,nickname,head,msg,sendDate,inOrOut from  tb_msg where chatType = 1 and whos = ? and msg IS NOT NULL AND msg <>''  GROUP BY chatName order by (sendDate+0) desc";
		try {
			cursor = db.rawQuery(sql, new String[] { DorvitoService.USER_NAME });
			while (cursor.moveToNext()) {
				String sendDate = cursor.getString(6);
				return sendDate;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return "";
	}

	// 分页查看更多消息
	public List<ChatItem> getChatMsgMore(int startIndex, String chatName) {

		List<ChatItem> chat_items = new ArrayList<ChatItem>();

		Cursor cursor = null;
		// Skips startIndex of the newest messages, takes the next MORE_MSG_COUNT, and returns them
		// oldest-first. For example, startIndex 20 yields the 21st to 40th newest, which are the
		// ones just older than getChatMsg's first page.
		String sql = "select a.chatType,a.chatName,a.username,a.nickname,a.head,a.msg,a.sendDate,a.inOrOut,a.msgType,a.message_id,a.i_filed  from"
				+ "(select * from tb_msg where chatName = ? and whos = ? and msg IS NOT NULL AND msg <>'' order by (sendDate+0) desc LIMIT " + MORE_MSG_COUNT
				+ " offset " + startIndex + ")" + "a " + "order by (a.sendDate+0)";
		try {
			cursor = db.rawQuery(sql, new String[] { chatName, DorvitoService.USER_NAME });
			while (cursor.moveToNext()) {
				ChatItem msg = new ChatItem(cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5),
						cursor.getString(6),
						cursor.getInt(7),
						cursor.getInt(8),
						cursor.getString(9),
						cursor.getInt(10));
				chat_items.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return chat_items;
	}

	// 分页查看更多文字消息
	public List<ChatItem> getChatMsgTextMore(int startIndex, String chatName) {

		List<ChatItem> chat_items = new ArrayList<ChatItem>();

		Cursor cursor = null;
		// Same paging as getChatMsgMore, restricted to rows with msgType 9.
		String sql = "select a.chatType,a.chatName,a.username,a.nickname,a.head,a.msg,a.sendDate,a.inOrOut,a.msgType,a.message_id,a.i_filed  from"
				+ "(select * from tb_msg where chatName = ? and whos = ? and msgType = ? and msg IS NOT NULL AND msg <>'' order by (sendDate+0) desc LIMIT "+MORE_MSG_COUNT
				+ " offset " + startIndex + ")" + "a " + "order by (a.sendDate+0)";
		try {
			cursor = db.rawQuery(sql, new String[] { chatName, DorvitoService.USER_NAME, String.valueOf(9) });
			while (cursor.moveToNext()) {
				ChatItem msg = new ChatItem(cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5),
						cursor.getString(6),
						cursor.getInt(7),
						cursor.getInt(8),
						cursor.getString(9),
						cursor.getInt(10));
				chat_items.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return chat_items;
	}

	/**
	 * 聊天首页查询最新聊天
	 * 
	 * @return ArrayList
	 */
	public ArrayList<ChatItem> getLastMsg() {
		ArrayList<ChatItem> chat_items = new ArrayList<ChatItem>();
		Cursor cursor = null;
		// With a single max() aggregate, SQLite fills the bare columns from the row that holds the
		// maximum. This gives each chat's latest message, and the chats are sorted newest first.
		// The returned sendDate is that numeric maximum, read back as a string.
		String sql = "SELECT chatType,chatName,username,nickname,head,msg,Max(sendDate+0) sendDate,inOrOut,msgType FROM tb_msg "
				+ "WHERE whos = ? and msg IS NOT NULL AND msg <>'' GROUP BY chatName ORDER BY (sendDate+0) DESC";
		try {
			cursor = db.rawQuery(sql, new String[] { DorvitoService.USER_NAME });
			while (cursor.moveToNext()) {
				ChatItem msg = new ChatItem();
				msg = new ChatItem(cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5),
						cursor.getString(6),
						cursor.getInt(7),
						cursor.getInt(8));
				chat_items.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return chat_items;
	}

	/**
	 * 查询指定聊天的所有消息
	 * 
	 * @param chatName
	 * @param chatType
	 * @return ArrayList
	 */
	public ArrayList<ChatItem> getMsgForChatName(String chatName, int chatType) {
		ArrayList<ChatItem> chat_items = new ArrayList<ChatItem>();
		Cursor cursor = null;
		// Returns all non-empty messages of the chat, newest first, for every stored login,
		// because there is no whos filter.
		String sql = "select chatType,chatName,username,nickname,head,msg,sendDate,inOrOut,msgType from  tb_msg "
				+ "where chatName = ? and chatType = ? and msg IS NOT NULL AND msg <>''  order by (sendDate+0) desc";
		try {
			cursor = db.rawQuery(sql, new String[] { chatName ,chatType + ""});
			while (cursor.moveToNext()) {
				ChatItem msg = new ChatItem();
				msg = new ChatItem(cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5),
						cursor.getString(6),
						cursor.getInt(7),
						cursor.getInt(8));
				chat_items.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return chat_items;
	}

	/**
	 * 通过messageID获取
	 * 
	 * @param msgID
	 * @return ChatItem
	 */
	public ChatItem getChatItemForMsgID(String msgID) {
		// When no row matches, the default-constructed ChatItem is returned instead of null, so
		// callers get an object with empty fields.
		ChatItem chat_item = new ChatItem();
		Cursor cursor = null;
		String sql = "select chatType,chatName,username,nickname,head,msg,sendDate,inOrOut,msgType from  tb_msg "
				+ "where message_id = ?  and msg IS NOT NULL AND msg <>'' ";
		try {
			cursor = db.rawQuery(sql, new String[] { msgID });
			if (cursor.moveToNext()) {
				chat_item = new ChatItem(cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5),
						cursor.getString(6),
						cursor.getInt(7),
						cursor.getInt(8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return chat_item;
	}
	
	/**
	 * 群聊首页查询每个聊天最后一条消息
	 * 
	 * @param chatType
	 * @return ArrayList
	 */
	public ArrayList<ChatItem> getLastMsg(int chatType) {
		ArrayList<ChatItem> chat_items = new ArrayList<ChatItem>();
		Cursor cursor = null;
		// The subquery orders rows by time before GROUP BY collapses each chat to one row, and the
		// outer ORDER BY then sorts the chats newest first.
		String sql = "select chatType,chatName,username,nickname,head,msg,sendDate,inOrOut,msgType from " + 
				"(SELECT * FROM tb_msg ORDER BY (sendDate+0)) where whos = ? and chatType = ? and msg IS NOT NULL AND msg <>''  GROUP BY chatName order by (sendDate+0) desc";
		try {
			cursor = db.rawQuery(sql, new String[] { DorvitoService.USER_NAME, chatType + ""});
			while (cursor.moveToNext()) {
				ChatItem msg = new ChatItem();
				msg = new ChatItem(cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5),
						cursor.getString(6),
						cursor.getInt(7),
						cursor.getInt(8));
				chat_items.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return chat_items;
	}

	/**
	 * 系统消息
	 */
	public List<ChatItem> getMsg() {
		List<ChatItem> chat_items = new ArrayList<ChatItem>();
		Cursor cursor = null;
		String user = DorvitoService.USER_NAME;
		// Groups by chatType instead of chatName, giving one row for each chatType other than 1.
		String sql = "select chatType,chatName,username,nickname,head,msg,sendDate,inOrOut,msgType from  tb_msg "
				+ "where whos = ? and chatType!= ? and msg IS NOT NULL AND msg <>''  GROUP BY chatType order by (sendDate+0) desc";
		try {
			cursor = db.rawQuery(sql, new String[] { user, String.valueOf(1) });
			while (cursor.moveToNext()) {
				ChatItem msg = new ChatItem();
				msg = new ChatItem(cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5),
						cursor.getString(6),
						cursor.getInt(7),
						cursor.getInt(8));
				chat_items.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return chat_items;
	}

	// 获得username包含keywords的每个聊天的最后一条消息
	public List<ChatItem> getLastMsg(String keywords) {
		List<ChatItem> chat_items = new ArrayList<ChatItem>();
		Cursor cursor = null;
		// The keyword is wrapped in % for a substring match. Any % or _ inside keywords also acts
		// as a LIKE wildcard.
		String sql = "select chatType,chatName,username,nickname,head,msg,sendDate,inOrOut,msgType from  tb_msg "
				+ "where username like ? and whos = ?  and msg IS NOT NULL AND msg <>''  GROUP BY chatName  order by (sendDate+0) desc";

		try {
			cursor = db.rawQuery(sql, new String[] { "%" + keywords + "%", DorvitoService.USER_NAME });
			while (cursor.moveToNext()) {
				ChatItem msg = new ChatItem(cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5),
						cursor.getString(6),
						cursor.getInt(7),
						cursor.getInt(8));
				chat_items.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return chat_items;
	}

	/**
	 * 添加系统或平台消息
	 * 
	 * @param chatName
	 *            消息标识
	 * @param chatType
	 *            消息类型
	 */
	public void addNullChatMsg(String chatName, int chatType) {
		// Inserts one placeholder row only when the chat has no row of that chatType, so repeated
		// calls add nothing. The row has non-empty msg text, so queries that skip empty msg, such
		// as getLastMsg, list this chat.
		Cursor cursor = null;
		String sql = "select * from tb_msg where chatName = ? and chatType = ?";
		try {
			cursor = db.rawQuery(sql, new String[] { chatName, "" + chatType });
			if (cursor.getCount() == 0) {
				ContentValues values = new ContentValues();
				values.put("chatType", chatType);
				values.put("chatName", chatName);
				values.put("username", "");
				values.put("nickname", "");
				values.put("msg", "我已准备好了");
				// Stores the current time in milliseconds. It is a number here, where other
				// writers store a string, and (sendDate+0) ordering treats both the same way.
				values.put("sendDate", System.currentTimeMillis());
				values.put("inOrOut", 0);
				values.put("whos", DorvitoService.USER_NAME);
				db.insert("tb_msg", "id", values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * @desc get last messageID
	 * @return String
	 */
	public String getLastMessageId() {
		// Returns the newest non-null message_id for the current login and saves it to the
		// preference key. If the table gives none, or an empty one, it falls back to the value
		// saveChatMsg and updateChatMsg last saved. It returns "" when USER_NAME is null.
		String message_id = "";
		if (DorvitoService.USER_NAME != null) {
			Cursor cursor = null;
			String sql = "select message_id from tb_msg where whos=?" + " AND message_id is NOT NULL and msg IS NOT NULL AND msg <>'' ORDER BY (sendDate+0) desc";
			try {
				cursor = db.rawQuery(sql, new String[] { DorvitoService.USER_NAME });
				if (cursor.moveToNext()) {
					message_id = cursor.getString(0);
					if (message_id != null && !message_id.equals("")) {
						PreferenceUtils.setPrefString(Utils.getContext(), DorvitoService.USER_NAME + "_msgID", message_id);
					} else {
						message_id = PreferenceUtils.getPrefString(Utils.getContext(), DorvitoService.USER_NAME + "_msgID", "");
					}
				} else {
					message_id = PreferenceUtils.getPrefString(Utils.getContext(), DorvitoService.USER_NAME + "_msgID", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return message_id;
	}

	/**
	 * @desc get last msg time
	 * @return long
	 */
	public long getLastMsgTime() {
		// Returns the newest sendDate for the current login. It returns 0 when USER_NAME is null,
		// when no row exists, or when the value does not parse as a long.
		long _send_date = 0;
		if (DorvitoService.USER_NAME != null) {
			Cursor cursor = null;
			String sql = "select sendDate from tb_msg where whos=? and msg IS NOT NULL AND msg <>'' ORDER BY (sendDate+0) desc";
			try {
				cursor = db.rawQuery(sql, new String[] { DorvitoService.USER_NAME });
				if (cursor.moveToNext()) {
					_send_date = Long.parseLong(cursor.getString(0));
				} else {
					_send_date = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return _send_date;
	}

	/**
	 * 查询是否存在roomname
	 * 
	 * @param chatName
	 * @return
	 */
	public boolean isInMSG(String chatName) {
		boolean isInMSG = false;
		Cursor cursor = null;
		// Checks for any row of the chat, whatever its login or type.
		String sql = "select id from tb_msg where chatName=?";
		try {
			cursor = db.rawQuery(sql, new String[] { chatName });
			if (cursor.moveToNext()) {
				isInMSG = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return isInMSG;
	}

	/**
	 * @desc del msg by id
	 * @param id
	 */
	public void delChatMsgForID(String id) {
		try {
			db.delete("tb_msg", "id=?", new String[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除当前用户在指定聊天中的所有消息 msgId--聊天标识
	 */
	public void delChatMsg(String msgId) {
		try {
			// The parameter is matched against chatName, and only rows owned by the current login
			// are deleted.
			db.delete("tb_msg", "chatName=? and whos=?", new String[] { msgId, DorvitoService.USER_NAME });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * clear the tb_msg
	 */
	public void clear() {
		try {
			// Deletes every row whose id is positive, for all logins.
			db.delete("tb_msg", "id>?", new String[] { "0" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
