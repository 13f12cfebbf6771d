// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): answers a scope request.
package com.kakao.auth;

import com.kakao.network.c_2;

public abstract class a_2 {
    public abstract void a(com.kakao.auth.authorization.a.a token);

    public abstract void b(c_2 errorResult);
}
