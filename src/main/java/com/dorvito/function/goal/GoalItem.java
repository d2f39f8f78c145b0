/*
 * Serializable record of one goal row: the fields GoalDAO reads and writes, plus list-only state
 * used by the goal screen.
 */
package com.dorvito.function.goal;

import java.io.Serializable;

public class GoalItem implements Serializable{

	
	/**
	 * 目标模块
	 */
	public int id;			//数据库id
	public String goal_id;	//目标id
	public String username;	//用户名
	public String content;	//内容
	public String time;		//修改时间
	public String token;	//消息标记
	public String createTime;//创建时间
	public int flag;		//标记
	/**
	 * Defaults to 1; findAllGoals numbers rows from 1 in read order.
	 */
	public int number=1;	//顺序编号
	/**
	 * Not stored; the list checkboxes set it, and each reload builds new items with it false.
	 */
	public boolean checked;
	public String sortLetter;
	
	/**
	 * GoalDAO and GoalAdapter test flag with the literals 1, 2, 3 and 5 rather than these
	 * constants.
	 */
	public static final int NEW = 0; //flag 表示新的goal
	public static final int ALTER=1; //flag 表示新修改过的数据
	
	public GoalItem() {}
	public GoalItem(int id,String goal_id, String username,String content, String time,int number,int flag,String token,String createTime) {
		this.goal_id = goal_id;
		this.username = username;
		this.content = content;
		this.time = time;
		this.createTime = createTime;
		this.number = number;
		this.flag = flag;
		this.token=token;
		this.id=id;
	}
	/**
	 * Leaves id and flag at 0; the six-argument form below also keeps number at its default of 1.
	 */
	public GoalItem(String goal_id, String username,String content, String time,int number,String token,String createTime) {
		this.goal_id = goal_id;
		this.username = username;
		this.content = content;
		this.time = time;
		this.createTime = createTime;
		this.number = number;
		this.token=token;
	}
	public GoalItem(String goal_id, String username,String content, String time,String token,String createTime) {
		this.goal_id = goal_id;
		this.username = username;
		this.content = content;
		this.time = time;
		this.createTime = createTime;
		this.token=token;
	}
	
}
