/*
 * Checks where SplashActivity leads after launch. It fetches the app info and stores the login
 * state and colour in Prefs. It then starts FirstActivity, or MainActivity with its launch extras
 * passed on when a user is saved. If the app info can't be had, it shows app_info_error and
 * finishes. Because this all completes later, each test waits with runUntil for a started activity
 * or for finishing.
 */
package co.kr.tordeno.chinameishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.kr.tordeno.chinameishi.util.Prefs;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SplashActivityTest extends AppTestCase {

    /**
     * The launcher intent, the same one the system builds for a tap on the app icon.
     */
    private Intent launch() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void freshInstallFetchesAppInfoAndOpensFirstActivity() throws Exception {
        Robolectric.buildActivity(SplashActivity.class, launch()).setup();

        // Peeking leaves the intent queued, so getNextStartedActivity can still take it below.
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(FirstActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A fresh install stores login state 0 and the colour given in the app info.
        assertEquals("0", Prefs.getString(app, Prefs.KEY_LOGIN_STATE));
        assertEquals("#E4007F", Prefs.getString(app, Prefs.KEY_COLOR));
    }

    @Test
    public void savedUserOpensMainActivityWithTheSplashExtras() throws Exception {
        Prefs.saveUserId(app, "42");
        Robolectric.buildActivity(SplashActivity.class, launch().putExtra("NotificationTitle", "title")).setup();

        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("title", next.getStringExtra("NotificationTitle"));
    }

    @Test
    public void failedAppInfoClosesTheSplashWithAMessage() throws Exception {
        // With the app info file for AppUrls.APP_CODE renamed away, the fetch finds no app info.
        // The finally block renames the file back even if the wait fails, so later tests still
        // find it.
        File appInfo = new File("stubs/standin/app_info/" + AppUrls.APP_CODE + ".json");
        File hidden = new File(appInfo.getPath() + ".hidden");
        appInfo.renameTo(hidden);
        try {
            SplashActivity unknownCode = Robolectric.buildActivity(SplashActivity.class, launch()).setup().get();
            runUntil(() -> unknownCode.isFinishing());
        } finally {
            hidden.renameTo(appInfo);
        }
        assertEquals(app.getString(R.string.app_info_error), ShadowToast.getTextOfLatestToast());
        // Nothing was stored, so the login state stays empty.
        assertEquals("", Prefs.getString(app, Prefs.KEY_LOGIN_STATE));

        // The server can't be reached: every request goes through a proxy port that nothing listens on.
        int closedPort;
        // Port 0 lets the system pick a free port. The socket is closed at once, so the port
        // number is known but nothing is bound to it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        // Clearing nonProxyHosts sends even local hosts through the proxy; Java's default list
        // would let localhost bypass it.
        System.setProperty("http.nonProxyHosts", "");
        try {
            SplashActivity offline = Robolectric.buildActivity(SplashActivity.class, launch()).setup().get();
            runUntil(() -> offline.isFinishing());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
        }
        // Two toasts in all, one per failed launch, and neither launch started any activity.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
