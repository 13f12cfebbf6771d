// Stand-in for Firebase's push message (the push host, not rebuilt here), read from intent extras:
// "from" is the sender, "gcm.notification.body" the notification's body, every other text extra data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private static final String FROM = "from";
    private static final String NOTIFICATION_BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data = new HashMap<String, String>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle bundle = extras == null ? new Bundle() : extras;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only from and the body key stay out of data here; Firebase also leaves out its
            // google. and gcm. keys and collapse_key.
            if (value instanceof String && !key.equals(FROM) && !key.equals(NOTIFICATION_BODY)) {
                data.put(key, (String) value);
            }
        }
        from = bundle.getString(FROM);
        notification = bundle.containsKey(NOTIFICATION_BODY) ? new Notification(bundle.getString(NOTIFICATION_BODY)) : null;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
