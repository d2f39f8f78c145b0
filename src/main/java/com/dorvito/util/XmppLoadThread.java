/*
 * Runs load() on a background thread through an AsyncTask started in the constructor and hands its
 * return value to result() on the UI thread. Before loading it reads the isLogin flag from the
 * "config" preferences; when not logged in and isHint is set, a non-cancelable progress dialog is
 * shown and dismissed after result().
 */
package com.dorvito.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.dorvito.R;

/**
 * xmpp异步加载
 * */

public abstract class XmppLoadThread {
	
	ProgressDialog mdialog;
	boolean isHint = true;// 是否显示等待框
	private Context mContext;

	/**
	 * 初始化
	 * 
	 * @param _mcontext
	 */
	public XmppLoadThread(Context _mcontext) {
		mContext = _mcontext;
		// execute() runs onPreExecute at once, so the dialog choice reads isHint before any
		// subclass constructor body can change it.
		new AsyncTask<Void, Integer, Object>() {
			private SharedPreferences sp ;
			private boolean flag ;  //true:已登录,false:未登录
			@Override
			protected Object doInBackground(Void... voids) {
				return load();
			}

			@Override
			protected void onPostExecute(Object result) {
				if(flag){//已登录
					result(result);
				}else{//未登录
					// When not logged in, result is delivered only if hints are off or the dialog
					// is still showing; if the dialog failed to open, result is never called.
					if (!isHint || mdialog != null && mdialog.isShowing()) {
						try {
							result(result);
							if (isHint && mdialog != null && mdialog.isShowing()) {
								mdialog.dismiss();
							}

						} catch (Throwable e) {
							e.printStackTrace();
						}

					}
				}
			}

			@Override
			protected void onPreExecute() {
				sp = Utils.getContext().getSharedPreferences("config",Context.MODE_PRIVATE);
				flag = sp.getBoolean("isLogin", false);
				if (isHint) {
					if(!flag){//未登录
						try {
							mdialog = ProgressDialog.show(mContext,
									mContext.getResources().getString(R.string.dialog_title),
									mContext.getResources().getString(R.string.dialog_loading));
							mdialog.setCancelable(true);
							mdialog.setContentView(R.layout.dialog_loadding);
							mdialog.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_dialog_style));
							mdialog.setCancelable(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * 子线程调用的 获取xmpp数据.
	 */
	protected abstract Object load();

	/**
	 * load()返回结果
	 * 
	 * @param obj
	 */
	protected abstract void result(Object obj);

}
