/*
 * Shows one gallery photo for adding or editing, lets the user rotate and mirror it, and then
 * saves it to the server or deletes it there. The launching screen passes a Gallery, an add flag
 * and a list position in the intent. Network work runs on a thread pool and reports back through
 * mHandler, which updates local storage, sets the result code and closes the screen. Rotation and
 * mirror state live in fields, and each edit is rebuilt from the loaded mBitmap, so edits never
 * stack on top of one another. A changed image is uploaded as a new file, and an unchanged one in
 * edit mode is sent as a metadata update only.
 */
package com.dorvito.function.photos;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.GalleryDAO;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.Gallery;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.DateUtil;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.util.XFileUpload;
import com.dorvito.view.BlActivity;
import com.dorvito.view.TitleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback.CancelledException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GalleryActivity extends BlActivity implements OnClickListener {

	private Button mLeftRotation, mRightRotation, mMirror, mMirrorVertical;
	private ImageView mIvBack,mIvConfirm, mIvGallery,mDelete;
	private EditText mEtContent;
	private TextView mTvTime;
	/**
	 * Read from the intent, filled in by submit and the handler, and returned to the caller in the
	 * result.
	 */
	private Gallery mGallery;
	private boolean mIsAdd;
	/**
	 * Index of this item in the caller's list, sent back with edit and delete results so the
	 * caller can refresh that row.
	 */
	private int mPosition;
	/**
	 * Time of the last accepted click, used to drop clicks that come within 500 ms of it.
	 */
	private long mCurrentTime;
	private final int MIRROR_HORIZONTAL = 1;//镜像翻转
	private final int MIRROR_VERTICAL = 2;//垂直翻转
	private int mRotateAngle = 0;//旋转角度
	private boolean mMirrorXchanged = false;//是否是镜像翻转
	private boolean mMirrorYchanged = false;//是否是垂直翻转
	private boolean isBitmapChanged = false;//图片是否变化过
	private Bitmap mBitmap;//旋转后的位图
	private TitleView mTvTitle;
	private ProgressDialog mPbSubmit;
	/**
	 * Path of the copy of mBitmap written to disk for upload.
	 */
	private String tempFile;//缓存路径

	/**
	 * Only ever sets the flag to true, so any rotate or mirror click, even one that returns the
	 * image to its start, makes submit upload a new file.
	 */
	private void setBitmapChanged(){
		isBitmapChanged = true;
	}
	
	/**
	 * Runs on the main thread and finishes each network call: 0 success (msg.obj holds the new
	 * photo_id), 1 upload failure, 2 slow network, 3 and 4 delete result, 1001 bitmap ready. This
	 * file sends 0, 1 and 1001 itself. The handler is also passed to UserManager's delete and
	 * update calls.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://保存成功
				Intent i = new Intent();
				i.putExtra("gallery", mGallery);
				if(!mIsAdd){//如果是修改，将位置信息传到上个界面，图片刷新
					i.putExtra("position", mPosition);
					//更改图片的时候，清除缓存
					DiskCacheUtils.removeFromCache("http://app.photos.example/images"+mGallery.filePath, ImageLoader.getInstance().getDiskCache());
					MemoryCacheUtils.removeFromCache("http://app.photos.example/images"+mGallery.filePath, ImageLoader.getInstance().getMemoryCache());
					ToastUtil.toast(getResources().getString(R.string.toast_update_successful));
				}else{//添加图片的时候,将photo_id存入
					// Only the add path takes the id from the upload reply; an edit keeps its
					// existing photo_id.
					mGallery.photo_id = (String) msg.obj;
					ToastUtil.toast(getResources().getString(R.string.toast_save_successful));
					
					// The event that shares the new picture is posted only when a local user
					// record matches the current user name.
					User user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
					if (user != null) {
						if(mGallery.photo_type == 1){//INSIDE
							EventBus.getDefault().post(new Event("action_upload_inside_pic_to_msg", mGallery.filePath + Const.MARK + mGallery.content));
						}else{
							EventBus.getDefault().post(new Event("action_upload_pic_to_center_msg",mGallery.filePath + Const.MARK + mGallery.content));
						}
					}
				}
				//本地也需要缓存
				save();
				mPbSubmit.dismiss();
				// 2000 tells the caller the save worked. The gallery is always attached, and the
				// position is attached only for edits.
				setResult(2000, i);
				finish();
				break;
			case 1://add to service failed
				ToastUtil.toast(getResources().getString(R.string.toast_save_failed));
				mPbSubmit.dismiss();
				// 2001 reports a failed save with no data.
				setResult(2001);
				finish();
				break;
			case 2:
				// No result is set here, so the caller gets the platform's default cancelled
				// result.
				mPbSubmit.dismiss();
				ToastUtil.toast(getResources().getString(R.string.slow_speed_please_try_again_later));
				finish();
				break;
			case 3://删除图片成功
				deleteGallery();
				ToastUtil.toast(getResources().getString(R.string.toast_delete_successful));
				mPbSubmit.dismiss();
				Intent di = new Intent();
				di.putExtra("position", mPosition);
				// 2002 with the position lets the caller drop that row.
				setResult(2002,di);
				finish();
				break;
			case 4://删除图片失败
				ToastUtil.toast(getResources().getString(R.string.toast_delete_failed));
				mPbSubmit.dismiss();
				finish();
				break;
			case 1001:
				// Sent by the background loader in edit mode once mBitmap is loaded, so the view
				// is updated on the main thread.
				updateBitmap();
				break;
			default:
				mPbSubmit.dismiss();
				break;
			}
		};
	};
	
	/**
	 * Removes the local record and the image file once the server delete has succeeded.
	 */
	private void deleteGallery() {
		GalleryDAO.getInstance().deleteGallery(DorvitoService.USER_NAME, mGallery);
		File file = new File(mGallery.diskPath);
		// diskPath may have been set to the default avatar by setGallery, and that shared file
		// must not be deleted.
		if(file.exists() && !mGallery.diskPath.equals(ImageUtils.getDefaultAvatarPath())){
			file.delete();
		}
	}

	/**
	 * Writes the gallery, now holding its server photo_id or new filePath, to the local database.
	 */
	private void save() {
		if(mGallery != null){
			GalleryDAO.getInstance().save(mGallery);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is built first because handler messages dismiss it. The add flag is read
		// before initView, which uses it to show or hide delete.
		initProgressBar();
		mGallery = getIntent().getParcelableExtra("gallery");
		mIsAdd = getIntent().getBooleanExtra("isadd", false);
		mPosition = getIntent().getIntExtra("position", 0);
		initView();
		setGallery();
	}
	
	/**
	 * Fills the caption, time and image from mGallery and loads mBitmap, which rotate and mirror
	 * need.
	 */
	private void setGallery() {
		
		String str = "";
		// A stored literal "null" string is shown as an empty caption.
		str = (TextUtils.isEmpty(mGallery.content) || "null".equals(mGallery.content)) ? "" : mGallery.content;
		mEtContent.setText(str);
		
		// Add mode shows the current time. Edit mode parses mGallery.time as epoch milliseconds
		// and formats it, so a non-numeric time throws here.
		mTvTime.setText(mIsAdd?DateUtil.now_yyyy_MM_dd_HH_mm_ss():DateUtil.dateToStr(new Date(Long.parseLong(mGallery.time)),"yyyy\u5e74MM\u6708dd\u65e5   HH\u65f6mm\u5206"));
		// A missing local path falls back to the default avatar, so the file load below has
		// something to read.
		if(TextUtils.isEmpty(mGallery.diskPath)){
			mGallery.diskPath = ImageUtils.getDefaultAvatarPath();
		}
		if(mIsAdd){
			// In add mode the image is a local file and is loaded without memory or disk caching.
			// A camera's is the same file on every capture: what the caches keep of it (an album's folder cover) is dropped first.
			ImageUtils.delFormCache(ImageDownloader.Scheme.FILE.wrap(mGallery.diskPath));
			DisplayImageOptions dio = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar)
			.showImageOnFail(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar)
			.resetViewBeforeLoading(false)
			.cacheInMemory(false)
			.cacheOnDisk(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(mGallery.diskPath), mIvGallery, dio);
			// The bitmap is loaded synchronously on the main thread, with up to three attempts. If
			// all three fail, mBitmap stays null and onClick ignores the edit buttons.
			mBitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(mGallery.diskPath));
			if(mBitmap==null){
				mBitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(mGallery.diskPath));
			}
			if(mBitmap==null){
				mBitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(mGallery.diskPath));
			}
		}else{
			// Edit mode shows the server copy with the app's shared cached display options.
			ImageLoader.getInstance().displayImage("http://app.photos.example/images"+mGallery.filePath, mIvGallery, BolaawApplication.initOptions());
			// The server image is fetched off the main thread with up to three attempts. The
			// result is shown through message 1001 only if one attempt succeeded.
			ThreadManager.getLongPool().execute(new Runnable() {

				public void run() {
					mBitmap = ImageLoader.getInstance().loadImageSync("http://app.photos.example/images"+mGallery.filePath);
					if(mBitmap==null){
						mBitmap = ImageLoader.getInstance().loadImageSync("http://app.photos.example/images"+mGallery.filePath);
					}
					if(mBitmap==null){
						mBitmap = ImageLoader.getInstance().loadImageSync("http://app.photos.example/images"+mGallery.filePath);
					}
					if(mBitmap!=null){
						mHandler.sendEmptyMessage(1001);
					}
				}
			});
		}
	}

	private void initView() {
		setContentView(R.layout.activity_gallery);
		mTvTitle = (TitleView) findViewById(R.id.titleview_gallery);
		mTvTitle.setTile(Utils.getAppString("gallery"));
		mIvBack = (ImageView) findViewById(R.id.iv_left);
		mIvConfirm = (ImageView) findViewById(R.id.iv_right);
		mDelete = (ImageView) findViewById(R.id.iv_right2);
		mLeftRotation = (Button) findViewById(R.id.btn_left_rotation);
		mRightRotation= (Button) findViewById(R.id.btn_right_rotation);
		mMirror = (Button) findViewById(R.id.btn_mirror);
		mMirrorVertical = (Button) findViewById(R.id.btn_mirror_vertical);
		mIvGallery = (ImageView) findViewById(R.id.iv_gallery_photo);
		mEtContent = (EditText) findViewById(R.id.et_gallery_content);
		mEtContent.setHint(Utils.getAppString("input_des"));
		mTvTime = (TextView) findViewById(R.id.tv_gallery_time);
		// A photo that is not saved yet has nothing on the server to delete, so delete is hidden
		// in add mode.
		if(!mIsAdd){
			mDelete.setVisibility(View.VISIBLE);
		}else{
			mDelete.setVisibility(View.GONE);
		}
		mIvBack.setOnClickListener(this);
		mIvConfirm.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mLeftRotation.setOnClickListener(this);
		mRightRotation.setOnClickListener(this);
		mMirror.setOnClickListener(this);
		mMirrorVertical.setOnClickListener(this);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		//防止重复点击
		if (System.currentTimeMillis() - mCurrentTime >= 500) {
			// mCurrentTime starts at 0, so the first click always passes. A second click 300 ms
			// after an accepted one is dropped, and one 600 ms after is accepted.
			mCurrentTime = System.currentTimeMillis();
		} else {
			return;
		}
		// Rotation and mirroring need the loaded bitmap, which stays null when every load fails.
		if (mBitmap == null && v != mIvBack && v != mIvConfirm && v != mDelete) {
			return;
		}
		// Each edit builds a fresh bitmap from mBitmap and shows it. mBitmap itself stays as
		// loaded until submit.
		Bitmap bitmap = null;
		switch (v.getId()) {
		case R.id.btn_left_rotation://向左旋转
			// Java's remainder keeps the sign, so the angle stays between -270 and 270. For
			// example, four left turns give -90, -180, -270, then -360 % 360 = 0.
			mRotateAngle -= 90;
			mRotateAngle %= 360;
			bitmap = getRotatedBitmap(mBitmap);
			mIvGallery.setImageBitmap(bitmap);
			setBitmapChanged();
			break;
		case R.id.btn_right_rotation://向右旋转
			mRotateAngle += 90;
			mRotateAngle %= 360;
			bitmap = getRotatedBitmap(mBitmap);
			mIvGallery.setImageBitmap(bitmap);
			setBitmapChanged();
			break;
		case R.id.btn_mirror://镜像翻转
			// Each press flips the flag, and getBitmapMirror turns the flag into the X scale of 1
			// or -1.
			if(!mMirrorXchanged){
				mMirrorXchanged = true;
			}else{
				mMirrorXchanged = false;
			}
			bitmap = getBitmapMirror(MIRROR_HORIZONTAL);
			mIvGallery.setImageBitmap(bitmap);
			setBitmapChanged();
			break;
		case R.id.btn_mirror_vertical://垂直镜像翻转
			if(!mMirrorYchanged){
				mMirrorYchanged = true;
			}else{
				mMirrorYchanged = false;
			}
			bitmap = getBitmapMirror(MIRROR_VERTICAL);
			mIvGallery.setImageBitmap(bitmap);
			setBitmapChanged();
			break;
		// Returns result 0 with the local path so the caller can tell this is a cancel.
		case R.id.iv_left:
			Intent i = new Intent();
			i.putExtra("filepath", mGallery.diskPath);
			setResult(0, i);
			finish();
			break;
		case R.id.iv_right:
			// The save only starts when the service reports a live, authenticated, online
			// connection; otherwise a toast is shown.
			if(DorvitoService.isConnected && DorvitoService.isAuthenticated && DorvitoService.isOnline){
				submit();
			}else{
				ToastUtil.showShortToast(GalleryActivity.this, getResources().getString(R.string.toast_network_unstable));
			}
			break;
		case R.id.iv_right2:
			delete();
			break;
		default:
			break;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private Bitmap getBitmapMirror(int orientation) {
		Matrix matrix = new Matrix();
		if(mMirrorXchanged){
			mMirrorX = -1;
		}else{
			mMirrorX = 1;
		}
		if(mMirrorYchanged){
			mMirrorY = -1;
		}else{
			mMirrorY = 1;
		}
		// Rotation is applied first and then the flip, so a mirror after a rotation flips the
		// image along the screen axis.
		matrix.postRotate(mRotateAngle);
		matrix.postScale(mMirrorX, mMirrorY);
		Bitmap bmp = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		return bmp;
	}
	
	private void updateBitmap(){
		mIvGallery.setImageBitmap(mBitmap);
	}

	/**
	 * Asks the server to delete the photo off the main thread. The result comes back to mHandler.
	 */
	private void delete(){
		ThreadManager.getLongPool().execute(new Runnable() {
			
			public void run() {
				UserManager.getInstance().deleteFileOnServer(DorvitoService.USER_NAME, mGallery.filePath, mHandler);
			}
		});
	}
	
	/**
	 * Requires a non-empty description. Add mode always uploads the image. Edit mode uploads only
	 * if the image changed, and otherwise sends the metadata only.
	 */
	private void submit() {

		// The placeholder title of a new gallery is cleared so it is not saved as the real title.
		if(mGallery.title.equals("com.bolaaw.gallery.newgallery")){
			mGallery.title = "";
		}
		String str = mEtContent.getText().toString();
		if (!TextUtils.isEmpty(str)) {
			mGallery.content = str;
			mPbSubmit.show();
			//只有增加新图片的时候，才需要添加时间和photo_id
			if(mIsAdd){
				// New items get the current epoch milliseconds as their time, and an empty
				// photo_id that the server will fill in.
				mGallery.time = System.currentTimeMillis() + "";
				mGallery.photo_id = "";
			}
			if (mIsAdd) {//如果是添加
				if(isBitmapChanged){
					// A changed image gets a new file name, and mBitmap is replaced by its
					// transformed version so the upload holds the edits.
					mGallery.filePath = ImageUtils.getPhotoName();
					mBitmap = getRotatedBitmap(mBitmap);
				}
				subToService();
			} else {//如果是修改
				if (isBitmapChanged) {//修改图片
					mGallery.filePath = ImageUtils.getPhotoName();
					mBitmap = getRotatedBitmap(mBitmap);
					subToService();
				} else {//没有改动图片
					// With the image unchanged, only the caption and other fields are sent, and
					// the reply still goes through mHandler.
					ThreadManager.getLongPool().execute(new Runnable() {
						
						public void run() {
							UserManager.getInstance().updateGalleryToServer(mGallery,mHandler);
						}
					});
				}
			}
		} else {
			ToastUtil.showShortToast(GalleryActivity.this, getResources().getString(R.string.please_fill_in_the_description));
		}
	}
	
	/**
	 * Current scale factors, 1 or -1, set by getBitmapMirror and read by both transform methods.
	 */
	private int mMirrorX = 1;
	private int mMirrorY = 1;

	/**
	 * Writes mBitmap to a temporary file and uploads it together with the gallery fields as name
	 * and value pairs. The JSON reply becomes handler message 0 or 1.
	 */
	@SuppressLint("NewApi")
	public void subToService() {
		tempFile = XFileUpload.saveTempFile(this, mBitmap);
		XFileUpload.uploadFile(new XFileUpload.XFileCallback() {
			@Override  
			public void onSuccess(String result) {  
				super.onSuccess(result);  
				BlJSON obj = new BlJSON(result);
				// The server's boolean "result" decides success, and only then is "photo_id" read
				// and sent in msg.obj.
				if(obj.getBoolean("result")){
					String photo_id = obj.getString("photo_id");
					Message msg = mHandler.obtainMessage(0, photo_id);
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(1);
				}
			}  
			@Override  
			public void onError(Throwable throwable, boolean b) {  
				super.onError(throwable, b);  
				throwable.printStackTrace();
				// A network error is handled the same as a rejected upload.
				mHandler.sendEmptyMessage(1);
			}  
			@Override  
			public void onCancelled(CancelledException e) {  
				super.onCancelled(e);  
			}  
			@Override  
			public void onFinished() {  
				super.onFinished();  
			}
		},tempFile,
		"username",DorvitoService.USER_NAME,
		"filePath",mGallery.filePath,
		"photo_id",mGallery.photo_id,
		"content",mGallery.content,
		"title",mGallery.title,
		"time",mGallery.time,
		"photo_type",mGallery.photo_type+"");
	}

	/**
	 * The back key also returns result 0, but with the server filePath instead of the local
	 * diskPath.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent();
		i.putExtra("filepath", mGallery.filePath);
		setResult(0, i);
		super.onBackPressed();
	}
	
	private void initProgressBar(){
		mPbSubmit = new ProgressDialog(this);
		mPbSubmit.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPbSubmit.setTitle(null);
		mPbSubmit.setMessage(getResources().getString(R.string.toast_uploading));
		// The dialog cannot be closed by the user and closes only when a handler message dismisses
		// it.
		mPbSubmit.setCancelable(false);
	}
	
	/**
	 * 获取旋转、翻转之后的位图
	 */
	private Bitmap getRotatedBitmap(Bitmap bitmap){
		// Applies the stored angle and then the mirror factors to the bitmap passed in. For
		// example, an angle of 90 swaps the output's width and height.
		Matrix matrix = new Matrix();
		matrix.postRotate(mRotateAngle);
		matrix.postScale(mMirrorX, mMirrorY);
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),matrix, true);
		return rotatedBitmap;
	}
}
