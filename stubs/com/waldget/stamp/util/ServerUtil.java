// Stand-in for the stamp SDK (not served): its calls to the service's API under the base URL that
// WaldNDK.setTitleUrl set. Each request runs on the calling thread and hands the reply body to the callback.
package com.waldget.stamp.util;

import com.waldget.stamp.WaldNDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ServerUtil {

    public interface ResultInterface {
        void callbackResult(String result);
    }

    public static void getAppInfo(ResultInterface resultInterface, String appCode, String service) throws IOException {
        resultInterface.callbackResult(request("api/app_info.php?app_code=" + URLEncoder.encode(appCode, "UTF-8")
                + "&service=" + URLEncoder.encode(service, "UTF-8"), null));
    }

    public static void registerToken(ResultInterface resultInterface, String appCode, String uid) {
        try {
            resultInterface.callbackResult(request("api/register_token.php",
                    "app_code=" + URLEncoder.encode(appCode, "UTF-8") + "&uid=" + URLEncoder.encode(uid, "UTF-8")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // GET without a form, else POST of the form.
    private static String request(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(WaldNDK.getTitleUrl() + path).openConnection();
        try {
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
