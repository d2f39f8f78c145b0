/*
 * Builds multipart POST requests with xUtils that send local files, re-encoded bitmaps and videos
 * to one upload endpoint, and downloads a file to a given path. Each upload method gathers its
 * form fields in a HashMap, turns them into key/value pairs with toKeyValues, and posts them with
 * the caller's XFileCallback. Bitmaps are first written as compressed temp files by saveTempFile,
 * whose paths go into the shared static tempFilePathList. XFileCallback.onFinished deletes every
 * listed file, so it must run after a request for the cleanup to happen. Videos above the
 * size-per-duration limit are re-encoded by the Compressor first, and the post is made from its
 * success listener.
 */
package com.dorvito.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import com.dorvito.constant.Config;
import com.dorvito.constant.Const;
import com.dorvito.function.compressor.CompressListener;
import com.dorvito.function.compressor.Compressor;
import com.dorvito.function.compressor.InitListener;
import com.dorvito.function.player.MediaInfo;
import com.dorvito.main.model.Gallery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

/**
 * 文件上传(无进度)
 */
public class XFileUpload {

	/**
	 * Temp files written for uploads, shared by all calls; saveTempFile and the video paths add
	 * entries, and deleteTempFile removes the files that exist when XFileCallback.onFinished runs.
	 */
	private static ArrayList<String> tempFilePathList = new ArrayList<String>();
	/**
	 * Server paths of uploaded images, appended by uploadMultipFile and the list form of
	 * uploadFile and never cleared here.
	 */
	public static ArrayList<String> filePathArr = new ArrayList<String>();

	/**
	 * 上传
	 * 示例：Object[] params= new Object[]{"/sdcard/test.rar","saveFile",file_filePath,filePath,"/images/abc.rar"};
	 * file_filePath:文件路径,filePath:保存的文件路径
	 * 
	 * @param callback
	 *            回调接口
	 * @param params
	 *            可变参数 [文件路径,type,实体类型,文件名]
	 */
	public static void uploadFile(final XFileCallback callback,
			final String... params) {
		RequestParams urlParams = new RequestParams("http://app.example:8080/BLServlet/UploadServlet");
		urlParams.setMultipart(true);
		Map<String, Object> map = new HashMap<String, Object>();
		// With no arguments nothing is posted and the callback is never invoked.
		if (params.length > 0) {
			String filePath = params[0];
			map.put("name", new File(filePath));
			map.put("type", "saveFile");
			map.put("filename", filePath.substring(filePath.lastIndexOf("/") + 1));
			// Arguments after the path are read as key/value pairs and can replace the defaults
			// above; e.g. {"/sdcard/a.png", "dir", "img"} yields name=the file, type=saveFile,
			// filename=a.png, dir=img.
			for (int i = 1; i < params.length; i += 2) {
				map.put(params[i], params[i + 1]);
			}
			MultipartBody body = new MultipartBody(toKeyValues(map), "UTF-8");//上传参数
	        urlParams.setRequestBody(body);
	        urlParams.setConnectTimeout(30000); //超时
			x.http().post(urlParams, callback);
		}
	}

	
	/**
	 * 上传 视频
	 * @param callback
	 * @param argMap 参数
	 * @param mInfo 待压缩的视频
	 */
	public static void uploadMedia(final XFileCallback callback,
			final Map<String, Object> argMap, final MediaInfo mInfo) {
		// An empty argMap skips the upload entirely, without calling the callback.
		if (argMap.size() > 0) {
			final MediaInfo mMediaInfo = MediaUtils.getVideoInfo(mInfo);
			// k is the file size divided by the duration of the passed-in MediaInfo; this ratio
			// alone decides between direct upload and re-encoding.
			float k = MediaUtils.getFileSize(mMediaInfo.local_path) /mInfo.duration;
			
			//小于1M,则不需要压缩直接上传
			if(k < 0.5){
				System.out.println("-----------小于1M，则不需要压缩直接上传---------------");
				//截图
				Map<String, Object> upMap = new HashMap<String, Object>();
				upMap.putAll(argMap);
				String tempFile = saveTempFile(Utils.getContext(), mMediaInfo.mBitMap);
				File bmpFile = new File(tempFile);
				// The thumbnail file is keyed by the image path and the video by the media URL, so
				// the server receives each file under its target path.
				upMap.put(mMediaInfo.img_path, bmpFile);
				upMap.put("filePath", mMediaInfo.img_path);
				// saveTempFile already recorded this path; the extra entry only makes
				// deleteTempFile check it twice.
				tempFilePathList.add(tempFile);//记录临时路径
				
				//视频
				File videoFile = new File(mMediaInfo.local_path);
				upMap.put(mMediaInfo.media_url, videoFile);
				// Since upMap is a map, this replaces the filePath set for the thumbnail, so only
				// the media URL is sent under that key.
				upMap.put("filePath", mMediaInfo.media_url);
				MultipartBody body = new MultipartBody(toKeyValues(upMap), "UTF-8");
				RequestParams urlParams = new RequestParams("http://app.example:8080/BLServlet/UploadServlet");
				urlParams.setMultipart(true);
				urlParams.setRequestBody(body);
				urlParams.setConnectTimeout(30000); //超时
				x.http().post(urlParams, callback);
			}else{
				System.out.println("-----------大于等1M，则需要压缩才能上传---------------");
				//新建压缩后的文件
				String outputDir = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
				// A leftover file with the same name is removed before encoding.
				final String destPath = outputDir + File.separator +"VID_"+UUID.randomUUID().toString()+".mp4";
				File mFile = new File(destPath);
				if(mFile.exists()){
					mFile.delete();
				}
				
				//调用jni库压缩
				final Compressor mCompressor = new Compressor(Utils.getContext());
				mCompressor.loadBinary(new InitListener() {
					@Override
					public void onLoadSuccess() {
						System.out.println("-----load library succeed---------");
					}

					@Override
					public void onLoadFail(String reason) {
						System.out.println("-----load library fail:"+reason);
					}
				});
			
				//压缩命令
	            String cmd = "";
           
	            // A 90 or 270 degree rotation means the stored frame is sideways, so it is encoded
	            // to portrait 480x800 whatever its width and height.
	            if(mMediaInfo.gotation == 90 || mMediaInfo.gotation == 270){//将横向视频转成竖向视频
	            	cmd = "-y -i "+mMediaInfo.local_path + " -strict -2 -vcodec libx264 -preset ultrafast " +
	            			"-crf 30 -acodec aac -ar 44100 -ac 2 -b:a 96k -s 480x800 -aspect 9:16 "+destPath;
	            }else{
		            // Unrotated video keeps its orientation: wider than tall becomes 800x480 at
		            // 16:9, anything else, including square, 480x800 at 9:16.
		            if(mMediaInfo.width > mMediaInfo.height){//横向视频
		            	cmd = "-y -i "+mMediaInfo.local_path + " -strict -2 -vcodec libx264 -preset ultrafast " +
		            			"-crf 30 -acodec aac -ar 44100 -ac 2 -b:a 96k -s 800x480 -aspect 16:9 "+destPath;
		            }else{//竖向视频
		            	cmd = "-y -i "+mMediaInfo.local_path + " -strict -2 -vcodec libx264 -preset ultrafast " +
		            			"-crf 30 -acodec aac -ar 44100 -ac 2 -b:a 96k -s 480x800 -aspect 9:16 "+destPath;
		            }
	            }
	            
				// The upload starts only in onExecSuccess. On failure the callback gets onError
				// and then onFinished, which deletes the output file.
				mCompressor.execCommand(cmd, new CompressListener() {
					@Override
					public void onExecSuccess(String message) {
						System.out.println("---------onExecSuccess------------");
						//压缩完成后开始上传
						Map<String, Object> upMap = new HashMap<String, Object>();
						upMap.putAll(argMap);
						//视频
						MediaInfo upMedia = mInfo;//网络视频
						// upMedia is the caller's MediaInfo object, so setting local_path here
						// changes it for the caller too; getVideoInfo is then rerun so the
						// thumbnail comes from the compressed file.
						upMedia.local_path = destPath;//压缩后视频
						upMedia = MediaUtils.getVideoInfo(upMedia);
						//截图
						String tempFile = saveTempFile(Utils.getContext(), upMedia.mBitMap);
						File bmpFile = new File(tempFile);
						upMap.put(upMedia.img_path, bmpFile);
						upMap.put("filePath", upMedia.img_path);
						tempFilePathList.add(tempFile);//记录临时路径
						
						//视频
						File videoFile = new File(destPath);
						upMap.put(upMedia.media_url, videoFile);
						upMap.put("filePath", upMedia.media_url);
						// The compressed video is listed as temporary so onFinished deletes it
						// once the upload ends.
						tempFilePathList.add(destPath);//记录临时路径
						MultipartBody body = new MultipartBody(toKeyValues(upMap), "UTF-8");
						RequestParams urlParams = new RequestParams("http://app.example:8080/BLServlet/UploadServlet");
						urlParams.setMultipart(true);
						urlParams.setRequestBody(body);
						urlParams.setConnectTimeout(30000); //超时
						x.http().post(urlParams, callback);
					}

					@Override
					public void onExecFail(String reason) {
						System.out.println("---------onExecFail:" + reason);
						// Recording the output path lets the onFinished call below delete any
						// partial file.
						tempFilePathList.add(destPath);//记录临时路径
						callback.onError(new Exception(reason), false);
						callback.onFinished();
					}

					@Override
					public void onExecProgress(String message) {
						try {
							System.out.println("---------progress "+message);
						} catch (Exception e) {
						}
					}
				});
			}
		}
	}

	
	/**
	 * 上传多张图片
	 * 
	 * @param ftag
	 *            文件标识photo:照片,img:表情,
	 * @param argMap
	 *            参数
	 * @param galleryList
	 *            需要上传的图片
	 */
	public static void uploadMultipFile(final XFileCallback callback,
			final String ftag, final Map<String, Object> argMap,
			final ArrayList<Gallery> galleryList) {
		RequestParams params = new RequestParams("http://app.example:8080/BLServlet/UploadServlet");
		params.setMultipart(true);
		Map<String, Object> upMap = new HashMap<String, Object>();
		String add_filePaths = "";//新上传的路径集合
		upMap.putAll(argMap);
		if (argMap.size() > 0) {
			for(int i=0;i<galleryList.size();i++){
				Gallery item = galleryList.get(i);
				String tmpImgPath = "";//临时文件路径
				// When both paths are set, diskPath wins because it is checked second; with
				// neither set the load is attempted with an empty URI.
				if(!item.filePath.equals("")){
					tmpImgPath = "http://app.example/images"+item.filePath;
				}
				if(!item.diskPath.equals("")){
					tmpImgPath = ImageDownloader.Scheme.FILE.wrap(item.diskPath);
				}

				// The synchronous load is tried up to three times before the null check below
				// gives up.
				Bitmap tempBitmap = ImageLoader.getInstance().loadImageSync(tmpImgPath);
				if(tempBitmap == null){
					tempBitmap = ImageLoader.getInstance().loadImageSync(tmpImgPath);
				}
				if(tempBitmap == null){
					tempBitmap = ImageLoader.getInstance().loadImageSync(tmpImgPath);
				}
				// Rotation is applied before the scale, so a mirrorX or mirrorY of -1 flips the
				// already rotated image.
				Matrix matrix = new Matrix();  
				matrix.postRotate(item.angle);
				matrix.postScale(item.mirrorX, item.mirrorY);
				// A failed image ends the whole batch: no request is sent, though items handled
				// earlier in the loop already had their diskPath and filePath changed.
				if(tempBitmap == null){
					callback.onError(new Exception("image load failed: " + tmpImgPath), false);
					callback.onFinished();
					return;
				}
				int oWidth = tempBitmap.getWidth();
				int oHeight = tempBitmap.getHeight();
				Bitmap tmpBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, oWidth, oHeight, matrix,true);
				if(tmpBitmap == null){
					tmpBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, oWidth, oHeight, matrix,true);
				}
				
				String filePath = ""; //最终上传文件的路径
				// photo reuses an existing server path or makes a new one and stores it on the
				// item; img builds a fresh chat image path and sends its file name; any other tag
				// leaves filePath empty.
				if(ftag.equals("photo")){
					if(item.filePath.equals("")){//新文件
						filePath = ImageUtils.getNewPhotoName();
						item.filePath = filePath;
					}else{
						filePath = item.filePath;
					}
				}
				if(ftag.equals("img")){
					String fileAllPath = ImageUtils.getImagePath()+ImageUtils.getChatName();
					upMap.put("filename", fileAllPath.substring(fileAllPath.lastIndexOf("/") + 1));
					filePath =ImageUtils.disk2File(fileAllPath);//表情图片的上传路径
				}
			
				// This test must run before diskPath is replaced with the temp file below, or
				// images already on the server would be counted as new.
				if(!item.diskPath.equals("")){//本地图片则上传
					add_filePaths += filePath+",";
				}
				String tempFile = saveTempFile(Utils.getContext(), tmpBitmap);
				File tmpFile = new File(tempFile);
				// Each image is keyed by its server path, while the single filePath key ends up
				// holding the last image's path.
				upMap.put(filePath, tmpFile);
				upMap.put("filePath", filePath);
				filePathArr.add(filePath);//等上传完成后再删除旧文件
				item.diskPath = tempFile;
			}
			
			if(add_filePaths.length()>0){
				// Drops the trailing comma, e.g. "a.png,b.png," becomes "a.png,b.png".
				add_filePaths = add_filePaths.substring(0, add_filePaths.length()-1);
				upMap.put("add_filePaths", add_filePaths);
			}
			MultipartBody body = new MultipartBody(toKeyValues(upMap), "UTF-8");
			params.setRequestBody(body);
			params.setConnectTimeout(30000); // 超时
			x.http().post(params, callback); // 开始上传
		}
	}

	
	/**
	 * 上传txt文件
	 */
	public static void uploadTxtFile(final XFileCallback callback,
			final Map<String, Object> argMap,
			final List<String> diskPathArr) {
		RequestParams params = new RequestParams("http://app.example:8080/BLServlet/UploadServlet");
		Map<String, Object> upMap = new HashMap<String, Object>();
		upMap.putAll(argMap);
		if (argMap.size() > 0) {
			// Each file goes under /error/<name>; e.g. [a.txt, b.txt] sends both files and leaves
			// filePath=/error/b.txt.
			for(String diskPath :diskPathArr ){
				File tmpFile = new File(diskPath);
				String filePath = "/error/"+tmpFile.getName();//错误信息上传路径
				upMap.put("filePath", filePath); //最后一次是txt文件
				upMap.put(filePath, tmpFile);
			}
			MultipartBody body = new MultipartBody(toKeyValues(upMap), "UTF-8");
			params.setRequestBody(body);
			params.setConnectTimeout(30000); // 超时
			x.http().post(params, callback); // 开始上传
		}
	}
	
	/**
	 * 应用图片路径List
	 * */
	public static void uploadFile(final XFileCallback callback, final ArrayList<String> PathList) {
		RequestParams params = new RequestParams("http://app.example:8080/BLServlet/UploadServlet");
		boolean isOK = false;
		String tmpFilePaths = "";
		Map<String, Object> upMap = new HashMap<String, Object>();
		upMap.put("type", "save"); //上传类型
		for(String diskPath :PathList ){
			// Each image is fetched by its server path, up to three tries; images that still fail
			// are skipped rather than ending the batch.
			Bitmap mBitmap = ImageLoader.getInstance().loadImageSync("http://app.example/images" + diskPath);//从缓存加载
			if (mBitmap == null)
				mBitmap = ImageLoader.getInstance().loadImageSync("http://app.example/images" + diskPath);
			if (mBitmap == null)
				mBitmap = ImageLoader.getInstance().loadImageSync("http://app.example/images" + diskPath);
			if (mBitmap != null) {
				isOK = true;
				String filePath = diskPath;
				String tempFile = saveTempFile(Utils.getContext(), mBitmap);
				File tmpFile = new File(tempFile);
				upMap.put(filePath, tmpFile);
				upMap.put("filePath", filePath);//储存路径
				filePathArr.add(filePath); //等上传完成后再删除旧文件
				tmpFilePaths += tempFile+",";
			}
			
			// Rewritten on each pass with the comma-joined temp paths collected so far, minus the
			// trailing comma.
			if(!tmpFilePaths.equals("")){
				upMap.put("tmpFilePaths", tmpFilePaths.substring(0, tmpFilePaths.length()-1));
			}
		}
		
		// Posts only if at least one image loaded; otherwise the callback is never called.
		if (isOK) {
			MultipartBody body = new MultipartBody(toKeyValues(upMap), "UTF-8");
			params.setRequestBody(body);
			params.setConnectTimeout(30000); // 超时
			x.http().post(params, callback); // 开始上传
		}
	}

	/**
	 * 缓存压缩上传
	 * */
	public static String saveTempFile(Context context, Bitmap mBitmap) {
		// Sets the shared upload size limit by network type; any other type leaves the last value
		// in place.
		String type = NetUtil.getNetworkType();
		if(type.equals("WIFI")){
			Config.UPLOAD_PHOTO_MAX_SIZE = 400;
		}else if(type.equals("4G")){
			Config.UPLOAD_PHOTO_MAX_SIZE = 300;
		}else if(type.equals("3G")){
			Config.UPLOAD_PHOTO_MAX_SIZE = 200;
		}else if(type.equals("2G")){
			Config.UPLOAD_PHOTO_MAX_SIZE = 100;
		}
		// 压缩比例
		ByteArrayOutputStream temp = ImageUtils.compressPic(mBitmap);
		String tempFolder = Const.PATH + "/temp";
		File file = new File(tempFolder);
		if (!file.exists())
			file.mkdirs();
		// A random name per call, registered before writing so onFinished removes it even if the
		// write fails; the path is returned either way.
		String tempFilePath = tempFolder + "/" + UUID.randomUUID().toString() + ".png";
		tempFilePathList.add(tempFilePath);
		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(new File(tempFilePath));
			fo.write(temp.toByteArray());
			fo.flush();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (fo != null) {
				try {
					fo.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return tempFilePath;
	}
	
	/**
	 * 压缩zip,gif静态图片
	  **/
	public static String saveTempFile(Context context,String imgPath) {
		// The name comes from the calling thread's CPU time in milliseconds.
		String tempFilePath = Environment.getExternalStorageDirectory() +"/"+SystemClock.currentThreadTimeMillis()+".png";
		//调用jni库压缩
		final Compressor mCompressor = new Compressor(context);
		mCompressor.loadBinary(new InitListener() {
			@Override
			public void onLoadSuccess() {
				System.out.println("-----load library succeed---------");
			}

			@Override
			public void onLoadFail(String reason) {
				System.out.println("-----load library fail:"+reason);
			}
		});
		// Scaling to iw:ih keeps the input size, so the command only re-encodes the image into the
		// png file.
		String cmd = "-i "+imgPath+" -vf scale=iw:ih "+tempFilePath;
		mCompressor.execCommand(cmd, new CompressListener() {
			@Override
			public void onExecSuccess(String message) {
			}

			@Override
			public void onExecFail(String reason) {
			}

			@Override
			public void onExecProgress(String message) {
			}
		});
		// Returned at once without checking the command's outcome, since its listeners do nothing.
		return tempFilePath;
	}

	
	/**
	 * 删除临时文件
	 * */
	private static void deleteTempFile(){
		// Missing files are skipped; the list itself is kept, so later runs check these paths
		// again.
		if (tempFilePathList.size() != 0){
			for (String path:tempFilePathList){
				File tempFile = new File(path);
				if (tempFile.exists())
					tempFile.delete();
			}
		}
	}
	
	/**
	 * Default handlers only log; a subclass that overrides onFinished must call super to keep the
	 * temp-file cleanup.
	 */
	public static abstract class XFileCallback implements
			Callback.CommonCallback<String> {
		
		@Override
		public void onCancelled(Callback.CancelledException cex) {
			System.out.println("--0--XFileUpload--XFileCallback--onCancelled----");
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			System.out.println("--0--XFileUpload--XFileCallback--onError----");
		}

		@Override
		public void onSuccess(String result) {
			System.out.println("--0--XFileUpload--XFileCallback--onSuccess----");
		}

		@Override
		public void onFinished() {
			System.out.println("--0--XFileUpload--XFileCallback--onFinished----");
			deleteTempFile();
		}
	}

	/**
	 * 文件下载
	 * 
	 * @param down_file_path 下载地址
	 * @param save_file_path 保存路径
	 */
	public static void downLoadFile(Context context, String down_file_path, String save_file_path) {
		// Without mounted external storage the download is not started and no callback fires.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String mDownloadUrl = "http://app.example/OffLineFiles/"+down_file_path;
			System.out.println("--------mDownloadUrl:"+mDownloadUrl);
			System.out.println("--------save_file_path:"+save_file_path);
			RequestParams requestParams = new RequestParams(mDownloadUrl);
			requestParams.setSaveFilePath(save_file_path);
			requestParams.setAutoRename(true);//自动重命名
			Callback.ProgressCallback<File> progressCallback = new Callback.ProgressCallback<File>() {
				@Override
				public void onSuccess(File file) {
					Log.i("downLoadFile", "下载成功");
				}

				@Override
				public void onError(Throwable throwable, boolean isOnCallback) {
					Log.i("downLoadFile", "下载失败");
				}

				@Override
				public void onCancelled(Callback.CancelledException e) {
					Log.i("downLoadFile", "取消下载");
				}

				@Override
				public void onFinished() {
					Log.i("downLoadFile", "结束下载");
				}

				@Override
				public void onWaiting() {
					Log.i("downLoadFile", "等待下载");
				}

				@Override
				public void onStarted() {
					Log.i("downLoadFile", "开始下载");
				}

				@Override
				public void onLoading(long total, long current, boolean isDownloading) {
					Log.i("downLoadFile", "正在下载中......");
				}
			};
			// Every callback here only logs, so the caller is not told the outcome.
			x.http().get(requestParams,progressCallback);
		}
	}
	
	// xUtils 3.5 takes the multipart fields as a list of key/value pairs.
	private static List<KeyValue> toKeyValues(Map<String, Object> map) {
		List<KeyValue> list = new ArrayList<KeyValue>();
		// Pairs follow HashMap iteration order, not the order the fields were put.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			list.add(new KeyValue(entry.getKey(), entry.getValue()));
		}
		return list;
	}
}
