/*
 * Connects the app to its HTTP plugin server and its XMPP command channel through one lazily
 * created singleton. It covers login, registration, profiles, photo galleries, message
 * permissions, friends, scores and chat clearing. Most methods build a BlJSON or BlCommObj
 * request, send it, parse the reply, and write the outcome into DAO singletons, static fields of
 * DorvitoService and Const, or shared preferences. Results reach callers as return values, as
 * integer what codes on a caller's Handler, or as EventBus posts. Methods that hand work to
 * ThreadManager's long pool return before it finishes, while the rest block the calling thread
 * until the reply arrives. Most requests use DorvitoService.USER_NAME, which Login_For_Openfire,
 * Login_For_Not_Openfire and regUser set and logout clears to null.
 */
package com.dorvito.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dorvito.basic.dao.ChangeUserDao;
import com.dorvito.basic.model.ChangeUser;
import com.dorvito.blcomm.BlCommObj;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.function.IcNote.IcNoteManager;
import com.dorvito.function.InsideNote.InsideNoteManager;
import com.dorvito.function.abo.AboManager;
import com.dorvito.function.chat.ChatManager;
import com.dorvito.function.chat.dao.ChatMsgDAO;
import com.dorvito.function.chat.dao.FriendDAO;
import com.dorvito.function.chat.dao.MemberDAO;
import com.dorvito.function.chat.model.Friend;
import com.dorvito.function.chat.model.Member;
import com.dorvito.function.chat.model.Room;
import com.dorvito.function.goal.GoalManager;
import com.dorvito.function.happy.HappyManager;
import com.dorvito.function.location.LocationItem;
import com.dorvito.function.permission.CenterPermissionDao;
import com.dorvito.function.permission.GroupPermissionDao;
import com.dorvito.function.permission.PermissionDao;
import com.dorvito.function.permission.SingePermissionDao;
import com.dorvito.function.planning.PlanManager;
import com.dorvito.function.thinking.ThinkingManager;
import com.dorvito.helper.DBHelper;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.dao.GalleryDAO;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Event;
import com.dorvito.main.model.Gallery;
import com.dorvito.main.model.MsgPermissionItem;
import com.dorvito.main.model.PermissionItem;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.service.WhiteService;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.FileUtil;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.MyAndroidUtil;
import com.dorvito.util.SortUtils;
import com.dorvito.util.ToastUtil;
import com.dorvito.util.Tool;
import com.dorvito.util.Utils;
import com.dorvito.util.XFileUpload;
import com.dorvito.xmpp.XmppConnection;
import com.dorvito.xmpp.XmppUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;

/**
 * Every method except uploadErrorFile is an instance method reached through getInstance. The class
 * keeps no per-instance fields, so all the state it touches lives in other singletons, static
 * fields or preferences.
 */
public class UserManager {
    /**
     * Holds the one shared instance; it starts null and is filled on the first getInstance call.
     */
    private static UserManager BLCOMM_MANAGER = null;

    private UserManager() {
    }

    /**
     * Creates the instance on first use and returns that same object on every later call.
     */
    public static UserManager getInstance() {
        if (BLCOMM_MANAGER == null) {
            BLCOMM_MANAGER = new UserManager();
        }
        return BLCOMM_MANAGER;
    }

    /**
     * Asks the server whether the given account may use this app, without logging in or storing
     * anything except the account-switch flag. An empty reply, as when the request fails, yields
     * true, so a network problem does not block the caller; otherwise the result follows the
     * reply's AppAllow flag.
     */
    public boolean CheckAppAllow(String username, String pwd) {
        boolean result = true;
        // Reads the resource id saved from an earlier session, or an empty string if none was
        // stored, so this check carries the same resource value that Login_For_Openfire sends.
        String lastLogId = PreferenceUtils.getPrefString(Utils.getContext(), "RESOURCE", "");
        BlJSON jsonJB = new BlJSON();
        jsonJB.addAttribute("account", username);
        jsonJB.addAttribute("password", pwd);
        jsonJB.addAttribute("resource", lastLogId);
        jsonJB.addAttribute("AppName", "HappyHome");

        // The JSON is passed through Uri.encode so that characters such as &, = and + inside the
        // password or account cannot split or alter the form-encoded body.
        String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/user",
                "type=checkAccount&jsonStr=" + Uri.encode(jsonJB.toString()));
        if (TextUtils.isEmpty(s)) {
            result = true;
        } else {
            BlJSON item = new BlJSON(s);
            // AllowChangeUser comes from a substring test on the AllowAPPs text: any value
            // containing Management turns account switching on, and every other string turns it
            // off. Login_For_Openfire repeats the same rule.
            if (item.getString("AllowAPPs").contains("Management")) {
                DorvitoService.AllowChangeUser = true;
            } else {
                DorvitoService.AllowChangeUser = false;
            }
            // The returned boolean is the AppAllow flag as read from the reply; the if and else
            // only copy it into result.
            boolean isAllow = item.getBoolean("AppAllow");
            if (isAllow) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Performs the HTTP account check that serves as login and returns a status word: "false" on
     * an empty reply or a refusal without a lock, "isDelay" when the server asks for a delay and
     * no saved login exists, "locked", "unAllow", "logined" when the server reports the account as
     * already logged in, or "true". Only the "true" path saves credentials, marks isLogin and
     * starts the XMPP login in the background.
     */
    public String Login_For_Openfire(String username, String pwd, String packageName) {
        // Cleared at the start of every attempt, whatever the outcome.
        Const.isOffLining = false;
        String result = "false";
        // The saved resource id, empty when none, is published in DorvitoService.RESOURCE and also
        // sent in the request. This way the server check and the later XMPP login in loginToServer
        // use the same value.
        String lastLogId = PreferenceUtils.getPrefString(Utils.getContext(), "RESOURCE", "");
        DorvitoService.RESOURCE = lastLogId;
        // The version number sent with the request comes from Utils.getDevVersion for this
        // username.
        int version = Utils.getDevVersion(username);
        BlJSON jsonJB = new BlJSON();
        jsonJB.addAttribute("account", username);
        jsonJB.addAttribute("password", pwd);
        jsonJB.addAttribute("resource", lastLogId);
        jsonJB.addAttribute("version", version);
        jsonJB.addAttribute("AppName", "HappyHome");

        // Uses the same checkAccount action as CheckAppAllow with the version added; the reply
        // drives every branch below.
        String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/user",
                "type=checkAccount&jsonStr=" + Uri.encode(jsonJB.toString()));
        if (TextUtils.isEmpty(s)) {
        } else {

            // A bare isDelay reply is not JSON. It is returned to the caller only when the
            // preferences hold no active login; when isLogin is already true, processing continues
            // into the JSON parsing below with that same text.
            if(s.equals("isDelay")){
                boolean isLogin = PreferenceUtils.getPrefBoolean(Utils.getContext(), "isLogin", false);
                if(!isLogin){
                    return s;
                }
            }

            BlJSON item = new BlJSON(s);
            if (item.getBoolean("result")) {
                // Message-sync limits from the server are copied into static Const fields on every
                // successful check, before any lock or permission test.
                Const.leak_msg_time = item.getLong("LeakMsgTime");
                Const.leak_msgid_num = item.getInt("LeakMsgIdNum");
                Const.offline_msg_num = item.getInt("OfflineMsgNum");

                // Same Management substring rule as in CheckAppAllow.
                if (item.getString("AllowAPPs").contains("Management")) {
                    DorvitoService.AllowChangeUser = true;
                } else {
                    DorvitoService.AllowChangeUser = false;
                }
                int ping = item.getInt("ping");
                // A positive ping sets the keep-alive delay to half the ping plus a power of ten
                // that has one digit fewer than the ping text. For ping 500 the text has 3
                // characters, the prefix of 1000000 is 10, and PING_DELAY becomes 250 + 10 = 260.
                // For 4000 it becomes 2000 + 100 = 2100. Zero or a negative value leaves the
                // previous delay in place.
                if (ping > 0) {
                    String m = "1000000".substring(0, item.getString("ping").length() - 1);
                    DorvitoService.PING_DELAY = ping / 2 + Integer.parseInt(m);
                }
                // Lock handling comes first. A locked account has its saved username and password
                // blanked and isLogin set false, so the stored credentials cannot be reused, and a
                // broadcast tells listeners which kind of lock applies.
                if (item.getInt("locked") == 1) {
                    PreferenceUtils.setPrefString(Utils.getContext(), "username",  "");
                    PreferenceUtils.setPrefString(Utils.getContext(), "password",  "");
                    PreferenceUtils.setPrefBoolean(Utils.getContext(), "isLogin", false);
                    String info = item.getStr("Info");
                    Intent intent;
                    // Info equal to long_time_locked selects the long-lock action; a missing Info
                    // or any other text selects the plain lock action.
                    if (info != null && info.equals("long_time_locked")) {
                        intent = new Intent("com.dorvito.action.LOGIN_LONG_TIME_LOCKED");
                    } else {
                        intent = new Intent("com.dorvito.action.LOGIN_LOCKED");
                    }
                    intent.putExtra("PackageName", Utils.getPackegeName());
                    // The package name is passed as the receiver permission, so only receivers
                    // holding a permission of that name get the broadcast; the same name also
                    // travels as the PackageName extra.
                    Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
                    result = "locked";
                } else if (!item.getBoolean("AppAllow")) {
                    PreferenceUtils.setPrefString(Utils.getContext(), "username",  "");
                    PreferenceUtils.setPrefString(Utils.getContext(), "password",  "");
                    PreferenceUtils.setPrefBoolean(Utils.getContext(), "isLogin", false);
                    Intent intent = new Intent("com.dorvito.action.LOGIN_UNALLOW");
                    intent.putExtra("PackageName", Utils.getPackegeName());
                    Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
                    result = "unAllow";
                } else {
                    // When the server reports the account as already logged in, nothing is written
                    // and no XMPP login starts; the caller receives "logined" and decides what to
                    // do.
                    boolean istrue = item.getBoolean("logined");
                    if (istrue) {
                        result = "logined";
                    } else {
                        String lUserName = item.getString("username");
                        // The database is switched only when no user name is in memory yet, as
                        // after a cold start. In that case the second test is true for any
                        // non-empty server name. The database name is set first and the current
                        // handle is closed after it.
                        if (TextUtils.isEmpty(DorvitoService.USER_NAME) && !TextUtils.equals(DorvitoService.USER_NAME, lUserName)) {
                            DBHelper.setDBName(lUserName);
                            DBHelper.getInstance().closeDB();
                        }
                        UserDAO.getInstance().getAllUsernames();

                        // The plain password is kept in Const.PWD; getUserInfoFromServer copies it
                        // into ChangeUser records for account switching.
                        Const.PWD = pwd;
                        // The username returned by the server, not the text the user typed,
                        // becomes the session identity and the stored username preference.
                        DorvitoService.USER_NAME = lUserName;
                        PreferenceUtils.setPrefString(Utils.getContext(), "username", lUserName);
                        PreferenceUtils.setPrefString(Utils.getContext(), "password",  pwd);
                        PreferenceUtils.setPrefBoolean(Utils.getContext(), "isLogin", true);
                        // Sets the check entry through MyAndroidUtil; logout keeps the saved
                        // account entry only while a check preference reads true.
                        MyAndroidUtil.editXml("check", true);
                        result = "true";
                        // Started last, after the preferences are written. It runs on the pool, so
                        // this method returns "true" before the XMPP session exists.
                        loginToServer(lUserName, pwd, lastLogId);
                    }
                }
            }else{
                // When result is false, only a lock is acted on, with the same clearing and
                // broadcasts as above. Any other refusal returns "false" and leaves the stored
                // credentials as they are.
                if (item.getInt("locked") == 1) {
                    PreferenceUtils.setPrefString(Utils.getContext(), "username",  "");
                    PreferenceUtils.setPrefString(Utils.getContext(), "password",  "");
                    PreferenceUtils.setPrefBoolean(Utils.getContext(), "isLogin", false);
                    String info = item.getStr("Info");
                    Intent intent;
                    if (info != null && info.equals("long_time_locked")) {
                        intent = new Intent("com.dorvito.action.LOGIN_LONG_TIME_LOCKED");
                    } else {
                        intent = new Intent("com.dorvito.action.LOGIN_LOCKED");
                    }
                    intent.putExtra("PackageName", Utils.getPackegeName());
                    Utils.getContext().sendBroadcast(intent, Utils.getPackegeName());
                    result = "locked";
                }
            }
        }

        return result;
    }

    /**
     * Logs into the XMPP server on the long pool with the same account, password and resource used
     * for the HTTP check. On success it enables message-id checking and requests offline chats
     * starting from time 0. On failure it only prints a line, and any exception is caught and
     * dropped, so callers get no signal either way.
     */
    private void loginToServer(String username, String pwd, String lastLogId) {
        // A Thread object is handed to the pool as a plain Runnable. Only its run method executes,
        // on a pool thread, and super.run does nothing because no target Runnable was given.
        ThreadManager.getLongPool().execute(new Thread() {
            public void run() {
                super.run();
                try {
                    boolean result = XmppConnection.getInstance().login(username, pwd, lastLogId);
                    if (result) {
                        System.out.println("*****************成功登录到服务器*************************");
                        Const.openCheckMsgID = true;
                        ChatManager.getInstance().getOffLineChats(0L);

                    } else {
                        System.out.println("*****************登录服务器失败*************************");
                    }
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Alternative login through the XMPP command channel instead of HTTP. It returns the server's
     * result flag and stores the returned username and password on success. On failure, including
     * when no reply arrives, it shows a wrong-credentials toast.
     */
    public boolean Login_For_Not_Openfire(String username, String pwd, String packageName) {
        boolean result = false;

        BlCommObj blCommObj = new BlCommObj();
        // Any + in the identifier makes it be sent as a mobile number; everything else is sent as
        // a username.
        if (username.contains("+")) {
            blCommObj.addAttribute("mobile", username);
        } else {
            blCommObj.addAttribute("username", username);
        }
        blCommObj.addAttribute("password", pwd);
        blCommObj.addAttribute("PackageName", packageName);
        BlJSON item = XmppUtil.getBlComm("BLCOMM_GET_USER_LOGIN_NOT_OPENFIRE", blCommObj.toString());
        String UserName = "";
        // isLogin is written from the reply whenever one arrives, so a refused login also clears
        // it. With no reply the preference is left untouched and result stays false.
        if (item != null) {
            UserName = item.getString("username");
            result = item.getBoolean("result");
            PreferenceUtils.setPrefBoolean(Utils.getContext(), "isLogin", result);
        }

        if (result) {
            DorvitoService.USER_NAME = UserName;
            Const.PWD = pwd;
            PreferenceUtils.setPrefString(Utils.getContext(), "username", UserName);
            PreferenceUtils.setPrefString(Utils.getContext(), "password",  pwd);
            PreferenceUtils.setPrefBoolean(Utils.getContext(), "isLogin", result);
        } else {
            Tool.initToast(Utils.getContext(), "用户名或密码错误！");
        }

        return result;
    }

    /**
     * Sends a new password for the current DorvitoService.USER_NAME and returns the server's
     * result flag; an empty reply returns false. Nothing is stored locally, so Const.PWD and the
     * saved password preference keep their old values.
     */
    public boolean changePwd(String pwd) {
        boolean result = false;
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("password", pwd);
        blCommObj.addAttribute("username", DorvitoService.USER_NAME);
        // Unlike the login calls, the JSON text is placed in the body without Uri.encode.
        String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/user",
                "type=set&jsonStr=" + blCommObj.toString());
        if (TextUtils.isEmpty(s)) {
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                result = item.getBoolean("result");
            }
        }

        return result;
    }

    /**
     * Registers a new account from the given profile. It returns the server's result text, "false"
     * when the reply is empty, or "limited" when the server refuses with the limited flag set. On
     * success the new username becomes the session user and the profile is saved locally, but no
     * password or isLogin preference is written.
     */
    public String regUser(Context ctx, User user, String password, String channel) {
        String result = "";
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("password", password);
        // The body is not URL-encoded, so + in the mobile is replaced by %2B by hand; in form
        // decoding a bare + would arrive as a space.
        blCommObj.addAttribute("mobile", user.mobile.replace("+", "%2B"));
        blCommObj.addAttribute("name", user.name);
        blCommObj.addAttribute("sex", user.sex);
        blCommObj.addAttribute("born", user.born);
        blCommObj.addAttribute("city", user.city);
        blCommObj.addAttribute("email", user.email);
        blCommObj.addAttribute("marital", user.marital);
        blCommObj.addAttribute("height", user.height);
        blCommObj.addAttribute("weight", user.weight);
        blCommObj.addAttribute("constellation", user.constellation);
        blCommObj.addAttribute("intro", user.intro);
        blCommObj.addAttribute("nation", user.nation);
        blCommObj.addAttribute("origin", user.origin);
        blCommObj.addAttribute("avatar", user.avatar);
        blCommObj.addAttribute("shape", user.shape);
        blCommObj.addAttribute("character", user.character);
        blCommObj.addAttribute("sport", user.sport);
        blCommObj.addAttribute("education", user.education);
        blCommObj.addAttribute("profession", user.profession);
        blCommObj.addAttribute("house", user.house);
        blCommObj.addAttribute("car", user.car);
        blCommObj.addAttribute("isSmoke", user.isSmoke);
        blCommObj.addAttribute("isDrink", user.isDrink);
        blCommObj.addAttribute("howMarital", user.howMarital);
        blCommObj.addAttribute("isChildren", user.isChildren);
        blCommObj.addAttribute("wantChildren", user.wantChildren);
        blCommObj.addAttribute("salary", user.salary);
        blCommObj.addAttribute("movie", user.movie);
        blCommObj.addAttribute("music", user.music);
        blCommObj.addAttribute("houseword", user.houseword);
        blCommObj.addAttribute("pet", user.pet);
        blCommObj.addAttribute("temper", user.temper);
        blCommObj.addAttribute("id_card_num", user.id_card_num);
        blCommObj.addAttribute("call_time", user.call_time);
        // The channel argument travels under the key plate.
        blCommObj.addAttribute("plate", channel);
        String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/user",
                "type=set&jsonStr=" + blCommObj.toString());
        if (TextUtils.isEmpty(s)) {
            result = "false";
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                result = item.getString("result");
                if (item.getBoolean("result")) {
                    String username = item.getString("username");
                    // user.mobile must contain a hyphen; the text between the first and second
                    // hyphen is saved as loginId. For +1-555-0100 the split gives +1, 555 and
                    // 0100, so loginId becomes 555. Without any hyphen, the index 1 throws
                    // ArrayIndexOutOfBoundsException.
                    String loginId = user.mobile.split("-")[1];
                    PreferenceUtils.setPrefString(BolaawApplication.getContext(), "loginId", loginId);
                    // The session user and the database name are switched to the new username
                    // before the save, so the profile row is written under the new account.
                    DorvitoService.USER_NAME = username;
                    DBHelper.setDBName(DorvitoService.USER_NAME);
                    user.username = username;
                    UserDAO.getInstance().save(user,"UserManager.jave[regUser]");
                    return result;
                } else {
                    // A refusal with limited set is reported as "limited" instead of the server's
                    // result text.
                    if (item.getBoolean("limited")) {
                        return "limited";
                    }
                }
            }
        }

        return result;
    }

    /**
     * Uploads the editable profile fields and, on a true result, stores the server's edit_time in
     * the User and updates the local row. Returns true only in that case. An empty reply or a
     * false result returns false and leaves the database untouched.
     */
    public boolean submitUserInfoToServer(User user) {
        boolean result = false;

        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", user.username);
        // mobile is left out entirely when null, while the Handler overload sends the key with a
        // null value.
        if (user.mobile != null) blCommObj.addAttribute("mobile", user.mobile.replace("+", "%2B"));
        blCommObj.addAttribute("name", user.name);
        // The key frist_name is also used when profiles are read back below, so a rename must
        // change both directions together.
        blCommObj.addAttribute("frist_name", user.first_name);
        blCommObj.addAttribute("last_name", user.last_name);
        blCommObj.addAttribute("address", user.address);
        blCommObj.addAttribute("sex", user.sex);
        // A birth date that is empty or still shows the picker's placeholder text is turned into
        // null before sending. This also changes the caller's User object.
        if ("请选择".equals(user.born) || "".equals(user.born)) {
            user.born = null;
        }
        blCommObj.addAttribute("born", user.born);
        blCommObj.addAttribute("city", user.city);
        blCommObj.addAttribute("marital", user.marital);
        blCommObj.addAttribute("height", user.height);
        blCommObj.addAttribute("weight", user.weight);
        blCommObj.addAttribute("constellation", user.constellation);
        blCommObj.addAttribute("nation", user.nation);
        blCommObj.addAttribute("origin", user.origin);
        blCommObj.addAttribute("intro", user.intro);
        blCommObj.addAttribute("email", user.email);
        blCommObj.addAttribute("avatar", user.avatar);
        blCommObj.addAttribute("salary", user.salary);
        blCommObj.addAttribute("education", user.education);
        blCommObj.addAttribute("profession", user.profession);
        blCommObj.addAttribute("house", user.house);
        blCommObj.addAttribute("car", user.car);
        blCommObj.addAttribute("isSmoke", user.isSmoke);
        blCommObj.addAttribute("isDrink", user.isDrink);
        blCommObj.addAttribute("howMarital", user.howMarital);
        blCommObj.addAttribute("isChildren", user.isChildren);
        blCommObj.addAttribute("wantChildren", user.wantChildren);
        blCommObj.addAttribute("goal", user.goal);
        blCommObj.addAttribute("character", user.character);
        blCommObj.addAttribute("country", user.country);
        blCommObj.addAttribute("shape", user.shape);
        blCommObj.addAttribute("sport", user.sport);
        blCommObj.addAttribute("born_address", user.born_address);
        blCommObj.addAttribute("whatdo", user.whatdo);
        blCommObj.addAttribute("movie", user.movie);
        blCommObj.addAttribute("music", user.music);
        blCommObj.addAttribute("id_card_num", user.id_card_num);
        blCommObj.addAttribute("houseword", user.houseword);
        blCommObj.addAttribute("pet", user.pet);
        blCommObj.addAttribute("temper", user.temper);
        blCommObj.addAttribute("locked", user.locked);
        blCommObj.addAttribute("closeInfo", user.closeInfo);
        String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/user",
                "type=set&jsonStr=" + blCommObj.toString());
        if (TextUtils.isEmpty(s)) {
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                if (item.getBoolean("result")) {
                    // edit_time comes from the server reply, so the local row records the server's
                    // time for this edit, not the device clock.
                    user.edit_time = item.getString("edit_time");
                    UserDAO.getInstance().updateUser(user,"UserManager.jave[submitUserInfoToServer]");
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Handler overload of the profile upload, reporting by what codes: 0 for an empty reply, 1
     * when the server accepted and the local row was updated, and 2 when the server refused. It
     * sends fewer fields than the boolean overload: first_name, last_name and address are not
     * included.
     */
    public void submitUserInfoToServer(User user, final Handler mHandler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", user.username);
        blCommObj.addAttribute("mobile", user.mobile == null ? null : user.mobile.replace("+", "%2B"));
        blCommObj.addAttribute("name", user.name);
        blCommObj.addAttribute("sex", user.sex);
        // Same placeholder-to-null rule as in the boolean overload.
        if ("请选择".equals(user.born) || "".equals(user.born)) {
            user.born = null;
        }
        blCommObj.addAttribute("born", user.born);
        blCommObj.addAttribute("city", user.city);
        blCommObj.addAttribute("marital", user.marital);
        blCommObj.addAttribute("height", user.height);
        blCommObj.addAttribute("weight", user.weight);
        blCommObj.addAttribute("constellation", user.constellation);
        blCommObj.addAttribute("nation", user.nation);
        blCommObj.addAttribute("origin", user.origin);
        blCommObj.addAttribute("intro", user.intro);
        blCommObj.addAttribute("email", user.email);
        blCommObj.addAttribute("avatar", user.avatar);
        blCommObj.addAttribute("salary", user.salary);
        blCommObj.addAttribute("education", user.education);
        blCommObj.addAttribute("profession", user.profession);
        blCommObj.addAttribute("house", user.house);
        blCommObj.addAttribute("car", user.car);
        blCommObj.addAttribute("isSmoke", user.isSmoke);
        blCommObj.addAttribute("isDrink", user.isDrink);
        blCommObj.addAttribute("howMarital", user.howMarital);
        blCommObj.addAttribute("isChildren", user.isChildren);
        blCommObj.addAttribute("wantChildren", user.wantChildren);
        blCommObj.addAttribute("goal", user.goal);
        blCommObj.addAttribute("character", user.character);
        blCommObj.addAttribute("country", user.country);
        blCommObj.addAttribute("shape", user.shape);
        blCommObj.addAttribute("sport", user.sport);
        blCommObj.addAttribute("born_address", user.born_address);
        blCommObj.addAttribute("whatdo", user.whatdo);
        blCommObj.addAttribute("movie", user.movie);
        blCommObj.addAttribute("music", user.music);
        blCommObj.addAttribute("id_card_num", user.id_card_num);
        blCommObj.addAttribute("houseword", user.houseword);
        blCommObj.addAttribute("pet", user.pet);
        blCommObj.addAttribute("temper", user.temper);
        blCommObj.addAttribute("locked", user.locked);
        blCommObj.addAttribute("closeInfo", user.closeInfo);
        String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/user",
                "type=set&jsonStr=" + blCommObj.toString());
        if (TextUtils.isEmpty(s)) {
            mHandler.sendEmptyMessage(0);
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                if (item.getBoolean("result")) {
                    user.edit_time = item.getString("edit_time");
                    UserDAO.getInstance().updateUser(user,"submitUserInfoToServer");
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        }

    }

    /**
     * Shortcut that uploads the avatar for the current session user.
     */
    public void submitAvatarToServer(ByteArrayOutputStream baos, String imgpath, final Handler mHandler) {
        submitAvatarToServer(DorvitoService.USER_NAME, baos, imgpath, mHandler);
    }

    /**
     * Uploads avatar bytes over the XMPP command channel and reports 0 on success, 1 on refusal
     * and 2 when no reply arrives. These codes differ from the profile upload's, so the receiving
     * Handler must follow this mapping.
     */
    public void submitAvatarToServer(String username, ByteArrayOutputStream baos, String imgpath, final Handler mHandler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);
        // The local disk path is converted by ImageUtils.disk2File before sending, and the bytes
        // are turned into text by FileUtil.bytestoString so they fit in the command string.
        imgpath = ImageUtils.disk2File(imgpath);
        blCommObj.addAttribute("filePath", imgpath);
        String fileString = FileUtil.bytestoString(baos);
        blCommObj.addAttribute("fileString", fileString);
        BlJSON item = XmppUtil.setBlComm("BLCOMM_SET_FILE_SAVE_FILE", blCommObj.toString());
        if (item != null) {
            if (item.getBoolean("result")) {
                mHandler.sendEmptyMessage(0);
            } else {
                mHandler.sendEmptyMessage(1);
            }
        } else {
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Uploads a recording file over HTTP. It sends code 3 for an empty reply, 1 with the relative
     * path in obj on success, and 2 on refusal.
     */
    public void submitRecToServer(String imgpath, final Handler mHandler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", DorvitoService.USER_NAME);
        // Keeps only the part of imgpath after the recording root. With a root of /rec/ and a path
        // /data/rec/a.amr, the result is a.amr. If the root does not occur, indexOf gives -1 and
        // the cut starts at the root's length minus one.
        String filepath = imgpath.substring(imgpath.indexOf(ImageUtils.getRecPath()) + ImageUtils.getRecPath().length());
        blCommObj.addAttribute("filePath", filepath);
        // The file contents travel as a Base64 string read from imgpath.
        blCommObj.addAttribute("fileString", FileUtil.getBase64StringFromFile(imgpath));
        String ss = blCommObj.toString();
        // The body is not URL-encoded as a whole; only / and +, both part of the Base64 alphabet,
        // are escaped by hand so they survive form decoding.
        String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/file",
                "type=saveFile&jsonStr=" + ss.replace("/", "%2F").replace("+", "%2B"));
        if (TextUtils.isEmpty(s)) {
            mHandler.sendEmptyMessage(3);
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                if (item.getBoolean("result")) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    // obj carries the relative path computed above, so the receiver knows where
                    // the server stored the file.
                    msg.obj = filepath;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        }
    }

    /**
     * Sends a changed title and text for an existing photo. It reports 0 on success and 1 on
     * refusal; no message is sent when the reply is empty.
     */
    public void updateGalleryToServer(Gallery mGallery, final Handler mHandler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("photo_id", mGallery.photo_id);
        blCommObj.addAttribute("content", mGallery.content);
        blCommObj.addAttribute("title", mGallery.title);
        String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/file",
                "type=editPhotoContent&jsonStr=" + blCommObj.toString());
        if (TextUtils.isEmpty(s)) {
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                if (item.getBoolean("result")) {
                    mHandler.sendEmptyMessage(0);
                } else {
                    mHandler.sendEmptyMessage(1);
                }
            }
        }
    }

    /**
     * Uploads a gallery photo from a Bitmap over the command channel. Success sends what 0 with
     * the server's photo_id as obj, refusal sends 1, and no reply sends 2.
     */
    public void submitGalleryToServer(Bitmap bitmap, Gallery gallery, final Handler mHandler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", DorvitoService.USER_NAME);
        String imgpath = gallery.filePath;
        imgpath = ImageUtils.disk2File(imgpath);
        blCommObj.addAttribute("filePath", imgpath);
        blCommObj.addAttribute("photo_id", gallery.photo_id);
        blCommObj.addAttribute("content", gallery.content);
        blCommObj.addAttribute("title", gallery.title);
        blCommObj.addAttribute("time", gallery.time);
        // The bitmap is encoded by FileUtil.bitmaptoString with 100 as the quality argument.
        blCommObj.addAttribute("fileString", FileUtil.bitmaptoString(bitmap, 100));
        BlJSON item = XmppUtil.setBlComm("BLCOMM_SET_FILE_SAVE_FILE", blCommObj.toString());
        if (item != null) {
            if (item.getBoolean("result")) {
                String photo_id = item.getString("photo_id");
                Message msg = mHandler.obtainMessage(0, photo_id);
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(1);
            }
        } else {
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Same upload and codes as the Bitmap overload, but the bytes are already encoded and
     * gallery.filePath is sent as given, without the disk2File conversion.
     */
    public void submitGalleryToServer(ByteArrayOutputStream baos, Gallery gallery, final Handler mHandler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", DorvitoService.USER_NAME);
        blCommObj.addAttribute("filePath", gallery.filePath);
        blCommObj.addAttribute("photo_id", gallery.photo_id);
        blCommObj.addAttribute("content", gallery.content);
        blCommObj.addAttribute("title", gallery.title);
        blCommObj.addAttribute("time", gallery.time);
        blCommObj.addAttribute("fileString", FileUtil.bytestoString(baos));
        BlJSON item = XmppUtil.setBlComm("BLCOMM_SET_FILE_SAVE_FILE", blCommObj.toString());
        if (item != null) {
            if (item.getBoolean("result")) {
                String photo_id = item.getString("photo_id");
                Message msg = mHandler.obtainMessage(0, photo_id);
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendEmptyMessage(1);
            }
        } else {
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Fetches a file record for the session user and returns the parsed reply. filePath is
     * appended to the query as given, and an empty reply is parsed without a check.
     */
    public BlJSON getAvatarFromServer(String filePath) {
        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/file",
                "type=getFile&username=" + DorvitoService.USER_NAME + "&filePath=" + filePath);
        BlJSON item = new BlJSON(s);
        return item;
    }

    public void getAllGroupFromServer(Handler mHandler) {
        //查询服务器
        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/group",
                "type=getAllGroup");

        // Sends what 12 on an empty reply and what 10 with an ArrayList of Room as obj when groups
        // exist. When the reply names no groups, no message is sent at all.
        if (TextUtils.isEmpty(s)) {
            mHandler.sendEmptyMessage(12);
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                // Ids and names arrive as parallel strings joined by Const.MARK. An empty field
                // splits to a single empty string, which the check below treats as no groups.
                // groupNames must have at least as many entries as groupIDs.
                String[] groupIDs = item.getString("groupIDs").split(Const.MARK);
                String[] groupNames = item.getString("groupNames").split(Const.MARK);
                ArrayList<Room> roomlist = new ArrayList<Room>();
                if (groupIDs.length > 0 && !TextUtils.isEmpty(groupIDs[0])) {
                    //查询本地
                    UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
                    for (int i = 0; i < groupIDs.length; i++) {
                        Room room = new Room();
                        // Integer.valueOf throws NumberFormatException for a non-numeric id, which
                        // ends this method without sending any message.
                        room.roomid = Integer.valueOf(groupIDs[i]);
                        room.naturalName = groupNames[i];
                        roomlist.add(room);
                    }

                    Message msg = Message.obtain();
                    msg.what = 10;
                    msg.obj = roomlist;
                    mHandler.sendMessage(msg);
                    return;
                }
            }
        }
    }


    /**
     * Background sync of one room's member list into MemberDAO. Local usernames the server no
     * longer lists are deleted first, then each server entry is saved with its permission flags.
     * Nothing is reported to callers, and a refusal or empty reply changes nothing.
     */
    public void getRoomMembersFromServer(final String roomName) {
        ThreadManager.getLongPool().execute(new Runnable() {
            public void run() {
                String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/chat",
                        "type=getRoomMembers&roomName=" + roomName);
                if (TextUtils.isEmpty(s)) {

                } else {
                    BlJSON item = new BlJSON(s);
                    if (item != null && item.getBoolean("result")) {

                        // All thirteen fields are parallel lists joined by Const.MARK. Entry i of
                        // each list belongs to the same member, so every list must be at least as
                        // long as usernames.
                        String[] roomNmaes = item.getString("roomNames").split(Const.MARK);
                        String[] String_usernames = item.getString("usernames").split(Const.MARK);
                        String[] nicknames = item.getString("nicknames").split(Const.MARK);
                        String[] String_avatars = item.getString("avatars").split(Const.MARK);
                        String[] can_chats = item.getString("can_chats").split(Const.MARK);
                        String[] send_videos = item.getString("send_videos").split(Const.MARK);
                        String[] hide_in_members = item.getString("hide_in_members").split(Const.MARK);
                        String[] can_see_infos = item.getString("can_see_infos").split(Const.MARK);
                        String[] close_infos = item.getString("close_infos").split(Const.MARK);
                        String[] can_see_abos = item.getString("can_see_abos").split(Const.MARK);
                        String[] close_abos = item.getString("close_abos").split(Const.MARK);
                        String[] share_storys = item.getString("share_storys").split(Const.MARK);
                        String[] String_create_times = item.getString("create_times").split(Const.MARK);

                        if (String_usernames.length > 0) {
                            List<String> list = MemberDAO.getInstance().getAllMemberUsernames(roomName);
                            // Utils.getDeletedID compares the local usernames with the server
                            // list; each name it returns is removed from this room before the new
                            // data is saved.
                            List<String> dels = Utils.getDeletedID(list, String_usernames);
                            for (String del_usernames : dels) {
                                MemberDAO.getInstance().deleteMemberForUsername(roomName, del_usernames);
                            }
                            // An empty usernames field splits to one empty string. The deletion
                            // step has already run against it, and the method stops before
                            // building any members.
                            if (TextUtils.isEmpty(String_usernames[0])) {
                                return;
                            }
                            for (int i = 0; i < String_usernames.length; i++) {
                                Member member = new Member();
                                member.roomName = roomNmaes[i];
                                member.username = String_usernames[i];
                                member.nickname = nicknames[i];
                                member.avatar = String_avatars[i];
                                // Every flag is parsed with Integer.parseInt. A non-numeric value
                                // throws inside the pool task and ends the sync part-way, after
                                // the earlier members were saved.
                                member.can_chat = Integer.parseInt(can_chats[i]);
                                member.send_video = Integer.parseInt(send_videos[i]);
                                member.hide_in_member = Integer.parseInt(hide_in_members[i]);
                                member.can_see_info = Integer.parseInt(can_see_infos[i]);
                                member.close_info = Integer.parseInt(close_infos[i]);
                                member.can_see_abo = Integer.parseInt(can_see_abos[i]);
                                member.close_abo = Integer.parseInt(close_abos[i]);
                                member.share_story = Integer.parseInt(share_storys[i]);
                                member.create_time = String_create_times[i];
                                MemberDAO.getInstance().saveMember(member);
                            }
                        }
                        return;
                    }
                }
            }
        });

    }

    /**
     * Synchronous version of the member sync that reports through the Handler. It sends what 2
     * after a sync, including when the room is empty, and what 3 when the server's result is
     * false. An empty reply sends nothing.
     */
    public void getRoomMembersFromServer(final String roomName, Handler mhHandler) {
        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/chat",
                "type=getRoomMembers&roomName=" + roomName);

        if (TextUtils.isEmpty(s)) {

        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                if (item.getBoolean("result")) {
                    String[] roomNmaes = item.getString("roomNames").split(Const.MARK);
                    String[] String_usernames = item.getString("usernames").split(Const.MARK);
                    String[] nicknames = item.getString("nicknames").split(Const.MARK);
                    String[] String_avatars = item.getString("avatars").split(Const.MARK);
                    String[] can_chats = item.getString("can_chats").split(Const.MARK);
                    String[] send_videos = item.getString("send_videos").split(Const.MARK);
                    String[] hide_in_members = item.getString("hide_in_members").split(Const.MARK);
                    String[] can_see_infos = item.getString("can_see_infos").split(Const.MARK);
                    String[] close_infos = item.getString("close_infos").split(Const.MARK);
                    String[] can_see_abos = item.getString("can_see_abos").split(Const.MARK);
                    String[] close_abos = item.getString("close_abos").split(Const.MARK);
                    String[] share_storys = item.getString("share_storys").split(Const.MARK);
                    String[] String_create_times = item.getString("create_times").split(Const.MARK);

                    if (String_usernames.length > 0) {
                        List<String> list = MemberDAO.getInstance().getAllMemberUsernames(roomName);
                        List<String> dels = Utils.getDeletedID(list, String_usernames);
                        for (String del_usernames : dels) {
                            MemberDAO.getInstance().deleteMemberForUsername(roomName, del_usernames);
                        }
                        // The loop also checks that the first username is non-empty, so an empty
                        // list skips saving but still reaches the what 2 message.
                        for (int i = 0; i < String_usernames.length && !TextUtils.isEmpty(String_usernames[0]); i++) {
                            Member member = new Member();
                            member.roomName = roomNmaes[i];
                            member.username = String_usernames[i];
                            member.nickname = nicknames[i];
                            member.avatar = String_avatars[i];
                            member.can_chat = Integer.parseInt(can_chats[i]);
                            member.send_video = Integer.parseInt(send_videos[i]);
                            member.hide_in_member = Integer.parseInt(hide_in_members[i]);
                            member.can_see_info = Integer.parseInt(can_see_infos[i]);
                            member.close_info = Integer.parseInt(close_infos[i]);
                            member.can_see_abo = Integer.parseInt(can_see_abos[i]);
                            member.close_abo = Integer.parseInt(close_abos[i]);
                            member.share_story = Integer.parseInt(share_storys[i]);
                            member.create_time = String_create_times[i];
                            MemberDAO.getInstance().saveMember(member);
                        }
                        Message msg = Message.obtain();
                        msg.what = 2;
                        mhHandler.sendMessage(msg);
                        return;
                    }
                } else {
                    mhHandler.sendEmptyMessage(3);
                }
            }
        }
    }


    /**
     * Reads the usernames in a group. It sends 0 for an empty reply, 2 with an ArrayList of
     * usernames when members exist, and 3 when result is not "true". A true result with no members
     * sends nothing.
     */
    public void getGroupFromServer(String group_id, Handler mhHandler) {
        System.out.println("***************开始去拿成员数据********************");
        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/group",
                "type=getGroupMembers&group_id=" + group_id);

        if (TextUtils.isEmpty(s)) {
            mhHandler.sendEmptyMessage(0);
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                // Here result is compared as the text "true" instead of being read with
                // getBoolean.
                if (item.getString("result").equals("true")) {
                    System.out.println("***************拿到成员数据********************");
                    String[] usernames = item.getString("usernames").split(Const.MARK);
                    ArrayList<String> roomlist = new ArrayList<String>();
                    if (usernames.length > 0 && !TextUtils.isEmpty(usernames[0])) {
                        for (int i = 0; i < usernames.length; i++) {
                            roomlist.add(usernames[i]);
                        }

                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = roomlist;
                        mhHandler.sendMessage(msg);
                        return;
                    }
                } else {
                    mhHandler.sendEmptyMessage(3);
                }
            }

        }
    }


    /**
     * Asks for one room's members by room id. On a true result it sends what 0 with the raw
     * Const.MARK-joined usernames string as obj, leaving the splitting to the receiver. No message
     * is sent otherwise.
     */
    public void getGroupMenFromServer(String roomId, final Handler mhHandler) {
        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/chat",
                "type=getRoomMember&roomID=" + roomId);
        if (TextUtils.isEmpty(s)) {

        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                if (item.getBoolean("result")) {
                    Message message = Message.obtain();
                    message.what = 0;
                    message.obj = item.getString("usernames");
                    mhHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Synchronous profile fetch that starts from the local row, or from a blank User if there is
     * none. If any of the intro, goal or whatdo preferences is set, that object is returned with
     * no request, whatever username was asked for. Otherwise the server reply overwrites the
     * fields, the row is saved, chat nicknames are updated and EventBus posts follow.
     */
    public User getUserInfoFromServer0(String username) {
        User user = UserDAO.getInstance().findByUsername(username);

        if (user == null) {
            user = new User();
        }


        String intro = PreferenceUtils.getPrefString(Utils.getContext(), "intro", null);
        String goal = PreferenceUtils.getPrefString(Utils.getContext(), "goal", null);
        String whatdo = PreferenceUtils.getPrefString(Utils.getContext(), "whatdo", null);

        // These preference keys are checked for presence only; a stored empty string still counts
        // as set.
        if (intro != null || goal != null || whatdo != null) {
            return user;
        }

        String user_name = username;
        // The username goes into a GET query, so + is replaced by %2B to keep it from arriving as
        // a space.
        if (username.contains("+")) {
            user_name = username.replace("+", "%2B");
        }
        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user",
                "type=UserInfo&username=" + user_name);
        if (TextUtils.isEmpty(s)) {
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {

                // The field list and keys match getUserInfoFromServer, getUserFromLocalOrServer
                // and pushUserInfoFromServer, so a new profile field has to be added to all four.
                user.centerid = item.getInt("centerid");
                user.groupid = item.getInt("groupid");
                user.insideid = item.getInt("insideid");
                user.name = item.getString("name");
                user.first_name = item.getString("frist_name");
                user.last_name = item.getString("last_name");
                user.username = item.getString("username");
                user.sex = item.getInt("sex");
                user.born = item.getString("born");
                user.city = item.getInt("city");
                user.avatar = item.getString("avatar");
                user.intro = item.getString("intro");
                user.mobile = item.getString("mobile");
                user.email = item.getString("email");
                user.roleid = item.getInt("roleid");
                user.address = item.getInt("address");
                user.height = item.getInt("height");
                user.weight = item.getInt("weight");
                user.constellation = item.getInt("constellation");
                user.nation = item.getInt("nation");
                user.origin = item.getInt("origin");
                user.marital = item.getInt("marital");
                user.level = item.getInt("level");
                user.salary = item.getInt("salary");
                user.education = item.getInt("education");
                user.profession = item.getInt("profession");
                user.house = item.getInt("house");
                user.car = item.getInt("car");
                user.isSmoke = item.getInt("isSmoke");
                user.isDrink = item.getInt("isDrink");
                user.howMarital = item.getInt("howMarital");
                user.isChildren = item.getInt("isChildren");
                user.wantChildren = item.getInt("wantChildren");
                user.happyValue = item.getString("happyValue");
                user.viptime = item.getString("viptime");
                user.goal = item.getString("goal");
                user.character = item.getInt("character");
                user.country = item.getInt("country");
                user.shape = item.getInt("shape");
                user.sport = item.getInt("sport");
                user.born_address = item.getInt("born_address");
                user.whatdo = item.getString("whatdo");

                user.movie = item.getString("movie");
                user.music = item.getString("music");
                user.id_card_num = item.getString("id_card_num");
                user.houseword = item.getInt("houseword");
                user.pet = item.getInt("pet");
                user.temper = item.getInt("temper");
                user.locked = item.getInt("locked");

                user.closeInfo = item.getInt("closeInfo");
                user.score = item.getInt("score");
                // Because the object started as the local row, it still carries local values for
                // fields not read here, such as edit_time, when it is saved.
                UserDAO.getInstance().save(user,"UserManager.jave[getUserInfoFromServer]");
                // 更新聊天状态栏的昵称
                ChatMsgDAO.getInstance().updateNickname(user.username, user.name);
                // A "locked" string event is posted only for the session user's own profile, and
                // for any non-zero locked value. DorvitoService.USER_NAME must be non-null here,
                // so this runs while logged in.
                if (DorvitoService.USER_NAME.equals(user.username) && user.locked != 0) {
                    EventBus.getDefault().post("locked");
                }
                // Every parsed reply posts ACTION_UPDATE_USERINFO with no data attached.
                Event event = new Event();
                event.action = Const.ACTION_UPDATE_USERINFO;
                EventBus.getDefault().post(event);
            }
        }

        return user;
    }

    /**
     * Starts a background fetch only when the user has no local row; an existing row is kept as it
     * is, however old.
     */
    public void getUserFromSevIfNo (String username){
        User user = UserDAO.getInstance().findByUsername(username);
        if(user==null){
            getUserInfoFromServer (username,"UserManager[getUserFromSevIfNo]");
        }
    }

    /**
     * Background profile fetch for any user. A null username is ignored, and the session user's
     * own profile is skipped when an intro, goal or whatdo preference is set. The reply replaces
     * the local row with a fresh User, and listeners receive ACTION_UPDATE_USERINFO with the raw
     * reply text as data.
     */
    public void getUserInfoFromServer(final String username,final String from) {
        if (username==null) {
            return;
        }
        String intro = PreferenceUtils.getPrefString(Utils.getContext(), "intro", null);
        String goal = PreferenceUtils.getPrefString(Utils.getContext(), "goal", null);
        String whatdo = PreferenceUtils.getPrefString(Utils.getContext(), "whatdo", null);

        // Unlike getUserInfoFromServer0, the preference shortcut applies only to the session user;
        // other usernames are always fetched. USER_NAME must be non-null at this point.
        if(DorvitoService.USER_NAME.equals(username) && (intro != null || goal != null || whatdo != null)) {
            return;
        }

        // The request and all database writes run on the long pool; exceptions there are printed
        // and dropped.
        ThreadManager.getLongPool().execute(new Thread(){
            public void run() {
                super.run();
                try {
                    String user_name = username;
                    if (username.contains("+")) {
                        user_name = username.replace("+", "%2B");
                    }
                    String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user",
                            "type=UserInfo&username=" + user_name);
                    if (TextUtils.isEmpty(s)) {
                    } else {
                        BlJSON item = new BlJSON(s);
                        if (item != null) {
                            // A fresh User is filled from the reply, so fields the reply does not
                            // carry, such as edit_time, keep the User defaults in the saved
                            // object.
                            User user = new User();
                            user.centerid = item.getInt("centerid");
                            user.groupid = item.getInt("groupid");
                            user.insideid = item.getInt("insideid");
                            user.name = item.getString("name");
                            user.first_name = item.getString("frist_name");
                            user.last_name = item.getString("last_name");
                            user.username = item.getString("username");
                            user.sex = item.getInt("sex");
                            user.born = item.getString("born");
                            user.city = item.getInt("city");
                            user.avatar = item.getString("avatar");
                            user.intro = item.getString("intro");
                            user.mobile = item.getString("mobile");
                            user.email = item.getString("email");
                            user.roleid = item.getInt("roleid");
                            user.address = item.getInt("address");
                            user.height = item.getInt("height");
                            user.weight = item.getInt("weight");
                            user.constellation = item.getInt("constellation");
                            user.nation = item.getInt("nation");
                            user.origin = item.getInt("origin");
                            user.marital = item.getInt("marital");
                            user.level = item.getInt("level");
                            user.salary = item.getInt("salary");
                            user.education = item.getInt("education");
                            user.profession = item.getInt("profession");
                            user.house = item.getInt("house");
                            user.car = item.getInt("car");
                            user.isSmoke = item.getInt("isSmoke");
                            user.isDrink = item.getInt("isDrink");
                            user.howMarital = item.getInt("howMarital");
                            user.isChildren = item.getInt("isChildren");
                            user.wantChildren = item.getInt("wantChildren");
                            user.happyValue = item.getString("happyValue");
                            user.viptime = item.getString("viptime");
                            user.goal = item.getString("goal");
                            user.character = item.getInt("character");
                            user.country = item.getInt("country");
                            user.shape = item.getInt("shape");
                            user.sport = item.getInt("sport");
                            user.born_address = item.getInt("born_address");
                            user.whatdo = item.getString("whatdo");

                            user.movie = item.getString("movie");
                            user.music = item.getString("music");
                            user.id_card_num = item.getString("id_card_num");
                            user.houseword = item.getInt("houseword");
                            user.pet = item.getInt("pet");
                            user.temper = item.getInt("temper");
                            user.locked = item.getInt("locked");

                            user.closeInfo = item.getInt("closeInfo");
                            user.score = item.getInt("score");
                            UserDAO.getInstance().save(user,"UserManager.jave[getUserInfoFromServer]");
                            // When account switching is allowed, as set during login, fetching the
                            // session user's own profile also records a ChangeUser entry. It holds
                            // the in-memory password, the current avatar and nickname, and the
                            // current time as addTime.
                            if(DorvitoService.AllowChangeUser){
                                if(DorvitoService.USER_NAME.equals(user.username)){
                                    ChangeUser changeUser=new ChangeUser();
                                    changeUser.username=DorvitoService.USER_NAME;
                                    changeUser.pwd=Const.PWD;
                                    changeUser.avatar=user.avatar;
                                    changeUser.nickname=user.name;
                                    changeUser.addTime=System.currentTimeMillis();
                                    ChangeUserDao.getInstance().add(changeUser);
                                }
                            }
                            // 更新聊天状态栏的昵称
                            ChatMsgDAO.getInstance().updateNickname(user.username, user.name);
                            if (DorvitoService.USER_NAME.equals(user.username) && user.locked != 0) {
                                EventBus.getDefault().post("locked");
                            }
                            Event event = new Event();
                            event.action = Const.ACTION_UPDATE_USERINFO;
                            // data carries the raw reply text, so listeners can read fields
                            // without a second request.
                            event.data = s;
                            EventBus.getDefault().post(event);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Returns the local row without any request when one exists. Otherwise it fetches
     * synchronously, then saves and returns the new User; with an empty reply it returns null. The
     * update event is posted whenever a non-empty reply was parsed.
     */
    public User getUserFromLocalOrServer(String username) {
        User user = UserDAO.getInstance().findByUsername(username);

        if (user == null) {
            String user_name = username;
            if (username.contains("+")) {
                user_name = username.replace("+", "%2B");
            }
            String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user",
                    "type=UserInfo&username=" + user_name);
            if (TextUtils.isEmpty(s)) {
            } else {
                BlJSON item = new BlJSON(s);
                if (item != null) {
                    user = new User();
                    user.centerid = item.getInt("centerid");
                    user.groupid = item.getInt("groupid");
                    user.insideid = item.getInt("insideid");
                    user.name = item.getString("name");
                    user.first_name = item.getString("frist_name");
                    user.last_name = item.getString("last_name");
                    user.username = item.getString("username");
                    user.sex = item.getInt("sex");
                    user.born = item.getString("born");
                    user.city = item.getInt("city");
                    user.avatar = item.getString("avatar");
                    user.intro = item.getString("intro");
                    user.mobile = item.getString("mobile");
                    user.email = item.getString("email");
                    user.roleid = item.getInt("roleid");
                    user.address = item.getInt("address");
                    user.height = item.getInt("height");
                    user.weight = item.getInt("weight");
                    user.constellation = item.getInt("constellation");
                    user.nation = item.getInt("nation");
                    user.origin = item.getInt("origin");
                    user.marital = item.getInt("marital");
                    user.level = item.getInt("level");
                    user.salary = item.getInt("salary");
                    user.education = item.getInt("education");
                    user.profession = item.getInt("profession");
                    user.house = item.getInt("house");
                    user.car = item.getInt("car");
                    user.isSmoke = item.getInt("isSmoke");
                    user.isDrink = item.getInt("isDrink");
                    user.howMarital = item.getInt("howMarital");
                    user.isChildren = item.getInt("isChildren");
                    user.wantChildren = item.getInt("wantChildren");
                    user.happyValue = item.getString("happyValue");
                    user.viptime = item.getString("viptime");
                    user.goal = item.getString("goal");
                    user.character = item.getInt("character");
                    user.country = item.getInt("country");
                    user.shape = item.getInt("shape");
                    user.sport = item.getInt("sport");
                    user.born_address = item.getInt("born_address");
                    user.whatdo = item.getString("whatdo");

                    user.movie = item.getString("movie");
                    user.music = item.getString("music");
                    user.id_card_num = item.getString("id_card_num");
                    user.houseword = item.getInt("houseword");
                    user.pet = item.getInt("pet");
                    user.temper = item.getInt("temper");
                    user.locked = item.getInt("locked");

                    user.closeInfo = item.getInt("closeInfo");
                    user.score = item.getInt("score");
                    UserDAO.getInstance().save(user,"UserManager.jave[getUserFromLocalOrServer]");
                }
                Event event = new Event();
                event.action = Const.ACTION_UPDATE_USERINFO;
                EventBus.getDefault().post(event);
            }
        }
        return user;
    }

    /**
     * Fetches summary data for several accounts in one request and returns the parsed users, each
     * also written locally with updateUser. An empty reply or a result other than "true" gives an
     * empty list.
     */
    public List<User> getUsers(String accounts) {
        List<User> list = new ArrayList<>();

        BlJSON jsonJB = new BlJSON();
        // The + in the account list is escaped by hand because the JSON is not URL-encoded.
        jsonJB.addAttribute("accounts", accounts.replace("+", "%2B"));
        String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/user",
                "type=getUsers&jsonStr=" + jsonJB.toString());
        if (TextUtils.isEmpty(s)) {

        } else {
            BlJSON item = new BlJSON(s);
            if (item != null && item.getString("result").equals("true")) {

                // These are twenty parallel lists joined by Const.MARK. Entry i of each describes
                // the same user, and the numeric lists are parsed with Integer.parseInt.
                String[] usernames = item.getString("usernames").split(Const.MARK);
                String[] names = item.getString("names").split(Const.MARK);
                String[] sexs = item.getString("sexs").split(Const.MARK);
                String[] borns = item.getString("borns").split(Const.MARK);
                String[] citys = item.getString("citys").split(Const.MARK);
                String[] emails = item.getString("emails").split(Const.MARK);
                String[] maritals = item.getString("maritals").split(Const.MARK);
                String[] levels = item.getString("levels").split(Const.MARK);
                String[] mobiles = item.getString("mobiles").split(Const.MARK);
                String[] roleids = item.getString("roleids").split(Const.MARK);
                String[] centerids = item.getString("centerids").split(Const.MARK);
                String[] groupids = item.getString("groupids").split(Const.MARK);
                String[] insideids = item.getString("insideids").split(Const.MARK);
                String[] intros = item.getString("intros").split(Const.MARK);
                String[] closeInfos = item.getString("closeInfos").split(Const.MARK);
                String[] lockeds = item.getString("lockeds").split(Const.MARK);
                String[] avatars = item.getString("avatars").split(Const.MARK);
                String[] scoress = item.getString("scores").split(Const.MARK);
                String[] create_times = item.getString("create_times").split(Const.MARK);
                String[] edit_times = item.getString("edit_times").split(Const.MARK);

                for (int i = 0; i < usernames.length; i++) {
                    User user = new User();
                    user.username = usernames[i];
                    user.name = names[i];
                    user.sex = Integer.parseInt(sexs[i]);
                    user.born = borns[i];
                    user.city = Integer.parseInt(citys[i]);
                    user.email = emails[i];
                    user.marital = Integer.parseInt(maritals[i]);
                    user.level = Integer.parseInt(levels[i]);
                    user.mobile = mobiles[i];
                    user.roleid = Integer.parseInt(roleids[i]);
                    user.centerid = Integer.parseInt(centerids[i]);
                    user.groupid = Integer.parseInt(groupids[i]);
                    user.insideid = Integer.parseInt(insideids[i]);
                    user.closeInfo = Integer.parseInt(closeInfos[i]);
                    user.locked = Integer.parseInt(lockeds[i]);
                    user.avatar = avatars[i];
                    user.score = Integer.parseInt(scoress[i]);
                    user.create_time = create_times[i];
                    user.edit_time = edit_times[i];
                    // Only the summary fields above are set, and they are written with updateUser,
                    // not save.
                    UserDAO.getInstance().updateUser(user,"UserManager.jave--getUsers");
                    list.add(user);
                }
            }

        }

        return list;
    }

    /**
     * Fetches a profile only to build a ChangeUser with nickname, username and avatar, adds it to
     * ChangeUserDao and returns it. pwd and addTime are not set here. An empty reply returns a
     * ChangeUser with unset fields and leaves the DAO alone.
     */
    public ChangeUser getChangeUserInfo(String username) {
        ChangeUser user = new ChangeUser();
        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user",
                "type=UserInfo&username=" + username.replace("+", "%2B"));
        if (TextUtils.isEmpty(s)) {
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                user.nickname = item.getString("name");
                user.username = item.getString("username");
                user.avatar = item.getString("avatar");

                ChangeUserDao.getInstance().add(user);
            }
        }

        return user;
    }

    /**
     * Applies a profile pushed by the server, using the same keys as the fetch methods, and saves
     * it with a confirmation toast. A null payload is ignored.
     */
    public void pushUserInfoFromServer(BlJSON BlJS) {
        User user = new User();
        if (BlJS != null) {
            user.centerid = BlJS.getInt("centerid");
            user.groupid = BlJS.getInt("groupid");
            user.insideid = BlJS.getInt("insideid");
            user.name = BlJS.getString("name");
            user.first_name = BlJS.getString("frist_name");
            user.last_name = BlJS.getString("last_name");
            user.username = BlJS.getString("username");
            user.sex = BlJS.getInt("sex");
            user.born = BlJS.getString("born");
            user.city = BlJS.getInt("city");
            user.avatar = BlJS.getString("avatar");
            user.intro = BlJS.getString("intro");
            user.mobile = BlJS.getString("mobile");
            user.email = BlJS.getString("email");
            user.roleid = BlJS.getInt("roleid");
            user.address = BlJS.getInt("address");
            user.height = BlJS.getInt("height");
            user.weight = BlJS.getInt("weight");
            user.constellation = BlJS.getInt("constellation");
            user.nation = BlJS.getInt("nation");
            user.origin = BlJS.getInt("origin");
            user.marital = BlJS.getInt("marital");
            user.level = BlJS.getInt("level");
            user.salary = BlJS.getInt("salary");
            user.education = BlJS.getInt("education");
            user.profession = BlJS.getInt("profession");
            user.house = BlJS.getInt("house");
            user.car = BlJS.getInt("car");
            user.isSmoke = BlJS.getInt("isSmoke");
            user.isDrink = BlJS.getInt("isDrink");
            user.howMarital = BlJS.getInt("howMarital");
            user.isChildren = BlJS.getInt("isChildren");
            user.wantChildren = BlJS.getInt("wantChildren");
            user.happyValue = BlJS.getString("happyValue");
            user.viptime = BlJS.getString("viptime");
            user.goal = BlJS.getString("goal");
            user.character = BlJS.getInt("character");
            user.country = BlJS.getInt("country");
            user.shape = BlJS.getInt("shape");
            user.sport = BlJS.getInt("sport");
            user.born_address = BlJS.getInt("born_address");
            user.whatdo = BlJS.getString("whatdo");

            user.movie = BlJS.getString("movie");
            user.music = BlJS.getString("music");
            user.id_card_num = BlJS.getString("id_card_num");
            user.houseword = BlJS.getInt("houseword");
            user.pet = BlJS.getInt("pet");
            user.temper = BlJS.getInt("temper");
            user.score = BlJS.getInt("score");

            user.locked = BlJS.getInt("locked");

            user.closeInfo = BlJS.getInt("closeInfo");
            // Any pushed profile with locked equal to 1 posts "locked", without comparing its
            // username to the session user. The event is posted before the row is saved.
            if (user.locked == 1) {
                EventBus.getDefault().post("locked");

            }
            UserDAO.getInstance().save(user,"UserManager.jave[pushUserInfoFromServer]");
            ToastUtil.toast("用户资料接收成功！");
        }
    }

    //退出
    public void logout(Context context) {
        // Logs out locally. It removes the saved password and the saved account unless check is
        // true, clears the login preferences and closes the XMPP connection. It then releases or
        // drops the feature managers, clears the connection flags and session user, stops
        // WhiteService and clears the image sync flag. Afterward USER_NAME is null, so methods
        // calling equals on it must wait for the next login.
        MyAndroidUtil.removeXml("pwd");
        if (!BolaawApplication.sharedPreferences.getBoolean("check", false))
            MyAndroidUtil.removeXml("account");
        PreferenceUtils.setPrefBoolean(context, "isLogin", false);
        PreferenceUtils.setPrefString(context, "username",  "");
        PreferenceUtils.setPrefString(context, "password",  "");
        // The close time is reset to 0 before the connection is closed.
        XmppConnection.getInstance().setCloseTime(0L);
        XmppConnection.getInstance().closeConnection();
        // The same two removals run again after the connection is closed, under the same check
        // condition.
        if (!BolaawApplication.sharedPreferences.getBoolean("check", false))
            MyAndroidUtil.removeXml("account");
        MyAndroidUtil.removeXml("pwd");
        if (HappyManager.getInstance() != null)
            HappyManager.getInstance().release();
        // Setting these static instances to null drops the references held for the previous
        // account.
        GoalManager.mInstance = null;
        AboManager.mInstance = null;
        PlanManager.mInstance = null;
        ThinkingManager.mInstance = null;
        DorvitoService.isOnline = false;
        DorvitoService.isAuthenticated = false;
        DorvitoService.isConnected = false;
        DorvitoService.USER_NAME = null;
        context.stopService(new Intent(context, WhiteService.class));
        // Clearing this flag lets loadImageSync start a new prefetch for the next account.
        Const.isImgSyning = false;
    }

    /**
     * Synchronous gallery refresh for a user. It reads the server's photo list, optionally deletes
     * local photos the server no longer has, and removes local offline entries whose title matches
     * a server photo. It then optionally saves the server list and starts thumbnail prefetching
     * for photos not yet cached. Nothing is reported to a caller, and an empty reply is parsed
     * without a check.
     */
    public void getGalleryFromServer(String username, boolean isSaved) {

        List<Gallery> list = new ArrayList<>();
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);

        // datas holds the local entries from findAllOffline with 0 as the second argument, and
        // notNetImgs holds the photo ids that getNetNoPhotos returns. Both are read before the
        // request.
        List<Gallery> datas = GalleryDAO.getInstance().findAllOffline(username, 0);
        List<String> notNetImgs = GalleryDAO.getInstance().getNetNoPhotos(username);

        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/file",
                "type=findAllPhotos&username=" + username);

        BlJSON item = new BlJSON(s);

        if (item != null) {
            String usernames[] = item.getString("usernames").split(Const.MARK);
            String photo_ids[] = item.getString("photo_ids").split(Const.MARK);
            String titles[] = item.getString("titles").split(Const.MARK);
            String contents[] = item.getString("contents").split(Const.MARK);
            String filePaths[] = item.getString("filePaths").split(Const.MARK);
            String times[] = item.getString("times").split(Const.MARK);
            String photo_types[] = item.getString("photo_types").split(Const.MARK);

            // Only with isSaved are local photo ids missing from the server list deleted, using
            // Utils.getDeletedID as in the member sync.
            if (isSaved) {
                List<String> dels = Utils.getDeletedID(GalleryDAO.getInstance().getAllPhotoId(username), photo_ids);
                if (dels.size() > 0) {
                    for (int i = 0; i < dels.size(); i++) {
                        GalleryDAO.getInstance().delPhotoForPhotoId(dels.get(i));
                    }
                }
            }

            // An empty usernames field splits to one empty string and means no photos, so nothing
            // is saved or prefetched.
            if (usernames != null && !TextUtils.isEmpty(usernames[0])) {
                for (int i = 0; i < usernames.length; i++) {
                    Gallery gallery = new Gallery();
                    gallery.username = usernames[i];
                    gallery.filePath = filePaths[i];
                    gallery.photo_id = photo_ids[i];
                    gallery.title = titles[i];
                    gallery.content = contents[i];
                    gallery.time = times[i];
                    gallery.photo_type = Integer.parseInt(photo_types[i]);

                    // State 5 marks photos known not to load from the network. loadImageSync
                    // assigns the same 5 after three failed loads, and sortList leaves these
                    // photos out of prefetch groups. All other photos start at 0.
                    if (isIn(notNetImgs, gallery.photo_id)) {
                        gallery.state = 5;
                    } else {
                        gallery.state = 0;
                    }

                    list.add(gallery);
                    // For each server photo, the first local offline entry with the same title is
                    // deleted from the database and from datas, so each local entry matches at
                    // most one server photo.
                    if (datas.size() > 0) {
                        for (int j = 0; j < datas.size(); j++) {
                            if (gallery.title.equals(datas.get(j).title)) {
                                GalleryDAO.getInstance().delPhotoForTitle(gallery.username, gallery.title);
                                datas.remove(j);
                                break;
                            }
                        }
                    }
                }

                // Without isSaved, the server list is used only to drive prefetching.
                if (isSaved)
                    GalleryDAO.getInstance().save(list);

                loadImageSync(sortList(list, notNetImgs));
            }
        }
    }

    /**
     * Handler version of the gallery refresh. It sends 2 for an empty reply and 555 when the
     * server lists no photos. A successful refresh sends nothing to the Handler; progress arrives
     * through the LOCAL_UPDATE_BOLAAW_STORY events from loadImageSync.
     */
    public void getGalleryFromServer(String username, final Handler mHandler, boolean isSaved) {

        List<Gallery> list = new ArrayList<>();
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);

        List<Gallery> datas = GalleryDAO.getInstance().findAllOffline(username, 0);
        List<String> notNetImgs = GalleryDAO.getInstance().getNetNoPhotos(username);

        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/file",
                "type=findAllPhotos&username=" + username);
        if (TextUtils.isEmpty(s)) {
            mHandler.sendEmptyMessage(2);

        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {

                String usernames[] = item.getString("usernames").split(Const.MARK);
                String photo_ids[] = item.getString("photo_ids").split(Const.MARK);
                String titles[] = item.getString("titles").split(Const.MARK);
                String contents[] = item.getString("contents").split(Const.MARK);
                String filePaths[] = item.getString("filePaths").split(Const.MARK);
                String times[] = item.getString("times").split(Const.MARK);
                String photo_types[] = item.getString("photo_types").split(Const.MARK);

                if (isSaved) {
                    List<String> dels = Utils.getDeletedID(GalleryDAO.getInstance().getAllPhotoId(username), photo_ids);
                    if (dels.size() > 0) {
                        for (int i = 0; i < dels.size(); i++) {
                            GalleryDAO.getInstance().delPhotoForPhotoId(dels.get(i));
                        }
                    }
                }

                if (usernames != null && !TextUtils.isEmpty(usernames[0])) {
                    for (int i = 0; i < usernames.length; i++) {
                        Gallery gallery = new Gallery();
                        gallery.username = usernames[i];
                        gallery.filePath = filePaths[i];
                        gallery.photo_id = photo_ids[i];
                        gallery.title = titles[i];
                        gallery.content = contents[i];
                        gallery.time = times[i];
                        gallery.photo_type = Integer.parseInt(photo_types[i]);
                        GalleryDAO.getInstance().getState(gallery.username, gallery.photo_id);
                        if (isIn(notNetImgs, gallery.photo_id)) {
                            gallery.state = 5;
                        } else {
                            gallery.state = 0;
                        }

                        list.add(gallery);
                        if (datas.size() > 0) {
                            for (int j = 0; j < datas.size(); j++) {
                                if (gallery.title.equals(datas.get(j).title)) {
                                    GalleryDAO.getInstance().delPhotoForTitle(gallery.username, gallery.title);
                                    datas.remove(j);
                                    break;
                                }
                            }
                        }
                    }

                    if (isSaved)
                        GalleryDAO.getInstance().save(list);

                    loadImageSync(sortList(list, notNetImgs));

                } else {
                    mHandler.sendEmptyMessage(555);
                }
            }
        }
    }

    /**
     * Linear search over the whole list, continuing even after a match, that returns whether
     * photoId equals any entry. photoId must be non-null, and an empty list gives false.
     */
    private boolean isIn(List<String> ids, String photoId) {
        boolean flag = false;
        for (int i = 0; i < ids.size(); i++) {
            if (photoId.equals(ids.get(i))) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Groups photos by title for staged prefetching, keeping only photos that are neither in
     * notNetImgs nor already in the image disk cache. A titled photo joins each existing group
     * whose first photo has the same title. Any other photo starts a new group if it is kept. The
     * groups are then ordered with SortUtils.storySort.
     */
    private ArrayList<ArrayList<Gallery>> sortList(List<Gallery> list, List<String> notNetImgs) {
        boolean isHasTitle = false;//是否有title值
        ArrayList<ArrayList<Gallery>> imagesList = new ArrayList<ArrayList<Gallery>>();
        String url = "";

        for (int i = 0; i < list.size(); i++) {
            Gallery item = list.get(i);

            // A title of "null" text is treated like a missing title, so such photos never join a
            // group.
            if (!TextUtils.isEmpty(item.title) && !item.title.equals("null")) {
                for (int j = 0; j < imagesList.size(); j++) {
                    if (imagesList.get(j).get(0).title.equals(item.title)) {
                        // An empty filePath means the photo exists only on the device, so it is
                        // addressed by a file URI built from diskPath. Otherwise the URL is the
                        // server image base followed by filePath. This is the same key
                        // loadImageSync loads and the disk cache is checked with.
                        if (item.filePath.equals("")) {
                            url = Uri.fromFile(new File(item.diskPath)).toString();
                        } else {
                            url = "http://app.example/images" + item.filePath;
                        }
                        // findInCache returns the cached file or null. A photo whose image is
                        // already cached is left out because it needs no prefetch.
                        File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiscCache());

                        if (!isIn(notNetImgs, item.photo_id) && file == null) {
                            imagesList.get(j).add(item);
                        }
                        // isHasTitle is set on a title match even when the photo was skipped as
                        // cached, so a cached photo never starts its own group. Example: A and B
                        // are both titled t, A is not cached and B is cached. A forms group [A], B
                        // matches it and is dropped, and no second group is made.
                        isHasTitle = true;
                    }
                }
            } else {
                isHasTitle = false;
            }

            if (!isHasTitle) {
                ArrayList<Gallery> subList = new ArrayList<Gallery>();
                if (item.filePath.equals("")) {
                    url = Uri.fromFile(new File(item.diskPath)).toString();
                } else {
                    url = "http://app.example/images" + item.filePath;
                }
                File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiscCache());

                if (!isIn(notNetImgs, item.photo_id) && file == null) {
                    subList.add(item);
                }
                // Empty groups are not added. So if the first photo of a title is cached, no group
                // exists for the next photo of that title to join, and that photo starts its own.
                if (subList.size() > 0) {
                    imagesList.add(subList);
                }
            }
            isHasTitle = false;
        }

        Collections.sort(imagesList, SortUtils.storySort);
        return imagesList;
    }

    /**
     * Prefetches thumbnails group by group, unless a prefetch is already running. Group i is
     * posted to the main looper after i * 2000 ms, and each photo in it is then loaded on the long
     * pool; with three groups they start at 0, 2000 and 4000 ms. Photos that cannot be loaded get
     * state 5, and LOCAL_UPDATE_BOLAAW_STORY events tell listeners to refresh.
     */
    private void loadImageSync(final ArrayList<ArrayList<Gallery>> groups) {

        // Const.isImgSyning is the one guard shared with the list overload and logout. An empty
        // group list returns without setting it.
        if (!Const.isImgSyning && groups.size() > 0) {
            Const.isImgSyning = true;
            for (int i = 0; i < groups.size(); i++) {
                final ArrayList<Gallery> group = groups.get(i);

                final int n = i + 1;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for (int l = 0; l < group.size(); l++) {
                            final Gallery item = group.get(l);
                            final int m = l + 1;
                            ThreadManager.getLongPool().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Each image is requested at 150 by 150 with rotation 0, using
                                    // the chat image options. Each load is tried up to three times
                                    // before the photo is marked state 5.
                                    ImageSize imageSize = new ImageSize(150, 150, 0);
                                    String url = "";
                                    if (item.filePath.equals("")) {
                                        url = Uri.fromFile(new File(item.diskPath)).toString();
                                    } else {
                                        url = "http://app.example/images" + item.filePath;
                                    }

                                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url, imageSize, BolaawApplication.ChatImgOptions());
                                    if (bitmap == null) {
                                        bitmap = ImageLoader.getInstance().loadImageSync(url, imageSize, BolaawApplication.ChatImgOptions());
                                    }
                                    if (bitmap == null) {
                                        bitmap = ImageLoader.getInstance().loadImageSync(url, imageSize, BolaawApplication.ChatImgOptions());
                                    }
                                    if (bitmap == null) {
                                        GalleryDAO.getInstance().setState(item, 5);
                                    }

                                    // Every photo of the first group posts a refresh when its load
                                    // ends, so the first thumbnails show without waiting for the
                                    // rest.
                                    if (n == 1) {
                                        EventBus.getDefault().post(new Event("LOCAL_UPDATE_BOLAAW_STORY", null));
                                    }

                                    // The flag is cleared and a final refresh posted when the last
                                    // photo of the last group finishes. This is decided by
                                    // position, not by a count of finished tasks.
                                    if (n == groups.size() && m == group.size()) {
                                        Const.isImgSyning = false;
                                        EventBus.getDefault().post(new Event("LOCAL_UPDATE_BOLAAW_STORY", null));
                                    }
                                }
                            });
                        }
                    }
                }, i * 2000);
            }
        }
    }

    /**
     * Prefetches thumbnails for a flat list on the long pool. It uses the same guard flag, size
     * and three tries as the grouped version, but with no delay and no marking of failures. The
     * first four photos (n from 1 to 4) each post a refresh, and the photo in the last position
     * clears the flag. If another prefetch is running, the call does nothing.
     */
    public void loadImageSync(List<Gallery> list) {
        if (!Const.isImgSyning && list.size() > 0) {
            Const.isImgSyning = true;
            for (int i = 0; i < list.size(); i++) {
                final Gallery item = list.get(i);
                final int n = i + 1;
                ThreadManager.getLongPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        ImageSize imageSize = new ImageSize(150, 150, 0);
                        String url = "";
                        if (item.filePath.equals("")) {
                            url = Uri.fromFile(new File(item.diskPath)).toString();
                        } else {
                            url = "http://app.example/images" + item.filePath;
                        }
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url, imageSize, BolaawApplication.ChatImgOptions());
                        if (bitmap == null) {
                            bitmap = ImageLoader.getInstance().loadImageSync(url, imageSize, BolaawApplication.ChatImgOptions());
                        }
                        if (bitmap == null) {
                            bitmap = ImageLoader.getInstance().loadImageSync(url, imageSize, BolaawApplication.ChatImgOptions());
                        }
                        if (n < 5) {
                            EventBus.getDefault().post(new Event("LOCAL_UPDATE_BOLAAW_STORY", null));
                        }

                        if (n == list.size()) {
                            Const.isImgSyning = false;
                            EventBus.getDefault().post(new Event("LOCAL_UPDATE_BOLAAW_STORY", null));
                        }
                    }
                });
            }
        }
    }


    /**
     * Deletes one file on the server. It sends 2 for an empty reply, 3 when the file was deleted
     * and 4 when the server refused.
     */
    public void deleteFileOnServer(String username, String filePath, final Handler mHandler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);
        blCommObj.addAttribute("filePath", filePath);
        String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/file",
                "type=delFile&jsonStr=" + blCommObj.toString());
        if (TextUtils.isEmpty(s)) {
            mHandler.sendEmptyMessage(2);

        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                boolean result = item.getBoolean("result");
                if (result) {
                    mHandler.sendEmptyMessage(3);
                } else {
                    mHandler.sendEmptyMessage(4);
                }
            }
        }
    }

    /**
     * Deletes several photos on the server in one request. Every item is first set to state 4,
     * which changes the caller's objects. If the request fails or is refused, those items are
     * saved locally and a refresh is posted, so a later synBolaawStory upload sends their paths as
     * del_filePaths. It sends 2 for an empty reply, 3 on success and 4 on refusal.
     */
    public void deleteFilesOnServer(final String username, final List<Gallery> itemList, final Handler mHandler) {

        String filePaths = "";
        for (int i = 0; i < itemList.size(); i++) {
            Gallery item = itemList.get(i);
            item.state = 4;
            itemList.set(i, item);
            // Const.MARK follows every path, so the joined string ends with a separator; for paths
            // /a and /b it reads /a, MARK, /b, MARK.
            filePaths += item.filePath + Const.MARK;
        }
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);
        blCommObj.addAttribute("filePaths", filePaths);
        String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/file",
                "type=delFiles&jsonStr=" + blCommObj.toString());
        // For local state an empty reply counts as a refusal, but it is reported with code 2.
        if (TextUtils.isEmpty(s)) {
            GalleryDAO.getInstance().save(itemList);
            EventBus.getDefault().post(new Event("LOCAL_UPDATE_BOLAAW_STORY", null));
            mHandler.sendEmptyMessage(2);
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                boolean result = item.getBoolean("result");
                // On success nothing is saved locally here.
                if (result) {
                    mHandler.sendEmptyMessage(3);
                } else {
                    GalleryDAO.getInstance().save(itemList);
                    EventBus.getDefault().post(new Event("LOCAL_UPDATE_BOLAAW_STORY", null));
                    mHandler.sendEmptyMessage(4);
                }
            } else {
                GalleryDAO.getInstance().save(itemList);
                EventBus.getDefault().post(new Event("LOCAL_UPDATE_BOLAAW_STORY", null));
            }
        }
    }

    public void getFriendsFromServer(Context context, String username, final Handler handler) {
    }

    /**
     * Sends a message through the command channel and reports after a 100 ms delay: 100 for true,
     * 101 for false, 102 for exist and 103 when no reply arrives. Any other result text sends
     * nothing.
     */
    public void addMessage(Context ctx, String to_id, String from_id, String from_name, String type, String mobile, String wechat, String qq, String email, String content, final Handler handler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("to_id", to_id);
        blCommObj.addAttribute("from_id", from_id);
        blCommObj.addAttribute("from_name", from_name);
        blCommObj.addAttribute("type", type);
        blCommObj.addAttribute("mobile", mobile);
        blCommObj.addAttribute("weChat", wechat);
        blCommObj.addAttribute("qq", qq);
        blCommObj.addAttribute("email", email);
        blCommObj.addAttribute("content", content);
        BlJSON item = XmppUtil.setBlComm("BLCOMM_SET_DATING_ADD_MESSAGE", blCommObj.toString());
        if (item != null) {
            String result = item.getString("result");
            if (result.equals("true")) {
                handler.sendEmptyMessageDelayed(100, 100);
            } else if (result.equals("false")) {
                handler.sendEmptyMessageDelayed(101, 100);
            } else if (result.equals("exist")) {
                handler.sendEmptyMessageDelayed(102, 100);
            }
        } else {
            handler.sendEmptyMessageDelayed(103, 100);
        }
    }

    /**
     * 删除一条信息
     *
     * @param ctx
     * @param username
     * @param message_id
     */
    public void deleteMessage(Context ctx, String username, String message_id, final Handler handler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);
        blCommObj.addAttribute("message_id", message_id);
        // Nothing is reported back; the reply is discarded.
        XmppUtil.setBlComm("BLCOMM_SET_DATING_DELETE_MESSAGE", blCommObj.toString());
    }

    /**
     * 设置一条信息已阅
     *
     * @param ctx
     * @param username
     * @param message_id
     * @param isReaded
     * @param handler
     */
    public void setMessageReaded(Context ctx, String username, String message_id, int isReaded, final Handler handler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);
        blCommObj.addAttribute("message_id", message_id);
        blCommObj.addAttribute("isReaded", isReaded);
        // The read state goes out under the same command name as addMessage, with message_id and
        // isReaded as attributes.
        BlJSON item = XmppUtil.setBlComm("BLCOMM_SET_DATING_ADD_MESSAGE", blCommObj.toString());
        if (item != null) {
            item.getBoolean("result");
        }
    }

    /***
     * 提交messageID给服务器，返回lastMsgID
     * @param username
     * @param messageID
     * @return
     */
    public String submitMessageId(String username, String messageID) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);
        blCommObj.addAttribute("messageID", messageID);
        BlJSON item = XmppUtil.getBlComm("BLCOMM_GET_CHAT_GET_CHATS_FOR_MESSAGEID", blCommObj.toString());
        String lastMsgID = null;
        if (item != null) {
            // Both branches read lastMsgID, so the result flag does not change what is returned.
            // null comes back only when no reply arrives.
            boolean result = item.getBoolean("result");
            if (result) {
                lastMsgID = item.getString("lastMsgID");
            } else {
                lastMsgID = item.getString("lastMsgID");
            }
        }
        return lastMsgID;
    }

    //获取服务器时间
    public void getNowTime() {
        // Fetches the server clock and passes it to Const.setNowTime. nowtime must be numeric
        // text, or Long.parseLong throws. An empty reply leaves the stored time unchanged.
        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user",
                "type=getNowTime");
        if (TextUtils.isEmpty(s)) {
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                long net_now_time = Long.parseLong(item.getString("nowtime"));
                Const.setNowTime(net_now_time);
            }
        }
    }

    /**
     * 获取vip等级
     *
     * @param user
     */
    public int getVipLevel(User user) {
        // roleid 10 to 39 maps to level 10 and everything else to 0; for example 25 gives 10,
        // while 9 and 40 give 0.
        if (user.roleid >= 10 && user.roleid < 40) {
            return 10;
        } else {
            return 0;
        }
    }

    /**
     * Fetches the session user's plate validity periods and saves each one through PermissionDao.
     * Returns true whenever a reply was parsed, even when result is false; only an empty reply
     * returns false.
     */
    public boolean getAllVipTimes() {
        boolean result = false;
        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user",
                "type=getVipTime&username=" + DorvitoService.USER_NAME);
        if (TextUtils.isEmpty(s)) {
            System.out.println("getAllVipTime网络错误");
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                String result2 = item.getString("result");
                if (result2.equals("true")) {
                    // plates, begin_times and end_times are parallel Const.MARK lists. An empty
                    // first plate means there is nothing to save.
                    String[] plates = item.getString("plates").split(Const.MARK);
                    String[] begin_time = item.getString("begin_times").split(Const.MARK);
                    String[] end_time = item.getString("end_times").split(Const.MARK);
                    if (!TextUtils.isEmpty(plates[0])) {
                        for (int i = 0; i < plates.length; i++) {
                            PermissionItem obj = new PermissionItem();
                            obj.plate = plates[i];
                            obj.begin_time = begin_time[i];
                            obj.end_time = end_time[i];
                            PermissionDao.getInstance().savePlates(obj);
                        }
                    }
                } else if (result2.equals("false")) {
                }
                result = true;

                System.out.println("*******getAllVipTimes*****完成获取VipTime数据**************");
            }
        }

        return result;
    }

    /**
     * Same parsing as getAllVipTimes, applied to a payload pushed by the server.
     */
    public void pushVipTime(BlJSON item) {
        if (item != null) {
            String result = item.getString("result");
            if (result.equals("true")) {
                String[] plates = item.getString("plates").split(Const.MARK);
                String[] begin_time = item.getString("begin_times").split(Const.MARK);
                String[] end_time = item.getString("end_times").split(Const.MARK);
                if (!TextUtils.isEmpty(plates[0])) {
                    for (int i = 0; i < plates.length; i++) {
                        PermissionItem obj = new PermissionItem();
                        obj.plate = plates[i];
                        obj.begin_time = begin_time[i];
                        obj.end_time = end_time[i];
                        PermissionDao.getInstance().savePlates(obj);
                    }
                }
            } else if (result.equals("false")) {
            }
        }
    }

    /**
     * Handles a pushed permission change. When the flag under the app's name key is true, a
     * "unallow" string event is posted; a false flag does nothing.
     */
    public void pushCheckAppAllow(BlJSON item) {
        if (item != null) {
            boolean unAllow = item.getBoolean("HappyHome");
            if (unAllow) {
                EventBus.getDefault().post("unallow");
            }
        }
    }

    /**
     * On the long pool, fetches the message types allowed in the center context and stores them as
     * a MsgPermissionItem in CenterPermissionDao. Each flag is read with getInt, and the reply key
     * results fills the field result.
     */
    public void getCenterPermission() {
        ThreadManager.getLongPool().execute(new Runnable() {
            public void run() {
                String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/center",
                        "type=getCenterMsgType&username=" + DorvitoService.USER_NAME);
                if (TextUtils.isEmpty(s)) {
                } else {
                    BlJSON item = new BlJSON(s);
                    if (item != null) {
                        MsgPermissionItem obj = new MsgPermissionItem();

                        obj.username = item.getString("username");
                        obj.text = item.getInt("text");
                        obj.goal = item.getInt("goal");
                        obj.happy = item.getInt("happy");
                        obj.plan = item.getInt("plan");
                        obj.abo12 = item.getInt("abo12");
                        obj.result = item.getInt("results");
                        obj.thinking = item.getInt("thinking");
                        obj.img = item.getInt("img");
                        obj.voice = item.getInt("voice");
                        obj.img_text = item.getInt("img_text");
                        obj.forward = item.getInt("forward");
                        obj.del_chat = item.getInt("del_chat");
                        obj.see_info = item.getInt("see_info");
                        obj.sport = item.getInt("sport");
                        obj.vchat_voice = item.getInt("vchat_voice");
                        obj.vchat_video = item.getInt("vchat_video");
                        obj.family = item.getInt("family");
                        obj.water = item.getInt("water");
                        obj.earth = item.getInt("earth");
                        obj.space = item.getInt("space");
                        obj.learn = item.getInt("learn");
                        obj.sendfile = item.getInt("sendfile");
                        obj.media = item.getInt("media");
                        obj.lecture = item.getInt("lecture");
                        obj.quiet = item.getInt("quiet");
                        obj.meditation = item.getInt("meditation");

                        CenterPermissionDao.getInstance().add(obj);
                    }
                }
            }
        });
    }


    /**
     * Same mapping as getCenterPermission, applied to a payload pushed by the server.
     */
    public void pushCenterPermission(BlJSON item) {
        if (item != null) {
            MsgPermissionItem obj = new MsgPermissionItem();

            obj.username = item.getString("username");
            obj.text = item.getInt("text");
            obj.goal = item.getInt("goal");
            obj.happy = item.getInt("happy");
            obj.plan = item.getInt("plan");
            obj.abo12 = item.getInt("abo12");
            obj.result = item.getInt("results");
            obj.thinking = item.getInt("thinking");
            obj.img = item.getInt("img");
            obj.voice = item.getInt("voice");
            obj.img_text = item.getInt("img_text");
            obj.forward = item.getInt("forward");
            obj.del_chat = item.getInt("del_chat");
            obj.see_info = item.getInt("see_info");
            obj.sport = item.getInt("sport");
            obj.vchat_voice = item.getInt("vchat_voice");
            obj.vchat_video = item.getInt("vchat_video");
            obj.family = item.getInt("family");
            obj.water = item.getInt("water");
            obj.earth = item.getInt("earth");
            obj.space = item.getInt("space");
            obj.learn = item.getInt("learn");
            obj.sendfile = item.getInt("sendfile");
            obj.media = item.getInt("media");
            obj.lecture = item.getInt("lecture");
            obj.quiet = item.getInt("quiet");
            obj.meditation = item.getInt("meditation");

            CenterPermissionDao.getInstance().add(obj);
        }
    }

    /**
     * Group-context version of the permission fetch, stored in GroupPermissionDao. Unlike the
     * center and single versions, it also reads the inside flag.
     */
    public void getGroupPermission() {
        ThreadManager.getLongPool().execute(new Runnable() {
            public void run() {
                String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/group",
                        "type=getGroupMsgType&username=" + DorvitoService.USER_NAME);
                if (TextUtils.isEmpty(s)) {
                } else {
                    BlJSON item = new BlJSON(s);
                    if (item != null) {
                        MsgPermissionItem obj = new MsgPermissionItem();

                        obj.username = item.getString("username");
                        obj.text = item.getInt("text");
                        obj.goal = item.getInt("goal");
                        obj.happy = item.getInt("happy");
                        obj.plan = item.getInt("plan");
                        obj.abo12 = item.getInt("abo12");
                        obj.result = item.getInt("results");
                        obj.thinking = item.getInt("thinking");
                        obj.img = item.getInt("img");
                        obj.voice = item.getInt("voice");
                        obj.img_text = item.getInt("img_text");
                        obj.forward = item.getInt("forward");
                        obj.del_chat = item.getInt("del_chat");
                        obj.see_info = item.getInt("see_info");
                        obj.inside = item.getInt("inside");
                        obj.sport = item.getInt("sport");
                        obj.vchat_voice = item.getInt("vchat_voice");
                        obj.vchat_video = item.getInt("vchat_video");
                        obj.family = item.getInt("family");
                        obj.water = item.getInt("water");
                        obj.earth = item.getInt("earth");
                        obj.space = item.getInt("space");
                        obj.learn = item.getInt("learn");
                        obj.sendfile = item.getInt("sendfile");
                        obj.media = item.getInt("media");
                        obj.lecture = item.getInt("lecture");
                        obj.quiet = item.getInt("quiet");
                        obj.meditation = item.getInt("meditation");

                        GroupPermissionDao.getInstance().add(obj);
                    }
                }
            }
        });
    }


    /**
     * Chat-context version of the permission fetch, stored in SingePermissionDao, with the same
     * keys as the center version.
     */
    public void getSingePermission() {
        ThreadManager.getLongPool().execute(new Runnable() {
            public void run() {
                String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/chat",
                        "type=getChatMsgType&username=" + DorvitoService.USER_NAME);
                if (TextUtils.isEmpty(s)) {
                } else {
                    BlJSON item = new BlJSON(s);
                    if (item != null) {
                        MsgPermissionItem obj = new MsgPermissionItem();

                        obj.username = item.getString("username");
                        obj.text = item.getInt("text");
                        obj.goal = item.getInt("goal");
                        obj.happy = item.getInt("happy");
                        obj.plan = item.getInt("plan");
                        obj.abo12 = item.getInt("abo12");
                        obj.result = item.getInt("results");
                        obj.thinking = item.getInt("thinking");
                        obj.img = item.getInt("img");
                        obj.voice = item.getInt("voice");
                        obj.img_text = item.getInt("img_text");
                        obj.forward = item.getInt("forward");
                        obj.del_chat = item.getInt("del_chat");
                        obj.see_info = item.getInt("see_info");
                        obj.sport = item.getInt("sport");
                        obj.vchat_voice = item.getInt("vchat_voice");
                        obj.vchat_video = item.getInt("vchat_video");
                        obj.family = item.getInt("family");
                        obj.water = item.getInt("water");
                        obj.earth = item.getInt("earth");
                        obj.space = item.getInt("space");
                        obj.learn = item.getInt("learn");
                        obj.sendfile = item.getInt("sendfile");
                        obj.media = item.getInt("media");
                        obj.lecture = item.getInt("lecture");
                        obj.quiet = item.getInt("quiet");
                        obj.meditation = item.getInt("meditation");

                        SingePermissionDao.getInstance().add(obj);
                    }
                }
            }
        });

    }

    /**
     * Pushed payload for group permissions; it includes inside, like getGroupPermission.
     */
    public void pushGroupPermission(BlJSON item) {
        if (item != null) {
            MsgPermissionItem obj = new MsgPermissionItem();

            obj.username = item.getString("username");
            obj.text = item.getInt("text");
            obj.goal = item.getInt("goal");
            obj.happy = item.getInt("happy");
            obj.plan = item.getInt("plan");
            obj.abo12 = item.getInt("abo12");
            obj.result = item.getInt("results");
            obj.thinking = item.getInt("thinking");
            obj.img = item.getInt("img");
            obj.voice = item.getInt("voice");
            obj.img_text = item.getInt("img_text");
            obj.forward = item.getInt("forward");
            obj.del_chat = item.getInt("del_chat");
            obj.see_info = item.getInt("see_info");
            obj.inside = item.getInt("inside");
            obj.sport = item.getInt("sport");
            obj.vchat_voice = item.getInt("vchat_voice");
            obj.vchat_video = item.getInt("vchat_video");
            obj.family = item.getInt("family");
            obj.water = item.getInt("water");
            obj.earth = item.getInt("earth");
            obj.space = item.getInt("space");
            obj.learn = item.getInt("learn");
            obj.sendfile = item.getInt("sendfile");
            obj.media = item.getInt("media");
            obj.lecture = item.getInt("lecture");
            obj.quiet = item.getInt("quiet");
            obj.meditation = item.getInt("meditation");

            GroupPermissionDao.getInstance().add(obj);
        }
    }

    /**
     * Pushed payload for chat permissions, mapped like getSingePermission.
     */
    public void pushSingePermission(BlJSON item) {
        if (item != null) {
            MsgPermissionItem obj = new MsgPermissionItem();

            obj.username = item.getString("username");
            obj.text = item.getInt("text");
            obj.goal = item.getInt("goal");
            obj.happy = item.getInt("happy");
            obj.plan = item.getInt("plan");
            obj.abo12 = item.getInt("abo12");
            obj.result = item.getInt("results");
            obj.thinking = item.getInt("thinking");
            obj.img = item.getInt("img");
            obj.voice = item.getInt("voice");
            obj.img_text = item.getInt("img_text");
            obj.forward = item.getInt("forward");
            obj.del_chat = item.getInt("del_chat");
            obj.see_info = item.getInt("see_info");
            obj.sport = item.getInt("sport");
            obj.vchat_voice = item.getInt("vchat_voice");
            obj.vchat_video = item.getInt("vchat_video");
            obj.family = item.getInt("family");
            obj.water = item.getInt("water");
            obj.earth = item.getInt("earth");
            obj.space = item.getInt("space");
            obj.learn = item.getInt("learn");
            obj.sendfile = item.getInt("sendfile");
            obj.media = item.getInt("media");
            obj.lecture = item.getInt("lecture");
            obj.quiet = item.getInt("quiet");
            obj.meditation = item.getInt("meditation");

            SingePermissionDao.getInstance().add(obj);
        }
    }

    //删除所有记录
    public void getDelChat() {
        // Fetches the senders whose conversations with the session user must be cleared and
        // deletes each conversation locally. It then confirms each one to the server with
        // overDelChat, synchronously and in order.
        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/chat",
                "type=getDelChat&username=" + DorvitoService.USER_NAME);

        if (TextUtils.isEmpty(s)) {
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null && item.getBoolean("result")) {

                String[] senders = item.getString("senders").split(Const.MARK);

                if (senders.length > 0) {

                    for (int i = 0; i < senders.length; i++) {
                        String sender = senders[i];
                        // The local deletion happens before the confirmation, so a failed
                        // confirmation still leaves the chat deleted locally.
                        ChatMsgDAO.getInstance().delChat(sender);
                        overDelChat(sender);
                    }
                }

            }
        }
    }

    /**
     * Tells the server that the sender's conversation has been cleared for the session user; the
     * reply is parsed and discarded.
     */
    public void overDelChat(String sender) {
        BlJSON jsonJB = new BlJSON();
        jsonJB.addAttribute("receiver", DorvitoService.USER_NAME);
        jsonJB.addAttribute("sender", sender);
        String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/chat",
                "type=overDelChat&jsonStr=" + jsonJB.toString());

        if (TextUtils.isEmpty(s)) {
        } else {
            new BlJSON(s);

        }
    }

    /**
     * Asks the server to clear the conversation on the receiver's side. This is the reverse of
     * overDelChat, where the session user is the receiver.
     */
    public void sendDelChat(String receiver) {
        BlJSON jsonJB = new BlJSON();
        jsonJB.addAttribute("receiver", receiver);
        jsonJB.addAttribute("sender", DorvitoService.USER_NAME);
        String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/chat",
                "type=setDelChat&jsonStr=" + jsonJB.toString());

        if (TextUtils.isEmpty(s)) {
        } else {
            new BlJSON(s);

        }
    }

    /**
     * Pushed version of getDelChat. It deletes and confirms each sender's conversation on the
     * calling thread. It then broadcasts msg_list_update with the sender as chatName, limited to
     * receivers holding the package-name permission.
     */
    public void pushDelChat(BlJSON item) {
        if (item != null && item.getBoolean("result")) {

            String[] senders = item.getString("senders").split(Const.MARK);

            if (senders.length > 0) {

                for (int i = 0; i < senders.length; i++) {
                    String sender = senders[i];

                    ChatMsgDAO.getInstance().delChat(sender);
                    overDelChat(sender);
                    BolaawApplication.getInstance().sendBroadcast(new Intent("msg_list_update").putExtra("chatName", sender), Utils.getPackegeName());
                }

            }
        }
    }


    /**
     * Refreshes the session user's module list. A "true" result replaces all stored modules with
     * the received pairs, "no" removes them all, and any other result leaves them unchanged.
     */
    public void getModules() {
        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user",
                "type=getModules&username=" + DorvitoService.USER_NAME);
        if (TextUtils.isEmpty(s)) {
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                if (item.getString("result").equals("true")) {
                    // All modules are removed before saving, so the stored set becomes exactly the
                    // received pairs.
                    UserDAO.getInstance().ReMoveAll_Modules(DorvitoService.USER_NAME);
                    String[] usernames = item.getString("usernames").split(Const.MARK);
                    String[] modules = item.getString("modules").split(Const.MARK);
                    if (modules.length > 0) {
                        for (int i = 0; i < modules.length; i++) {

                            // usernames and modules are parallel lists, and usernames must have at
                            // least as many entries as modules.
                            UserDAO.getInstance().SaveModule(usernames[i], modules[i]);
                        }
                    }
                }
                if (item.getString("result").equals("no")) {
                    UserDAO.getInstance().ReMoveAll_Modules(DorvitoService.USER_NAME);
                }
                System.out.println("*******getModules*****完成获取功能模块**************");
            }
        }

    }

    /**
     * Same replacement rules as getModules, applied to a pushed payload.
     */
    public void pushModules(BlJSON item) {
        if (item != null) {
            if (item.getString("result").equals("true")) {
                UserDAO.getInstance().ReMoveAll_Modules(DorvitoService.USER_NAME);
                String[] usernames = item.getString("usernames").split(Const.MARK);
                String[] modules = item.getString("modules").split(Const.MARK);
                if (modules.length > 0) {
                    for (int i = 0; i < modules.length; i++) {

                        UserDAO.getInstance().SaveModule(usernames[i], modules[i]);
                    }
                }
            }
            if (item.getString("result").equals("no")) {
                UserDAO.getInstance().ReMoveAll_Modules(DorvitoService.USER_NAME);
            }
        }
    }

    /**
     * Posts a location fix on the long pool when the item has a non-empty username. The reply is
     * not examined, and exceptions, including one from a null username, are printed and dropped.
     */
    public void addLocationToServer(final LocationItem item) {
        ThreadManager.getLongPool().execute(new Thread() {
            public void run() {
                super.run();
                try {
                    BlJSON jsonJB = new BlJSON();
                    jsonJB.addAttribute("username", item.username);
                    jsonJB.addAttribute("lon", item.lon);
                    jsonJB.addAttribute("lat", item.lat);
                    jsonJB.addAttribute("provider", item.provider);
                    jsonJB.addAttribute("accuracy", item.accuracy);
                    jsonJB.addAttribute("altitude", item.altitude);
                    jsonJB.addAttribute("bearing", item.bearing);
                    jsonJB.addAttribute("speed", item.speed);
                    jsonJB.addAttribute("address", item.address);

                    if (!item.username.equals("")) {
                        String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/location",
                                "type=AddLocation&jsonStr=" + jsonJB.toString());
                        if (TextUtils.isEmpty(s)) {
                        } else {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Static entry point. The crash log upload runs inside a pool task by calling
     * CrashLogUploadThread's run method directly, so no separate thread is started.
     */
    public static void uploadErrorFile() {
        ThreadManager.getLongPool().execute(new Runnable() {
            public void run() {
                new CrashLogUploadThread().run();
            }
        });
    }

    /**
     * Asks for the latest app version for Android and returns the server's result flag, or false
     * on an empty reply.
     */
    public boolean getAPPVersion() {
        boolean result = false;
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("app_name", "HappyHome");
        blCommObj.addAttribute("system", "Android");
        String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/user",
                "type=getAPPVersion&jsonStr=" + blCommObj.toString());
        if (TextUtils.isEmpty(s)) {
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                result = item.getBoolean("result");
                if (result) {
                    String app_name = item.getString("app_name");
                    String system = item.getString("system");
                    String version = item.getString("version");
                }
            }
        }

        return result;
    }

    /**
     * Fetches a user's score, stores it in the preference keyed by the session user's name, sets
     * Const.score_add_friend, and sends what 0 with the score as text. For session user u1 and
     * score 120, the key is total_score_u1 and obj is "120". The key uses DorvitoService.USER_NAME
     * even when another username was queried.
     */
    public void getScoreFromServer(String username, final Handler mhHandler) {
        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user",
                "type=getScores&username=" + username);

        if (TextUtils.isEmpty(s)) {
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                int total_score = item.getInt("score");

                PreferenceUtils.setPrefInt(Utils.getContext(), "total_score_" + DorvitoService.USER_NAME, total_score);


                Const.score_add_friend = item.getInt("score_add_friend");

                Message bmsg = mhHandler.obtainMessage();
                bmsg.what = 0;
                bmsg.obj = total_score + "";
                mhHandler.sendMessage(bmsg);

            }
        }
    }

    /**
     * Same fetch without a Handler; this one also sets Const.score.
     */
    public void getScoreFromServer(String username) {
        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user",
                "type=getScores&username=" + username);

        if (TextUtils.isEmpty(s)) {
        } else {
            BlJSON item = new BlJSON(s);
            if (item != null) {
                int total_score = item.getInt("score");

                PreferenceUtils.setPrefInt(Utils.getContext(), "total_score_" + DorvitoService.USER_NAME, total_score);


                Const.score = total_score;
                Const.score_add_friend = item.getInt("score_add_friend");

            }
        }
    }

    /**
     * Applies a pushed score change to the local user row and posts refresh_score with the whole
     * payload as text.
     */
    public void pushUserScore(BlJSON item) {
        if (item != null) {
            int total_score = item.getInt("score");
            String username = item.getString("username");
            UserDAO.getInstance().setScoreForUsername(username, total_score);
            Event event = new Event();
            event.action = "refresh_score";
            event.data = item.toString();
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Adds a friend on the long pool. On "true" the friendship is saved and the full friend list
     * is resynced through getFriendsFromServer, which also fetches profiles. "lack" shows a
     * not-enough-points toast, and other results do nothing.
     */
    public void addFriend(final String username, final String friend) {
        ThreadManager.getLongPool().execute(new Thread() {
            public void run() {
                super.run();
                try {
                    BlJSON JS = new BlJSON();
                    JS.addAttribute("username", username);
                    JS.addAttribute("friend", friend);
                    String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/user",
                            "type=addFriend&jsonStr=" + JS.toString());
                    if (TextUtils.isEmpty(s)) {

                    } else {
                        BlJSON item = new BlJSON(s);
                        String result = item.getString("result");
                        if (result.equals("true")) {
                            Friend mFriend = new Friend();
                            mFriend.username = item.getString("username");
                            mFriend.friend = item.getString("friend");
                            mFriend.create_time = item.getString("create_time");
                            FriendDAO.getInstance().saveFriend(mFriend);
                            getFriendsFromServer(username);
                        } else if (result.equals("lack")) {
                            Tool.initToast(Utils.getContext(), "您的积分不足!");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Returns the score for adding a friend as text. It returns an empty string when the reply is
     * empty, when the result is not true, or when an exception occurs.
     */
    public String getScoreAddFriend() {
        String score = "";
        try {
            String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user",
                    "type=getScoreAddFriend");
            if (TextUtils.isEmpty(s)) {

            } else {
                BlJSON item = new BlJSON(s);
                String result = item.getString("result");
                if (result.equals("true")) {
                    score = item.getString("score");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return score;
    }

    public BlJSON getFriendsFromServer(String username) {
        //从服务器获取好友关系信息
        BlJSON item = null;
        // Synchronous friend-list sync for a user that returns the parsed reply. On a true result,
        // local friend ids the server no longer lists are deleted and every entry is saved. For
        // each friend other than the session user, a background profile fetch starts, plus
        // getIcNotes or getInsideNotes when ic_note or inside_note is 1.
        String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user",
                "type=getFriends&username=" + username);
        item = new BlJSON(s);
        if (item != null) {
            String result = item.getString("result");
            if (result.equals("true")) {
                // These are eighteen parallel Const.MARK lists. The loop runs over friends, so
                // every other list needs at least as many entries.
                String[] friend_ids = item.getString("friend_ids").split(Const.MARK);
                String[] usernames = item.getString("usernames").split(Const.MARK);
                String[] friends = item.getString("friends").split(Const.MARK);
                String[] friend_names = item.getString("friend_names").split(Const.MARK);
                String[] hide_friends = item.getString("hide_friends").split(Const.MARK);
                String[] can_chats = item.getString("can_chats").split(Const.MARK);
                String[] send_videos = item.getString("send_videos").split(Const.MARK);
                String[] see_hims = item.getString("see_hims").split(Const.MARK);
                String[] see_targets = item.getString("see_targets").split(Const.MARK);
                String[] see_happys = item.getString("see_happys").split(Const.MARK);
                String[] see_plans = item.getString("see_plans").split(Const.MARK);
                String[] see_abos = item.getString("see_abos").split(Const.MARK);
                String[] see_results = item.getString("see_results").split(Const.MARK);
                String[] see_thinkings = item.getString("see_thinkings").split(Const.MARK);
                String[] ic_notes = item.getString("ic_notes").split(Const.MARK);
                String[] inside_notes = item.getString("inside_notes").split(Const.MARK);
                String[] close_mes = item.getString("close_mes").split(Const.MARK);
                String[] create_times = item.getString("create_times").split(Const.MARK);

                if (friend_ids.length > 0) {
                    List<String> dels = Utils.getDeletedID(FriendDAO.getInstance().getAllFriendId(), friend_ids);
                    for (int i = 0; i < dels.size(); i++) {
                        FriendDAO.getInstance().deleteFriendForFriendID(dels.get(i));
                    }
                }

                for (int i = 0; i < friends.length; i++) {
                    Friend friend = new Friend();
                    friend.friend_id = friend_ids[i];
                    friend.username = usernames[i];
                    friend.friend = friends[i];
                    friend.friend_name = friend_names[i];
                    friend.hide_friend = Integer.parseInt(hide_friends[i]);
                    friend.can_chat = Integer.parseInt(can_chats[i]);
                    friend.send_video = Integer.parseInt(send_videos[i]);
                    friend.see_him = Integer.parseInt(see_hims[i]);
                    friend.see_target = Integer.parseInt(see_targets[i]);
                    friend.see_happy = Integer.parseInt(see_happys[i]);
                    friend.see_plan = Integer.parseInt(see_plans[i]);
                    friend.see_abo = Integer.parseInt(see_abos[i]);
                    friend.see_result = Integer.parseInt(see_results[i]);
                    friend.see_thinking = Integer.parseInt(see_thinkings[i]);
                    friend.ic_note = Integer.parseInt(ic_notes[i]);
                    friend.inside_note = Integer.parseInt(inside_notes[i]);
                    friend.close_me = Integer.parseInt(close_mes[i]);
                    friend.create_time = create_times[i];

                    FriendDAO.getInstance().saveFriend(friend);
                    // The session user's own entry, if listed, is saved but gets no profile or
                    // note fetch.
                    if (!DorvitoService.USER_NAME.equals(friend.friend)) {
                        //获取好友资料
                        UserManager.getInstance().getUserInfoFromServer(friend.friend,"UserManager_getFriendsFromServer");
                        if (friend.ic_note == 1) {
                            IcNoteManager.getInstance().getIcNotes(friend.friend);
                        }
                        if (friend.inside_note == 1) {
                            InsideNoteManager.getInstance().getInsideNotes(friend.friend);
                        }
                    }

                }
            }
        }
        return item;
    }

    /**
     * Looks up a user's JID on the long pool and posts GET_USER_JID with it as data. The event is
     * posted even when the reply is empty, carrying an empty string, so listeners must handle that
     * case.
     */
    public void getUserJID(String friend) {
        ThreadManager.getLongPool().execute(new Thread() {
            public void run() {
                super.run();
                try {
                    String jid = "";
                    String s = HttpRequest.sendGet("http://app.example:9090/plugins/AppPlugin/user",
                            "type=getUserJID&username=" + friend);

                    if (TextUtils.isEmpty(s)) {

                    } else {
                        BlJSON item = new BlJSON(s);
                        if (item != null) {
                            jid = item.getString("jid");
                        }
                    }

                    Event event = new Event();
                    event.action = "GET_USER_JID";
                    event.data = jid;

                    EventBus.getDefault().post(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Records a scan on the long pool. The result is read, but neither outcome leads to further
     * action.
     */
    public void addScan(final String username, final String scan_content, final String scan_from) {
        ThreadManager.getLongPool().execute(new Thread() {
            public void run() {
                super.run();
                try {
                    BlJSON jsonJB = new BlJSON();
                    jsonJB.addAttribute("username", username);
                    jsonJB.addAttribute("scan_content", scan_content);
                    jsonJB.addAttribute("scan_from", scan_from);

                    String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/user",
                            "type=addScan&jsonStr=" + jsonJB.toString());

                    if (TextUtils.isEmpty(s)) {

                    } else {
                        BlJSON item = new BlJSON(s);
                        String result = item.getString("result");
                        if (result.equals("true")) {

                        } else {

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads the local offline gallery entries, with at most one run at a time enforced through
     * Const.canSynStroy. Entries are grouped by title, and each group goes to upLoadBolaawStory,
     * with isOver true for the last one. The flag is set back to true by the upload callbacks, not
     * here.
     */
    public void synBolaawStory() {
        if (!Const.canSynStroy) {
            return;
        }
        try {
            final List<Gallery> datas = new ArrayList<Gallery>();
            // A copy of the offline list is taken, so the grouping below works on its own list.
            datas.addAll(GalleryDAO.getInstance().findAllOffline(DorvitoService.USER_NAME, 0));
            if (datas.size() > 0) {
                Const.canSynStroy = false;
                // The flag is cleared and a refresh posted before any upload starts. When there is
                // nothing offline, the flag stays as it was.
                EventBus.getDefault().post(new Event("LOCAL_UPDATE_BOLAAW_STORY", null));

                boolean isHasTitle = false;//是否有title值
                ArrayList<ArrayList<Gallery>> imagesList = new ArrayList<ArrayList<Gallery>>();
                for (int i = 0; i < datas.size(); i++) {
                    Gallery item = datas.get(i);

                    // Grouping follows sortList without the cache filter. Entries with the same
                    // real title share a group, and untitled or "null"-titled entries each get
                    // their own. Example: titles t, t and none give groups [t, t] and [none].
                    if (!TextUtils.isEmpty(item.title) && !item.title.equals("null")) {
                        for (int j = 0; j < imagesList.size(); j++) {
                            if (imagesList.get(j).get(0).title.equals(item.title)) {
                                imagesList.get(j).add(item);
                                isHasTitle = true;
                            }
                        }
                    } else {
                        isHasTitle = false;
                    }

                    if (!isHasTitle) {
                        ArrayList<Gallery> subList = new ArrayList<Gallery>();
                        subList.add(item);
                        imagesList.add(subList);
                    }
                    isHasTitle = false;
                }

                boolean isOver = false;
                for (int i = 0; i < imagesList.size(); i++) {
                    ArrayList<Gallery> tmpList = imagesList.get(i);
                    // isOver marks the group submitted last. The uploads run in parallel on the
                    // pool, so this group need not be the last to finish.
                    if (i == imagesList.size() - 1) {
                        isOver = true;
                    }
                    upLoadBolaawStory(tmpList, isOver);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one title group as a multipart request through XFileUpload, then rewrites local rows
     * from the reply. Title, content, time, photo type and photo_id come from the group's entries,
     * with the last entry's values winning. Entries in state 4 contribute their paths for deletion
     * on the server. An empty photo_id sends saveFile, and any other sends editFile.
     */
    public void upLoadBolaawStory(final ArrayList<Gallery> list, final boolean isOver) {
        ThreadManager.getLongPool().execute(new Thread() {
            public void run() {
                super.run();
                try {
                    String photo_id = "";
                    String title = "";
                    String content = "";
                    int photo_type = 0;

                    String del_filePaths = "";
                    String time = "";

                    String type = "photo";
                    for (int i = 0; i < list.size(); i++) {
                        Gallery mGallery = list.get(i);
                        photo_id = mGallery.photo_id;
                        title = mGallery.title;
                        content = mGallery.content;
                        time = mGallery.time;
                        photo_type = mGallery.photo_type;

                        // State 4 entries are the ones marked by deleteFilesOnServer. Their paths
                        // are joined with a trailing comma, so /p1 and /p2 give /p1,/p2, and the
                        // trailing comma is trimmed before sending.
                        if (mGallery.state == 4) {
                            del_filePaths = del_filePaths + mGallery.filePath + ",";
                        }

                        if (!del_filePaths.contains(mGallery.filePath)) {
                            photo_id = mGallery.photo_id;
                        }
                    }

                    Map<String, Object> argMap = new HashMap<String, Object>();
                    argMap.put("content", content);

                    if (type.equals("photo")) {
                        argMap.put("photo_type", photo_type);
                        // A group without a real title gets the current time in milliseconds as
                        // its title text, so the server still has a key to group it by.
                        if (title.equals("") || title.equals("null")) {
                            title = System.currentTimeMillis() + "";
                        }
                        argMap.put("title", title);
                    }

                    if (photo_id.equals("")) {
                        argMap.put("type", "saveFile");
                    } else {
                        argMap.put("type", "editFile");
                        argMap.put("photo_id", photo_id);

                        if (del_filePaths.length() > 0) {
                            argMap.put("del_filePaths", del_filePaths.substring(0, del_filePaths.length() - 1));
                        }
                    }

                    argMap.put("time", time);
                    argMap.put("username", DorvitoService.USER_NAME);
                    XFileUpload.uploadMultipFile(new XFileUpload.XFileCallback() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            BlJSON item = new BlJSON(result);

                            // On a true result the reply carries comma-separated photo_ids, times
                            // and filePaths for the stored photos. Each becomes a new local
                            // Gallery with the first entry's title, content and type, and is then
                            // prefetched.
                            if (item.getBoolean("result")) {
                                String type = item.getString("type");
                                String _times = item.getString("times");
                                String photo_ids = item.getString("photo_ids");
                                String filePaths = item.getString("filePaths");

                                List<Gallery> galleryList = new ArrayList<Gallery>();
                                if (!photo_ids.equals("")) {
                                    String photo_idArr[] = photo_ids.split(",");
                                    String timeArr[] = _times.split(",");
                                    String filePathArr[] = filePaths.split(",");

                                    for (int i = 0; i < photo_idArr.length; i++) {
                                        Gallery gallery = new Gallery();
                                        gallery.username = DorvitoService.USER_NAME;
                                        gallery.photo_id = photo_idArr[i];
                                        gallery.title = list.get(0).title;
                                        gallery.content = list.get(0).content;
                                        gallery.filePath = filePathArr[i];
                                        gallery.photo_type = list.get(0).photo_type;
                                        gallery.time = timeArr[i];
                                        GalleryDAO.getInstance().save(gallery);
                                        galleryList.add(gallery);
                                    }
                                    loadImageSync(galleryList);

                                    // The uploaded local rows are then deleted by their local id,
                                    // which differs from the server photo_id, and the group list
                                    // is emptied.
                                    for (Gallery g : list) {
                                        GalleryDAO.getInstance().delPhotoForId(g.id + "");
                                    }
                                    list.clear();

                                    // Only the group marked isOver can re-enable syncing, and only
                                    // when no offline entries remain.
                                    if (isOver) {
                                        if (GalleryDAO.getInstance().findAllOffline(DorvitoService.USER_NAME, 0).size() == 0) {
                                            Const.canSynStroy = true;
                                        }

                                    }
                                } else {
                                    // A true result with no photo ids re-enables syncing at once.
                                    Const.canSynStroy = true;
                                }

                                // For editFile, the reply's title, content and time are applied to
                                // every local row with that title, with 0 as the last argument,
                                // and those rows are reloaded. Deleted paths are then removed
                                // locally, edited paths are evicted from the image cache so the
                                // new images load, and a refresh is posted.
                                if (type.equals("editFile")) {
                                    String bTitle = item.getString("title");
                                    String bContent = item.getString("content");
                                    String bTime = item.getString("time");

                                    GalleryDAO.getInstance().updateContentAndTimeForTitle(DorvitoService.USER_NAME, bTitle, bContent, bTime, "0");

                                    List<Gallery> list1 = GalleryDAO.getInstance().findStoryForTitle(bTitle);
                                    loadImageSync(list1);

                                    String del_filePaths = item.getString("del_filePaths");
                                    if (del_filePaths.length() > 0) {
                                        String[] delArr = del_filePaths.split(",");
                                        for (String path : delArr) {
                                            GalleryDAO.getInstance().delPhotoForFilePath(path);
                                        }
                                    }

                                    String edit_filePaths = item.getString("edit_filePaths");
                                    if (edit_filePaths.length() > 0) {
                                        String[] editArr = edit_filePaths.split(",");
                                        for (String path : editArr) {
                                            ImageUtils.delFormCache("http://app.example/images" + path);
                                        }
                                    }

                                    EventBus.getDefault().post(new Event("LOCAL_UPDATE_BOLAAW_STORY", null));
                                }
                            }

                        }

                        @Override
                        public void onError(Throwable arg0, boolean arg1) {
                            super.onError(arg0, arg1);
                            // An upload error re-enables syncing, so the next synBolaawStory call
                            // can try again.
                            Const.canSynStroy = true;
                        }

                        @Override
                        public void onCancelled(Callback.CancelledException arg0) {
                            super.onCancelled(arg0);
                        }

                        @Override
                        public void onFinished() {
                            super.onFinished();
                        }
                    }, "photo", argMap, list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a text for the session user on the long pool; the reply is not examined.
     */
    public void setTest(final String text) {
        ThreadManager.getLongPool().execute(new Thread() {
            public void run() {
                super.run();
                try {
                    BlJSON JS = new BlJSON();
                    JS.addAttribute("username", DorvitoService.USER_NAME);
                    JS.addAttribute("text", text);
                    String s = HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/user",
                            "type=setTest&jsonStr=" + JS.toString());
                    if (TextUtils.isEmpty(s)) {

                    } else {

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Synchronously tells the server that the session user's stored resource is leaving; the reply
     * is ignored.
     */
    public void leaveRoom() {
        String lastLogId = PreferenceUtils.getPrefString(Utils.getContext(), "RESOURCE", "");


        BlJSON JS = new BlJSON();
        JS.addAttribute("username", DorvitoService.USER_NAME);
        JS.addAttribute("resource", lastLogId);

        HttpRequest.sendPost("http://app.example:9090/plugins/AppPlugin/user",
                "type=leaveRoom&jsonStr=" + JS.toString());
    }
}
