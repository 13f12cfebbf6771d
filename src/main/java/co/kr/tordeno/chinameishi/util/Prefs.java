/*
 * Wraps one private preferences file that holds the signed-in user, the push token and every field
 * of the app info. All values are strings, and getString returns an empty string for a missing
 * key, so an empty value means unset everywhere. Writes use apply, which changes the in-memory
 * values at once and writes to disk in the background.
 */
package co.kr.tordeno.chinameishi.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Prefs {

    /**
     * saveAppInfo writes these keys from the app info JSON, so they must match its field names.
     */
    public static final String KEY_LOGIN_STATE = "login_state";
    public static final String KEY_SOCIAL_LOGIN = "social_login";
    public static final String KEY_COLOR = "color";

    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PUSH_TOKEN = "push_token";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("chinameishi", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    // Stores every field of the app info JSON under its own name.
    public static void saveAppInfo(Context context, String json) throws JSONException {
        // Bad JSON throws here, before the editor exists, so nothing is stored. A non-string field
        // is saved as its string form, so 200 becomes "200". Keys missing from the JSON keep their
        // old values.
        JSONObject appInfo = new JSONObject(json);
        SharedPreferences.Editor editor = prefs(context).edit();
        Iterator<String> keys = appInfo.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            editor.putString(key, appInfo.getString(key));
        }
        editor.apply();
    }

    public static String getUserId(Context context) {
        return getString(context, KEY_USER_ID);
    }

    public static void saveUserId(Context context, String userId) {
        prefs(context).edit().putString(KEY_USER_ID, userId).apply();
    }

    public static String getPushToken(Context context) {
        return getString(context, KEY_PUSH_TOKEN);
    }

    public static void setPushToken(Context context, String token) {
        prefs(context).edit().putString(KEY_PUSH_TOKEN, token).apply();
    }

    // Removes the user's data; the app info stays for the screens shown after a sign-out.
    public static void clear(Context context) {
        prefs(context).edit().remove(KEY_USER_ID).remove(KEY_PUSH_TOKEN).apply();
    }
}
