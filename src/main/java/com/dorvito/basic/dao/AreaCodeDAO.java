/*
 * Reads a read-only SQLite file of places and phone prefixes through one shared instance that
 * getInstance creates lazily. The queries treat Area rows as a three-level tree addressed by pid
 * and mid. Rows with pid=0 and mid=0 form the top level, rows with a pid and mid=0 the second, and
 * rows with both set the third, while sid numbers a row inside its parent. Most list queries map
 * each row's seven columns into an Area. The three queryArea overloads return one placeholder Area
 * instead of an empty list when nothing matches. The prefix list is loaded once and kept until
 * closeDb discards the instance.
 */
package com.dorvito.basic.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvito.basic.model.Area;
import com.dorvito.basic.model.AreaCode;

import java.io.File;
import java.util.ArrayList;

public class AreaCodeDAO {
	/**
	 * Opened once in the constructor and shared by every query; only closeDb closes it.
	 */
	private SQLiteDatabase db;
	/**
	 * volatile so that the double-checked locking in getInstance never hands another thread a
	 * partly constructed DAO.
	 */
	private static volatile AreaCodeDAO mInstance = null;
	/**
	 * Cache filled by the first findAllAreaCode call; null means it has not been loaded yet.
	 */
	private ArrayList<AreaCode> areaCodeList;
	private static final String PATH = "data/data/com.dorvito/files/areaCode";
	private final String TABLE_AREA = "tb_Area";
	private final String TABLE_AREA_CODE = "tb_areaCode";

	private AreaCodeDAO() {
		// The existence check only prints a message. The open below runs either way, and because
		// it uses OPEN_READONLY without a create flag, a missing file makes it throw.
		File file = new File(PATH);
		if (!file.exists()) {
			System.out.println("----areaCode----不存在----------");
		}else {
			System.out.println("----areaCode----存在----------");
		}
		db = SQLiteDatabase.openDatabase(PATH, null,
				SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * 获取AreaCodeDAO对象
	 */
	public static AreaCodeDAO getInstance() {
		// The first check skips locking once the instance exists. The second, inside the lock,
		// stops two threads that both saw null from each creating a DAO.
		if (mInstance == null) {
			synchronized (Object.class) {
				if (mInstance == null) {
					mInstance = new AreaCodeDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 关闭地区数据库
	 */
	public void closeDb() {
		db.close();
		// Clearing mInstance makes the next getInstance build a new DAO, which reopens the file.
		mInstance = null;
	}

	/**
	 * @Method: findAllAreaCode 所有电话区域码
	 */
	public ArrayList<AreaCode> findAllAreaCode() {
		// Later calls return this same list object, so any change a caller makes to it is seen by
		// every later caller.
		if (areaCodeList != null) {
			return areaCodeList;
		}
		areaCodeList = new ArrayList<AreaCode>();
		Cursor cursor = db.rawQuery("select * from " + TABLE_AREA_CODE, null);
		while (cursor.moveToNext()) {
			AreaCode areaCode = new AreaCode();
			areaCode.country = cursor.getString(cursor.getColumnIndex("country"));
			// The mobile_prefix column supplies the code field.
			areaCode.code = cursor.getString(cursor.getColumnIndex("mobile_prefix"));
			areaCodeList.add(areaCode);
		}
		cursor.close();
		return areaCodeList;
	}

	/**
	 * @Method: queryArea
	 * @Description: 获取省级的信息,如果起初没有省级信息,则默认显示北京
	 */
	public ArrayList<Area> queryArea() {
		ArrayList<Area> areaList = new ArrayList<Area>();
		// Top-level rows are those whose pid and mid are both 0.
		Cursor cursor = db.rawQuery("select * from " + TABLE_AREA
				+ " where pid=? and mid=?", new String[] { "0", "0" });
		// With no top-level rows at all, the method returns a single placeholder with sid 1 and
		// the name 北京市, so callers always get at least one element.
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				Area area = new Area();
				area.id = cursor.getInt(cursor.getColumnIndex("id"));
				area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
				area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
				area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
				area.area_zh = cursor.getString(cursor.getColumnIndex("area_zh"));
				area.area_en = cursor.getString(cursor.getColumnIndex("area_en"));
				area.zip = cursor.getString(cursor.getColumnIndex("zip"));
				areaList.add(area);
			}
		} else {
			// 初始化，默认显示北京
			Area area = new Area();
			area.id = 0;
			area.pid = 0;
			area.mid = 0;
			area.sid = 1;
			area.area_zh = "北京市";
			area.area_en = "";
			area.zip = "";
			areaList.add(area);
		}
		cursor.close();
		return areaList;
	}

	/**
	 * @Method: queryArea
	 * @Description: 根据父id获取市级信息
	 */
	public ArrayList<Area> queryArea(int id) {
		ArrayList<Area> areaList = new ArrayList<Area>();
		// Children of the top-level row with this id have pid equal to the id and mid 0; e.g. id 5
		// binds {"5","0"}.
		Cursor cursor = db.rawQuery("select * from " + TABLE_AREA
				+ " where pid=? and mid=?", new String[] { id + "", "0" });
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				Area area = new Area();
				area.id = cursor.getInt(cursor.getColumnIndex("id"));
				area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
				area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
				area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
				area.area_zh = cursor.getString(cursor.getColumnIndex("area_zh"));
				area.area_en = cursor.getString(cursor.getColumnIndex("area_en"));
				area.zip = cursor.getString(cursor.getColumnIndex("zip"));
				areaList.add(area);
			}
		} else {
			// When there are no children, the method returns one Area with every number 0 and
			// every string empty, never an empty list.
			Area area = new Area();
			area.id = 0;
			area.pid = 0;
			area.mid = 0;
			area.sid = 0;
			area.area_zh = "";
			area.area_en = "";
			area.zip = "";
			areaList.add(area);
		}
		cursor.close();
		return areaList;
	}

	/**
	 * @Method: queryArea
	 * @Description: 根据父id获取子id
	 */
	public ArrayList<Area> queryArea(int pid, int mid) {
		ArrayList<Area> areaList = new ArrayList<Area>();
		// Third-level rows: both pid and mid are bound, e.g. pid 5 and mid 3 give {"5","3"}.
		Cursor cursor = db.rawQuery("select * from " + TABLE_AREA
				+ " where pid=? and mid=?",
				new String[] { pid + "", mid + "" });
		if (cursor.getCount() != 0) {
			while (cursor.moveToNext()) {
				Area area = new Area();
				area.id = cursor.getInt(cursor.getColumnIndex("id"));
				area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
				area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
				area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
				area.area_zh = cursor.getString(cursor.getColumnIndex("area_zh"));
				area.area_en = cursor.getString(cursor.getColumnIndex("area_en"));
				area.zip = cursor.getString(cursor.getColumnIndex("zip"));
				areaList.add(area);
			}
		} else {
			// When nothing matches, this returns the same all-zero placeholder as the one-argument
			// overload.
			Area area = new Area();
			area.id = 0;
			area.pid = 0;
			area.mid = 0;
			area.sid = 0;
			area.area_zh = "";
			area.area_en = "";
			area.zip = "";
			areaList.add(area);
		}
		cursor.close();
		return areaList;
	}

	/**
	 * @Method: queryAreaById
	 * @Description: 根据id获取地区信息
	 */
	public Area queryAreaById(int id) {
		Area area = new Area();
		Cursor cursor = db.rawQuery("select * from " + TABLE_AREA
				+ " where id=?", new String[] { id + "" });
		// Only the first matching row is read. An unknown id falls back to the same sid-1
		// placeholder that queryArea() uses.
		if (cursor.moveToNext()) {
			area.id = cursor.getInt(cursor.getColumnIndex("id"));
			area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			area.area_zh = cursor.getString(cursor.getColumnIndex("area_zh"));
			area.area_en = cursor.getString(cursor.getColumnIndex("area_en"));
			area.zip = cursor.getString(cursor.getColumnIndex("zip"));
		} else {
			// 初始化，默认显示北京
			area.id = 0;
			area.pid = 0;
			area.mid = 0;
			area.sid = 1;
			area.area_zh = "北京市";
			area.area_en = "";
			area.zip = "";
		}
		cursor.close();
		return area;
	}

	/**
	 * @Method: queryProvinceById
	 * @Description: 根据id获取省级地区信息
	 */
	public String queryProvinceById(int sid) {
		String name = "";
		// sid is matched only among top-level rows; the result is "" when none matches.
		Cursor cursor = db.rawQuery("select * from " + TABLE_AREA
				+ " where sid=? and pid='0' and mid='0'",
				new String[] { sid + "" });
		if (cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex("area_zh"));
		}
		cursor.close();
		return name;
	}

	/**
	 * @Method: queryCityById
	 * @Description: 根据id获取市级地区信息
	 */
	public String queryCityById(int pid, int sid) {
		String name = "";
		// Second-level lookup: pid is the parent id and sid the row's number within that parent.
		// The result is "" when no row matches.
		Cursor cursor = db.rawQuery("select * from " + TABLE_AREA
				+ " where pid=? and sid=? and mid='0'",
				new String[] { pid + "", sid + "" });
		if (cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndex("area_zh"));
		}
		cursor.close();
		return name;
	}

	/**
	 * @Method: queryLimitedProvince
	 * @Description: 根据限定省查询
	 */
	public ArrayList<Area> queryLimitedProvince(String allowStr) {
		// null is rejected, while an empty string returns null rather than a list, so callers must
		// handle both.
		if (allowStr == null)
			throw new IllegalArgumentException("查询限制省参数未赋值");
		if (allowStr.length() == 0)
			return null;
		ArrayList<Area> areaList = new ArrayList<Area>();
		// Each '-'-separated piece becomes one bound sid. E.g. "1-5-9" yields "pid=0 and mid=0 and
		// (sid=? or sid=? or sid=?)" with args {"1","5","9"}. split drops trailing empty pieces,
		// so "1-" binds only "1".
		String[] provinces = allowStr.split("-");
		StringBuffer bf = new StringBuffer();
		bf.append("select * from " + TABLE_AREA + " where pid=0 and mid=0 and (");
		// " or " goes only between placeholders, so the number of ? always equals
		// provinces.length.
		for (int i = 0; i < provinces.length; i++) {
			bf.append("sid=?");
			if (i < provinces.length - 1) {
				bf.append(" or ");
			}
		}
		bf.append(")");
		// There is no placeholder row here: an empty result gives an empty list.
		Cursor cursor = db.rawQuery(bf.toString(), provinces);
		while (cursor.moveToNext()) {
			Area area = new Area();
			area.id = cursor.getInt(cursor.getColumnIndex("id"));
			area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			area.area_zh = cursor.getString(cursor.getColumnIndex("area_zh"));
			area.area_en = cursor.getString(cursor.getColumnIndex("area_en"));
			area.zip = cursor.getString(cursor.getColumnIndex("zip"));
			areaList.add(area);
		}
		cursor.close();
		return areaList;
	}

	/**
	 * @Method: queryLimitedCity
	 * @Description: 根据限定市查询
	 */
	public ArrayList<Area> queryLimitedCity(String pid, String allowStr) {
		if (allowStr == null)
			throw new IllegalArgumentException("查询限制城市参数未赋值");
		if (allowStr.length() == 0)
			return null;
		ArrayList<Area> areaList = new ArrayList<Area>();
		String[] citys = allowStr.split("-");
		// pid goes first in args so that it fills the pid=? placeholder ahead of the sid
		// placeholders. E.g. pid "5" with allowStr "2-3" gives {"5","2","3"}.
		String[] args = new String[citys.length + 1];
		args[0] = String.valueOf(pid);
		System.arraycopy(citys, 0, args, 1, citys.length);
		StringBuffer bf = new StringBuffer();
		bf.append("select * from " + TABLE_AREA + " where pid=?");
		bf.append(" and mid=0 and (");
		for (int i = 0; i < citys.length; i++) {
			bf.append("sid=?");
			if (i < citys.length - 1) {
				bf.append(" or ");
			}
		}
		bf.append(")");
		Cursor cursor = db.rawQuery(bf.toString(), args);
		while (cursor.moveToNext()) {
			Area area = new Area();
			area.id = cursor.getInt(cursor.getColumnIndex("id"));
			area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			area.area_zh = cursor.getString(cursor.getColumnIndex("area_zh"));
			area.area_en = cursor.getString(cursor.getColumnIndex("area_en"));
			area.zip = cursor.getString(cursor.getColumnIndex("zip"));
			areaList.add(area);
		}
		cursor.close();
		return areaList;
	}

	/**
	 * @Method: queryLimitedArea
	 * @Description: 根据限定区查询
	 */
	public ArrayList<Area> queryLimitedArea(String pid, String mid,
			String allowStr) {
		if (allowStr == null)
			throw new IllegalArgumentException("查询限制区参数未赋值");
		if (allowStr.length() == 0)
			return null;
		ArrayList<Area> areaList = new ArrayList<Area>();
		String[] areas = allowStr.split("-");
		// pid and mid take the first two slots to match the order of the placeholders in the SQL.
		// E.g. "5", "3", "7-8" gives {"5","3","7","8"}.
		String[] args = new String[areas.length + 2];
		args[0] = String.valueOf(pid);
		args[1] = String.valueOf(mid);
		System.arraycopy(areas, 0, args, 2, areas.length);
		StringBuffer bf = new StringBuffer();
		bf.append("select * from " + TABLE_AREA + " where pid=?");
		bf.append(" and mid=?");
		bf.append(" and (");
		for (int i = 0; i < areas.length; i++) {
			bf.append("sid=?");
			if (i < areas.length - 1) {
				bf.append(" or ");
			}
		}
		bf.append(")");
		Cursor cursor = db.rawQuery(bf.toString(), args);
		while (cursor.moveToNext()) {
			Area area = new Area();
			area.id = cursor.getInt(cursor.getColumnIndex("id"));
			area.pid = cursor.getInt(cursor.getColumnIndex("pid"));
			area.mid = cursor.getInt(cursor.getColumnIndex("mid"));
			area.sid = cursor.getInt(cursor.getColumnIndex("sid"));
			area.area_zh = cursor.getString(cursor.getColumnIndex("area_zh"));
			area.area_en = cursor.getString(cursor.getColumnIndex("area_en"));
			area.zip = cursor.getString(cursor.getColumnIndex("zip"));
			areaList.add(area);
		}
		cursor.close();
		return areaList;
	}

	/**
	 * Builds a display name from three parts: the area_zh of the row whose id equals this row's
	 * pid, then the city row (same pid, mid=0) whose sid equals this row's mid, then this row's own area_zh. An
	 * unknown id returns "". A parent lookup that finds nothing is simply left out.
	 */
	public String getAreaString(int id) {
		String pid, mid, area, province, city;
		Cursor cursor = db.rawQuery("select pid, mid, area_zh from "
				+ TABLE_AREA + " where id = ?",
				new String[] { id + "" });
		StringBuilder sb = new StringBuilder();
		if (cursor.moveToNext()) {
			// The values are read as strings so they can be bound directly as arguments of the
			// next two queries.
			pid = cursor.getString(0);
			mid = cursor.getString(1);
			area = cursor.getString(2);
		} else {
			cursor.close();
			return "";
		}
		cursor.close();

		Cursor cursor2 = db.rawQuery("select area_zh from " + TABLE_AREA
				+ " where id = ?", new String[] { pid });
		if (cursor2.moveToNext()) {
			province = cursor2.getString(0);
			sb.append(province);
		}
		cursor2.close();

		Cursor cursor3 = db.rawQuery("select area_zh from " + TABLE_AREA
				+ " where pid = ? and sid = ? and mid = 0", new String[] { pid, mid });
		if (cursor3.moveToNext()) {
			city = cursor3.getString(0);
			sb.append(city);
		}
		// The row's own name is always appended last, after whichever parent parts were found.
		sb.append(area);
		cursor3.close();
		return sb.toString();
	}

	/**
	 * Returns the id of a row with the given sid outside the top level (pid not 0), or 0 if none
	 * matches. The query has no ORDER BY, so when several rows match, the one returned follows
	 * SQLite's scan order.
	 */
	public int getId(int sid) {
		int id = 0;
		String sql = "select id from " + TABLE_AREA + " where sid=? and pid <> 0";
		Cursor cursor = db.rawQuery(sql, new String[] { sid + "" });
		if (cursor.moveToNext()) {
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}
}
