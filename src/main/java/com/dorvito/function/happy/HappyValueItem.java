/*
 * Serializable record of one happiness test result: the overall value and six area scores as
 * strings, with the owning user, a flag and a time.
 */
package com.dorvito.function.happy;

import java.io.Serializable;

public class HappyValueItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int hv_id;
	public String username;
	public String value;
	public String person;
	public String family;
	public String friend;
	public String help;
	public String money;
	public String hobby;
	public int flag;
	public String time;
	
	public HappyValueItem(){}
	/**
	 * The argument order differs from the field order: value comes after hobby, so callers pass it
	 * tenth.
	 */
	public HappyValueItem(int id, int hv_id, String username, String person, String family, String friend,
			String help, String money, String hobby, String value, String time, int flag) {
		this.username=username;
		this.person=person;
		this.family=family;
		this.friend=friend;
		this.help=help;
		this.money=money;
		this.hobby=hobby;
		this.value=value;
		this.flag=flag;
		this.id=id;
		this.hv_id=hv_id;
		this.time=time;
	}
	
}
