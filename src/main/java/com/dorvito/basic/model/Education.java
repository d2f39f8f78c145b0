/*
 * Bean for one education entry: an int id, zh and en text, and string create and edit times, each
 * read and written through its get/set pair. It also carries the int codes for the education
 * choice. Accessor names keep the underscores, so bean tools see properties such as education_id.
 */
package com.dorvito.basic.model;

public class Education {
	private int education_id;
	private String education_zh;
	private String education_en;
	private String create_time;
	private String edit_time;


	/**
	 * Nine codes run from 0 to 8 with no gaps. 0 equals the default of an unassigned int, so a
	 * value never set reads as SELECTION_PLEASE. Adding a code after SELECTION_DOCTOR would take
	 * 9.
	 */
	public static final int SELECTION_PLEASE = 0;
	public static final int SELECTION_SECONDARY = 1;
	public static final int SELECTION_HIGH = 2;
	public static final int SELECTION_SECONDARY_TECHNICAL = 3;
	public static final int SELECTION_TECHNICAL_SECONDARY = 4;
	public static final int SELECTION_COLLEGE_GRADUATED = 5;
	public static final int SELECTION_BACHELOR = 6;
	public static final int SELECTION_MASTER = 7;
	public static final int SELECTION_DOCTOR = 8;

	public int getEducation_id() {
		return education_id;
	}

	public void setEducation_id(int education_id) {
		this.education_id = education_id;
	}

	public String getEducation_zh() {
		return education_zh;
	}

	public void setEducation_zh(String education_zh) {
		this.education_zh = education_zh;
	}

	public String getEducation_en() {
		return education_en;
	}

	public void setEducation_en(String education_en) {
		this.education_en = education_en;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getEdit_time() {
		return edit_time;
	}

	public void setEdit_time(String edit_time) {
		this.edit_time = edit_time;
	}

}
