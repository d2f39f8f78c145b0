/*
 * Stores company size entries in tb_size, each with an id, Chinese and English names, and create
 * and edit times, through one writable database handle. Single adds use replace. A batch save runs
 * one compiled statement inside a transaction, so the list is kept whole or dropped. Lookups
 * return every size, one size by id, id strings, the largest id, the last edit time, or a label
 * array for pickers whose slot 0 holds a prompt. The FLAG constants are public values for callers.
 */
package com.dorvito.basic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorvito.basic.BasicDBHelper;
import com.dorvito.basic.model.CompanySize;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司规模 数据访问层
 *
 */
public class CompanySizeDAO
{
	public final static int FLAG_DEFALT = 0; // 默认状态
	public final static int FLAG_ADD = 1;
	public final static int FLAG_EDIT = 2;
	public final static int FLAG_DEL = 3;
	public final static int FLAG_NetAddOrEdit = 4;

	/**
	 * The instance field is public and volatile, and getInstance fills it through a double-checked
	 * lock.
	 */
	public static volatile CompanySizeDAO mInstance = null;
	private final static Object LOCK = new Object();
	private BasicDBHelper helper = BasicDBHelper.getInstance();
	/**
	 * These field initializers run when the single instance is built, so the helper and the
	 * database are fetched at that moment.
	 */
	private SQLiteDatabase db = helper.getWritableDatabase();

	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static CompanySizeDAO getInstance()
	{
		if (mInstance == null)
		{
			synchronized (LOCK)
			{
				if (mInstance == null)
				{
					mInstance = new CompanySizeDAO();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 保存公司规模
	 * 
	 * @param info
	 */
	public void add(CompanySize info)
	{
		ContentValues values = new ContentValues();
		values.put("size_id", info.getSize_id());
		values.put("size_zh", info.getSize_zh());
		values.put("size_en", info.getSize_en());
		values.put("create_time", info.getCreate_time());
		values.put("edit_time", info.getEdit_time());
		// Replace overwrites any row that conflicts on a unique key.
		db.replace("tb_size", "", values);
	}

	public void save(List<CompanySize> companySizes)
	{
		SQLiteStatement stat = null;
		db.beginTransaction();
		try
		{
			// Seven columns are written. The first and fifth are set to null, and the five
			// placeholders fill the others in the order size_id, size_zh, size_en, create_time,
			// edit_time.
			String sql = "replace into tb_size values(null,?,?,?,null,?,?)";
			stat = db.compileStatement(sql);
			for (int i = 0; i < companySizes.size(); i++)
			{
				CompanySize companySize = companySizes.get(i);
				stat.bindString(1, companySize.getSize_id() + "");
				stat.bindString(2, companySize.getSize_zh());
				stat.bindString(3, companySize.getSize_en());
				stat.bindString(4, companySize.getCreate_time());
				stat.bindString(5, companySize.getEdit_time());
				stat.execute();
			}
			db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
		}
		catch (Exception e)
		{
			// A failure skips setTransactionSuccessful, so endTransaction below rolls back every
			// row and the error is only printed.
			e.printStackTrace();
		}
		finally
		{
			// The statement is closed first and the transaction ended after, which is the reverse
			// of the order used in the other batch saves.
			if (stat != null)
			{
				stat.close();
			}
			db.endTransaction();// 处理完成,结束事务
		}
	}

	/**
	 * 查询所有信息
	 * 
	 * @return
	 */
	public List<CompanySize> Findall()
	{
		List<CompanySize> datas = new ArrayList<CompanySize>();
		String sql = "select * from tb_size order by size_id";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext())
		{
			CompanySize info = new CompanySize();
			// Columns 1 to 3 are read by position as the id, the Chinese name and the English
			// name. The id is parsed from text, so a null value throws.
			info.setSize_id(Integer.parseInt(cursor.getString(1)));
			info.setSize_zh(cursor.getString(2));
			info.setSize_en(cursor.getString(3));
			datas.add(info);
		}
		cursor.close();
		return datas;
	}

	/**
	 * 通过公司规模编号查询一条信息
	 * 
	 * @param size_id
	 * @return
	 */
	public CompanySize Findall(int size_id)
	{
		String sql = "select * from tb_size where size_id =" + size_id;
		Cursor cursor = db.rawQuery(sql, null);
		CompanySize info = null;
		// If several rows match, the last one read wins, and null is returned when none match.
		while (cursor.moveToNext())
		{
			info = new CompanySize();
			info.setSize_id(Integer.parseInt(cursor.getString(1)));
			info.setSize_zh(cursor.getString(2));
			info.setSize_en(cursor.getString(3));
		}
		cursor.close();
		return info;
	}

	/**
	 * 通过公司规模的编号获取公司规模的信息
	 * @param id
	 */
	public CompanySize getCompanySizeForId(int id)
	{
		// Unlike Findall(int), a missing id yields an empty CompanySize rather than null.
		CompanySize companySize = new CompanySize();
		Cursor cursor = db.rawQuery("select * from tb_size where size_id=?", new String[]{id + ""});
		if (cursor.moveToNext())
		{
			companySize.setSize_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("size_id"))));
			companySize.setSize_zh(cursor.getString(cursor.getColumnIndex("size_zh")));
			companySize.setSize_en(cursor.getString(cursor.getColumnIndex("size_en")));
			companySize.setCreate_time(cursor.getString(cursor.getColumnIndex("create_time")));
			companySize.setEdit_time(cursor.getString(cursor.getColumnIndex("edit_time")));
		}
		cursor.close();
		return companySize;
	}

	/**
	 * 所有的公司规模编号
	 * 
	 * @return
	 */
	public List<String> getAllCompanySizeId()
	{
		List<String> arr = new ArrayList<String>();
		String sql = "select size_id from tb_size";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext())
		{
			arr.add(cursor.getInt(0) + "");
		}
		cursor.close();
		return arr;
	}

	/**
	 * 获取最大的公司规模的编号
	 * 
	 * @return
	 */
	public int getMaxValueId()
	{
		String sql = "select max(size_id) from tb_size";
		Cursor cursor = db.rawQuery(sql, null);
		int id = 0;
		if (cursor.moveToFirst())
		{
			id = cursor.getInt(0);
		}
		cursor.close();
		return id;
	}

	/**
	 * 通过公司规模的编号,删除公司规模
	 * 
	 * @param size_id
	 *            公司规模的编号
	 */
	public void delSizeForSizeId(String size_id)
	{
		db.delete("tb_size", " size_id=?", new String[]{size_id});
	}

	/**
	 * 获取所有公司规模名称
	 * 
	 * @return
	 */
	public String[] getDatas(String local)
	{
		String sqlLocal = null;
		String datas0 = null;
		if ("zh".equals(local))
		{
			sqlLocal = "size_zh";
			datas0 = "请选择";
		}
		else if ("en".equals(local))
		{
			sqlLocal = "size_en";
			datas0 = "select please";
		}
		// There is no ORDER BY, so the labels follow the row order SQLite returns rather than the
		// id order.
		String sql = "select " + sqlLocal + " from tb_size";
		Cursor cursor = db.rawQuery(sql, null);
		int index = 0;
		// Slot 0 holds the prompt. For example, four rows give length 5: [prompt, s1, s2, s3, s4].
		String[] datas = new String[cursor.getCount() + 1];
		datas[index] = datas0;
		while (cursor.moveToNext())
		{
			datas[++index] = cursor.getString(cursor.getColumnIndex(sqlLocal));
		}
		cursor.close();
		return datas;
	}



	/**
	 * 返回最后一次编辑时间
	 * 
	 * @return
	 */
	public long getLastTime()
	{
		String sql = "select max(edit_time) from tb_size";
		Cursor cursor = db.rawQuery(sql, null);
		long last_time = 0;
		// The aggregate always gives one row. A NULL max on an empty table is read as 0.
		if (cursor.moveToFirst())
		{
			last_time = cursor.getLong(0);
		}
		cursor.close();
		return last_time;
	}

	/**
	 * 删除所有数据
	 */
	public boolean reMoveAll()
	{
		StringBuilder sql = new StringBuilder();
		sql.append("delete from tb_size");
		db.execSQL(sql.toString());
		// The result is true whenever the call returns, because execSQL throws on failure.
		return true;
	}
}
