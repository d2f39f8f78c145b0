package com.dorvito.constant;

/**
 * 
 * 配置类，通用配置都在这里注册
 */
public class Config {

	/** 上传的照片压缩大小（长宽均小于） */
	public final static int PHOTO_MAX_SIZE = 400;
	/** 发圈照片压缩(宽) */
	public final static int PHOTO_NORMAL_WIDTH = 720;
	/** 发圈照片压缩(高) */
	public final static int PHOTO_NORMAL_HEIGHT = 1280;
	/** 用户头像压缩(宽) */
	public final static int AVATAR_NORMAL_WIDTH = 320;
	/** 用户头像压缩(高) */
	public final static int AVATAR_NORMAL_HEIGHT = 320;
	/** 上传的头像压缩大小（长宽均小于） */
	public final static int AVATAR_MAX_SIZE = 100;
	
	/** 发圈不规则大照片压缩(宽) */
	public final static int PHOTO_BIG_WIDTH = 1080;
	/** 发圈不规则大照片压缩(高) */
	public final static int PHOTO_BIG_HEIGHT = 1920;
	
	/** 上传的照片需要压缩到的小于（kb） */
	public static int UPLOAD_PHOTO_MAX_SIZE = 70;
	/** 聊天界面点击的照片压缩大小（长宽均小于） */
	public final static int CHAT_MAX_SIZE = 300;
	
	/** 发送给微信的图片压缩大小在32kb以下 */
	public final static int SHARE_FOR_WEIXIN = 30;
	/** 笔记图分享给微信的图片压缩大小在32kb以下 */
	public static int SHARE_NOTE_FOR_WEIXIN = SHARE_FOR_WEIXIN - 2 ;
}
