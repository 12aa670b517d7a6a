/*
 * Stand-in for the analytics service's settings: it logs the call and sends nothing.
 */
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
        Log.i(MobclickAgent.TAG, "enableEncrypt " + enable);
    }
}
