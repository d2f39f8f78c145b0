/*
 * Wraps the app's account and profile traffic with its server: login, logout, profile and avatar
 * upload, gallery, recommendation and center lists, guestbook messages, server time and VIP
 * periods. Most methods fill a BlCommObj with named attributes, send its string form through
 * XmppUtil.getBlComm or setBlComm, and read the BlJSON reply, where null means no usable reply.
 * The list methods instead call HttpRequest.sendGet and split parallel fields, each joined on
 * Const.MARK. Each request returns its reply directly, so every call blocks its thread, and
 * results come back either as a return value or as Message codes posted to a Handler. Those codes
 * mean different things in different methods. The signed-in user is shared through the static
 * DorvitoService.USER_NAME, which the login methods set and logout clears, so requests that send
 * it must run between the two.
 */
package com.dorvito.function.center;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dorvito.blcomm.BlCommObj;
import com.dorvito.blcomm.BlJSON;
import com.dorvito.constant.BolaawApplication;
import com.dorvito.constant.Const;
import com.dorvito.function.abo.AboManager;
import com.dorvito.function.chat.model.Room;
import com.dorvito.function.goal.GoalManager;
import com.dorvito.function.happy.HappyManager;
import com.dorvito.function.permission.PermissionDao;
import com.dorvito.function.planning.PlanManager;
import com.dorvito.function.thinking.ThinkingManager;
import com.dorvito.helper.DBHelper;
import com.dorvito.http.HttpRequest;
import com.dorvito.main.dao.GalleryDAO;
import com.dorvito.main.dao.UserDAO;
import com.dorvito.main.model.Gallery;
import com.dorvito.main.model.PermissionItem;
import com.dorvito.main.model.User;
import com.dorvito.service.DorvitoService;
import com.dorvito.service.PreferenceUtils;
import com.dorvito.thread.ThreadManager;
import com.dorvito.util.FileUtil;
import com.dorvito.util.ImageUtils;
import com.dorvito.util.MyAndroidUtil;
import com.dorvito.util.Tool;
import com.dorvito.util.Utils;
import com.dorvito.xmpp.XmppConnection;
import com.dorvito.xmpp.XmppUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.XMPPException;

public class CenterUserManager {

    /**
     * Holds the one shared instance; getInstance creates it lazily and nothing in this class
     * resets it.
     */
    private static CenterUserManager BLCOMM_MANAGER = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private CenterUserManager() {

    }

    /**
     * Builds the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static CenterUserManager getInstance() {
        if (BLCOMM_MANAGER == null) {
            BLCOMM_MANAGER = new CenterUserManager();
        }
        return BLCOMM_MANAGER;
    }

    /**
     * Signs in through XmppConnection. A username containing "+" is taken as a mobile number: the
     * method signs in anonymously on the shared connection, asks the server for the account with
     * that mobile, closes the connection and then signs in with the looked-up username. It returns
     * the login result, and on true the user name, the password and the login flag are persisted.
     */
    public boolean Login_For_Openfire(String username, String pwd, String PackageName) {
        if (username.contains("+")) {
            // 手机号登录：先匿名登录查出对应的用户名
            try {
                // The anonymous login gives the connection a session for the user lookup; if it
                // throws, the method returns false before any state has changed.
                XmppConnection.connection.loginAnonymously();
            } catch (XMPPException e) {
                e.printStackTrace();
                return false;
            }
            BlCommObj blCommObj = new BlCommObj();
            blCommObj.addAttribute("conditionName", "mobile");
            blCommObj.addAttribute("conditionValue", username);
            // Looks up the account by mobile; with no reply the "+" string itself stays as the
            // username for the real login below.
            BlJSON obj = XmppUtil.getBlComm("BLCOMM_GET_USERINFO",
                    blCommObj.toString());
            if (obj != null) {
                username = obj.getString("username");
            }
            try {
                // The anonymous session is closed before the named login, and any error while
                // closing is swallowed so the login still goes ahead.
                XmppConnection.getInstance().closeConnection();
                System.out.println("-Login_For_Openfire-----closeConnection-------");
            } catch (Exception e) {
            }
        }
        // Set before the login call, so code that reads USER_NAME during login already sees the
        // resolved name, even when the login then fails.
        DorvitoService.USER_NAME = username;
        // RESOURCE is the stored XMPP resource; when none is stored, an empty string is passed.
        String RESOURCE = PreferenceUtils.getPrefString(Utils.getContext(), "RESOURCE", "");
        boolean result = XmppConnection.getInstance().login(username, pwd, RESOURCE); // 实现登入的方法
        if (result) {
            // The database name is switched to this user before the current handle is closed, so
            // database access after login is keyed by the signed-in username.
            DBHelper.setDBName(username);
            DBHelper.getInstance().closeDB();
            // Const.PWD keeps the password in memory for the session, alongside the copy stored in
            // preferences below.
            Const.PWD = pwd;
            DorvitoService.USER_NAME = username;
            PreferenceUtils.setPrefString(Utils.getContext(), "username", username);
            PreferenceUtils.setPrefString(Utils.getContext(), "password", pwd);
            // Written only on success; a failed login leaves the previous isLogin value as it was.
            PreferenceUtils.setPrefBoolean(Utils.getContext(), "isLogin", true);
            // Sets the "check" flag that logout reads when it decides whether the stored account
            // is removed.
            MyAndroidUtil.editXml("check", true);
        } else {
            // The same toast is shown for any false result from login, whatever the cause.
            Tool.initToast(Utils.getContext(), "用户名或密码错误！");
        }
        return result;
    }

    /**
     * Signs in with a single server request instead of an XMPP login. It sends either mobile (for
     * a name containing "+") or username, plus password and PackageName. Both the result flag and
     * the canonical username come from the reply, so a name given as a mobile number ends up
     * stored as the reply's username.
     */
    public boolean Login_For_Not_Openfire(String username, String pwd, String PackageName) {
        boolean result = false;
        BlCommObj blCommObj = new BlCommObj();
        if (username.contains("+")) {
            blCommObj.addAttribute("mobile", username);
        } else {
            blCommObj.addAttribute("username", username);
        }
        blCommObj.addAttribute("password", pwd);
        blCommObj.addAttribute("PackageName", PackageName);
        BlJSON obj = XmppUtil.getBlComm("BLCOMM_GET_USER_LOGIN_NOT_OPENFIRE", blCommObj.toString());
        // Stays empty when there is no reply; result then stays false, so the empty name is never
        // stored.
        String user_name = "";
        if (obj != null) {
            user_name = obj.getString("username");
            result = obj.getBoolean("result");
            // When a reply arrives, isLogin mirrors the server result, so a rejected login clears
            // the flag; with no reply the flag is left untouched.
            PreferenceUtils.setPrefBoolean(Utils.getContext(), "isLogin", result);
        }
        if (result) {
            DorvitoService.USER_NAME = user_name;
            Const.PWD = pwd;
            PreferenceUtils.setPrefString(Utils.getContext(), "username", user_name);
            PreferenceUtils.setPrefString(Utils.getContext(), "password", pwd);
            PreferenceUtils.setPrefBoolean(Utils.getContext(), "isLogin", result);
        } else {
            Tool.initToast(Utils.getContext(), "用户名或密码错误！");
        }
        return result;
    }

    /**
     * Sends the profile fields and returns the raw reply, or null when there is none; the caller
     * reads "result" itself. Unlike the Handler overload, this one does not send nation.
     */
    public BlJSON submitUserInfoToServer(User user) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", user.username);
        blCommObj.addAttribute("mobile", user.mobile);
        blCommObj.addAttribute("name", user.name);

        blCommObj.addAttribute("sex", user.sex);
        blCommObj.addAttribute("born", user.born);
        blCommObj.addAttribute("city", user.city);

        blCommObj.addAttribute("marital", user.marital);
        blCommObj.addAttribute("height", user.height);
        blCommObj.addAttribute("weight", user.weight);

        blCommObj.addAttribute("constellation", user.constellation);
        blCommObj.addAttribute("origin", user.origin);

        blCommObj.addAttribute("intro", user.intro);
        blCommObj.addAttribute("email", user.email);
        blCommObj.addAttribute("avatar", user.avatar);
        BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_DATING_SET_USERINFO",
                blCommObj.toString());
        // The reply is returned unchanged; a missing reply stays null.
        if (obj == null) {
            obj = null;
        }
        return obj;
    }

    /**
     * Sends the same request as the returning overload plus nation, but reports through the
     * handler: 1 when the server accepts, 2 when it rejects, 0 when there is no reply. These codes
     * differ from the avatar upload's, so a handler shared by both must tell them apart by
     * context.
     */
    public void submitUserInfoToServer(User user, Handler handler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", user.username);
        blCommObj.addAttribute("mobile", user.mobile);
        blCommObj.addAttribute("name", user.name);

        blCommObj.addAttribute("sex", user.sex);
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
        BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_DATING_SET_USERINFO",
                blCommObj.toString());
        if (obj != null) {
            // The result flag separates a refused request, code 2, from a missing reply, code 0.
            boolean result = obj.getBoolean("result");
            if (result) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(2);
            }

        } else {
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Uploads the current user's avatar. FileUtil.bytestoString turns the image bytes in baos into
     * a string, and ImageUtils.disk2File maps the local path to the path sent as filePath. The
     * handler gets 0 on success, 1 on rejection and 2 with no reply.
     */
    public void submitAvatarToServer(ByteArrayOutputStream baos, String avatarPath, Handler handler) {
        BlCommObj blCommObj = new BlCommObj();
        // Sends the signed-in name, so this must run after login has set USER_NAME.
        blCommObj.addAttribute("username", DorvitoService.USER_NAME);
        String filePath = ImageUtils.disk2File(avatarPath);
        blCommObj.addAttribute("filePath", filePath);
        blCommObj.addAttribute("fileString", FileUtil.bytestoString(baos));
        // Prints the whole request to standard output, including the encoded image.
        System.out.println(blCommObj.toString());
        BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_FILE_SAVE_FILE",
                blCommObj.toString());
        if (obj != null) {
            boolean result = obj.getBoolean("result");
            if (result) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Performs the same upload as the three-argument overload, but for the given username instead
     * of USER_NAME, with the same codes 0, 1 and 2.
     */
    public void submitAvatarToServer(String username, ByteArrayOutputStream baos, String avatarPath, Handler handler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);
        String filePath = ImageUtils.disk2File(avatarPath);
        blCommObj.addAttribute("filePath", filePath);
        blCommObj.addAttribute("fileString", FileUtil.bytestoString(baos));
        System.out.println(blCommObj.toString());
        BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_FILE_SAVE_FILE",
                blCommObj.toString());
        if (obj != null) {
            boolean result = obj.getBoolean("result");
            if (result) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Uploads a recording. The server path is the part of filePath that follows
     * ImageUtils.getRecPath(), and the file contents go as a Base64 string. For example, when
     * filePath is getRecPath() followed by "a/1.amr", the sent path is "a/1.amr". On success the
     * handler gets what 1 with that relative path as obj; it gets 2 on rejection and 3 with no
     * reply.
     */
    public void submitRecToServer(String filePath, Handler handler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", DorvitoService.USER_NAME);
        String path = filePath.substring(filePath.indexOf(ImageUtils.getRecPath()) + ImageUtils.getRecPath().length());
        blCommObj.addAttribute("filePath", path);
        //读取录音文件
        String fileString = FileUtil.getBase64StringFromFile(filePath);
        blCommObj.addAttribute("fileString", fileString);
        System.out.println(blCommObj.toString());
        BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_FILE_SAVE_FILE",
                blCommObj.toString());
        if (obj != null) {
            boolean result = obj.getBoolean("result");
            if (result) {
                // Message.obtain takes a Message from the shared pool; the relative path goes in
                // obj so the receiver can refer to the stored file.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = path;
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(2);
            }
        } else {
            handler.sendEmptyMessage(3);
        }
    }


    /**
     * Uploads a gallery photo from a Bitmap and sends photo_id, title, content and time with it.
     * FileUtil.bitmaptoString encodes the image with quality argument 100, and
     * ImageUtils.disk2File maps the path. On success the handler gets what 0 with the server's
     * photo_id as obj; it gets 1 on rejection and 2 with no reply.
     */
    public void submitGalleryToServer(Bitmap bitmap, Gallery gallery, Handler handler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", DorvitoService.USER_NAME);
        String filePath = ImageUtils.disk2File(gallery.filePath);
        blCommObj.addAttribute("filePath", filePath);
        blCommObj.addAttribute("photo_id", gallery.photo_id);
        blCommObj.addAttribute("content", gallery.content);
        blCommObj.addAttribute("title", gallery.title);
        blCommObj.addAttribute("time", gallery.time);
        blCommObj.addAttribute("fileString", FileUtil.bitmaptoString(bitmap, 100));
        BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_FILE_SAVE_FILE",
                blCommObj.toString());
        // Logged after the request has returned; the log line includes the full encoded image.
        System.out.println("提交的gallery" + blCommObj.toString());
        if (obj != null) {
            System.out.println(obj.getJSONString());
            boolean result = obj.getBoolean("result");
            if (result) {
                // The photo_id comes from the reply, not from the request, so the caller can
                // record the id the server holds for this photo.
                String photoId = obj.getString("photo_id");
                Message msg = handler.obtainMessage(0, photoId);
                handler.sendMessage(msg);
            } else {
                handler.sendEmptyMessage(1);
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Performs the same gallery upload from bytes that are already encoded. Here gallery.filePath
     * is sent as given, without the disk2File mapping that the Bitmap overload applies. The
     * handler codes are the same: 0, 1 and 2.
     */
    public void submitGalleryToServer(ByteArrayOutputStream baos, Gallery gallery, Handler handler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", DorvitoService.USER_NAME);
        String filePath = gallery.filePath;
        blCommObj.addAttribute("filePath", filePath);
        blCommObj.addAttribute("photo_id", gallery.photo_id);
        blCommObj.addAttribute("content", gallery.content);
        blCommObj.addAttribute("title", gallery.title);
        blCommObj.addAttribute("time", gallery.time);
        blCommObj.addAttribute("fileString", FileUtil.bytestoString(baos));
        BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_FILE_SAVE_FILE",
                blCommObj.toString());
        System.out.println("提交的gallery" + blCommObj.toString());
        if (obj != null) {
            System.out.println(obj.getJSONString());
            boolean result = obj.getBoolean("result");
            if (result) {
                String photoId = obj.getString("photo_id");
                Message msg = handler.obtainMessage(0, photoId);
                handler.sendMessage(msg);

            } else {
                handler.sendEmptyMessage(1);
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Requests a stored file by server path for the current user and returns the raw reply, or
     * null when there is none; decoding is left to the caller.
     */
    public BlJSON getAvatarFromServer(String filePath) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", DorvitoService.USER_NAME);
        blCommObj.addAttribute("filePath", filePath);
        BlJSON obj = XmppUtil.getBlComm("BLCOMM_GET_FILE_GET_FILE_FOR_PATH",
                blCommObj.toString());
        return obj;
    }

    /**
     * 获取群成员成员
     *
     * @param roomid
     */
    public void getGroupMenFromServer(String roomid, Handler mhHandler) {
        // Asks for the members of roomid. Only a successful reply posts a message, what 0; failure
        // or no reply posts nothing, so callers must not wait for a message.
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("roomID", roomid);
        BlJSON obj = XmppUtil.getBlComm("BLCOMM_GET_CHAT_GET_ROOM_MEMBERS", blCommObj.toString());
        if (obj != null) {
            boolean result = obj.getBoolean("result");
            if (result) {
                Message message = Message.obtain();
                message.what = 0;
                // usernames stays one joined string; splitting it on Const.MARK is left to the
                // receiver.
                message.obj = obj.getString("usernames");
                mhHandler.sendMessage(message);
            }
        }
    }

    /**
     * Fetches a profile and copies each field into a new User. It never returns null: without a
     * reply a toast is shown and an empty User comes back, so callers must check its fields, not
     * the reference.
     */
    public User getUserInfoFromServer(String username) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);
        BlJSON obj = XmppUtil.getBlComm("BLCOMM_GET_DATING_GET_USERINFO",
                blCommObj.toString());
        User user = new User();
        if (obj != null) {
            user.name = obj.getString("name");
            user.username = obj.getString("username");
            user.sex = obj.getInt("sex");
            user.born = obj.getString("born");
            user.city = obj.getInt("city");
            user.avatar = obj.getString("avatar");
            user.intro = obj.getString("intro");
            user.mobile = obj.getString("mobile");
            user.email = obj.getString("email");
            user.roleid = obj.getInt("roleid");
            user.height = obj.getInt("height");
            user.weight = obj.getInt("weight");
            user.constellation = obj.getInt("constellation");
            user.nation = obj.getInt("nation");
            user.origin = obj.getInt("origin");
            user.marital = obj.getInt("marital");
        } else {
            // This toast is the only failure signal of this overload.
            Tool.initToast(Utils.getContext(), "获取用户信息失败");
        }
        return user;
    }

    /**
     * Performs the same lookup as the returning overload, but posts what 1 with the filled User,
     * or 0 when there is no reply.
     */
    public void getUserInfoFromServer(String username, Handler handler) {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);
        BlJSON obj = XmppUtil.getBlComm("BLCOMM_GET_DATING_GET_USERINFO",
                blCommObj.toString());
        if (obj != null) {
            User user = new User();
            user.name = obj.getString("name");
            user.username = obj.getString("username");
            user.sex = obj.getInt("sex");
            user.born = obj.getString("born");
            user.city = obj.getInt("city");
            user.avatar = obj.getString("avatar");
            user.intro = obj.getString("intro");
            user.mobile = obj.getString("mobile");
            user.email = obj.getString("email");
            user.roleid = obj.getInt("roleid");
            user.height = obj.getInt("height");
            user.weight = obj.getInt("weight");
            user.constellation = obj.getInt("constellation");
            user.nation = obj.getInt("nation");
            user.origin = obj.getInt("origin");
            user.marital = obj.getInt("marital");

            // obtainMessage binds the Message to this handler; the User goes in obj for the
            // receiver to cast back.
            Message message = handler.obtainMessage();
            message.what = 1;
            message.obj = user;
            handler.sendMessage(message);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    // 注销登录，删除记住的密码
    @SuppressWarnings("deprecation")
    public void logout(Context context) { // 注销登录，删除记住的密码
        // Removes the stored credentials first, then closes the connection and blanks the login
        // preferences.
        MyAndroidUtil.removeXml("pwd");
        // When "check" is false the saved account entry is removed at this point; the steps below
        // remove account and pwd again without looking at the flag.
        if (!BolaawApplication.sharedPreferences.getBoolean("check", false)) {
            MyAndroidUtil.removeXml("account");
        }
        // The XMPP session is closed before any user state is cleared.
        XmppConnection.getInstance().closeConnection();
        PreferenceUtils.setPrefBoolean(context, "isLogin", false);
        PreferenceUtils.setPrefString(context, "username", "");
        PreferenceUtils.setPrefString(context, "password", "");
        MyAndroidUtil.removeXml("account");
        MyAndroidUtil.removeXml("pwd");
        // Calls release on that manager when getInstance returns one.
        if(HappyManager.getInstance()!=null)
        {
            HappyManager.getInstance().release();
        }
        // Sets the four managers' mInstance fields to null, so the objects built while this user
        // was signed in are no longer held there.
        GoalManager.mInstance = null;
        AboManager.mInstance = null;
        PlanManager.mInstance = null;
        ThinkingManager.mInstance = null;
        // Cleared last; any request that sends USER_NAME after this point carries null.
        DorvitoService.USER_NAME = null;
    }

    /**
     * Fetches the carousel users of a center by HTTP GET, with type Movable and the current user.
     * An empty response posts 5. Otherwise the fields are split into parallel arrays and one User
     * is built per username, and the list is posted as what 3. If the username list is empty,
     * nothing is posted.
     */
    public void getCarouselFromServer(int centerID, Handler handler) {
        List<User> friends = new ArrayList<User>();
        String resultText = HttpRequest.sendGet("http://app.example:9090/plugins/BolaawPlugin/center", "type=Movable"
                + "&username=" + DorvitoService.USER_NAME
                + "&center_id=" + centerID);
        // TextUtils.isEmpty is true for both null and "", so either one counts as a network
        // failure.
        if (TextUtils.isEmpty(resultText)) {
            handler.sendEmptyMessage(5); //网络错误
        } else {
            BlJSON obj = new BlJSON(resultText);
            if (obj != null) {
                String usernames = obj.getString("usernames");
                // Every field arrives as one string joined by Const.MARK, and String.split treats
                // that separator as a regular expression. Entry i of each array belongs to the
                // user at usernameArr[i], so each array needs at least as many entries as
                // usernameArr; with fewer, the loop throws ArrayIndexOutOfBoundsException.
                String[] usernameArr = usernames.split(Const.MARK);

                String namestr = obj.getString("names");
                String[] nameArr = namestr.split(Const.MARK);

                String bornstr = obj.getString("borns");
                String[] bornArr = bornstr.split(Const.MARK);

                String citysstr = obj.getString("citys");
                String[] cityArr = citysstr.split(Const.MARK);

                String introstr = obj.getString("intros");
                String[] introArr = introstr.split(Const.MARK);

                String avatarstr = obj.getString("avatars");
                String[] avatarArr = avatarstr.split(Const.MARK);

                // Splitting an empty string yields one empty element, so an empty first element
                // means there are no users.
                if (usernameArr.length > 0 && !TextUtils.isEmpty(usernameArr[0])) {
                    for (int i = 0; i < usernameArr.length; i++) {
                        User friend = new User();
                        friend.username = usernameArr[i];
                        friend.name = nameArr[i];
                        friend.born = bornArr[i];
                        // A missing city arrives as an empty entry or the text "null" and becomes
                        // 0. Other entries are parsed: "12" gives 12, while any other non-numeric
                        // text throws NumberFormatException.
                        if (!TextUtils.isEmpty(cityArr[i]) && !cityArr[i].equals("null")) {
                            friend.city = Integer.valueOf(cityArr[i]);
                        } else {
                            friend.city = 0;
                        }
                        friend.intro = introArr[i];
                        friend.avatar = avatarArr[i];
                        friends.add(friend);
                    }
                    // The list travels in obj of what 3; receivers cast it back to List<User>.
                    handler.sendMessage(handler.obtainMessage(3, friends));
                }
            }
        }
    }

    /**
     * Fetches one page of recommended users for the given center, starting at begin_id. An empty
     * response posts 5. A result of "true" with users posts what 2 with the list, "false" posts 5
     * and "no" posts 0. Any other result, or "true" with an empty username list, posts nothing.
     */
    public void getRecommendFromServer(int centerID, int begin_id, Handler handler) {
        List<User> friends = new ArrayList<User>();
        String resultText = HttpRequest.sendGet("http://app.example:9090/plugins/BolaawPlugin/center", "type=List"
                + "&username=" + DorvitoService.USER_NAME
                + "&center_id=" + centerID
                + "&begin_id=" + begin_id);

        if (TextUtils.isEmpty(resultText)) {
            handler.sendEmptyMessage(5); //网络错误
        } else {
            BlJSON obj = new BlJSON(resultText);
            if (obj != null) {
                // result is compared as a string because this reply uses "no" as a third state
                // besides "true" and "false".
                String result = obj.getString("result");
                if (result.equals("true")) {
                    String usernames = obj.getString("usernames");
                    String[] usernameArr = usernames.split(Const.MARK);

                    String namestr = obj.getString("names");
                    String[] nameArr = namestr.split(Const.MARK);

                    String bornstr = obj.getString("borns");
                    String[] bornArr = bornstr.split(Const.MARK);

                    String citysstr = obj.getString("citys");
                    String[] cityArr = citysstr.split(Const.MARK);

                    String introstr = obj.getString("intros");
                    String[] introArr = introstr.split(Const.MARK);

                    String avatarstr = obj.getString("avatars");
                    String[] avatarArr = avatarstr.split(Const.MARK);

                    String maritalsstr = obj.getString("maritals");
                    String[] maritalsArr = maritalsstr.split(Const.MARK);

                    String levelsstr = obj.getString("levels");
                    String[] levelsArr = levelsstr.split(Const.MARK);

                    String sportsstr = obj.getString("sports");
                    String[] sportsArr = sportsstr.split(Const.MARK);

                    String countrysstr = obj.getString("countrys");
                    String[] countrysArr = countrysstr.split(Const.MARK);

                    String addresssstr = obj.getString("addresss");
                    String[] addresssArr = addresssstr.split(Const.MARK);
                    // Only the first element is checked; an empty username string splits into one
                    // empty element, and the method then ends without a message.
                    if (!TextUtils.isEmpty(usernameArr[0])) {
                        for (int i = 0; i < usernameArr.length; i++) {
                            User friend = new User();
                            friend.username = usernameArr[i];
                            friend.name = nameArr[i];
                            friend.born = bornArr[i];
                            if (!TextUtils.isEmpty(cityArr[i]) && !cityArr[i].equals("null")) {
                                friend.city = Integer.valueOf(cityArr[i]);
                            } else {
                                friend.city = 0;
                            }
                            friend.intro = introArr[i];
                            friend.avatar = avatarArr[i];

                            // These five fields go through Integer.valueOf without any check for
                            // empty or "null" entries, so one such entry throws
                            // NumberFormatException and ends the whole list.
                            friend.marital = Integer.valueOf(maritalsArr[i]);
                            friend.level = Integer.valueOf(levelsArr[i]);
                            friend.sport = Integer.valueOf(sportsArr[i]);
                            friend.country = Integer.valueOf(countrysArr[i]);
                            friend.address = Integer.valueOf(addresssArr[i]);
                            friends.add(friend);
                        }

                        handler.sendMessage(handler.obtainMessage(2, friends));
                    }
                }else if (result.equals("false")) {
                    // A server-side failure posts the same code 5 as the network error above.
                    handler.sendEmptyMessage(5);
                } else if (result.equals("no")) {
                    handler.sendEmptyMessage(0);
                }
            }
        }
    }

    /**
     * First-page form of the paged request, sending begin_id 0. An empty response posts 5, and a
     * "true" result with users posts what 2 with the list. Every other result, and an empty list,
     * posts 7, so unlike the paged overload an empty outcome is still reported.
     */
    public void getRecommendFromServer(int centerID, Handler handler) {
        List<User> friends = new ArrayList<User>();
        String resultText = HttpRequest.sendGet("http://app.example:9090/plugins/BolaawPlugin/center", "type=List"
                + "&username=" + DorvitoService.USER_NAME
                + "&center_id=" + centerID
                + "&begin_id=" + 0);
        if (TextUtils.isEmpty(resultText)) {
            handler.sendEmptyMessage(5); //网络错误
        } else {
            BlJSON obj = new BlJSON(resultText);
            if (obj != null) {
                // Prints the full reply to standard output before it is parsed.
                System.out.println("得到的推荐列表" + obj.getJSONString());
                String result = obj.getString("result");
                if (result.equals("true")) {
                    String usernames = obj.getString("usernames");
                    String[] usernameArr = usernames.split(Const.MARK);

                    String namestr = obj.getString("names");
                    String[] nameArr = namestr.split(Const.MARK);

                    String bornstr = obj.getString("borns");
                    String[] bornArr = bornstr.split(Const.MARK);

                    String citysstr = obj.getString("citys");
                    String[] cityArr = citysstr.split(Const.MARK);

                    String introstr = obj.getString("intros");
                    String[] introArr = introstr.split(Const.MARK);

                    String avatarstr = obj.getString("avatars");
                    String[] avatarArr = avatarstr.split(Const.MARK);

                    String maritalsstr = obj.getString("maritals");
                    String[] maritalsArr = maritalsstr.split(Const.MARK);

                    String levelsstr = obj.getString("levels");
                    String[] levelsArr = levelsstr.split(Const.MARK);

                    String sportsstr = obj.getString("sports");
                    String[] sportsArr = sportsstr.split(Const.MARK);

                    String countrysstr = obj.getString("countrys");
                    String[] countrysArr = countrysstr.split(Const.MARK);

                    String addresssstr = obj.getString("addresss");
                    String[] addresssArr = addresssstr.split(Const.MARK);

                    if (!TextUtils.isEmpty(usernameArr[0])) {
                        for (int i = 0; i < usernameArr.length; i++) {
                            User friend = new User();
                            friend.username = usernameArr[i];
                            friend.name = nameArr[i];
                            friend.born = bornArr[i];
                            if (!TextUtils.isEmpty(cityArr[i]) && !cityArr[i].equals("null")) {
                                friend.city = Integer.valueOf(cityArr[i]);
                            } else {
                                friend.city = 0;
                            }
                            friend.intro = introArr[i];
                            friend.avatar = avatarArr[i];

                            friend.marital = Integer.valueOf(maritalsArr[i]);
                            friend.level = Integer.valueOf(levelsArr[i]);
                            friend.sport = Integer.valueOf(sportsArr[i]);
                            friend.country = Integer.valueOf(countrysArr[i]);
                            friend.address = Integer.valueOf(addresssArr[i]);
                            friends.add(friend);
                        }

                        handler.sendMessage(handler.obtainMessage(2, friends));
                    }else
                    {
                        handler.sendEmptyMessage(7);
                    }

                } else {
                    handler.sendEmptyMessage(7);
                }
            }
        }
    }


    /**
     * Lists all centers as Room objects, built from two parallel joined strings of ids and names.
     * An empty response posts 12; otherwise the rooms are posted as what 11, or nothing is posted
     * when the id list is empty.
     */
    public void getAllCenterFromServer(Handler mHandler) {
        String resultText = HttpRequest.sendGet("http://app.example:9090/plugins/BolaawPlugin/center", "type=getAllCenter");
        if (TextUtils.isEmpty(resultText)) {
            mHandler.sendEmptyMessage(12); //网络错误
        } else {
            BlJSON obj = new BlJSON(resultText);
            if (obj != null) {
                String centerIDs = obj.getString("centerIDs");
                String[] centerIdArr = centerIDs.split(Const.MARK);

                String centerNames = obj.getString("centerNames");
                String[] centerNamesArr = centerNames.split(Const.MARK);

                ArrayList<Room> rooms = new ArrayList<Room>();

                if (centerIdArr.length > 0 && !TextUtils.isEmpty(centerIdArr[0])) {
                    // The local record of the signed-in user comes from UserDAO so that the user's
                    // own center can be marked; that record must exist before this runs.
                    User myself = UserDAO.getInstance().findByUsername(DorvitoService.USER_NAME);
                    for (int i = 0; i < centerIdArr.length; i++) {
                        Room room = new Room();
                        // Center ids must be numeric text, or Integer.valueOf throws
                        // NumberFormatException.
                        room.roomid = Integer.valueOf(centerIdArr[i]);
                        // The room whose id equals the user's own centerid gets the fixed label
                        // meaning "my center" instead of the server's name. For example, with
                        // centerid 3 and ids "1" and "3", the second room gets that label.
                        if (myself.centerid == room.roomid) {
                            room.naturalName = "我的中心";
                        } else {
                            room.naturalName = centerNamesArr[i];
                        }
                        rooms.add(room);
                    }
                    Message msg = Message.obtain();
                    msg.what = 11;
                    msg.obj = rooms;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }


    /**
     * Fetches all photos of username by HTTP GET and builds one Gallery per entry. It sorts them,
     * stores them when isSaveData is set, posts them and then starts preloading their thumbnails.
     * The handler gets what 0 with the list, or 1 when there are no photos. An empty response
     * posts nothing at all.
     */
    public void getGalleryFromServer(String username, Handler handler, boolean isSaveData) {
        List<Gallery> mListGallery = new ArrayList<Gallery>();
        String resultText = HttpRequest.sendGet("http://app.example:9090/plugins/BolaawPlugin/file", "type=findAllPhotos"
                + "&username=" + username);
        if (!TextUtils.isEmpty(resultText)) {

            BlJSON obj = new BlJSON(resultText);
            if (obj != null) {
                String usernames = obj.getString("usernames");
                String[] usernameArr = usernames.split(Const.MARK);

                String photo_idstr = obj.getString("photo_ids");
                String[] photo_idArr = photo_idstr.split(Const.MARK);

                String titlestr = obj.getString("titles");
                String[] titleArr = titlestr.split(Const.MARK);

                String contentstr = obj.getString("contents");
                String[] contentArr = contentstr.split(Const.MARK);

                String filePathstr = obj.getString("filePaths");
                String[] filePathArr = filePathstr.split(Const.MARK);

                String timestr = obj.getString("times");
                String[] timeArr = timestr.split(Const.MARK);

                String photo_typestr = obj.getString("photo_types");
                String[] photo_typeArr = photo_typestr.split(Const.MARK);

                if (!TextUtils.isEmpty(usernameArr[0])) {
                    for (int i = 0; i < usernameArr.length; i++) {
                        Gallery gallery = new Gallery();
                        gallery.username = usernameArr[i];
                        gallery.filePath = filePathArr[i];
                        gallery.photo_id = photo_idArr[i];
                        gallery.title = titleArr[i];
                        gallery.content = contentArr[i];
                        gallery.time = timeArr[i];
                        // photo_type must be numeric text, or Integer.parseInt throws
                        // NumberFormatException.
                        gallery.photo_type = Integer.parseInt(photo_typeArr[i]);
                        mListGallery.add(gallery);
                    }

                    // Sorting uses Gallery's natural order through Collections.sort; lists with
                    // fewer than two items are left as they are.
                    if (!mListGallery.isEmpty() && mListGallery.size() >= 2)
                        Collections.sort(mListGallery);
                    // With isSaveData, the fetched list is passed to GalleryDAO.update for this
                    // username before the message is posted; with false, nothing is written
                    // locally.
                    if (isSaveData)
                        GalleryDAO.getInstance().update(username, mListGallery);
                    // The same list object is posted to the handler and then read by the preload
                    // thread, so the receiver shares it with that thread.
                    Message msg = handler.obtainMessage(0, mListGallery);
                    handler.sendMessage(msg);
                    loadImageSync(mListGallery);
                } else {
                    handler.sendEmptyMessage(1);  //暂无相册信息
                }
            } else {
                handler.sendEmptyMessage(2);
            }
        }
    }

    // 后台预加载相册缩略图，失败时最多重试两次
    private void loadImageSync(final List<Gallery> galleries) {
        // Runs on ThreadManager's long pool so the blocking loads stay off the caller's thread;
        // the list passed in is read from that pool thread.
        ThreadManager.getLongPool().execute(new Runnable() {
            @Override
            public void run() {
                for (Gallery item : galleries) {
                    String url;
                    // Every load asks for a target size of 150 by 150.
                    ImageSize imageSize = new ImageSize(150, 150);
                    // An empty filePath makes the load read item.diskPath as a local file URI; any
                    // other value is appended to the server's image base URL.
                    if (item.filePath.equals("")) {
                        url = Uri.fromFile(new File(item.diskPath)).toString();
                    } else {
                        url = "http://app.example/images" + item.filePath;
                    }
                    // ImageLoader's loadImageSync blocks until it returns a decoded bitmap or
                    // null. The bitmaps are not kept here, so each call is made only for what
                    // happens inside ImageLoader.
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
                            url, imageSize, BolaawApplication.ChatImgOptions());
                    // A null result is retried up to twice, so each photo gets at most three
                    // attempts; the result of the last attempt is not checked.
                    if (bitmap == null) {
                        bitmap = ImageLoader.getInstance().loadImageSync(
                                url, imageSize,
                                BolaawApplication.ChatImgOptions());
                        if (bitmap == null) {
                            ImageLoader.getInstance().loadImageSync(
                                    url, imageSize,
                                    BolaawApplication.ChatImgOptions());
                        }
                    }
                }
            }
        });
    }

    /**
     * 删除服务器文件
     *
     * @param filePath
     * @param handler
     */
    public void deleteFileOnServer(String username, String filePath, Handler handler) {
        // Deletes filePath stored under username on the server. The handler gets 3 on success, 4
        // on rejection and 2 with no reply.
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);
        blCommObj.addAttribute("filePath", filePath);

        BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_FILE_DELETE_FILE", blCommObj.toString());
        if (obj != null) {
            boolean result = obj.getBoolean("result");
            if (result) {
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(4);
            }

        } else {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Does nothing and posts no message to the handler.
     */
    public void getFriendsFromServer(Context context, String username, Handler handler) {
    }

    /**
     * 发布留言
     *
     * @param context
     * @param to_id
     * @param from_id
     * @param from_name
     * @param type
     * @param mobile
     * @param weChat
     * @param qq
     * @param email
     * @param content
     * @param handler
     */
    public void addMessage(Context context, String to_id, String from_id, String from_name, String type,
                           String mobile, String weChat, String qq, String email, String content, Handler handler) {
        // Posts a guestbook entry from from_id to to_id, with the given contact fields. Each
        // outcome is posted after a 100 ms delay: "true" posts 100, "false" 101, "exist" 102 and
        // no reply 103. Any other result posts nothing.
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("to_id", to_id); //被留言的用户
        blCommObj.addAttribute("from_id", from_id); //留言用户
        blCommObj.addAttribute("from_name", from_name);
        blCommObj.addAttribute("type", type); //留言的类型
        blCommObj.addAttribute("mobile", mobile);
        blCommObj.addAttribute("weChat", weChat);
        blCommObj.addAttribute("qq", qq);
        blCommObj.addAttribute("email", email);
        blCommObj.addAttribute("content", content);

        BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_DATING_ADD_MESSAGE", blCommObj.toString());

        if (obj != null) {
            // result is read as a string because the reply can carry "exist" as well as "true" and
            // "false".
            String result = obj.getString("result");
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
     * 删除留言
     *
     * @param context
     * @param username
     * @param message_id
     * @param handler
     */
    public void deleteMessage(Context context, String username, String message_id, Handler handler) {
        // Sends the delete request for message_id. The reply is not read and the handler receives
        // nothing, so the caller gets no confirmation.
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);
        blCommObj.addAttribute("message_id", message_id);
        XmppUtil.setBlComm("BLCOMM_SET_DATING_DELETE_MESSAGE", blCommObj.toString());
    }


    /***
     * 将留言设置为已读
     *
     * @param context
     * @param username
     * @param message_id
     * @param isReaded
     * @param handler
     */
    public void setMessageReaded(Context context, String username, String message_id, int isReaded, Handler handler) {
        // Sends the read flag isReaded for message_id. The result value is read and then
        // discarded, and no message is posted.
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);
        blCommObj.addAttribute("message_id", message_id);
        blCommObj.addAttribute("isReaded", isReaded);
        BlJSON obj = XmppUtil.setBlComm("BLCOMM_SET_DATING_ADD_MESSAGE", blCommObj.toString());
        if (obj != null) {
            obj.getBoolean("result");
        }
    }

    /***
     * 获取最新的群组MessageID
     *
     * @param username
     * @param messageID
     */
    public String submitMessageId(String username, String messageID) {
        // Sends the client's latest messageID and returns the server's lastMsgID whether the
        // result flag is true or false; null comes back only when there is no reply.
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", username);
        blCommObj.addAttribute("messageID", messageID);
        BlJSON obj = XmppUtil.getBlComm("BLCOMM_GET_CHAT_GET_CHATS_FOR_MESSAGEID", blCommObj.toString());
        if (obj != null) {
            boolean result = obj.getBoolean("result");

            if (result) {
                return obj.getString("lastMsgID");
            } else {
                return obj.getString("lastMsgID");
            }
        } else {
            return null;
        }
    }


    /**
     * 获取服务器当前时间
     */
    public void getNowTime() {
        // Reads the server clock for the current user and passes the "nowtime" value, parsed as a
        // long, to Const.setNowTime. With no reply the stored time stays as it was, and a
        // non-numeric value throws NumberFormatException.
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", DorvitoService.USER_NAME);
        BlJSON obj = XmppUtil.getBlComm("BLCOMM_GET_USER_NOWTIME", blCommObj.toString());
        if (obj != null) {
            long net_now_time = Long.parseLong(obj.getString("nowtime"));
            Const.setNowTime(net_now_time);
        }
    }

    /**
     * Maps roleid to a VIP level: 10 through 39 give 10, and everything else gives 0. For example,
     * roleid 25 gives 10, 40 gives 0 and 9 gives 0.
     */
    public int getVipLevel(User user) {
        if (user.roleid >= 10 && user.roleid < 40) {
            return 10;
        } else
            return 0;
    }

    /**
     * Loads the current user's VIP periods. When the result is "true", each plate is saved with
     * its begin and end time through PermissionDao.savePlates. Any other result saves nothing, and
     * a missing reply is only printed.
     */
    public void getAllVipTimes() {
        BlCommObj blCommObj = new BlCommObj();
        blCommObj.addAttribute("username", DorvitoService.USER_NAME);
        BlJSON obj = XmppUtil.getBlComm("BLCOMM_GET_USER_GET_ALL_VIP_TIMES", blCommObj.toString());
        if (obj != null) {
            System.out.println("getAllVipTime返回结果" + obj.getJSONString());
            String result = obj.getString("result");
            if (result.equals("true")) {
                String plates = obj.getString("plates");
                String[] platesArr = plates.split(Const.MARK);

                String begin_times = obj.getString("begin_times");
                String[] begin_timesArr = begin_times.split(Const.MARK);

                String end_times = obj.getString("end_times");
                String[] end_timesArr = end_times.split(Const.MARK);

                // begin_times and end_times are indexed by plate position, so each needs at least
                // as many entries as plates; an empty plates string saves nothing.
                if (platesArr.length > 0 && !TextUtils.isEmpty(platesArr[0])) {
                    for (int i = 0; i < platesArr.length; i++) {
                        PermissionItem permissionItem = new PermissionItem();
                        permissionItem.plate = platesArr[i];
                        permissionItem.begin_time = begin_timesArr[i];
                        permissionItem.end_time = end_timesArr[i];
                        PermissionDao.getInstance().savePlates(permissionItem);
                    }
                }
            }
        } else {
            System.out.println("getAllVipTime网络错误");
        }
    }
}
