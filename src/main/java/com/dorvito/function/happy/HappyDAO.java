/*
 * Keeps a local SQLite cache of three per-user record kinds, the happiness base (tb_happy_base),
 * happiness values (tb_happy_value) and yyxl entries (tb_yyxl), and lets the app insert, update,
 * query and delete them. One shared instance holds a writable database taken from DBHelper at
 * creation. Rows saved locally carry flag FLAG_ADD until an update call stores the server id
 * (hb_id, hv_id or yx_id) on them, while rows from the server are written with replace. The
 * listing and max-id queries skip FLAG_ADD rows, so pending uploads stay apart from synced data.
 * Every row read uses select * with fixed column indexes, so it depends on each table's column
 * order.
 */
package com.dorvito.function.happy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvito.helper.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class HappyDAO {
	/**
	 * Set once by getInstance; volatile so a thread that sees it non-null also sees a fully built
	 * object.
	 */
	public static volatile HappyDAO mInstance = null;
	/**
	 * Opened writable in the constructor and never closed here, so all methods share this one
	 * handle for the life of the instance.
	 */
	private SQLiteDatabase db = null;
	private DBHelper helper = null;
	//0默认、1添加、2修改、3删除、4从服务器添加或更新
	public static final int FLAG_DEFALT = 0;
	public static final int FLAG_ADD = 1;
	public static final int FLAG_EDIT = 2;
	public static final int FLAG_DEL = 3;
	/**
	 * Only FLAG_ADD is tested by the queries in this class; the other values are just stored as
	 * given.
	 */
	public static final int FLAG_NetAddOrEdit = 4;
	
	/**
	 * Private so instances come only from getInstance; DBHelper.getInstance must be usable before
	 * the first call.
	 */
	private HappyDAO() {
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Double-checked locking: the outer check skips the lock once built, and the inner check stops
	 * a second thread that waited on the lock from building a second instance.
	 */
	public static HappyDAO getInstance() {
		if (null == mInstance) {
			// Locks on the shared Object class monitor, so any other code that syncs on
			// Object.class contends for this same lock.
			synchronized (Object.class) {
				if (null == mInstance) {
					mInstance = new HappyDAO();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * 添加幸福基准
	 * @param info
	 */
	public void addHappyBase(HappyBaseItem info) {
		try {
			ContentValues values = new ContentValues();
			values.put("username", info.username);
			values.put("person", info.person);
			values.put("family", info.family);
			values.put("friend", info.friend);
			values.put("help", info.help);
			values.put("money", info.money);
			values.put("hobby", info.hobby);
			db.replace("tb_happy_base", "", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as addHappyBase but also stores the server hb_id and time, which lets a row refreshed
	 * from the server replace an earlier copy under the table's unique constraints.
	 */
	public void addHappyBaseFromServer(HappyBaseItem info) {
		try {
			ContentValues values = new ContentValues();
			values.put("username", info.username);
			values.put("hb_id", info.hb_id);
			values.put("person", info.person);
			values.put("family", info.family);
			values.put("friend", info.friend);
			values.put("help", info.help);
			values.put("money", info.money);
			values.put("hobby", info.hobby);
			values.put("time", info.time);
			db.replace("tb_happy_base", "", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets only hb_id on the row whose local id matches, which links a local row to its server
	 * record. Returns true when at least one row changed, and false on no match or on an
	 * exception.
	 */
	public boolean updateHappyBase(HappyBaseItem info) {
		try {
			ContentValues values = new ContentValues();
			values.put("hb_id", info.hb_id);
			int i = db.update("tb_happy_base", values,	"id=?", new String[] { info.id+"" });
			if (i > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 添加幸福分析数据
	 * @param info
	 */
	public void addHappyValue(HappyValueItem info) {
		try {
			ContentValues values = new ContentValues();
			values.put("username", info.username);
			values.put("person", info.person);
			values.put("family", info.family);
			values.put("friend", info.friend);
			values.put("help", info.help);
			values.put("money", info.money);
			values.put("hobby", info.hobby);
			values.put("time", info.time);
			values.put("flag", info.flag);
			db.insert("tb_happy_value", "", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 来自服务器for初始化
	 * @param info
	 */
	public void addHappyValueFromServer(HappyValueItem info) {
		try {
			ContentValues values = new ContentValues();
			values.put("username", info.username);
			values.put("hv_id", info.hv_id);
			values.put("person", info.person);
			values.put("family", info.family);
			values.put("friend", info.friend);
			values.put("help", info.help);
			values.put("money", info.money);
			values.put("hobby", info.hobby);
			values.put("value", info.value);
			values.put("time", info.time);
			values.put("flag", info.flag);
			db.replace("tb_happy_value", "", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the server id, time, value and flag onto the local row matched by id. A caller
	 * typically passes a flag other than FLAG_ADD so the row then shows in the listing queries.
	 */
	public boolean updateHappyValue(HappyValueItem info) {
		try {
			ContentValues values = new ContentValues();
			values.put("hv_id", info.hv_id);
			values.put("time", info.time);
			values.put("value",info.value);
			values.put("flag",info.flag);
			int i = db.update("tb_happy_value", values,"id=?", new String[] { info.id+"" });
			if (i > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 添加一元一线
	 * @param info
	 */
	public void addYYXL(YYXLItem info){
		try {
			ContentValues values = new ContentValues();
			values.put("username", info.username);
			values.put("meaning", info.meaning);
			values.put("efficiency", info.efficiency);
			values.put("time", info.time);
			values.put("flag", info.flag);
			db.insert("tb_yyxl", "", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void addYYXLFromServer(YYXLItem info){
		try {
			ContentValues values = new ContentValues();
			values.put("username", info.username);
			values.put("yx_id", info.yx_id);
			values.put("meaning", info.meaning);
			values.put("efficiency", info.efficiency);
			values.put("time", info.time);
			values.put("flag", info.flag);
			db.replace("tb_yyxl", "", values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fills in yx_id, time and flag for the local row with this id, returning true only when a row
	 * was updated.
	 */
	public boolean updateYYXL(YYXLItem info){
		try {
			ContentValues values = new ContentValues();
			values.put("yx_id",info.yx_id);
			values.put("time",info.time);
			values.put("flag",info.flag);
			int i = db.update("tb_yyxl",values,"id=?",new String[]{info.id+""});
			if(i>0){
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 查询幸福基准
	 * @param username
	 * @return
	 */
	public HappyBaseItem findHappyBaseForAdd(String username) {
		HappyBaseItem hb = null;
		Cursor cursor_add = null;
		String sql = "select * from tb_happy_base where username=?";
		try {
			cursor_add = db.rawQuery(sql, new String[]{username});
			while (cursor_add.moveToNext()) {
				hb = new HappyBaseItem();
				hb.id = cursor_add.getInt(0);
				hb.username = cursor_add.getString(2); // 1 hb_id
				hb.person = cursor_add.getString(3);
				hb.family = cursor_add.getString(4);
				hb.friend = cursor_add.getString(5);
				hb.help = cursor_add.getString(6);
				hb.money = cursor_add.getString(7);
				hb.hobby = cursor_add.getString(8);
				hb.time = cursor_add.getString(9);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor_add != null) {
				cursor_add.close();
			}
		}
		return hb;
	}
	
	/**
	 * Returns the last FLAG_ADD row for the user, or null. Column 9 (value) is skipped, so value
	 * stays unset on the returned item.
	 */
	public HappyValueItem findHappyValueForAdd(String username) {
		HappyValueItem hValue = null;
		Cursor cursor_add = null;
		// FLAG_ADD is an int constant joined into the SQL text; only username goes in as a bound
		// argument.
		String sql = "select * from tb_happy_value where username=? and flag="+FLAG_ADD;
		try {
			cursor_add = db.rawQuery(sql, new String[]{username});
			while (cursor_add.moveToNext()) {
				hValue = new HappyValueItem();
				hValue.id = cursor_add.getInt(0);
				hValue.username = cursor_add.getString(2);
				hValue.person = cursor_add.getString(3);
				hValue.family = cursor_add.getString(4);
				hValue.friend = cursor_add.getString(5);
				hValue.help = cursor_add.getString(6);
				hValue.money = cursor_add.getString(7);
				hValue.hobby = cursor_add.getString(8);
				hValue.time = cursor_add.getString(10);
				hValue.flag = cursor_add.getInt(11);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor_add != null) {
				cursor_add.close();
			}
		}
		return hValue;
	}
	
	/**
	 * Takes the value column (index 9) of the first row when sorted by time descending, and
	 * returns "" when the user has no rows or the query throws.
	 */
	public String getLastHValue(String username) {
		String hValue = "";
		// Sorts on the raw time column with no +0, so the order follows the column's stored type
		// rather than a forced number.
		String sql = "select * from tb_happy_value where username=? order by time desc";
		Cursor cursor_add = null;
		try {
			cursor_add = db.rawQuery(sql, new String[]{username});
			if (cursor_add.moveToNext()) {
				hValue = cursor_add.getString(9);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor_add != null) {
				cursor_add.close();
			}
		}
		return hValue;
	}
	
	/**
	 * Same query as getLastHValue but reads index 10 (time), so both return data from the same top
	 * row.
	 */
	public String getLastTestTime(String username) {
		String time = "";
		String sql = "select * from tb_happy_value where username=? order by time desc";
		Cursor cursor_add = null;
		try {
			cursor_add = db.rawQuery(sql, new String[]{username});
			if (cursor_add.moveToNext()) {
				time = cursor_add.getString(10);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor_add != null) {
				cursor_add.close();
			}
		}
		return time;
	}
	
	/**
	 * Deletes by local row id and ignores how many rows matched; a missing id is silently a no-op.
	 */
	public void delHappyValueForId(int id) {
		try {
			db.delete("tb_happy_value", " id=?", new String[] { id + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void delYYXLForId(int id) {
		try {
			db.delete("tb_yyxl", " id=?", new String[] { id + "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirror of findHappyValueForAdd for tb_yyxl: returns the last pending (FLAG_ADD) entry, or
	 * null. Column 1 (yx_id) is not read.
	 */
	public YYXLItem findYYXLForAdd(String username) {
		YYXLItem crm = null;
		Cursor cursor_add = null;
		String sql = "select * from tb_yyxl where username=? and flag="+FLAG_ADD;
		try {
			cursor_add = db.rawQuery(sql, new String[]{username});
			while (cursor_add.moveToNext()) {
				crm = new YYXLItem();
				crm.id = cursor_add.getInt(0);
				crm.username = cursor_add.getString(2);
				crm.meaning = cursor_add.getString(3);
				crm.efficiency = cursor_add.getString(4);
				crm.time = cursor_add.getString(5);
				crm.flag = cursor_add.getInt(6);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor_add != null) {
				cursor_add.close();
			}
		}
		return crm;
	}
	
	/**
	 * Highest server hv_id among synced rows. With no such rows max() yields one row holding NULL,
	 * which Android's cursor reads as 0, so 0 means none; exceptions also leave 0.
	 */
	public int getHappyValueMaxId(){
		int id = 0;
		String sql = "select max(hv_id) from tb_happy_value where flag!="+FLAG_ADD;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if(cursor.moveToFirst()){
				id = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return id;
	}
	
	/**
	 * Same rule for yx_id in tb_yyxl: returns 0 when no non-pending row exists or the query fails.
	 */
	public int getYYXLMaxId(){
		int id = 0;
		String sql = "select max(yx_id) from tb_yyxl where flag!="+FLAG_ADD;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if(cursor.moveToFirst()){
				id = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return id;
	}
	
	/**
	 * 查询所有幸福基准
	 * @param username
	 */
	public List<HappyBaseItem> findAllHappyBase(String username) {
		List<HappyBaseItem> HappyBaseItems = new ArrayList<HappyBaseItem>();
		Cursor cursor_add = null;
		String sql_add = "select * from tb_happy_base where username=?";
		try {
			cursor_add = db.rawQuery(sql_add, new String[]{username});
			while (cursor_add.moveToNext()) {
				HappyBaseItem happybase = new HappyBaseItem();
				happybase.id = cursor_add.getInt(0);
				happybase.hb_id = cursor_add.getInt(1);
				happybase.username = cursor_add.getString(2);
				happybase.person = cursor_add.getString(3);
				happybase.family = cursor_add.getString(4);
				happybase.friend = cursor_add.getString(5);
				happybase.help = cursor_add.getString(6);
				happybase.money = cursor_add.getString(7);
				happybase.hobby = cursor_add.getString(8);
				happybase.time = cursor_add.getString(9);
				happybase.flag = cursor_add.getInt(10);
				HappyBaseItems.add(happybase);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor_add != null) {
				cursor_add.close();
			}
		}
		return HappyBaseItems;
	}
	
	/**
	 * 查询部分yyxl
	 * @param username
	 * @return
	 */
	public List<YYXLItem> findAllyyxlBase(String username) {
		List<YYXLItem> YYXLItems = new ArrayList<YYXLItem>();
		Cursor cursor_add = null;
		String sql_add = "select * from tb_yyxl where username=? and flag!="+FLAG_ADD+" ORDER BY time DESC limit 7";
		try {
			cursor_add = db.rawQuery(sql_add, new String[]{username});
			while (cursor_add.moveToNext()) {
				YYXLItem yyxl = new YYXLItem();
				yyxl.id = cursor_add.getInt(0);
				yyxl.yx_id = cursor_add.getInt(1);
				yyxl.username = cursor_add.getString(2);
				yyxl.meaning = cursor_add.getString(3);
				yyxl.efficiency = cursor_add.getString(4);
				yyxl.time = cursor_add.getString(5);
				yyxl.flag = cursor_add.getInt(6);
				YYXLItems.add(yyxl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor_add != null) {
				cursor_add.close();
			}
		}
		return YYXLItems;
	}
	/**
	 * 查询获取所有yyxl(200条，time倒序)
	 * @param username
	 * @return
	 */
	public List<YYXLItem> getAllyyxlBase(String username) {
		List<YYXLItem> YYXLItems = new ArrayList<YYXLItem>();
		Cursor cursor_add = null;
		String sql_add = "select * from tb_yyxl where username=? and flag!="+FLAG_ADD+" ORDER BY time DESC limit 200";
		try {
			cursor_add = db.rawQuery(sql_add, new String[]{username});
			while (cursor_add.moveToNext()) {
				YYXLItem yyxl = new YYXLItem();
				yyxl.id = cursor_add.getInt(0);
				yyxl.yx_id = cursor_add.getInt(1);
				yyxl.username = cursor_add.getString(2);
				yyxl.meaning = cursor_add.getString(3);
				yyxl.efficiency = cursor_add.getString(4);
				yyxl.time = cursor_add.getString(5);
				yyxl.flag = cursor_add.getInt(6);
				YYXLItems.add(yyxl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor_add != null) {
				cursor_add.close();
			}
		}
		return YYXLItems;
	}
	
	/**
	 * 部分分析值
	 * @param username
	 * @return
	 */
	public List<HappyValueItem> findAllHappyValue(String username) {
		List<HappyValueItem> HappyValueItems = new ArrayList<HappyValueItem>();
		Cursor cursor_add = null;
		String sql_add = "select * from tb_happy_value where username=? and flag!="+FLAG_ADD+" ORDER BY time DESC limit 7";
		try {
			cursor_add = db.rawQuery(sql_add, new String[]{username});
			while (cursor_add.moveToNext()) {
				HappyValueItem happyvalue = new HappyValueItem();
				happyvalue.id = cursor_add.getInt(0);
				happyvalue.hv_id = cursor_add.getInt(1);
				happyvalue.username = cursor_add.getString(2);
				happyvalue.person = cursor_add.getString(3);
				happyvalue.family = cursor_add.getString(4);
				happyvalue.friend = cursor_add.getString(5);
				happyvalue.help = cursor_add.getString(6);
				happyvalue.money = cursor_add.getString(7);
				happyvalue.hobby = cursor_add.getString(8);
				happyvalue.value = cursor_add.getString(9);
				happyvalue.time = cursor_add.getString(10);
				happyvalue.flag = cursor_add.getInt(11);
				HappyValueItems.add(happyvalue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor_add != null) {
				cursor_add.close();
			}
		}
		return HappyValueItems;
	}
	
	/**
	 * 所有分析值
	 * @param username
	 * @return
	 */
	public List<HappyValueItem> getAllHappyValue(String username) {
		List<HappyValueItem> HappyValueItems = new ArrayList<HappyValueItem>();
		// Adding 0 to time makes SQLite compare it as a number, so a time of 100 sorts above 99
		// even if stored as text. At most 200 rows, and FLAG_ADD rows are excluded.
		Cursor cursor_add = null;
		String sql_add = "select * from tb_happy_value where username=? and flag!="+FLAG_ADD+" ORDER BY (time+0) DESC limit 200";
		try {
			cursor_add = db.rawQuery(sql_add, new String[]{username});
			while (cursor_add.moveToNext()) {
				HappyValueItem happyvalue = new HappyValueItem();
				happyvalue.id = cursor_add.getInt(0);
				happyvalue.hv_id = cursor_add.getInt(1);
				happyvalue.username = cursor_add.getString(2);
				happyvalue.person = cursor_add.getString(3);
				happyvalue.family = cursor_add.getString(4);
				happyvalue.friend = cursor_add.getString(5);
				happyvalue.help = cursor_add.getString(6);
				happyvalue.money = cursor_add.getString(7);
				happyvalue.hobby = cursor_add.getString(8);
				happyvalue.value = cursor_add.getString(9);
				happyvalue.time = cursor_add.getString(10);
				happyvalue.flag = cursor_add.getInt(11);
				HappyValueItems.add(happyvalue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor_add != null) {
				cursor_add.close();
			}
		}
		return HappyValueItems;
	}
	
	/**
	 * 获取所有hv_id
	 * @param username
	 * @return
	 */
	public List<String> getAllHvId(String username){
		List<String> hvArr = new ArrayList<String>();
		String sql = "select hv_id from tb_happy_value where username=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[]{username});
			while(cursor.moveToNext()){
				hvArr.add(cursor.getInt(0)+"");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return hvArr;
	}
	
	/**
	 * 获取所有yx_id
	 * @param username
	 * @return
	 */
	public List<String> getAllYxId(String username){
		List<String> yxArr = new ArrayList<String>();
		String sql = "select yx_id from tb_yyxl where username=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[]{username});
			while(cursor.moveToNext()){
				yxArr.add(cursor.getInt(0)+"");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return yxArr;
	}
	
	/**
	 * 根据hv_id删除数据
	 * @param hv_id
	 */
	public void delHvForHvId(String hv_id){
		try {
			db.delete("tb_happy_value", " hv_id=?", new String[] { hv_id});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes all yyxl rows whose yx_id matches the given string.
	 */
	public void delYxForYxId(String yx_id){
		try {
			db.delete("tb_yyxl", " yx_id=?", new String[] { yx_id});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取YX的最新时间
	 * @param username
	 * @return
	 */
	public long getYXLastTime(String username){
		String sql = "select max(time+0) AS last_time,count(id) AS total from tb_yyxl where username=?";
		// String.valueOf turns a null username into the text "null" rather than passing a null
		// bind argument.
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(username)});
		long last_time = 0;
		if(cursor.moveToFirst()){
			// getColumnIndex finds the columns by the AS aliases, so this does not depend on
			// column order the way the select * readers do.
			int total = cursor.getInt(cursor.getColumnIndex("total"));
			if(total==10){
				last_time = 0;
			}else{
				last_time = cursor.getLong(cursor.getColumnIndex("last_time"));
			}
		}
		cursor.close();
		return last_time;
	}
	
	/**
	 * Same rule as getYXLastTime applied to tb_happy_base.
	 */
	public long getHBLastTime(String username){
		String sql = "select max(time+0) AS last_time,count(id) AS total from tb_happy_base where username=?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(username)});
		long last_time = 0;
		if(cursor.moveToFirst()){
			int total = cursor.getInt(cursor.getColumnIndex("total"));
			if(total==10){
				last_time = 0;
			}else{
				last_time = cursor.getLong(cursor.getColumnIndex("last_time"));
			}
		}
		cursor.close();
		return last_time;
	}
	
	/**
	 * Same rule as getYXLastTime applied to tb_happy_value, counting pending rows too since there
	 * is no flag filter.
	 */
	public long getHVLastTime(String username){
		String sql = "select max(time+0) AS last_time,count(id) AS total from tb_happy_value where username=?";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(username)});
		long last_time = 0;
		if(cursor.moveToFirst()){
			int total = cursor.getInt(cursor.getColumnIndex("total"));
			if(total==10){
				last_time = 0;
			}else{
				last_time = cursor.getLong(cursor.getColumnIndex("last_time"));
			}
		}
		cursor.close();
		return last_time;
	}
	
	/**
	 * Deletes every row for every user in tb_happy_base. It returns true even when execSQL throws,
	 * since the exception is only printed.
	 */
	public boolean reMoveAllHB(){
		try {
			db.execSQL("delete from tb_happy_base");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Clears all of tb_yyxl for every user; always returns true.
	 */
	public boolean reMoveAllYYXL(){
		try {
			db.execSQL("delete from tb_yyxl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Clears all of tb_happy_value for every user, pending rows included; always returns true.
	 */
	public boolean reMoveAllHV(){
		try {
			db.execSQL("delete from tb_happy_value");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

}
