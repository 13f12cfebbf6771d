/*
 * Turns Kakao session events into two listener callbacks. A failed open, a session closed during
 * the request or a failed profile request all end in onKakaoLoginFailed. An open session whose
 * profile loads ends in onKakaoUserLoaded. The listener must be set before the session reports
 * anything, since every path calls it without a null check.
 */
package co.kr.tordeno.chinameishi.kakao;

import com.kakao.auth.ISessionCallback;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

// Hears the Kakao session: once it opens, asks for the user's info and hands it to the listener.
public class KakaoLoginCallback implements ISessionCallback {

    public interface KakaoLoginListener {
        void onKakaoLoginFailed(KakaoException exception);

        void onKakaoUserLoaded(MeV2Response result);
    }

    private KakaoLoginListener listener;

    public void setListener(KakaoLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSessionOpened() {
        UserManagement.getInstance().me(new MeV2ResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                // A session that closes during the profile request counts as a failed login; the
                // error result's text becomes the exception message.
                listener.onKakaoLoginFailed(new KakaoException(errorResult.toString()));
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                listener.onKakaoLoginFailed(new KakaoException(errorResult.toString()));
            }

            @Override
            public void onSuccess(MeV2Response result) {
                listener.onKakaoUserLoaded(result);
            }
        });
    }

    @Override
    public void onSessionOpenFailed(KakaoException exception) {
        listener.onKakaoLoginFailed(exception);
    }
}
