/*
 * Entry screen for logged-out users. A WebView loads either the URL passed under "login_web_url"
 * or the user-init page, and handleUrl intercepts every navigation the page tries, sending most of
 * them to LoginWebViewActivity. Page script can call loginSocial to reveal the social login area.
 * When the social-login preference is "1", onCreate registers a KakaoLoginCallback, and its
 * onKakaoUserLoaded runs requestKakaoScopes, then fetchKakaoUserInfo, then a LoginWebViewActivity
 * launch with the profile in the query string. The back key walks the WebView history and skips
 * entries that share the current page's prefix.
 */
package co.kr.tordeno.chinameishi;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import co.kr.tordeno.chinameishi.kakao.KakaoLoginCallback;
import co.kr.tordeno.chinameishi.util.Prefs;
import co.kr.tordeno.chinameishi.util.TextEncodeUtil;

import com.kakao.auth.AccessTokenCallback;
import com.kakao.auth.Session;
import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.usermgmt.response.model.UserAccount;
import com.kakao.util.exception.KakaoException;
import com.waldget.stamp.WaldNDK;

import java.util.ArrayList;
import java.util.List;

public class FirstActivity extends Activity implements KakaoLoginCallback.KakaoLoginListener {

    /**
     * Made visible only by SocialLoginBridge.loginSocial; nothing in this class hides it again.
     */
    private LinearLayout socialArea;

    /**
     * Created and registered with the Kakao session only in onCreate, when no login URL was passed
     * and the social-login preference is "1"; otherwise it stays null.
     */
    private KakaoLoginCallback kakaoHelper;
    /**
     * Bound to the main looper in onCreate; the bridge and handleUrl post their UI work through
     * it.
     */
    private Handler handler;

    private WaldNDK ndk = new WaldNDK();

    /**
     * Registered on the WebView as "PaperlotBridge", so page script reaches loginSocial by that
     * name.
     */
    private class SocialLoginBridge {

        /**
         * WebView calls JavascriptInterface methods on a background thread, so the visibility
         * change is posted to the main-thread handler. The area appears only when the saved mode
         * is "1"; any other value leaves it unchanged.
         */
        @JavascriptInterface
        public void loginSocial(){
            Log.d("test", "loginSocial");

            final Context context = getApplicationContext();

            String loginMode = Prefs.getString(context, Prefs.KEY_SOCIAL_LOGIN);

            if (loginMode.equalsIgnoreCase("1")) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        socialArea.setVisibility(View.VISIBLE);
                    }
                });
            }

        }
    }

    /**
     * Starts the phone login: "&social_type=phone" is appended to the user-agree URL, which opens
     * in LoginWebViewActivity under the extra key that putUrlExtra writes.
     */
    public void clickLogin(View view) {
        String url = ndk.getUserAgreeUrl(AppUrls.APP_CODE)+"&social_type=phone";
        Intent intent = new Intent(getApplicationContext(), LoginWebViewActivity.class);
        LoginWebViewActivity.putUrlExtra(intent, url);
        startActivity(intent);

    }

    /**
     * Always returns true, so the WebView never follows a link on its own. A URL without
     * "webui/user_init" leaves this screen for LoginWebViewActivity. A user-init URL is reloaded
     * here only if it starts with BASE_URL or SECONDARY_BASE_URL; any other user-init URL is
     * dropped.
     */
    private boolean handleUrl(final String url) {
        if (!url.contains("webui/user_init")) {
            // Posted to the main-thread handler, so the activity launch happens after the
            // WebViewClient callback has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getApplicationContext(), LoginWebViewActivity.class);
                    LoginWebViewActivity.putUrlExtra(intent, url);
                    startActivity(intent);
                }
            });

        } else {
            if (url.startsWith(AppUrls.BASE_URL) || url.startsWith(AppUrls.SECONDARY_BASE_URL)) {
                webView.loadUrl(url);
            }
        }

        return true;
    }

    private WebView webView;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release of the back key is handled, and only while the WebView has history. A
        // key press, any other key, or an empty history falls through to the default handling.
        if (event.getAction()==KeyEvent.ACTION_UP && event.getKeyCode()==KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();

            // Entries are compared by the text before the first "php", so pages that differ only
            // after it, such as in their query, count as the same page.
            String currentUrl = webView.getUrl().split("php")[0];

            int i = 1;
            while( i < history.getSize() ) {
                WebHistoryItem item = history.getItemAtIndex(history.getCurrentIndex()-i);

                if (item != null) {
                    String beforeUrl = item.getUrl().split("php")[0];
                    // The walk stops at the first earlier entry with a different prefix or a URL
                    // starting with "uid:". A null item is passed over without ending the walk.
                    if (currentUrl.equalsIgnoreCase(beforeUrl) && !beforeUrl.startsWith("uid:")) {
                        currentUrl = beforeUrl;

                    } else {
                        break;
                    }
                }

                i++;
            }

            // Take history [a.php, b.php?1, b.php?2] at index 2. Index 1 matches, so i becomes 2;
            // index 0 differs, so the loop breaks with i = 2, and goBackOrForward(-2) lands on
            // a.php. If every earlier entry matches, i reaches the size and the default handler
            // gets the key.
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

    // 카카오 로그인
    private void requestKakaoScopes(UserAccount userProfile) {
        // Collects only the scopes the account has not yet agreed to and asks the session to
        // update them. fetchKakaoUserInfo runs only once a new access token arrives.
        final List<String> requestScopes = new ArrayList<String>();

        if (userProfile.needsScopeAccountEmail()) { // email
            requestScopes.add("account_email");
        }

        if (userProfile.needsScopeGender()) { // gender
            requestScopes.add("gender");
        }

        if (userProfile.needsScopeAgeRange()) { // age
            requestScopes.add("age_range");
        }

        if (userProfile.needsScopeBirthday()) { // birthday
            requestScopes.add("birthday");
        }

        Session.getCurrentSession().updateScopes(FirstActivity.this, requestScopes, new AccessTokenCallback() {

            @Override
            public void onAccessTokenReceived(AccessToken token) {
                Log.e("test", "token : "+token);
                fetchKakaoUserInfo();
            }

            @Override
            public void onAccessTokenFailure(ErrorResult errorResult) {

            }
        });
    }

    /**
     * Loads the current user's profile through UserManagement.me. On success, it appends the
     * profile as query parameters to the user-agree URL with social_type=kakao and opens
     * LoginWebViewActivity. A closed session or a failed request is only logged, and no screen
     * opens.
     */
    protected void fetchKakaoUserInfo() {
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.e("test", "onSessionClosed : "+errorResult.toString());
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.e("test", "failed to get user info. msg=" + errorResult);
            }

            @Override
            public void onSuccess(MeV2Response result) {
                Log.e("test", "kakao : "+result.toString());

                // Nickname and birthday pass through TextEncodeUtil.encode before going into the
                // query; the numeric id and the one-character age and gender codes are appended as
                // they are.
                String nickname = result.getNickname();

                UserAccount userAuthObj = result.getKakaoAccount();
                String birthday = userAuthObj.getBirthday();

                Log.e("test", "::: "+result.getId()+" : "+userAuthObj.getAgeRange()+" : "+userAuthObj.getGender());


                // Gender code: 1 for male, 2 for female, 3 for other, and 0 when the account gives
                // no gender.
                int gender = 0;
                if (userAuthObj.getGender() != null) {
                    switch (userAuthObj.getGender()) {
                        case FEMALE:
                            gender = 2;
                            break;
                        case MALE:
                            gender = 1;
                            break;
                        case OTHER:
                            gender = 3;
                            break;
                    }
                }

                // Only the first character of the age-range value is sent, or '0' when there is
                // none; a range value beginning "20" sends '2'.
                char age = '0';

                if (userAuthObj.getAgeRange() != null) {
                    String ageStr = userAuthObj.getAgeRange().getValue();
                    age = ageStr.charAt(0);
                }


                String url = ndk.getUserAgreeUrl(AppUrls.APP_CODE)+"&social_type=kakao&social_id="+result.getId()+"&nickname="+ TextEncodeUtil.encode(nickname)
                        +"&age_range="+age+"&birthday="+TextEncodeUtil.encode(birthday)
                        +"&gender="+gender;

                Intent intent = new Intent(getApplicationContext(), LoginWebViewActivity.class);
                LoginWebViewActivity.putUrlExtra(intent, url);
                startActivity(intent);


            }
        });
    }

    @Override
    public void onKakaoLoginFailed(KakaoException exception) {

    }

    /**
     * Called through the listener set in onCreate; the loaded account goes to requestKakaoScopes,
     * which may ask for more consent before the profile is fetched.
     */
    @Override
    public void onKakaoUserLoaded(MeV2Response result) {
        UserAccount userProfile = result.getKakaoAccount();
        requestKakaoScopes(userProfile);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The Kakao session sees every activity result first; only the results it does not claim
        // reach the default handling.
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first);

        Intent intent = getIntent();
        // Non-null when another screen passed a URL through LoginWebViewActivity.putUrlExtra; it
        // decides below which page is loaded.
        final String loginUrl = intent.getStringExtra("login_web_url");


        handler = new Handler(getMainLooper());
        socialArea = (LinearLayout) findViewById(R.id.socialArea);

        webView = (WebView) findViewById(R.id.loginWebView);
        // Both shouldOverrideUrlLoading overloads route to handleUrl: the request-based one is
        // called from Lollipop on, the string one on older releases.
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

        webView.addJavascriptInterface(new SocialLoginBridge(), "PaperlotBridge");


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
            public boolean onConsoleMessage(ConsoleMessage msg) {
                String message = msg.message();
                // The same cancel happens when the WebView refuses a script's close() and logs
                // this exact console message, so a page that cannot close itself still ends the
                // screen.
                if (message.equalsIgnoreCase("Scripts may close only the windows that were opened by it.")) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return super.onConsoleMessage(msg);
            }

            // A popup gets a temporary WebView only to learn its first URL. When that page
            // finishes, the URL is loaded in the main webView and the temporary one is destroyed.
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



        // With no URL passed, Kakao callbacks are wired only when social login is on, and the
        // user-init page is loaded.
        if (loginUrl == null) {
            String isKakao = Prefs.getString(this, Prefs.KEY_SOCIAL_LOGIN);

            if (isKakao.equalsIgnoreCase("1")) {
                Log.d("test", "소셜 로그인");
                kakaoHelper = new KakaoLoginCallback();
                kakaoHelper.setListener(this);
                // Clearing first leaves kakaoHelper as the session's only callback, so an earlier
                // registration does not also react to the next login.
                Session.getCurrentSession().clearCallbacks();
                Session.getCurrentSession().addCallback(kakaoHelper);
            }

            Log.d("test", "url : "+ndk.getUserInitUrl(AppUrls.APP_CODE));

            webView.loadUrl(ndk.getUserInitUrl(AppUrls.APP_CODE));
        } else {

            webView.loadUrl(loginUrl);
        }


    }
}
