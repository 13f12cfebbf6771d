// Stand-in server (JDK only) for the stamp service's API and the push service's token endpoint,
// which can't be reached here. It listens on this machine's port 18080, where AppUrls points, and
// prints one line per request. Tests and the start run it in-process.
//   GET  /api/app_info.php?app_code=X   the app info in stubs/standin/app_info/X.json, or {"result":"404"}
//   POST /api/register_token.php        records the form's uid
//   POST /push/v2.0/appkeys/KEY/tokens  records the JSON body's token for its uid; not successful without both
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    public static final int PORT = 18080;
    private static final File APP_INFO_DIR = new File("stubs/standin/app_info");
    private static final Pattern JSON_TEXT_FIELD = Pattern.compile("\"(token|uid)\"\\s*:\\s*\"([^\"]*)\"");

    private static HttpServer server;
    private static final List<String> registeredUids = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<String, String> pushTokens = Collections.synchronizedMap(new HashMap<String, String>());

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = read(exchange.getRequestBody());
                int status = 200;
                String answer;
                if (path.equals("/api/app_info.php")) {
                    answer = appInfo(query(exchange.getRequestURI().getRawQuery()).get("app_code"));
                } else if (path.equals("/api/register_token.php")) {
                    answer = registerToken(query(body).get("uid"));
                } else if (path.matches("/push/v2\\.0/appkeys/[^/]+/tokens")) {
                    answer = pushToken(body);
                } else {
                    status = 404;
                    answer = "{\"result\":\"404\"}";
                }
                System.out.println("[stand-in server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                        + (body.isEmpty() ? "" : " " + body) + " -> " + status + " " + answer);
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    // The uids that token registrations named, in order.
    public static List<String> registeredUids() {
        return registeredUids;
    }

    // Push token -> uid, as the push service recorded them.
    public static Map<String, String> pushTokens() {
        return pushTokens;
    }

    private static String appInfo(String appCode) throws IOException {
        File file = new File(APP_INFO_DIR, appCode + ".json");
        if (appCode == null || !file.isFile()) {
            return "{\"result\":\"404\"}";
        }
        return new String(Files.readAllBytes(file.toPath()), "UTF-8").trim();
    }

    private static String registerToken(String uid) {
        if (uid == null || uid.isEmpty()) {
            return "{\"result\":\"400\"}";
        }
        registeredUids.add(uid);
        return "{\"result\":\"200\"}";
    }

    private static String pushToken(String json) {
        Map<String, String> fields = new HashMap<String, String>();
        Matcher matcher = JSON_TEXT_FIELD.matcher(json);
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2));
        }
        String token = fields.get("token");
        String uid = fields.get("uid");
        boolean successful = token != null && !token.isEmpty() && uid != null;
        if (successful) {
            pushTokens.put(token, uid);
        }
        return "{\"header\":{\"isSuccessful\":" + successful + ",\"resultCode\":" + (successful ? 0 : 400)
                + ",\"resultMessage\":\"" + (successful ? "SUCCESS" : "token or uid is missing") + "\"}}";
    }

    private static Map<String, String> query(String text) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        if (text != null) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
