package com.dorvito.blcomm;

public class BlCommAction {
	/**
	 * These are compile-time constants, so Java copies their values into every class that uses
	 * them; changing a value means recompiling those classes too.
	 */
	public final static String BLCOMM_GET_USER_LOGIN_NOT_OPENFIRE = "BLCOMM_GET_USER_LOGIN_NOT_OPENFIRE";
	public final static String BLCOMM_GET_USER_NOWTIME = "BLCOMM_GET_USER_NOWTIME";
//1	
	public final static String BLCOMM_SET_ADD_USER = "BLCOMM_SET_ADD_USER";
	public final static String BLCOMM_SET_EDIT_USERINFO = "BLCOMM_SET_EDIT_USERINFO";
	public final static String BLCOMM_GET_USERINFO = "BLCOMM_GET_USERINFO";
	
//1.1
	public final static String BLCOMM_GET_USERS_FOR_PIC = "BLCOMM_GET_USERS_FOR_PIC";
	
//1.2
	public final static String BLCOMM_GET_DATING_GET_USERINFO = "BLCOMM_GET_DATING_GET_USERINFO";
	public final static String BLCOMM_SET_DATING_SET_USERINFO= "BLCOMM_SET_DATING_SET_USERINFO";
	
	
//2
	public final static String BLCOMM_SET_ADD_OR_EDIT_TODO = "BLCOMM_SET_ADD_OR_EDIT_TODO";
	public final static String BLCOMM_SET_DEL_TODO = "BLCOMM_SET_DEL_TODO";
	public final static String BLCOMM_GET_FIND_TODO = "BLCOMM_GET_FIND_TODOS";
	
//3
	public final static String BLCOMM_SET_ADD_OR_EDIT_NOTE = "BLCOMM_SET_ADD_OR_EDIT_NOTE";
	public final static String BLCOMM_SET_DEL_NOTE = "BLCOMM_SET_DEL_NOTE";
	public final static String BLCOMM_GET_FIND_NOTES = "BLCOMM_GET_FIND_NOTES";
//2
	public final static String BLCOMM_SET_DEL_THINKING = "BLCOMM_SET_DEL_THINKING";
	public final static String BLCOMM_GET_FIND_THINKINGS = "BLCOMM_GET_FIND_THINKINGS";
//4
	public final static String BLCOMM_SET_ADD_OR_EDIT_ABO12 = "BLCOMM_SET_ADD_OR_EDIT_ABO12";
	public final static String BLCOMM_SET_DEL_ABO12 = "BLCOMM_SET_DEL_ABO12";
	public final static String BLCOMM_GET_FIND_ABO12S = "BLCOMM_GET_FIND_ABO12S";
//5
	public final static String BLCOMM_SET_ADD_OR_EDIT_GOAL = "BLCOMM_SET_ADD_OR_EDIT_GOAL";
	public final static String BLCOMM_SET_DEL_GOAL = "BLCOMM_SET_DEL_GOAL";
	public final static String BLCOMM_GET_FIND_GOALS = "BLCOMM_GET_FIND_GOALS";
//6
	public final static String BLCOMM_SET_ADD_HAPPY = "BLCOMM_SET_ADD_HAPPY";
	public final static String BLCOMM_GET_FIND_HAPPYS = "BLCOMM_GET_FIND_HAPPYS";
	
//7
	public final static String BLCOMM_SET_JOB_ADD_RESUME = "BLCOMM_SET_JOB_ADD_RESUME";
	
	
	//数据库及控件功能简码
	public static final int USER=1;//个人信息
	public static final int THINKING=2;//想法
	public static final int TODO=2;//事件
	public static final int NOTE=3;//日志
	public static final int ABO12=4;//十二宫
	public static final int GOAL=5;//目标
	public static final int HAPPY=6;//快乐
	
}
