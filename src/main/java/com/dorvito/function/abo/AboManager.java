/*
 * Keeps the local tb_abo rows in step with the server. synAdd, synEdit and synDel send flagged
 * local rows by HTTP POST or XMPP and, on success, clear the flag or delete the row.
 * synForWebChangeForLastTime sends the latest local time and applies the reply, while getAboForID
 * and pushAboData store single server records. Const.isSyning is true while a push loop runs, and
 * it is reset when the loop finishes or an empty HTTP response ends it early.
 */
package com.dorvito.function.abo;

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

public class AboManager {
	public static AboManager mInstance = null;

	public static AboManager getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new AboManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * Uploads each flag 1 row with its username, content and token. An empty response stops the
	 * loop and leaves this row and later ones at flag 1 for the next run; a reply without result
	 * true writes flag 1 again, so that row stays pending too.
	 */
	public void synAdd() {
		List<AboItem> Abos = AboDAO.getInstance().findAbosForAdd();
		if (Abos.size() > 0) {
			Const.isSyning = true;
			for (int i = 0; i < Abos.size(); i++) {
				AboItem abo = Abos.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("username", abo.username);
				blCommObj.addAttribute("content", abo.content);
				blCommObj.addAttribute("token", abo.token);
				String response = HttpRequest.sendPost(
						"http://app.example:9090/plugins/AppPlugin/abo",
						"type=set" + "&jsonStr=" + Uri.encode(blCommObj.toString()));
				if (TextUtils.isEmpty(response)) {
					Const.isSyning = false;
					return;
				}
				BlJSON obj = new BlJSON(response);
				if (obj != null && obj.getBoolean("result")) {
					// The server supplies abo_id and both times; flag 0 marks the row as synced,
					// and updateAboForId writes it back by local id.
					abo.abo_id = obj.getString("id");
					abo.createTime = obj.getString("createTime");
					abo.time = obj.getString("time");
					abo.flag = 0;
					AboDAO.getInstance().updateAboForId(abo);
					Intent intent = new Intent("com.dorvito.action.ABO12");
					// The second argument is the receiver permission, so only receivers holding it
					// get the broadcast.
					Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
				} else {
					AboDAO.getInstance().updateFlagForID(abo.id, 1);
				}
			}
			Const.isSyning = false;
		}
	}

	/**
	 * Sends the server id and new content of each flag 2 row; on success only time and flag
	 * change, on failure the row goes back to flag 2, and an empty response stops the loop.
	 */
	public void synEdit() {
		List<AboItem> Abos = AboDAO.getInstance().findAbosForEdit();
		if (Abos.size() > 0) {
			Const.isSyning = true;
			for (int i = 0; i < Abos.size(); i++) {
				AboItem abo = Abos.get(i);
				BlCommObj blCommObj = new BlCommObj();
				blCommObj.addAttribute("id", abo.abo_id);
				blCommObj.addAttribute("content", abo.content);
				String response = HttpRequest.sendPost(
						"http://app.example:9090/plugins/AppPlugin/abo",
						"type=set" + "&jsonStr=" + Uri.encode(blCommObj.toString()));
				if (TextUtils.isEmpty(response)) {
					Const.isSyning = false;
					return;
				}
				BlJSON obj = new BlJSON(response);
				if (obj != null && obj.getBoolean("result")) {
					abo.time = obj.getString("time");
					abo.flag = 0;
					AboDAO.getInstance().updateAboForId(abo);
					Intent intent = new Intent("com.dorvito.action.ABO12");
					Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
				} else {
					AboDAO.getInstance().updateFlagForID(abo.id, 2);
				}
			}
			Const.isSyning = false;
		}
	}

	/**
	 * The local row is removed only after result true; a null or failed reply leaves it at flag 3
	 * and the loop goes on.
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
				BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_DEL_ABO12",
						blCommObj.toString());
				if (obj != null && obj.getBoolean("result")) {
					AboDAO.getInstance().delAboForId(abo.id);
				}
			}
			Const.isSyning = false;
		}
	}

	/**
	 * Returns whether local data changed. The reply may carry new rows, the full id list and
	 * explicit deletions, and each part is applied only when present.
	 */
	public boolean synForWebChangeForLastTime(String username) {
		boolean isChange = false;
		String lastTime = AboDAO.getInstance().getLastTime(username);
		BlCommObj blCommObj = new BlCommObj();
		blCommObj.addAttribute("username", username);
		blCommObj.addAttribute("lastTime", lastTime);
		String response = HttpRequest.sendGet(
				"http://app.example:9090/plugins/AppPlugin/abo",
				"type=all&username=" + username + "&lastTime=" + lastTime);
		if (TextUtils.isEmpty(response))
			return isChange;
		BlJSON obj = new BlJSON(response);
		if (obj != null) {
			if (obj.getBoolean("result")) {
				if (!TextUtils.isEmpty(obj.getString("ids"))) {
					String[] idArr = obj.getString("ids").split(Const.MARK);
					String[] timeArr = obj.getString("times").split(Const.MARK);
					String[] createTimeArr = obj.getString("createTimes").split(
							Const.MARK);
					String[] contentArr = obj.getString("contents").split(
							Const.MARK, -1);
					// times, createTimes and contents must each hold at least as many entries as
					// ids, since all of them are indexed by the same i.
					for (int i = 0; i < idArr.length; i++) {
						AboItem info = new AboItem();
						info.abo_id = idArr[i];
						info.username = username;
						info.content = contentArr[i];
						info.time = timeArr[i];
						info.createTime = createTimeArr[i];
						info.flag = 0;
						AboDAO.getInstance().addNewAbo(info);
					}
					isChange = true;
				}
				if (!TextUtils.isEmpty(obj.getString("all_ids"))) {
					String[] all_idArr = obj.getString("all_ids").split(
							Const.MARK);
					// Local ids and the server's complete list go to Utils.getDeletedID, and every
					// id it returns is deleted locally.
					List<String> delsArr = Utils.getDeletedID(AboDAO
							.getInstance().getAllAboId(username), all_idArr);
					for (int i = 0; i < delsArr.size(); i++) {
						AboDAO.getInstance().delAboForAboId(delsArr.get(i));
					}
					isChange = true;
				}
				if (!TextUtils.isEmpty(obj.getString("dels"))) {
					String[] delArr = obj.getString("dels").split(Const.MARK);
					for (int i = 0; i < delArr.length; i++) {
						AboDAO.getInstance().delAboForAboId(delArr[i]);
					}
					ToastUtil.toast("在网页端删除了" + delArr.length + "记录！");
					isChange = true;
				}
			}
			// Checked separately from getBoolean: a "no" result clears the user's rows unless
			// getLastTime returns "0", meaning there is no local data, and in that case nothing
			// changed.
			if (obj.getString("result").equals("no")) {
				if (!AboDAO.getInstance().getLastTime(username).equals("0")) {
					isChange = AboDAO.getInstance().removeAll(username);
				} else
					isChange = false;
			}
		}
		return isChange;
	}

	/**
	 * 用abo_id,查找指定的abo
	 * 
	 * @param abo_id
	 */
	public void getAboForID(String abo_id) {
		// Fetches one record for the current service user and stores it with flag 0; a null or
		// failed reply stores nothing.
		BlCommObj blCommObj = new BlCommObj();
		blCommObj.addAttribute("username", DorvitoService.USER_NAME);
		blCommObj.addAttribute("id", abo_id);
		BlJSON obj = XmppUtil.getBlComm("BLCOMM_GET_FIND_ABO_FOR_ID",
				blCommObj.toString());
		if (obj != null && obj.getBoolean("result")) {
			String time = obj.getString("time");
			String createTime = obj.getString("createTime");
			String content = obj.getString("content");
			AboItem info = new AboItem();
			info.abo_id = abo_id;
			info.username = DorvitoService.USER_NAME;
			info.content = content;
			info.time = time;
			info.createTime = createTime;
			info.flag = 0;
			AboDAO.getInstance().addNewAbo(info);
		}
	}

	/**
	 * 推送的abo12内容
	 * 
	 * @param blJson
	 */
	public void pushAboData(BlJSON blJson) {
		// add inserts a row with flag 4, edit sets content and flag 4 by abo_id, and del deletes
		// by abo_id; the broadcast is sent after any action value, including unknown ones.
		String Action = blJson.getString("Action");
		if (Action.equals("add")) {
			AboItem info = new AboItem();
			info.abo_id = blJson.getString("id");
			info.username = blJson.getString("username");
			info.content = blJson.getString("content");
			info.time = blJson.getString("time");
			info.createTime = blJson.getString("createTime");
			info.flag = 4;
			AboDAO.getInstance().addNewAbo(info);
		}
		if (Action.equals("edit")) {
			AboItem info = new AboItem();
			info.abo_id = blJson.getString("id");
			info.username = blJson.getString("username");
			info.content = blJson.getString("content");
			info.flag = 4;
			AboDAO.getInstance().updateEdit(info);
		}
		if (Action.equals("del")) {
			String id = blJson.getString("id");
			AboDAO.getInstance().delAboForAboId(id);
		}
		Intent intent = new Intent("com.dorvito.action.ABO12");
		Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
	}

}
