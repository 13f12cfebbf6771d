// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the one session.
// It opens with the Kakao account signed in on this device, which only a test's or a run's own
// call sets (setDeviceAccount); without one, opening fails.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

    private static final Session session = new Session();
    private static MeV2Response deviceAccount;

    private final List<ISessionCallback> callbacks = new ArrayList<ISessionCallback>();
    private MeV2Response account;
    private String accessToken;

    public static Session getCurrentSession() {
        return session;
    }

    public static void setDeviceAccount(MeV2Response account) {
        deviceAccount = account;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void clearCallbacks() {
        callbacks.clear();
    }

    /**
     * Ignores its arguments and always returns false; Kakao's returns true for its own sign-in
     * result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // Grants the scopes asked for on an open session.
    public void updateScopes(Activity activity, List<String> scopes, AccessTokenCallback callback) {
        if (account == null) {
            callback.onAccessTokenFailure(new ErrorResult(-401, "session closed"));
        } else {
            callback.onAccessTokenReceived(new AccessToken(accessToken));
        }
    }

    /**
     * Calls every callback at once on this thread; Kakao's open takes an auth type and signs in
     * first.
     */
    public void open() {
        account = deviceAccount;
        accessToken = account == null ? null : UUID.randomUUID().toString();
        for (ISessionCallback callback : new ArrayList<ISessionCallback>(callbacks)) {
            if (account == null) {
                callback.onSessionOpenFailed(new KakaoException("no Kakao account on this device"));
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
    public MeV2Response getAccount() {
        return account;
    }
}
