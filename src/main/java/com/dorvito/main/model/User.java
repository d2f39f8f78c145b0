/*
 * Holds one system user's profile: identity and contact strings, many int-coded attributes,
 * preference strings and timestamps. It passes between Android components as a Parcel, where
 * writeToParcel and createFromParcel handle the same fields in the same order, and toString prints
 * most fields on one line.
 */
package com.dorvito.main.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 系统用户
 */
public class User implements Parcelable {
	/**
	 * Not parceled, so a copy rebuilt by CREATOR has id null.
	 */
	public String id;// 用户ID
	public String username;//用户名

	public String name;//真实姓名
	/**
	 * Neither first_name nor last_name is parceled; a rebuilt copy has both null even when name is
	 * set.
	 */
	public String first_name;//姓
	public String last_name;//名

	public int sex;//性别

	public String born;//生日
	public int marital;//婚姻状况

	public int city;//城市
	public String mobile;//手机
	public String email;//邮箱

	public String avatar;

	/** 简介 */
	public String intro;

	public int height;//身高
	public int weight;//体重
	public int origin;//籍贯
	public int nation;//民族
	public int constellation;//星座

	public int address;//现住址

	public int roleid;//角色ID
	public int centerid;//所属中心
	public int level;
	public int groupid;//同桌ID
	public int insideid;//同站ID

	public int salary;//收入
	public int education;//学历
	public int profession;//职业

	public int house;//住房情况
	public int car;//购车情况

	public int isSmoke;//是否抽烟
	public int isDrink;//是否喝酒

	public int howMarital;
	public int isChildren;//有无小孩
	public int wantChildren;//是否想要小孩

	/**
	 * happyValue and viptime are Strings moved with writeString and readString; changing a field's
	 * type means changing both calls.
	 */
	public String happyValue;//心悦值

	public String  viptime;//到期时间

	public String goal;//目标

	public String call_time;
	public int character;// 个性
	public int country;
	public int shape;
	public int sport;

	public int born_address;//出生地

	public String whatdo;
	public String movie;// 喜好 - 电影
	public String music;// 喜好 - 音乐
	public String id_card_num;// 身份证号码

	public int houseword;

	public int pet;
	public int temper;
	public int score;
	public int locked;

	public String create_time;// 注册时间
	public String edit_time;// 修改时间

	/**
	 * Not parceled; a rebuilt copy has closeInfo 0.
	 */
	public int closeInfo;

	/**
	 * Returns 0 because none of the parceled fields is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order fixes the read order: username first, then name and sex, with address
		// written near the end after score rather than beside the other place fields.
		dest.writeString(username);

		dest.writeString(name);
		dest.writeInt(sex);

		dest.writeString(born);
		dest.writeInt(marital);

		dest.writeInt(city);
		dest.writeString(mobile);
		dest.writeString(email);
		dest.writeInt(origin);

		dest.writeInt(height);
		dest.writeInt(weight);
		dest.writeInt(constellation);
		dest.writeInt(nation);

		dest.writeString(intro);
		dest.writeString(avatar);

		dest.writeInt(roleid);
		dest.writeInt(centerid);
		dest.writeInt(level);
		dest.writeInt(groupid);
		dest.writeInt(insideid);

		dest.writeInt(salary);
		dest.writeInt(education);
		dest.writeInt(profession);

		dest.writeInt(house);
		dest.writeInt(car);

		dest.writeInt(isSmoke);
		dest.writeInt(isDrink);

		dest.writeInt(howMarital);
		dest.writeInt(isChildren);
		dest.writeInt(wantChildren);

		// A Parcel stores no field names, so the reader must call readString and readInt at
		// exactly these positions as strings and ints alternate.
		dest.writeString(happyValue);
		dest.writeString(viptime);
		dest.writeString(goal);

		dest.writeString(call_time);
		dest.writeInt(character);
		dest.writeInt(country);
		dest.writeInt(shape);
		dest.writeInt(sport);
		dest.writeInt(born_address);

		dest.writeString(whatdo);
		dest.writeString(movie);
		dest.writeString(music);
		dest.writeString(id_card_num);

		dest.writeInt(houseword);
		dest.writeInt(pet);
		dest.writeInt(temper);
		dest.writeInt(score);
		dest.writeInt(address);

		dest.writeInt(locked);

		dest.writeString(create_time);
		// create_time and edit_time close the Parcel; a field appended here must also be read last
		// in createFromParcel.
		dest.writeString(edit_time);
	}

	/**
	 * Android finds the factory that rebuilds a User through this static CREATOR field.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			User user = new User();
			// Mirrors writeToParcel read for read; dropping the readInt for sex would leave every
			// later read one slot off.
			user.username = source.readString();

			user.name = source.readString();
			user.sex = source.readInt();

			user.born = source.readString();
			user.marital = source.readInt();

			user.city = source.readInt();
			user.mobile = source.readString();
			user.email = source.readString();
			// origin is read right after email, before height, because that is where it was
			// written.
			user.origin = source.readInt();

			user.height = source.readInt();
			user.weight = source.readInt();
			user.constellation = source.readInt();
			user.nation = source.readInt();

			user.intro = source.readString();
			user.avatar = source.readString();

			user.roleid = source.readInt();
			user.centerid = source.readInt();
			user.level = source.readInt();
			user.groupid = source.readInt();
			user.insideid = source.readInt();

			user.salary = source.readInt();
			user.education = source.readInt();
			user.profession = source.readInt();

			user.house = source.readInt();
			user.car = source.readInt();

			user.isSmoke = source.readInt();
			user.isDrink = source.readInt();

			user.howMarital = source.readInt();
			user.isChildren = source.readInt();
			user.wantChildren = source.readInt();

			user.happyValue = source.readString();
			user.viptime = source.readString();
			user.goal = source.readString();

			user.call_time = source.readString();
			user.character = source.readInt();
			user.country = source.readInt();
			user.shape = source.readInt();
			user.sport = source.readInt();
			user.born_address = source.readInt();

			user.whatdo = source.readString();
			user.movie = source.readString();
			user.music = source.readString();
			user.id_card_num = source.readString();

			user.houseword = source.readInt();
			user.pet = source.readInt();
			user.temper = source.readInt();
			user.score = source.readInt();
			// address is read after score to match its late place in the write order.
			user.address = source.readInt();

			user.locked = source.readInt();

			user.create_time = source.readString();
			user.edit_time = source.readString();
			return user;
		}

		@Override
		public User[] newArray(int size) {
			return null;
		}
	};

	@Override
	public String toString() {
		// Includes id, first_name, last_name and closeInfo, which the Parcel skips, but leaves out
		// score, call_time, create_time and edit_time.
		return "User [id=" + id + ", username=" + username + ", name=" + name + ", first_name="
				+ first_name + ", last_name=" + last_name + ", sex=" + sex + ", born=" + born
				+ ", marital=" + marital + ", city=" + city + ", mobile=" + mobile + ", email="
				+ email + ", avatar=" + avatar + ", intro=" + intro + ", height=" + height
				+ ", weight=" + weight + ", origin=" + origin + ", nation=" + nation
				+ ", constellation=" + constellation + ", address=" + address + ", roleid="
				+ roleid + ", centerid=" + centerid + ", level=" + level + ", groupid=" + groupid
				+ ", insideid=" + insideid + ", salary=" + salary + ", education=" + education
				+ ", profession=" + profession + ", house=" + house + ", car=" + car + ", isSmoke="
				+ isSmoke + ", isDrink=" + isDrink + ", howMarital=" + howMarital
				+ ", isChildren=" + isChildren + ", wantChildren=" + wantChildren + ", happyValue="
				+ happyValue + ", viptime=" + viptime + ", goal=" + goal + ", character="
				+ character + ", country=" + country + ", shape=" + shape + ", sport=" + sport
				+ ", born_address=" + born_address + ", whatdo=" + whatdo + ", movie=" + movie
				+ ", music=" + music + ", id_card_num=" + id_card_num + ", houseword=" + houseword
				+ ", pet=" + pet + ", temper=" + temper + ", locked=" + locked + ", closeInfo="
				+ closeInfo + "]";
	}
}
