/*
 * Runs UpdateTracker against a local HttpServer that answers with a JSON version, then checks the
 * posted notification and the stored LAST_FOUND_UPDATE. check sets the version the handler will
 * send, runs the task until it finishes and idles the main looper for what it posted. The server
 * records each request's query string so the test can assert what each run sent.
 */
package com.galtanex.drawerapp.utility;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTrackerTest {

    /**
     * Set by check before each run and read by the server's handler thread on each request.
     */
    private String version;

    /** The check as TutorialActivity and FirebaseUtil start it, against a server on loopback. */
    @Test
    public void newerServerVersionPostsTheUpdateNotificationAndTheInstalledOneNothing() throws Exception {
        Application app = TestData.start();
        // Gives the default notification sound a media entry so ShadowMediaPlayer can handle it
        // when the notification plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI), new ShadowMediaPlayer.MediaInfo(100, 0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Copy-on-write because the server thread adds entries while the test thread reads them.
        final List<String> queries = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            byte[] body = ("{\"version\":\"" + version + "\",\"changelog\":\"Fixes\",\"type\":\"beta\"}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The URL already carries v=1. The queries assertion expects the tracker to append a
            // type parameter to it.
            DataStoreUtil.putValue("UPDATE_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/version?v=1");
            // The installed version (versionCode 1): nothing posted, the version is recorded.
            check("1");
            // A server version equal to the installed one posts no notification with id 112, but
            // it is still recorded as the last found update.
            assertNull(shadowOf(nm).getNotification(112));
            assertEquals("1", DataStoreUtil.getValue("LAST_FOUND_UPDATE", ""));

            check("9.9");
            Notification update = shadowOf(nm).getNotification(112);
            assertNotNull(update);
            // The notification's content intent is expected to carry the package name plus
            // .QUICK_ABOUT_UPDATE as its action.
            assertEquals(Utils.getPackageName(app) + ".QUICK_ABOUT_UPDATE", shadowOf(update.contentIntent).getSavedIntent().getAction());
            assertEquals("9.9", DataStoreUtil.getValue("LAST_FOUND_UPDATE", ""));
            // The first run is expected to send type=firstrun and the second type=update.
            assertEquals(Arrays.asList("v=1&type=firstrun", "v=1&type=update"), queries);
        } finally {
            // Stopped in finally so a failing assertion does not leave the port bound.
            server.stop(0);
        }
    }

    private void check(String serverVersion) throws Exception {
        version = serverVersion;
        // get blocks until the background work is done, and the idle then runs the completion step
        // queued on the main looper.
        new UpdateTracker(RuntimeEnvironment.getApplication()).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
