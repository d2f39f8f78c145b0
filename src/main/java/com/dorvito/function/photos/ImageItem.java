/*
 * Holds one local image's path, name, folder and time.
 */
package com.dorvito.function.photos;

/**
 * 描述:图片实体类
 */
public class ImageItem {
	public String diskPath = "";
	public String fileName = "";
	public String dirPath = "";
	public String folder = "";
	public long time = 0;
}
