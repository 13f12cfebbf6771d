/*
 * Shows a web page in a WebView and turns a special uid: link into an activity result. onCreate
 * loads the URL passed in the external_url extra. When the page navigates to a uid: URL, the value
 * after the prefix is returned under MainActivity.uidKey with RESULT_OK. A page-side window close,
 * or the console message logged when such a close is refused, ends the screen with
 * RESULT_CANCELED. Every exit goes through finish, which plays the slide-down animation.
 */
package co.kr.tordeno.chinameishi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CertWebViewActivity extends Activity {

    private Handler handler;
    private WebView webView;

    public void clickBack(final View view) {
        this.finish();
    }

    /**
     * Overridden so every close path, including those started from the WebView callbacks, gets the
     * same exit transition, set straight after super.finish.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_up_to_down);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_external);

        // Bound to the main looper, so the result and finish calls queued from the URL callbacks
        // run on the UI thread after the callback has returned.
        handler = new Handler(getMainLooper());
        webView = (WebView) findViewById(R.id.externalWebView);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
            }


            // Used from Lollipop on. The String overload below covers older versions, and both
            // apply the same uid: rule.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                final String url = request.getUrl().toString();

                // The text after the first prefix is the result, so uid:abc123 splits into "" and
                // "abc123". A bare uid: splits into a one-element array, so index 1 throws inside
                // the posted task.
                if (url.startsWith("uid:")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra(MainActivity.uidKey, url.split("uid:")[1]);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }

                // The uid: check only queues the result. Either way, the value returned is the
                // base class's.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {

                if (url.startsWith("uid:")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra(MainActivity.uidKey, url.split("uid:")[1]);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                }

                return super.shouldOverrideUrlLoading(webView, url);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {

                super.onCloseWindow(window);

                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // Matches the message the browser logs when a page's window.close() is refused, so
                // that refused close still ends this screen as cancelled.
                if (consoleMessage.message().equalsIgnoreCase("Scripts may close only the windows that were opened by it.")) {
                    setResult(RESULT_CANCELED);
                    finish();
                }


                return super.onConsoleMessage(consoleMessage);
            }
        });

        final String url = getIntent().getStringExtra("external_url");

        // Without the extra nothing is loaded, and the view stays blank until the user backs out.
        if (url != null) {
            Log.d("test", "url : " + url);

            webView.loadUrl(url);
        }
    }

}
