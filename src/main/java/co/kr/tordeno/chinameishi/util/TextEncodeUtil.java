/*
 * Form-encodes a value for a query string, and null gives an empty string; for example, "a b&c"
 * becomes "a+b%26c".
 */
package co.kr.tordeno.chinameishi.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TextEncodeUtil {

    // A value as a UTF-8 URL query parameter; a missing value gives "".
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not reached
            // in practice.
            throw new IllegalStateException(e);
        }
    }
}
