/*
 * Holds a fixed web page address as a shared static constant.
 */
package com.lannolia.tv.gamebox.app;

public class Contants {

    public static final String TAG = Contants.class.getSimpleName();

    public static final String URL = "https://cdn.gamebox.example/static/TV/BaiPaoHui/baipaohui-publish/index.html";

}
