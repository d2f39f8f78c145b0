/*
 * Reads a video's size, rotation, first frame and duration with MediaMetadataRetriever into a
 * caller's MediaInfo, and reports a file's size in megabytes. A lazily created instance is also
 * offered, though both helpers are static.
 */
package com.dorvito.util;

import android.media.MediaMetadataRetriever;

import com.dorvito.function.player.MediaInfo;

import java.io.File;

/**
 *         视频的工具类
 */
public class MediaUtils {

	private static MediaUtils util;

	private MediaUtils() {
	}

	/**
	 * Creates the instance inside the class lock on the first call and returns the same one
	 * afterwards.
	 */
	public static MediaUtils getInstance() {

		if (null == util) {
			synchronized (MediaUtils.class) {
				if (null == util) {
					util = new MediaUtils();
				}
			}
		}

		return util;
	}

	/**
	 * 获取视频信息（宽高、旋转方向、首帧、时长）
	 * 
	 * @return
	 */
	public static MediaInfo getVideoInfo(MediaInfo media) {
		// mInfo is the same object as media: fields are filled in place and that object is
		// returned.
		MediaInfo mInfo = media;
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			// Any failure here, such as a bad path or a missing metadata key that hands null to
			// Integer.valueOf, is caught and printed, leaving the later fields unchanged.
			mmr.setDataSource(media.local_path);
			
			String strDuration = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// 视频宽
			mInfo.width = Integer.valueOf(mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			// 视频高
			mInfo.height = Integer.valueOf(mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			// 视频旋转方向
			mInfo.gotation = Integer
					.valueOf(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

			mInfo.mBitMap = mmr.getFrameAtTime();

			// Milliseconds become whole seconds, truncated: 125900 ms gives 125, formatted below
			// as "2:05".
			mInfo.duration = Integer.parseInt(strDuration) / 1000;

			mInfo.media_total_time = String.format(
					"%d:%02d",
					mInfo.duration / 60,
					mInfo.duration % 60);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs in finally so the retriever is released even when reading failed.
				mmr.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mInfo;

	}

	/**
	 * 获取 视频文件的大小
	 * 
	 * @param path
	 * @return
	 */
	public static float getFileSize(String path) {
		File file = new File(path);
		float size = 0.0f;
		if (!file.exists()) {
			size = 0.0f;
		} else {
			long fileS = file.length();
			// Bytes to mebibytes: 3145728 bytes gives 3.0; a missing file gives 0.0.
			size = (float) fileS / 1024 / 1024;
		}
		return size;

	}

}
