/*
 * Keeps locally stored thinking records in step with a remote service. The three syn methods push
 * pending local adds, edits and deletes one record at a time. They write the server's ids and
 * times back through ThinkingDAO, or leave a flag on the row when the server refuses, and raise
 * Const.isSyning while a run is in progress. synForWebChangeForLastTime pulls changes made
 * elsewhere since the last stored time. getThinkingForID and pushThinkingData apply single records
 * that are fetched from or pushed by the server.
 */
package com.dorvito.function.thinking;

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

public class ThinkingManager {
	
	public static ThinkingManager mInstance = null;
	
	/**
	 * Creates the shared instance lazily with a double null check, so the lock is only taken until
	 * the first instance exists.
	 */
	public static ThinkingManager getInstance() {
		if(mInstance == null){
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new ThinkingManager();
				}
			}
		}
		return mInstance;
	}
	
	public void synAdd(){
		List<ThinkingItem> Thinkings=ThinkingDAO.getInstance().findThinkingsForAdd();
		// Const.isSyning is only set when there is work, and it is cleared both at the end and
		// before each early return.
		if(Thinkings.size()>0){
			Const.isSyning = true;
			for(int i=0,len=Thinkings.size();i<len;i++){
				ThinkingItem Thinking=Thinkings.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("username", Thinking.username);
				blCommObj.addAttribute("content", Thinking.content);
				blCommObj.addAttribute("token", Thinking.token);
				String response = HttpRequest.sendPost("http://app.service.example:9090/plugins/AppPlugin/think", "type="+"set"+"&jsonStr="+Uri.encode(blCommObj.toString()));
				// An empty reply stops the whole run, so the current record and all remaining ones
				// stay pending for a later call.
				if (TextUtils.isEmpty(response)) {
					Const.isSyning = false;
					return;
				}else{
					BlJSON obj=new BlJSON(response);
					// A rejected add keeps the row but sets its flag to 1.
					if(obj==null||!obj.getBoolean("result")){
						ThinkingDAO.getInstance().updateFlagForID(Thinking.id, 1);
					}else{
						// On success the server-assigned id and times are copied in and flag 0 is
						// stored. A THINKING12 broadcast, limited to receivers holding the
						// permission named by Utils.getPackegeName(), then tells listeners that a
						// record changed.
						Thinking.thinking_id=obj.getString("id");
						Thinking.createTime=obj.getString("createTime");
						Thinking.time=obj.getString("time");
						Thinking.flag=0;
						ThinkingDAO.getInstance().updateThinkingForId(Thinking);
						Intent intent=new Intent("com.dorvito.action.THINKING12");
						Utils.getContext().sendBroadcast(intent,Utils.getPackegeName());
					}
				}
			}
			Const.isSyning = false;
		}
	}
	public void synEdit(){
		List<ThinkingItem> Thinkings=ThinkingDAO.getInstance().findThinkingsForEdit();
		if(Thinkings.size()>0){
			Const.isSyning = true;
			for(int i=0,len=Thinkings.size();i<len;i++){
				ThinkingItem Thinking=Thinkings.get(i);
				BlCommObj blCommObj = new BlCommObj();
				// Edits are sent under the server id, not the local row id, using the same set
				// request as adds.
				blCommObj.addAttribute("id", Thinking.thinking_id);
				blCommObj.addAttribute("content", Thinking.content);
				String response = HttpRequest.sendPost("http://app.service.example:9090/plugins/AppPlugin/think", "type="+"set"+"&jsonStr="+Uri.encode(blCommObj.toString()));
				if (TextUtils.isEmpty(response)) {
					Const.isSyning = false;
					return;
				}else{
					BlJSON obj=new BlJSON(response);
					if(obj==null||!obj.getBoolean("result")){
						// A rejected edit sets flag 2 on the row, while success stores the new
						// time with flag 0.
						ThinkingDAO.getInstance().updateFlagForID(Thinking.id, 2);
					}else{
						Thinking.time=obj.getString("time");
						Thinking.flag=0;
						ThinkingDAO.getInstance().updateThinkingForId(Thinking);
						Intent intent=new Intent("com.dorvito.action.THINKING12");
						Utils.getContext().sendBroadcast(intent,Utils.getPackegeName());
					}
				}
			}
			Const.isSyning = false;
		}
	}
	public void synDel(){
		List<ThinkingItem> Thinkings=ThinkingDAO.getInstance().findThinkingsForDel();
		if(Thinkings.size()>0){
			Const.isSyning = true;
			for(int i=0,len=Thinkings.size();i<len;i++){
				ThinkingItem Thinking=Thinkings.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("username", Thinking.username);
				blCommObj.addAttribute("id", Thinking.thinking_id);
				// Deletes go over XMPP rather than HTTP. A missing or failed reply skips the
				// record, so it stays local for the next run. A success removes the local row by
				// its local id.
				BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_DEL_THINKING", blCommObj.toString());
				if (obj == null || !obj.getBoolean("result")) {
					continue;
				}else{
					ThinkingDAO.getInstance().delThinkingForId(Thinking.id);
				}
			}
			Const.isSyning = false;
		}
	}
	
	/**
	 * Returns true when the local store changed.
	 */
	public boolean synForWebChangeForLastTime(String username){
		boolean result =false;
		// Only records newer than this locally stored time are requested.
		String lastTime=ThinkingDAO.getInstance().getLastTime(username);
		BlCommObj blCommObj = new BlCommObj();
		blCommObj.addAttribute("username", username);
		blCommObj.addAttribute("lastTime", lastTime);
		String response = HttpRequest.sendGet("http://app.service.example:9090/plugins/AppPlugin/think", "type=all&username="+username+"&lastTime="+lastTime);
		if (TextUtils.isEmpty(response)) {
			return result;
		}else{
			BlJSON obj=new BlJSON(response);
			if(obj==null){
				return result;
			}else{
				if(obj.getBoolean("result")){
					if(!TextUtils.isEmpty(obj.getString("ids"))){
						// ids, times, createTimes and contents are parallel lists joined by
						// Const.MARK, which split treats as a regex. The other three are split
						// with limit -1 so trailing empty fields survive. For example, three ids
						// with an empty last content still give three contents, which keeps index
						// i valid.
						String [] ids=obj.getString("ids").split(Const.MARK);
						String [] times=obj.getString("times").split(Const.MARK, -1);
						String [] createTimes=obj.getString("createTimes").split(Const.MARK, -1);
						String [] contents=obj.getString("contents").split(Const.MARK, -1);
						for(int i=0,len=ids.length;i<len;i++){
							ThinkingItem info = new ThinkingItem();
							info.thinking_id=ids[i];
							info.username=username;
							info.content=contents[i];
							info.time=times[i];
							info.createTime=createTimes[i];
							info.flag=0;
							ThinkingDAO.getInstance().addNewThinking(info);
						}
						result=true;
					}
					if(!TextUtils.isEmpty(obj.getString("all_ids"))){
						String [] all_id=obj.getString("all_ids").split(Const.MARK);
						// all_ids is the server's full id list. It is compared with the user's
						// local ids, and each id the helper returns is deleted locally.
						List<String> delsArr=Utils.getDeletedID(ThinkingDAO.getInstance().getAllThinkingId(username), all_id);
						if(delsArr.size()>0){
							for(int j=0;j<delsArr.size();j++){
								ThinkingDAO.getInstance().delThinkingForThinkingId(delsArr.get(j));
							}
							result=true;
						}
					}
					
					// dels lists ids deleted elsewhere; each one is removed and a toast reports
					// how many there were.
					if(!TextUtils.isEmpty(obj.getString("dels"))){
						String [] delArr=obj.getString("dels").split(Const.MARK);
						if(delArr.length>0){
							for(int j=0,len2=delArr.length;j<len2;j++){
								ThinkingDAO.getInstance().delThinkingForThinkingId(delArr[j]);
							}
							ToastUtil.toast("在网页端删除了"+delArr.length+"记录！");
							result=true;
						}
					}
				}
				// A result of "no" clears all of the user's records and returns true, unless the
				// stored last time is "0", in which case the method returns false.
				if(obj.getString("result").equals("no")){
					String lastTime4 = ThinkingDAO.getInstance().getLastTime(username);
					if(!lastTime4.equals("0")){
						ThinkingDAO.getInstance().removeAll(username);
						result=true;
					}else{
						result=false;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Fetches one record by server id over XMPP for the current user and stores it with flag 0. A
	 * missing or negative reply leaves the store unchanged.
	 */
	public void getThinkingForID(String thinking_id){
		BlCommObj blCommObj = new BlCommObj();
		blCommObj.addAttribute("username",DorvitoService.USER_NAME);
		blCommObj.addAttribute("id", thinking_id);
		BlJSON obj = XmppUtil.getBlComm("BLCOMM_GET_FIND_ABO_FOR_ID", blCommObj.toString());
		if (obj == null || !obj.getBoolean("result")) {
			return;
		}else{
			String time=obj.getString("time");
			String createTime=obj.getString("createTime");
			String content=obj.getString("content");
			ThinkingItem info = new ThinkingItem();
			info.thinking_id=thinking_id;
			info.username=DorvitoService.USER_NAME;
			info.content=content;
			info.time=time;
			info.createTime=createTime;
			info.flag=0;
			ThinkingDAO.getInstance().addNewThinking(info);
		}
	}
	/**
	 * Applies a server push according to its Action: add inserts and edit updates, both with flag
	 * 4, and del removes by server id. The THINKING broadcast is sent for any action.
	 */
	public void pushThinkingData(BlJSON blJson) {
		String Action=blJson.getString("Action");
		if(Action.equals("add")){
			ThinkingItem info = new ThinkingItem();
			info.thinking_id=blJson.getString("id");
			info.username=blJson.getString("username");
			info.content=blJson.getString("content");
			info.time=blJson.getString("time");
			info.createTime=blJson.getString("createTime");
			info.flag=4;
			ThinkingDAO.getInstance().addNewThinking(info);
		}
		if(Action.equals("edit")){
			ThinkingItem info = new ThinkingItem();
			info.thinking_id=blJson.getString("id");
			info.username=blJson.getString("username");
			info.content=blJson.getString("content");
			info.flag=4;
			ThinkingDAO.getInstance().updateEdit(info);
		}
		if(Action.equals("del")){
			String id=blJson.getString("id");
			ThinkingDAO.getInstance().delThinkingForThinkingId(id);
		}
		Intent intent = new Intent("com.dorvito.action.THINKING");
		Utils.getContext().sendBroadcast(intent,Utils.getPackegeName());
	}
}
