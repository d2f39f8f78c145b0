/*
 * Keeps the local note table and an HTTP service in step. Each of the three push passes loads rows
 * by pending flag through IcNoteDAO and posts them one at a time; on success it writes server
 * values back with flag 0. The pull pass downloads changes since the newest local edit_time, and
 * pushed server messages are applied directly. Const.isSyning is true during a push pass.
 */
package com.dorvito.function.IcNote;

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

public class IcNoteManager {
	public static IcNoteManager mInstance = null;
	
	/**
	 * Creates the instance lazily, checking again under a lock on Object.class.
	 */
	public static IcNoteManager getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new IcNoteManager();
				}
			}
		}
		return mInstance;
	}
	
	
	/**
	 * Uploads each flag 1 row. A successful reply supplies the server id and times, which are
	 * stored by local id with flag NEW (0), followed by an ICNOTE12 broadcast. A refused reply
	 * stores ALTER, which is 1, so the row stays queued.
	 */
	public void synAdd(){
		//获取当前数据库是否有需要添加的数据
		List<IcNoteItem> icNotes=IcNoteDAO.getInstance().findIcNotesForAdd();
		
		if(icNotes.size()>0){
			Const.isSyning=true;
			
			//post 发送到服务器
			for(int i=0;i<icNotes.size();i++){
				IcNoteItem ic_note=icNotes.get(i);
				
				BlCommObj blCommObj=new BlCommObj();
				blCommObj.addAttribute("username", ic_note.username);
				blCommObj.addAttribute("content", ic_note.content);
				blCommObj.addAttribute("author", ic_note.author);
				blCommObj.addAttribute("token", ic_note.token);
				
				String backMsg=HttpRequest.sendPost("http://app.example:9090/plugins/NotePlugin/icnote", "type=set&jsonStr="+Uri.encode(blCommObj.toString()));
				// An empty reply ends the pass; the remaining rows keep flag 1 and are retried on
				// the next call.
				if(TextUtils.isEmpty(backMsg)){
					Const.isSyning=false;
					break;
				}
				BlJSON blJson=new BlJSON(backMsg);
				if(blJson!=null&&blJson.getBoolean("result")){
					
					ic_note.ic_note_id=blJson.getString("id");
					ic_note.create_time=blJson.getString("create_time");
					ic_note.edit_time=blJson.getString("edit_time");
					ic_note.flag=IcNoteItem.NEW;
					IcNoteDAO.getInstance().updateIcNoteForId(ic_note);
					
					Intent intent1=new Intent("com.dorvito.action.ICNOTE12");
					Utils.getContext().sendBroadcast(intent1, Utils.getPackegeName());
				}else{
					IcNoteDAO.getInstance().updateFlagForID(ic_note.id, IcNoteItem.ALTER);
				}
				
			}
			
			Const.isSyning=false;
			
		}
	}
	
	/**
	 * Uploads flag 2 rows by server id. Success stores the returned edit_time with flag 0; a
	 * refusal writes flag 2 back so the row is retried.
	 */
	public void synEdit(){
		//获取当前数据库是否有需要更新的数据
		List<IcNoteItem> icNotes=IcNoteDAO.getInstance().findIcNotesForEdit();
		
		if(icNotes.size()>0){
			Const.isSyning=true;
			
			//post 发送到服务器
			for(int i=0;i<icNotes.size();i++){
				IcNoteItem ic_note=icNotes.get(i);
				
				BlCommObj blCommObj=new BlCommObj();
				blCommObj.addAttribute("id", ic_note.ic_note_id);
				blCommObj.addAttribute("content", ic_note.content);
				blCommObj.addAttribute("author", ic_note.author);
				
				String backMsg=HttpRequest.sendPost("http://app.example:9090/plugins/NotePlugin/icnote", "type=set&jsonStr="+Uri.encode(blCommObj.toString()));
				if(TextUtils.isEmpty(backMsg)){
					Const.isSyning=false;
					break;
				}
				BlJSON blJson=new BlJSON(backMsg);
				if(blJson!=null&&blJson.getBoolean("result")){
					
					ic_note.edit_time=blJson.getString("edit_time");
					ic_note.flag=IcNoteItem.NEW;
					IcNoteDAO.getInstance().updateIcNoteForId(ic_note);
					
					Intent intent1=new Intent("com.dorvito.action.ICNOTE12");
					Utils.getContext().sendBroadcast(intent1, Utils.getPackegeName());
				}else{//更新失败，还原原状态
					
					IcNoteDAO.getInstance().updateFlagForID(ic_note.id, 2);
				}
				
			}
			
			Const.isSyning=false;
			
		}
	}
	
	/**
	 * Only a successful reply removes the local row, by its local id; any other row keeps flag 3
	 * for the next pass.
	 */
	public void synDel(){
		//获取当前数据库是否有需要删除的数据
		List<IcNoteItem> icNotes=IcNoteDAO.getInstance().findIcNotesForDel();
		
		if(icNotes.size()>0){
			Const.isSyning=true;
			
			//post 发送到服务器
			for(int i=0;i<icNotes.size();i++){
				IcNoteItem ic_note=icNotes.get(i);
				
				BlCommObj blCommObj=new BlCommObj();
				blCommObj.addAttribute("username", ic_note.username);
				blCommObj.addAttribute("id", ic_note.ic_note_id);
				
				String backMsg=HttpRequest.sendPost("http://app.example:9090/plugins/NotePlugin/icnote", "type=del&jsonStr="+blCommObj.toString());
				if(TextUtils.isEmpty(backMsg)){
					Const.isSyning=false;
					break;
				}
				BlJSON blJson=new BlJSON(backMsg);
				if(blJson!=null&&blJson.getBoolean("result")){
					
					IcNoteDAO.getInstance().delIcNoteForId(ic_note.id);
				}
				
			}
			
			Const.isSyning=false;
			
		}
	}
	
	//通过最后更新时间查询服务器所有icnote
	public boolean synForWebChangeForLastTime(String username) {
		
		// Pulls the user's server changes since getLastTime; a lastTime of 0 asks for everything.
		// Returns true only when a row was stored or deleted locally.
		boolean isbool=false;
		
		String lastTime = IcNoteDAO.getInstance().getLastTime(username);
		BlCommObj blCommObj=new BlCommObj();
		blCommObj.addAttribute("username", username);
		blCommObj.addAttribute("lastTime", lastTime);
		
		String backMsg=HttpRequest.sendGet("http://app.example:9090/plugins/NotePlugin/icnote", "type=all&username="+username +"&lastTime="+lastTime);
		if(TextUtils.isEmpty(backMsg)){
			return isbool;
		}
		
		BlJSON blJson=new BlJSON(backMsg);
		
		if(blJson!=null){
			if(blJson.getBoolean("result")){
				
				if(!TextUtils.isEmpty(blJson.getString("ids"))){
					// The fields arrive as parallel strings split on Const.MARK and are read by
					// the same index i. The other four splits use limit -1 so trailing empty
					// fields survive: contents of x followed by one MARK splits to x and an empty
					// string, which stays aligned with two ids.
					String[] idArr=blJson.getString("ids").split(Const.MARK);
					String[] create_timeArr=blJson.getString("create_times").split(Const.MARK, -1);
					String[] edit_timeArr=blJson.getString("edit_times").split(Const.MARK, -1);
					String[] authorArr=blJson.getString("authors").split(Const.MARK, -1);
					String[] contentArr=blJson.getString("contents").split(Const.MARK, -1);
					
					for(int i=0;i<idArr.length;i++){
						IcNoteItem info=new IcNoteItem();
						info.ic_note_id=idArr[i];
						info.username=username;
						info.author=authorArr[i];
						info.content=contentArr[i];
						info.create_time=create_timeArr[i];
						info.edit_time=edit_timeArr[i];
						info.flag=IcNoteItem.NEW;
						IcNoteDAO.getInstance().addNewIcNote(info);
					}
					isbool=true;
				}
				
				//服务器所有id数据 如果本地id中存在，而在服务器中没有，则删除
				//本地所有服务器页面ID
				if(!TextUtils.isEmpty(blJson.getString("all_ids"))){
					String[] all_idArr=blJson.getString("all_ids").split(Const.MARK);
					// Utils.getDeletedID compares the local ids with the server's full list, and
					// each id it returns is deleted locally.
					List<String> delsArr=Utils.getDeletedID(IcNoteDAO.getInstance().getAllIcNoteId(username), all_idArr);
					
					if(delsArr.size()>0){
						for(int i=0;i<delsArr.size();i++){
							IcNoteDAO.getInstance().delIcNoteForIcNoteId(delsArr.get(i));
						}
						isbool=true;
					}
				}
				//服务器页面删除的ID
				if(!TextUtils.isEmpty(blJson.getString("dels"))){
					
					String[] delArr=blJson.getString("dels").split(Const.MARK);
					if(delArr.length>0){
						for(int i=0;i<delArr.length;i++){
							IcNoteDAO.getInstance().delIcNoteForIcNoteId(delArr[i]);
						}
						
						ToastUtil.toast("在网页端删除了"+delArr.length+"记录！");
						isbool=true;
					}
					
				}
				
			}
			
			// A result of no clears the user's rows. Only when getLastTime was not 0, meaning the
			// user had rows, is true returned.
			if(blJson.getString("result").equals("no")){
				//将用户数据清空
				//判断数据库有没有数据
				if(!IcNoteDAO.getInstance().getLastTime(username).equals("0")){
					IcNoteDAO.getInstance().removeAll(username);
					isbool=true;
				}else{
					isbool=false;
				}
				
			}
			
		}
		
		return isbool;
	}
	
	
	public void getIcNotes(final String username){
		// Runs the pull on the long pool and broadcasts ICNOTE only when it changed something. Any
		// exception is caught, so a failure sends no broadcast.
		ThreadManager.getLongPool().execute(new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					boolean isbool=IcNoteManager.getInstance().synForWebChangeForLastTime(username);
					if(isbool){
						Intent intent2=new Intent("com.dorvito.action.ICNOTE");
						Utils.getContext().sendBroadcast(intent2, Utils.getPackegeName());
						System.out.println("***CalawaService****getIcNotes*****完成获取IC_NOTE数据*******");
					}
				} catch (Exception e) {}
				
			}
		});
	}
	
	/**
	 * Applies one server-pushed change chosen by Action. add stores the full note by replace with
	 * flag 4, edit writes content and flag 4 by ic_note_id, and del removes by ic_note_id. The
	 * ICNOTE broadcast is sent whatever the Action.
	 */
	public void pushIcNoteData(BlJSON blJson){
		
		String Action = blJson.getString("Action");
		
		//这里如果添加数据，则完整写入有ID的数据
		if(Action.equals("add")){
			
			IcNoteItem info=new IcNoteItem();
			info.ic_note_id=blJson.getString("id");
			info.username=blJson.getString("username");
			info.content=blJson.getString("content");
			info.author=blJson.getString("author");
			info.create_time=blJson.getString("create_time");
			info.edit_time=blJson.getString("edit_time");
			info.flag=4;
			IcNoteDAO.getInstance().addNewIcNote(info);
			
		}
		
		if(Action.equals("edit")){
			
			IcNoteItem info=new IcNoteItem();
			info.ic_note_id=blJson.getString("id");
			info.username=blJson.getString("username");
			info.content=blJson.getString("content");
			info.author=blJson.getString("author");
			info.edit_time=blJson.getString("edit_time");
			info.flag=4;
			IcNoteDAO.getInstance().updateEdit(info);
			
		}
		
		if(Action.equals("del")){
			
			String id=blJson.getString("id");
			IcNoteDAO.getInstance().delIcNoteForIcNoteId(id);
			
		}

		Intent intent1=new Intent("com.dorvito.action.ICNOTE");
		Utils.getContext().sendBroadcast(intent1, Utils.getPackegeName());
		
	}
	
}
