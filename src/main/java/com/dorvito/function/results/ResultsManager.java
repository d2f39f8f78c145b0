/*
 * Moves records between the local tb_results table and the server. synAdd, synEdit and synDel each
 * read the rows with flag 1, 2 or 3 through ResultsDao and post them one at a time over HTTP; on
 * success each row is set to flag 0 or removed. Const.isSyning is true while one of these passes
 * runs. synForWebChangeForLastTime pulls changes made since the newest local edit_time,
 * getResultForID fetches one record over XMPP, and pushResultData applies a pushed add, edit or
 * delete. synAdd, synEdit and pushResultData announce their changes with the result_action
 * broadcast, using Utils.getPackegeName() as the receiver permission.
 */
package com.dorvito.function.results;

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

public class ResultsManager {
	public static ResultsManager mInstance = null;

	/**
	 * Lazily creates the shared instance with double-checked locking on Object.class.
	 */
	public static ResultsManager getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new ResultsManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 同步向服务器添加数据 flag为1时
	 * 
	 */
	public void synAdd() {
		List<ResultsItem> resultItems = ResultsDao.getInstance()
				.findResultsForAdd();
		if (resultItems.size() > 0) {
			// Set before the loop and cleared both at its end and on an early return, so it is
			// true only while rows are being uploaded.
			Const.isSyning = true;
			for (int i = 0; i < resultItems.size(); i++) {
				ResultsItem result = resultItems.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("username", result.username);
				blCommObj.addAttribute("content", result.content);
				blCommObj.addAttribute("action", result.action);
				blCommObj.addAttribute("token", result.token);
				// The JSON carries the row's fields and is URL-encoded because it sits inside form
				// data.
				String s = HttpRequest.sendPost("http://app.results.example:9090/plugins/ResultsPlugin/result", "type="
						+ "set" + "&jsonStr=" + Uri.encode(blCommObj.toString()));
				// An empty response ends the pass. This row and all later ones keep flag 1 and are
				// sent again on the next call.
				if (TextUtils.isEmpty(s)) {
					Const.isSyning = false;
					return;
				}
				BlJSON blJson = new BlJSON(s);
				if (blJson != null && blJson.getBoolean("result")) {
					// Stores the server's id, times and flag 0, then rewrites the whole row by its
					// local id, which takes it out of the pending-add set.
					result.result_id = blJson.getString("id");
					result.create_time = blJson
							.getString("create_time");
					result.edit_time = blJson.getString("edit_time");
					result.flag = ResultsItem.NEW;
					ResultsDao.getInstance().updateResultForId(result);
					Intent intent = new Intent("com.dorvito.action.result_action");
					Utils.getContext().sendBroadcast(intent,
							Utils.getPackegeName());
				}else{
					// ALTER is 1, the pending-add flag, so a rejected row is selected again on the
					// next synAdd.
					ResultsDao.getInstance().updateFlagForID(result.id, ResultsItem.ALTER);
				}
			}
			Const.isSyning = false;

		}

	}

	/**
	 * 同步本地数据至服务器
	 */
	public void synEdit() {
		List<ResultsItem> resultItems = ResultsDao.getInstance()
				.findResultsForEdit();
		if (resultItems.size() > 0) {
			Const.isSyning = true;
			for (int i = 0; i < resultItems.size(); i++) {
				ResultsItem result = resultItems.get(i);
				BlCommObj blCommObj = new BlCommObj();
				// Identifies the record by the server's result_id and sends only the new content.
				blCommObj.addAttribute("id", result.result_id);
				blCommObj.addAttribute("content", result.content);
				String s = HttpRequest.sendPost("http://app.results.example:9090/plugins/ResultsPlugin/result",  "type="
						+ "set" + "&jsonStr=" + Uri.encode(blCommObj.toString()));
				if (TextUtils.isEmpty(s)) {
					Const.isSyning = false;
					return;
				}
				BlJSON blJson = new BlJSON(s);
				if (blJson != null && blJson.getBoolean("result")) {
					// The server's time for this edit becomes edit_time, which getLastTime later
					// reads as the sync mark.
					result.edit_time = blJson.getString("time");
					result.flag = ResultsItem.NEW;
					ResultsDao.getInstance().updateResultForId(result);
					Intent intent = new Intent("com.dorvito.action.result_action");
					Utils.getContext().sendBroadcast(intent,
							Utils.getPackegeName());
				}else{
					// Writes flag 2 again, so the row stays queued for the next synEdit.
					ResultsDao.getInstance().updateFlagForID(result.id, 2);
				}

			}
			Const.isSyning = false;
		}
	}

	/**
	 * 同步本地数据至服务器
	 */
	public void synDel() {
		List<ResultsItem> resultItems = ResultsDao.getInstance()
				.findResultsForDel();
		if (resultItems.size() > 0) {
			Const.isSyning = true;
			for (int i = 0; i < resultItems.size(); i++) {
				ResultsItem result = resultItems.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("username", result.username);
				blCommObj.addAttribute("id", result.result_id);
				String s = HttpRequest.sendPost("http://app.results.example:9090/plugins/ResultsPlugin/result", "type="
						+ "del" + "&jsonStr=" + blCommObj.toString());
				if (TextUtils.isEmpty(s)) {
					Const.isSyning = false;
					return;
				}
				BlJSON blJson = new BlJSON(s);
				if (blJson != null && blJson.getBoolean("result")) {
					// The local row is removed by its local id only after the server confirms.
					// Otherwise it keeps flag 3 and is retried.
					ResultsDao.getInstance().delResultForId(result.id);
				}
			}
			Const.isSyning = false;
		}
	}

public void synForWebChange(){
		
	}
	/**
	 * 同步服务端数据至本地
	 */
	public boolean synForWebChangeForLastTime(String username) {
		boolean ifChange = false;
		// getLastTime yields "0" when the user has no rows with an edit_time.
		String last_time = ResultsDao.getInstance().getLastTime(username);
		BlCommObj blCommObj = new BlCommObj();
		blCommObj.addAttribute("username", username);
		blCommObj.addAttribute("last_time", last_time);
		String s = HttpRequest.sendGet("http://app.results.example:9090/plugins/ResultsPlugin/result", "type="
				+ "all" + "&username="+username+"&" + "last_time" + "=" + last_time);
		if (TextUtils.isEmpty(s)) {
			return ifChange;
		}
		BlJSON blJson = new BlJSON(s);
		if (blJson != null) {
			if (blJson.getBoolean("result")) {
				// 判断是否有更新
                if(!TextUtils.isEmpty(blJson.getString("ids"))){
                	// "ids", "create_time", "edit_time", "contents" and "actions" are parallel
                	// lists split on Const.MARK, and entry i of each belongs to the same record.
                	// Each list needs at least as many entries as ids, or the loop throws
                	// ArrayIndexOutOfBoundsException. Every record is written through replace with
                	// flag 0.
                	String[] idArr = blJson.getString("ids").split(Const.MARK);
                	String[] create_timeArr = blJson.getString("create_time").split(Const.MARK);
                	String[] edit_timeArr = blJson.getString("edit_time").split(Const.MARK);
                	String[] contentArr = blJson.getString("contents").split(Const.MARK);
                	String[] actionArr = blJson.getString("actions").split(Const.MARK);
                	for (int i = 0; i < idArr.length; i++) {
						ResultsItem info = new ResultsItem();
						info.result_id = idArr[i];
						info.username = username;
						info.content = contentArr[i];
						info.action = actionArr[i];
						info.create_time = create_timeArr[i];
						info.edit_time = edit_timeArr[i];
						info.flag = ResultsItem.NEW;
						ResultsDao.getInstance().addNewResult(info);
					}	
                	ifChange = true;
                  }
				// 判断是否有删除
                if(!TextUtils.isEmpty(blJson.getString("all_ids"))){
                    // "all_ids" lists the server's record ids. The ids that Utils.getDeletedID
                    // returns for the local ids and this list are removed locally by result_id.
                    String[] all_idArr = blJson.getString("all_ids").split(Const.MARK);
                    List<String> delsArr = Utils.getDeletedID(ResultsDao.getInstance().getAllResultId(username),all_idArr);
                    for (int i = 0; i < delsArr.size(); i++) {
						String result_id =delsArr.get(i);
						ResultsDao.getInstance().delResultForResultId(result_id);
					}	
                    ifChange = true;
                  }
                //网页端删除
                if(!TextUtils.isEmpty(blJson.getString("dels"))){
                	// "dels" names records removed on the web side. Each is deleted locally and
                	// the count is shown in a toast; for example, two ids show 2.
                	String [] delArr =blJson.getString("dels").split(Const.MARK);
                	for (int i = 0; i < delArr.length; i++) {
						ResultsDao.getInstance().delResultForResultId(delArr[i]);
					}	
                	ToastUtil.toast("在网页端删除了"+delArr.length+"记录！");
                	ifChange = true;
                  }
				}
			// A "result" of "no" clears all of the user's rows, but only when some local edit_time
			// exists. A user with no local rows therefore reports no change.
			if(blJson.getString("result").equals("no")){
				if(!ResultsDao.getInstance().getLastTime(username).equals("0")){
					ResultsDao.getInstance().removeAll(username);
					ifChange = true;
				}else{
					ifChange = false;
				}
			 }
			}

		// True when any branch above changed local rows.
		return ifChange;
	}

	
	/*
	 * 得到记录的详细内容
	 */
	public void getResultForID(String result_id){
		BlCommObj blCommObj = new BlCommObj();
		blCommObj.addAttribute("username", DorvitoService.USER_NAME);
		blCommObj.addAttribute("id", result_id);
		// Fetched over XMPP rather than HTTP, for the current user in DorvitoService.USER_NAME.
		BlJSON blJson = XmppUtil.getBlComm(
				"BLCOMM_GET_FIND_RESULT_FOR_ID",
				blCommObj.toString());
		if (blJson != null) {
			if (blJson.getBoolean("result")) {
				String edit_time = blJson.getString("edit_time");
				String create_time = blJson.getString("create_time");
				String content = blJson.getString("content");
				String action = blJson.getString("action");
				ResultsItem projectsItem = new ResultsItem();
				projectsItem.result_id = result_id;
				projectsItem.username = DorvitoService.USER_NAME;
				projectsItem.content = content;
				projectsItem.action = action;
				projectsItem.edit_time = edit_time;
				projectsItem.create_time = create_time;
				projectsItem.flag = ResultsItem.NEW;
				// Stored as synced (flag 0) under the current user; replace decides whether an
				// existing row is overwritten.
				ResultsDao.getInstance().addNewResult(projectsItem);
			} 
		} 

	}
	
/***
 *  收到推送资源信息时所操作的方法
 * @param blJson
 */
public void pushResultData(BlJSON blJson){
	// The "action" value selects the branch, and for add it is also stored as the row's action.
	String actions = blJson.getString("action");
	if(actions.equals("add")){
		ResultsItem projectsItem = new ResultsItem();
		projectsItem.result_id = blJson.getString("id");
		projectsItem.username = blJson.getString("username");
		projectsItem.content = blJson.getString("content");
		projectsItem.action = blJson.getString("action");
		projectsItem.edit_time = blJson.getString("edit_time");
		projectsItem.create_time = blJson.getString("create_time");
		// Flag 4 keeps pushed rows out of all three upload passes, while findAllResults still
		// lists them.
		projectsItem.flag = 4;
		ResultsDao.getInstance().addNewResult(projectsItem);
	}
	if(actions.equals("edit")){
		ResultsItem projectsItem = new ResultsItem();
		projectsItem.result_id = blJson.getString("id");
		projectsItem.username = blJson.getString("username");
		projectsItem.content = blJson.getString("content");
		projectsItem.flag = 4;
		// Updates content and flag of the rows with this result_id. If no local row has that id,
		// nothing is added.
		ResultsDao.getInstance().updateEdit(projectsItem);
	}
	if(actions.equals("del")){
		String ids = blJson.getString("id");
		ResultsDao.getInstance().delResultForResultId(ids);
	}
	// Sent for every push, including one whose action matches none of the branches.
	Intent intent = new Intent("com.dorvito.action.result_action");
	Utils.getContext().sendBroadcast(intent,
			Utils.getPackegeName());
}
	
}
