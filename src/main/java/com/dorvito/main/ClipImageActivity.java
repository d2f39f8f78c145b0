/*
 * Lets the user crop an image and upload the crop as an avatar. onCreate decodes the picture named
 * by the "path" extra, either sampled to screen size or at full size. It turns the picture upright
 * from its EXIF orientation and gives it to the clip layout, or finishes if decoding fails.
 * Confirm shows a blocking progress dialog, clips the bitmap, picks a target path and identifier
 * from the "avatartype" extra, and uploads. The upload callback posts a message to mHandler, which
 * saves the new path on the main thread, sets the result and closes the activity.
 */
package com.dorvito.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.AppManager;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.util.XFileUpload;
import com.dorvito.view.BlActivity;
import com.dorvito.view.avatar.ClipImageLayout;

import java.io.FileInputStream;
import java.io.IOException;

public class ClipImageActivity extends BlActivity implements View.OnClickListener {

	private static final String KEY = "path";
	private ClipImageLayout mClipImageLayout = null;
	private ImageView mIvBack;
	private ImageView mIvConfirm;
	private Bitmap bitmap;
	private String avatartype;
	private String usernameOrComId;
	private String filePath;
	private ProgressDialog mPbSubmit;
	private int requstCode;

	/**
	 * activity 跳转launch
	 * @param activity
	 * @param path
	 */
	public static void startActivity(final Activity activity, final String path, int requestCode) {
		// Only the image path is passed here, so onCreate sees a null avatartype (own avatar), a
		// requestcode of 0 (full-size decode) and no room_name.
		Intent intent = new Intent(activity, ClipImageActivity.class);
		intent.putExtra(KEY, path);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_avatar_preview);
		initProgressBar();
		initView();
		avatartype = getIntent().getStringExtra("avatartype");
		// Defaults to 0 when absent; only 2001 selects the screen-sized sampled decode below.
		requstCode = getIntent().getIntExtra("requestcode", 0);
		mClipImageLayout = (ClipImageLayout) findViewById(R.id.clipImageLayout);
		String path = getIntent().getStringExtra(KEY);
		//图片方向
		int degree = readBitmapDegree(path);
		if (requstCode == 2001) {
			int screenWight = Utils.getScreenWight(this);
			int screenHeight = Utils.getScreenHeight(this);
			// Decodes a downsampled bitmap bounded by the screen size, while the other branch
			// decodes at full resolution.
			bitmap = ImageUtils.decodeSampledBitmapFromFile(path, screenWight,screenHeight);
		}else {
			bitmap = createBitmap(path);
		}
		if (bitmap != null) {
			if (degree == 0) {
				mClipImageLayout.setImageBitmap(bitmap);
			} else {
				 mClipImageLayout.setImageBitmap(rotateBitmap(degree, bitmap));
			}
		} else {
			// A null bitmap (null path or read error) ends the activity without setting a result.
			finish();
		}
	}

	private void initView() {
		mIvBack = (ImageView) findViewById(R.id.iv_left);
		mIvConfirm = (ImageView) findViewById(R.id.iv_right);
		mIvBack.setOnClickListener(this);
		mIvConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.iv_right) {
			submit();
		} else if (id == R.id.iv_left) {
			finish();
		}
	}

	/**
	 * 提交
	 */
	String avatarPath = null;
	/**
	 * Runs on the main thread from onClick. The clipped bitmap replaces the decoded one because
	 * upload reads the bitmap field. avatarPath and usernameOrComId must be set before upload,
	 * which reads both fields. filePath is assigned afterwards, which is still before mHandler can
	 * handle the upload result on this same thread.
	 */
	private void submit() {
		mPbSubmit.show();
		bitmap = mClipImageLayout.clip();
		if (TextUtils.isEmpty(avatartype)) {
			//用自己的头像
			avatarPath = ImageUtils.getImagePath() + ImageUtils.getAvatarName();
			usernameOrComId = DorvitoService.USER_NAME;
			submitUser(avatarPath);
		}else if("job".equals(avatartype)){
			avatarPath = ImageUtils.getImagePath() + ImageUtils.getJobAvatarName();
			usernameOrComId = DorvitoService.USER_NAME;
			submitUser(avatarPath);
		}else if (!"com".equals(avatartype) && "room".equals(avatartype)) {
			usernameOrComId = getIntent().getStringExtra("room_name");
			avatarPath = ImageUtils.getImagePath() + ImageUtils.getRoomAvatarName(usernameOrComId);
			submitRoom(avatarPath);
		}
		filePath = avatarPath;
	}

	/**
	 * 上传群头像
	 * @param avatarPath
	 */
	private void submitRoom(String avatarPath) {
		// The string is the form field name under which usernameOrComId is sent: room_name for
		// rooms, username for users.
		upload("room_name");
	}

	/**
	 * 上传公司头像
	 */
	private void submitCom(String avatarPath) {
		upload("comid");
	}

	/**
	 * 上传用户头像
	 */
	private void submitUser(String avatarPath) {
		upload("username");
	}

	/**
	 * 头像上传
	 * @param type 类型
	 */
	private void upload(String type) {
		// This local path is the temporary file holding the clipped bitmap, and it is what gets
		// uploaded; the filePath field keeps the avatar target path that save uses later.
		String filePath = XFileUpload.saveTempFile(this, bitmap);//在公共缓存下创建临时文件
		XFileUpload.uploadFile(new XFileUpload.XFileCallback(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				BlJSON json = new BlJSON(result);
				// A reply whose JSON result is true maps to message 0 (success); a false result,
				// like an error, maps to message 1.
				if (json.getBoolean("result")){
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
			@Override
			public void onError(Throwable throwable, boolean arg1) {
				super.onError(throwable, arg1);
				throwable.printStackTrace();
				mHandler.sendEmptyMessage(1);
			}
			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException arg0) {
				super.onCancelled(arg0);
			}
			@Override
			public void onFinished() {
				super.onFinished();
			}
			}, filePath, type, usernameOrComId, "filePath",
			ImageUtils.disk2File(avatarPath));
	}

	/**
	 * 保存本地
	 * @param bitmap
	 * @param filePath 
	 */
	private String save(Bitmap bitmap, String filePath) {
		// Keeps the path from the slash after "images" onward, since the offset 6 skips only the
		// word: for .../images/a.png the result is /a.png. Only the own-avatar case (empty
		// avatartype) with a known USER_NAME writes this into the local user record.
		int indexOf = filePath.indexOf("images/");
		String fileSub = filePath.substring(indexOf+6);
		if (TextUtils.isEmpty(avatartype) && !TextUtils.isEmpty(DorvitoService.USER_NAME)) {
			User mUser = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
			mUser.avatar = fileSub;
			UserDAO.getInstance().save(mUser,"ClipImageActivity.jave[save]");
		}
		System.out.println("保存时的路径"+fileSub);
		return fileSub;
	}

	/**
	 * 从文件解码图片
	 * 
	 * @param path
	 * @return
	 */
	private Bitmap createBitmap(String path) {
		if (path == null)
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 means no downsampling, so this path decodes at full resolution.
		options.inSampleSize = 1;
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inDither = false;
		options.inPurgeable = true;
		FileInputStream is = null;
		Bitmap bitmap = null;
		try {
			is = new FileInputStream(path);
			// Decodes through the file descriptor. The stream is closed in finally whether or not
			// decoding succeeds, and an IOException leaves null as the result.
			bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null,options);
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 读取图片的旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return 图片的旋转角度
	 */
	private int readBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotations map to angles; normal, missing and mirrored
			// orientations all leave 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	private Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		// Rotating by 90 or 270 swaps width and height: a 400x300 source becomes a 300x400 bitmap.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		return resizedBitmap;
	}

	/**
	 * 初始化进度条
	 */
	private void initProgressBar() {
		mPbSubmit = new ProgressDialog(this);
		mPbSubmit.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		mPbSubmit.setTitle(null);
		mPbSubmit.setMessage(Utils.getAppString("toast_uploading"));
		// Not cancelable, so it stays up during the upload until a handler message dismisses it.
		mPbSubmit.setCancelable(false);
	}
	/**
	 * Created on the main thread when the activity is constructed, so messages from the upload
	 * callback are handled on that thread. Message 0 returns result code 1 with the saved path
	 * under "path". Message 1 returns code 2. Message 2 closes without setting a result. Each of
	 * these three shows a toast and finishes the activity.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://上传成功
				mPbSubmit.dismiss();
				Intent i = new Intent();
				i.putExtra("path", save(bitmap, filePath));
				setResult(1,i);
				ToastUtil.toast(Utils.getAppString("toast_save_successful"));
				finish();
				break;
			case 1://上传失败
				mPbSubmit.dismiss();
				setResult(2);
				ToastUtil.toast(Utils.getAppString("toast_save_failed"));
				finish();
				break;
			case 2:
				mPbSubmit.dismiss();
				ToastUtil.toast(Utils.getAppString("toast_network_anomaly"));
				finish();
				break;

			default:
				mPbSubmit.dismiss();
				break;
			}
		}
	};
}
