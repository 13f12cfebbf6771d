/*
 * Tests FirstActivity, the intro screen. Its WebView starts at the WaldNDK user-init URL, and its
 * links are routed by host and page. The social area opens LoginWebViewActivity at the agree page,
 * passing the URL as login_web_url. Each test saves app info through open() before building the
 * screen, because whether the social area shows depends on social_login. The shared back-key check
 * runs against LoginWebViewActivity as well.
 */
package co.kr.tordeno.chinameishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.kakao.auth.Session;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.UserAccount;
import com.waldget.stamp.WaldNDK;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirstActivityTest extends AppTestCase {

    private FirstActivity open(String appInfo) throws Exception {
        // Saved before the activity is built, so the activity finds the app info when it is
        // created.
        saveAppInfo(appInfo);
        return Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    private static String startedUrl(Activity activity, Class<?> screen) {
        // Takes the next started intent, checks that it is for the given screen and returns its
        // login_web_url extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next.getStringExtra("login_web_url");
    }

    @Test
    public void introPageShowsUserInitAndRoutesLinks() throws Exception {
        FirstActivity activity = open(APP_INFO);
        WebView webView = activity.findViewById(R.id.loginWebView);
        String userInit = new WaldNDK().getUserInitUrl(AppUrls.APP_CODE);
        assertEquals(AppUrls.BASE_URL + "webui/user_init.php?app_code=chinameishi", userInit);
        assertEquals(userInit, lastUrl(webView));

        // Other base-URL pages open in LoginWebViewActivity; the looper is idled before the
        // started intent is read.
        assertTrue(loadUrl(webView, AppUrls.BASE_URL + "webui/notice.php"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppUrls.BASE_URL + "webui/notice.php", startedUrl(activity, LoginWebViewActivity.class));

        // user_init.php on the secondary base is loaded in place. From another host it is neither
        // loaded nor opened anywhere else, so the last URL stays the step 2 one.
        loadUrl(webView, AppUrls.SECONDARY_BASE_URL + "webui/user_init.php?step=2");
        assertEquals(AppUrls.SECONDARY_BASE_URL + "webui/user_init.php?step=2", lastUrl(webView));
        loadUrl(webView, "http://example.org/webui/user_init.php");
        assertEquals(AppUrls.SECONDARY_BASE_URL + "webui/user_init.php?step=2", lastUrl(webView));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void phoneLoginOpensTheAgreePage() throws Exception {
        FirstActivity activity = open(APP_INFO);
        ViewGroup socialArea = activity.findViewById(R.id.socialArea);

        // Child 0 of the social area is the phone login and child 1 the Kakao login.
        socialArea.getChildAt(0).performClick();

        assertEquals(AppUrls.BASE_URL + "webui/user_agree.php?app_code=chinameishi&social_type=phone",
                startedUrl(activity, LoginWebViewActivity.class));
    }

    @Test
    public void kakaoLoginAsksScopesAndOpensTheAgreePageWithTheUser() throws Exception {
        Session.setDeviceAccount(new MeV2Response(1234L, "홍 길동",
                new UserAccount(new UserAccount.AgeRange("20~29"), "0415", UserAccount.Gender.MALE, true, true, true, true)));
        FirstActivity activity = open(APP_INFO);
        ViewGroup socialArea = activity.findViewById(R.id.socialArea);

        // loginSocial shows the social area because APP_INFO has social_login set to 1.
        callBridge((WebView) activity.findViewById(R.id.loginWebView), "loginSocial");
        assertEquals(View.VISIBLE, socialArea.getVisibility());
        socialArea.getChildAt(1).performClick();

        // The nickname is UTF-8 URL-encoded, with + for its space as URLEncoder gives. In the
        // expected URL, age range 20~29 appears as 2 and MALE as 1.
        assertEquals(AppUrls.BASE_URL + "webui/user_agree.php?app_code=chinameishi&social_type=kakao&social_id=1234"
                        + "&nickname=%ED%99%8D+%EA%B8%B8%EB%8F%99&age_range=2&birthday=0415&gender=1",
                startedUrl(activity, LoginWebViewActivity.class));
    }

    @Test
    public void socialLoginStaysHiddenWhenOffAndKakaoFailsWithoutAnAccount() throws Exception {
        // With social_login set to 0, the same bridge call leaves the area hidden.
        FirstActivity off = open(APP_INFO.replace("\"social_login\":\"1\"", "\"social_login\":\"0\""));
        callBridge((WebView) off.findViewById(R.id.loginWebView), "loginSocial");
        assertEquals(View.GONE, off.findViewById(R.id.socialArea).getVisibility());

        FirstActivity activity = open(APP_INFO);
        ViewGroup socialArea = activity.findViewById(R.id.socialArea);
        // setUpHost left no device account, so the Kakao login fails and starts no screen.
        socialArea.getChildAt(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // History: agree page, then two entries of the user-init page; BACK skips both of the same page.
    private static void checkBackSkipsTheSamePage(Activity activity, WebView webView) {
        // The last entry pushed becomes the current page.
        shadowOf(webView).pushEntryToHistory(AppUrls.BASE_URL + "webui/user_agree.php?app_code=chinameishi");
        shadowOf(webView).pushEntryToHistory(AppUrls.BASE_URL + "webui/user_init.php?step=1");
        shadowOf(webView).pushEntryToHistory(AppUrls.BASE_URL + "webui/user_init.php?step=2");

        // BACK on key-up is consumed and skips both user_init.php entries, which differ only in
        // their query. It lands on the agree page without finishing the screen.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(AppUrls.BASE_URL + "webui/user_agree.php?app_code=chinameishi", webView.getUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backSkipsHistoryEntriesOfTheSamePage() throws Exception {
        FirstActivity first = open(APP_INFO);
        checkBackSkipsTheSamePage(first, (WebView) first.findViewById(R.id.loginWebView));

        // LoginWebViewActivity, built with no intent, gets the same check, so both screens must
        // handle BACK the same way.
        LoginWebViewActivity login = Robolectric.buildActivity(LoginWebViewActivity.class).setup().get();
        checkBackSkipsTheSamePage(login, (WebView) login.findViewById(R.id.loginWebView));
    }
}
