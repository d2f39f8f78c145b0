/*
 * Shows one gallery photo for editing and lets the user rotate it in 90-degree steps and mirror it
 * horizontally or vertically. Each edit rebuilds the displayed image from the untouched loaded
 * bitmap, using a single rotate-then-scale matrix. The starting angle and mirror factors come from
 * the Gallery parcel in the launching intent. Saving writes the current angle and factors back
 * into that Gallery and returns it as the activity result. Server delete and upload outcomes come
 * back through the shared mHandler, whose message code picks the toast, the local cleanup and the
 * result code before the activity finishes.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.Const;
import com.dorvito.main.UserManager;
import com.dorvito.main.dao.GalleryDAO;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.Gallery;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Utils;
import com.dorvito.util.XFileUpload;
import com.dorvito.view.BlActivity;
import com.dorvito.view.TitleView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class EditPhotoActivity extends BlActivity implements OnClickListener

{
	private ImageView mIvBack, mIvConfirm, mDelete;
	private TextView mTvTime;
	private TitleView mTvTitle;
	private ImageView mIvGallery;
	private EditText mEtContent;

	private Button mLeftRotation, mRightRotation, mMirror, mMirrorVertical;
	/**
	 * Record passed in by the caller; onCreate reads it, submit edits it in place, and it is
	 * returned in the result intents of submit and of handler case 0.
	 */
	private Gallery mGallery;
	/**
	 * Decides, in handler case 0, whether the upload is treated as a new photo (stores the
	 * returned id and posts an event) or as an update (evicts cached copies and returns the
	 * position).
	 */
	private boolean mIsAdd;
	private String tempFile;
	private int mPosition;
	/**
	 * Time of the last accepted click, which onClick uses to drop clicks that come less than 500
	 * ms apart.
	 */
	private long mCurrentTime;
	private ProgressDialog mPbSubmit;
	/**
	 * Source bitmap as loaded; it is never transformed in place, and every rotation or mirror
	 * builds a new bitmap from it.
	 */
	private Bitmap mBitmap;
	private final int MIRROR_HORIZONTAL = 1;  //水平镜像
	private final int MIRROR_VERTICAL = 2;    //垂直镜像
	/**
	 * Kept inside (-360, 360) by the % 360 in onClick, because Java's remainder keeps the sign of
	 * the dividend.
	 */
	private int mRotateAngle = 0;               //旋转角度
	/**
	 * Scale factors for the matrix: 1 keeps an axis as it is and -1 flips it.
	 */
	private int mMirrorX = 1, mMirrorY = 1;
	/**
	 * Toggle states that the mirror buttons flip; getBitmapMirror turns them into mMirrorX and
	 * mMirrorY.
	 */
	private boolean mMirrorXchanged = false;
	private boolean mMirrorYchanged = false;
	private boolean isBitmapChanged = false;
	private void setBitmapChanged() {
		isBitmapChanged = true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initProgressBar();

		// Expects the intent to carry a gallery extra; its saved angle and mirror factors restore
		// the previous edit, so the first display matches it.
		mGallery = getIntent().getParcelableExtra("gallery");
		mRotateAngle = mGallery.angle;
		mMirrorX = mGallery.mirrorX;
		mMirrorY = mGallery.mirrorY;
		// The flags are derived from the factors so the next mirror click toggles from the
		// restored state; for example, mirrorX -1 gives true, and one click turns the factor back
		// to 1.
		mMirrorXchanged = mMirrorX == -1;
		mMirrorYchanged = mMirrorY == -1;

		// initView must run before setGallery, which reads mIvGallery and sets its image.
		initView();

		setGallery();

	}

	private void setGallery()
	{
		// postScale is appended after postRotate, so the image is rotated first and then mirrored.
		Matrix matrix = new Matrix();
		matrix.postRotate(mRotateAngle);
		matrix.postScale(mMirrorX, mMirrorY);
		String tmpBmpPath = "";
		// diskPath is checked second, so a local path wins over the remote filePath when both are
		// set.
		if(!mGallery.filePath.equals(""))
			tmpBmpPath = "http://app.photoserver.example/images" + mGallery.filePath;
		if(!mGallery.diskPath.equals(""))
			tmpBmpPath = "file://"+mGallery.diskPath;
		
		// the synchronous load is tried up to three times
		mBitmap = ImageLoader.getInstance().loadImageSync(tmpBmpPath);
		if(mBitmap == null)
			mBitmap = ImageLoader.getInstance().loadImageSync(tmpBmpPath);
		if(mBitmap == null)
			mBitmap = ImageLoader.getInstance().loadImageSync(tmpBmpPath);
		// After three failed loads the activity closes instead of showing an empty editor.
		if(mBitmap == null)
		{
			finish();
			return;
		}

		Bitmap tmpBitmap = Bitmap.createBitmap(mBitmap, (int) mIvGallery.getX(), (int) mIvGallery.getY(), mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);

		mIvGallery.setImageBitmap(tmpBitmap);
	}

	/**
	 * Inflates the layout, hides the delete button, the description field and the time label, and
	 * routes the seven clickable views to onClick.
	 */
	private void initView()
	{

		setContentView(R.layout.activity_gallery);
		mTvTitle = (TitleView) findViewById(R.id.titleview_gallery);
		mTvTitle.setTile(Utils.getAppString("edit_photo"));
		mIvBack = (ImageView) findViewById(R.id.iv_left);
		mIvConfirm = (ImageView) findViewById(R.id.iv_right);
		mDelete = (ImageView) findViewById(R.id.iv_right2);
		mDelete.setVisibility(View.GONE);
		mLeftRotation = (Button) findViewById(R.id.btn_left_rotation);
		mRightRotation = (Button) findViewById(R.id.btn_right_rotation);
		mMirror = (Button) findViewById(R.id.btn_mirror);
		mMirrorVertical = (Button) findViewById(R.id.btn_mirror_vertical);
		mIvGallery = (ImageView) findViewById(R.id.iv_gallery_photo);
		mEtContent = (EditText) findViewById(R.id.et_gallery_content);
		mEtContent.setHint(Utils.getAppString("input_des"));
		mEtContent.setVisibility(View.GONE);
		mTvTime = (TextView) findViewById(R.id.tv_gallery_time);
		mTvTime.setVisibility(View.GONE);
		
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
	public void onClick(View v)
	{
		// ignore clicks within 500 ms of the previous one
		if (System.currentTimeMillis() - mCurrentTime >= 500)
		{
			mCurrentTime = System.currentTimeMillis();
			switch (v.getId())
			{
				case R.id.iv_left:  // 返回按钮
					Intent i = new Intent();
					i.putExtra("filepath", mGallery.diskPath);
					setResult(RESULT_CANCELED, i);
					finish();
					break;

				case R.id.iv_right2: //删除按钮
					delete();
					break;

				case R.id.iv_right: //保存
					submit();
					break;

				case R.id.btn_left_rotation: {
					// Left turns subtract 90 degrees; starting from 0, four presses give -90,
					// -180, -270 and then -360 % 360 = 0.
					mRotateAngle -=90;
					mRotateAngle = mRotateAngle % 360;
					// The new bitmap is built from mBitmap, not from the one on screen, so each
					// edit replaces the previous result instead of compounding it.
					Bitmap bitmap1  = getRotatedBitmap(mBitmap);
					mIvGallery.setImageBitmap(bitmap1);
					setBitmapChanged();
				}
				break;

				case R.id.btn_right_rotation: {
					// Right turns add 90; from -90, one press returns the angle to 0.
					mRotateAngle +=90;
					mRotateAngle = mRotateAngle % 360;
					Bitmap bitmap2  = getRotatedBitmap(mBitmap);
					mIvGallery.setImageBitmap(bitmap2);
					setBitmapChanged();
				}
				break;

				case R.id.btn_mirror: {
					// Toggles the horizontal flag; getBitmapMirror then applies it together with
					// the current angle.
					if (!mMirrorXchanged)
						mMirrorXchanged = true;
					else
						mMirrorXchanged = false;

					Bitmap bitmapMirror = getBitmapMirror(MIRROR_HORIZONTAL);
					mIvGallery.setImageBitmap(bitmapMirror);
					setBitmapChanged();
				}
				break;

				case R.id.btn_mirror_vertical: {
					// Same toggle for the vertical axis, which ends up in mMirrorY.
					if (!mMirrorYchanged)
						mMirrorYchanged = true;
					else
						mMirrorYchanged = false;

					Bitmap bitmapMirrorVertical = getBitmapMirror(MIRROR_VERTICAL);
					mIvGallery.setImageBitmap(bitmapMirrorVertical);
					setBitmapChanged();
				}
				break;


				default:
					break;
			}
			
		}
		
		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private Bitmap getBitmapMirror(int mirror)
	{


		Matrix matrix = new Matrix();
		if (mMirrorXchanged)
			mMirrorX = -1;
		else
			mMirrorX = 1;
		if (mMirrorYchanged)
			mMirrorY = -1;
		else
			mMirrorY = 1;

		matrix.postRotate(mRotateAngle);
		matrix.postScale(mMirrorX, mMirrorY);

		Bitmap bitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		return bitmap;
	}


	/**
	 * Shows the untransformed source bitmap; handler message 1001 calls it.
	 */
	private void updateBitmap()
	{
		mIvGallery.setImageBitmap(mBitmap);
	}

	/**
	 * Removes the database record for the current user, then the local file at diskPath if that
	 * file exists.
	 */
	private void deleteGallery()
	{
		GalleryDAO.getInstance().deleteGallery(DorvitoService.USER_NAME, mGallery);
		File file = new File(mGallery.diskPath);
		if (file.exists()){
			file.delete();
		}
		
	}
	
	/**
	 * Persists mGallery through the DAO; a null record is skipped.
	 */
	private void save()
	{
		if(mGallery != null)
			GalleryDAO.getInstance().save(mGallery);
	}


	/**
	 * Runs the server-side delete on the long thread pool and passes it mHandler so the outcome
	 * can come back as a handler message; cases 3 and 4 are the delete outcomes.
	 */
	private void delete()
	{
		ThreadManager.getLongPool().execute(new Runnable()
		{
			
			@Override
			public void run()
			{
				UserManager.getInstance().deleteFileOnServer(DorvitoService.USER_NAME, mGallery.filePath, mHandler);
			}
		});
		
	}
	
	/**
	 * Returns only the transform parameters, not new pixels: the caller gets the Gallery with its
	 * angle and mirror factors under RESULT_EDIT_PHOTO.
	 */
	private void submit()
	{
		Intent intent = new Intent();
		mGallery.angle = mRotateAngle;
		mGallery.mirrorX = mMirrorX;
		mGallery.mirrorY = mMirrorY;
		intent.putExtra("gallery", mGallery);
		setResult(PhotoConstant.RESULT_EDIT_PHOTO, intent);
		finish();
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so messages from the worker
	 * thread and the upload callbacks are handled there. Codes: 0 upload succeeded, 1 upload
	 * failed, 2 slow network, 3 and 4 delete outcomes, 1001 redisplay.
	 */
	Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0: {
					Intent i = new Intent();
					i.putExtra("gallery", mGallery);
					// An update evicts the remote URL from both image caches so later screens
					// reload the edited photo rather than a stale copy.
					if (!mIsAdd) {
						i.putExtra("position", mPosition);
						String filepath = "http://app.photoserver.example/images" + mGallery.filePath;
						DiskCacheUtils.removeFromCache(filepath, ImageLoader.getInstance().getDiskCache());
						MemoryCacheUtils.removeFromCache(filepath, ImageLoader.getInstance().getMemoryCache());
						ToastUtil.toast(getResources().getString(R.string.toast_update_successful));
					}else{
						// A new photo takes the id the server returned in msg.obj, as subToService
						// sends it.
						mGallery.photo_id = ((String)msg.obj);
						ToastUtil.toast(getResources().getString(R.string.toast_save_successful));
					
						
						User user = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
						
						if (user != null) {
							/*
							 * 发布完了之后,要发布一个专属的动态
							 */
							if (mGallery.photo_type==1) {
								EventBus.getDefault().post(new Event("action_upload_inside_pic_to_msg", mGallery.filePath + Const.MARK + mGallery.content));
							}else{
								EventBus.getDefault().post(new Event("action_upload_pic_to_center_msg", mGallery.filePath + Const.MARK + mGallery.content));
							}
							
						}
					}
						
					// Runs after photo_id is set, so a new record is stored with its server id.
					save();
					
					mPbSubmit.dismiss();
					// Result codes 2000, 2001 and 2002 tell the caller upload success, upload
					// failure and delete success; the delete case also returns the list position.
					setResult(2000, i);
					finish();
				}

				break;

				case 1: {//发布失败

					ToastUtil.toast(getResources().getString(R.string.toast_save_failed));
					mPbSubmit.dismiss();
					setResult(2001);
					finish();
				}
				break;

				case 2:

					mPbSubmit.dismiss();
					ToastUtil.toast(getResources().getString(R.string.slow_speed_please_try_again_later));
					finish();

					break;
				case 3: {//删除文件成功

					// The local record and file are removed only after the message reporting a
					// successful server delete.
					deleteGallery();
					ToastUtil.toast(getResources().getString(R.string.toast_delete_successful));
					mPbSubmit.dismiss();
					Intent i = new Intent();
					i.putExtra("position", mPosition);
					setResult(2002, i);
					finish();
				}

				break;


				case 4: {//删除文件失败

					ToastUtil.toast(getResources().getString(R.string.toast_delete_failed));
					mPbSubmit.dismiss();
					finish();
				}

				break;

				case 1001: {
					updateBitmap();
				}
				break;

				default:
					// Unknown codes only dismiss the dialog and leave the activity open.
					mPbSubmit.dismiss();
			}
		}

	};

	/**
	 * Writes mBitmap to a temporary file and uploads it together with the gallery fields as
	 * name-value pairs; photo_type is sent as a string.
	 */
	@SuppressLint("NewApi")
	public void subToService()
	{

		tempFile = XFileUpload.saveTempFile(this, mBitmap);

		XFileUpload.uploadFile(new XFileUpload.XFileCallback()
		{
			@Override
			public void onSuccess(String result)
			{
				super.onSuccess(result);

				BlJSON obj = new BlJSON(result);
				// Only a true result field forwards photo_id as message 0; any other reply posts
				// no message.
				if (obj.getBoolean("result"))
				{
					String photo_id = obj.getString("photo_id");
					Message msg = mHandler.obtainMessage(0, photo_id);
					mHandler.sendMessage(msg);
				}

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback)
			{
				super.onError(throwable, isOnCallback);

				// Upload errors become message 1, the save-failed path.
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cancelledException)
			{
				super.onCancelled(cancelledException);
			}

			@Override
			public void onFinished()
			{
				super.onFinished();
			}
		}, tempFile, "username", DorvitoService.USER_NAME, "filePath", mGallery.filePath, "photo_id", mGallery.photo_id, "content", mGallery.content, "title",
				mGallery.title, "time", mGallery.time, "photo_type", mGallery.photo_type + "");
	}

	@Override
	public void onBackPressed()
	{
		// System back returns filePath while the title bar's back button returns diskPath; both
		// return RESULT_CANCELED.
		Intent i = new Intent();
		i.putExtra("filepath", mGallery.filePath);
		setResult(RESULT_CANCELED, i);
		super.onBackPressed();
	}

	/*
	 * 上传进度对话框
	 */
	private void initProgressBar(){
		
		// Non-cancelable spinner, so the user cannot dismiss it with back or an outside touch;
		// only dismiss calls close it.
		mPbSubmit = new ProgressDialog(this);
		mPbSubmit.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mPbSubmit.setTitle(null);
		mPbSubmit.setMessage(Utils.getAppString("toast_uploading"));
		mPbSubmit.setCancelable(false);
		
	}

	/**
	 * Applies the current angle and then the mirror factors to the given bitmap, sized by mBitmap;
	 * callers pass mBitmap, so every press redraws from the source.
	 */
	private Bitmap getRotatedBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(mRotateAngle);
		matrix.postScale(mMirrorX, mMirrorY);

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		return bitmap;
	}
}
