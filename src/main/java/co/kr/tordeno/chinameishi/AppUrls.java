/*
 * Holds the app code and the server base URLs; both bases end in a slash, so a relative page path
 * can be joined straight on.
 */
package co.kr.tordeno.chinameishi;

public class AppUrls {

    public static final String APP_CODE = "chinameishi";

    // The service's servers can't be reached here: both bases point at the stand-in server in stubs/.
    public static final String BASE_URL = "http://localhost:18080/";
    public static final String SECONDARY_BASE_URL = "http://127.0.0.1:18080/";

    /**
     * Built once from BASE_URL when the class is first loaded.
     */
    public static final String PUSH_TOKEN_URL = BASE_URL + "push/v2.0/appkeys/YOUR_APP_KEY/tokens";
}
