/*
 * Pulls shared items from the server into the local SharingDAO store and fetches advertisements
 * into AdvDao. Each server reply carries parallel lists, one per field, each joined by Const.MARK.
 * Entries at the same index describe one record. valueAt and intAt fill in "" or 0 when a list is
 * shorter than the id list or holds a non-number. synForWebChange asks over XMPP for items newer
 * than the largest stored id. synForWebChangeForLastTime asks over HTTP for items after the stored
 * last time and also removes local items the server no longer lists. getAdvData reports its
 * outcome as a Handler message.
 */
package com.dorvito.function.sharing;

import android.os.Handler;
import android.text.TextUtils;

import com.dorvito.blcomm.BlCommObj;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.Const;
import com.dorvito.http.HttpRequest;
import com.dorvito.util.NetUtil;
import com.dorvito.util.Utils;
import com.dorvito.xmpp.XmppUtil;

import java.util.ArrayList;
import java.util.List;

public class SharingManager {
    /**
     * Created once when the class loads; the private constructor keeps this the only instance.
     */
    private static final SharingManager BLCOMM_MANAGER = new SharingManager();

    private SharingManager() {
    }

    public static SharingManager getInstance() {
        return BLCOMM_MANAGER;
    }

    // 同步资讯
    public void synForWebChange() {
        // The largest stored id is the cursor, so the server can answer with only newer items plus
        // ids to delete; with a max id of 41 the request attribute is id="41".
        int id = SharingDAO.getInstance().getMaxValueId();
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("id", id + "");
        BlJSON obj = XmppUtil.getBlComm("BLCOMM_GET_FIND_SHARINGS",
                blCommObj.toString());
        if (obj != null) {
            // An empty id list means nothing new to insert, but the deletion list below is still
            // applied.
            if (!TextUtils.isEmpty(obj.getString("ids"))) {
                String[] idArr = obj.getString("ids").split(Const.MARK);
                String[] titleArr = obj.getString("titles").split(Const.MARK);
                String[] contentArr = obj.getString("contents").split(
                        Const.MARK);
                String[] imgArr = obj.getString("imgs").split(Const.MARK);
                String[] videoArr = obj.getString("videos").split(Const.MARK);
                String[] timeArr = obj.getString("times").split(Const.MARK);
                String[] playArr = obj.getString("plays").split(Const.MARK);

                // The id list drives the loop and the other lists are read through valueAt, so
                // three ids with only two titles store the third item with an empty title instead
                // of throwing.
                for (int i = 0; i < idArr.length; i++) {
                    SharingItem info = new SharingItem();
                    info.sharing_id = idArr[i];
                    info.title = valueAt(titleArr, i);
                    info.content = valueAt(contentArr, i);
                    info.img = valueAt(imgArr, i);
                    info.video = valueAt(videoArr, i);
                    info.time = valueAt(timeArr, i);
                    info.play = intAt(playArr, i);
                    // Items taken from the server are stored with flag 0.
                    info.flag = 0;
                    SharingDAO.getInstance().addNewSharing(info);
                }
            }
            // Deletions run after insertions, so an id present in both lists ends up removed.
            if (!TextUtils.isEmpty(obj.getString("dels"))) {
                String[] delArr = obj.getString("dels").split(Const.MARK);
                for (int i = 0; i < delArr.length; i++) {
                    SharingDAO.getInstance()
                            .delSharingForSharingId(delArr[i]);
                }
            }
        }
    }

    /**
     * Sends message 102 when the reply is empty and 101 after the ads are stored; a reply that
     * parses but holds no ads sends no message at all.
     */
    public void getAdvData(String lastTime, Handler handler) {
        String result = HttpRequest.sendGet(
                "http://app.server.example:9090/plugins/AppPlugin/file",
                "type=getADs&lastTime=0");
        System.out.println("-----------getAdvData:" + result);

        if (TextUtils.isEmpty(result)) {
            handler.sendEmptyMessage(102);
        } else {
            BlJSON obj = new BlJSON(result);
            if (obj != null) {
                String[] ad_ids = obj.getString("ad_ids").split(Const.MARK);
                String[] types = obj.getString("types").split(Const.MARK);
                String[] titles = obj.getString("titles").split(Const.MARK);
                String[] contents = obj.getString("contents").split(Const.MARK);
                String[] filePaths = obj.getString("filePaths").split(
                        Const.MARK);
                String[] websites = obj.getString("websites").split(Const.MARK);
                String[] times = obj.getString("times").split(Const.MARK);

                ArrayList<Advertisement> list = new ArrayList<Advertisement>();
                // Splitting an empty "types" string yields one element, [""], so an empty first
                // type marks a reply with no ads and nothing is stored.
                if (ad_ids.length > 0 && !TextUtils.isEmpty(types[0])) {
                    for (int i = 0; i < ad_ids.length; i++) {
                        Advertisement adv = new Advertisement();
                        adv.id = ad_ids[i];
                        adv.type = valueAt(types, i);
                        adv.title = valueAt(titles, i);
                        adv.content = valueAt(contents, i);
                        adv.path = valueAt(filePaths, i);
                        adv.website = valueAt(websites, i);
                        adv.time = valueAt(times, i);
                        list.add(adv);
                    }
                    // The whole batch goes to AdvDao in one call, after every row has been built.
                    AdvDao.getInstance().add(list);
                    handler.sendEmptyMessage(101);
                }
            }
        }
    }

    /**
     * Returns true only if a local item was deleted or the reply listed new ids; being offline, an
     * empty reply or an unchanged server all give false.
     */
    public boolean synForWebChangeForLastTime() {
        if (!NetUtil.isNetConned()) {
            return false;
        }
        // The stored last time is the cursor, so the server sends only items changed after it.
        String lastTime = SharingDAO.getInstance().getLastTime();
        String result = HttpRequest
                .sendGet("http://app.server.example:9090/plugins/AppPlugin/sharing", "type=getSharings&lastTime="
                        + lastTime + "&AppName=HappyHome");
        System.out.println("-----------getSharings:" + result);
        boolean flag = false;// 验证有没有更新的信息
        if (!TextUtils.isEmpty(result)) {
            BlJSON obj = new BlJSON(result);
            if (obj == null) {
                return false;
            }
            // "true" means there is data to merge and "no" wipes the local table; any other result
            // leaves the store as it is and returns false.
            if (obj.getString("result").equals("true")) {
                // all_ids is the server's full current id set; it goes with every local id to
                // Utils.getDeletedID, and each id that call returns is deleted locally.
                if (!TextUtils.isEmpty(obj.getString("all_ids"))) {
                    String[] all_idArr = obj.getString("all_ids").split(
                            Const.MARK);
                    List<String> delsArr = Utils
                            .getDeletedID(
                                    SharingDAO.getInstance()
                                            .getAllSharingId(),
                                    all_idArr);
                    if (delsArr != null && delsArr.size() > 0) {
                        flag = true;
                        for (int i = 0; i < delsArr.size(); i++) {
                            SharingDAO.getInstance().delSharingForSharingId(
                                    delsArr.get(i));
                        }
                    }
                }
                // A non-empty id list counts as a change even if those items were already stored.
                if (!TextUtils.isEmpty(obj.getString("ids"))) {
                    flag = true;
                    String[] idArr = obj.getString("ids").split(Const.MARK);
                    String[] titleArr = obj.getString("titles").split(
                            Const.MARK);
                    String[] contentArr = obj.getString("contents").split(
                            Const.MARK);
                    String[] imgArr = obj.getString("imgs").split(Const.MARK);
                    String[] videoArr = obj.getString("videos").split(
                            Const.MARK);
                    String[] timeArr = obj.getString("times").split(Const.MARK);
                    String[] playArr = obj.getString("plays").split(Const.MARK);
                    String[] lengthArr = obj.getString("lengths").split(
                            Const.MARK);

                    for (int i = 0; i < idArr.length; i++) {
                        SharingItem info = new SharingItem();
                        info.sharing_id = idArr[i];
                        info.title = valueAt(titleArr, i);
                        info.content = valueAt(contentArr, i);
                        info.img = valueAt(imgArr, i);
                        info.video = valueAt(videoArr, i);
                        info.time = valueAt(timeArr, i);
                        info.play = intAt(playArr, i);
                        info.flag = 0;
                        // Only this path fills length; items from synForWebChange keep the field's
                        // default.
                        info.length = intAt(lengthArr, i);
                        SharingDAO.getInstance().addNewSharing(info);
                    }
                }
            } else if (obj.getString("result").equals("no")) {
                SharingDAO.getInstance().removeAll();
            }
        }
        return flag;
    }

    /**
     * Gives "" for a null array or an index out of range instead of throwing, e.g. valueAt({"a"},
     * 1) returns "".
     */
    private static String valueAt(String[] arr, int i) {
        return (arr != null && i >= 0 && i < arr.length) ? arr[i] : "";
    }

    /**
     * Missing or non-numeric entries become 0: an absent entry reads as "", which fails parseInt
     * and lands in the catch.
     */
    private static int intAt(String[] arr, int i) {
        try {
            return Integer.parseInt(valueAt(arr, i));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
