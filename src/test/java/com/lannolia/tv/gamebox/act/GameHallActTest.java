/*
 * Checks GameHallAct's visible behaviour under Robolectric: start-up with the hall page behind a
 * loading cover, the offline dialog, back-key forwarding, the page bridge's methods and the
 * cover's shortest display time, plus JiontImageUtils' bitmap joining. Side effects are read from
 * shadows: the WebView's last loaded URL, started activities, dialogs and log entries. Application
 * start and analytics calls are detected only through their log lines, matched by tag and text.
 */
package com.lannolia.tv.gamebox.act;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.lannolia.tv.gamebox.R;
import com.lannolia.tv.gamebox.app.AppApplication;
import com.lannolia.tv.gamebox.utils.image.JiontImageUtils;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameHallActTest {

    private static final String HALL_URL = "https://gamebox.example/static/TV/BaiPaoHui/baipaohui-publish/index.html";

    /**
     * True when any log entry under tag has a message containing text.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * Gets the object the activity registered on its WebView under the name the page uses.
     */
    private static GameHallAct.JsOperation bridge(GameHallAct activity) {
        return (GameHallAct.JsOperation) shadowOf(activity.wvGameHall).getJavascriptInterface("androidNative");
    }

    @Test
    public void startShowsHallPageBehindLoadingCover() {
        GameHallAct activity = Robolectric.buildActivity(GameHallAct.class).setup().get();

        assertTrue(activity.getApplication() instanceof AppApplication);
        // The application must already be registered as the download library's app context when
        // the activity starts.
        assertSame(activity.getApplication(), FileDownloadHelper.getAppContext());
        assertTrue(logged(AppApplication.DEBUD_TAG, "onCreate --> "));
        // The analytics client logs "onResume" with the activity's class name.
        assertTrue(logged("MobclickAgent", "onResume " + GameHallAct.class.getName()));
        WebView webView = activity.findViewById(R.id.wv_game_hall);
        assertSame(webView, activity.wvGameHall);
        assertSame(activity.findViewById(R.id.rl_loading_hall), activity.rlLoadingHall);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(bridge(activity));
        assertEquals(HALL_URL, shadowOf(webView).getLastLoadedUrl());
        // The cover stays up until the page reports it has finished loading.
        assertEquals(View.VISIBLE, activity.rlLoadingHall.getVisibility());
    }

    @Test
    public void offlineShowsNetworkDialogUntilNetworkIsBack() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes NetworkUtils.isAvailable return false, so the activity
        // starts offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        ActivityController<GameHallAct> controller = Robolectric.buildActivity(GameHallAct.class).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        // Back does not dismiss the dialog; only a working network ends it.
        assertTrue(dialog.isShowing());
        // The retry button opens the system wireless settings.
        dialog.findViewById(R.id.btn_tryagain).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Pause then resume makes the activity check the network again, now connected, which
        // closes the dialog.
        controller.pause().resume();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backKeyIsHandedToPage() {
        GameHallAct activity = Robolectric.buildActivity(GameHallAct.class).setup().get();

        // onKeyDown returns true, so the key is consumed; KEYCODE_BACK is 4, and that number is
        // passed to the page's controlKeyEvent.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:controlKeyEvent(4)", shadowOf(activity.wvGameHall).getLastLoadedUrl());
    }

    @Test
    public void bridgeExitsLogsAndNamesChannel() {
        GameHallAct activity = Robolectric.buildActivity(GameHallAct.class).setup().get();
        GameHallAct.JsOperation bridge = bridge(activity);

        bridge.loggerMsg("page says hello");
        assertTrue(logged(AppApplication.DEBUD_TAG, "loggerMsg --> page says hello"));
        assertEquals("znds", bridge.getChannelName());
        bridge.exitApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeChecksAndOpensInstalledGamesOnly() {
        GameHallAct activity = Robolectric.buildActivity(GameHallAct.class).setup().get();
        ComponentName game = new ComponentName("com.example.game", "com.example.game.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // An activity with a MAIN/LAUNCHER filter makes getLaunchIntentForPackage return an
        // intent, so the package counts as installed and openable.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
        GameHallAct.JsOperation bridge = bridge(activity);

        // Installation is checked from the packageName field of the JSON.
        assertTrue(bridge.checkoutGameStatus("{\"packageName\":\"com.example.game\"}"));
        assertFalse(bridge.checkoutGameStatus("{\"packageName\":\"com.example.absent\"}"));
        assertTrue(bridge.openGame("{\"gameId\":\"7\",\"packageName\":\"com.example.game\"}"));
        assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
        // An unknown package yields false and starts nothing.
        assertFalse(bridge.openGame("{\"gameId\":\"8\",\"packageName\":\"com.example.absent\"}"));
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    @Test
    public void loadingCoverStaysForItsShortestTime() {
        GameHallAct activity = Robolectric.buildActivity(GameHallAct.class).setup().get();

        bridge(activity).gameboxLoadingFinish();
        // Two seconds of looper time after the page reports loading finished, the cover is still
        // showing.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.VISIBLE, activity.rlLoadingHall.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        // By 3.6 seconds it is hidden, so the shortest display time falls between 2 and 3.6
        // seconds.
        assertEquals(View.GONE, activity.rlLoadingHall.getVisibility());
    }

    /**
     * Native graphics mode makes drawing write real pixels, so getPixel returns actual colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void jiontImageDrawsPartOnCopyOfBackground() {
        Bitmap bg = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bg.eraseColor(Color.BLUE);
        Bitmap part = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        part.eraseColor(Color.RED);

        // The 5x5 part lands with its left edge at x 10 and top at y 4, covering x 10–14 and y
        // 4–8.
        Bitmap joined = JiontImageUtils.jiontImage(10, 4, bg, part);

        // The result is a new bitmap, and bg keeps its blue at (12, 6).
        assertNotSame(bg, joined);
        // x 12 is inside 10–14, so red; x 9 and x 15 lie just outside and stay blue.
        assertEquals(Color.RED, joined.getPixel(12, 6));
        assertEquals(Color.BLUE, joined.getPixel(9, 6));
        assertEquals(Color.BLUE, joined.getPixel(15, 6));
        assertEquals(Color.BLUE, bg.getPixel(12, 6));
    }
}
