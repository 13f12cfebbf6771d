/*
 * Checks that the sign-in page, on following a uid: link, closes with RESULT_OK and puts the
 * number after the colon under MainActivity.uidKey. MainActivity's REQUEST_CERT branch reads that
 * result.
 */
package co.kr.tordeno.chinameishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CertWebViewActivityTest extends AppTestCase {

    @Test
    public void uidLinkReturnsTheUid() {
        Intent intent = new Intent(app, CertWebViewActivity.class).putExtra("external_url", AppUrls.BASE_URL + "webui/cert.php");
        CertWebViewActivity activity = Robolectric.buildActivity(CertWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.externalWebView);
        assertEquals(AppUrls.BASE_URL + "webui/cert.php", lastUrl(webView));

        loadUrl(webView, "uid:9");
        // Runs any work the link handling posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("9", shadowOf(activity).getResultIntent().getStringExtra(MainActivity.uidKey));
    }
}
