/*
 * Launch screen. onCreate records the start time, fetches the app info on a background thread and
 * reads the saved user id. A "200" result is saved, and startNextScreen is scheduled so the splash
 * lasts about splashDelayMs from the start. Any failure shows a toast and closes the splash.
 * startNextScreen opens FirstActivity for a logged-out user and MainActivity otherwise.
 */
package co.kr.tordeno.chinameishi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import co.kr.tordeno.chinameishi.util.Prefs;

import com.kakao.util.helper.Utility;
import com.waldget.stamp.WaldNDK;
import com.waldget.stamp.util.ServerUtil;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Minimum splash time in milliseconds, measured from the startTime set in onCreate.
     */
    private final int splashDelayMs = 800;
    private long startTime;
    private String userId;

    /**
     * FirstActivity is chosen only when no user id is saved and the login-state preference is "0".
     * In every other case MainActivity opens and receives the extras this splash was launched
     * with.
     */
    private void startNextScreen(){
        String savedValue = Prefs.getString(this, Prefs.KEY_LOGIN_STATE);

        Intent i;

        if ((userId == null || userId.equalsIgnoreCase("")) && savedValue.equalsIgnoreCase("0")) {
            i = new Intent(this, FirstActivity.class);

        } else {
            i = new Intent(this, MainActivity.class);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                i.putExtras(extras);
            }
        }


        startActivity(i);
        finish();
    }


    /**
     * Returns the Base64 of the SHA digest of the first signature, or null when there is no
     * package info or no digest could be made; the result is only logged.
     */
    public String getKeyHash(final Context context) {
        PackageInfo packageInfo = Utility.getPackageInfo(context, PackageManager.GET_SIGNATURES);
        if (packageInfo == null)
            return null;

        for (Signature signature : packageInfo.signatures) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                Log.w("test", "Unable to get MessageDigest. signature=" + signature, e);
            }
        }
        return null;
    }



    // Without the app info the next screen can't be chosen: the splash tells so and closes.
    private void closeWithAppInfoError() {
        // Called from the network thread, so the toast and finish are moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SplashActivity.this, R.string.app_info_error, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    public void requestAppInfo() {

        Log.e("test", "getAppinfo"+startTime);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ServerUtil.getAppInfo(new ServerUtil.ResultInterface() {
                        @Override
                        public void callbackResult(String result) {
                            // Trimmed before parsing and saving, so surrounding whitespace reaches
                            // neither JSONObject nor Prefs.
                            result = result.trim();

                            Log.e("test", "result app info : " + result);

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String resultStatus = jsonObject.getString("result");
                                // Only a "result" of "200" counts as success; any other status, a
                                // missing key or bad JSON ends in closeWithAppInfoError.
                                if (resultStatus.equalsIgnoreCase("200")) {
                                    Prefs.saveAppInfo(getApplicationContext(), result);
                                    Log.e("test", "getAppinfo end : " + (System.currentTimeMillis() - startTime));

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The delay is splashDelayMs minus the time already
                                                    // spent. A reply after 300 ms waits 500 ms more; a
                                                    // reply after 1000 ms gives -200, which Handler
                                                    // treats as no delay.
                                                    new Handler().postDelayed(new Runnable() {
                                                        public void run() {
                                                            startNextScreen();
                                                        }
                                                    }, splashDelayMs - (System.currentTimeMillis() - startTime));
                                                }
                                            });
                                        }
                                    }).start();
                                } else {
                                    closeWithAppInfoError();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                closeWithAppInfoError();
                            }


                        }
                    }, AppUrls.APP_CODE, "kokonut");
                } catch (IOException e) {
                    e.printStackTrace();
                    closeWithAppInfoError();
                }
            }
        }).start();

        Log.e("test", "getAppinfo end");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WaldNDK ndk = new WaldNDK();
        ndk.setTitleUrl(AppUrls.BASE_URL);
        startTime = System.currentTimeMillis();

        // Started before userId is read, but startNextScreen runs only from a message posted to
        // the main thread, after onCreate has set userId.
        requestAppInfo();


        userId = Prefs.getUserId(this);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.splash_back));
            window.setNavigationBarColor(this.getResources().getColor(R.color.splash_back));
        }




        Log.d("test", "hash key : "+getKeyHash(getApplicationContext()));
    }

}
