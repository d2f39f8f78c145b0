/*
 * A singleton that syncs the local lecture media store with server changes made after the last
 * stored time. It sends a GET carrying that time, removes local ids chosen by comparing the local
 * id list with the server's all_ids list, and hands each received record to ImageUtils to fetch
 * locally. It returns true only when something was deleted or records arrived. A result of "no"
 * clears every local record yet still returns false.
 */
package com.dorvito.function.player;

import android.text.TextUtils;

import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.Const;
import com.dorvito.http.HttpRequest;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.NetUtil;
import com.dorvito.util.Utils;

import java.util.List;

public class MediaManager {
	private MediaManager() {
		super();
	}

	/**
	 * Built once when the class loads, so getInstance needs no locking and always returns this
	 * object.
	 */
	private static final MediaManager BLCOMM_MANAGER = new MediaManager();

	/**
	 * 单例模式
	 */
	public static MediaManager getInstance() {
		return BLCOMM_MANAGER;
	}

	public boolean synForWebChangeForLastTime() {
		boolean flag = false;
		// Without a network connection it returns false and leaves the database untouched.
		if (!NetUtil.isNetConned()) {// 判断网络是否连接
			return flag;
		}
		// Sent as lastTime so the server can limit the reply to changes made after it.
		long lastTime = MediaDAO.getInstance().getLastTime();
		// INFO http发送信息
		String URL = "http://app.lecturehub.example:9090/plugins/MediaPlugin/lecture";
		String MSG = "type=getLectures&lastTime=" + lastTime;
		// INFO 获取返回信息
		String res = HttpRequest.sendGet(URL, MSG);
		if (TextUtils.isEmpty(res)) {
			// res为空
			return flag;
		} else {
			// res不为空的情况下
			BlJSON jsonObj = new BlJSON(res);
			if (jsonObj != null) {
				// 解析json字符串
				// INFO json解析
				if (jsonObj.getString("result").equals("true")) {
					int i = 0;
					if (!TextUtils.isEmpty(jsonObj.getString("all_ids"))) {
						// 判断本地数据库是否有需要删除的资源
						String[] all_idArr = (jsonObj.getString("all_ids")
								.split(Const.MARK));
						// Utils.getDeletedID is given the local ids and the server's full id list;
						// each id it returns is deleted locally.
						List<String> delsArr = Utils
								.getDeletedID(MediaDAO.getInstance()
										.getAllMediaId(), all_idArr);
						if (delsArr != null && delsArr.size() > 0) {
							// 删除被删除的讲座资源
							for (i = 0; i < delsArr.size(); i++) {
								MediaDAO.getInstance().delMediaForMediaId(
										delsArr.get(i));
							}
							flag = true;
						}
					}
					// Each field arrives as parallel lists joined by Const.MARK, with element i of
					// each list describing the same record. Every list must be at least as long as
					// ids, or indexing throws.
					if (!TextUtils.isEmpty(jsonObj.getString("ids"))) {
						// json解析所获得的MediaInfo集合列表
						String[] idArr = jsonObj.getString("ids")
								.split(Const.MARK);
						String[] media_nameArr = jsonObj.getString("media_names")
								.split(Const.MARK);
						String[] media_typeArr = jsonObj
								.getString("media_types").split(Const.MARK);
						String[] media_formatArr = jsonObj
								.getString("media_formats")
								.split(Const.MARK);
						String[] media_urlArr = jsonObj.getString("media_urls")
								.split(Const.MARK);
						String[] create_timeArr = jsonObj
								.getString("create_times").split(Const.MARK);
						// For example, ids "3" and "4" produce two MediaInfo objects, each filled
						// from the same index of every list and passed on at once, not collected.
						for (i = 0; i < idArr.length; i++) {
							MediaInfo lectureMedia = new MediaInfo();
							lectureMedia.media_id = Integer.parseInt(idArr[i]);
							lectureMedia.media_name = media_nameArr[i];
							lectureMedia.media_type = media_typeArr[i];
							lectureMedia.media_format = media_formatArr[i];
							lectureMedia.media_url = media_urlArr[i];
							lectureMedia.create_time = Long
									.parseLong(create_timeArr[i]);
							// 获取网络到本地
							ImageUtils.getMediaInfoForLecture(lectureMedia);
						}
						flag = true;
					}
				} else if (jsonObj.getString("result").equals("no")) {
					// 删去所有原有所有讲座资源
					MediaDAO.getInstance().removeAll();
				}
			}
		}
		return flag;
	}
}
