package com.dorvito.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.dorvito.R;
import com.dorvito.constant.Config;
import com.dorvito.constant.Const;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.model.ChatItem;
import com.dorvito.function.player.MediaDAO;
import com.dorvito.function.player.MediaInfo;
import com.dorvito.function.player.MediaType;
import com.dorvito.thread.ThreadManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

/**
 * Local image, voice and video files and the names they are uploaded under.
 *
 * Convention shared with the callers and the upload servlet: folder getters return a path
 * without a trailing "/", and the generated names start with "/". An image lives locally at
 * getImagePath() + name and on the server under "/images" + name, so its server path is the local
 * path minus getImagePath() (disk2File). Voice clips are named relative to getRecPath() and served
 * from the host root; a user video and its thumbnail (getUserVideoName() + extension) are served
 * from the host root too.
 */
public class ImageUtils {

	private static final Random RANDOM = new Random();
	private static final String CLIP_FOLDER = "/clip";

	/** Root of the local image files (Const.PATH). */
	public static String getImagePath() {
		return Const.PATH;
	}

	/** Folder of the recorded voice clips (Const.SAVE_SOUND_PATH). */
	public static String getRecPath() {
		return Const.SAVE_SOUND_PATH;
	}

	/** Folder the user's downloads are saved in. */
	public static String getDownloadPath() {
		return appRoot() + "/download";
	}

	/** The file a camera or crop writes its picture to; the same file on every call. */
	public static File getClipDir() {
		return clipFile("clip.jpg");
	}

	/** The file a video capture writes to; the same file on every call. */
	public static File getVideoClipDir() {
		return clipFile("clip.mp4");
	}

	private static File clipFile(String name) {
		File dir = new File(appRoot() + CLIP_FOLDER);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	private static String appRoot() {
		return Utils.getInstance().getExtPath() + "/" + Utils.getPackegeName();
	}

	/** A new server path for a story photo. */
	public static String getPhotoName() {
		return newName("/photo", ".jpg");
	}

	public static String getNewPhotoName() {
		return getPhotoName();
	}

	public static String getAvatarName() {
		return newName("/avatar", ".jpg");
	}

	public static String getJobAvatarName() {
		return newName("/job", ".jpg");
	}

	public static String getRoomAvatarName(String roomName) {
		return newName("/room/" + roomName, ".jpg");
	}

	/** A new name for a picture sent in a chat. */
	public static String getChatName() {
		return newName("/chat", ".jpg");
	}

	/**
	 * A new base name (no extension) for a user video; it holds "video", so
	 * MediaInfo.getMediaPath serves it from the host root where it is uploaded.
	 */
	public static String getUserVideoName() {
		return newName("/video/User", "");
	}

	private static String newName(String folder, String extension) {
		int tail;
		synchronized (RANDOM) {
			tail = RANDOM.nextInt(0x1000000);
		}
		return folder + "/" + System.currentTimeMillis() + "_" + String.format("%06x", tail) + extension;
	}

	/** Local picture shown where an image is missing; kept apart from the image folder. */
	public static String getDefaultAvatarPath() {
		return appRoot() + "/default_avatar.png";
	}

	/** Makes the app's folders and writes the default avatar picture once. */
	public static void mkdFileAndCopyAvatar(Context context) {
		String[] folders = { getImagePath(), getRecPath(), getDownloadPath(), appRoot() + CLIP_FOLDER };
		for (String folder : folders) {
			File dir = new File(folder);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		File avatar = new File(getDefaultAvatarPath());
		if (avatar.exists()) {
			return;
		}
		Drawable drawable = context.getResources().getDrawable(R.drawable.default_avatar);
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 120;
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 120;
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		FileUtil.writeFile(avatar, png.toByteArray());
	}

	/** The server path of a local image: the part after getImagePath(); other paths are returned as they are. */
	public static String disk2File(String diskPath) {
		if (diskPath == null) {
			return null;
		}
		String root = getImagePath();
		int index = diskPath.indexOf(root);
		if (index < 0) {
			return diskPath;
		}
		return diskPath.substring(index + root.length());
	}

	/** The file path behind a file:// or content:// uri; null when it has none. */
	public static String getRealPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String[] parts = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				if (parts.length > 1 && "primary".equalsIgnoreCase(parts[0])) {
					return Utils.getInstance().getExtPath() + "/" + parts[1];
				}
				return null;
			}
			if ("com.android.providers.media.documents".equals(authority) && parts.length > 1) {
				Uri contentUri;
				if ("image".equals(parts[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(parts[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(parts[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				} else {
					return null;
				}
				return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[] { parts[1] });
			}
			if ("com.android.providers.downloads.documents".equals(authority)) {
				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return queryDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			return null;
		}
		return queryDataColumn(context, uri, null, null);
	}

	private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
					selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (column >= 0) {
					return cursor.getString(column);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** Decodes the file scaled down by a power of two to about reqWidth x reqHeight (0 keeps full size). */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** JPEG of the bitmap within Config.UPLOAD_PHOTO_MAX_SIZE KB (set per network type by the uploader). */
	public static ByteArrayOutputStream compressPic(Bitmap bitmap) {
		return compressTo(bitmap, Config.UPLOAD_PHOTO_MAX_SIZE * 1024);
	}

	/** A thumbnail for a WeChat share within Config.SHARE_NOTE_FOR_WEIXIN KB; read from path when bitmap is gone. */
	public static byte[] compressNoteForWeixin(Bitmap bitmap, String path) {
		Bitmap source = bitmap;
		if (source == null || source.isRecycled()) {
			source = decodeSampledBitmapFromFile(path, 580, 580);
		}
		if (source == null) {
			return new byte[0];
		}
		return compressTo(source, Config.SHARE_NOTE_FOR_WEIXIN * 1024).toByteArray();
	}

	/**
	 * Lowers the JPEG quality step by step, then the size, until the result fits in maxBytes or
	 * the picture is too small to shrink further.
	 */
	private static ByteArrayOutputStream compressTo(Bitmap bitmap, int maxBytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap current = bitmap;
		while (true) {
			for (int quality = 100; quality >= 10; quality -= 10) {
				out.reset();
				current.compress(Bitmap.CompressFormat.JPEG, quality, out);
				if (out.size() <= maxBytes) {
					return out;
				}
			}
			int w = current.getWidth() * 4 / 5;
			int h = current.getHeight() * 4 / 5;
			if (w < 32 || h < 32) {
				return out;
			}
			current = Bitmap.createScaledBitmap(current, w, h, true);
		}
	}

	/** Writes the bitmap, compressed as for an upload, to path. */
	public static void saveAndCompressBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return;
		}
		FileUtil.writeFile(new File(path), compressPic(bitmap).toByteArray());
	}

	/** Writes the bitmap as JPEG to path, or to a new chat picture under getImagePath() when path is empty. */
	public static File saveBitmapToFile(Bitmap bitmap, String path) {
		File file = new File(TextUtils.isEmpty(path) ? getImagePath() + getChatName() : path);
		if (bitmap != null) {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
			FileUtil.writeFile(file, jpeg.toByteArray());
		}
		return file;
	}

	/** Drops the image at that full url from the image loader's disk and memory caches. */
	public static void delFormCache(String url) {
		ImageLoader loader = ImageLoader.getInstance();
		DiskCacheUtils.removeFromCache(url, loader.getDiskCache());
		MemoryCacheUtils.removeFromCache(url, loader.getMemoryCache());
	}

	/**
	 * Fills in the length of the video or voice a media message (types 24 and 25) carries when
	 * the message has none, and stores the completed text in the message and its row. A file
	 * still on this device is read at once; otherwise the media is read from the server on a
	 * worker thread.
	 */
	public static void getMediaInfoForMessage(final ChatItem chat) {
		if (chat == null || TextUtils.isEmpty(chat.msg)) {
			return;
		}
		final MediaInfo media;
		try {
			media = new MediaInfo(chat.msg);
		} catch (RuntimeException e) {
			return;
		}
		if (!TextUtils.isEmpty(media.media_total_time) || MediaType.MEDIA_FORMAT_LINE.equals(media.media_format)) {
			return;
		}
		if (!TextUtils.isEmpty(media.local_path) && new File(media.local_path).exists()) {
			readMedia(media, media.local_path, false);
			storeMessageMedia(chat, media);
			return;
		}
		ThreadManager.getLongPool().execute(new Runnable() {
			@Override
			public void run() {
				readMedia(media, media.getMediaPath(), false);
				storeMessageMedia(chat, media);
			}
		});
	}

	private static void storeMessageMedia(ChatItem chat, MediaInfo media) {
		if (TextUtils.isEmpty(media.media_total_time)) {
			return;
		}
		chat.msg = media.toString();
		if (!TextUtils.isEmpty(chat.message_id)) {
			ChatMsgDAO.getInstance().updateMsgContent(chat.message_id, chat.msg);
		}
	}

	/**
	 * Brings a lecture from the server's list into the local lecture list: its length, and for a
	 * video a first-frame thumbnail saved where LectureAdapter reads it (getImagePath() + img_path,
	 * img_path being media_url with a ".bl" ending).
	 */
	public static void getMediaInfoForLecture(MediaInfo media) {
		boolean video = MediaType.MEDIA_FORMAT_VIDEO.equals(media.media_format);
		boolean wantFrame = false;
		if (video && media.media_url != null && media.media_url.length() > 4) {
			media.img_path = "/" + media.media_url.substring(1, media.media_url.length() - 4) + ".bl";
			wantFrame = !new File(getImagePath() + media.img_path).exists();
		}
		if (video || MediaType.MEDIA_FORMAT_VOICE.equals(media.media_format)) {
			Bitmap frame = readMedia(media, media.getMediaPath(), wantFrame);
			if (frame != null) {
				saveAndCompressBitmap(frame, getImagePath() + media.img_path);
			}
		}
		MediaDAO.getInstance().addNewMedia(media);
	}

	/**
	 * Reads the length of the media at source (a file or an http url) into media_total_time
	 * ("m:ss", as MediaUtils writes it) and returns its first frame when asked; null when it
	 * cannot be read.
	 */
	private static Bitmap readMedia(MediaInfo media, String source, boolean wantFrame) {
		if (TextUtils.isEmpty(source)) {
			return null;
		}
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			if (source.startsWith("http://") || source.startsWith("https://")) {
				mmr.setDataSource(source, new HashMap<String, String>());
			} else {
				mmr.setDataSource(source);
			}
			String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (duration != null) {
				media.duration = Long.parseLong(duration) / 1000;
				media.media_total_time = String.format("%d:%02d", media.duration / 60, media.duration % 60);
			}
			return wantFrame ? mmr.getFrameAtTime() : null;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				mmr.release();
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
