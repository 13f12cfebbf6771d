/*
 * Shows four pages from BASE_URL in a pager that cannot be swiped, and the bottom navigation
 * switches between them. Every link a tab follows goes through handleUrl to another screen or app.
 * Sign-in pages return a uid, which onActivityResult saves and registers for push. Other base-URL
 * pages can return a branch URL, which is loaded into the home tab. The webViews array is filled
 * in onCreate before the adapter reads it, and it keeps each tab's WebView for the activity's
 * life. When the screen is started from a notification, its title and message appear in a dialog.
 */
package co.kr.tordeno.chinameishi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.kr.tordeno.chinameishi.CustomView.CustomViewPager;
import co.kr.tordeno.chinameishi.push.PushManager;
import co.kr.tordeno.chinameishi.util.Prefs;

import com.waldget.stamp.util.ServerUtil;

public class MainActivity extends AppCompatActivity {

    /**
     * Result extra keys that onActivityResult reads from the screens this activity starts.
     */
    public static final String selectBranchUrlKey = "select_branch_url";
    public static final String uidKey = "uid";

    /**
     * Request codes that tell onActivityResult which screen answered.
     */
    private static final int REQUEST_EXTERNAL = 1;
    private static final int REQUEST_CERT = 2;

    // One page per bottom navigation item, in the menu's order.
    private static final String[] PAGE_PATHS = {"webui/main.php", "webui/stamp_card.php", "webui/coupon_list.php", "webui/mypage.php"};
    /**
     * Index into PAGE_PATHS of the stamp card; it is the only page that shows drawCircleView.
     */
    private static final int STAMP_CARD_PAGE = 1;

    @BindView(R.id.notOnlineLayout) RelativeLayout notOnlineLayout;
    @BindView(R.id.drawCircleView) DrawCircleView drawCircleView;
    @BindView(R.id.viewPager) CustomViewPager pager;
    @BindView(R.id.bottomNavigationView) BottomNavigationView bottomNavigationView;

    /**
     * Index i shows PAGE_PATHS[i]; each WebView keeps its page state while the user switches tabs.
     */
    private final WebView[] webViews = new WebView[PAGE_PATHS.length];

    /**
     * Always returns true, so a tab's WebView never loads a followed link itself. The cert test
     * comes first, because a sign-in URL such as BASE_URL + webui/cert.php also starts with a base
     * URL and must reach CertWebViewActivity. Any other scheme or host, such as tel: or another
     * site, goes to the system with ACTION_VIEW.
     */
    private boolean handleUrl(String url) {
        Intent intent;
        if (url.contains("webui/cert")) {
            intent = new Intent(this, CertWebViewActivity.class);
            intent.putExtra("external_url", url);
            startActivityForResult(intent, REQUEST_CERT);

        } else if (url.startsWith(AppUrls.BASE_URL) || url.startsWith(AppUrls.SECONDARY_BASE_URL)) {
            intent = new Intent(this, ExternalWebViewActivity.class);
            ExternalWebViewActivity.putUrlExtras(intent, url, null);
            startActivityForResult(intent, REQUEST_EXTERNAL);
            overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.hold);

        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView createWebView(String url) {
        WebView webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });
        webView.loadUrl(url);
        return webView;
    }

    private void showPage(int position) {
        // Passing false jumps straight to the page, with no scroll animation.
        pager.setCurrentItem(position, false);

        if (position == STAMP_CARD_PAGE) {
            drawCircleView.setVisibility(View.VISIBLE);
            // Centres the circles from the view's current size: 1080 by 1600 gives (540, 800).
            // Before layout both sizes are 0, which gives (0, 0).
            drawCircleView.setCenter(new PointF(drawCircleView.getWidth() / 2f, drawCircleView.getHeight() / 2f));
        } else {
            drawCircleView.setVisibility(View.GONE);
        }
    }

    /**
     * With a null or empty link, OK only closes the dialog. Otherwise the link opens in
     * ExternalWebViewActivity with the notification title, and that screen's answer comes back as
     * REQUEST_EXTERNAL.
     */
    private void showNotification(final String title, final String message, final String link) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(link)) {
                    Intent intent = new Intent(MainActivity.this, ExternalWebViewActivity.class);
                    ExternalWebViewActivity.putUrlExtras(intent, link, title);
                    startActivityForResult(intent, REQUEST_EXTERNAL);
                }
            }
        });
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled screen, or one that returned no intent, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        if (requestCode == REQUEST_EXTERNAL) {
            // Loads the branch URL picked on the other screen into the home tab. Selecting the
            // home item then runs the navigation listener, which shows page 0.
            webViews[0].loadUrl(data.getStringExtra(selectBranchUrlKey));
            bottomNavigationView.setSelectedItemId(R.id.navigation_home);

        } else if (requestCode == REQUEST_CERT) {
            String userId = data.getStringExtra(uidKey);
            // Stores the uid first, then registers the push token for it; the callback only logs
            // the server's reply.
            Prefs.saveUserId(this, userId);
            PushManager.registerPushToken(this, new ServerUtil.ResultInterface() {
                @Override
                public void callbackResult(String result) {
                    Log.d("test", "result : " + result);
                }
            }, userId);
            // Reloads whichever tab is showing and leaves the others as they are.
            webViews[pager.getCurrentItem()].reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // This is checked only on resume, so a connection lost while the screen stays resumed
        // shows up at the next resume.
        notOnlineLayout.setVisibility(networkInfo != null && networkInfo.isConnected() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Must run right after setContentView, because every @BindView field is null before it.
        ButterKnife.bind(this);

        PushManager.createPushChannel(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asks only when the permission is not yet granted; the tabs are built below without
            // waiting for the answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }

        // The array must be full before setAdapter, because instantiateItem reads it.
        for (int i = 0; i < webViews.length; i++) {
            webViews[i] = createWebView(AppUrls.BASE_URL + PAGE_PATHS[i]);
        }

        // A limit as large as the page count keeps every page attached, so switching tabs never
        // removes or reloads a WebView.
        pager.setOffscreenPageLimit(webViews.length);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return webViews.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Adds the stored WebView instead of creating one, so a page shown again keeps its
                // content.
                container.addView(webViews[position]);
                return webViews[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Menu menu = bottomNavigationView.getMenu();
                // Finds the item's menu position by identity, so the menu order must match
                // PAGE_PATHS; returning true marks the item as selected.
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i) == item) {
                        showPage(i);
                    }
                }
                return true;
            }
        });

        String title = getIntent().getStringExtra("NotificationTitle");
        String message = getIntent().getStringExtra("NotificationMessage");
        // Either extra is enough to show the dialog; the link extra may be absent.
        if (title != null || message != null) {
            showNotification(title, message, getIntent().getStringExtra("NotificationLink"));
        }
    }
}
