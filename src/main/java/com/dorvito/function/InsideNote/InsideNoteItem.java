/*
 * Serializable record of one tb_inside_note row, filled and read field by field by InsideNoteDAO
 * and InsideNoteManager.
 */
package com.dorvito.function.InsideNote;

import java.io.Serializable;

public class InsideNoteItem implements Serializable {
	
	public  static final int NEW = 0;
	public  static final int ALTER = 1;
	
	public int number = 1;
	public int id = 0;
	public String inside_note_id;
	public String username = "";
	public String content = "";
	public String author = "";
	public String token;
	public String create_time = "";
	public String edit_time = "";
	public int flag = 0;
	public boolean checked = false;

	
}
