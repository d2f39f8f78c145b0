/*
 * String constants that getMediaPath compares against a media record's type and format.
 */
package com.dorvito.function.player;

public class MediaType {
	public static String MEDIA_TYPE_LECTURE = "LECTURE";
	public static String MEDIA_TYPE_USER = "USER";
	public static String MEDIA_FORMAT_VIDEO = "VIDEO";
	public static String MEDIA_FORMAT_VOICE = "VOICE";
	public static String MEDIA_FORMAT_LINE = "LINE";
}
