// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): answers the user's info request.
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.response.MeV2Response;

public abstract class MeV2ResponseCallback {
    public abstract void onSessionClosed(ErrorResult errorResult);

    public abstract void onFailure(ErrorResult errorResult);

    public abstract void onSuccess(MeV2Response result);
}
