/*
 * Holds the activity request codes, the result codes and the intent or bundle keys and values
 * shared by the photo screens. Request codes sit at 6000 and up and result codes at 7000 and up,
 * so onActivityResult can tell them apart.
 */
package com.dorvito.function.photos;

/***
 * 照片模块常量类
 * 
 */
public class PhotoConstant {

	// 新建多图
	public static final int REQUEST_NEW_MULTIP_PHOTO = 6000;
	// 重新编辑多张图片
	public static final int REQUEST_NEW_MULTIP_PHOTO_AGAIN = 6001;
	// 编辑多图
	public static final int REQUEST_EDIT_MULTIP_PHOTO = 6002;
	// 编辑图片
	public static final int REQUEST_EDIT_PHOTO = 6003;

	// 回传多张图片
	public static final int RESULT_SELECT_MULTIP_PHOTO_AGAIN = 7001;
	// 回传上传照片
	public static final int RESULT_UPLOAD_MULTIP_PHOTO = 7000;
	// 回传编辑后照片
	public static final int RESULT_EDIT_PHOTO = 7002;

	/**
	 * SELECTOR_TYPE and UPLOAD_TYPE share the key "type", so a single intent cannot carry both
	 * values separately.
	 */
	public static final String SELECTOR_TYPE = "type";
	// 单张图片选择
	public static final String SELECTOR_TYPE_photo = "Photo";
	// 多张图片选择
	public static final String SELECTOR_TYPE_select = "Select";

	// 上传类型
	public static final String UPLOAD_TYPE = "type";
	// 保存后上传
	public static final String UPLOAD_TYPE_saveFile = "saveFile";
	// 编辑后上传
	public static final String UPLOAD_TYPE_editFile = "editFile";

	// 照片展现类型
	public static final String PHOTO_TYPE = "photo_type";
	// 默认是我的故事-图片
	public static final int PHOTO_TYPE_my_story = 0;
	// 默认是我的故事-内页
	public static final int PhotoType_inside_story = 1;

	

}
