// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): its exception.
package com.kakao.b.b;

public class a extends RuntimeException {
    public a(String message) {
        super(message);
    }
}
