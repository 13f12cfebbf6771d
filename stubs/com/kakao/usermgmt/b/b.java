// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): answers the user's info request.
package com.kakao.usermgmt.b;

import com.kakao.network.c_2;

public abstract class b {
    public abstract void b(c_2 errorResult);

    public abstract void a(c_2 errorResult);

    public abstract void a(com.kakao.usermgmt.response.a result);
}
