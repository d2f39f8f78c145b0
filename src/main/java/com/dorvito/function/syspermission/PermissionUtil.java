/*
 * Helpers for Android runtime permissions. The class provides preset permission groups,
 * checkPermission (which reports through permissionInterface), a request wrapper and
 * verifyPermissions, which reads the grant results. Together they fit a check, request, verify
 * order. checkPermission passes the denied names to fail(). Those names can be requested with
 * requestContactsPermissions. The grant array the activity receives back goes to
 * verifyPermissions.
 */
package com.dorvito.function.syspermission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /**
     * Preset arrays for the permission argument; VIDEO_CHAT_PERMISSIONS and CAMERA_AND_WRITE each
     * combine two permissions.
     */
    public static String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    public static String[] WRITE_SD_CARD_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static String[] RECORD_AUDIO_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};

    // 视频聊天需要以下权限
    public static String[] VIDEO_CHAT_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA};
    public static String[] CAMERA_AND_WRITE = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * 检查权限
     *
     * @param activity      调用页面
     * @param permission    权限
     * @param iPermissionInterface 判断权限成功与否的回调
     */
    public static void checkPermission(Activity activity, String[] permission, permissionInterface iPermissionInterface) {

        // Before API 23 permissions are granted at install time, so success is reported without
        // checking anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            iPermissionInterface.success(); // 如果SDK版本小于23  则直接执行或者跳转
        } else {
            List<String> deniedPermissions = findDeniedPermissions(activity, permission);// 获取新的被拒绝权限
            // fail() gets only the denied subset: asking for CAMERA and RECORD_AUDIO with only the
            // camera granted passes [RECORD_AUDIO].
            if (deniedPermissions != null && deniedPermissions.size() > 0) {
                iPermissionInterface.fail(deniedPermissions); // 返回失败时候需要的权限
            } else {
                iPermissionInterface.success(); // 成功时候的要执行的操作
            }
        }
    }

    //权限相关的回调
    public interface permissionInterface {
        void success(); //权限同意了的处理方法

        void fail(List<String> deniedPermissions); // 要申请权限的处理方法
    }

    /**
     * 请求权限
     *
     * @param activity    调用页面
     * @param permission  权限
     * @param WhichPermissionCode 权限请求码
     */
    public static void requestContactsPermissions(final Activity activity, String[] permission,
                                                  final int WhichPermissionCode) {
        // The request code comes back with the result to the activity's
        // onRequestPermissionsResult, which tells the caller which request finished.
        if (shouldShowPermissions(activity, permission)) {  // 判断是否需要显示权限说明
            // 请求权限
            ActivityCompat.requestPermissions(activity, permission, WhichPermissionCode);
        } else {
            ActivityCompat.requestPermissions(activity, permission, WhichPermissionCode);
        }
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // An empty result array counts as not granted.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            // One denied entry fails the whole set.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // 获得所有的被拒绝权限
    public static List<String> findDeniedPermissions(Activity activity, String... permission) {
        // All granted gives an empty list, never null, which is what checkPermission's size test
        // relies on.
        List<String> denyPermissions = new ArrayList<>();
        for (String value : permission) {
            // 获取所有拒绝权限
            if (ContextCompat.checkSelfPermission(activity, value) !=
                    PackageManager.PERMISSION_GRANTED) {
                denyPermissions.add(value);
            }
        }
        return denyPermissions;
    }

    // 判断是否需要显示申请权限
    public static boolean shouldShowPermissions(Activity activity, String... permission) {
        boolean flag = false;
        for (String value : permission) {
            // Stops at the first permission that needs a rationale; true if any does.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, value)) {
                flag = true;
                break;
            }
        }
        return flag;
    }
}
