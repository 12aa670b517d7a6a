/*
 * Accepts a web address only if, after trimming, it is both an http or https address and a match
 * for Android's web URL pattern.
 */
package com.lannolia.tv.gamebox.utils;

import android.util.Patterns;
import android.webkit.URLUtil;

public class UrlUtils {

    /**
     * 校验网址；返回去掉首尾空白的 http(s) 网址，不合法时返回 null；
     */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        String trimmed = url.trim();
        // The prefix check alone would pass malformed text after the scheme, so the whole string
        // must also match the pattern.
        if (URLUtil.isNetworkUrl(trimmed) && Patterns.WEB_URL.matcher(trimmed).matches()) {
            return trimmed;
        }
        return null;
    }
}
