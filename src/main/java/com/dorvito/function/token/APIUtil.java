/*
 * Saves a push token in the app cache directory and declares a callback type for results.
 */
package com.dorvito.function.token;

import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;

public class APIUtil {
	public static void saveToken(String token){
		String fileDir = BolaawApplication.getContext().getCacheDir().getAbsolutePath();
		// Writes the "true" push marker first, then the token, as two separate files in the same
		// directory.
		AndroidFileUtil.writeStringToFile("true", fileDir, Const.PUSH_FILE_NAME);
		AndroidFileUtil.writeStringToFile(token, fileDir, Const.TOKEN_FILE_NAME);
	}
	/**
	 * Callback that receives a result.
	 */
	public interface CallBack<T extends BaseResult> {
		void handleResult(T result);
	}
}
