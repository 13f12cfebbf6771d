/*
 * Exercises the push code under Robolectric. PushManager creates the notification channel and
 * registers this install's FirebaseInstanceId token for a uid with StandInServer. IDService
 * repeats that registration on a token refresh, but only when a real user is saved.
 * MessagingService turns a started intent's title, body and richMessage JSON into a posted
 * notification. register() turns the asynchronous registerPushToken callback into a blocking call,
 * and the notification tests create the channel first because the notification must carry its id.
 */
package co.kr.tordeno.chinameishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import co.kr.tordeno.chinameishi.push.IDService;
import co.kr.tordeno.chinameishi.push.MessagingService;
import co.kr.tordeno.chinameishi.push.PushManager;
import co.kr.tordeno.chinameishi.util.Prefs;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

public class PushTest extends AppTestCase {

    /**
     * A relative file: path, resolved against the working directory, pointing at the launcher
     * icon. The test only checks that some picture was attached.
     */
    private static final String PICTURE = "file:src/main/res/mipmap/ic_launcher.png";

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Waits until the callback has set a non-null answer, then returns the reply text. The
     * unsuccessful-answer test searches that text for isSuccessful false.
     */
    private String register(String uid) throws Exception {
        final AtomicReference<String> answer = new AtomicReference<String>();
        PushManager.registerPushToken(app, result -> answer.set(result), uid);
        runUntil(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void channelDecidesTheNotificationStatus() {
        // Worked through: status 2 while no channel exists, 1 once the high-importance channel
        // exists and notifications are on, 0 after notifications are turned off for the app.
        assertEquals(2, PushManager.getNotificationStatus(app));

        PushManager.createPushChannel(app);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager().getNotificationChannel("CHAMSAEMILL_Channel_ID").getImportance());
        assertEquals(1, PushManager.getNotificationStatus(app));

        shadowOf(notificationManager()).setNotificationsEnabled(false);
        assertEquals(0, PushManager.getNotificationStatus(app));
    }

    @Test
    public void savedTokenIsNotSentAgain() throws Exception {
        // With the current token already saved, registerPushToken is expected neither to call back
        // nor to send anything. After half a second the server must hold no token for uid 13.
        Prefs.setPushToken(app, FirebaseInstanceId.getInstance().getToken());

        PushManager.registerPushToken(app, result -> { throw new AssertionError("sent again"); }, "13");
        Thread.sleep(500);
        assertFalse(StandInServer.pushTokens().containsValue("13"));
    }

    @Test
    public void unsuccessfulPushAnswerSkipsTheServiceRegistration() throws Exception {
        int registered = StandInServer.registeredUids().size();

        // A null uid gets an answer with isSuccessful false, and no uid is registered after it.
        // The count taken beforehand stands in for a uid, since there is none to look for.
        assertTrue(register(null).contains("\"isSuccessful\":false"));
        Thread.sleep(300);
        assertEquals(registered, StandInServer.registeredUids().size());
    }

    @Test
    public void tokenRefreshRegistersTheSavedUserOnly() throws Exception {
        // A saved user id of -1 counts as no user. The refresh registers nothing, so the saved
        // push token stays empty.
        Prefs.saveUserId(app, "-1");
        Robolectric.buildService(IDService.class).create().startCommand(0, 1);
        Thread.sleep(500);
        assertEquals("", Prefs.getPushToken(app));

        // Once uid 55 is saved, a second start registers this install's token for 55.
        Prefs.saveUserId(app, "55");
        Robolectric.buildService(IDService.class).create().startCommand(0, 2);
        runUntil(() -> StandInServer.registeredUids().contains("55"));
        assertEquals("55", StandInServer.pushTokens().get(FirebaseInstanceId.getInstance().getToken()));
    }

    /**
     * The push fields go in as plain extras, which the FirebaseMessagingService base hands on as
     * the message data. Exactly one notification is expected to be posted.
     */
    private Notification receive(String richMessage) {
        PushManager.createPushChannel(app);
        Intent message = new Intent().putExtra("from", "sender").putExtra("title", "새 쿠폰").putExtra("body", "도착했습니다")
                .putExtra("richMessage", richMessage);
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);
        assertEquals(1, shadowOf(notificationManager()).size());
        return shadowOf(notificationManager()).getAllNotifications().get(0);
    }

    @Test
    public void dataMessageBecomesANotificationWithPictureAndButton() {
        // The media source becomes the big picture and the single button becomes the only action.
        // The button's link also becomes NotificationLink in the tap intent.
        Notification notification = receive("{\"media\":{\"source\":\"" + PICTURE + "\"},"
                + "\"buttons\":[{\"name\":\"보기\",\"link\":\"" + AppUrls.BASE_URL + "webui/coupon_list.php\"}]}");

        assertEquals("CHAMSAEMILL_Channel_ID", notification.getChannelId());
        assertEquals("새 쿠폰", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("도착했습니다", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(1, notification.actions.length);
        assertEquals("보기", notification.actions[0].title);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppUrls.BASE_URL + "webui/coupon_list.php", opens.getStringExtra("NotificationLink"));
    }

    @Test
    public void emptyButtonsGiveNoActionAndNoPicture() {
        // An empty buttons array and no media leave no actions and no picture, while the body
        // still becomes the text.
        Notification notification = receive("{\"buttons\":[]}");

        assertNull(notification.actions);
        assertFalse(notification.extras.containsKey(Notification.EXTRA_PICTURE));
        assertEquals("도착했습니다", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void laterMessageShowsOnlyItsOwnContent() {
        // Both messages go to one service instance, and the second has no richMessage. The
        // notification read back has no actions, and its tap intent has the second title and no
        // link, so nothing of the first message's button carries over.
        PushManager.createPushChannel(app);
        Intent first = new Intent().putExtra("title", "새 쿠폰").putExtra("body", "도착했습니다")
                .putExtra("richMessage", "{\"buttons\":[{\"name\":\"보기\",\"link\":\"" + AppUrls.BASE_URL + "webui/coupon_list.php\"}]}");
        MessagingService service = Robolectric.buildService(MessagingService.class, first).create().startCommand(0, 1).get();
        service.onStartCommand(new Intent().putExtra("title", "공지").putExtra("body", "확인하세요"), 0, 2);

        Notification notification = shadowOf(notificationManager()).getAllNotifications().get(0);
        assertNull(notification.actions);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("공지", opens.getStringExtra("NotificationTitle"));
        assertNull(opens.getStringExtra("NotificationLink"));
    }
}
