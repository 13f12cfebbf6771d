// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the user's info, unlink and logout.
package com.kakao.usermgmt;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public class UserManagement {
    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    /**
     * Answers at once on the calling thread from the session's account and never calls onFailure;
     * Kakao's asks its server and answers later.
     */
    public void me(MeV2ResponseCallback callback) {
        MeV2Response account = Session.getCurrentSession().getAccount();
        if (account == null) {
            callback.onSessionClosed(new ErrorResult(-401, "session closed"));
        } else {
            callback.onSuccess(account);
        }
    }

    public void requestUnlink(UnLinkResponseCallback callback) {
        MeV2Response account = Session.getCurrentSession().getAccount();
        if (account == null) {
            callback.onSessionClosed(new ErrorResult(-401, "session closed"));
        } else {
            Session.getCurrentSession().close();
            callback.onSuccess(account.getId());
        }
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onCompleteLogout();
    }
}
