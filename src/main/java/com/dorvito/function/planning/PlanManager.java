package com.dorvito.function.planning;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvito.blcomm.BlCommObj;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.Const;
import com.dorvito.http.HttpRequest;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.xmpp.XmppUtil;

import java.util.List;

/**
 * 数据逻辑处理类
 */
public class PlanManager {

	public static PlanManager mInstance = null;

	public static synchronized PlanManager getInstance() {
		if (mInstance == null) {
			mInstance = new PlanManager();
		}
		return mInstance;
	}

	/**
	 * An empty HTTP reply ends the loop at once and lowers isSyning, leaving this and later rows
	 * at flag 1 for the next run. On success the server's id and times are stored and the flag
	 * becomes 0, so findtodosForAdd no longer returns the row.
	 */
	public void synAdd() {
		List<PlanItem> todos = PlanDAO.getInstance().findtodosForAdd();
		if(todos.size()>0){
			Const.isSyning = true;
			for(int i=0;i<todos.size();i++){
				PlanItem todo = todos.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("username", todo.username);
				blCommObj.addAttribute("content", todo.content);
				blCommObj.addAttribute("token", todo.token);			
				String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/plan","type=set&jsonStr="+Uri.encode(blCommObj.toString()));	
				if(TextUtils.isEmpty(s)){
					Const.isSyning = false;
					return;
				}
				BlJSON obj = new BlJSON(s);
				if(obj!=null){
					if(obj.getBoolean("result")){
						todo.todo_id = obj.getString("id");
						todo.createTime = obj.getString("createTime");
						todo.time = obj.getString("time");
						todo.flag = 0;
						PlanDAO.getInstance().updatetodoForId(todo);
						Intent intent = new Intent("com.dorvito.action.PLAN");
						Utils.getContext().sendBroadcast(intent,Utils.getPackegeName());				
					}else{
						/*把flag设为1表示其新增失败，进入下个循环继续尝试*/
						PlanDAO.getInstance().updateFlagForID(todo.id, 1);
					}
				}
			}
			Const.isSyning = false;
		}
	}	
	
	/**
	 * Same flow as synAdd, but sends the server id with the new content; success stores the server
	 * time and flag 0.
	 */
	public void synEdit() {
		List<PlanItem> todos = PlanDAO.getInstance().findtodosForEdit();
		if(todos.size()>0){
			Const.isSyning = true;
			for(int i=0;i<todos.size();i++){
				PlanItem todo = todos.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("id", todo.todo_id);
				blCommObj.addAttribute("content", todo.content);
				String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/plan","type=set&jsonStr="+Uri.encode(blCommObj.toString()));	
				if(TextUtils.isEmpty(s)){
					Const.isSyning = false;
					return;
				}
				BlJSON obj = new BlJSON(s);
				if(obj!=null){
					if(obj.getBoolean("result")){
						todo.time = obj.getString("time");
						todo.flag = 0;
						PlanDAO.getInstance().updatetodoForId(todo);
						Intent intent = new Intent("com.dorvito.action.PLAN");
						Utils.getContext().sendBroadcast(intent,Utils.getPackegeName());				
					}else{
						/*把flag设为2表示其修改失败，进入下个循环继续尝试*/
						PlanDAO.getInstance().updateFlagForID(todo.id, 2);
					}
				}
			}
			Const.isSyning = false;
		}
	}

	/**
	 * Goes over XMPP instead of HTTP and does not stop on failure: a null reply or a false result
	 * leaves the row at flag 3 to be retried.
	 */
	public void synDel(){
		List<PlanItem> todos = PlanDAO.getInstance().findtodosForDel();
		if(todos.size()>0){
			Const.isSyning = true;
			for(int i=0;i<todos.size();i++){
				PlanItem todo = todos.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("username", todo.username);
				blCommObj.addAttribute("id", todo.todo_id);
				BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_DEL_TODO", blCommObj.toString());
				if(obj!=null){
					if(obj.getBoolean("result")){
						PlanDAO.getInstance().deltodoForId(todo.id);
					}
				}
			}
			Const.isSyning = false;
		}
	}
	
	/**
	 * Asks the server for changes since the newest local time and returns true when the table
	 * changed. ids, times, createTimes and contents are split on Const.MARK into parallel arrays,
	 * so entry i of each belongs to one to-do; with two ids, the other three fields must also hold
	 * two entries.
	 */
	@SuppressWarnings("unused")
	public boolean getPlanDataForLastTime(String username) {
		boolean flag = false;
		String lastTime = PlanDAO.getInstance().getLastTime(username);
		BlCommObj blCommObj = new BlCommObj();		
		blCommObj.addAttribute("username", username);
		blCommObj.addAttribute("lastTime", lastTime);
		String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/plan","type=all&username="+username+"&lastTime="+lastTime);
		if(TextUtils.isEmpty(s))return flag;
		BlJSON obj = new BlJSON(s);
		if(obj==null)return flag;

		if(obj.getBoolean("result")){	
			if(!TextUtils.isEmpty(obj.getString("ids"))){
				String[] idArr = obj.getString("ids").split(Const.MARK);
				String[] timeArr = obj.getString("times").split(Const.MARK);
				String[] createTimeArr = obj.getString("createTimes").split(Const.MARK);
				String[] contentArr = obj.getString("contents").split(Const.MARK);
				PlanItem todo;
				for(int i=0;i<idArr.length;i++){
					todo = new PlanItem();
					todo.todo_id = idArr[i];
					todo.username = username;
					todo.content = contentArr[i];
					todo.time = timeArr[i];
					todo.createTime = createTimeArr[i];					
					todo.flag = PlanItem.NEW;
					PlanDAO.getInstance().addNewtodo(todo);
				}
				flag = true;
			}
			// all_ids is the server's full id list; each id that Utils.getDeletedID returns from
			// the local ids and this list is deleted locally.
			if(!TextUtils.isEmpty(obj.getString("all_ids"))){
				String[] all_idArr = obj.getString("all_ids").split(Const.MARK);
				List<String> delsArr = Utils.getDeletedID(PlanDAO.getInstance().getAllTodoId(username),all_idArr);
				if(delsArr.size()>0){
					for(int i=0;i<delsArr.size();i++){
						PlanDAO.getInstance().deltodoFortodoId(delsArr.get(i));
					}
					flag = true;
				}
			}
            // Deletions made on the web side; the toast reports their count.
            if(!TextUtils.isEmpty(obj.getString("dels"))){
            	String[] delArr = obj.getString("dels").split(Const.MARK);
            	if(delArr.length>0){
            		for(int i=0;i<delArr.length;i++){
    					PlanDAO.getInstance().deltodoFortodoId(delArr[i]);
    				}
            		ToastUtil.toast("在网页端删除了"+delArr.length+"记录！");
            		flag = true;
            	}
            }
		}
		// A result of "no" wipes the user's rows only if getLastTime gives something other than
		// "0"; on an already empty table nothing changed, so the result is false.
		if(obj.getString("result").equals("no")){
			String sTime = PlanDAO.getInstance().getLastTime(username);
			if(!sTime.equals("0")){
				PlanDAO.getInstance().removeAll(username);
				flag = true;
			}else{
				flag = false;
			}			
		}
		return flag;
	}

	/**
	 * Fetches one to-do over XMPP for the current user and stores it with flag NEW through
	 * replace.
	 */
	public void getPlanForID(String todo_id){
		BlCommObj blCommObj = new BlCommObj();
		blCommObj.addAttribute("username", DorvitoService.USER_NAME);
		blCommObj.addAttribute("id", todo_id);
		BlJSON obj = XmppUtil.getBlComm("BLCOMM_GET_FIND_TODO_FOR_ID", blCommObj.toString());		
		if(obj!=null){
			if(obj.getBoolean("result")){
				String time = obj.getString("time");
				String createTime = obj.getString("createTime");
				String content = obj.getString("content");
				PlanItem todo = new PlanItem();
				todo.todo_id = todo_id;
				todo.username = DorvitoService.USER_NAME;
				todo.content = content;
				todo.time = time;
				todo.createTime = createTime;
				todo.flag = PlanItem.NEW;
				PlanDAO.getInstance().addNewtodo(todo);
			}
		}
	}
	
	public void pushPlanData(BlJSON blJson){
		String Action = blJson.getString("Action");
		if(Action.equals("add")){
			PlanItem todo = new PlanItem();
			todo.todo_id = blJson.getString("id");
			todo.username = blJson.getString("username");
			todo.content = blJson.getString("content");
			todo.time = blJson.getString("time");
			todo.createTime = blJson.getString("createTime");
			todo.flag = 4;
			PlanDAO.getInstance().addNewtodo(todo);
		}
		if(Action.equals("edit")){
			PlanItem todo = new PlanItem();
			todo.todo_id = blJson.getString("id");
			todo.username =  blJson.getString("username");
			todo.content = blJson.getString("content");
			todo.flag = 4;
			PlanDAO.getInstance().updateEdit(todo);
		}
		if(Action.equals("del")){
			String id = blJson.getString("id");
			PlanDAO.getInstance().deltodoFortodoId(id);
		}
		Intent intent = new Intent("com.dorvito.action.TODO");
		Utils.getContext().sendBroadcast(intent,Utils.getPackegeName());
	}
}
