/*
 * Public-field record pairing an int id with code and country strings.
 */
package com.dorvito.basic.model;

public class AreaCode {
	public int id;
	public String code;
	public String country;
}
