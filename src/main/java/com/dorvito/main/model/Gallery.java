/*
 * Describes one photo item with its paths, display size, rotation and mirror values, and moves it
 * between Android components as a Parcel. writeToParcel and CREATOR must handle the same fields in
 * the same order, and compareTo orders items by numeric photo_id, highest first.
 */
package com.dorvito.main.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Gallery implements Parcelable, Comparable<Gallery> {
	public int id=0;
	public String username="";
	public String photo_id="";
	public String title="";
	public String content="";
	public String filePath="";
	public String diskPath="";

	public String delFiles="";
	public String oldPhotoID="";

	public int photo_type=0;
	public String time="";
	/**
	 * width and height start at 640 and are never parceled, so a rebuilt copy reports 640 by 640
	 * whatever the sender held.
	 */
	public int width=640;
	public int height=640;
	public int position=0;
	public int angle=0;//旋转角度
	public int mirrorX=1;//X镜面
	public int mirrorY=1;//Y镜面
	public boolean checked = false;
	
	/**
	 * 状态
	 */
	public int state=0;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Writes nine strings, then six ints; id, width, height and checked are left out, so a copy
	 * made by CREATOR keeps their defaults.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(username);
		dest.writeString(photo_id);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(filePath);
		dest.writeString(diskPath);
		dest.writeString(time);
		dest.writeString(delFiles);
		dest.writeString(oldPhotoID);
		dest.writeInt(photo_type);
		dest.writeInt(position);
		dest.writeInt(angle);
		dest.writeInt(mirrorX);
		dest.writeInt(mirrorY);
		dest.writeInt(state);
	}
	
	public static final Parcelable.Creator<Gallery> CREATOR = new Parcelable.Creator<Gallery>() {
		@Override
		public Gallery createFromParcel(Parcel source) {
			Gallery gallery = new Gallery();
			gallery.username = source.readString();
			gallery.photo_id = source.readString();
			gallery.title = source.readString();
			gallery.content = source.readString();
			gallery.filePath = source.readString();
			gallery.diskPath = source.readString();
			gallery.time = source.readString();

			gallery.delFiles = source.readString();
			gallery.oldPhotoID = source.readString();
			gallery.photo_type = source.readInt();
			gallery.position = source.readInt();
			gallery.angle = source.readInt();
			gallery.mirrorX = source.readInt();
			gallery.mirrorY = source.readInt();
			gallery.state = source.readInt();
			return gallery;
		}

		@Override
		public Gallery[] newArray(int size) {
			return null;
		}
	};
	
	@Override
	public String toString() {
		return "Gallery [username=" + username + ", photo_id=" + photo_id
				+ ", title=" + title + ", content=" + content
				+ ", filePath=" + filePath + ", diskPath=" + diskPath 
				+ ", photo_type=" + photo_type
				+ ", time=" + time + ", width=" + width + ", height=" + height
				+ ", position=" + position + ", angle=" + angle 
				+ ", mirrorX=" + mirrorX + ", mirrorY=" + mirrorY
				+ ", state=" + state
				+ ", checked=" + checked
				+ "]";
	}
	
	@Override
	public int compareTo(Gallery arg0) {
		// A null argument returns -1, so this item sorts before null.
		if (arg0 == null) {
			return -1;
		}
		// Equal ids compare as 0, so the order stays consistent for the sort.
		return Integer.compare(Integer.valueOf(arg0.photo_id), Integer.valueOf(photo_id));
	}
}
