/*
 * Holds an action name with a string or object payload; the unused one stays null.
 */
package com.dorvito.main.model;

/**
 * 事件推送
 */
public class Event {
	public String action;
	public String data;
	public Object obj;
	
	public Event(String ac, String d) {
		this.action = ac;
		this.data = d;
	}
	public Event(String ac, Object obj) {
		this.action = ac;
		this.obj = obj;
	}
	public Event() {
	}
}
