/*
 * Caches the accounts used on the device in t_user so the user can switch between them. add writes
 * a row with replace. Lookups read columns by position and order the list by add_time, newest
 * first. deleteUser reports whether any row was removed. One shared instance, built lazily in
 * getInstance, holds the writable database.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.ChangeUser;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换用户数据储存对象
 * 
 */
public class ChangeUserDao
{
	private static volatile ChangeUserDao mInstance = null;
	/**
	 * Monitor object for the double-checked lock in getInstance.
	 */
	private final static String LOCK = new String();
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private ChangeUserDao()
	{
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	public static ChangeUserDao getInstance()
	{
		if (mInstance == null)
		{
			synchronized (LOCK)
			{
				if (mInstance == null)
				{
					mInstance = new ChangeUserDao();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 增加一个缓存用户
	 * 
	 * @param user
	 */
	public void add(ChangeUser user)
	{
		ContentValues values = new ContentValues();
		
		values.put("username", user.username);
		values.put("pwd", user.pwd);
		values.put("nickname", user.nickname);
		values.put("avatar", user.avatar);
		values.put("add_time", user.addTime);
		
		// Any existing row that conflicts on a unique or primary key is replaced, so adding the
		// same cached account again refreshes it.
		db.replace("t_user", "", values);
	}

	/**
	 * 显示所有缓存的record
	 * @return
	 */
	public List<ChangeUser> getAllChangeUser(String username)
	{
		List<ChangeUser> list = new ArrayList<ChangeUser>();
		// Skips the given username and sorts newest first. The positional reads below assume the
		// column order username, pwd, nickname, avatar, add_time.
		String sql = "select * from t_user where username <> ? order by add_time desc";
		Cursor cursor = db.rawQuery(sql, new String[]{username});
		while (cursor.moveToNext())
		{
			ChangeUser user = new ChangeUser();
			user.username = cursor.getString(0);
			user.pwd = cursor.getString(1);
			user.nickname = cursor.getString(2);
			user.avatar = cursor.getString(3);
			user.addTime = cursor.getLong(4);
			list.add(user);
		}
		cursor.close();
		return list;
	}

	/**
	 * 根据用户名,获取用户资料
	 * @param username
	 * @return
	 */
	public ChangeUser getChangeUser(String username)
	{
		String sql = "select * from t_user where username = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{username});
		ChangeUser user = null;
		// If several rows match, the last one read wins. If none match, the method returns null.
		while (cursor.moveToNext())
		{
			user = new ChangeUser();
			user.username = cursor.getString(0);
			user.pwd = cursor.getString(1);
			user.nickname = cursor.getString(2);
			user.avatar = cursor.getString(3);
			user.addTime = cursor.getLong(4);
		}
		cursor.close();
		return user;
	}


	/**
	 * 检查用户是否存在
	 * @param username
	 * @return
	 */
	public boolean checkUser(String username)
	{
		boolean isExist = false;
		String sql = "select username from t_user where username = ?";
		Cursor cursor = db.rawQuery(sql, new String[]{username});
		// One row is enough to decide, so the cursor is never walked further.
		if (cursor.moveToNext())
		{
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * 删除一个用户的缓存
	 * @param username
	 */
	public boolean deleteUser(String username)
	{
		boolean isDel = false;
		// delete returns the number of rows removed, and any count above zero counts as deleted.
		int i = db.delete("t_user", "username = ?", new String[]{username});
		if(i > 0)
		{
			isDel = true;
		}
		return isDel;
	}
}
