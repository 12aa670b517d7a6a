/*
 * Sets up the download library and the logger once at process start, before any activity runs.
 */
package com.lannolia.tv.gamebox.app;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.orhanobut.logger.Logger;

public class AppApplication extends Application {

    public static final String DEBUD_TAG = "game-box";

    @Override
    public void onCreate() {
        super.onCreate();
        FileDownloader.init(this);
        prettyLoggerSetting();
    }

    /**
     * 初始化打印工具包
     */
    private void prettyLoggerSetting() {
        // Each log line gets DEBUD_TAG and one caller stack frame.
        Logger.init(DEBUD_TAG)
                .setMethodCount( 1 );
    }
}
