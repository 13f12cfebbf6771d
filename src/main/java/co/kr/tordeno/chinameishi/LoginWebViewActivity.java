/*
 * Web login screen. A WebView loads the URL passed under "login_web_url", or the user-init page
 * when none is given, and handleUrl decides every navigation. A "uid:" URL completes login: it
 * saves the user id, registers the push token and replaces the whole task with MainActivity. A
 * user-init URL closes this screen, and other URLs load in place only under the app's base URLs.
 * Back-key and popup handling work the same way as in FirstActivity.
 */
package co.kr.tordeno.chinameishi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import co.kr.tordeno.chinameishi.push.PushManager;
import co.kr.tordeno.chinameishi.util.Prefs;

import com.waldget.stamp.WaldNDK;
import com.waldget.stamp.util.ServerUtil;

public class LoginWebViewActivity extends Activity {

    private WebView webView;

    private Handler handler;


    private WaldNDK ndk = new WaldNDK();

    /**
     * Writes the extra that onCreate here and in FirstActivity reads back; callers use it so the
     * key always matches.
     */
    public static void putUrlExtra(Intent intent, String url) {
        intent.putExtra("login_web_url", url);
    }

    /**
     * Always returns true, so the WebView never follows a link itself; each branch either
     * navigates explicitly or does nothing.
     */
    private boolean handleUrl(String url) {
        if (url.startsWith("uid:")) {
            // The id is the text after the "uid:" prefix; for example, "uid:1234" gives "1234".
            final String userId = url.split("uid:")[1];

            Prefs.saveUserId(this, userId);

            // The registration result is only logged; the MainActivity launch below does not
            // depend on it.
            PushManager.registerPushToken(this, new ServerUtil.ResultInterface() {
                @Override
                public void callbackResult(String result) {
                    Log.d("test", "result : "+result);
                }
            }, userId);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(LoginWebViewActivity.this, MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the task,
                    // including the login screens, so back from MainActivity cannot return to
                    // them.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            });

        } else if (url.contains("webui/user_init")) {
            // A user-init URL is not loaded here; this screen closes instead and leaves the
            // activity beneath it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        } else {
            if (url.startsWith(AppUrls.BASE_URL) || url.startsWith(AppUrls.SECONDARY_BASE_URL)) {
                webView.loadUrl(url);
            }
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Same back-key walk as in FirstActivity: earlier entries that match the current URL up to
        // the first "php" are skipped, and the walk stops at a "uid:" entry or a different page.
        if (event.getAction()==KeyEvent.ACTION_UP && event.getKeyCode()==KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();

            String currentUrl = webView.getUrl().split("php")[0];

            int i = 1;
            while( i < history.getSize() ) {
                WebHistoryItem item = history.getItemAtIndex(history.getCurrentIndex()-i);

                if (item != null) {

                    String beforeUrl = item.getUrl().split("php")[0];
                    if (currentUrl.equalsIgnoreCase(beforeUrl) && !beforeUrl.startsWith("uid:")) {
                        currentUrl = beforeUrl;
                    } else {
                        break;
                    }
                }

                i++;
            }



            // When every earlier entry matched, the default back handling runs and closes the
            // activity.
            if (i >= history.getSize()) {
                return super.dispatchKeyEvent(event);

            } else if (i == 1) {
                webView.goBack();

            } else {
                i = i * -1;
                webView.goBackOrForward(i);
            }

            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        Intent intent = getIntent();
        final String loginUrl = intent.getStringExtra("login_web_url");

        handler = new Handler(getMainLooper());

        webView = (WebView) findViewById(R.id.loginWebView);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        ImageView topView = (ImageView) findViewById(R.id.topView);
        // The top image is sized to 8% of the display height; for example, 1920 px gives 153 px
        // once the cast drops the fraction.
        topView.getLayoutParams().height = (int) (height * 0.08);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                return handleUrl(url);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });




        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        // Close requests, the failed-close console message and popups are handled exactly as in
        // FirstActivity.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage msg) {
                String message = msg.message();
                if (message.equalsIgnoreCase("Scripts may close only the windows that were opened by it.")) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return super.onConsoleMessage(msg);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg){
                WebView newWebView = new WebView(view.getContext());
                newWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        webView.loadUrl(url);
                        view.destroy();
                    }
                });

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                return true;
            }
        });



        // loadUrl does not pass through shouldOverrideUrlLoading, so the user-init page shows
        // here, even though handleUrl closes the screen when the page follows a user-init link.
        if (loginUrl == null) {
            webView.loadUrl(ndk.getUserInitUrl(AppUrls.APP_CODE));

        } else {
            webView.loadUrl(loginUrl);
        }


    }
}
