package co.kr.tordeno.chinameishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.kr.tordeno.chinameishi.util.Prefs;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestCase {

    private Intent launch() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void freshInstallFetchesAppInfoAndOpensFirstActivity() throws Exception {
        Robolectric.buildActivity(SplashActivity.class, launch()).setup();

        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        assertEquals(FirstActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", Prefs.getString(app, Prefs.KEY_LOGIN_STATE));
        assertEquals("#E4007F", Prefs.getString(app, Prefs.KEY_COLOR));
    }

    @Test
    public void savedUserOpensMainActivityWithTheSplashExtras() throws Exception {
        Prefs.saveUserId(app, "42");
        Robolectric.buildActivity(SplashActivity.class, launch().putExtra("NotificationTitle", "title")).setup();

        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("title", next.getStringExtra("NotificationTitle"));
    }

    @Test
    public void unknownAppCodeOpensNothing() throws Exception {
        File appInfo = new File("stubs/standin/app_info/" + AppUrls.APP_CODE + ".json");
        File hidden = new File(appInfo.getPath() + ".hidden");
        appInfo.renameTo(hidden);
        try {
            Robolectric.buildActivity(SplashActivity.class, launch()).setup();
            Thread.sleep(1000);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        } finally {
            hidden.renameTo(appInfo);
        }

        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", Prefs.getString(app, Prefs.KEY_LOGIN_STATE));
    }
}
