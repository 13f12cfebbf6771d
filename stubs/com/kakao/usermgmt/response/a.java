// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): a Kakao user.
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.c;

public class a {
    private final long id;
    private final String nickname;
    private final c account;

    public a(long id, String nickname, c account) {
        this.id = id;
        this.nickname = nickname;
        this.account = account;
    }

    public c a() {
        return account;
    }

    public long b() {
        return id;
    }

    public String c() {
        return nickname;
    }

    @Override
    public String toString() {
        return "{id=" + id + ", nickname=" + nickname + "}";
    }
}
