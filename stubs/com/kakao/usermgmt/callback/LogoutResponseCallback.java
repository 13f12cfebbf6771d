// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): answers a logout.
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();
}
