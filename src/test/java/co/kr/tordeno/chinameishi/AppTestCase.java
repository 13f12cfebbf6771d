/*
 * Base of the screen tests. Before each test it resets the package signature, points WaldNDK at
 * BASE_URL and closes the Kakao session with no device account, so state from an earlier test
 * cannot carry over. The helpers drive a WebView as the platform would, by calling its client or
 * its JavaScript bridge directly. runUntil waits out work done on other threads.
 */
package co.kr.tordeno.chinameishi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import co.kr.tordeno.chinameishi.util.Prefs;

import com.kakao.auth.Session;
import com.waldget.stamp.WaldNDK;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

// The host's part for every test: the stand-in server, a signed package, a closed Kakao session.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * App info JSON with social login on and the colour that DrawCircleViewTest checks; tests
     * change a field with replace.
     */
    protected static final String APP_INFO = "{\"result\":\"200\",\"login_state\":\"0\",\"social_login\":\"1\",\"color\":\"#E4007F\"}";

    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per test class, before any test loads pages.
        StandInServer.start();
    }

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        packageInfo.signatures = new Signature[]{new Signature("0a0b0c")};
        // URLs that WaldNDK builds then start at BASE_URL, as FirstActivityTest checks.
        new WaldNDK().setTitleUrl(AppUrls.BASE_URL);
        Session.setDeviceAccount(null);
        // Closing the session and dropping its callbacks keeps one test's session or callbacks out
        // of the next test.
        Session.getCurrentSession().close();
        Session.getCurrentSession().clearCallbacks();
    }

    // Saves the app info as the splash does.
    protected void saveAppInfo(String json) throws Exception {
        Prefs.saveAppInfo(app, json);
    }

    // Runs the main looper (with its delayed posts) while background threads work, until the condition holds.
    protected static void runUntil(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs at most 100 rounds, which is 10 s of looper time. The condition is checked after
        // each idle, so one that is already true returns after the first round. A condition that
        // never holds ends in AssertionError.
        for (int i = 0; i < 100; i++) {
            looper.idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    protected static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    // Calls the screen's PaperlotBridge as its page's JavaScript does, then runs what that posts.
    protected static void callBridge(WebView webView, String method, String... args) throws Exception {
        // Looks up the bridge by its registered name. Every argument is a String, so a bridge
        // method with other parameter types is not found, and getMethod throws
        // NoSuchMethodException.
        Object bridge = shadowOf(webView).getJavascriptInterface("PaperlotBridge");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method call = bridge.getClass().getMethod(method, types);
        // getMethod finds only public methods; setAccessible lets the call through when the
        // bridge's class itself is not public.
        call.setAccessible(true);
        call.invoke(bridge, (Object[]) args);
        // Runs what the bridge method posted to the main thread before the caller checks the
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static boolean loadUrl(WebView webView, String url) {
        // Asks the activity's WebViewClient, as a followed link would; true means the app handled
        // the URL itself.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }
}
