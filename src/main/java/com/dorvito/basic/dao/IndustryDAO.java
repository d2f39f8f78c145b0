/*
 * Reads and writes the t_industry table through one writable database that the singleton opens
 * when it is first created. Inserts go through REPLACE, either one row from ContentValues or a
 * batch in one transaction. Most readers map cursor columns by position, so they depend on the
 * table's column order. getIndustrys treats rows with pid 0 as the first level and groups the
 * remaining rows by pid, pairing pid k+10 with slot k+1 of a jagged array. The other methods look
 * up labels by id and language, list ids, and report the largest id and edit time.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.Industry;
import com.dorvito.basic.model.IndustryItem;

import java.util.ArrayList;
import java.util.List;

public class IndustryDAO {
	/**
	 * Declared volatile so that a thread reading it outside the lock sees a fully built instance.
	 */
	private static volatile IndustryDAO mInstance = null;
	private SQLiteDatabase db = null;
	private BasicDBHelper helper = null;

	private IndustryDAO() {
		helper = BasicDBHelper.getInstance();
		db = helper.getWritableDatabase();
	}

	/**
	 * The unlocked test keeps later calls cheap, and the second test inside the lock stops two
	 * threads that both saw null from building two instances. The lock is Object.class, the same
	 * monitor the other DAO singletons use.
	 */
	public static IndustryDAO getInstance() {
		if (mInstance == null) {
			synchronized (Object.class) {//同步对象锁
				if (mInstance == null) {
					mInstance = new IndustryDAO();
				}
			}
		}
		return mInstance;
	}
	//定义一个常量，FLAG_DEFALT代表没有任何选择
	public static final int FLAG_DEFALT = 0;
	//定义一个常量，FLAG_ADD，当某行数据处于这一状态时，表示是刚刚新增的数据
	public static final int FLAG_ADD = 1;
	public static final int FLAG_EDIT = 2;
	public static final int FLAG_DEL = 3;
	public static final int FLAG_NetAddOrEdit = 4;

	
	/**
	 * 存储一条信息
	 * 
	 * @param info
	 */
	public void save(Industry info) {
		ContentValues values = new ContentValues();
	
		values.put("industry_id", info.getIndustry_id());
		values.put("sid", info.getIndustry_sid());
		values.put("pid", info.getIndustry_pid());
		values.put("industry_zh", info.getIndustry_zh());
		values.put("industry_en", info.getIndustry_en());
		values.put("create_time", info.getCreate_time());
		values.put("edit_time",info.getEdit_time());
		// REPLACE deletes any existing row that clashes on a unique constraint and then inserts
		// this one, so saving a record again overwrites it.
		db.replace("t_industry", "", values);
	}
	
	/**
	 * 保存一组数据
	 * 
	 * @param industrys
	 */
	public void save(List<Industry> industrys) {
		SQLiteStatement stat = null;
		db.beginTransaction(); // 设置事务
		try {
			// Values are positional: the two nulls leave the first and seventh columns unbound,
			// and the placeholders fill industry_id, pid, sid, zh, en, create_time and edit_time,
			// the order the readers below assume.
			String sql = "replace into t_industry values(null,?,?,?,?,?,null,?,?)";
			stat = db.compileStatement(sql);
			// The statement is compiled after the transaction begins. Every row is then written
			// inside one transaction.
			for (int i = 0; i < industrys.size(); i++) {
				Industry industry = industrys.get(i);
				// Int ids become text through +"". bindString rejects null, so the names and times
				// must be set.
				stat.bindString(1, industry.getIndustry_id()+"");
				stat.bindString(2, industry.getIndustry_pid()+"");
				stat.bindString(3, industry.getIndustry_sid()+"");
				stat.bindString(4, industry.getIndustry_zh());
				stat.bindString(5, industry.getIndustry_en());
				stat.bindString(6, industry.getCreate_time());
				stat.bindString(7, industry.getEdit_time());
				stat.execute();
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			// A failure skips setTransactionSuccessful, so endTransaction discards every row
			// already executed, and the method still returns normally.
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 处理完成
			if (stat != null) {
				stat.close();
			}
		}
	}
	/**
	 * 查询行业里第一层数据
	 * 
	 * @return
	 */
	public ArrayList<Industry> queryIndustry() {
		ArrayList<Industry> list = new ArrayList<Industry>();
		// Same result as queryIndustry("0"). Columns 1 to 3 are parsed with parseInt, so they must
		// hold integer text.
		Cursor cursor = db.rawQuery("select * from t_industry where pid=? order by industry_id", new String[] { "0" });
		while (cursor.moveToNext()) {
			Industry indu = new Industry();
			indu.setIndustry_id(Integer.parseInt(cursor.getString(1)));
			indu.setIndustry_pid(Integer.parseInt(cursor.getString(2)));
			indu.setIndustry_sid(Integer.parseInt(cursor.getString(3)));
			indu.setIndustry_zh(cursor.getString(4));
			indu.setIndustry_en(cursor.getString(5));
			list.add(indu);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 查询指定PID下的行业数据
	 * 
	 * @return
	 */
	public ArrayList<Industry> queryIndustry(String pid) {
		ArrayList<Industry> list = new ArrayList<Industry>();
		Cursor cursor = db.rawQuery("select * from t_industry where pid=? order by industry_id", new String[] { pid });
		while (cursor.moveToNext()) {
			Industry indu = new Industry();
			indu.setIndustry_id(Integer.parseInt(cursor.getString(1)));
			indu.setIndustry_pid(Integer.parseInt(cursor.getString(2)));
			indu.setIndustry_sid(Integer.parseInt(cursor.getString(3)));
			indu.setIndustry_zh(cursor.getString(4));
			indu.setIndustry_en(cursor.getString(5));
			list.add(indu);
		}
		cursor.close();
		return list;
	}
	/**
	 * 根据行业ID查询行业数据
	 * 
	 * @return
	 */
	public Industry queryIndustryById(int id) {
		// A miss still returns this default Industry rather than null; the row id in column 0 is
		// not copied.
		Industry area = new Industry();
		Cursor cursor = db.rawQuery("select * from t_industry where industry_id=?", new String[] { String.valueOf(id) });
		if (cursor.moveToNext()) {
			area.industry_id = (cursor.getInt(1));
			area.industry_pid = (cursor.getInt(2));
			area.industry_sid = (cursor.getInt(3));
			area.industry_zh = (cursor.getString(4));
			area.industry_en = (cursor.getString(5));
		}
		cursor.close();
		return area;
	}
	
	
	/**
	 * Row 0 holds every pid-0 item in table order, and row k+1 holds the items with pid k+10.
	 * Example: if rows A and B have pid 0, c1 and c2 have pid 10, no row has pid 11, and they are
	 * read in that order, the result is [[A,B],[c1,c2],[]]. Child rows whose pid is not the group
	 * being filled are skipped, and a group whose count is never reached leaves its slot null.
	 */
	public IndustryItem[][] getIndustrys() {
		//二维数据。用于存放全部信息，
		IndustryItem[][] industrys = new IndustryItem[this.typeCount(0)+1][];
		//用于存放一级分类
		IndustryItem[] oneArr = new IndustryItem[this.typeCount(0)];		
		//用于存放二级分类
		IndustryItem[] twoArr = null ;		
		// No ORDER BY: table order must put each top-level row ahead of its own children. Top-level
		// rows are stored in the order they are read.
		String sql = "select * from t_industry";
		Cursor cursor = db.rawQuery(sql, null);
		int firstType = 0;
		int clickFlag=0;
		int oneCount = 0;
		// Leading groups with no children get empty arrays before any row is read, so firstType
		// starts at the first pid that has children.
		while(firstType < oneArr.length && typeCount(firstType + 10) == 0){
			industrys[firstType+1] = new IndustryItem[0];
			firstType = firstType + 1;
		}
		while (cursor.moveToNext()) {
			/*
			 * 如果是一级产品分类 那么就放入一个一级分类的对象中
			 */
			if(cursor.getInt(2) == 0){
				oneArr[oneCount] = new IndustryItem();
				oneArr[oneCount].id = cursor.getInt(0);
				oneArr[oneCount].industry_id = cursor.getInt(1);
				oneArr[oneCount].sid = cursor.getInt(3);
				oneArr[oneCount].pid = cursor.getInt(2);
				oneArr[oneCount].industry_zh = cursor.getString(4);
				oneArr[oneCount].industry_en = cursor.getString(5);
				oneCount++;
				continue;
			}else if(cursor.getInt(2) == firstType + 10){
				if(clickFlag ==0){
					//计算一个二级分类属于第2维数据的多少个元素
					twoArr = new IndustryItem[this.typeCount(firstType + 10)];
				}
				twoArr[clickFlag] =  new IndustryItem();
				twoArr[clickFlag].id = cursor.getInt(0);
				twoArr[clickFlag].industry_id = cursor.getInt(1);
				twoArr[clickFlag].sid = cursor.getInt(3);
				twoArr[clickFlag].pid = cursor.getInt(2);
				twoArr[clickFlag].industry_zh = cursor.getString(4);
				twoArr[clickFlag].industry_en = cursor.getString(5);
				clickFlag++;
		
			}
			/*
			 * 是表示的是二级分类
			 * firstType + 10是表示二级产品分类表示的二级分类的PID
			 * typeCount(firstType + 10)是表示所有PID下分类数量
			 */
			while(firstType < oneArr.length && clickFlag == typeCount(firstType + 10)){
				industrys[firstType+1] = twoArr != null ? twoArr : new IndustryItem[0];

				firstType = firstType + 1;//firstType增加1
				clickFlag = 0;
				twoArr = null;
			}
		}
		industrys[0] = oneArr;
		//关闭数据库游标
		cursor.close();
		return industrys;
	}
	
	/**
	 * Counts rows by fetching them and reading the cursor size. getIndustrys uses it both to size
	 * arrays and to detect a finished group.
	 */
	private int typeCount(int pid){
		String sql = "select * from t_industry where pid="+pid ;
		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	/**
	 * 根据行业ID获取行业数据
	 * @param 行业ID
	 * @return 
	 */
	public Industry findIndustryForID(int industry_id){
		// Like queryIndustryById, but it also copies the row id from column 0.
		Industry industry = new Industry();
		String sql = "select * from t_industry where industry_id="+industry_id;
		Cursor cursor = db.rawQuery(sql, null);
		if( cursor.moveToNext()){
			industry.setId(cursor.getInt(0));
			industry.setIndustry_id(cursor.getInt(1));
			industry.setIndustry_pid(cursor.getInt(2));
			industry.setIndustry_sid(cursor.getInt(3));
			industry.setIndustry_zh(cursor.getString(4));
			industry.setIndustry_en(cursor.getString(5));
		}
		cursor.close();
		return industry;
	}

	/**
	 * 根据行业ID删除行业数据
	 * @param 删除该行业ID下的所有行业数据
	 */
	public void delIndustryForIndustryId(String industry_id) {
		String whereClause = " industry_id=?";
		String[] whereArgs = new String[] { industry_id };
		db.delete("t_industry", whereClause, whereArgs);
	}

	/**
	 * Entry 0 is a placeholder, and for "zh" or "en" its id is 0. After it come the pid-0 rows in
	 * table order. For both languages the label is stored in industry_zh, read from the column
	 * that local selects; only "zh" and "en" select one.
	 */
	public List<Industry> getDatas(String local) {
		List<Industry> datas = new ArrayList<Industry>();
		String sqlLocal = null;
		Industry data0 = new Industry();
		if("zh".equals(local)){
			sqlLocal="industry_zh";
			data0.setIndustry_id(0);
			data0.setIndustry_zh("请选择");
		}else if("en".equals(local)){
			sqlLocal="industry_en";
			data0.setIndustry_id(0);
			data0.setIndustry_zh("select please");
		}
		datas.add(data0);
		String sql = "select * from t_industry where pid='0'";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Industry industry = new Industry();
			industry.setIndustry_zh(cursor.getString(cursor.getColumnIndex(sqlLocal)));
			industry.setIndustry_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("industry_id"))));
			datas.add(industry);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Same as getDatas, but entry 0 carries the no-restriction label.
	 */
	public List<Industry> getDatasForCriteria(String local) {
		List<Industry> datas = new ArrayList<Industry>();
		String sqlLocal = null;
		Industry data0 = new Industry();
		if("zh".equals(local)){
			sqlLocal="industry_zh";
			data0.setIndustry_id(0);
			data0.setIndustry_zh("不限");
		}else if("en".equals(local)){
			sqlLocal="industry_en";
			data0.setIndustry_id(0);
			data0.setIndustry_zh("Unlimited");
		}
		datas.add(data0);
		String sql = "select * from t_industry where pid='0'";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Industry industry = new Industry();
			industry.setIndustry_zh(cursor.getString(cursor.getColumnIndex(sqlLocal)));
			industry.setIndustry_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("industry_id"))));
			datas.add(industry);
		}
		cursor.close();
		return datas;
	}
	/**
	 * 根据Id获取行业信息	
	 * @param 分类ID
	 * @return
	 */
	public String getIndustryById(String industry_id,String local){
		String industry="";
		String sql = "select * from t_industry where industry_id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{industry_id});
		while( cursor.moveToNext()){
			// A null or "zh" local reads the Chinese column and any other value reads the English
			// one. If several rows match, the last one wins; with no match the result is "".
			if(local!=null&&!local.equals("zh")){
				industry = cursor.getString(cursor.getColumnIndex("industry_en"));
			}else{
				industry = cursor.getString(cursor.getColumnIndex("industry_zh"));
			}
			
		}
		cursor.close();	
		return industry;
		
	}
	/**
	 * 获取所有行业ID
	 * 
	 * @return
	 */
	public List<String> getAllIndustryId() {
		List<String> CarArr = new ArrayList<String>();
		String sql = "select industry_id from t_industry";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			CarArr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return CarArr;
	}
	/**
	 * 获取最大的行业id
	 */
	public int getMaxValueId(){
		// max() returns one row even for an empty table, and its value is NULL then, so the 0
		// default applies only when the cursor has no row.
		String sql = "select max(industry_id) from t_industry";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		if(cursor.moveToFirst()){
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
		
	}
	/**
	 * 获取行业表中最大的时间戳
	 * 
	 * @return
	 */
	public long getLastTime() {
		String sql = "select max(edit_time) from t_industry";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		if (cursor.moveToFirst()) {
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}
	/**
	 * 清除表信息
	 * @return
	 */
	public boolean reMoveAll(){
			// execSQL signals failure by throwing, so this returns true whenever it returns.
			db.execSQL("delete from t_industry");
			return true;
		}
}
