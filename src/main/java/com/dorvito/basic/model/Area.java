/*
 * Public-field record of one area: four int ids, two name strings and a zip string, with no
 * behaviour.
 */
package com.dorvito.basic.model;

public class Area {
	public int id;
	public int pid;
	public int sid;
	public int mid;
	public String area_zh;
	public String area_en;
	public String zip;
}
