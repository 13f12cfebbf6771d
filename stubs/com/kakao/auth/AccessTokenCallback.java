// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): answers a scope request.
package com.kakao.auth;

import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.network.ErrorResult;

public abstract class AccessTokenCallback {
    public abstract void onAccessTokenReceived(AccessToken accessToken);

    public abstract void onAccessTokenFailure(ErrorResult errorResult);
}
