// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): its error log.
package com.kakao.b.c.a;

import android.util.Log;

public class a {
    public static void c(String message) {
        Log.e("kakao", message);
    }
}
