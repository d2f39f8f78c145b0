/*
 * Keeps the user's goal records in the local GoalDAO store in step with a server. synAdd and
 * synEdit post pending local rows over HTTP and write back what the server returns, synDel removes
 * rows through XmppUtil, and getGoalDataForLastTime pulls changes made since the stored last time.
 * getGoalForID and pushGoalData insert or apply single records sent from the server. The batch
 * upload methods hold the shared Const.isSyning flag true while they run, and most paths that
 * change goals send the "com.dorvito.action.GOAL" broadcast so listeners can refresh.
 */
package com.dorvito.function.goal;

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

public class GoalManager {

	/**
	 * Lazily created shared instance; the field is public, so code outside getInstance can also
	 * read or replace it.
	 */
	public static GoalManager mInstance = null;
	
	/**
	 * Synchronized so that two threads calling this first at once still end up with a single
	 * instance.
	 */
	public static synchronized GoalManager getInstance(){
		if(mInstance==null)
			mInstance = new GoalManager();
		return mInstance;
	}
	
	/**
	 * For each row from findGoalsForAdd, posts username, content and the client token. On success
	 * it stores the server id, createTime and time and sets flag 0. On a rejected reply it sets
	 * flag 1, the value NewGoalActivity gives new entries.
	 */
	public void synAdd(){
		List<GoalItem> Goals = GoalDAO.getInstance().findGoalsForAdd();
		if (Goals.size()>0){
			Const.isSyning = true;
			for (int i = 0; i < Goals.size(); i++) {
				GoalItem goal = Goals.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("username", goal.username);
				blCommObj.addAttribute("content", goal.content);
				blCommObj.addAttribute("token", goal.token);
				String url = "http://api.example:9090/plugins/SyncPlugin/goal";  
		        String args = "type=set&jsonStr="+Uri.encode(blCommObj.toString());
				String info = HttpRequest.sendPost(url, args);
				// An empty reply stops the whole batch, not just this row, and clears isSyning
				// before returning; the rows after it keep their current flags.
				if (TextUtils.isEmpty(info)){
					Const.isSyning = false;
					return;
				}
				BlJSON obj = new BlJSON(info);
				if (obj != null && obj.getBoolean("result")) {
					goal.goal_id = obj.getString("id");
					goal.createTime = obj.getString("createTime");
					goal.time = obj.getString("time");
					 goal.flag = 0;
					 GoalDAO.getInstance().updateGoalForId(goal);
					 //通知
					 Intent intent = new Intent("com.dorvito.action.GOAL");
					 Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
				} else {
					GoalDAO.getInstance().updateFlagForID(goal.id, 1);
				}
			}
			Const.isSyning = false;
		}
	}
	
	/**
	 * Works like synAdd but sends the server goal_id instead of username and token, takes only the
	 * new time from the reply, and sets flag 2 on rejection.
	 */
	public void synEdit(){
		List<GoalItem> Goals = GoalDAO.getInstance().findGoalsForEdit();
		if (Goals.size()>0){
			Const.isSyning = true;
			for (int i = 0; i < Goals.size(); i++) {
				GoalItem goal = Goals.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("id", goal.goal_id);
				blCommObj.addAttribute("content", goal.content);
				String url = "http://api.example:9090/plugins/SyncPlugin/goal";  
		        String args = "type=set&jsonStr="+Uri.encode(blCommObj.toString());
				String info = HttpRequest.sendPost(url, args);
				if (TextUtils.isEmpty(info)){
					Const.isSyning = false;
					return;
				}
				BlJSON obj = new BlJSON(info);
				if (obj != null && obj.getBoolean("result")) {
					goal.time = obj.getString("time");
					 goal.flag = 0;
					 GoalDAO.getInstance().updateGoalForId(goal);
					 Intent intent = new Intent("com.dorvito.action.GOAL");
					 Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
				} else {
					GoalDAO.getInstance().updateFlagForID(goal.id, 2);
				}
			}
			Const.isSyning = false;
		}
	}
	
	/**
	 * Goes through XMPP rather than HTTP. The local row is removed only when the reply reports
	 * success; a null or failed reply leaves it in place and the loop goes on.
	 */
	public void synDel(){
		List<GoalItem> Goals = GoalDAO.getInstance().findGoalsForDel();
		if (Goals.size()>0){
			Const.isSyning = true;
			for (int i = 0; i < Goals.size(); i++) {
				GoalItem goal = Goals.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("username", goal.username);
				blCommObj.addAttribute("id", goal.goal_id);
				BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_DEL_GOAL", blCommObj.toString());
				if (obj != null) {
					if (obj.getBoolean("result")) {
						GoalDAO.getInstance().delGoalForId(goal.id);
					}
				}
			}
			Const.isSyning = false;
		}
		
	}
	
	/**
	 * Returns true only when this call changed local data: new goals were added, goals were
	 * removed, or the user's goals were wiped.
	 */
	public boolean getGoalDataForLastTime(String username){
		boolean flag = false;
		String lastTime = GoalDAO.getInstance().getLastTime(username);
		BlCommObj blCommObj = new BlCommObj();
		blCommObj.addAttribute("username", username);
		blCommObj.addAttribute("lastTime", lastTime);
		String url = "http://api.example:9090/plugins/SyncPlugin/goal";  
        String args = "type=all&username="+username+"&lastTime="+lastTime;
        String info_ = HttpRequest.sendGet(url, args);   
        if (TextUtils.isEmpty(info_)){
        	return flag;
		}
		BlJSON obj = new BlJSON(info_);
		if (obj != null) {
			if (obj.getBoolean("result")) {
				if (!TextUtils.isEmpty(obj.getString("ids"))) {
					// The four arrays are read in parallel, so entry i of ids, times, createTimes
					// and contents forms one goal. For example, two ids give two addNewGoal calls,
					// each with flag 0.
					String[] ids = obj.getString("ids").split(Const.MARK);
					String[] times = obj.getString("times").split(Const.MARK);
					String[] createTimes = obj.getString("createTimes").split(Const.MARK);
					String[] conntents = obj.getString("contents").split(Const.MARK);
					for (int i = 0; i < ids.length; i++) {
						GoalItem info = new GoalItem();
						info.goal_id = ids[i];
						info.username = username;
						info.content = conntents[i];
						info.time = times[i];
						info.createTime = createTimes[i];
						info.flag = 0;
						GoalDAO.getInstance().addNewGoal(info);
					}
					flag = true;
				}
				
				// all_ids is the server's full id list. Utils.getDeletedID compares it with the
				// ids stored locally, and each local id it returns is deleted.
				if (!TextUtils.isEmpty(obj.getString("all_ids"))) {
					String[] all_ids = obj.getString("all_ids").split(
							Const.MARK);
					List<String> alldata = GoalDAO.getInstance().getAllGoalId(username);
					List<String> dels = Utils.getDeletedID(alldata, all_ids);
					if (dels.size()>0) {
						for (int i = 0; i < dels.size(); i++) {
							GoalDAO.getInstance().delGoalForGoalId(dels.get(i));
						}
						flag = true;
					}
				}
				
				// dels names goals deleted explicitly on the server; each one is removed locally
				// and the count is shown in a toast.
				if (!TextUtils.isEmpty(obj.getString("dels"))) {
					String[] dels = obj.getString("dels").split(Const.MARK);
					if (dels.length>0) {
						for (int i = 0; i < dels.length; i++) {
							GoalDAO.getInstance().delGoalForGoalId(dels[i]);
						}
						ToastUtil.toast("在网页端删除了"+dels.length+"记录！");
						flag = true;
					}
				}
			}
			// A "no" result means the server has nothing for this user. The local goals are
			// cleared only if getLastTime returns something other than "0", which is what decides
			// whether local data exists.
			if (obj.getString("result").equals("no")) {
				String lastTime_ = GoalDAO.getInstance().getLastTime(username);
				if (!lastTime_.equals("0")) {
					// 数据库有数据
					GoalDAO.getInstance().removeAll(username);
					flag = true;
				} else {
					flag = false;
				}
			}
		}
		return flag;
	}
	
	/**
	 * Fetches one goal for the logged-in user over XMPP and stores it with flag 0. If the reply is
	 * null or unsuccessful, nothing is stored.
	 */
	public void getGoalForID(String goal_id){
		BlCommObj blCommObj = new BlCommObj();
		blCommObj.addAttribute("username", DorvitoService.USER_NAME);
		blCommObj.addAttribute("id", goal_id);
		BlJSON obj = XmppUtil.getBlComm("BLCOMM_GET_FIND_Goal_FOR_ID", blCommObj.toString());
		if (obj != null) {
			if (obj.getBoolean("result")) {
				String time = obj.getString("time");
				String createTime = obj.getString("createTime");
				String content = obj.getString("content");
				GoalItem info = new GoalItem();
				info.goal_id = goal_id;
				info.username = DorvitoService.USER_NAME;
				info.content = content;
				info.time = time;
				info.createTime = createTime;
				info.flag = 0;
				GoalDAO.getInstance().addNewGoal(info);
			}
		}
	}
	
	/**
	 * Applies one change pushed from the server. Added and edited goals are stored with flag 4, a
	 * value none of the upload methods write. The broadcast at the end is sent for any Action
	 * value, including ones not matched here.
	 */
	public void pushGoalData(BlJSON blJson){
		String Action = blJson.getString("Action");
		if (Action.equals("add")){
			GoalItem info = new GoalItem();
			info.goal_id = blJson.getString("id");
			info.username = blJson.getString("username");
			info.content = blJson.getString("content");
			info.time = blJson.getString("time");
			info.createTime = blJson.getString("createTime");
			 info.flag = 4;
			 GoalDAO.getInstance().addNewGoal(info);
		}
		if (Action.equals("edit")){
			GoalItem info = new GoalItem();
			info.goal_id = blJson.getString("id");
			info.username = blJson.getString("username");
			info.content = blJson.getString("content");
			info.flag = 4;
			GoalDAO.getInstance().updateEdit(info);
		}
		if (Action.equals("del")){
			String id = blJson.getString("id");
			GoalDAO.getInstance().delGoalForGoalId(id);
		}
		Intent intent = new Intent("com.dorvito.action.GOAL");
		Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
	}
}
