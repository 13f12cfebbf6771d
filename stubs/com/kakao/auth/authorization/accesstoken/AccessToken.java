// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): an access token.
package com.kakao.auth.authorization.accesstoken;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String toString() {
        return accessToken;
    }
}
