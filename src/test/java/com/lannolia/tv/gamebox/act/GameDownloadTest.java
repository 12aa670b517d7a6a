/*
 * Drives GameHallAct's download path end to end under Robolectric: the test calls the page
 * bridge's downloadGame with game JSON, a local HTTP server serves the APK bodies, and a WebView
 * shadow records every javascript: call the activity makes back into the page. Each test waits on
 * the main looper until the expected page calls appear, then checks the saved files, the installer
 * intents and the last toast. The server answers 404 for paths under /missing and sends /two
 * without a length, so both failure and unknown-size downloads are covered.
 */
package com.lannolia.tv.gamebox.act;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Puts RecordingWebView in place of the WebView shadow for every test here, so the activity's page
 * calls are captured.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameDownloadTest.RecordingWebView.class)
public class GameDownloadTest {

    /** Keeps every address the WebView is asked to load, so each call back into the page is seen. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static and shared by all tests, so setUp clears it; entries keep call order.
         */
        static final List<String> LOADED = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            LOADED.add(url);
            // Calling super keeps ShadowWebView's own record, such as the last loaded URL, working
            // as usual.
            super.loadUrl(url);
        }
    }

    private HttpServer server;
    /**
     * Synchronized because the server's handler runs on its own thread and adds paths while the
     * test thread reads them.
     */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<>());
    private GameHallAct activity;
    private GameHallAct.JsOperation bridge;

    /**
     * Each path gives distinct content, so saved files can be matched to their source: "/one.apk"
     * has 8 characters, giving 8000 bytes.
     */
    private static byte[] body(String path) {
        return path.repeat(1000).getBytes();
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; link reads the real one back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requested.add(path);
            if (path.startsWith("/missing")) {
                // A length of -1 sends the 404 with no body at all.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = body(path);
                // "/two.apk" is sent chunked, with no length ahead.
                exchange.sendResponseHeaders(200, path.startsWith("/two") ? 0 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            // Ends the exchange for the 404 branch too, which opens no body stream.
            exchange.close();
        });
        server.start();
        // Cleared after the server starts, before the activity is built, so only this test's page
        // calls are seen.
        RecordingWebView.LOADED.clear();

        // Robolectric starts no service: do the host's part and hand the download service's binder to the app.
        Application app = RuntimeEnvironment.getApplication();
        Class<FileDownloadService.SeparateProcessService> serviceClass = FileDownloadService.SeparateProcessService.class;
        FileDownloadService service = Robolectric.buildService(serviceClass).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
                service.onBind(new Intent(app, serviceClass)));
        // Sets a MessageSnapshotGate as receiver of the library's message snapshots, so state
        // messages from the service are passed on to the tasks' listeners.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());

        // setup runs create, start and resume, so the page and its bridge are ready.
        activity = Robolectric.buildActivity(GameHallAct.class).setup().get();
        // The bridge is found under "androidNative", the name the page uses to call into the app.
        bridge = (GameHallAct.JsOperation) shadowOf(activity.wvGameHall).getJavascriptInterface("androidNative");
    }

    @After
    public void tearDown() {
        // Unbinding lets the next test bind its own fresh service instance.
        FileDownloader.getImpl().unBindService();
        server.stop(0);
    }

    private String link(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Builds JSON with GameMessage's four keys; values are inserted unescaped, so they must
     * contain no quotes.
     */
    private String game(String id, String packageName, String path) {
        return "{\"gameName\":\"Game " + id + "\",\"gameId\":\"" + id + "\",\"packageName\":\"" + packageName
                + "\",\"link\":\"" + link(path) + "\"}";
    }

    private void waitForPage(String... calls) {
        // Gives the downloads up to 20 seconds, idling the main looper 100 ms at a time so
        // callbacks posted from download threads run.
        long deadline = System.currentTimeMillis() + 20000;
        while (!RecordingWebView.LOADED.containsAll(List.of(calls)) && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // On timeout the message lists the page calls that did arrive.
        assertTrue(RecordingWebView.LOADED.toString(), RecordingWebView.LOADED.containsAll(List.of(calls)));
    }

    @Test
    public void downloadsEachGameAndAsksToInstallIt() throws IOException {
        bridge.downloadGame(game("1", "com.example.one.apk", "/one.apk"));
        // Game 2's file is served chunked, so its size is unknown while it downloads.
        bridge.downloadGame(game("2", "com.example.two.apk", "/two.apk"));

        waitForPage("javascript:apkDownloadStart(\"1\")", "javascript:apkDownloadFinish(\"1\")",
                "javascript:apkDownloadStart(\"2\")", "javascript:apkDownloadFinish(\"2\")");
        List<Uri> installed = new ArrayList<>();
        // Drains every started activity; each must be an installer intent for an APK.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals("application/vnd.android.package-archive", intent.getType());
            installed.add(intent.getData());
        }
        for (String name : new String[]{"one", "two"}) {
            // Files are saved under the library's default save root with the package name as file
            // name.
            File file = new File(FileDownloadUtils.getDefaultSaveRootPath(), "com.example." + name + ".apk");
            assertArrayEquals(body("/" + name + ".apk"), Files.readAllBytes(file.toPath()));
            assertTrue(installed.contains(Uri.fromFile(file)));
        }
        assertEquals(2, installed.size());
        // Game 2 has no known total, yet the page must never get a progress call for it whose
        // value starts with a minus sign.
        assertFalse(RecordingWebView.LOADED.stream().anyMatch(url -> url.startsWith("javascript:apkDownloadBackground(\"2\",-")));
        // The expected toast text keeps its leading space.
        assertEquals(" 游戏下载完成！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadTellsPage() {
        bridge.downloadGame(game("3", "com.example.three.apk", "/missing.apk"));

        waitForPage("javascript:apkDownloadFail(\"3\")");
        assertEquals(" 游戏下载失败！", ShadowToast.getTextOfLatestToast());
        // A 404 leaves no file behind at the target path.
        assertFalse(new File(FileDownloadUtils.getDefaultSaveRootPath(), "com.example.three.apk").exists());
    }

    @Test
    public void packageNameOutsideSaveRootDownloadsNothing() {
        // "../../evil" would point outside the save root; game 5 is queued after it as a marker
        // that the queue went on.
        bridge.downloadGame(game("4", "../../evil", "/evil.apk"));
        bridge.downloadGame(game("5", "com.example.five.apk", "/five.apk"));

        waitForPage("javascript:apkDownloadFinish(\"5\")");
        // requested holds every path the server received, so this proves no request was made for
        // the rejected game.
        assertFalse(requested.contains("/evil.apk"));
        assertFalse(new File(FileDownloadUtils.getDefaultSaveRootPath(), "../../evil").exists());
    }
}
