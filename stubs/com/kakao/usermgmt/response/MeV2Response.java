// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): a Kakao user.
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.UserAccount;

public class MeV2Response {
    private final long id;
    private final String nickname;
    private final UserAccount account;

    /**
     * Takes plain values here; the Kakao SDK parses this object from the user-info reply.
     */
    public MeV2Response(long id, String nickname, UserAccount account) {
        this.id = id;
        this.nickname = nickname;
        this.account = account;
    }

    public UserAccount getKakaoAccount() {
        return account;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public String toString() {
        return "{id=" + id + ", nickname=" + nickname + "}";
    }
}
