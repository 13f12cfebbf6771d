// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): its exception.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
