// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): unlink and logout.
package com.kakao.usermgmt;

import com.kakao.auth.n;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.a;

public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    public void requestUnlink(UnLinkResponseCallback callback) {
        a account = n.f().getAccount();
        if (account == null) {
            callback.onSessionClosed(new ErrorResult(-401, "session closed"));
        } else {
            n.f().close();
            callback.onSuccess(account.b());
        }
    }

    public void requestLogout(LogoutResponseCallback callback) {
        n.f().close();
        callback.onCompleteLogout();
    }
}
