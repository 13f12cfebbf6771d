/*
 * Checks MainActivity under Robolectric. Its pager holds one WebView per bottom-navigation item.
 * Links loaded in those pages go to sub-activities or to outside viewers, and results coming back
 * from those activities act on the home page. open() saves APP_INFO before building the activity,
 * the same order notOnlineLayoutFollowsTheNetwork keeps by hand. Prefs, StandInServer and the
 * single FirebaseInstanceId token are shared across tests, so the token checks compare against
 * getToken() rather than a fixed value.
 */
package co.kr.tordeno.chinameishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import co.kr.tordeno.chinameishi.util.Prefs;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

public class MainActivityTest extends AppTestCase {

    private MainActivity open(Intent intent) throws Exception {
        saveAppInfo(APP_INFO);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Relies on the pager keeping every page as a child in item order: child 0 is the home page, 1
     * the stamp card, 2 the coupons and 3 my page, as the URLs checked in the first test show.
     */
    private static WebView page(MainActivity activity, int position) {
        return (WebView) activity.pager.getChildAt(position);
    }

    @Test
    public void bottomItemsShowTheirPagesAndTheStampCardPulses() throws Exception {
        MainActivity activity = open(null);
        assertNotNull(activity.notOnlineLayout);
        assertEquals(AppUrls.BASE_URL + "webui/main.php", lastUrl(page(activity, 0)));
        // The circle view starts hidden on the home page. Selecting the stamp card moves the pager
        // to item 1, loads stamp_card.php and shows the view. Moving on to my page (item 3) hides
        // it again.
        assertEquals(View.GONE, activity.drawCircleView.getVisibility());
        // Creating the activity also creates the notification channel, which is read back here by
        // its id.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("CHAMSAEMILL_Channel_ID"));

        activity.bottomNavigationView.setSelectedItemId(R.id.navigation_stamp_card);
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(AppUrls.BASE_URL + "webui/stamp_card.php", lastUrl(page(activity, 1)));
        assertEquals(View.VISIBLE, activity.drawCircleView.getVisibility());

        activity.bottomNavigationView.setSelectedItemId(R.id.navigation_mypage);
        assertEquals(3, activity.pager.getCurrentItem());
        assertEquals(AppUrls.BASE_URL + "webui/mypage.php", lastUrl(page(activity, 3)));
        assertEquals(View.GONE, activity.drawCircleView.getVisibility());
    }

    @Test
    public void notOnlineLayoutFollowsTheNetwork() throws Exception {
        // The controller is built before saveAppInfo but only set up after it, so the app info is
        // in place when onCreate runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        saveAppInfo(APP_INFO);
        MainActivity activity = controller.setup().get();
        assertEquals(View.GONE, activity.notOnlineLayout.getVisibility());

        // After the active network is cleared, the test cycles pause and resume, so the check runs
        // once the activity has resumed again.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.notOnlineLayout.getVisibility());
    }

    @Test
    public void subPageResultLoadsOnTheHomePage() throws Exception {
        MainActivity activity = open(null);
        // The coupon item is selected first so that page 2 is in use. A coupon_view link loaded
        // there starts ExternalWebViewActivity for a result and passes the link in the
        // external_url extra.
        activity.bottomNavigationView.setSelectedItemId(R.id.navigation_coupon);

        loadUrl(page(activity, 2), AppUrls.BASE_URL + "webui/coupon_view.php?id=4");
        ShadowActivity.IntentForResult subPage = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExternalWebViewActivity.class.getName(), subPage.intent.getComponent().getClassName());
        assertEquals(AppUrls.BASE_URL + "webui/coupon_view.php?id=4", subPage.intent.getStringExtra("external_url"));

        // A RESULT_OK answer carrying selectBranchUrlKey loads that URL into the home page. It
        // also moves the pager from the coupon page back to item 0.
        shadowOf(activity).receiveResult(subPage.intent, Activity.RESULT_OK,
                new Intent().putExtra(MainActivity.selectBranchUrlKey, AppUrls.BASE_URL + "webui/main.php?branch=3"));
        assertEquals(AppUrls.BASE_URL + "webui/main.php?branch=3", lastUrl(page(activity, 0)));
        assertEquals(0, activity.pager.getCurrentItem());
    }

    @Test
    public void certificationResultSavesTheUserAndRegistersTheToken() throws Exception {
        MainActivity activity = open(null);

        // Loading cert.php in the home page starts CertWebViewActivity for a result and hands it
        // the same URL.
        loadUrl(page(activity, 0), AppUrls.BASE_URL + "webui/cert.php");
        ShadowActivity.IntentForResult cert = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CertWebViewActivity.class.getName(), cert.intent.getComponent().getClassName());
        assertEquals(AppUrls.BASE_URL + "webui/cert.php", cert.intent.getStringExtra("external_url"));

        // A RESULT_OK answer with uidKey 31 saves the user, registers the push token for 31 and
        // reloads the home page exactly once. The test waits only for the registration and then
        // checks the rest.
        shadowOf(activity).receiveResult(cert.intent, Activity.RESULT_OK, new Intent().putExtra(MainActivity.uidKey, "31"));
        runUntil(() -> StandInServer.registeredUids().contains("31"));
        assertEquals("31", Prefs.getUserId(app));
        assertEquals("31", StandInServer.pushTokens().get(FirebaseInstanceId.getInstance().getToken()));
        assertEquals(1, shadowOf(page(activity, 0)).getReloadInvocations());
    }

    @Test
    public void outsideLinkOpensAView() throws Exception {
        MainActivity activity = open(null);
        // A host outside AppUrls.BASE_URL is handed to the system as an ACTION_VIEW intent.
        loadUrl(page(activity, 0), "http://example.org/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void pushExtrasShowADialogWhoseOkOpensTheLink() throws Exception {
        // These Notification extras are the ones PushTest finds in a posted notification's tap
        // intent, so this is the path a tapped push takes into the app.
        MainActivity activity = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("NotificationTitle", "새 쿠폰").putExtra("NotificationMessage", "도착했습니다")
                .putExtra("NotificationLink", AppUrls.BASE_URL + "webui/coupon_list.php"));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("새 쿠폰", shadowOf(dialog).getTitle().toString());
        assertEquals("도착했습니다", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The main looper is idled after OK is pressed, so any work the button queued has run. The
        // link then opens in ExternalWebViewActivity with the same external_url extra.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExternalWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppUrls.BASE_URL + "webui/coupon_list.php", next.getStringExtra("external_url"));
    }
}
