package com.dorvito.function.QRCode.RxTool;

import android.content.Context;
import android.os.Vibrator;

/**
 * Keeps the last Vibrator so vibrateStop can cancel it; vibrateStop does nothing until a vibrate
 * method has run.
 */
public class RxVibrateTool {

    private static Vibrator vibrator;



    /**
     * 让手机震动一段时间
     *
     * @param context      上下文
     * @param milliseconds 震动时长
     * @permission android.permission.VIBRATE
     */
    public static void vibrateOnce(Context context, int milliseconds) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * 让手机震动一段时间
     *
     * @param context
     * @param pattern 自定义震动模式 : 如{1000, 2000, 3000, 4000}震动-等待-震动-等待
     * @param isRepeat       设置震动的周期，-1不重复，非-1为从pattern的指定下标开始重复
     * @permission android.permission.VIBRATE
     */
    public static void vibrateComplicated(Context context, long[] pattern, int isRepeat) {
        // Vibrator reads pattern[0] as a delay before the first vibration; isRepeat must be -1 or
        // an index within pattern.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, isRepeat);
    }

    /**
     * 取消震动
     *
     * @permission android.permission.VIBRATE
     */
    public static void vibrateStop() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
