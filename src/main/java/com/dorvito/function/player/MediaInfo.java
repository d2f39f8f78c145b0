/*
 * Holds one media record as comma-separated text, builds a playable address from its type, format
 * and url, and reads the duration and first frame of the local file through Android's
 * MediaMetadataRetriever. The string constructor reads fields in the same order that toString
 * writes them, so the two round-trip only while no field contains a comma. getMediaPath picks its
 * branch by comparing against the MediaType constants. The frame and duration methods need
 * local_path to name a readable local file.
 */
package com.dorvito.function.player;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.widget.Toast;

import com.dorvito.function.player.bean.IVideoInfo;
import com.dorvito.util.Utils;

import java.io.File;

public class MediaInfo implements IVideoInfo {
	public int media_id;
	public String media_name = "";
	public String media_type = "";
	public String media_format = "";
	public String media_url = "";
	public String local_path = "";
	public String img_path = "";
	public String media_total_time = "";
	public long media_limit_time = 0;
	public long create_time;

	public int width = 0;
	public int height = 0;
	public int gotation = 0;
	public long duration = 0;

	public MediaInfo() {

	}

	/**
	 * Fields are filled by position, and a shorter string leaves the later fields at their
	 * defaults; for example "7,Intro,LECTURE" sets id 7, the name and the type, leaves the format
	 * empty and the times 0. Positions 0, 8 and 9 must parse as numbers, or NumberFormatException
	 * is thrown.
	 */
	public MediaInfo(String msgInfo) {
		String[] msgArr = msgInfo.split(",");
		if (msgArr.length > 0)
			media_id = Integer.parseInt(msgArr[0]);
		if (msgArr.length > 1)
			media_name = msgArr[1];
		if (msgArr.length > 2)
			media_type = msgArr[2];
		if (msgArr.length > 3)
			media_format = msgArr[3];
		if (msgArr.length > 4)
			media_url = msgArr[4];
		if (msgArr.length > 5)
			local_path = msgArr[5];
		if (msgArr.length > 6)
			img_path = msgArr[6];
		if (msgArr.length > 7)
			media_total_time = msgArr[7];
		if (msgArr.length > 8)
			media_limit_time = Long.parseLong(msgArr[8]);
		if (msgArr.length > 9)
			create_time = Long.parseLong(msgArr[9]);
	}
	@Override
	public String toString() {
		// Writes the same ten positions the string constructor reads; width, height, gotation and
		// duration are not included, so they are lost on a round trip.
		String msg = media_id + "," + media_name + "," + media_type + ","
				+ media_format + "," + media_url + "," + local_path + ","
				+ img_path + "," + media_total_time + "," + media_limit_time
				+ "," + create_time;
		return msg;
	}

	@Override
	public String getMediaName() {
		return media_name;
	}

	@Override
	public String getMediaPath() {
		String path = "";
		// Lecture and user media differ only in the folder added when media_url lacks the format
		// word. A lecture video url "/a.mp4" gets the video/Lecture prefix, while "/video/a.mp4"
		// is appended straight to the host. LINE yields an RTMP live address. Any other type or
		// format returns an empty string.
		if (this.media_type.equals(MediaType.MEDIA_TYPE_LECTURE)) {// 讲座资源
			if (this.media_format.equals(MediaType.MEDIA_FORMAT_VIDEO)) {// 视频
				if (this.media_url.contains("video")) {
					path = "http://app.lecturehub.example" + this.media_url;
				} else {
					path = "http://app.lecturehub.example/video/Lecture"
							+ this.media_url;
				}
			} else if (this.media_format.equals(MediaType.MEDIA_FORMAT_VOICE)) {// 音频
				if (this.media_url.contains("voice")) {
					path = "http://app.lecturehub.example" + this.media_url;
				} else {
					path = "http://app.lecturehub.example/voice/Lecture"
							+ this.media_url;
				}
			} else if (this.media_format.equals(MediaType.MEDIA_FORMAT_LINE)) {// 直播
				path = "rtmp://app.lecturehub.example/live/" + this.media_url;
			}
		} else if (this.media_type.equals(MediaType.MEDIA_TYPE_USER)) {// 用户
			if (this.media_format.equals(MediaType.MEDIA_FORMAT_VIDEO)) {// 视频
				if (this.media_url.contains("video")) {
					path = "http://app.lecturehub.example" + this.media_url;
				} else {
					path = "http://app.lecturehub.example/video/User"
							+ this.media_url;
				}
			} else if (this.media_format.equals(MediaType.MEDIA_FORMAT_VOICE)) {// 音频
				if (this.media_url.contains("voice")) {
					path = "http://app.lecturehub.example" + this.media_url;
				} else {
					path = "http://app.lecturehub.example/voice/User"
							+ this.media_url;
				}
			} else if (this.media_format.equals(MediaType.MEDIA_FORMAT_LINE)) {// 直播
				path = "rtmp://app.lecturehub.example/live/" + this.media_url;
			}
		}
		return path;
	}

	/** 设置总时长 */
	public void setVideoTotalTime() {

		// The retriever is released in finally even when parsing fails; a missing duration makes
		// parseInt throw out of this method and leaves media_total_time unchanged.
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(this.local_path);
			String duration = mmr
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

			// The duration metadata is in milliseconds; for example 125500 becomes 125 s, then 2
			// minutes and 5 seconds, stored as "2:05".
			int totalSec = Integer.parseInt(duration) / 1000;

			int minutes = totalSec / 60;
			int seconds = totalSec % 60;

			this.media_total_time = String.format("%d:%02d", minutes, seconds);
		} finally {
			try { mmr.release(); } catch (Exception e) { }
		}
	}

	public Bitmap getFirstframe() {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(this.local_path);
		int width = Integer.valueOf(mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
		int height = Integer.valueOf(mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		int screenWith = 0;
		int screenHeight = 0;
		int videoRotation = Integer.valueOf(mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
		// First orders the sides so screenWith is the longer one, then a rotation of exactly 90
		// swaps them back to portrait. For example, 1920x1080 at 90 gives width 1080 and height
		// 1920. Any other rotation keeps landscape. These locals hide the width and height fields,
		// which stay unchanged, and the result is only printed.
		if (width > height) {
			screenWith = width;
			screenHeight = height;
		} else {
			screenWith = height;
			screenHeight = width;
		}
		if (videoRotation == 90) {
			width = screenHeight;
			height = screenWith;
		} else {
			width = screenWith;
			height = screenHeight;
		}
		System.out.println("------------------width:" + width + "-----------height:" + height);
		// Takes the frame at time 0, or the nearest frame the retriever picks; the result can be
		// null.
		Bitmap bitmap = mmr.getFrameAtTime(0L);
		try { mmr.release(); } catch (Exception e) { }
		return bitmap;
	}

	public Bitmap mBitMap;
	/**
	 * A missing file shows a short toast and returns null before setDataSource is called, so no
	 * exception comes from a bad path.
	 */
	public Bitmap getFirstframe0() {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		File file = new File(this.local_path);
		if(!file.exists()) {
			Toast.makeText(Utils.getContext(), "文件不存在", Toast.LENGTH_SHORT).show();
			try { mmr.release(); } catch (Exception e) { }
			return null;
		}
		mmr.setDataSource(this.local_path);
		String duration = mmr
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		// Stores whole seconds as a plain number, unlike the m:ss text of setVideoTotalTime;
		// 125500 ms gives "125".
		this.media_total_time = Integer.parseInt(duration)/1000 + "";
		Bitmap bitmap = mmr.getFrameAtTime(0L);
		try { mmr.release(); } catch (Exception e) { }
		if (bitmap != null) {
			// "mounted" is the Environment.MEDIA_MOUNTED state. Without external storage the frame
			// is recycled and null is returned, the same result as a missing file.
			if (!Environment.getExternalStorageState().equals("mounted")) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		return bitmap;
	}
}
