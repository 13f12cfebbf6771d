// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the one session.
// It opens with the Kakao account signed in on this device, which only a test's or a run's own
// call sets (setDeviceAccount); without one, opening fails.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.network.c_2;
import com.kakao.usermgmt.response.a;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class n {

    private static final n session = new n();
    private static a deviceAccount;

    private final List<SessionCallback> callbacks = new ArrayList<SessionCallback>();
    private a account;
    private String accessToken;

    public static n f() {
        return session;
    }

    public static void setDeviceAccount(a account) {
        deviceAccount = account;
    }

    public void a(SessionCallback callback) {
        callbacks.add(callback);
    }

    public void m() {
        callbacks.clear();
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // Grants the scopes asked for on an open session.
    public void a(Activity activity, List<String> scopes, a_2 callback) {
        if (account == null) {
            callback.b(new c_2(-401, "session closed"));
        } else {
            callback.a(new com.kakao.auth.authorization.a.a(accessToken));
        }
    }

    public void open() {
        account = deviceAccount;
        accessToken = account == null ? null : UUID.randomUUID().toString();
        for (SessionCallback callback : new ArrayList<SessionCallback>(callbacks)) {
            if (account == null) {
                callback.onSessionOpenFailed(new com.kakao.b.b.a("no Kakao account on this device"));
            } else {
                callback.onSessionOpened();
            }
        }
    }

    public void close() {
        account = null;
        accessToken = null;
    }

    // The signed-in account, or null while the session is closed.
    public a getAccount() {
        return account;
    }
}
