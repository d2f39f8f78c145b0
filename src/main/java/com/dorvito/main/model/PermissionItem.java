package com.dorvito.main.model;

/**
 * Both times are plain strings; nothing here parses or checks their format.
 */
public class PermissionItem {

	public String plate;//权限条目
	public String begin_time;//权限开始时间
	public String end_time;//权限结束时间

}
