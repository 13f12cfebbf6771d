// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): answers an unlink.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;

public abstract class UnLinkResponseCallback {
    public abstract void onNotSignedUp();

    public abstract void onSuccess(Long result);

    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onFailure(ErrorResult errorResult);
}
