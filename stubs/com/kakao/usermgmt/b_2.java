// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the user's info request.
package com.kakao.usermgmt;

import com.kakao.auth.n;
import com.kakao.network.c_2;

public class b_2 {
    private static final b_2 instance = new b_2();

    public static b_2 a() {
        return instance;
    }

    public void a(com.kakao.usermgmt.b.b callback) {
        com.kakao.usermgmt.response.a account = n.f().getAccount();
        if (account == null) {
            callback.b(new c_2(-401, "session closed"));
        } else {
            callback.a(account);
        }
    }
}
