/*
 * Drives LoginWebViewActivity under Robolectric: open() starts it on the agreement page, and each
 * test feeds its WebView a link and checks what follows. A uid: link saves the user, registers
 * this install's push token for that uid with StandInServer and starts MainActivity as a fresh
 * task. The user_init page instead finishes the activity.
 */
package co.kr.tordeno.chinameishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import co.kr.tordeno.chinameishi.util.Prefs;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

public class LoginWebViewActivityTest extends AppTestCase {

    /**
     * setup() runs create, start and resume, so the WebView has already loaded the URL given
     * through putUrlExtra when a test first reads it.
     */
    private LoginWebViewActivity open() {
        Intent intent = new Intent(app, LoginWebViewActivity.class);
        LoginWebViewActivity.putUrlExtra(intent, AppUrls.BASE_URL + "webui/user_agree.php?app_code=chinameishi");
        return Robolectric.buildActivity(LoginWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void uidLinkSavesTheUserRegistersThePushTokenAndOpensMain() throws Exception {
        LoginWebViewActivity activity = open();
        WebView webView = activity.findViewById(R.id.loginWebView);
        assertEquals(AppUrls.BASE_URL + "webui/user_agree.php?app_code=chinameishi", lastUrl(webView));

        // The test first waits until StandInServer lists uid 77. It then idles the main looper, so
        // any work queued there has run before the checks.
        loadUrl(webView, "uid:77");
        runUntil(() -> StandInServer.registeredUids().contains("77"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("77", Prefs.getUserId(app));
        assertEquals("77", StandInServer.pushTokens().get(FirebaseInstanceId.getInstance().getToken()));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Prefs.getPushToken(app));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void userInitLinkClosesTheSignIn() {
        LoginWebViewActivity activity = open();

        loadUrl((WebView) activity.findViewById(R.id.loginWebView), AppUrls.BASE_URL + "webui/user_init.php?app_code=chinameishi");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
