package co.kr.tordeno.chinameishi.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import co.kr.tordeno.chinameishi.MainActivity;
import co.kr.tordeno.chinameishi.R;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URL;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns each incoming data message into a system notification. The picture and button fields are
 * instance state, reset for each message, set while parsing and read later by showNotification.
 */
public class MessagingService extends FirebaseMessagingService {

  private String body;
  private Bitmap bigPicture;
  private String buttonName;
  private String buttonLink;

  /**
   * Create and show a simple notification containing the received FCM message.
   *
   * @param title FCM message title received.
   * @param message FCM message body received.
   * @param imgUrl URL of the picture to show, or null.
   */
  private void showNotification(String title, String message, String imgUrl) {
    // CLEAR_TOP closes activities above an existing MainActivity in the task; the extras carry the
    // title, body and button link to it.
    Intent intent = new Intent(this, MainActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    intent.putExtra("NotificationMessage", message);
    intent.putExtra("NotificationTitle", title);
    intent.putExtra("NotificationLink", buttonLink);

    // The image is fetched on the calling thread. Any failure only prints the trace, so the
    // notification is still posted.
    if (imgUrl != null) {
      try {
        URL url = new URL(imgUrl);
        bigPicture = BitmapFactory.decodeStream(url.openConnection().getInputStream());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // A request code from the clock gives each notification its own PendingIntent with its own
    // extras. With FLAG_ONE_SHOT the content tap and the action button share it, and it can be sent
    // only once.
    PendingIntent pendingIntent = PendingIntent.getActivity(this,
        (int) System.currentTimeMillis() /* request code */, intent, PendingIntent.FLAG_ONE_SHOT);

    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    // On O and later, sound, vibration and lights come from the channel made in
    // PushManager.createPushChannel, so the builder sets none of them. The channel ID here must
    // match that one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationCompat.Builder notificationBuilder =
          new NotificationCompat.Builder(this, "CHAMSAEMILL_Channel_ID")
              .setSmallIcon(R.mipmap.ic_launcher)
              .setContentTitle(title)
              .setContentText(message)
              .setContentIntent(pendingIntent)
              .setAutoCancel(true);

      if (imgUrl != null) {
        notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPicture)
            .setBigContentTitle(title)
            .setSummaryText(message));
        notificationBuilder.setLargeIcon(bigPicture);
      }

      if (buttonLink != null
          && !buttonLink.isEmpty()
          && buttonName != null
          && !buttonName.isEmpty()) {
        notificationBuilder.addAction(R.mipmap.ic_launcher, buttonName, pendingIntent);
      }
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
      // With the fixed ID 0, each new notification replaces the one before it.
      notificationManager.notify(0, notificationBuilder.build());
    } else {
      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
          .setSmallIcon(R.mipmap.ic_launcher)
          .setContentTitle(title)
          .setContentText(message)
          .setAutoCancel(true)
          .setSound(defaultSoundUri)
          .setVibrate(new long[] { 1000, 1000 })
          .setLights(Color.BLUE, 1, 1)
          .setPriority(4)
          .setContentIntent(pendingIntent);

      if (imgUrl != null) {
        notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bigPicture)
            .setBigContentTitle(title)
            .setSummaryText(message));
        notificationBuilder.setLargeIcon(bigPicture);
      }

      if (buttonLink != null
          && !buttonLink.isEmpty()
          && buttonName != null
          && !buttonName.isEmpty()) {
        notificationBuilder.addAction(R.mipmap.ic_launcher, buttonName, pendingIntent);
      }

      Calendar calendar = Calendar.getInstance();
      NotificationManager notificationManager =
          (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

      // The ID is the current second (0-59). Notifications posted in different seconds stack, but
      // two posted exactly 60 seconds apart share an ID, and the later one replaces the earlier.
      notificationManager.notify(calendar.get(Calendar.SECOND), notificationBuilder.build());
    }
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock wakeLock =
        pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
    // The wake lock times out by itself after 3000 ms, so it is never released here.
    wakeLock.acquire(3000);

    //Displaying data in log
    Log.d("FirebaseMsgService", "From: " + remoteMessage.getFrom());

    // Check if message contains a data payload.
    if (remoteMessage.getData().size() > 0) {
      Log.d("FirebaseMsgService", "Message data payload: " + remoteMessage.getData());
    }

    if (remoteMessage.getNotification() != null) {
      Log.d("FirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
    }

    // Missing "title" or "body" keys yield null text.
    Map<String, String> data = remoteMessage.getData();

    body = data.get("body");
    bigPicture = null;
    buttonName = null;
    buttonLink = null;
    String imgUrl = null;

    Set<String> keys = data.keySet();
    Log.d("test", "key : " + keys.contains("richMessage"));

    if (keys.contains("richMessage")) {

      try {

        String jsonStr = data.get("richMessage");
        // The substring checks only gate parsing. The expected shape is
        // {"media":{"source":...},"buttons":[{"name":...,"link":...}]}; a missing part throws
        // JSONException, which is caught below.
        if (jsonStr != null && jsonStr.contains("source")) {
          JSONObject jsonObj = new JSONObject(jsonStr);

          JSONObject jsonMedia = jsonObj.getJSONObject("media");

          imgUrl = jsonMedia.getString("source");
        }

        if (jsonStr != null && jsonStr.contains("buttons")) {
          JSONObject jsonObj = new JSONObject(jsonStr);
          JSONArray jsonBtn = jsonObj.getJSONArray("buttons");

          // Only the first button is used. An empty array throws and leaves the button fields
          // unset.
          JSONObject btnObj = (JSONObject) jsonBtn.get(0);

          buttonName = btnObj.getString("name");
          buttonLink = btnObj.getString("link");

          Log.d("test", "name : " + buttonName);
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    showNotification(data.get("title"), body, imgUrl);
  }
}
