/*
 * Stores and reads user profiles in the local SQLite table tb_user through one shared writable
 * database, plus per-user module flags in tb_module and a few file-path lookups in other tables.
 * Writes come in two styles: save replaces a whole row, while updateUser changes only the fields
 * that carry a value. Several methods act on the current user named by DorvitoService.USER_NAME
 * instead of taking a username, so that field must be set before they are called. The database
 * calls catch and print their own exceptions, so a failure shows up as a default result (empty
 * string, zero, false, null or an empty list) rather than a thrown error.
 */
package com.dorvito.main.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorvito.function.chat.dao.MemberDAO;
import com.dorvito.function.chat.model.Member;
import com.dorvito.helper.DBHelper;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class UserDAO {
	private DBHelper helper = null;
	/**
	 * Opened once in the private constructor and shared by every method below; all reads and
	 * writes go through this one handle.
	 */
	private SQLiteDatabase db = null;
	
	/**
	 * Lazily created singleton; volatile so that other threads see a fully built instance under
	 * the double-checked lock in getInstance.
	 */
	public static volatile UserDAO mInstance = null;
	
	private UserDAO(){
		helper = DBHelper.getInstance();
		db = helper.getWritableDatabase();
	}
	
	/**
	 * Double-checked locking: the outer check skips the lock once the instance exists, and the
	 * inner check stops two threads that both saw null from each building an instance.
	 */
	static public UserDAO getInstance() {
		if (mInstance == null) {
			synchronized(Object.class) {
				if (mInstance == null)
					mInstance = new UserDAO();
			}
		}
		return mInstance;
	}
	
	/**
	 * Inserts or replaces a whole tb_user row from every field of user; from is used only in the
	 * log line. The listed string fields turn the text "null" into an empty string, so avatar
	 * "null" is stored as "". Those fields must be non-null because equals is called on them; any
	 * exception is caught and printed, and the row is then not written.
	 */
	public void save(User user, String from){
		try{
			ContentValues values=new ContentValues();
			values.put("username", user.username);
			// The column is spelled frist_name in the table, and every read and update in this
			// class uses the same spelling.
			values.put("frist_name", user.first_name.equals("null")?"":user.first_name);
			values.put("last_name", user.last_name.equals("null")?"":user.last_name);
			values.put("name", user.name);
			values.put("sex", user.sex);
			values.put("born", user.born.equals("null")?"":user.born);
			values.put("city", user.city);
			values.put("centerid", user.centerid);
			values.put("groupid", user.groupid);
			values.put("insideid", user.insideid);
			values.put("roleid", user.roleid);
			values.put("level", user.level);
			values.put("intro", user.intro.equals("null")?"":user.intro);
			values.put("avatar", user.avatar.equals("null")?"":user.avatar);
			values.put("email", user.email.equals("null")?"":user.email);
			values.put("mobile", user.mobile.equals("null")?"":user.mobile);
			values.put("address", user.address);
			values.put("height", user.height);
			values.put("weight", user.weight);
			values.put("constellation", user.constellation);
			values.put("nation", user.nation);
			values.put("origin", user.origin);
			values.put("marital", user.marital);
			values.put("salary", user.salary);
			values.put("education", user.education);
			values.put("profession", user.profession);
			values.put("house", user.house);
			values.put("car", user.car);
			values.put("isSmoke", user.isSmoke);
			values.put("isDrink", user.isDrink);
			values.put("howMarital", user.howMarital);
			values.put("isChildren", user.isChildren);
			values.put("wantChildren", user.wantChildren);
			values.put("happyValue", user.happyValue.equals("null")?"":user.happyValue);
			values.put("viptime", user.viptime.equals("null")?"":user.viptime);
			values.put("goal", user.goal.equals("null")?"":user.goal);
			values.put("character", user.character);
			values.put("country", user.country);
			values.put("shape", user.shape);
			values.put("sport", user.sport);
			values.put("born_address", user.born_address);
			values.put("whatdo", user.whatdo.equals("null")?"":user.whatdo);
			values.put("id_card_num", user.id_card_num.equals("null")?"":user.id_card_num);
			values.put("movie", user.movie.equals("null")?"":user.movie);
			values.put("music", user.music.equals("null")?"":user.music);
			values.put("houseword", user.houseword);
			values.put("pet", user.pet);
			values.put("temper", user.temper);
			values.put("score", user.score);
			values.put("locked", user.locked);
			values.put("closeInfo", user.closeInfo);
			
			// replace acts as INSERT OR REPLACE, so a row that conflicts with a stored one on a
			// unique or primary key swaps it out whole rather than merging fields.
			db.replace("tb_user", "", values);
			System.out.println("-----UserDao.java[save] From:"+from);
		}
		catch (Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * Builds one UPDATE that changes only the fields holding a value: ints other than 0 and
	 * strings that are neither empty nor "null". Columns left out keep their stored value, so this
	 * method cannot reset a column to 0 or to empty. Example: username "bob", name "Ann", sex 2,
	 * every other int 0 and every other string empty gives UPDATE tb_user SET
	 * username='bob',name='Ann',sex=2 WHERE username='bob'.
	 */
	public void updateUser(User user, String from){
		// values are escaped as SQL string literals before being put into the statement
		String usernameValue=user.username==null?"null":DatabaseUtils.sqlEscapeString(user.username);
		// Setting username to its own value starts the SET list, so each later clause can begin
		// with a comma without tracking whether it is the first.
		String sql=("UPDATE tb_user SET username=")+usernameValue;
		if(!TextUtils.isEmpty(user.first_name)&&!user.first_name.equals("null"))
			sql+=",frist_name="+DatabaseUtils.sqlEscapeString(user.first_name);
		if(!TextUtils.isEmpty(user.last_name)&&!user.last_name.equals("null"))
			sql+=",last_name="+DatabaseUtils.sqlEscapeString(user.last_name);
		if(!TextUtils.isEmpty(user.name)&&!user.name.equals("null"))
			sql+=",name="+DatabaseUtils.sqlEscapeString(user.name);
		if(user.sex!=0)
			sql+=",sex="+user.sex;
		if(!TextUtils.isEmpty(user.born)&&!user.born.equals("null"))
			sql+=",born="+DatabaseUtils.sqlEscapeString(user.born);
		if(user.city!=0)
			sql+=",city="+user.city;
		if(user.centerid!=0)
			sql+=",centerid="+user.centerid;
		if(user.groupid!=0)
			sql+=",groupid="+user.groupid;
		if(user.insideid!=0)
			sql+=",insideid="+user.insideid;
		if(user.roleid!=0)
			sql+=",roleid="+user.roleid;
		if(user.level!=0)
			sql+=",level="+user.level;
		if(!TextUtils.isEmpty(user.intro)&&!user.intro.equals("null"))
			sql+=",intro="+DatabaseUtils.sqlEscapeString(user.intro);
		if(!TextUtils.isEmpty(user.avatar)&&!user.avatar.equals("null"))
			sql+=",avatar="+DatabaseUtils.sqlEscapeString(user.avatar);
		if(!TextUtils.isEmpty(user.email)&&!user.email.equals("null"))
			sql+=",email="+DatabaseUtils.sqlEscapeString(user.email);
		if(!TextUtils.isEmpty(user.mobile)&&!user.mobile.equals("null"))
			sql+=",mobile="+DatabaseUtils.sqlEscapeString(user.mobile);
		if(user.address!=0)
			sql+=",address="+user.address;
		if(user.height!=0)
			sql+=",height="+user.height;
		if(user.weight!=0)
			sql+=",weight="+user.weight;
		if(user.constellation!=0)
			sql+=",constellation="+user.constellation;
		if(user.nation!=0)
			sql+=",nation="+user.nation;
		if(user.origin!=0)
			sql+=",origin="+user.origin;
		if(user.marital!=0)
			sql+=",marital="+user.marital;
		if(user.salary!=0)
			sql+=",salary="+user.salary;
		if(user.education!=0)
			sql+=",education="+user.education;
		if(user.profession!=0)
			sql+=",profession="+user.profession;
		if(user.house!=0)
			sql+=",house="+user.house;
		if(user.car!=0)
			sql+=",car="+user.car;
		if(user.isSmoke!=0)
			sql+=",isSmoke="+user.isSmoke;
		if(user.isDrink!=0)
			sql+=",isDrink="+user.isDrink;
		if(user.howMarital!=0)
			sql+=",howMarital="+user.howMarital;
		if(user.isChildren!=0)
			sql+=",isChildren="+user.isChildren;
		if(user.wantChildren!=0)
			sql+=",wantChildren="+user.wantChildren;
		if(!TextUtils.isEmpty(user.happyValue)&&!user.happyValue.equals("null"))
			sql+=",happyValue="+DatabaseUtils.sqlEscapeString(user.happyValue);
		if(!TextUtils.isEmpty(user.viptime)&&!user.viptime.equals("null"))
			sql+=",viptime="+DatabaseUtils.sqlEscapeString(user.viptime);
		if(!TextUtils.isEmpty(user.goal)&&!user.goal.equals("null"))
			sql+=",goal="+DatabaseUtils.sqlEscapeString(user.goal);
		if(user.character!=0)
			sql+=",character="+user.character;
		if(user.country!=0)
			sql+=",country="+user.country;
		if(user.shape!=0)
			sql+=",shape="+user.shape;
		if(user.sport!=0)
			sql+=",sport="+user.sport;
		if(user.born_address!=0)
			sql+=",born_address="+user.born_address;
		if(!TextUtils.isEmpty(user.whatdo)&&!user.whatdo.equals("null"))
			sql+=",whatdo="+DatabaseUtils.sqlEscapeString(user.whatdo);
		if(!TextUtils.isEmpty(user.id_card_num)&&!user.id_card_num.equals("null"))
			sql+=",id_card_num="+DatabaseUtils.sqlEscapeString(user.id_card_num);
		if(!TextUtils.isEmpty(user.movie)&&!user.movie.equals("null"))
			sql+=",movie="+DatabaseUtils.sqlEscapeString(user.movie);
		if(!TextUtils.isEmpty(user.music)&&!user.music.equals("null"))
			sql+=",music="+DatabaseUtils.sqlEscapeString(user.music);
		if(user.houseword!=0)
			sql+=",houseword="+user.houseword;
		if(user.pet!=0)
			sql+=",pet="+user.pet;
		if(user.temper!=0)
			sql+=",temper="+user.temper;
		if(user.score!=0)
			sql+=",score="+user.score;
		if(user.locked!=0)
			sql+=",locked="+user.locked;
		if(user.closeInfo!=0)
			sql+=",closeInfo="+user.closeInfo;
		// edit_time is written only here; save does not put it into the row.
		if(!TextUtils.isEmpty(user.edit_time)&&!user.edit_time.equals("null"))
			sql+=",edit_time="+DatabaseUtils.sqlEscapeString(user.edit_time);
		// With a null username, usernameValue is the bare word null, and username=null matches no
		// row in SQL, so nothing changes. When no row has the username, nothing is updated either,
		// and no row is inserted.
		sql+=" WHERE username="+usernameValue;
		try{
			db.execSQL(sql);
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * True only when the current user's row exists and both name columns are null or empty. A
	 * missing row or a failed query gives false.
	 */
	public boolean checkFirstLastName(){
		Cursor cursor=null;
		boolean result=false;
		String sql="select frist_name,last_name from tb_user where username = ?";
		try {
			
			// The row is picked by DorvitoService.USER_NAME, so the result follows whichever user
			// that field holds at call time.
			cursor = db.rawQuery(sql,new String[]{DorvitoService.USER_NAME});
			while (cursor.moveToNext()) {
				if(TextUtils.isEmpty(cursor.getString(0))&&TextUtils.isEmpty(cursor.getString(1)))
					result=true;
				// Only the first matching row is checked.
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return result;
	}
	
	/**
	 * Sets both name columns on the current user's row exactly as given, null or empty included,
	 * unlike updateUser, which skips empty values.
	 */
	public void updateFirstLastName(String first_name, String last_name){
		try{
			ContentValues values=new ContentValues();
			values.put("frist_name", first_name);
			values.put("last_name", last_name);
			db.update("tb_user",values, "username = ?", new String[]{DorvitoService.USER_NAME});
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes path into avatar on the current user's row. If there is no such row, nothing changes.
	 */
	public void updateAvatar(String path){
		try{
			ContentValues values=new ContentValues();
			values.put("avatar", path);
			db.update("tb_user",values, "username = ?", new String[]{DorvitoService.USER_NAME});
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the name column for username, or an empty string when there is no row or the query
	 * fails. A stored SQL NULL comes back as null rather than "".
	 */
	public String getNickNameForUserName(String username){
		String nickName="";
		Cursor cursor=null;
		String sql="select name from tb_user where username = ?";
		try {
			cursor = db.rawQuery(sql,new String[]{username});
			while (cursor.moveToNext()) {
				nickName=cursor.getString(0);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return nickName;
	}
	
	/**
	 * Prefers the member's nickname in the given room from MemberDAO and falls back to the tb_user
	 * name when that nickname is empty or the text "null".
	 */
	public String getRoomNickNameForUserName(String roomName, String username){
		String nickName="";
		Member member=MemberDAO.getInstance().getMemberForUsername(roomName,username);
		if(!TextUtils.isEmpty(member.nickname)&&!member.nickname.equals("null"))
			nickName=member.nickname;
		else
			nickName=getNickNameForUserName(username);
		return nickName;
	}
	
	/**
	 * Returns the avatar column for username, or an empty string when there is no row or the query
	 * fails.
	 */
	public String getAvatar(String username){
		Cursor cursor=null;
		String sql="select avatar from tb_user where username = ?";
		String	avatar="";
		try {
			cursor = db.rawQuery(sql,new String[]{username});
			while (cursor.moveToNext()) {
				avatar=cursor.getString(0);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
		}

		return avatar;
	}
	/**
	 * Same fallback as the room nickname: the room member's avatar wins unless it is empty or
	 * "null", and then the tb_user avatar is used.
	 */
	public String getRoomUserAvatar(String roomName, String username){
		String avatar="";
		Member member=MemberDAO.getInstance().getMemberForUsername(roomName,username);
		if(!TextUtils.isEmpty(member.avatar)&&!member.avatar.equals("null"))
			avatar=member.avatar;
		else
			avatar=getAvatar(username);
		return avatar;
	}
	
	/**
	 * Returns 0 both for a missing row and for a stored score of 0, so callers cannot tell the two
	 * apart.
	 */
	public int getScoreForUserName(String username){
		int score=0;
		Cursor cursor=null;
		String sql="select score from tb_user where username = ?";
		try {
			cursor = db.rawQuery(sql,new String[]{username});
			while (cursor.moveToNext()) {
				score=cursor.getInt(0);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return score;
	}

	
	/**
	 * Only changes an existing row; for an unknown username nothing is written and no error is
	 * raised.
	 */
	public void setScoreForUsername(String username, int score){
		try{
			ContentValues values=new ContentValues();
			values.put("score", score);
			db.update("tb_user",values, "username = ?", new String[]{username});
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads only username, name and avatar, so all other User fields keep their defaults. Returns
	 * null when no row matches.
	 */
	public User getUser(String username) {
		Cursor cursor=null;
		User user=null;
		String sql="select username, name, avatar from tb_user where username = ?";
		try {
			cursor = db.rawQuery(sql,new String[]{username});
			while (cursor.moveToNext()) {
				user=new User();
				user.username=cursor.getString(0);
				user.name=cursor.getString(1);
				user.avatar=cursor.getString(2);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return user;
	}
	/**
	 * Usernames of all rows in no specified order. If the query fails partway, the names read so
	 * far are returned.
	 */
	public List<String> getAllUser(){
		Cursor cursor=null;
		List<String> resultList=new ArrayList<String>();
		String sql="select username from tb_user";
		try {
			cursor=db.rawQuery(sql, null);
			while(cursor.moveToNext())
				resultList.add(cursor.getString(0));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return resultList;
	}
	/**
	 * A new set replaces DorvitoService.AllUsers before it is filled. Code still holding the old
	 * reference keeps the old contents. If the query fails, the new set stays empty or partly
	 * filled.
	 */
	public void getAllUsernames(){
		DorvitoService.AllUsers=new HashSet<String>();
		Cursor cursor=null;
		String sql="select username from tb_user";
		try {
			cursor=db.rawQuery(sql, null);
			while(cursor.moveToNext())
				DorvitoService.AllUsers.add(cursor.getString(0));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
		}
	}
	
	/**
	 * Reads every row into a User. Returns null only when db is null; otherwise it returns a list
	 * that may be empty. Columns such as edit_time, id_card_num, movie, music, houseword, pet and
	 * temper are not read back into the objects.
	 */
	public List<User> getAllUsers(){
		List<User> users=new ArrayList<User>();
		if(db==null)
			return null;
		Cursor cursor=null;
		String sql="select * from tb_user";
		try {
			cursor=db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				User user=new User();
				// Each column is found by name with getColumnIndex, so the mapping holds whatever
				// column order select * returns.
				user.username=cursor.getString(cursor.getColumnIndex("username"));
				user.name=cursor.getString(cursor.getColumnIndex("name"));
				user.sex=cursor.getInt(cursor.getColumnIndex("sex"));
				user.first_name=cursor.getString(cursor.getColumnIndex("frist_name"));
				user.last_name=cursor.getString(cursor.getColumnIndex("last_name"));
				user.roleid=cursor.getInt(cursor.getColumnIndex("roleid"));
				user.centerid=cursor.getInt(cursor.getColumnIndex("centerid"));
				user.groupid=cursor.getInt(cursor.getColumnIndex("groupid"));
				user.insideid=cursor.getInt(cursor.getColumnIndex("insideid"));
				user.address=cursor.getInt(cursor.getColumnIndex("address"));
				user.born=cursor.getString(cursor.getColumnIndex("born"));
				user.city=cursor.getInt(cursor.getColumnIndex("city"));
				user.height=cursor.getInt(cursor.getColumnIndex("height"));
				user.weight=cursor.getInt(cursor.getColumnIndex("weight"));
				user.mobile=cursor.getString(cursor.getColumnIndex("mobile"));
				user.email=cursor.getString(cursor.getColumnIndex("email"));
				user.constellation=cursor.getInt(cursor.getColumnIndex("constellation"));
				user.nation=cursor.getInt(cursor.getColumnIndex("nation"));
				user.marital=cursor.getInt(cursor.getColumnIndex("marital"));
				user.origin=cursor.getInt(cursor.getColumnIndex("origin"));
				user.intro=cursor.getString(cursor.getColumnIndex("intro"));
				user.avatar=cursor.getString(cursor.getColumnIndex("avatar"));
				user.level=cursor.getInt(cursor.getColumnIndex("level"));
				user.salary=cursor.getInt(cursor.getColumnIndex("salary"));
				user.education=cursor.getInt(cursor.getColumnIndex("education"));
				user.profession=cursor.getInt(cursor.getColumnIndex("profession"));
				user.house=cursor.getInt(cursor.getColumnIndex("house"));
				user.car=cursor.getInt(cursor.getColumnIndex("car"));
				user.isSmoke=cursor.getInt(cursor.getColumnIndex("isSmoke"));
				user.isDrink=cursor.getInt(cursor.getColumnIndex("isDrink"));
				user.howMarital=cursor.getInt(cursor.getColumnIndex("howMarital"));
				user.isChildren=cursor.getInt(cursor.getColumnIndex("isChildren"));
				user.wantChildren=cursor.getInt(cursor.getColumnIndex("wantChildren"));
				user.happyValue=cursor.getString(cursor.getColumnIndex("happyValue"));
				user.viptime=cursor.getString(cursor.getColumnIndex("viptime"));
				user.goal=cursor.getString(cursor.getColumnIndex("goal"));
				user.character=cursor.getInt(cursor.getColumnIndex("character"));
				user.country=cursor.getInt(cursor.getColumnIndex("country"));
				user.shape=cursor.getInt(cursor.getColumnIndex("shape"));
				user.sport=cursor.getInt(cursor.getColumnIndex("sport"));
				user.born_address=cursor.getInt(cursor.getColumnIndex("born_address"));
				user.whatdo=cursor.getString(cursor.getColumnIndex("whatdo"));
				user.score=cursor.getInt(cursor.getColumnIndex("score"));
				user.locked=cursor.getInt(cursor.getColumnIndex("locked"));
				user.closeInfo=cursor.getInt(cursor.getColumnIndex("closeInfo"));
				users.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return users;
	}
	
	/**
	 * Deletes rows with an empty username before the lookup, so every call also cleans the table.
	 * Returns null when db or username is null, when no row matches, or when the query fails.
	 */
	public User findByUsername(String username)
	{
		User user=null;
		ReMoveNullUser();
		if(db==null||username==null)
				return null;
		Cursor cursor = null;
		String sql;
		// a "+" marks a phone number rather than a username
		if(username.contains("+"))
			sql="select * from tb_user where mobile=?";
		else
			sql="select * from tb_user where username=?";
		try{
			cursor = db.rawQuery(sql, new String[]{username});
			// moveToFirst inside a while ending in break acts as a single if: the body runs at
			// most once. If two rows share a mobile number, only one of them is returned.
			while(cursor.moveToFirst())
			{
				user=new User();
				user.username=cursor.getString(cursor.getColumnIndex("username"));
				user.name=cursor.getString(cursor.getColumnIndex("name"));
				user.sex=cursor.getInt(cursor.getColumnIndex("sex"));
				user.first_name=cursor.getString(cursor.getColumnIndex("frist_name"));
				user.last_name=cursor.getString(cursor.getColumnIndex("last_name"));
				user.roleid=cursor.getInt(cursor.getColumnIndex("roleid"));
				user.centerid=cursor.getInt(cursor.getColumnIndex("centerid"));
				user.groupid=cursor.getInt(cursor.getColumnIndex("groupid"));
				user.insideid=cursor.getInt(cursor.getColumnIndex("insideid"));
				user.address=cursor.getInt(cursor.getColumnIndex("address"));
				user.born=cursor.getString(cursor.getColumnIndex("born"));
				user.city=cursor.getInt(cursor.getColumnIndex("city"));
				user.height=cursor.getInt(cursor.getColumnIndex("height"));
				user.weight=cursor.getInt(cursor.getColumnIndex("weight"));
				user.mobile=cursor.getString(cursor.getColumnIndex("mobile"));
				user.email=cursor.getString(cursor.getColumnIndex("email"));
				user.constellation=cursor.getInt(cursor.getColumnIndex("constellation"));
				user.nation=cursor.getInt(cursor.getColumnIndex("nation"));
				user.marital=cursor.getInt(cursor.getColumnIndex("marital"));
				user.origin=cursor.getInt(cursor.getColumnIndex("origin"));
				user.intro=cursor.getString(cursor.getColumnIndex("intro"));
				user.avatar=cursor.getString(cursor.getColumnIndex("avatar"));
				user.level=cursor.getInt(cursor.getColumnIndex("level"));
				user.salary=cursor.getInt(cursor.getColumnIndex("salary"));
				user.education=cursor.getInt(cursor.getColumnIndex("education"));
				user.profession=cursor.getInt(cursor.getColumnIndex("profession"));
				user.house=cursor.getInt(cursor.getColumnIndex("house"));
				user.car=cursor.getInt(cursor.getColumnIndex("car"));
				user.isSmoke=cursor.getInt(cursor.getColumnIndex("isSmoke"));
				user.isDrink=cursor.getInt(cursor.getColumnIndex("isDrink"));
				user.howMarital=cursor.getInt(cursor.getColumnIndex("howMarital"));
				user.isChildren=cursor.getInt(cursor.getColumnIndex("isChildren"));
				user.wantChildren=cursor.getInt(cursor.getColumnIndex("wantChildren"));
				user.happyValue=cursor.getString(cursor.getColumnIndex("happyValue"));
				user.viptime=cursor.getString(cursor.getColumnIndex("viptime"));
				user.goal=cursor.getString(cursor.getColumnIndex("goal"));
				user.character=cursor.getInt(cursor.getColumnIndex("character"));
				user.country=cursor.getInt(cursor.getColumnIndex("country"));
				user.shape=cursor.getInt(cursor.getColumnIndex("shape"));
				user.sport=cursor.getInt(cursor.getColumnIndex("sport"));
				user.born_address=cursor.getInt(cursor.getColumnIndex("born_address"));
				user.whatdo=cursor.getString(cursor.getColumnIndex("whatdo"));
				user.score=cursor.getInt(cursor.getColumnIndex("score"));
				user.locked=cursor.getInt(cursor.getColumnIndex("locked"));
				user.closeInfo=cursor.getInt(cursor.getColumnIndex("closeInfo"));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor!=null)
				cursor.close();
		}
		return user;
	}
	/**
	 * Writes a (username, module) row into tb_module with replace, so a row that clashes on a
	 * unique key is replaced instead of making the insert fail.
	 */
	public void SaveModule(String username,String module){
		try{
			ContentValues values=new ContentValues();
			values.put("username", username);
			values.put("module", module);
			db.replace("tb_module", "", values);}
			catch (Exception e){
				e.printStackTrace();
			}
		}
		/**
		 * Deletes every module row for username. It returns true even when the delete threw.
		 */
		public boolean ReMoveAll_Modules(String username){
			try {
				db.execSQL("delete from tb_module where username=?", new Object[]{username});
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			return true;
		}
		/**
		 * Deletes tb_user rows whose username is the empty string. Rows with a NULL username are
		 * not matched by ='' and stay. It always returns true.
		 */
		public boolean ReMoveNullUser(){
			try {
				db.execSQL("delete from tb_user where username=''");
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			return true;
		}
		/**
		 * True when the current user (DorvitoService.USER_NAME) has a tb_module row for this
		 * module.
		 */
		public boolean checkModule(String module){
			Cursor cursor=null;
			boolean result=false;
			String sql="select module from tb_module where username = ? and module=?";
			try {
				cursor = db.rawQuery(sql,new String[]{DorvitoService.USER_NAME,module});
				// Any one matching row is enough for true.
				while (cursor.moveToNext()) {
					result=true;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor!=null)
					cursor.close();
			}
			return result;
		}
		/**
		 * Returns every avatar value that contains "head" anywhere. SQLite LIKE ignores ASCII case
		 * by default, so "Head" also matches.
		 */
		public ArrayList<String> getHeadFilePaths(){
			String search="head";
			ArrayList<String> filePathList = new ArrayList<String>();
			// search is a fixed literal, so building the pattern by concatenation always gives the
			// same query text.
			String sql="SELECT avatar FROM tb_user WHERE avatar like '%"+search+"%'";	
			Cursor cursor = null;
			try {
				cursor=db.rawQuery(sql, null);
				while(cursor.moveToNext())
				{
					filePathList.add(cursor.getString(0));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(cursor!=null)
					cursor.close();
			}
			return filePathList;
		}
	
		/**
		 * Same scan as getHeadFilePaths, but over filePath in t_gallery, matching "photo" anywhere
		 * in the value.
		 */
		public ArrayList<String> getPhotoFilePaths(){
			String search="photo";
			ArrayList<String> filePathList = new ArrayList<String>();
			String sql="SELECT filePath FROM t_gallery WHERE filePath like '%"+search+"%'";
			Cursor cursor = null;
			try {
				cursor=db.rawQuery(sql, null);
				while(cursor.moveToNext())
				{
					filePathList.add(cursor.getString(0));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(cursor!=null)
					cursor.close();
			}
			return filePathList;
		}
		
		/**
		 * Returns the whole msg text of each tb_msg row that contains "img", not a path taken out
		 * of it, so callers get the raw message strings.
		 */
		public ArrayList<String> getImgFilePaths(){
			String search="img";
			ArrayList<String> filePathList = new ArrayList<String>();
			String sql="SELECT msg FROM tb_msg WHERE msg like '%"+search+"%'";
			Cursor cursor = null;
			try {
				cursor=db.rawQuery(sql, null);
				while(cursor.moveToNext())
				{
					filePathList.add(cursor.getString(0));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(cursor!=null)
					cursor.close();
			}
			return filePathList;
		}
}
