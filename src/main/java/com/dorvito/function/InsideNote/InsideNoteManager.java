/*
 * Keeps tb_inside_note in step with a remote HTTP endpoint through InsideNoteDAO. synAdd, synEdit
 * and synDel each load rows of one flag (1, 2, 3), post them one at a time, and on a true result
 * store the server's values with flag 0 or delete the row, setting Const.isSyning while a batch
 * runs. synForWebChangeForLastTime asks the server for changes since the newest local edit_time
 * and applies upserts and deletions; getInsideNotes runs it on a pool thread. pushInsideNoteData
 * applies a single server message and always broadcasts.
 */
package com.dorvito.function.InsideNote;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvito.blcomm.BlCommObj;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.Const;
import com.dorvito.http.HttpRequest;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;

import java.util.List;

public class InsideNoteManager {
	public static InsideNoteManager mInstance = null;
	
	public static InsideNoteManager getInstance(){
    	if (null == mInstance) {
    		synchronized (Object.class) {
    			if (null == mInstance) {
    				mInstance = new InsideNoteManager();
    			}
    		}
    	}
        return mInstance;
    }
	
	//新增
	public void synAdd() {
		// Only flag 1 rows are sent; the loop stops at the first empty response, so rows not yet
		// sent keep flag 1 for the next call.
		List<InsideNoteItem> icNotes = InsideNoteDAO.getInstance().findInsideNotesForAdd();
		if (icNotes.size() > 0) {
			Const.isSyning = true;
			for (int i = 0; i < icNotes.size(); i++) {
				InsideNoteItem inside_note = icNotes.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("username", inside_note.username);
				blCommObj.addAttribute("content", inside_note.content);
				blCommObj.addAttribute("author", inside_note.author);
				blCommObj.addAttribute("token", inside_note.token);
				String url = "http://notes-server.example:9090/plugins/BolaawPlugin/insidenote";
				// Uri.encode keeps characters such as & or = in the note text from splitting the
				// form parameters.
				String Param = "type=set&jsonStr=" + Uri.encode(blCommObj.toString());
				String	ResultJSON = HttpRequest.sendPost(url,Param);
				// Clears isSyning before leaving early, since the reset at the end of the batch is
				// skipped.
				if(TextUtils.isEmpty(ResultJSON)){
					Const.isSyning = false;
					return;
				}
				BlJSON jsonObject = new BlJSON(ResultJSON);
				if (jsonObject != null) {
					boolean Boolean = jsonObject.getBoolean("result");
					if (Boolean) {
						// The server's id and times replace the local ones, and with flag 0 the
						// row, rewritten by its local id, no longer matches findInsideNotesForAdd.
						inside_note.inside_note_id = jsonObject.getString("id");
						inside_note.create_time = jsonObject.getString("create_time");
						inside_note.edit_time = jsonObject.getString("edit_time");
						//1->0更新已同步数据
						inside_note.flag = 0;
						InsideNoteDAO.getInstance().updateInsideNoteForId(inside_note);
						
						// Only receivers holding the permission named by Utils.getPackegeName get
						// this broadcast.
						Intent intent = new Intent("com.dorvito.action.INSIDENOTE12");
						Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
					}else{
						//1更新未同步数据
						InsideNoteDAO.getInstance().updateFlagForID(inside_note.id, 1);
					}
				}
			}
			Const.isSyning = false;
		}
	}

	/*修改*/
	public void synEdit() {
		// Edits send the server id, content and author, without username or token; on success only
		// the server's edit_time is taken and flag drops to 0, on failure flag 2 is kept for a
		// retry.
		List<InsideNoteItem> icNotes = InsideNoteDAO.getInstance().findInsideNotesForEdit();
		if (icNotes.size() > 0) {
			Const.isSyning = true;
			for (int i = 0; i < icNotes.size(); i++) {
				InsideNoteItem inside_note = icNotes.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("id", inside_note.inside_note_id);
				blCommObj.addAttribute("content", inside_note.content);
				blCommObj.addAttribute("author", inside_note.author);
				String url = "http://notes-server.example:9090/plugins/BolaawPlugin/insidenote";
				String Param = "type=set&jsonStr=" + Uri.encode(blCommObj.toString());
				String	ResultJSON = HttpRequest.sendPost(url,Param);
				if(TextUtils.isEmpty(ResultJSON)){
					Const.isSyning = false;
					return;
				}
				BlJSON jsonObject = new BlJSON(ResultJSON);
				if (jsonObject != null) {
					boolean Boolean = jsonObject.getBoolean("result");
					if (Boolean) {
						inside_note.edit_time = jsonObject.getString("edit_time");
						inside_note.flag = 0;
						InsideNoteDAO.getInstance().updateInsideNoteForId(inside_note);
						
						Intent intent = new Intent("com.dorvito.action.INSIDENOTE12");
						Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
					
					}else{
						InsideNoteDAO.getInstance().updateFlagForID(inside_note.id,2);
					}
				}
			}
			Const.isSyning = false;
		}
	}
	//删除
	public void synDel() {
		// On a true result the local row is deleted by its local id; otherwise it stays with flag
		// 3 and is sent again next time.
		List<InsideNoteItem> insideNotes = InsideNoteDAO.getInstance().findInsideNotesForDel();
		if (insideNotes.size() > 0) {
			Const.isSyning = true;
			for (int i = 0; i < insideNotes.size(); i++) {
				InsideNoteItem item = insideNotes.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("username", item.username);
				blCommObj.addAttribute("id", item.inside_note_id);
				String url = "http://notes-server.example:9090/plugins/BolaawPlugin/insidenote";
				String Param = "type=del&jsonStr=" + blCommObj.toString();
				String	ResultJSON = HttpRequest.sendPost(url,Param);
				if(TextUtils.isEmpty(ResultJSON)){
					Const.isSyning = false;
					return;
				}
				BlJSON jsonObject = new BlJSON(ResultJSON);
				if (jsonObject != null) {
					boolean Boolean = jsonObject.getBoolean("result");
					if (Boolean) {
						InsideNoteDAO.getInstance().delInsideNoteForId(item.id);
					}
				}
			}
			Const.isSyning = false;
		}
	}
	
	/* 以时间段搜索*/
	public boolean synForWebChangeForLastTime(String username) {
		// Pulls the user's changes since the newest local edit_time and reports whether the local
		// table changed.
		boolean isNeedRefresh = false;
		// 本地最新时间
		String lastTime = InsideNoteDAO.getInstance().getLastTime(username);
		BlCommObj blCommObj = new BlCommObj();
		blCommObj.addAttribute("username", username);
		blCommObj.addAttribute("lastTime", lastTime);
		String url = "http://notes-server.example:9090/plugins/BolaawPlugin/insidenote";
		// lastTime is the newest local edit_time, or "0" when the user has no rows; both values go
		// into the query string as they are.
		String Param = "type=all&username=" + username + "&lastTime=" + lastTime;
		String	ResultJSON = HttpRequest.sendGet(url,Param);
		if(TextUtils.isEmpty(ResultJSON)){
			return isNeedRefresh;
		}
		BlJSON jsonObject = new BlJSON(ResultJSON);
		if (jsonObject != null) {
			if (jsonObject.getBoolean("result")) {
				/*更新*/
				if (!TextUtils.isEmpty(jsonObject.getString("ids"))) {
					isNeedRefresh = true;
					String ids = jsonObject.getString("ids");
					// split treats Const.MARK as a regular expression. The id split drops trailing
					// empty strings, but the other splits pass -1 to keep them, so an empty last
					// value still fills its slot and index i lines up across the arrays: with M
					// for the mark, "x" M "" gives ["x", ""] with -1 but only ["x"] without it.
					String[] idArr = ids.split(Const.MARK);
					String create_times = jsonObject.getString("create_times");
					String[] create_timeArr = create_times.split(Const.MARK, -1);
					String edit_times = jsonObject.getString("edit_times");
					String[] edit_timeArr = edit_times.split(Const.MARK, -1);
					String authors = jsonObject.getString("authors");
					String[] authorArr = authors.split(Const.MARK, -1);
					String contents = jsonObject.getString("contents");
					String[] contentArr = contents.split(Const.MARK, -1);
					for (int i = 0; i < idArr.length; i++) {
						InsideNoteItem info = new InsideNoteItem();
						info.inside_note_id = idArr[i];
						info.username = username;
						info.author = authorArr[i];
						info.content = contentArr[i];
						info.create_time = create_timeArr[i];
						info.edit_time = edit_timeArr[i];
						info.flag = 0;
						// Stored with replace and flag 0, so a note already held locally is
						// overwritten and is not uploaded again; token stays null.
						InsideNoteDAO.getInstance().addNewInsideNote(info);
					}
				}
				
				
				/*验证本地多余的*/
				 if(!TextUtils.isEmpty(jsonObject.getString("all_ids"))){
			       	   String[] all_idArr=jsonObject.getString("all_ids").split(Const.MARK);
			       	    List<String> aboList = InsideNoteDAO.getInstance().getAllInsideNoteId(username);
			       	   List<String> delsArr = Utils.getDeletedID(aboList,all_idArr);
			       	   if(delsArr.size()>0){
				        	   for(int i=0;i<delsArr.size();i++){
				        		   InsideNoteDAO.getInstance().delInsideNoteForInsideNoteId(delsArr.get(i));
				        	   }
				        	   isNeedRefresh = true;
				        	 }
			       	 }
				 
				
				/* 删除*/
				if (!TextUtils.isEmpty(jsonObject.getString("dels"))) {
					String dels = jsonObject.getString("dels");
					String[] delArr = dels.split(Const.MARK);
					if (delArr.length > 0) {
						isNeedRefresh = true;
						for (int i = 0; i < delArr.length; i++) {
							InsideNoteDAO.getInstance().delInsideNoteForInsideNoteId(delArr[i]);
						}
						ToastUtil.toast("在网页端删除了" + delArr.length + "记录！");
					}
				}
			}

			/* 当状态为 no时，web端无数据，删除本地数据 */
			if (jsonObject.getString("result").equals("no")) {
				if (!InsideNoteDAO.getInstance().getLastTime(username)
						.equals("0")) {
					isNeedRefresh = true;
					InsideNoteDAO.getInstance().removeAll(username);
				} else {
					isNeedRefresh = false;
				}
			}
		}
		return isNeedRefresh;
	}

	/*  统一和服务器保持数据同步*/
	public void getInsideNotes(final String username) {
		// Runs the download off the calling thread; the Thread object is only handed to the pool
		// as the task.
		ThreadManager.getLongPool().execute(new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					boolean result = InsideNoteManager.getInstance().synForWebChangeForLastTime(username);
					// The broadcast goes out only when local rows actually changed; any exception
					// ends the task without it.
					if (result) {
						Intent intent = new Intent("com.dorvito.action.INSIDENOTE");
						Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
						System.out.println("***CalawaService****getInsideNotes*****完成获取inside_note数据*******");
					}
				} catch (Exception e) {
				}
			}
		});
	}
	
	
	/**
	 * Applies one server message by Action. "add" upserts with flag 4, "edit" rewrites content and
	 * flag of the matching row, and "del" removes every row with that server id. The broadcast at
	 * the end is sent for any Action, including unknown ones.
	 */
	public void pushInsideNoteData(BlJSON blJson){
		String Action = blJson.getString("Action");
		if (Action.equals("add")) {
			InsideNoteItem info = new InsideNoteItem();
			info.inside_note_id = blJson.getString("id");
			info.username = blJson.getString("username");
			info.content = blJson.getString("content");
			info.author = blJson.getString("author");			
			info.create_time = blJson.getString("create_time");
			info.edit_time = blJson.getString("edit_time");
			info.flag = 4;
			InsideNoteDAO.getInstance().addNewInsideNote(info);
		}
		if (Action.equals("edit")) {
			InsideNoteItem info = new InsideNoteItem();
			info.inside_note_id = blJson.getString("id");
			info.username = blJson.getString("username");
			info.content = blJson.getString("content");
			info.author = blJson.getString("author");
			info.edit_time = blJson.getString("edit_time");
			info.flag = 4;
			// updateEdit stores only content and flag, so the author and edit_time read here are
			// not saved, and nothing is inserted when no local row has this id.
			InsideNoteDAO.getInstance().updateEdit(info);
		}
		if (Action.equals("del")) {
			String id = blJson.getString("id");
			InsideNoteDAO.getInstance().delInsideNoteForInsideNoteId(id);
		}
		Intent intent = new Intent("com.dorvito.action.INSIDENOTE");
		Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
	}
}
