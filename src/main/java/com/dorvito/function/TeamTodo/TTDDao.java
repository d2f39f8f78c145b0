package com.dorvito.function.TeamTodo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.Const;
import com.dorvito.helper.DBHelper;
import com.dorvito.main.model.Event;
import com.dorvito.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Single access point for both tables; the constructor is private, so instances come only from
 * getInstance.
 */
public class TTDDao {
	/**
	 * Created on first use; volatile makes a thread that sees a non-null reference also see the
	 * fully built instance, which the double-checked locking in getInstance relies on.
	 */
	public static volatile TTDDao mInstance = null;

	/**
	 * Monitor used only while creating the instance; new String() is a distinct object rather than
	 * the interned literal, so code elsewhere using an equal string literal cannot lock on it.
	 */
	private static final String LOCK = new String();

	/**
	 * Opened once in the constructor and shared by every method; none of the methods is
	 * synchronized, and none closes it.
	 */
	private SQLiteDatabase db = null;
	private DBHelper helper = null;

	/**
	 * Gets the shared DBHelper and opens one writable handle, so the first getInstance call bears
	 * the cost of opening the database.
	 */
	private TTDDao() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * The outer null test skips the lock once the instance exists; the inner test stops two
	 * threads that both passed the outer test from building two instances.
	 */
	public static TTDDao getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null)
					mInstance = new TTDDao();
			}
		}

		return mInstance;
	}

	// ============================================= team ====================================================
	public void setTeam(TTDTeam team) {
		// Both lookups run, but the first two branches both call addTeam, so the choice rests only
		// on whether a row with this team_id exists: none means addTeam, any means updateTeam
		// keyed by team_id. For example, team_id 12 with a stored row 12 goes to updateTeam even
		// if team.id differs. The called method posts its own event, so one setTeam call posts
		// two.
		TTDTeam oldTeam1 = getTeamForId(team.id);
		TTDTeam oldTeam2 = getTeamForTeamId(team.team_id);
		if (oldTeam1 == null && oldTeam2 == null) {
			System.out.println("--TTDDao--setTeam--id=0--team_id=0--");
			addTeam(team);
		} else if (oldTeam2 == null) {
			System.out.println("--TTDDao--setTeam--oldTeam2 == null--");
			addTeam(team);
		} else {
			System.out.println("--TTDDao--setTeam--oldTeam2 != null--");
			updateTeam(team);
		}

		Event evt = new Event();
		evt.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(evt);
	}

	/**
	 * Returns true when no exception was thrown; the row id that insert or replace returns (-1
	 * when it fails) is not looked at.
	 */
	public boolean addTeam(TTDTeam team) {
		boolean ret = false;

		try {
			ContentValues values = new ContentValues();
			// Zero ids, zero times and empty strings are left out so the table's own values apply;
			// team_name is kept even when empty, because only null is tested here, unlike in
			// updateTeam.
			if (team.id != 0)
				values.put("id", team.id);
			if (team.team_id != 0)
				values.put("team_id", team.team_id);
			if (team.team_name != null)
				values.put("team_name", team.team_name);
			if (!Utils.isEmpty(team.username))
				values.put("username", team.username);
			if (!Utils.isEmpty(team.create_user))
				values.put("create_user", team.create_user);
			if (!Utils.isEmpty(team.share_user))
				values.put("share_user", team.share_user);
			if (!Utils.isEmpty(team.share_group))
				values.put("share_group", team.share_group);
			if (!Utils.isEmpty(team.edit_user))
				values.put("edit_user", team.edit_user);

			// flag, read and state are written even when -1, unlike in updateTeam and addTodo.
			// Because these three are always present, values is never empty, so the second
			// argument of insert and replace, which matters only for an empty row, has no effect
			// below.
			values.put("flag", team.flag);
			values.put("read", team.read);
			values.put("state", team.state);
			if (team.token != 0)
				values.put("token", team.token);

			if (team.create_time != 0)
				values.put("create_time", team.create_time);
			if (team.edit_time != 0)
				values.put("edit_time", team.edit_time);
			if (team.refresh_time != 0)
				values.put("refresh_time", team.refresh_time);

			// With neither key set this is a plain insert. Otherwise replace deletes any existing
			// row that clashes with the new one on a unique or primary key before inserting, so
			// columns left out of values do not survive from the old row.
			if (team.id == 0 && team.team_id == 0) {
				System.out.println("--TTDDao--addTeam--id=0--team_id=0--");
				db.insert("tb_ttd_team", "", values);
			} else {
				if (team.id == 0) {
					db.replace("tb_ttd_team", "team_id", values);
				} else {
					db.replace("tb_ttd_team", "id", values);
				}
			}

			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Posted after the try block, so listeners hear of the attempt even when it threw.
		Event evt = new Event();
		evt.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(evt);

		return ret;
	}

	/**
	 * Partial update of the rows whose team_id equals team.team_id. Returns true only when at
	 * least one row changed, and posts exactly one event per call, whether or not it succeeded.
	 */
	public boolean updateTeam(TTDTeam team) {
		boolean ret = true;
		try {
			ContentValues values = new ContentValues();
			// A team_id of 0 is left out of values but still used in the WHERE clause as "0"; a
			// NULL team_id never matches that equality test.
			if (team.team_id != 0)
				values.put("team_id", team.team_id);
			if (!Utils.isEmpty(team.team_name))
				values.put("team_name", team.team_name);
			if (!Utils.isEmpty(team.username))
				values.put("username", team.username);
			if (!Utils.isEmpty(team.create_user))
				values.put("create_user", team.create_user);
			if (!Utils.isEmpty(team.share_user))
				values.put("share_user", team.share_user);
			// share_group is written even when it is an empty string, so an update can clear it;
			// the other strings must be non-empty to be written.
			if (team.share_group != null)
				values.put("share_group", team.share_group);
			if (!Utils.isEmpty(team.edit_user))
				values.put("edit_user", team.edit_user);
			// -1 keeps the stored value; any other number, 0 included, is written.
			if (team.flag != -1)
				values.put("flag", team.flag);
			if (team.read != -1)
				values.put("read", team.read);
			if (team.state != -1)
				values.put("state", team.state);
			if (team.token != 0)
				values.put("token", team.token);

			if (team.create_time != 0)
				values.put("create_time", team.create_time);
			if (team.edit_time != 0)
				values.put("edit_time", team.edit_time);
			if (team.refresh_time != 0)
				values.put("refresh_time", team.refresh_time);

			// update throws IllegalArgumentException when values is empty, for example when
			// team_id is 0 and every other field holds its skip value; the catch below turns that
			// into a false result.
			int iret = db.update("tb_ttd_team", values, "team_id=?", new String[] { team.team_id + "" });

			// iret counts changed rows; 0 means no row had this team_id.
			if (iret > 0) {
				Event evt = new Event();
				evt.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
				EventBus.getDefault().post(evt);
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Event evt = new Event();
		evt.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(evt);
		return false;
	}

	/**
	 * Lists the user's teams and prunes as it goes. Rows whose team_id reads as 0 and whose flag
	 * is not 1 are deleted instead of returned; getInt reads NULL as 0, so a NULL team_id counts
	 * as 0. Each such delete posts its own event.
	 */
	public List<TTDTeam> getAllTeams(String aUsername) {
		List<TTDTeam> teams = new ArrayList<TTDTeam>();
		String sql = "select * from tb_ttd_team where username=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { aUsername });
			while (cursor.moveToNext()) {
				TTDTeam team = new TTDTeam();
				// Columns are looked up by name for every row; a missing column yields index -1,
				// the get call throws, and the catch ends the loop with the rows collected so far.
				team.id = cursor.getInt(cursor.getColumnIndex("id"));
				team.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				team.team_name = cursor.getString(cursor.getColumnIndex("team_name"));
				team.username = cursor.getString(cursor.getColumnIndex("username"));
				team.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				team.share_user = cursor.getString(cursor.getColumnIndex("share_user"));
				team.share_group = cursor.getString(cursor.getColumnIndex("share_group"));
				team.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
				team.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				team.read = cursor.getInt(cursor.getColumnIndex("read"));
				team.state = cursor.getInt(cursor.getColumnIndex("state"));
				team.token = cursor.getLong(cursor.getColumnIndex("token"));
				team.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
				team.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
				team.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));

				// The second half of this test needs flag == 1, which already satisfies flag != 3,
				// so the test reduces to flag != 3. Rows with flag 3 are skipped but stay in the
				// table. Examples: flag 2 with team_id 0 is deleted, flag 1 with team_id 0 is
				// returned, and flag 3 with team_id 7 is skipped.
				if (team.flag != 3 || (team.flag == 1 && team.team_id == 0)) {
					if (team.team_id == 0 && team.flag != 1) {
						String s_id = team.id + "";
						// Deletes through the same database while this cursor is still open and
						// being read.
						delTeamForId(s_id);
					} else {
						teams.add(team);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return teams;
	}

	/**
	 * Picks the user's rows with flag 1, 2, 3, 6, 21 or 22. team_name passes through
	 * Utils.UrlEncode, so passing these objects back to addTeam or updateTeam would store the
	 * encoded name.
	 */
	public List<TTDTeam> getAllTeamsForEdit(String aUsername) {
		List<TTDTeam> teams = new ArrayList<TTDTeam>();
		String sql = "select * from tb_ttd_team where username=? and (flag=1 or flag=2 or flag=3 or flag=6 or flag=21 or flag=22)";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { aUsername });
			while (cursor.moveToNext()) {
				TTDTeam team = new TTDTeam();
				team.id = cursor.getInt(cursor.getColumnIndex("id"));
				team.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				team.team_name = Utils.UrlEncode(cursor.getString(cursor.getColumnIndex("team_name")));
				team.username = cursor.getString(cursor.getColumnIndex("username"));
				team.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				team.share_user = cursor.getString(cursor.getColumnIndex("share_user"));
				team.share_group = cursor.getString(cursor.getColumnIndex("share_group"));
				team.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
				team.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				team.read = cursor.getInt(cursor.getColumnIndex("read"));
				team.state = cursor.getInt(cursor.getColumnIndex("state"));
				team.token = cursor.getLong(cursor.getColumnIndex("token"));
				team.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
				team.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
				team.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));

				// Unlike getAllTeams, nothing is deleted here: a row whose team_id reads as 0 is
				// returned only when its flag is 1, and is otherwise just skipped.
				if (team.team_id != 0) {
					teams.add(team);
				} else {
					if (team.flag == 1)
						teams.add(team);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return teams;
	}

	/**
	 * Returns null when no row matches; with several matches the loop overwrites team on each row,
	 * so the last row the cursor yields wins.
	 */
	public TTDTeam getTeamForTeamId(int aTeam_id) {
		TTDTeam team = null;
		String sql = "select * from tb_ttd_team where team_id=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { aTeam_id + "" });
			while (cursor.moveToNext()) {
				team = new TTDTeam();
				team.id = cursor.getInt(cursor.getColumnIndex("id"));
				team.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				team.team_name = cursor.getString(cursor.getColumnIndex("team_name"));
				team.username = cursor.getString(cursor.getColumnIndex("username"));
				team.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				team.share_user = cursor.getString(cursor.getColumnIndex("share_user"));
				team.share_group = cursor.getString(cursor.getColumnIndex("share_group"));
				team.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
				team.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				team.read = cursor.getInt(cursor.getColumnIndex("read"));
				team.state = cursor.getInt(cursor.getColumnIndex("state"));
				team.token = cursor.getLong(cursor.getColumnIndex("token"));
				team.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
				team.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
				team.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return team;
	}

	/**
	 * Same rules as getTeamForTeamId, keyed on the local id: null when absent, and the last match
	 * wins if there are several.
	 */
	public TTDTeam getTeamForId(int aId) {
		TTDTeam team = null;
		String sql = "select * from tb_ttd_team where id=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { aId + "" });
			while (cursor.moveToNext()) {
				team = new TTDTeam();
				team.id = cursor.getInt(cursor.getColumnIndex("id"));
				team.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				team.team_name = cursor.getString(cursor.getColumnIndex("team_name"));
				team.username = cursor.getString(cursor.getColumnIndex("username"));
				team.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				team.share_user = cursor.getString(cursor.getColumnIndex("share_user"));
				team.share_group = cursor.getString(cursor.getColumnIndex("share_group"));
				team.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
				team.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				team.read = cursor.getInt(cursor.getColumnIndex("read"));
				team.state = cursor.getInt(cursor.getColumnIndex("state"));
				team.token = cursor.getLong(cursor.getColumnIndex("token"));
				team.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
				team.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
				team.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return team;
	}

	/**
	 * Returns team_id values as strings in cursor order, keeping duplicates; a NULL team_id comes
	 * back as "0" because getInt reads NULL as 0.
	 */
	public List<String> getAllTeamIds(String username) {
		List<String> ret_ids = new ArrayList<String>();
		String sql = "select team_id from tb_ttd_team where username=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				int team_id = cursor.getInt(0);
				String s_id = team_id + "";
				ret_ids.add(s_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return ret_ids;
	}

	/**
	 * True when at least one of the user's rows stores team_id = 0; rows with a NULL team_id do
	 * not match, and getAllDelTeam looks for those instead.
	 */
	public boolean checkNullTeam(String aUsername) {
		boolean iRet = false;
		String sql = "select team_id from tb_ttd_team where username=? and team_id=0";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { aUsername });
			while (cursor.moveToNext()) {
				iRet = true;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return iRet;
	}

	/**
	 * Returns the local ids, as strings, of the user's rows whose team_id is NULL.
	 */
	public List<String> getAllDelTeam(String aUsername) {
		List<String> ret_ids = new ArrayList<String>();
		String sql = "select id from tb_ttd_team where username=? and team_id IS NULL";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { aUsername });
			while (cursor.moveToNext()) {
				int id = cursor.getInt(0);
				String s_id = id + "";
				ret_ids.add(s_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return ret_ids;
	}

	//	 获得用户团队同步时最新团队的修改时间(edit_time)
	public BlJSON getTeamLastTime(String username) {
		// Produces one result row per distinct team_id of the user, holding the largest edit_time
		// in that group. Rows with a NULL team_id form a group of their own, which reads back as
		// team_id 0. A group with no edit_time gives last_time 0 through getLong. For each group a
		// team_ids value and a last_times value are added in that order, so the two keys receive
		// their values in the same group order.
		BlJSON reJson = new BlJSON();
		String sql = "select team_id,max(edit_time) as last_time from tb_ttd_team where username=? GROUP BY team_id";
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				reJson.addJoinAttrib("team_ids", cursor.getInt(cursor.getColumnIndex("team_id")));
				reJson.addJoinAttrib("last_times", cursor.getLong(cursor.getColumnIndex("last_time")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return reJson;
	}

	/**
	 * The caller's object keeps state 3 and read 0 afterwards; any of its other fields not at a
	 * skip value are written too, matched on team.team_id.
	 */
	public void setTeamDel(TTDTeam team) {
		team.state = 3;
		team.read = 0;
		updateTeam(team);
	}

	/**
	 * Builds a bare TTDTeam with only team_id and read assigned; any other field whose TTDTeam
	 * default is not its skip value would be written too, so the result depends on those defaults.
	 */
	public void setTeamRead(int team_id, int read) {
		TTDTeam team = new TTDTeam();
		team.team_id = team_id;
		team.read = read;

		updateTeam(team);
	}

	/**
	 * Works like setTeamRead, but for state; passing -1 leaves state unchanged, because updateTeam
	 * skips it.
	 */
	public void setTeamState(int team_id, int state) {
		TTDTeam team = new TTDTeam();
		team.team_id = team_id;
		team.state = state;

		updateTeam(team);
	}

	/**
	 * Deletes only the user's rows whose id is 46, 47 or 48 and whose team_id is NULL. Failures
	 * are only printed, and unlike the other deletes no event is posted.
	 */
	public void delNullTeam(String aUsername) {
		String sql = "delete from tb_ttd_team where username=? and (id=46 or id=47 or id=48) and team_id is null";
		try {
			db.execSQL(sql, new Object[] { aUsername });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * There is no try/catch, so a database error reaches the caller and the event is not posted;
	 * when no row matched, the event is still posted.
	 */
	public void delTeamForTeamId(String team_id) {
		db.delete("tb_ttd_team", " team_id=?", new String[] { team_id });

		Event evt = new Event();
		evt.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(evt);
	}

	/**
	 * Same behaviour as delTeamForTeamId, keyed on the local id; getAllTeams calls it during its
	 * read loop.
	 */
	public void delTeamForId(String id) {
		db.delete("tb_ttd_team", " id=?", new String[] { id });

		Event evt = new Event();
		evt.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(evt);
	}

	public boolean removeAllTeams(String username) {
		String sql = "delete from tb_ttd_team where username=?";
		db.execSQL(sql, new Object[] { username });

		Event evt = new Event();
		evt.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(evt);
		return true;
	}

	// ============================================= todo ====================================================
	public void addNewTodo(TTDTodo todo) {
		// Writes every field as it stands, including id 0 and null strings, through replace, which
		// first removes any row clashing on a unique or primary key. Unlike addTodo it posts no
		// event, and a failure is only printed.
		try {
			ContentValues values = new ContentValues();
			values.put("id", todo.id);
			values.put("todo_id", todo.todo_id);
			values.put("team_id", todo.team_id);
			values.put("username", todo.username);
			values.put("create_user", todo.create_user);
			values.put("content", todo.content);
			values.put("open_user", todo.open_user);
			values.put("edit_user", todo.edit_user);
			values.put("flag", todo.flag);
			values.put("read", todo.read);
			values.put("state", todo.state);
			values.put("token", todo.token);
			values.put("create_time", todo.create_time);
			values.put("edit_time", todo.edit_time);
			values.put("refresh_time", todo.refresh_time);

			db.replace("tb_ttd_todo", "", values);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setTodo(TTDTodo todo) {
		TTDTodo oldTodo1 = getTodoForId(todo.id);
		TTDTodo oldTodo2 = getTodoForTodoId(todo.todo_id);
		if (oldTodo1 == null && oldTodo2 == null) {
			addTodo(todo);
		} else if (oldTodo2 == null) {
			addTodo(todo);
		} else {
			updateTodo(todo);
		}

		Event evt = new Event();
		evt.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(evt);
	}

	/**
	 * Uses the same insert-or-replace rule as addTeam, but flag, read and state are left out when
	 * -1. content and open_user are written even when empty, because only null is tested. Returns
	 * true when no exception was thrown, and the event is posted either way.
	 */
	public boolean addTodo(TTDTodo todo) {
		boolean ret = false;

		try {
			ContentValues values = new ContentValues();
			if (todo.id != 0)
				values.put("id", todo.id);
			if (todo.todo_id != 0)
				values.put("todo_id", todo.todo_id);
			if (todo.team_id != 0)
				values.put("team_id", todo.team_id);
			if (!Utils.isEmpty(todo.username))
				values.put("username", todo.username);
			if (!Utils.isEmpty(todo.create_user))
				values.put("create_user", todo.create_user);
			if (todo.content != null)
				values.put("content", todo.content);
			if (todo.open_user != null)
				values.put("open_user", todo.open_user);
			if (!Utils.isEmpty(todo.edit_user))
				values.put("edit_user", todo.edit_user);
			if (todo.flag != -1)
				values.put("flag", todo.flag);
			if (todo.read != -1)
				values.put("read", todo.read);
			if (todo.state != -1)
				values.put("state", todo.state);
			if (todo.token != 0)
				values.put("token", todo.token);

			if (todo.create_time != 0)
				values.put("create_time", todo.create_time);
			if (todo.edit_time != 0)
				values.put("edit_time", todo.edit_time);
			if (todo.refresh_time != 0)
				values.put("refresh_time", todo.refresh_time);
			
			if (todo.id == 0 && todo.todo_id == 0) {
				db.insert("tb_ttd_todo", "", values);
			} else {
				if (todo.id == 0) {
					db.replace("tb_ttd_todo", "todo_id", values);

				} else {
					db.replace("tb_ttd_todo", "id", values);
				}
			}

			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		Event evt = new Event();
		evt.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(evt);
		System.out.println("---------------save----------------");
		return ret;
	}

	public boolean updateTodo(TTDTodo todo) {
		boolean ret = true;
		try {
			ContentValues values = new ContentValues();
			if (todo.todo_id != 0)
				values.put("todo_id", todo.todo_id);
			if (todo.team_id != 0)
				values.put("team_id", todo.team_id);
			if (!Utils.isEmpty(todo.username))
				values.put("username", todo.username);
			if (!Utils.isEmpty(todo.create_user))
				values.put("create_user", todo.create_user);
			if (todo.content != null)
				values.put("content", todo.content);
			if (todo.open_user != null)
				values.put("open_user", todo.open_user);
			if (!Utils.isEmpty(todo.edit_user))
				values.put("edit_user", todo.edit_user);
			if (todo.flag != -1)
				values.put("flag", todo.flag);
			if (todo.read != -1)
				values.put("read", todo.read);
			if (todo.state != -1)
				values.put("state", todo.state);
			if (todo.token != 0)
				values.put("token", todo.token);

			if (todo.create_time != 0)
				values.put("create_time", todo.create_time);
			if (todo.edit_time != 0)
				values.put("edit_time", todo.edit_time);
			if (todo.refresh_time != 0)
				values.put("refresh_time", todo.refresh_time);

			// An empty values makes update throw IllegalArgumentException; it is caught, and the
			// call then returns false.
			int iret = db.update("tb_ttd_todo", values, "todo_id=?", new String[] { todo.todo_id + "" });

			if (iret > 0) {
				Event evt = new Event();
				evt.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
				EventBus.getDefault().post(evt);
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Event evt = new Event();
		evt.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(evt);
		return false;
	}

	public List<TTDTodo> getAllTodos(String aUsername, int aTeam_id) {
		List<TTDTodo> todos = new ArrayList<TTDTodo>();

		String sql = "select * from tb_ttd_todo where username=? and team_id=?";
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sql, new String[] { aUsername, aTeam_id + "" });

			TTDTodo todo = null;
			while (cursor.moveToNext()) {
				todo = new TTDTodo();
				todo.id = cursor.getInt(cursor.getColumnIndex("id"));
				todo.todo_id = cursor.getInt(cursor.getColumnIndex("todo_id"));
				todo.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				todo.username = cursor.getString(cursor.getColumnIndex("username"));
				todo.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				todo.content = cursor.getString(cursor.getColumnIndex("content"));
				todo.open_user = cursor.getString(cursor.getColumnIndex("open_user"));
				todo.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
				todo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				todo.read = cursor.getInt(cursor.getColumnIndex("read"));
				todo.state = cursor.getInt(cursor.getColumnIndex("state"));
				todo.token = cursor.getLong(cursor.getColumnIndex("token"));
				todo.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
				todo.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
				todo.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));

				if (todo.flag != 3 || (todo.flag == 1 && todo.todo_id == 0)) {
					if (todo.todo_id == 0 && todo.flag != 1) {
						String s_id = todo.id + "";
						delTodoForId(s_id);
					} else {
						todos.add(todo);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		System.out.println("---------------get----------------");
		return todos;
	}

	public boolean checkNullTodo(String aUsername) {
		boolean iRet = false;
		String sql = "select id,todo_id from tb_ttd_todo where username=? and flag=0";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { aUsername });
			while (cursor.moveToNext()) {
				String _id = cursor.getString(cursor.getColumnIndex("id"));
				String _todo_id = cursor.getString(cursor.getColumnIndex("todo_id"));
				if (_todo_id == null) {
					System.out.println("---------id:" + _id);
					System.out.println("---------todo_id:" + _todo_id);
					delTodoForId(_id);
				}
			}
			if (cursor.moveToFirst()) {
				iRet = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return iRet;
	}

	/**
	 * Picks the user's rows with flag 1, 2, 3 or 6 (21 and 22 are not included, unlike in the team
	 * query). content passes through Utils.UrlEncode, so writing these objects back through
	 * addTodo or updateTodo would store the encoded text.
	 */
	public List<TTDTodo> getAllTodosForEdit(String aUsername) {
		List<TTDTodo> todos = new ArrayList<TTDTodo>();

		String sql = "select * from tb_ttd_todo where username=? and (flag=1 or flag=2 or flag=3 or flag=6)";
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sql, new String[] { aUsername });

			TTDTodo todo = null;
			while (cursor.moveToNext()) {
				todo = new TTDTodo();
				todo.id = cursor.getInt(cursor.getColumnIndex("id"));
				todo.todo_id = cursor.getInt(cursor.getColumnIndex("todo_id"));
				todo.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				todo.username = cursor.getString(cursor.getColumnIndex("username"));
				todo.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				todo.content = Utils.UrlEncode(cursor.getString(cursor.getColumnIndex("content")));
				todo.open_user = cursor.getString(cursor.getColumnIndex("open_user"));
				todo.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
				todo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				todo.read = cursor.getInt(cursor.getColumnIndex("read"));
				todo.state = cursor.getInt(cursor.getColumnIndex("state"));
				todo.token = cursor.getLong(cursor.getColumnIndex("token"));
				todo.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
				todo.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
				todo.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));

				if (todo.todo_id != 0) {
					todos.add(todo);
				} else {
					if (todo.flag == 1)
						todos.add(todo);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return todos;
	}

	public TTDTodo getNewTodo(String aUsername, int aTeam_id) {
		TTDTodo todo = null;
		String sql = "select * from tb_ttd_todo where username=? and team_id=? and state <> 1 ORDER BY edit_time DESC LIMIT 1";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { aUsername, aTeam_id + "" });

			// if rather than while: only the single row that ORDER BY and LIMIT 1 leave is read.
			if (cursor.moveToNext()) {
				todo = new TTDTodo();
				todo.id = cursor.getInt(cursor.getColumnIndex("id"));
				todo.todo_id = cursor.getInt(cursor.getColumnIndex("todo_id"));
				todo.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				todo.username = cursor.getString(cursor.getColumnIndex("username"));
				todo.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				todo.content = cursor.getString(cursor.getColumnIndex("content"));
				todo.open_user = cursor.getString(cursor.getColumnIndex("open_user"));
				todo.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
				todo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				todo.read = cursor.getInt(cursor.getColumnIndex("read"));
				todo.state = cursor.getInt(cursor.getColumnIndex("state"));
				todo.token = cursor.getLong(cursor.getColumnIndex("token"));
				todo.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
				todo.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
				todo.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return todo;
	}

	/**
	 * Null when no row has this id; with several matches only the first row the cursor yields is
	 * read.
	 */
	public TTDTodo getTodoForId(int aId) {
		TTDTodo todo = null;
		String sql = "select * from tb_ttd_todo where id=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { aId + "" });

			if (cursor.moveToNext()) {
				todo = new TTDTodo();
				todo.id = cursor.getInt(cursor.getColumnIndex("id"));
				todo.todo_id = cursor.getInt(cursor.getColumnIndex("todo_id"));
				todo.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				todo.username = cursor.getString(cursor.getColumnIndex("username"));
				todo.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				todo.content = cursor.getString(cursor.getColumnIndex("content"));
				todo.open_user = cursor.getString(cursor.getColumnIndex("open_user"));
				todo.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
				todo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				todo.read = cursor.getInt(cursor.getColumnIndex("read"));
				todo.state = cursor.getInt(cursor.getColumnIndex("state"));
				todo.token = cursor.getLong(cursor.getColumnIndex("token"));
				todo.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
				todo.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
				todo.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return todo;
	}

	public TTDTodo getTodoForTodoId(int aTodo_id) {
		TTDTodo todo = null;
		String sql = "select * from tb_ttd_todo where todo_id=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { aTodo_id + "" });

			if (cursor.moveToNext()) {
				todo = new TTDTodo();
				todo.id = cursor.getInt(cursor.getColumnIndex("id"));
				todo.todo_id = cursor.getInt(cursor.getColumnIndex("todo_id"));
				todo.team_id = cursor.getInt(cursor.getColumnIndex("team_id"));
				todo.username = cursor.getString(cursor.getColumnIndex("username"));
				todo.create_user = cursor.getString(cursor.getColumnIndex("create_user"));
				todo.content = cursor.getString(cursor.getColumnIndex("content"));
				todo.open_user = cursor.getString(cursor.getColumnIndex("open_user"));
				todo.edit_user = cursor.getString(cursor.getColumnIndex("edit_user"));
				todo.flag = cursor.getInt(cursor.getColumnIndex("flag"));
				todo.read = cursor.getInt(cursor.getColumnIndex("read"));
				todo.state = cursor.getInt(cursor.getColumnIndex("state"));
				todo.token = cursor.getLong(cursor.getColumnIndex("token"));
				todo.create_time = cursor.getLong(cursor.getColumnIndex("create_time"));
				todo.edit_time = cursor.getLong(cursor.getColumnIndex("edit_time"));
				todo.refresh_time = cursor.getLong(cursor.getColumnIndex("refresh_time"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return todo;
	}

	public List<String> getAllTodoIds(String username) {
		List<String> ret_ids = new ArrayList<String>();
		String sql = "select todo_id from tb_ttd_todo where username=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				int todo_id = cursor.getInt(0);
				String s_id = todo_id + "";
				ret_ids.add(s_id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return ret_ids;
	}

	public boolean todoNotRead(String username, int team_id) {
		boolean boo = false;
		String sql = "select todo_id from tb_ttd_todo where username=? and team_id=? and (read ISNULL OR read <>1) LIMIT 1";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { username, team_id + "" });
			while (cursor.moveToNext()) {
				boo = true;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return boo;
	}

	//	 获得用户团队todo同步时最新的修改时间(edit_time)
	public BlJSON getTodoLastTime(String username) {
		BlJSON reJson = new BlJSON();
		String sql = "select team_id,max(edit_time) as last_time from tb_ttd_todo where username=? GROUP BY team_id";
		Cursor cursor = null;

		try {
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				reJson.addJoinAttrib("team_ids", cursor.getInt(cursor.getColumnIndex("team_id")));
				reJson.addJoinAttrib("last_times", cursor.getLong(cursor.getColumnIndex("last_time")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return reJson;
	}

	public boolean setTodoRead(int todo_id, int read) {
		TTDTodo todo = new TTDTodo();
		todo.todo_id = todo_id;
		todo.read = read;

		return updateTodo(todo);
	}

	public void setTodoDel(TTDTodo todo) {
		todo.state = 3;
		todo.read = 0;
		updateTodo(todo);
	}

	/**
	 * A database error is printed and the event is still posted, unlike in delTeamForId, where the
	 * error propagates.
	 */
	public void delTodoForId(String id) {
		try {
			db.delete("tb_ttd_todo", " id=?", new String[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		}

		Event evt = new Event();
		evt.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(evt);
	}

	public void delTodoForTodoId(String todo_id) {
		try {
			db.delete("tb_ttd_todo", " todo_id=?", new String[] { todo_id });
		} catch (Exception e) {
			e.printStackTrace();
		}

		Event evt = new Event();
		evt.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(evt);
	}

	public boolean removeAllTodosForTeamId(String username, int team_id) {
		try {
			db.delete("tb_ttd_todo", " username=? and team_id=?", new String[] { username, team_id + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}

		Event evt = new Event();
		evt.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(evt);
		return true;
	}

	public boolean removeAllTodos(String username) {
		try {
			String sql = "delete from tb_ttd_todo where username=?";
			db.execSQL(sql, new Object[] { username });
		} catch (Exception e) {
			e.printStackTrace();
		}

		Event evt = new Event();
		evt.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(evt);
		return true;
	}

}
