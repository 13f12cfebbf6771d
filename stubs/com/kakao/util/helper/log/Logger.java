// Stand-in for the Kakao sign-in SDK (a sign-in service, not rebuilt here): its error log.
package com.kakao.util.helper.log;

import android.util.Log;

public class Logger {
    public static void e(String message) {
        Log.e("kakao", message);
    }
}
