/*
 * Hosts a site page in a WebView and routes every navigation through handleUrl. Depending on the
 * link, it dials, mails, opens an outside app, closes, opens another instance of this activity,
 * reloads in place with GPS parameters, or returns a branch URL to the caller. The page path of
 * the starting URL, kept in currentPath, decides whether a link gets a new screen. Pages call back
 * through JsBridge to close, log out or withdraw. Withdrawal unlinks the Kakao account; if the
 * session is closed, it logs in through a hidden login button and retries. Location updates run
 * between onResume and onPause.
 */
package co.kr.tordeno.chinameishi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.kr.tordeno.chinameishi.kakao.KakaoLoginCallback;
import co.kr.tordeno.chinameishi.util.GpsInfo;
import co.kr.tordeno.chinameishi.util.Prefs;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;

public class ExternalWebViewActivity extends Activity implements KakaoLoginCallback.KakaoLoginListener {

    private WebView webView;

    private String externalUrl;
    /**
     * Page path of the URL this screen was opened with. handleUrl compares new links against it to
     * choose between a new screen and an in-place load.
     */
    private String currentPath;

    private Handler handler;

    /**
     * Stays null until onResume runs with location permission. While it is null, appendGpsParams
     * leaves URLs unchanged.
     */
    private GpsInfo gpsInfo = null;

    /**
     * Writes the extras that onCreate and CertWebViewActivity read. The title extra is not read in
     * this class.
     */
    public static void putUrlExtras(Intent intent, final String url, final String title) {
        intent.putExtra("external_url", url);
        intent.putExtra("external_title", title);
    }

    /**
     * Replaces the plain client set in onCreate, so every link the page follows is decided by
     * handleUrl.
     */
    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);

                // Persists cookies after each page: CookieSyncManager before Lollipop,
                // CookieManager.flush from Lollipop on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                } else {
                    CookieManager.getInstance().flush();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d("test", "page Error+ " + errorCode + " : " + description);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d("test", "page Error + " + error.toString());
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                final String url = request.getUrl().toString();

                // handleUrl always returns true, so the WebView never follows a link on its own.
                // Any load happens through handleUrl's explicit loadUrl call.
                return ExternalWebViewActivity.this.handleUrl(url);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
                return ExternalWebViewActivity.this.handleUrl(url);
            }
        });
    }


    public String toPagePath(final String url) {

        final Uri uri = Uri.parse(url);
        String path = uri.getPath();

        if (path == null) {
            return url;
        }

        path = path.replace("/webui/", "");
        path = path.replace(".php", "");

        return path;
    }

    /**
     * Success and the not-signed-up case both report to the page through withdraw(). A closed
     * session asks the user to log in first; any other failure is only logged.
     */
    public void unlinkKakaoAccount() {

        UserManagement.getInstance().requestUnlink(new UnLinkResponseCallback() {

            @Override
            public void onNotSignedUp() {
                // 회원탈퇴를 했을 때의 동작 처리
                Log.d("test", "onNotSignedUp");
                notifyWithdraw();
            }

            @Override
            public void onSuccess(Long result) {
                notifyWithdraw();
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.d("test", "onSessionClosed");
                showSessionClosedDialog();
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.e(errorResult.toString());
            }

        });
    }

    @Override
    public void onKakaoLoginFailed(final KakaoException exception) {
        Log.d("test", "loginFailKaKao");
    }

    /**
     * Reached after the login started from showSessionClosedDialog. The unlink is retried now that
     * a user is loaded.
     */
    @Override
    public void onKakaoUserLoaded(MeV2Response response) {
        unlinkKakaoAccount();
    }

    /**
     * The unlink callbacks may arrive off the UI thread. The worker thread only hands the dialog
     * to runOnUiThread.
     */
    public void showSessionClosedDialog() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder alert = new AlertDialog.Builder(ExternalWebViewActivity.this);
                        alert.setMessage("카카오 계정이 로그아웃 상태입니다. 로그인 후 서비스 연결해제를 계속 진행해 주세요");
                        alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Thread th = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Starts the Kakao login through a hidden, temporarily attached login button;
                                                // a callback on the session resumes the unlink once it opens
                                                KakaoLoginCallback kakaoCallback = new KakaoLoginCallback();
                                                kakaoCallback.setListener(ExternalWebViewActivity.this);
                                                // Clearing first leaves this callback as the only
                                                // one on the session, so repeated dialogs do not
                                                // stack listeners.
                                                Session.getCurrentSession().clearCallbacks();
                                                Session.getCurrentSession().addCallback(kakaoCallback);
                                                LoginButton loginButton = new LoginButton(ExternalWebViewActivity.this);
                                                ViewGroup contentViews = (ViewGroup) findViewById(android.R.id.content);
                                                // The button is placed under the layout's root only
                                                // for the click: it is added, hidden, clicked and
                                                // removed in one UI-thread step.
                                                final ViewGroup rootView = (ViewGroup) contentViews.getChildAt(0);
                                                rootView.addView(loginButton);
                                                loginButton.setVisibility(View.INVISIBLE);
                                                loginButton.callOnClick();
                                                rootView.removeView(loginButton);
                                            }
                                        });
                                    }
                                });

                                th.start();
                            }
                        });

                        alert.show();
                    }
                });
            }
        });

        t.start();
    }

    /**
     * Branch order matters, since later tests rely on earlier ones having failed. callto:0212345
     * becomes tel:0212345 and opens the dialer. tel: and mailto: open the dialer or mail app, and
     * any URL containing closeplc closes this screen. A URL that lacks BASE_URL, or whose prefix
     * and host match neither base, opens in an outside app.
     */
    public boolean handleUrl(final String url) {

        boolean preventLoading = true;
        Intent intent = null;
        final String pagePath = toPagePath(url);

        if (url.startsWith("callto:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url.replace("callto", "tel")));
            startActivity(intent);

        } else if (url.startsWith("tel:")) {
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);

        } else if (url.startsWith("mailto:")) {
            intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            startActivity(intent);

        } else if (url.contains("closeplc")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });

        } else if (!url.contains(AppUrls.BASE_URL) || !(isUnderBase(url, AppUrls.BASE_URL) || isUnderBase(url, AppUrls.SECONDARY_BASE_URL))) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);

        } else if (!(url.startsWith(AppUrls.BASE_URL) || url.startsWith(AppUrls.SECONDARY_BASE_URL)) || !url.contains("main.php")) {

            // A different page opens a new screen, except that moves from coupon_ to coupon_ and
            // from stamp_card to stamp_card stay here. From coupon_list, …/webui/coupon_detail.php
            // reloads this view with GPS parameters, while …/webui/notice.php opens a new screen.
            if ((url.startsWith(AppUrls.BASE_URL) || url.startsWith(AppUrls.SECONDARY_BASE_URL)) && !pagePath.equalsIgnoreCase(currentPath) && !(pagePath.contains("coupon_") && currentPath.contains("coupon_")) && !(pagePath.contains("stamp_card") && currentPath.contains("stamp_card"))) {

                intent = new Intent(getApplicationContext(), ExternalWebViewActivity.class);
                putUrlExtras(intent, url, null);
                startActivity(intent);

                overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.hold);

            } else {
                webView.loadUrl(appendGpsParams(url));
            }
        } else {
            // A main.php link ends this screen and hands the URL to the caller under
            // MainActivity.selectBranchUrlKey.
            intent = new Intent();
            intent.putExtra(MainActivity.selectBranchUrlKey, url);
            setResult(RESULT_OK, intent);
            finish();
        }

        return preventLoading;
    }

    /**
     * Needs both a textual prefix match and an equal host, compared ignoring case. A null base
     * never matches.
     */
    private static boolean isUnderBase(final String url, final String base) {
        if (base == null || !url.startsWith(base)) {
            return false;
        }

        final String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(base).getHost());
    }

    /**
     * Adds the last known position unless the URL already has lon=, so reloading the same link
     * does not stack parameters. …/a.php?id=3 gets &lon=…&lat=…, while …/a.php gets ?lon=…&lat=….
     */
    public String appendGpsParams(final String url) {

        if (gpsInfo != null && gpsInfo.isLocationAvailable() && !url.contains("lon=")) {
            if (url.contains(".php?")) {
                return url + "&lon=" + gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
            } else {
                return url + "?lon=" + gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
            }
        }

        return url;
    }

    /**
     * Calls the page's own withdraw() function to report that the unlink has finished.
     */
    public void notifyWithdraw() {
        webView.loadUrl("javascript:withdraw()");
    }

    public void clickBack(final View view) {
        setResult(RESULT_CANCELED);
        this.finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_left_to_right);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_external);

        handler = new Handler(getMainLooper());

        webView = (WebView) findViewById(R.id.externalWebView);

        externalUrl = getIntent().getStringExtra("external_url");

        // Requires the external_url extra, because toPagePath passes it to Uri.parse, which
        // rejects null.
        currentPath = toPagePath(externalUrl);

        // Placeholder client; setupWebViewClient below replaces it before the first load.
        webView.setWebViewClient(new WebViewClient());


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        setupWebViewClient();

        // The bridge is exposed to page scripts as PaperlotBridge. Pages call its methods to
        // close, log out or withdraw.
        webView.loadUrl(externalUrl);
        webView.addJavascriptInterface(new JsBridge(), "PaperlotBridge");
    }

    @Override
    protected void onPause() {
        // Stopping here and starting again in onResume limits location updates to the time this
        // screen is in front.
        super.onPause();

        if (gpsInfo != null) {
            gpsInfo.stopLocationUpdates();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // From Marshmallow the fine-location grant is checked at run time. Without it, updates are
        // not started and gpsInfo may stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (gpsInfo == null) {
                gpsInfo = new GpsInfo(ExternalWebViewActivity.this);
            }

        } else {
            if (gpsInfo == null) {
                gpsInfo = new GpsInfo(ExternalWebViewActivity.this);
            }
        }

        gpsInfo.startLocationUpdates();
    }

    /**
     * Bridge methods run on a WebView background thread, so screen changes are posted through
     * handler or runOnUiThread.
     */
    private class JsBridge {

        @JavascriptInterface
        public void closeView(final String result) {
            ExternalWebViewActivity.this.setResult(Activity.RESULT_CANCELED);
            ExternalWebViewActivity.this.finish();
        }

        /**
         * Clears stored preferences and requests a Kakao logout without waiting for it. It then
         * restarts at FirstActivity with the task cleared, so no earlier screen stays on the back
         * stack.
         */
        @JavascriptInterface
        public void logOut(final String param) {

            Prefs.clear(getApplicationContext());

            UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
                @Override
                public void onCompleteLogout() {
                }
            });

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ExternalWebViewActivity.this, FirstActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ExternalWebViewActivity.this.startActivity(intent);
                }
            });
        }

        /**
         * The outcome reaches the page through withdraw(), or through the login dialog shown when
         * the session is closed.
         */
        @JavascriptInterface
        public void memberUnlink(final String param) {
            Prefs.clear(getApplicationContext());
            unlinkKakaoAccount();
        }

        /**
         * Shows the completion message. Only after OK does it clear preferences again and restart
         * at FirstActivity with the task cleared.
         */
        @JavascriptInterface
        public void memberUnlinkFinish(final String param) {

            Prefs.clear(getApplicationContext());

            Thread t = new Thread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder alert = new AlertDialog.Builder(ExternalWebViewActivity.this);
                            alert.setMessage("회원탈퇴가 완료되었습니다");
                            alert.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Prefs.clear(ExternalWebViewActivity.this);

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(ExternalWebViewActivity.this, FirstActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            ExternalWebViewActivity.this.startActivity(intent);
                                        }
                                    });
                                }
                            });

                            alert.show();
                        }
                    });
                }
            });

            t.start();
        }
    }

}
