// Stand-in for the stamp SDK (not served): the service's base URL, shared by every instance, and
// the sign-in pages under it.
package com.waldget.stamp;

public class WaldNDK {
    private static String titleUrl;

    public void setTitleUrl(String url) {
        titleUrl = url;
    }

    public static String getTitleUrl() {
        return titleUrl;
    }

    public String getUserInitUrl(String appCode) {
        return titleUrl + "webui/user_init.php?app_code=" + appCode;
    }

    public String getUserAgreeUrl(String appCode) {
        return titleUrl + "webui/user_agree.php?app_code=" + appCode;
    }
}
