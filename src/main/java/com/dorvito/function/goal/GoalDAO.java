/*
 * Reads and writes rows of the SQLite table tb_goal, which stores each user's goals together with
 * a sync flag. One lazily created instance keeps a single writable database handle for all calls.
 * The flag drives syncing: findGoalsForAdd lists flag 1, findGoalsForEdit lists 2, findGoalsForDel
 * lists 3, and findAllGoals never returns 3 and deletes 5 before reading. The queries use select *
 * and read columns by index, so they depend on the column order id, goal_id, username, content,
 * time, flag, token, createTime.
 */
package com.dorvito.function.goal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvito.helper.DBHelper;
import com.dorvito.service.DorvitoService;

import java.util.ArrayList;
import java.util.List;

public class GoalDAO {
	//单例
	public volatile static GoalDAO mInstance = null;
	/**
	 * new String() creates a distinct object rather than the interned literal, so no other code
	 * can lock on it by using the same literal.
	 */
	private static final String LOCK = new String();
	
	private SQLiteDatabase db = null;
	private DBHelper helper = null;
	private GoalDAO(){
		helper = DBHelper.getInstance();
		// Opened once for the singleton's lifetime and shared by every method.
		db = helper.getWritableDatabase();
	}
	public static GoalDAO getInstance() {
		if (mInstance == null) {
			synchronized (LOCK) {
				if (mInstance == null) {
					mInstance = new GoalDAO();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 添加到本地目标数据
	 * 
	 * @param Info
	 */
	public void add(GoalItem Info) {
		ContentValues values = new ContentValues();
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("time", Info.time);
		values.put("createTime", Info.createTime);
		values.put("goal_id", Info.goal_id);
		values.put("flag", Info.flag);
		values.put("token", Info.token);
		// No id is put, so the database assigns one; the row id that insert returns is not used.
		db.insert("tb_goal", "", values);
	}

	/**
	 * 添加或替换目标
	 * 
	 * @param Info
	 */
	public void addNewGoal(GoalItem Info) {
		ContentValues values = new ContentValues();
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("time", Info.time);
		values.put("createTime", Info.createTime);
		values.put("goal_id", Info.goal_id);
		values.put("flag", Info.flag);
		values.put("token", Info.token);
		// replace performs INSERT OR REPLACE: when these values conflict with a unique constraint,
		// the conflicting row is deleted and this one is inserted.
		db.replace("tb_goal","",values);
	}
	
	/**
	 * 根据id来更新
	 * 
	 * @param Info
	 * @return
	 */
	public boolean updateGoalForId(GoalItem Info) {
		// 根据id去更新
		ContentValues values = new ContentValues();
		// Includes id, unlike addNewGoal.
		values.put("id", Info.id);
		values.put("goal_id", Info.goal_id);
		values.put("username", Info.username);
		values.put("content", Info.content);
		values.put("time", Info.time);
		values.put("createTime", Info.createTime);
		values.put("flag", Info.flag);
		values.put("token", Info.token);
		db.replace("tb_goal","",values);
		// Returns false every time, whatever replace did.
		return false;
	}

	/**
	 * 根据goal_id更新内容和标记
	 * 
	 * @param Info
	 * @return
	 */
	public boolean updateEdit(GoalItem Info) {
		ContentValues values = new ContentValues();
		values.put("content", Info.content);
		values.put("flag", Info.flag);//同时更新状态
		// Updates every row with this goal_id, for all users; returns true if at least one row
		// changed.
		int result = db.update("tb_goal", values,
				"goal_id=?",new String[] { Info.goal_id });// 根据goal_id进行更新
		return result > 0;
	}


	/**
	 * 根据goal_id更新标记
	 * 
	 * @param Info
	 * @return
	 */
	public boolean updateFlag(GoalItem Info) {
		ContentValues values = new ContentValues();
		values.put("flag", Info.flag);
		// Matches by goal_id like updateEdit; GoalActivity uses this to set flag 3 before syncing
		// a delete.
		int result = db.update("tb_goal", values,"goal_id=?",new String[] { Info.goal_id });
		return result > 0;
	}

	/**
	 * 根据id更新flag
	 * @param id
	 * @param flag
	 * @return
	 */
	public boolean updateFlagForID(int id,int flag){
		ContentValues values = new ContentValues();
		values.put("flag", flag);
		int result = db.update("tb_goal", values,"id=?",new String[]{id+""});
		return result > 0;
	}
	
	
	/**
	 * 根据id更新内容
	 * 
	 * @return
	 */
	public boolean updateAddtoEdit(GoalItem Info) {
		ContentValues values = new ContentValues();
		values.put("content", Info.content);
		// Leaves flag untouched, unlike updateEdit.
		int result = db.update("tb_goal", values,"id=?",new String[] { Info.id+"" });
		return result > 0;
	}

	/**
	 * 删除该用户的全部目标
	 * 
	 * @param username
	 * @return
	 */
	public boolean removeAll(String username) {
		// execSQL reports no row count, so true is returned even when nothing was deleted.
		db.execSQL("delete from tb_goal where username=?", new Object[] { username });
		return true;
	}

	/**
	 * 查找所有目标
	 * 
	 * @return
	 */
		public List<GoalItem> findAllGoals(String username) {
			// Rows with flag 5 are deleted on every read, so listing goals also changes the table.
			delGoalForFlag(5);
			List<GoalItem> GoalItems = new ArrayList<GoalItem>();
			// Two passes: synced rows (flag neither 1 nor 3) read oldest createTime first, then
			// local-only rows (flag 1) in no stated order.
			String sql_default = "select * from tb_goal where username=? AND flag!=1 AND flag!=3 ORDER BY createTime ASC";
			String sql_add = "select * from tb_goal where username=? AND flag=1";
			Cursor cursor_default = db.rawQuery(sql_default, new String[]{username});
			Cursor cursor_add = db.rawQuery(sql_add, new String[]{username});
			int number = 1;
			while (cursor_default.moveToNext()) {
				GoalItem goal = new GoalItem(
						cursor_default.getInt(0),				// id
						cursor_default.getString(1),			// goal_id
						cursor_default.getString(2),			// username
						cursor_default.getString(3),			// content
						cursor_default.getString(4),			// time.
						number,									// 编号
						cursor_default.getInt(5), 				// flag
						cursor_default.getString(6),			// token
						cursor_default.getString(7)				//creatime
						);
				// Inserting at index 0 reverses the read order: synced A (number 1) and B (2)
				// followed by local C (3) give the list C, B, A.
				GoalItems.add(0, goal);//利用add参数，设置最新的在前面
				number++;
			}
			while (cursor_add.moveToNext()) {
				GoalItem goal = new GoalItem(
						cursor_add.getInt(0),					//id
						cursor_add.getString(1),				//goal_id
						cursor_add.getString(2),				//username
						cursor_add.getString(3), 				//content
						cursor_add.getString(4), 				// time
						number, cursor_add.getInt(5), 			// 标志，新建，编辑，完成...
						cursor_add.getString(6),				// token
						cursor_add.getString(7)					//creatime
				);
				GoalItems.add(0, goal);
				number++;
			}
			cursor_default.close();
			cursor_add.close();
			return GoalItems;
		}
	
	
	/**
	 * 查找上传为新建的目标
	 * 
	 * @return
	 */
	public List<GoalItem> findGoalsForAdd() {
		List<GoalItem> GoalItems = new ArrayList<GoalItem>();
		String sql_add = "select * from tb_goal where flag=1";
		Cursor cursor_add = db.rawQuery(sql_add, null);
		while (cursor_add.moveToNext()) {
			GoalItem goal = new GoalItem();
			goal.id = cursor_add.getInt(0);
			goal.goal_id = cursor_add.getString(1);
			goal.username = cursor_add.getString(2);
			goal.content = cursor_add.getString(3);
			goal.time = cursor_add.getString(4);
			goal.flag = cursor_add.getInt(5);
			goal.token = cursor_add.getString(6);
			goal.createTime = cursor_add.getString(7);
			GoalItems.add(goal);
		}
		cursor_add.close();
		return GoalItems;
	}


	/**
	 * 查找需要上传的编辑目标
	 * 
	 * @return
	 */
	public List<GoalItem> findGoalsForEdit() {
		List<GoalItem> GoalItems = new ArrayList<GoalItem>();
		String sql_add = "select * from tb_goal where flag=2";
		Cursor cursor_add = db.rawQuery(sql_add, null);
		while (cursor_add.moveToNext()) {
			GoalItem goal = new GoalItem();
			goal.id = cursor_add.getInt(0);
			goal.goal_id = cursor_add.getString(1);
			goal.username = cursor_add.getString(2);
			goal.content = cursor_add.getString(3);
			goal.time = cursor_add.getString(4);
			goal.flag = cursor_add.getInt(5);
			goal.token = cursor_add.getString(6);
			goal.createTime = cursor_add.getString(7);
			GoalItems.add(0, goal);
		}
		cursor_add.close();
		return GoalItems;
	}

	/**
	 * 查找修改过标记为删除的目标，云端需删除
	 * 
	 * @return
	 */
	public List<GoalItem> findGoalsForDel() {
		List<GoalItem> GoalItems = new ArrayList<GoalItem>();
		String sql_add = "select * from tb_goal where flag=3";
		Cursor cursor_add = db.rawQuery(sql_add, null);
		while (cursor_add.moveToNext()) {
			GoalItem goal = new GoalItem();
			goal.id = cursor_add.getInt(0);
			goal.goal_id = cursor_add.getString(1);
			goal.username = cursor_add.getString(2);
			goal.content = cursor_add.getString(3);
			goal.time = cursor_add.getString(4);
			goal.flag = cursor_add.getInt(5);
			goal.token = cursor_add.getString(6);
			goal.createTime = cursor_add.getString(7);
			GoalItems.add(0, goal);
		}
		cursor_add.close();
		return GoalItems;
	}

	
	/**
	 * 获得数据库中所有目标ID
	 * @param username
	 * @return
	 */
	public List<String> getAllGoalId(String username){
		List<String> goalArr=new ArrayList<String>();
		String sql = "select goal_id from tb_goal where username=?";
		Cursor cursor = db.rawQuery(sql, new String[]{username});
		while(cursor.moveToNext()){
			// getInt applies SQLite's integer conversion before the value is turned back into
			// text, so a stored "0012" comes back as "12".
			goalArr.add(cursor.getInt(0)+"");
		}
		cursor.close();
		return goalArr;
	}
	/**
	 * 获取本地最大目标ID
	 * @return
	 */
	public int getMaxValueId(){
		int maxId=0;
		// Rows with flag 1 are excluded, so local-only goals do not count toward the maximum.
		String sql = "select max(goal_id) from tb_goal where flag!=1";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.moveToFirst()){
			 maxId= cursor.getInt(0);
		}
		cursor.close();
		return maxId;
	}
	
	public String getLastTime(String username){
		String lastTime="0";
		String sql="select max(time) from tb_goal where username=?";
		Cursor cursor= db.rawQuery(sql, new String[]{username});
		if(cursor.moveToFirst()){
			// With no matching rows max yields NULL, getString returns null, and the check below
			// turns that into "0".
			lastTime=cursor.getString(0);
		}
		cursor.close();
		if(TextUtils.isEmpty(lastTime))lastTime="0";
		return lastTime;
	}
	
	/**
	 * 根据goal_id删除当前用户的目标
	 * @param username
	 * @param goal_id
	 */
	public void delcontent(String username,String goal_id){
		// Matches the goal_id only among rows belonging to DorvitoService.USER_NAME.
		db.delete("tb_goal", " goal_id=? and username=?",
				new String[] { goal_id, DorvitoService.USER_NAME });
	}
	
	/*
	 * 删除的参数有：根据goal_id、id、flag
	 */

	/**
	 * 根据goal_id删除目标
	 * @param goal_id
	 */
	public void delGoalForGoalId(String goal_id){
		// Removes the goal for every user that has this goal_id.
		db.delete("tb_goal", " goal_id=?",new String[] { goal_id});
	}
	/**
	 * 根据ID删除列表
	 * @param id
	 */
	public void delGoalForId(int id) {
		db.delete("tb_goal", " id=?",new String[] { id + "" });
	}
	
	/**
	 * 根据flag删除目标
	 * @param flag
	 */
	public void delGoalForFlag(int flag){
		// findAllGoals calls this with 5 before each read.
		db.delete("tb_goal", " flag=?",new String[] { flag + "" });
	}
	
}
