/*
 * Shows a picture from the local path passed in the "diskPath" extra, lets the user rotate it in
 * quarter turns and flip it horizontally or vertically, then saves and uploads it. Every edit
 * redraws the preview from the untouched mBitmap, using the running angle and the mirror factors,
 * so edits never stack on an already transformed copy. submit() applies that transform once, saves
 * the result, writes a temp copy and uploads it. The upload callbacks post to mHandler, which
 * closes the dialog, sets the activity result and finishes.
 */
package com.dorvito.function.chat;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvito.R;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.AppManager;
import com.dorvito.service.DorvitoService;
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

import org.xutils.common.Callback;

import java.io.File;

@TargetApi(11)
public class ChatImgGalleryActivity extends BlActivity implements View.OnClickListener {
	
    private ImageView	mIvBack, mIvConfirm;
    private Button	mLeftRotation, mRightRotation, mMirror, mMirrorVertical;
    private EditText	mEtContent;
    private TextView	mTvTitle, mTvTime;
    private ImageView	mIvGallery;
    
    private Bitmap mBitmap;
    
    private String diskPath;// 本地磁盘路径
    
    /**
     * Time of the last accepted click. It starts at 0, so the first click always passes the 500 ms
     * check in onClick.
     */
    private long mCurrentTime;
    private final int MIRROR_HORIZONTAL=1;
    private final int MIRROR_VERTICAL=2;
    
    /**
     * Running rotation in degrees, kept in the open range (-360, 360) by Java's sign-keeping
     * remainder. Three left turns give -270, and a fourth gives 0.
     */
    private int mRotateAngle=0;
    
    /**
     * Flip flags, toggled by the mirror buttons and turned into the ±1 scale factors mMirrorX and
     * mMirrorY by getBitmapMirror.
     */
    private boolean mMirrorXchanged=false;
    private boolean mMirrorYchanged=false;
    /**
     * Set by every transform button. submit() applies the transform to mBitmap only when this is
     * set.
     */
    private boolean isBitmapChanged=false;
    private ProgressDialog	mPbSubmit;	// 数据提交进度条
    private ImageView mDelete;// 删除图片


	/**
	 * Passed to saveBitmapToFile, then replaced by the saved file's absolute path, which the
	 * handler later trims, deletes or returns.
	 */
	private String filePath ;
	private String tempFile;
    
	private void setBitmapChanged(){
		isBitmapChanged=true;
	}
	
	/**
	 * Created when the activity is built, so the upload callbacks' messages are handled on that
	 * thread's looper, where the dialog and activity calls run.
	 */
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case 0:
                    mPbSubmit.dismiss();
              	  	// substring(index + 6) keeps the slash after "images". For ".../images/a.jpg"
              	  	// the caller gets "/a.jpg".
              	  	int index = filePath.indexOf("images/");
              	  	String fileSub = filePath.substring(index + 6);
              	  	System.out.println("-------fileSub"+fileSub);
                    Intent intent = new Intent();
                    intent.putExtra("path", fileSub);
                    intent.putExtra("result", true);
                    // Result code 1 with "result" true means success. The back button also uses
                    // code 1, but with "result" false.
                    setResult(1, intent);
              	  	ToastUtil.toast(Utils.getAppString("add_friends_success"));
                    // The saved copy is removed only after a successful upload. The failure case
                    // returns its path instead.
                    File f = new File(filePath);
					if(f.exists()){
						f.delete();
					}
                    finish();
                    break;
                case 1:
                    ToastUtil.toast(Utils.getAppString("toast_save_failed"));// 保存失败
                    mPbSubmit.dismiss();
                    Intent it = new Intent();
                    it.putExtra("filePath", filePath);
                    // On failure the caller gets code 2001 and the path of the saved file, which
                    // is left on disk.
                    setResult(2001, it);
                    finish();
                    break;
                case 2:
                    mPbSubmit.dismiss();                  
                    ToastUtil.toast(Utils.getAppString("toast_network_anomaly"));// 网络异常
                    // Finishes without calling setResult.
                    finish();
                    break;
                default:
                    mPbSubmit.dismiss();
                    break;
	        }
        }
    };
	
	
	
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // The dialog is built first so that any later path that reaches submit() or the handler
        // can show or dismiss it.
        initProgressBar();
        diskPath = getIntent().getStringExtra("diskPath");
        
        // initView must come before setGallery, which writes to the views that initView looks up.
        initView();
        setGallery();
    }
    
    private void setGallery(){
    	mTvTitle.setText("发送图片");
    	mEtContent.setVisibility(View.GONE);
    	mTvTime.setVisibility(View.GONE);
    	// 根据imageUri创建选项和配置
		DisplayImageOptions dio = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.resetViewBeforeLoading(false)
				.cacheInMemory(false)
				.cacheOnDisk(false)
		        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// This shows the picture asynchronously with no memory or disk cache. The synchronous
		// loads below give the bitmap that is edited and sent.
		// A camera's is the same file on every capture: what the caches keep of it (an album's folder cover) is dropped first.
		ImageUtils.delFormCache(ImageDownloader.Scheme.FILE.wrap(diskPath));
		ImageLoader.getInstance().displayImage(
				ImageDownloader.Scheme.FILE.wrap(diskPath), mIvGallery, dio);
		
		// 发送照片时，如果获取不到mBitmap，则再重试两次
		mBitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(diskPath));
		// Even after three attempts mBitmap can still be null. The rotate and mirror buttons and
		// submit() all read it.
		if (mBitmap == null) {
			mBitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(diskPath));
		}
		if (mBitmap == null) {
			mBitmap = ImageLoader.getInstance().loadImageSync(ImageDownloader.Scheme.FILE.wrap(diskPath));
		}
    }
    

    private void initView() {
        setContentView(R.layout.activity_gallery);
        
        TitleView titleview_gallery = (TitleView) findViewById(R.id.titleview_gallery);
        titleview_gallery.setTile(Utils.getAppString("gallery"));
        
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.iv_left);
        mIvConfirm = (ImageView) findViewById(R.id.iv_right);
        // 删除图片
        mDelete = (ImageView) findViewById(R.id.iv_right2);
        
        mLeftRotation = (Button) findViewById(R.id.btn_left_rotation);
        mRightRotation = (Button) findViewById(R.id.btn_right_rotation);
        mMirror = (Button) findViewById(R.id.btn_mirror);
        mMirrorVertical = (Button) findViewById(R.id.btn_mirror_vertical);
        mIvGallery = (ImageView) findViewById(R.id.iv_gallery_photo);
        mEtContent = (EditText) findViewById(R.id.et_gallery_content);
        mEtContent.setHint(Utils.getAppString("input_des"));
        mTvTime = (TextView) findViewById(R.id.tv_gallery_time);
        // 删除图片
        mDelete.setVisibility(View.GONE);
        mIvBack.setOnClickListener(this);
        mIvConfirm.setOnClickListener(this);
        mLeftRotation.setOnClickListener(this);
        mRightRotation.setOnClickListener(this);
        mMirror.setOnClickListener(this);
        mMirrorVertical.setOnClickListener(this);
    }

    @TargetApi(11)
    @Override
    public void onClick(View v) {

      // Clicks within 500 ms of the last accepted click are dropped, which also keeps submit()
      // from running twice on a double tap.
      if((System.currentTimeMillis() - mCurrentTime) >= 500){
			 
			mCurrentTime = System.currentTimeMillis();

			switch (v.getId()) {
				case R.id.iv_left: {// 返回
					Intent intent = new Intent();
					intent.putExtra("result", false);
					setResult(1, intent);
					finish();
					break;
				}
				case R.id.iv_right: {// 确定
					submit();
					break;
				}
				case R.id.btn_left_rotation: {// 图像向左旋转
					// The angle is only updated here. getRotatedBitmap rebuilds the preview from
					// the unedited mBitmap with the whole accumulated angle and the current mirror
					// factors.
					mRotateAngle -= 90;
                    mRotateAngle %= 360;
                    Bitmap bitmap = getRotatedBitmap(mBitmap);
                    mIvGallery.setImageBitmap(bitmap);
                    setBitmapChanged();
					break;
				}
				case R.id.btn_right_rotation: {// 图像向右旋转
					mRotateAngle += 90;
					mRotateAngle %= 360;
					Bitmap bitmap = getRotatedBitmap(mBitmap);
					mIvGallery.setImageBitmap(bitmap);
					setBitmapChanged();
					break;
				}
				case R.id.btn_mirror: {// 水平镜像
					// Each press flips the flag. getBitmapMirror reads it to rebuild the preview
					// with the flip on or off.
					if (!mMirrorXchanged) {
						mMirrorXchanged = true;
					} else {
						mMirrorXchanged = false;
						}
					Bitmap bitmap = getBitmapMirror(MIRROR_HORIZONTAL);
					mIvGallery.setImageBitmap(bitmap);
					setBitmapChanged();
					break;
				}
				case R.id.btn_mirror_vertical: {// 垂直镜像
					if (!mMirrorYchanged) {
						mMirrorYchanged = true;
					} else {
						mMirrorYchanged = false;
					}
					Bitmap bitmap = getBitmapMirror(MIRROR_VERTICAL);
					mIvGallery.setImageBitmap(bitmap);
					setBitmapChanged();
					break;
				}
				default:
				break;
			}
		}
      
	}
    
    @TargetApi(11)
    private Bitmap getBitmapMirror(int orientation){
    	
        Matrix matrix = new Matrix();
    	// Turns the flags into the ±1 scale factors stored in fields. getRotatedBitmap reuses
    	// those factors, so a later rotation keeps the current flips.
    	if (mMirrorXchanged) {
    		mMirrorX = -1;
    	} else {
    		mMirrorX = 1;
    		}
    	if (mMirrorYchanged) {
    		mMirrorY = -1;
    	} else {
    		mMirrorY = 1;
    	}
    	// The rotation is applied before the flip, so a flip acts on the already rotated image.
    	// With a 90° angle, the horizontal flip mirrors the rotated picture left to right.
    	matrix.postRotate(mRotateAngle);
    	matrix.postScale(mMirrorX, mMirrorY);
    	return Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
    }

	
	// 提交数据到服务器
	private void submit(){
		
		mPbSubmit.show();// 显示正在填写进度
		
		// The accumulated transform is applied to mBitmap once here, so the saved and uploaded
		// image matches the preview.
		if(isBitmapChanged){
			mBitmap=getRotatedBitmap(mBitmap);
		}
		System.out.println("--------1---------filePath:"+filePath);
		File file = ImageUtils.saveBitmapToFile(mBitmap, filePath);
		// From here on, filePath is the saved file's absolute path. The handler trims it, deletes
		// it or returns it.
		filePath = file.getAbsolutePath();
		System.out.println("--------2---------filePath:"+filePath);
		System.out.println("--------3---------filePath:"+ImageUtils.disk2File(filePath));
		
		 // A separate temp copy is uploaded, with the user name and the disk2File form of the
		 // saved path sent as form values.
		 tempFile = XFileUpload.saveTempFile(this,mBitmap);
			System.out.println("-----------------tempFile:"+tempFile);
		XFileUpload.uploadFile(new XFileUpload.XFileCallback(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				// "result" is read from the server's JSON reply.
				boolean r = new BlJSON(result).getBoolean("result");
				// Message 0 is sent only when the reply's "result" is true. An error or a false
				// result sends message 1.
				if (r) {
					mHandler.sendEmptyMessage(0);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				
				mHandler.sendEmptyMessage(1);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				super.onCancelled(cex);
			}

			@Override
			public void onFinished() {
				super.onFinished();
			}
		}, tempFile,"username",DorvitoService.USER_NAME,"filePath",ImageUtils.disk2File(filePath));

		
	}
    
    /**
     * 初始化提交进度栏
     */
    private void initProgressBar(){
    	 mPbSubmit = new ProgressDialog(this);  
    	 mPbSubmit.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);//设置进度款为圆形。
    	 mPbSubmit.setTitle(null);//设置标题
    	 mPbSubmit.setMessage("正在发送，请稍等...");//设置内容
    	 mPbSubmit.setCancelable(false);//为false，按返回键进度条不会消失
    }

	/**
	 * Both start at 1, meaning no flip. Only getBitmapMirror changes them.
	 */
	private int mMirrorX = 1;
	private int mMirrorY = 1;
    
	/**
	 * 根据旋转角度及镜像参数，获取变换后的Bitmap
	 */
	private Bitmap getRotatedBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(mRotateAngle);
		matrix.postScale(mMirrorX,mMirrorY);
		// The third createBitmap argument being true asks for filtering when the matrix scales.
		// Rotation by a quarter turn swaps the width and height of the result.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return bitmap;
	}
}
