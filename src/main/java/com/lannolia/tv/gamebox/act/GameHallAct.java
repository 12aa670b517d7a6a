/*
 * Hosts a web game hall in a WebView and exposes a JavaScript bridge object, named androidNative,
 * that the page calls to exit, log, download, install-check and open games. A download request is
 * parsed from JSON and recorded in downloadInfos, then handed to FileDownloader. The download
 * listener maps each task's path back to a gameId through that list and reports start, progress,
 * finish and failure to the page by calling its JavaScript functions. The full-screen loading
 * overlay is hidden only when the page reports it has loaded, and never before LOADING_TIME has
 * passed since initView. The back key is passed to the page instead of closing the activity.
 */
package com.lannolia.tv.gamebox.act;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.lannolia.tv.gamebox.R;
import com.lannolia.tv.gamebox.app.BaseActivity;
import com.lannolia.tv.gamebox.entity.DownloadInfo;
import com.lannolia.tv.gamebox.entity.GameMessage;
import com.lannolia.tv.gamebox.utils.MetaDataUtils;
import com.lannolia.tv.gamebox.utils.NetworkUtils;
import com.lannolia.tv.gamebox.utils.PackageUtils;
import com.lannolia.tv.gamebox.utils.UrlUtils;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 跳转至游戏大厅页面；
 */
public class GameHallAct extends BaseActivity {


    @Bind(R.id.wv_game_hall)
    WebView wvGameHall;

    public static final String TAG = GameHallAct.class.getSimpleName();
    /**
     * Milliseconds, measured from startLoadingTime, before the loading overlay may be hidden.
     */
    public static final long LOADING_TIME = 3500; //最短加载页显示时长；
    private Handler myHandler = new Handler();
    /**
     * Set in initView just before the page loads, and read by gameboxLoadingFinish to work out the
     * remaining delay.
     */
    private long startLoadingTime = 0;
    /**
     * A copy-on-write list lets the bridge add entries while listener callbacks iterate, without a
     * ConcurrentModificationException. Entries are only ever added, never removed.
     */
    private CopyOnWriteArrayList<DownloadInfo> downloadInfos = new CopyOnWriteArrayList<>();
    @Bind(R.id.rl_loading_hall)
    RelativeLayout rlLoadingHall;
    /**
     * The content frame, invalidated after the overlay is hidden.
     */
    private ViewGroup rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("onCreate --> ");
        setContentView(R.layout.game_hall_layout);
        AnalyticsConfig.enableEncrypt(true);
        // Binding has to come before initView, which uses wvGameHall.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("onResume --> ");
        // Checked on every resume, so returning from the network settings screen closes the dialog
        // once a connection is available.
        if (!NetworkUtils.isAvailable(mContext)) {
            openNetworkDialog(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkUtils.settingNetwork(mContext);
                }
            });
        } else {
            dismissNetworkDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("onPause --> ");
    }


    /**
     * 初始化视图；
     */
    private void initView() {
        rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        // Recording the time before loadUrl means the minimum overlay time includes the page's own
        // load time.
        startLoadingTime = System.currentTimeMillis();
        doWebViewSetting();
        // The URL is only loaded if formatUrl returns non-null. Otherwise the WebView stays empty
        // and the overlay is never hidden.
        if (UrlUtils.formatUrl("https://gamebox.example/static/TV/BaiPaoHui/baipaohui-publish/index.html") != null) {
            wvGameHall.loadUrl(UrlUtils.formatUrl("https://gamebox.example/static/TV/BaiPaoHui/baipaohui-publish/index.html"));
        }
    }

    /**
     * WebView设置；
     */
    private void doWebViewSetting() {
        wvGameHall.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach every @JavascriptInterface method of JsOperation through
        // window.androidNative.
        wvGameHall.addJavascriptInterface(new JsOperation(), "androidNative");
    }

    /**
     * 校验文件路径位于下载根目录内；
     */
    private static boolean isInsideDir(String root, String path) {
        try {
            String base = new File(root).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Both paths are canonicalized, so ".." segments and symlinks are resolved first.
            // Adding a separator stops a sibling such as /dl2 matching root /dl. Example: root /dl
            // with package "../x" gives /x, which is rejected. An empty package gives /dl itself,
            // which does not start with "/dl/" and is also rejected.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The key code (4 for back) goes to the page's controlKeyEvent. Returning true
                // consumes the key, so the activity closes only when the page calls exitApp.
                wvGameHall.loadUrl("javascript:controlKeyEvent(" + event.getKeyCode() + ")");
                b = true;
                break;
            default:
                b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * js调用Native的业务；
     */
    public class JsOperation {
        /**
         * 退出应用；
         */
        @JavascriptInterface
        public void exitApp() {
            mContext.finish();
        }

        /**
         * JS端传过来的值进行打标；
         */
        @JavascriptInterface
        public void loggerMsg(String msg) {

            Logger.d("loggerMsg --> " + msg);
        }

        /**
         * 游戏下载；
         */
        @JavascriptInterface
        public void downloadGame(String gameInfo) {
            Logger.d("downloadGame --> " + gameInfo);
            GameMessage gameMessage = new Gson().fromJson(gameInfo, GameMessage.class);

            //游戏引流；
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("gameName", gameMessage.getGameName());
            hashMap.put("gameId", gameMessage.getGameId());
            hashMap.put("packageName", gameMessage.getPackageName());
            hashMap.put("link", gameMessage.getLink());
            MobclickAgent.onEvent(mContext, "downloadAnalyze", hashMap);

            //游戏下载；
            final DownloadInfo downloadInfo = new DownloadInfo();
            // The file is named after the package, and this path is the key the listener uses to
            // find the game again.
            final String filePath = FileDownloadUtils.getDefaultSaveRootPath() + File.separator + gameMessage.getPackageName();
            // Rejects a package name that would place the file outside the download root, before
            // anything is recorded or started.
            if (!isInsideDir(FileDownloadUtils.getDefaultSaveRootPath(), filePath)) {
                Logger.d("downloadGame --> invalid filePath --> " + filePath);
                return;
            }
            downloadInfo.setFilePath(filePath);
            downloadInfo.setGameId(gameMessage.getGameId());
            downloadInfo.setPackageName(gameMessage.getPackageName());
            downloadInfo.setLink(gameMessage.getLink());
            boolean listed = false;
            // Deduplicates by gameId. A repeat request keeps the first entry but still starts a
            // new download below.
            for (DownloadInfo listedInfo : downloadInfos) {
                if (listedInfo.getGameId().equals(gameMessage.getGameId())) {
                    listed = true;
                    break;
                }
            }
            if (!listed) {
                downloadInfos.add(downloadInfo);
            }
            // start() returns the download id, which is stored on the entry.
            // setCallbackProgressTimes(100) caps how often progress() is called for one task.
            downloadInfo.setDownloadId(FileDownloader.getImpl().create(downloadInfo.getLink())
                    .setPath(downloadInfo.getFilePath())
                    .setCallbackProgressTimes(100)
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            Logger.d("FileDownload --> pending");
                            Logger.d("FileDownload --> pending --> filePath -->" + task.getPath());
                            String gameId = null;
                            // There is no break, so if several entries share the path, the last
                            // one's gameId wins. An unknown path leaves gameId null and nothing is
                            // sent to the page.
                            for (DownloadInfo downloadInfo : downloadInfos) {
                                if (downloadInfo.getFilePath().equals(task.getPath())) {
                                    gameId = downloadInfo.getGameId();
                                }
                            }
                            if (gameId != null) {
                                wvGameHall.loadUrl("javascript:apkDownloadStart(\"" + gameId + "\")");
                            }
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            Logger.d("FileDownload --> progress");
                            Logger.d("FileDownload --> progress --> filePath -->" + task.getPath());
                            Logger.d("FileDownload --> progress --> soFarBytes --> " + soFarBytes + "  toalBytes --> " + totalBytes);
                            String gameId = null;
                            for (DownloadInfo downloadInfo : downloadInfos) {
                                if (downloadInfo.getFilePath().equals(task.getPath())) {
                                    gameId = downloadInfo.getGameId();
                                }
                            }

                            // Skipping totalBytes of zero or less avoids dividing by zero when the
                            // size is unknown. The 100L multiplier keeps the product in long.
                            // Example: 30,000,000 bytes × 100 would overflow int, while 5,000,000
                            // of 20,000,000 gives 25.
                            if (gameId != null && totalBytes > 0) {
                                wvGameHall.loadUrl("javascript:apkDownloadBackground(\"" + gameId + "\"," + (int) (soFarBytes * 100L / totalBytes) + ")");
                            }
                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {
                            Logger.d("FileDownload --> blockComplete");
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            Logger.d("FileDownload --> completed");
                            Logger.d("FileDownload --> completed --> filePath -->" + task.getPath());
                            String gameId = null;
                            for (DownloadInfo downloadInfo : downloadInfos) {
                                if (downloadInfo.getFilePath().equals(task.getPath())) {
                                    gameId = downloadInfo.getGameId();
                                }
                            }
                            if (gameId != null) {
                                Toast.makeText(mContext, " 游戏下载完成！", Toast.LENGTH_SHORT).show();
                                // The install is started before the page is told the download
                                // finished.
                                PackageUtils.installNormal(mContext, task.getPath());
                                wvGameHall.loadUrl("javascript:apkDownloadFinish(\"" + gameId + "\")");
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("downloadResult", "complete");
                                MobclickAgent.onEvent(mContext, "downloadAnalyze", hashMap);
                            }
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            Logger.d("FileDownload --> paused");
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            Logger.d("FileDownload --> error");
                            Logger.d("FileDownload --> error --> filePath -->" + task.getPath());
                            Logger.d("FileDownload --> error --> Throwable -->" + e.toString());
                            // The error event is recorded before the gameId lookup, so it is
                            // counted even for a path that isn't listed.
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("downloadResult", "error");
                            MobclickAgent.onEvent(mContext, "downloadAnalyze", hashMap);
                            String gameId = null;
                            for (DownloadInfo downloadInfo : downloadInfos) {
                                if (downloadInfo.getFilePath().equals(task.getPath())) {
                                    gameId = downloadInfo.getGameId();
                                }
                            }
                            if (gameId != null) {
                                Toast.makeText(mContext, " 游戏下载失败！", Toast.LENGTH_SHORT).show();
                                wvGameHall.loadUrl("javascript:apkDownloadFail(\"" + gameId + "\")");
                            }
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                            Logger.d("FileDownload --> warn");
                        }
                    }).start());
        }

        /**
         * 打开游戏；
         */
        @JavascriptInterface
        public boolean openGame(String gameInfo) {
            Logger.d("openGame --> " + gameInfo);
            GameMessage gameMsg = new Gson().fromJson(gameInfo, GameMessage.class);
            //游戏引流；
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("gameName", gameMsg.getGameName());
            hashMap.put("gameId", gameMsg.getGameId());
            hashMap.put("packageName", gameMsg.getPackageName());
            hashMap.put("link", gameMsg.getLink());
            MobclickAgent.onEvent(mContext, "openGameAnalyze", hashMap);

            // The page receives the boolean result from openApp directly.
            return PackageUtils.openApp(mContext, gameMsg.getPackageName());
        }

        /**
         * gamebox加载完成；
         */
        @JavascriptInterface
        public void gameboxLoadingFinish() {
            Logger.d("gameboxLoadFinish --> ");
            // Bridge methods run off the UI thread, so both branches post the view change to
            // myHandler. That handler was created with the activity, which ties it to the main
            // looper. Example: a load reported after 1,200 ms waits a further 2,300 ms before
            // hiding the overlay.
            if ((System.currentTimeMillis() - startLoadingTime) < LOADING_TIME) {
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rlLoadingHall.setVisibility(View.GONE);
                        rootView.invalidate();
                    }
                }, (LOADING_TIME - (System.currentTimeMillis() - startLoadingTime)));
            } else {
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        rlLoadingHall.setVisibility(View.GONE);
                        rootView.invalidate();
                    }
                });
            }
        }

        /**
         * 获取渠道号；
         */
        @JavascriptInterface
        public String getChannelName() {
            // Reads the UMENG_CHANNEL value from the manifest meta-data and returns it to the page
            // as is.
            String channel = MetaDataUtils.getMetaData(getApplicationContext(), "UMENG_CHANNEL");
            Logger.d("channel name --> " + channel);
            return channel;
        }

        /**
         * 校验游戏安装状态；
         */
        @JavascriptInterface
        public boolean checkoutGameStatus(String gameInfo) {
            Logger.d("checoutGameStatus --> " + gameInfo);
            GameMessage gameMessage = new Gson().fromJson(gameInfo, GameMessage.class);
            // Only packageName is used from the parsed message. The page receives true or false
            // from whetherApkInstall.
            return PackageUtils.whetherApkInstall(mContext, gameMessage.getPackageName());
        }
    }
}
