// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): hears the session open or fail.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
