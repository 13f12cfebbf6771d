// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): hears the session open or fail.
package com.kakao.auth;

public interface SessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(com.kakao.b.b.a exception);
}
