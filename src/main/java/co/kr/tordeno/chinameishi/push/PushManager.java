/*
 * Manages push notifications for the app: it creates the high-importance notification channel on
 * Android O and later, reports whether notifications can be shown, and sends the current Firebase
 * token to the push server. registerPushToken posts the token on a background thread. It saves the
 * token in Prefs once the server answers, and when the reply header reports success it also
 * registers through ServerUtil. Finally it hands the raw reply to the caller's callback. The
 * channel id string is repeated here and in MessagingService, so every copy must change together.
 */
package co.kr.tordeno.chinameishi.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import co.kr.tordeno.chinameishi.AppUrls;
import co.kr.tordeno.chinameishi.util.Prefs;

import com.google.firebase.iid.FirebaseInstanceId;
import com.waldget.stamp.util.ServerUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
  private static HashMap<String,Object>  cache = new HashMap<String, Object>();

  public static void createPushChannel(Context context) {
    Log.d("test", "createPushChannel");
    // Create channel to show notifications.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId  = "CHAMSAEMILL_Channel_ID";
      String channelName = "CHAMSAEMILL_Channel";
      NotificationManager notificationManager =
              (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

      // The null check makes repeated calls harmless, but a channel that already exists keeps its
      // first settings, so edits to the values below only reach devices where the channel is
      // created fresh.
      if (notificationManager.getNotificationChannel(channelId) == null) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId,
            channelName, NotificationManager.IMPORTANCE_HIGH);

        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.BLACK);
        notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[] { 100, 200, 100, 200 });
        // This later call replaces the VISIBILITY_PUBLIC set above, so the channel ends up with
        // private lockscreen visibility.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        notificationManager.createNotificationChannel(notificationChannel);
      }
    }
  }

  /**
   * Returns at once and does the network work on a new thread, so the callback runs off the main
   * thread. If the saved token is null, or equals the current token ignoring case, nothing is sent
   * and resultInterface is never called.
   */
  public static void registerPushToken(Context context,ServerUtil.ResultInterface resultInterface,String uid) {

    String savedToken = Prefs.getPushToken(context);

    // Only register when the current token differs from the saved one
    if(savedToken != null && !savedToken.equalsIgnoreCase(FirebaseInstanceId.getInstance().getToken())) {

      cache.clear();

      new Thread(new Runnable() {
        @Override
        public void run() {

          URL url = null;
          String result = "";
          HttpURLConnection urlConnection = null;

          try {
            url =
                    new URL(AppUrls.PUSH_TOKEN_URL);
            urlConnection = (HttpURLConnection) url.openConnection();

            JSONObject sendMsg = new JSONObject();
            sendMsg.accumulate("token", FirebaseInstanceId.getInstance().getToken());
            sendMsg.accumulate("isNotificationAgreement", true);
            sendMsg.accumulate("isAdAgreement", false);
            sendMsg.accumulate("isNightAdAgreement", false);
            sendMsg.accumulate("pushType", "GCM");
            sendMsg.accumulate("timezoneId", "Asia/Seoul");
            sendMsg.accumulate("uid", uid);
            sendMsg.accumulate("country", "KR");
            sendMsg.accumulate("language", "ko");

            String reqData = sendMsg.toString();

            urlConnection.setRequestProperty("charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

            OutputStream outputStream = urlConnection.getOutputStream();

            outputStream.write(reqData.getBytes("UTF-8"));

            outputStream.flush();

            try {

              InputStream inputStream = urlConnection.getInputStream();
              if (inputStream != null) {
                result = readStream(inputStream);

                // The token is saved only after the response stream opens, so a failed request
                // leaves the old saved token in place and the next call tries again.
                Prefs.setPushToken(context, FirebaseInstanceId.getInstance().getToken());

              } else result = "Did not work!";

            } catch (IOException e) {
              e.printStackTrace();
            } finally {
              // Runs whether or not the response read succeeds, so the connection is released on
              // both paths.
              urlConnection.disconnect();
            }

          } catch (IOException e) {
            e.printStackTrace();
          } catch (Exception e) {
            e.printStackTrace();
          }

          // When the request failed, result is still "" and new JSONObject("") throws
          // JSONException, which is caught here; the callback then receives "".
          try {
            JSONObject jsonObj = new JSONObject(result);
            // The reply is expected to hold a header field that is itself parsed as JSON, for
            // example {"header":{"isSuccessful":true}}.
            String header = jsonObj.getString("header");

            JSONObject headerObj = new JSONObject(header);
            boolean isSuccessful = headerObj.getBoolean("isSuccessful");

            // Only a successful header leads to the second registration with ServerUtil, which
            // uses the app code and the same uid.
            if(isSuccessful) {
              ServerUtil.registerToken(new ServerUtil.ResultInterface() {
                @Override
                public void callbackResult(String result) {
                  Log.d("test", "token result : " + result);
                }
              }, AppUrls.APP_CODE,uid);

            } else {
              Log.d("test", "token register error");
            }

          } catch (JSONException e) {
            e.printStackTrace();
          }

          // Hands over the raw response body, or "" if nothing was read, whatever the header said.
          resultInterface.callbackResult(result);
        }
      }).start();
    }
  }

  /**
   * Returns 0 when notifications are blocked for the whole app. On O and later it returns 2 when
   * the channel is missing or its importance is NONE, so calling this before createPushChannel
   * reports 2. Otherwise it returns 1.
   */
  public static int getNotificationStatus(Context context) {

    if(!NotificationManagerCompat.from(context).areNotificationsEnabled()) return 0;

    boolean isNoticeOn = true;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            !TextUtils.isEmpty("CHAMSAEMILL_Channel_ID")) {

      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationChannel notificationChannel = notificationManager.getNotificationChannel("CHAMSAEMILL_Channel_ID");

      boolean enableNotification = false;
      if (notificationChannel!=null) {
        enableNotification = notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
      }

      isNoticeOn = enableNotification;

    } else isNoticeOn = true;


    if(isNoticeOn) return 1;
    else return 2;
  }

  /**
   * Reads in 4 KB chunks until read returns -1 and decodes each chunk with the platform default
   * charset. On an IOException it returns "fail", which the caller's JSON parsing then rejects.
   */
  private static String readStream(InputStream inputStream) {
    String result;
    StringBuffer sb = new StringBuffer();
    byte[] byteBuffer = new byte[1024*4];

    int n;

    try {
      while ((n = inputStream.read(byteBuffer)) != -1) {
        sb.append(new String(byteBuffer, 0, n));
      }
      result = sb.toString();

    } catch (IOException e) {
      e.printStackTrace();
      result = "fail";
    }
    return result;
  }

}
