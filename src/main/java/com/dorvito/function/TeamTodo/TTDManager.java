package com.dorvito.function.TeamTodo;

import android.text.TextUtils;

import com.dorvito.blcomm.BlCommObj;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.Const;
import com.dorvito.function.abo.AboDAO;
import com.dorvito.function.abo.AboItem;
import com.dorvito.function.chat.model.Room;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.UserManager;
import com.dorvito.main.model.Event;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.xmpp.XmppConnection;
import com.dorvito.xmpp.XmppUtil;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TTDManager {
	/**
	 * Shared instance, created on first getInstance call; it is public, so other code can read or
	 * overwrite it directly.
	 */
	public static TTDManager mInstance = null;

	/**
	 * Tests for null, locks, then tests again, so two threads that both pass the first test still
	 * create only one instance between them.
	 */
	public static TTDManager getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance=new TTDManager();
				}
			}
		}
		return mInstance;
	}

	

	/**
	 * Runs on the caller's thread and makes one blocking POST per pending team, in the order
	 * getAllTeamsForEdit returns them.
	 */
	public void synTeamEdit() {
		List<TTDTeam> teams = TTDDao.getInstance().getAllTeamsForEdit(DorvitoService.USER_NAME);
		if (teams.size() > 0) {
			Const.isSyning = true;
			for (int i = 0; i < teams.size(); i++) {
				TTDTeam team = teams.get(i);
				BlJSON blJson = team.toBlJSON();
				String type = "SetTeam";
				// Picks the action from the pending flag: 1 AddTeam, 2 EditTeam, 3 DelTeam, 21
				// EditShareUser, 22 EditShareGroup; any other flag sends SetTeam. For example,
				// flag 21 sends type=EditShareUser.
				switch (team.flag) {
					case 1:
						type = "AddTeam";
						break;
					case 2:
						type = "EditTeam";
						break;
					case 3:
						type = "DelTeam";
						break;
					case 21:
						type = "EditShareUser";
						break;
					case 22:
						type = "EditShareGroup";
						break;
					default:
						break;
				}
				// The JSON is appended to the form body as produced by a second toBlJSON call, not
				// taken from blJson.
				String s = HttpRequest.sendPost("http://app.teamsync.example:9090/plugins/SyncPlugin/teamtodo", "type=" + type + "&jsonStr=" + team.toBlJSON().toString());
				// An empty reply ends the whole pass, so teams after this one are not sent this
				// time and keep their stored flags.
				if (TextUtils.isEmpty(s)) { //判断网络是否正常
					Const.isSyning = false;
					return;
				}
				BlJSON reJson = new BlJSON(s);
				if (blJson != null && reJson.getBoolean("result")) {
					String ActionType = reJson.getStr("ActionType");
					// Only a non-zero team_id from the reply replaces the local one; a reply of 0
					// leaves the current value.
					if (reJson.getInt("team_id") != 0)
						team.team_id = reJson.getInt("team_id");
					team.team_name = reJson.getStr("team_name");
					team.username = DorvitoService.USER_NAME;
					team.create_user = reJson.getStr("create_user");
					team.edit_user = reJson.getStr("edit_user");
					// read becomes 1 for AddTeam and EditTeam replies and -1 for every other
					// action.
					if (ActionType.equals("AddTeam") || ActionType.equals("EditTeam"))
						team.read = 1;
					else
						team.read = -1;
					// The in-memory flag is cleared before the row is stored again, so a stored
					// copy carries flag 0.
					team.flag = 0;
					team.state = reJson.getInt("state");
					team.create_time = reJson.getLong("create_time");
					team.edit_time = reJson.getLong("edit_time");
					team.refresh_time = reJson.getLong("refresh_time");
					if (ActionType.equals("DelTeam")) {
						TTDDao.getInstance().delTeamForTeamId(team.team_id + "");
						TTDDao.getInstance().removeAllTodosForTeamId(DorvitoService.USER_NAME, team.team_id);
					} else {
						// Otherwise the row is replaced: deleted by its local id, then re-added
						// with the server's fields. With team_id still 0 nothing is stored, so the
						// stored row keeps its old flag.
						if (team.team_id != 0) {
							TTDDao.getInstance().delTeamForId(team.id + "");
							TTDDao.getInstance().addTeam(team);
						}
					}
					// isSyning is cleared here when the last team in the list succeeds and after the
					// loop otherwise; an empty reply clears it and returns early, and the remaining
					// teams keep their flag.
					if(i==teams.size()-1)
						Const.isSyning=false;
				}
			}
			Const.isSyning = false;
		}
	}


	/**
	 * Sends one XMPP BLCOMM command per item pending deletion, carrying its username and abo_id.
	 * The local row is removed by its local id only when the reply's result is true; failed items
	 * stay for the next call.
	 */
	public void synDel() {
		List<AboItem> Abos = AboDAO.getInstance().findAbosForDel();
		if (Abos.size() > 0) {
			Const.isSyning = true;
			for (int i = 0; i < Abos.size(); i++) {
				AboItem abo = Abos.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("username", abo.username);
				blCommObj.addAttribute("id", abo.abo_id);
				BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_DEL_ABO12", blCommObj.toString());
				if (obj != null && obj.getBoolean("result")) {
					AboDAO.getInstance().delAboForId(abo.id);
				}
			}
			// As in the edit syncs, isSyning is always cleared here after the loop.
			Const.isSyning = false;
		}
	}

	/**
	 * Incremental download: getTeamLastTime supplies the team_ids and last_times strings sent as
	 * query parameters. Returns true when teams were added, updated or removed locally, false on
	 * an empty reply or when nothing changed.
	 */
	public boolean getTTDTeams(String username){
		boolean result = false;
		BlJSON blJson=TTDDao.getInstance().getTeamLastTime(username);
		String s = HttpRequest.sendGet("http://app.teamsync.example:9090/plugins/SyncPlugin/teamtodo", "type=getAllTeams&username=" + username+"&team_ids="+blJson.getStr("team_ids")+"&last_times="+blJson.getStr("last_times"));
		if (TextUtils.isEmpty(s)) { //判断网络是否正常
			return result;
		}
		BlJSON obj = new BlJSON(s);
		if (obj != null) {
		if (obj.getBoolean("result")) {
			// The reply carries parallel lists read at the same index i, so index 2 of team_ids,
			// team_names, states and the time lists together describe the third team.
			List<String> team_id_list=obj.getList("team_ids");
			if(team_id_list.size()>0) {
				for (int i=0;i<team_id_list.size();i++) {
					TTDTeam info=new TTDTeam();
					info.team_id=obj.getInt("team_ids",i);
					info.team_name=obj.getStr("team_names",i);
					info.username=username;
					info.create_user=obj.getStr("create_users",i);
					info.share_user=obj.getStr("share_users",i);
					info.share_group=obj.getStr("share_groups",i);
					info.state=obj.getInt("states",i);
					info.edit_user=obj.getStr("edit_users",i);
					info.create_time=obj.getLong("create_times",i);
					info.edit_time=obj.getLong("edit_times",i);
					info.refresh_time=obj.getLong("refresh_times",i);
					// Upserts by server team_id: insert when no local row has it, update
					// otherwise.
					if (TTDDao.getInstance().getTeamForTeamId(info.team_id) == null)
						TTDDao.getInstance().addTeam(info);
					else TTDDao.getInstance().updateTeam(info);
					// share_user is a comma-separated list; each shared user, the creator and the
					// last editor are fetched from the server if not already known.
					if (info.share_user != null && !Utils.isEmpty(info.share_user)) {
						String[] userArr = info.share_user.split(",");
						for (int j = 0; j < userArr.length; j++)
							UserManager.getInstance().getUserFromSevIfNo(userArr[j]);
					}
					UserManager.getInstance().getUserFromSevIfNo(info.create_user);
					UserManager.getInstance().getUserFromSevIfNo(info.edit_user);
				}
				result=true;
			}
			// all_ids lists the server's current team ids; Utils.getDeletedID compares them with
			// the local ids, and each id it returns is deleted one by one.
			List<String> all_id_list=obj.getList("all_ids");
			if(all_id_list.size()>0) {
				List<String> delsArr = Utils.getDeletedID(TTDDao.getInstance().getAllTeamIds(username), all_id_list);
				if (delsArr.size() > 0) {
					for (int i = 0; i < delsArr.size(); i++) {
						TTDDao.getInstance().delTeamForTeamId(delsArr.get(i));
					}
					result = true;
				}
			}else{
				// An empty all_ids removes every team of this user but leaves result unchanged.
				TTDDao.getInstance().removeAllTeams(username);
			}
		}
		// A result string of "no" clears the user's teams; the return is true only if any existed
		// beforehand, and false otherwise.
		if(obj.getStr("result").equals("no")){
			if(TTDDao.getInstance().getAllTeamIds(username).size()>0) {
				TTDDao.getInstance().removeAllTeams(username);
				result = true;
			}
			else
				result = false;
		}
	}
		return result;
	}

	
	
	/**
	 * Sends OpenTeam in the background and posts an update event on success; an empty or failed
	 * reply is silent and exceptions are only printed.
	 */
	public void openTeam(final String username, final int team_id) {
		Thread needThread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					BlJSON blJson = new BlJSON();
					blJson.addAttribute("username", username);
					blJson.addAttribute("team_id", team_id);
					String s = HttpRequest.sendPost("http://app.teamsync.example:9090/plugins/SyncPlugin/teamtodo", "type=OpenTeam&jsonStr=" + blJson.toString());
					if (!TextUtils.isEmpty(s)) {
						BlJSON obj = new BlJSON(s);
						if (obj != null && obj.getBoolean("result")) {
							Event event = new Event();
							event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
							EventBus.getDefault().post(event);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ThreadManager.getLongPool().execute(needThread);
	}


	public void setTeamReaded(final String username, final int team_id) {
		Thread needThread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					BlJSON blJson = new BlJSON();
					blJson.addAttribute("username", username);
					blJson.addAttribute("team_id", team_id);
					String s = HttpRequest.sendPost("http://app.teamsync.example:9090/plugins/SyncPlugin/teamtodo", "type=SetTeamReaded&jsonStr=" + blJson.toString());
					if (!TextUtils.isEmpty(s)) {
						BlJSON obj = new BlJSON(s);
						if (obj != null && obj.getBoolean("result")) {
							TTDDao.getInstance().delTeamForTeamId(team_id + "");
							TTDDao.getInstance().removeAllTodosForTeamId(DorvitoService.USER_NAME, team_id);
							Event event = new Event();
							event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
							EventBus.getDefault().post(event);
						} else {
							ToastUtil.toast(Utils.getAppString("toast_network_anomaly"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ThreadManager.getLongPool().execute(needThread);
	}

	public void pushToTeam(BlJSON blJson) {
		String ActionType = blJson.getStr("ActionType");
		String Sender = blJson.getStr("Sender");

		TTDTeam info = new TTDTeam();
		info.team_id = blJson.getInt("team_id");
		info.team_name = blJson.getStr("team_name");
		info.username = DorvitoService.USER_NAME;
		info.create_user = blJson.getStr("create_user");
		info.share_user = blJson.getStr("share_user");
		info.share_group = blJson.getStr("share_group");
		info.state = blJson.getInt("state");
		info.edit_user = blJson.getStr("edit_user");
		info.create_time = blJson.getLong("create_time");
		info.edit_time = blJson.getLong("edit_time");
		info.refresh_time = blJson.getLong("refresh_time");
		if (ActionType.equals("DelTeam")) {
			if (DorvitoService.USER_NAME.equals(Sender)){
				TTDDao.getInstance().delTeamForTeamId(info.team_id + "");
				TTDDao.getInstance().removeAllTodosForTeamId(DorvitoService.USER_NAME, info.team_id);
			}
			else
				TTDDao.getInstance().setTeamDel(info);
		} else {
			// Every action other than DelTeam goes through updateTeam.
			TTDDao.getInstance().updateTeam(info);
		}
		if(!DorvitoService.USER_NAME.equals(Sender)){
			if(ActionType.equals("EditShareUser")) {
				// Exact name match after splitting on commas; with share_user "u1,u2" and current
				// user u2, the download runs.
				if (Arrays.asList(info.share_user.split(",")).contains(DorvitoService.USER_NAME)) {
					getTTDTeams(DorvitoService.USER_NAME);
					getTTDTodos(DorvitoService.USER_NAME);
				} else {
					TTDDao.getInstance().delTeamForTeamId(info.team_id + "");
					TTDDao.getInstance().removeAllTodosForTeamId(DorvitoService.USER_NAME, info.team_id);
				}
			}
			if(ActionType.equals("EditShareGroup")) {
				// isHas becomes true when any shared group name equals the roomName of any room
				// from getAllRooms; a null or empty share_group leaves it false, which removes the
				// team.
				boolean isHas=false;
				if (info.share_group != null && !info.share_group.isEmpty()) {
					String[] groupArr = info.share_group.split(",");
					List<Room> allRoom = XmppConnection.getInstance().getAllRooms();
					for (int m = 0; m < groupArr.length; m++) {
						for (int n = 0; n < allRoom.size(); n++) {
							if (groupArr[m].equals(allRoom.get(n).roomName))
								isHas = true;
						}
					}
				}
				if(isHas) {
					getTTDTeams(DorvitoService.USER_NAME);
					getTTDTodos(DorvitoService.USER_NAME);
				}else{
					TTDDao.getInstance().delTeamForTeamId(info.team_id + "");
					TTDDao.getInstance().removeAllTodosForTeamId(DorvitoService.USER_NAME, info.team_id);
				}
			}
		}
		// After the store is updated, referenced users are resolved and the raw push JSON goes out
		// as the event's data.
		if (info.share_user != null && !Utils.isEmpty(info.share_user)) {
			String[] userArr = info.share_user.split(",");
			for (int j = 0; j < userArr.length; j++)
				UserManager.getInstance().getUserFromSevIfNo(userArr[j]);
		}
		UserManager.getInstance().getUserFromSevIfNo(info.create_user);
		UserManager.getInstance().getUserFromSevIfNo(info.edit_user);
		Event event = new Event();
		event.data = blJson.toString();
		event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(event);

	}

	public void synTodoEdit() {
		List<TTDTodo> todos = TTDDao.getInstance().getAllTodosForEdit(DorvitoService.USER_NAME);
		if (todos.size() > 0) {
			Const.isSyning = true;
			for (int i = 0; i < todos.size(); i++) {
				TTDTodo todo = todos.get(i);
				BlJSON blJson = todo.toBlJSON();
				String type = "SetTodo";
				switch (todo.flag) {
					case 1:
						type = "AddTodo";
						break;
					case 2:
						type = "EditTodo";
						// open_user is cleared after blJson was built but before the second
						// toBlJSON call that forms the request, so only the request sees the
						// cleared value.
						todo.open_user=null;
						break;
					case 3:
						type = "DelTodo";
						break;
					case 6:
						type = "FinishTodo";
						break;
					default:
						break;
				}
				String s = HttpRequest.sendPost("http://app.teamsync.example:9090/plugins/SyncPlugin/teamtodo", "type=" + type + "&jsonStr=" + todo.toBlJSON().toString());
				if (TextUtils.isEmpty(s)) { //判断网络是否正常
					Const.isSyning = false;
					return;
				}
				BlJSON reJson = new BlJSON(s);
				if (blJson != null && reJson.getBoolean("result")) {
					String ActionType = reJson.getStr("ActionType");
					if (reJson.getInt("todo_id") != 0)
						todo.todo_id = reJson.getInt("todo_id");
					todo.team_id = reJson.getInt("team_id");
					todo.create_user = reJson.getStr("create_user");
					todo.username = DorvitoService.USER_NAME;
					todo.content = reJson.getStr("content");
					todo.open_user = reJson.getStr("open_user");
					todo.edit_user = reJson.getStr("edit_user");
					// Unlike teams, read is taken from the server's reply rather than derived from
					// the action.
					todo.read = reJson.getInt("read");
					todo.flag = 0;
					todo.state = reJson.getInt("state");
					todo.create_time = reJson.getLong("create_time");
					todo.edit_time = reJson.getLong("edit_time");
					todo.refresh_time = reJson.getLong("refresh_time");
					if (ActionType.equals("DelTodo")) {
						TTDDao.getInstance().delTodoForTodoId(todo.todo_id + "");
					} else {
						if (todo.todo_id != 0) {
							TTDDao.getInstance().delTodoForId(todo.id + "");
							TTDDao.getInstance().addTodo(todo);
						}
					}
					// After a confirmed add or edit, closeTodo is queued on the pool, so it
					// finishes after this loop has moved on.
					if(ActionType.equals("AddTodo")||ActionType.equals("EditTodo"))
						getInstance().closeTodo(DorvitoService.USER_NAME, todo.todo_id);
					if(i==todos.size()-1)
						Const.isSyning=false;
				}
			}
			Const.isSyning = false;
		}
	}

	public boolean getTTDTodos(String username){
		boolean result = false;
		BlJSON blJson=TTDDao.getInstance().getTodoLastTime(username);
		String s = HttpRequest.sendGet("http://app.teamsync.example:9090/plugins/SyncPlugin/teamtodo", "type=getAllTodos&username=" + username+"&team_ids="+blJson.getStr("team_ids")+"&last_times="+blJson.getStr("last_times"));
		if (TextUtils.isEmpty(s)) { //判断网络是否正常
			return result;
		}
		BlJSON obj = new BlJSON(s);
		if (obj != null) {
		if (obj.getBoolean("result")) {
			List<String> todo_id_list=obj.getList("todo_ids");
			if(todo_id_list.size()>0) {
				for (int i=0;i<todo_id_list.size();i++) {
					TTDTodo info=new TTDTodo();
					info.todo_id=obj.getInt("todo_ids",i);
					info.team_id=obj.getInt("team_ids",i);
					info.create_user=obj.getStr("create_users",i);
					info.username=username;
					info.content=obj.getStr("contents",i);
					info.open_user=obj.getStr("open_users",i);
					info.edit_user=obj.getStr("edit_users",i);
					info.state=obj.getInt("states",i);
					info.read=obj.getInt("reads",i);
					info.create_time=obj.getLong("create_times",i);
					info.edit_time=obj.getLong("edit_times",i);
					info.refresh_time=obj.getLong("refresh_times",i);
					if (TTDDao.getInstance().getTodoForTodoId(info.todo_id) == null)
						TTDDao.getInstance().addTodo(info);
					else TTDDao.getInstance().updateTodo(info);
					// open_user is comma-separated; each listed user, the creator and the editor
					// are fetched if not already known.
					if (info.open_user != null && !Utils.isEmpty(info.open_user)) {
						String[] userArr = info.open_user.split(",");
						for (int j = 0; j < userArr.length; j++)
							UserManager.getInstance().getUserFromSevIfNo(userArr[j]);
					}
					UserManager.getInstance().getUserFromSevIfNo(info.create_user);
					UserManager.getInstance().getUserFromSevIfNo(info.edit_user);
				}
				result=true;
			}
			List<String> all_id_list=obj.getList("all_ids");
			if(all_id_list.size()>0) {
				List<String> delsArr = Utils.getDeletedID(TTDDao.getInstance().getAllTodoIds(username), all_id_list);
				if (delsArr.size() > 0) {
					for (int i = 0; i < delsArr.size(); i++)
						TTDDao.getInstance().delTodoForTodoId(delsArr.get(i));
					result = true;
				}
			}else{
				TTDDao.getInstance().removeAllTodos(username);
			}
		}
		if(obj.getStr("result").equals("no")){
			if(TTDDao.getInstance().getAllTodoIds(username).size()>0) {
				TTDDao.getInstance().removeAllTodos(username);
				result = true;
			}
			else
				result = false;
		}
	}
		return result;
	}

	public void pushToTodo(BlJSON blJson) {
		String ActionType = blJson.getStr("ActionType");
		String Sender = blJson.getStr("Sender");

		TTDTodo info = new TTDTodo();
		info.todo_id = blJson.getInt("todo_id");
		info.team_id = blJson.getInt("team_id");
		info.create_user = blJson.getStr("create_user");
		info.username = DorvitoService.USER_NAME;
		info.content = blJson.getStr("content");
		info.open_user = blJson.getStr("open_user");
		info.edit_user = blJson.getStr("edit_user");
		info.create_time = blJson.getLong("create_time");
		info.edit_time = blJson.getLong("edit_time");
		info.refresh_time = blJson.getLong("refresh_time");
		// state is read only for FinishTodo; for other actions it keeps whatever a new TTDTodo
		// starts with.
		if (ActionType.equals("FinishTodo"))
			info.state = blJson.getInt("state");
		info.read = blJson.getInt("read");
		// A delete sent by the current user removes the row; a delete from anyone else goes to
		// setTodoDel with the pushed fields.
		if (ActionType.equals("DelTodo")) {
			if (DorvitoService.USER_NAME.equals(Sender))
				TTDDao.getInstance().delTodoForTodoId(info.todo_id + "");
			else
				TTDDao.getInstance().setTodoDel(info);
		} else {
			// Only an AddTodo from another user is upserted; the user's own adds and every other
			// action go through updateTodo.
			if (ActionType.equals("AddTodo") && !DorvitoService.USER_NAME.equals(Sender)) {
				if (TTDDao.getInstance().getTodoForTodoId(info.todo_id) == null)
					TTDDao.getInstance().addTodo(info);
				else TTDDao.getInstance().updateTodo(info);
			} else {
				TTDDao.getInstance().updateTodo(info);
			}
		}
		if (info.open_user != null && !Utils.isEmpty(info.open_user)) {
			String[] userArr = info.open_user.split(",");
			for (int j = 0; j < userArr.length; j++)
				UserManager.getInstance().getUserFromSevIfNo(userArr[j]);
		}
		UserManager.getInstance().getUserFromSevIfNo(info.create_user);
		UserManager.getInstance().getUserFromSevIfNo(info.edit_user);
		Event event = new Event();
		event.data = blJson.toString();
		event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
		EventBus.getDefault().post(event);
	}

	/**
	 * Sends OpenTodo in the background and posts an update event on success; failures are silent
	 * and exceptions are only printed.
	 */
	public void openTodo(final String username, final int todo_id) {
		Thread needThread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					BlJSON blJson = new BlJSON();
					blJson.addAttribute("username", username);
					blJson.addAttribute("todo_id", todo_id);
					String s = HttpRequest.sendPost("http://app.teamsync.example:9090/plugins/SyncPlugin/teamtodo", "type=OpenTodo&jsonStr=" + blJson.toString());
					if (!TextUtils.isEmpty(s)) {
						BlJSON obj = new BlJSON(s);
						if (obj != null && obj.getBoolean("result")) {
							Event event = new Event();
							event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
							EventBus.getDefault().post(event);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ThreadManager.getLongPool().execute(needThread);
	}


	public void setTodoReaded(final String username, final int todo_id) {
		Thread needThread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					BlJSON blJson = new BlJSON();
					blJson.addAttribute("username", username);
					blJson.addAttribute("todo_id", todo_id);
					String s = HttpRequest.sendPost("http://app.teamsync.example:9090/plugins/SyncPlugin/teamtodo", "type=SetTodoReaded&jsonStr=" + blJson.toString());
					if (!TextUtils.isEmpty(s)) {
						BlJSON obj = new BlJSON(s);
						if (obj != null && obj.getBoolean("result")) {
							TTDDao.getInstance().delTodoForTodoId(todo_id + "");
							Event event = new Event();
							event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
							EventBus.getDefault().post(event);
						} else {
							ToastUtil.toast(Utils.getAppString("toast_network_anomaly"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ThreadManager.getLongPool().execute(needThread);
	}

	/**
	 * Queued by synTodoEdit after each confirmed add or edit; on success it posts the update
	 * event, and failures are silent.
	 */
	public void closeTodo(final String username, final int todo_id) {
		Thread needThread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					BlJSON blJson = new BlJSON();
					blJson.addAttribute("username", username);
					blJson.addAttribute("todo_id", todo_id);
					String s = HttpRequest.sendPost("http://app.teamsync.example:9090/plugins/SyncPlugin/teamtodo", "type=CloseTodo&jsonStr=" + blJson.toString());
					if (!TextUtils.isEmpty(s)) {
						BlJSON obj = new BlJSON(s);
						if (obj != null && obj.getBoolean("result")) {
							Event event = new Event();
							event.action = Const.TTD_UPDATE_TEAMTODO_ACTION;
							EventBus.getDefault().post(event);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		ThreadManager.getLongPool().execute(needThread);
	}
}
