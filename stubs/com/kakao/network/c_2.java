// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): the error answer under its other name.
package com.kakao.network;

public class c_2 extends ErrorResult {
    public c_2(int errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }
}
