/*
 * Reads one string meta-data value from the application entry of this app's own manifest, and
 * turns every lookup failure into null.
 */
package com.lannolia.tv.gamebox.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MetaDataUtils {

    /**
     * 读取 AndroidManifest 中 application 的 meta-data；没有时返回 null；
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all; Bundle.getString
            // also gives null for a missing key or a non-string value.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
