/*
 * Holds one tb_video_list row as SharingDAO writes and reads it. play=1 marks the item that
 * getPlayVideo returns, and startIndex is its saved resume point.
 */
package com.dorvito.function.sharing;

public class SharingItem {

	public int id;
	public String sharing_id;
	public String title;
	public String img;
	public String video;
	public String time;
	public String content;
	public int play;
	public int flag;
	public int length;// 分享总时间
	public int startIndex;// 离开播放的位置
	

	public SharingItem() {
		super();
	}

	/**
	 * Sets only content, img and video; the other fields keep their defaults of null or 0.
	 */
	public SharingItem(String content, String img, String video) {
		super();
		this.img = img;
		this.content = content;
		this.video = video;
	}

	public SharingItem(int id, String sharing_id, String title, String content,
			String img, String video, String time,
			int play,int flag) {
		super();
		this.id = id;
		this.sharing_id = sharing_id;
		this.title = title;
		this.content = content;
		this.img = img;
		this.video = video;
		this.time = time;
		this.play = play;
		this.flag = flag;
	}
}
