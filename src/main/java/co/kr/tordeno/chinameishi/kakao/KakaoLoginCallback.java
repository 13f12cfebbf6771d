package co.kr.tordeno.chinameishi.kakao;

import com.kakao.auth.SessionCallback;
import com.kakao.network.c_2;
import com.kakao.usermgmt.b_2;

// Hears the Kakao session: once it opens, asks for the user's info and hands it to the listener.
public class KakaoLoginCallback implements SessionCallback {

    public interface KakaoLoginListener {
        void onKakaoLoginFailed(com.kakao.b.b.a exception);

        void onKakaoUserLoaded(com.kakao.usermgmt.response.a result);
    }

    private KakaoLoginListener listener;

    public void setListener(KakaoLoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSessionOpened() {
        b_2.a().a(new com.kakao.usermgmt.b.b() {
            @Override
            public void b(c_2 errorResult) {
                listener.onKakaoLoginFailed(new com.kakao.b.b.a(errorResult.toString()));
            }

            @Override
            public void a(c_2 errorResult) {
                listener.onKakaoLoginFailed(new com.kakao.b.b.a(errorResult.toString()));
            }

            @Override
            public void a(com.kakao.usermgmt.response.a result) {
                listener.onKakaoUserLoaded(result);
            }
        });
    }

    @Override
    public void onSessionOpenFailed(com.kakao.b.b.a exception) {
        listener.onKakaoLoginFailed(exception);
    }
}
