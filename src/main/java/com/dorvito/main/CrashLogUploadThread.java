/*
 * Gathers the app's crash log files from external storage and uploads them in one request,
 * deleting the local copies only when the server's JSON reply reports success. The work runs on
 * this thread, and the username sent is whatever DorvitoService.USER_NAME holds when run executes.
 */
package com.dorvito.main;

import android.os.Environment;

import com.dorvito.blcomm.BlJSON;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.Utils;
import com.dorvito.util.XFileUpload;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 上传日志文件
 *
 */
class CrashLogUploadThread extends Thread{
	
	@Override
	public void run() {
		super.run();
		String desPath = Environment.getExternalStorageDirectory() + "/" + Utils.getPackegeName() + "/crash/";
		// The list is final so the success callback deletes exactly the files that were sent; an
		// empty list means no request is made.
		final List<String> diskPathArr = Utils.GetFiles(desPath,"log",true);
		if(diskPathArr.size() == 0)
			return;
		
		try{
			Map<String, Object> argMap = new HashMap<String, Object>();
			argMap.put("type", "saveLog");
			argMap.put("username",DorvitoService.USER_NAME);
			
			XFileUpload.uploadTxtFile(new XFileUpload.XFileCallback() {
				@Override  
				public void onSuccess(String result) {
					super.onSuccess(result);
					BlJSON objJson = new BlJSON(result);
					boolean flag = objJson.getBoolean("result");
					// Files are removed only on a true "result"; after an error or cancel they
					// stay on disk and are sent again on the next run.
					if(flag){
						for(String v : diskPathArr){
							File file = new File(v);
							if(file.exists())
								file.delete();
						}
					}
				}
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					super.onError(ex, isOnCallback);
				}
				@Override
				public void onCancelled(Callback.CancelledException cex) {
					super.onCancelled(cex);
				}
				@Override
				public void onFinished() {
					super.onFinished();
				}
			},argMap,diskPathArr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
