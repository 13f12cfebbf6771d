/*
 * Walks through the app's screens, starting from its launch intent. Each started activity is built
 * and set up under Robolectric, and its class name and its first WebView's last loaded URL are
 * printed. The next activity that screen starts becomes the following step, and the walk ends when
 * a screen starts none within the wait. First the server is started and the package given a
 * signature, the same host setup that AppTestCase does before each test.
 */
package co.kr.tordeno.chinameishi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

// The start, not one of the tests: runs the app from its launcher under Robolectric, its host here,
// and follows each screen it opens (mvn -B -q test -Dtest=AppStart).
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null when the
     * screen has none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test in the loop condition stops the search at leaf views, which have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: an installed app has a signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // The intent's component names the activity class, which is loaded by name and built
            // with that same intent.
            System.out.println("screen: " + intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            WebView webView = findWebView(screen.getWindow().getDecorView());
            if (webView != null) {
                System.out.println("  web view: " + shadowOf(webView).getLastLoadedUrl());
            }
            // Lets the app's threads and delayed posts run for up to 3 s until it starts another screen.
            intent = null;
            // Each round advances looper time by 100 ms and sleeps 20 ms of real time so
            // background threads can move on; the first started activity found ends the wait.
            for (int i = 0; i < 30 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }
}
