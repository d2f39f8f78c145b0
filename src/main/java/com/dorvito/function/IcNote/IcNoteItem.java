/*
 * Holds one tb_ic_note row in public fields, plus a checked marker for delete selection.
 */
package com.dorvito.function.IcNote;

import java.io.Serializable;

public class IcNoteItem implements Serializable {
	
	//即将添加或编辑的事件
	public static final int NEW=0;
	/**
	 * ALTER has the same value as the pending-add flag, 1.
	 */
	public static final int ALTER=1;
	
	public String ic_note_id;
	public String token;
	public int number = 1;
	
	public int id = 0;
	public String username = "";
	public String content = "";
	public String author = "";
	public String create_time = "";
	public String edit_time="";
	
	/**
	 * flag 状态 
	 *    0   默认
	 *    1   将要添加
	 *    2   将要更新
	 *    3   将要删除
	 */
	public int flag=0;//0 或  即将添加的
	
	//用于设置删除功能
	public boolean checked=false;
	
	public IcNoteItem() {
		super();

	}

}
