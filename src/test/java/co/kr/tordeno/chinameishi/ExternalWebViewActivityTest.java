/*
 * Tests how ExternalWebViewActivity routes links, adds GPS parameters and answers PaperlotBridge
 * calls. Each test opens the stamp card page with open(). Links are then driven through handleUrl
 * or the WebViewClient, and bridge methods through callBridge. Results are read from the shadow
 * activity's started intents, its result code and whether it is finishing. Location comes from a
 * simulated GPS fix at longitude 127.5 and latitude 37.25. Kakao tests put a fixed MeV2Response
 * account on the device.
 */
package co.kr.tordeno.chinameishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import co.kr.tordeno.chinameishi.util.Prefs;

import com.kakao.auth.Session;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.UserAccount;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExternalWebViewActivityTest extends AppTestCase {

    private static final String PAGE = AppUrls.BASE_URL + "webui/stamp_card.php?id=1";

    private ExternalWebViewActivity activity;
    private WebView webView;

    /**
     * Opens the page with no title; setup takes the activity through create, start and resume.
     */
    private void open() {
        Intent intent = new Intent(app, ExternalWebViewActivity.class);
        ExternalWebViewActivity.putUrlExtras(intent, PAGE, null);
        activity = Robolectric.buildActivity(ExternalWebViewActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.externalWebView);
    }

    private void reportLocation() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(127.5);
        location.setLatitude(37.25);
        location.setTime(System.currentTimeMillis());
        // The fix reaches registered listeners when the main looper idles on the next line.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started(String action) {
        // Takes the oldest started intent not yet taken and checks its action; each call uses one
        // intent up.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, next.getAction());
        return next;
    }

    private void signInToKakao() {
        // Leaves a Kakao account on the device; a test opens the session itself when it needs one.
        Session.setDeviceAccount(new MeV2Response(1234L, "nick",
                new UserAccount(new UserAccount.AgeRange("20~29"), "0415", UserAccount.Gender.FEMALE, false, false, false, false)));
    }

    @Test
    public void linksGoWhereTheirKindSays() throws Exception {
        // Granted before open, because gpsParamsFollowTheUrlsForm shows that updates start only on
        // a resume with the permission held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        assertEquals(PAGE, lastUrl(webView));
        reportLocation();

        // callto: is rewritten as tel:, and both open the dialler with ACTION_DIAL. mailto: opens
        // a composer with ACTION_SENDTO, and any other site goes to ACTION_VIEW.
        assertTrue(activity.handleUrl("callto:0101234"));
        assertEquals("tel:0101234", started(Intent.ACTION_DIAL).getDataString());
        activity.handleUrl("tel:0105678");
        assertEquals("tel:0105678", started(Intent.ACTION_DIAL).getDataString());
        activity.handleUrl("mailto:a@b.kr");
        assertEquals("mailto:a@b.kr", started(Intent.ACTION_SENDTO).getDataString());
        activity.handleUrl("http://example.org/page");
        assertEquals("http://example.org/page", started(Intent.ACTION_VIEW).getDataString());

        // Another base-URL page opens a new ExternalWebViewActivity, with the URL as external_url.
        loadUrl(webView, AppUrls.BASE_URL + "webui/coupon_list.php");
        Intent subPage = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExternalWebViewActivity.class.getName(), subPage.getComponent().getClassName());
        assertEquals(AppUrls.BASE_URL + "webui/coupon_list.php", subPage.getStringExtra("external_url"));

        // A stamp card link stays in this WebView with the fix added as lon and lat, and it starts
        // no screen.
        loadUrl(webView, AppUrls.BASE_URL + "webui/stamp_card.php?id=2");
        assertEquals(AppUrls.BASE_URL + "webui/stamp_card.php?id=2&lon=127.5&lat=37.25", lastUrl(webView));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // main.php ends the screen and returns the URL as the branch choice, which MainActivity
        // loads into its home tab.
        loadUrl(webView, AppUrls.BASE_URL + "webui/main.php?branch=3");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(AppUrls.BASE_URL + "webui/main.php?branch=3",
                shadowOf(activity).getResultIntent().getStringExtra(MainActivity.selectBranchUrlKey));
    }

    @Test
    public void closeplcClosesThePage() {
        open();
        activity.handleUrl(AppUrls.BASE_URL + "webui/closeplc.php");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gpsParamsFollowTheUrlsForm() {
        // Without the permission and a fix, the URL comes back unchanged. After a fix, a URL with
        // no query gets ?lon=127.5&lat=37.25. A URL that already has lon and lat keeps its own
        // values, such as lon=1&lat=2.
        open();
        String page = AppUrls.BASE_URL + "webui/stamp_card";
        assertEquals(page + ".php?id=1", activity.appendGpsParams(page + ".php?id=1"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Called by hand because the permission was granted after the activity had resumed.
        activity.onResume();
        reportLocation();
        assertEquals(page + "?lon=127.5&lat=37.25", activity.appendGpsParams(page));
        assertEquals(page + ".php?lon=1&lat=2", activity.appendGpsParams(page + ".php?lon=1&lat=2"));
    }

    @Test
    public void logOutClearsTheUserAndOpensFirstActivity() throws Exception {
        saveAppInfo(APP_INFO);
        Prefs.saveUserId(app, "5");
        signInToKakao();
        Session.getCurrentSession().open();
        open();

        // Log-out clears the stored user id but keeps the app info, so social_login is still 1. It
        // also signs out of Kakao and starts FirstActivity in a new task that replaces this one.
        callBridge(webView, "logOut", "");

        assertEquals("", Prefs.getUserId(app));
        assertEquals("1", Prefs.getString(app, Prefs.KEY_SOCIAL_LOGIN));
        assertNull(Session.getCurrentSession().getAccount());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
        // Comparing the whole flag set means no other flag may be added.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void memberUnlinkWithdrawsAfterTheKakaoUnlink() throws Exception {
        signInToKakao();
        Session.getCurrentSession().open();
        open();

        // With an open session, the unlink completes within this call: the page's withdraw() is
        // loaded and the Kakao account is dropped.
        callBridge(webView, "memberUnlink", "");

        assertEquals("javascript:withdraw()", lastUrl(webView));
        assertNull(Session.getCurrentSession().getAccount());
    }

    @Test
    public void closedKakaoSessionAsksForALoginThenResumesTheUnlink() throws Exception {
        // The account exists but the session is not open, so memberUnlink has to ask for a login
        // first.
        signInToKakao();
        open();

        callBridge(webView, "memberUnlink", "");
        // runUntil is needed because the dialog is not yet up after the bridge call's own idle.
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog signs in and carries the unlink on until withdraw() is loaded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> "javascript:withdraw()".equals(lastUrl(webView)));
    }

    @Test
    public void memberUnlinkFinishShowsADialogThenFirstActivity() throws Exception {
        Prefs.saveUserId(app, "5");
        open();

        callBridge(webView, "memberUnlinkFinish", "");
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The user id is already cleared while the dialog is up, before any button is pressed.
        assertEquals("", Prefs.getUserId(app));
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Pressing OK then starts FirstActivity.
        assertEquals(FirstActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closeViewCancels() throws Exception {
        open();
        // closeView finishes with RESULT_CANCELED, which MainActivity's onActivityResult ignores.
        callBridge(webView, "closeView", "");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
