// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): an access token.
package com.kakao.auth.authorization.a;

public class a {
    private final String accessToken;

    public a(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return accessToken;
    }
}
