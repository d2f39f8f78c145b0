/*
 * Plain record for one ad row; type is compared against these TYPE_ strings by AdvDao's queries
 * and by AdvListAdapter's layout choice.
 */
package com.dorvito.function.sharing;

public class Advertisement {
	
	public static final String TYPE_SINGLE = "single";
	public static final String TYPE_MULTI = "multi";
	public static final String TYPE_GIF = "gif";
	public static final String TYPE_SWF = "swf";
	
	public String id;
	public String type;
	public String title;
	public String content;
	public String path;
	public String website;
	public String time;
}
