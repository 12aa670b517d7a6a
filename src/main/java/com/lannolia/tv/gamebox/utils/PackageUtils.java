/*
 * Wraps PackageManager lookups and activity starts to hand an APK file to the system installer,
 * launch an installed app, and test whether a package is installed.
 */
package com.lannolia.tv.gamebox.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

public class PackageUtils {

    /**
     * 调起系统安装界面安装该文件；
     */
    public static void installNormal(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        // Lets the call work from a non-Activity context, which needs a new task to start an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开应用；没有启动入口时返回 false；
     */
    public static boolean openApp(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity; nothing is started
        // in that case.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * 应用是否已安装；
     */
    public static boolean whetherApkInstall(Context context, String packageName) {
        try {
            // Flags 0 asks for the bare package record; only its presence matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
