/*
 * Dialog helpers that first check that the screen can still show one.
 */
package com.brineria.czyyyft.util;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Locale;

/**
 * The older app market's screen helpers.
 */
public class ActivityUtils {

    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * An app's details in a dialog.
     */
    public static void showAppDetail(Activity activity, String packageName, int fileSize, int versionCode, int rating,
                                     int downloadCount, int score) {
        // Returns quietly for a null, finishing or destroyed screen, where a dialog could not be
        // shown.
        if (!isAlive(activity)) {
            return;
        }
        // fileSize is in bytes and is shown as MB to one decimal; e.g. 5767168 gives 5.5 MB.
        // Locale.CHINA keeps the dot as the decimal sign.
        String detail = String.format(Locale.CHINA, "包名：%s\n大小：%.1f MB\n版本：%d\n评级：%d\n下载次数：%d\n评分：%d",
                packageName, fileSize / 1048576.0, versionCode, rating, downloadCount, score);
        new AlertDialog.Builder(activity).setTitle("应用详情").setMessage(detail).setPositiveButton("确定", null).show();
    }
}
