package com.dorvito.main;

/**
 * Role and time-state codes. All five values are distinct, so they can be compared with ==.
 */
public interface RoleLevel {
	// 超级管理员和管理员
	int SUPER_MANAGER = 10;
	// vip
	int IS_VIP_NORMAL = 20;

	// 非vip普通用户
	int IS_NOT_VIP = 0;
	// 时间还没开始
	int TIME_NOT_START_YET = 1;
	// 时间还没结束
	int TIME_NOT_END_YET = 2;
}
