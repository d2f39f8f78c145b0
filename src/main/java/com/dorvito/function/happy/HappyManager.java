/*
 * Keeps local happy-index records in step with a server through HTTP POSTs to the ServerPlugin
 * happy endpoint. addHappy sends one new entry built from a base item, a value item and a YYXL
 * item. On success it writes the server's ids and times into those items and stores them through
 * HappyDAO. getHappyData pulls records newer than the stored last times in batches, repeating
 * while a batch comes back full. pushHappyData replaces the local tables with data the server
 * sends. Lists arrive as parallel strings split on Const.MARK, and minLength bounds each loop to
 * the shortest one.
 */
package com.dorvito.function.happy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvito.blcomm.BlCommObj;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.Const;
import com.dorvito.http.HttpRequest;
import com.dorvito.util.Utils;

public class HappyManager {
    /**
     * Lazily created shared instance. release clears it, so the next getInstance builds a new one.
     */
    private static HappyManager BLCOMM_MANAGER;
    private Context mContext = Utils.getContext();

    public void release() {
        if (BLCOMM_MANAGER != null)
            BLCOMM_MANAGER = null;
    }

    public static HappyManager getInstance() {
        if (BLCOMM_MANAGER == null)
            BLCOMM_MANAGER = new HappyManager();
        return BLCOMM_MANAGER;
    }

    /**
     * 添加开心指数
     * @param hValue
     * @param hBase
     * @param yx
     */
    public boolean addHappy(String username, HappyBaseItem hBase,
                            HappyValueItem hValue,YYXLItem yx) {
        // Stays false unless the server answers with isToday false and result true. A null
        // argument just leaves its group out of the request.
        boolean result = false;

        // Value fields carry an hv_ prefix, base fields hb_ and YYXL fields yx_. This lets all
        // three groups travel in one flat object.
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);
        if (hValue != null) {
            blCommObj.addAttribute("hv_person", hValue.person);
            blCommObj.addAttribute("hv_family", hValue.family);
            blCommObj.addAttribute("hv_friend", hValue.friend);
            blCommObj.addAttribute("hv_help", hValue.help);
            blCommObj.addAttribute("hv_money", hValue.money);
            blCommObj.addAttribute("hv_hobby", hValue.hobby);
        }

        if (hBase != null) {
            blCommObj.addAttribute("hb_person", hBase.person);
            blCommObj.addAttribute("hb_family", hBase.family);
            blCommObj.addAttribute("hb_friend", hBase.friend);
            blCommObj.addAttribute("hb_help", hBase.help);
            blCommObj.addAttribute("hb_money", hBase.money);
            blCommObj.addAttribute("hb_hobby", hBase.hobby);
        }
        if(yx != null){
            blCommObj.addAttribute("yx_meaning", yx.meaning);
            blCommObj.addAttribute("yx_efficiency", yx.efficiency);

        }
        // The JSON goes URL-encoded as the jsonStr form parameter. An empty response leaves result
        // false.
        String sr = HttpRequest
                .sendPost(
                        "http://app.example:9090/plugins/ServerPlugin/happy",
                        "type=set" + "&" + "jsonStr=" + Uri.encode(blCommObj.toString()));
        if (!TextUtils.isEmpty(sr)) {
            BlJSON obj = new BlJSON(sr);
            // When the server reports isToday as true, nothing is stored locally and false is
            // returned.
            if (obj != null && !obj.getBoolean("isToday")) {
                result = obj.getBoolean("result");
                if (obj != null && result) {
                    // hBase is stored as passed, with no server fields copied into it. hValue and
                    // yx each get flag 0 plus the server's id and time before being stored.
                    HappyDAO.getInstance().addHappyBaseFromServer(hBase);
                    if (hValue != null) {
					hValue.flag  = 0;
                    // The computed index comes back as the string hValue in the response.
                    hValue.hv_id = obj.getInt("hv_id");
                    hValue.value = obj.getString("hValue");
                    hValue.time = obj.getString("time");
                    HappyDAO.getInstance().addHappyValueFromServer(hValue);
                    }
                    if (yx != null) {
                    yx.flag = 0;
                    yx.yx_id = obj.getInt("yx_id");
                    yx.time = obj.getString("time");
                    HappyDAO.getInstance().addYYXLFromServer(yx);
                    }
                }
            }
        }
        return result;
    }

	/**
	 * 分段拉取云心理数据
	 * @param username
	 */
	public boolean getHappyData(String username,String from) {
		// 每次拉需要拉的数据条数
		int count = 500;
		boolean result = false;
		// Each table's latest stored time is sent so the server returns only newer rows. These
		// times are read again on every recursive call.
		Long yx_last_time = HappyDAO.getInstance().getYXLastTime(username);
		Long hb_last_time = HappyDAO.getInstance().getHBLastTime(username);
		Long hv_last_time = HappyDAO.getInstance().getHVLastTime(username);
		BlCommObj blCommObj = new BlCommObj();
		blCommObj.addAttribute("username",username);
		blCommObj.addAttribute("yx_last_time",yx_last_time+"");
		blCommObj.addAttribute("hb_last_time",hb_last_time+"");
		blCommObj.addAttribute("hv_last_time",hv_last_time+"");
		blCommObj.addAttribute("count",count+"");
		String sr = HttpRequest.sendPost(
				"http://app.example:9090/plugins/ServerPlugin/happy",
				"type=getHappyData&jsonStr=" + blCommObj.toString());
		// An empty response returns false without touching the database.
		if(TextUtils.isEmpty(sr)){
			return result;
		}
		BlJSON obj = new BlJSON(sr);
		boolean more = false;
		if(obj != null){
			if(!TextUtils.isEmpty(obj.getString("yx_ids"))){
				String[] yx_id_Arr = obj.getString("yx_ids").split(Const.MARK);
				// A batch that fills count exactly means more rows may be waiting. For example,
				// 500 ids with count 500 sets more to true, while 499 ids does not.
				more = yx_id_Arr.length == count;
				String[] yx_meaning_Arr  = obj.getString("yx_meanings").split(Const.MARK);
				String[] yx_efficiency_Arr = obj.getString("yx_efficiencys").split(Const.MARK);
				String[] yx_time_Arr = obj.getString("yx_times").split(Const.MARK);
				// The lists can differ in length, because String.split drops trailing empty
				// strings. Looping to the shortest keeps every index in range: 500 ids but 498
				// times stores 498 rows.
				int yxNum = minLength(yx_id_Arr, yx_meaning_Arr, yx_efficiency_Arr, yx_time_Arr);
				for(int i = 0; i < yxNum; i++){
					YYXLItem info = new YYXLItem();
					info.yx_id = Utils.StrToInt(yx_id_Arr[i]);
					info.username = username;
					info.meaning = yx_meaning_Arr[i];
					info.efficiency = yx_efficiency_Arr[i];
					info.time = yx_time_Arr[i];
					info.flag = 0;
					HappyDAO.getInstance().addYYXLFromServer(info);
				}
				// result becomes true once any one of the three groups had ids, even if fewer rows
				// were stored than ids listed.
				result = true;
			}

			if(!TextUtils.isEmpty(obj.getString("hb_ids"))){
				String[] hb_id_Arr = obj.getString("hb_ids").split(Const.MARK);
				// The OR keeps more true if an earlier group was already full.
				more = more || hb_id_Arr.length == count;
				String[] hb_person_Arr = obj.getString("hb_persons").split(Const.MARK);
				String[] hb_family_Arr = obj.getString("hb_familys").split(Const.MARK);
				String[] hb_friend_Arr = obj.getString("hb_friends").split(Const.MARK);
				String[] hb_help_Arr = obj.getString("hb_helps").split(Const.MARK);
				String[] hb_money_Arr = obj.getString("hb_moneys").split(Const.MARK);
				String[] hb_hobby_Arr = obj.getString("hb_hobbys").split(Const.MARK);
				String[] hb_time_Arr = obj.getString("hb_times").split(Const.MARK);
				int hbNum = minLength(hb_id_Arr, hb_person_Arr, hb_family_Arr, hb_friend_Arr,
						hb_help_Arr, hb_money_Arr, hb_hobby_Arr, hb_time_Arr);
				for(int i = 0; i < hbNum; i++){
					HappyBaseItem info = new HappyBaseItem();
					info.hb_id = Utils.StrToInt(hb_id_Arr[i]);
					info.username = username;
					info.person = hb_person_Arr[i];
					info.family = hb_family_Arr[i];
					info.friend = hb_friend_Arr[i];
					info.help = hb_help_Arr[i];
					info.money = hb_money_Arr[i];
					info.hobby = hb_hobby_Arr[i];
					info.time = hb_time_Arr[i];
					info.flag = 0;
					HappyDAO.getInstance().addHappyBaseFromServer(info);
				}
				result = true;
			}

			if(!TextUtils.isEmpty(obj.getString("hv_ids"))){
				String[] hv_id_Arr = obj.getString("hv_ids").split(Const.MARK);
				String[] hv_person_Arr = obj.getString("hv_persons").split(Const.MARK);
				String[] hv_family_Arr = obj.getString("hv_familys").split(Const.MARK);
				String[] hv_friend_Arr = obj.getString("hv_friends").split(Const.MARK);
				String[] hv_help_Arr = obj.getString("hv_helps").split(Const.MARK);
				String[] hv_money_Arr = obj.getString("hv_moneys").split(Const.MARK);
				String[] hv_hobby_Arr = obj.getString("hv_hobbys").split(Const.MARK);
				String[] hv_time_Arr = obj.getString("hv_times").split(Const.MARK);
				String[] hv_value_Arr = obj.getString("hv_values").split(Const.MARK);
				// Unlike the other two groups, the full-batch test for values uses this raw id
				// count and is checked after the loop.
				int num = hv_id_Arr.length;
				int hvNum = minLength(hv_id_Arr, hv_person_Arr, hv_family_Arr, hv_friend_Arr,
						hv_help_Arr, hv_money_Arr, hv_hobby_Arr, hv_time_Arr, hv_value_Arr);
				for(int i = 0; i < hvNum; i++){
					HappyValueItem info = new HappyValueItem();
					info.hv_id = Utils.StrToInt(hv_id_Arr[i]);
					info.username = username;
					info.person = hv_person_Arr[i];
					info.family = hv_family_Arr[i];
					info.friend = hv_friend_Arr[i];
					info.help = hv_help_Arr[i];
					info.money = hv_money_Arr[i];
					info.hobby = hv_hobby_Arr[i];
					info.value = hv_value_Arr[i];
					info.time = hv_time_Arr[i];
					info.flag = 0;
					HappyDAO.getInstance().addHappyValueFromServer(info);
				}
				result = true;
				more = more || num == count;
			}
			// Calls itself to fetch the next batch. Its result is discarded, so the value returned
			// reflects only this batch.
			if(more){
				getHappyData(username,from);
			}
		} else {
			System.out.println("开心指数为空");
		}
		return result;
	}

	/**
	 * 被动获取最新的指数
	 * @param obj
	 */
	public void pushHappyData(BlJSON obj){
		// Each table is cleared before its group is checked. A group missing from the message
		// therefore leaves its table empty instead of keeping old rows.
		if(obj != null){
			HappyDAO.getInstance().reMoveAllHB();
			String username = obj.getString("username");
			// Only one base record is carried, as single hb_ fields. It is stored with
			// addHappyBase rather than the FromServer variant used elsewhere, and no time or hb_id
			// is set on it.
			if(!TextUtils.isEmpty(obj.getString("hb_person"))){
				HappyBaseItem hBase = new HappyBaseItem();
				hBase.username = username;
				hBase.person = obj.getString("hb_person");
				hBase.family = obj.getString("hb_family");
				hBase.friend = obj.getString("hb_friend");
				hBase.help = obj.getString("hb_help");
				hBase.money = obj.getString("hb_money");
				hBase.hobby = obj.getString("hb_hobby");
				hBase.flag = 0;
				HappyDAO.getInstance().addHappyBase(hBase);
			}

			HappyDAO.getInstance().reMoveAllHV();
			if(!TextUtils.isEmpty(obj.getString("hv_ids"))){
				String[] hv_id_Arr = obj.getString("hv_ids").split(Const.MARK);
				String[] hv_person_Arr = obj.getString("hv_persons").split(Const.MARK);
				String[] hv_family_Arr = obj.getString("hv_familys").split(Const.MARK);
				String[] hv_friend_Arr = obj.getString("hv_friends").split(Const.MARK);
				String[] hv_help_Arr = obj.getString("hv_helps").split(Const.MARK);
				String[] hv_money_Arr = obj.getString("hv_moneys").split(Const.MARK);
				String[] hv_hobby_Arr = obj.getString("hv_hobbys").split(Const.MARK);
				String[] hv_time_Arr = obj.getString("hv_times").split(Const.MARK);
				String[] hv_value_Arr = obj.getString("hv_values").split(Const.MARK);
				int hvNum = minLength(hv_id_Arr, hv_person_Arr, hv_family_Arr, hv_friend_Arr,
						hv_help_Arr, hv_money_Arr, hv_hobby_Arr, hv_time_Arr, hv_value_Arr);
				for(int i = 0; i < hvNum; i++){
					HappyValueItem info = new HappyValueItem();
					info.hv_id = Utils.StrToInt(hv_id_Arr[i]);
					info.username = username;
					info.person = hv_person_Arr[i];
					info.family = hv_family_Arr[i];
					info.friend = hv_friend_Arr[i];
					info.help = hv_help_Arr[i];
					info.money = hv_money_Arr[i];
					info.hobby = hv_hobby_Arr[i];
					info.value = hv_value_Arr[i];
					info.time = hv_time_Arr[i];
					info.flag = 0;
					HappyDAO.getInstance().addHappyValueFromServer(info);
				}
			}

			HappyDAO.getInstance().reMoveAllYYXL();
			if(!TextUtils.isEmpty(obj.getString("yx_ids"))){
				String[] yx_id_Arr = obj.getString("yx_ids").split(Const.MARK);
				String[] yx_meaning_Arr  = obj.getString("yx_meanings").split(Const.MARK);
				String[] yx_efficiency_Arr = obj.getString("yx_efficiencys").split(Const.MARK);
				String[] yx_time_Arr = obj.getString("yx_times").split(Const.MARK);
				int yxNum = minLength(yx_id_Arr, yx_meaning_Arr, yx_efficiency_Arr, yx_time_Arr);
				for(int i = 0; i < yxNum; i++){
					YYXLItem info = new YYXLItem();
					info.yx_id = Utils.StrToInt(yx_id_Arr[i]);
					info.username = username;
					info.meaning = yx_meaning_Arr[i];
					info.efficiency = yx_efficiency_Arr[i];
					info.time = yx_time_Arr[i];
					info.flag = 0;
					HappyDAO.getInstance().addYYXLFromServer(info);
				}
			}
		}
		// Both broadcasts go out even when obj is null. Passing the package name as receiver
		// permission limits delivery to receivers holding that permission.
		Intent intent1 = new Intent("com.dorvito.action.HappyPIC");
		Utils.getContext().sendBroadcast(intent1, Utils.getPackegeName());
		Intent intent2 = new Intent("com.dorvito.action.HappyPlate");
		Utils.getContext().sendBroadcast(intent2, Utils.getPackegeName());
	}

	/**
	 * Returns the smallest length among the given arrays; for example, lengths 3, 2 and 3 give 2.
	 * With no arrays it returns Integer.MAX_VALUE.
	 */
	private static int minLength(String[]... arrays) {
		int min = Integer.MAX_VALUE;
		for (String[] arr : arrays) {
			if (arr.length < min) {
				min = arr.length;
			}
		}
		return min;
	}

}
