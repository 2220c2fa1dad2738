// Stand-in for kobjects' Base64 as shipped with ksoap2-android (not served by any registry): only the members this project calls.
package org.kobjects.base64;

public class Base64 {
    /** Decodes Base64 text; line breaks and other characters outside the alphabet are skipped. */
    public static byte[] decode(String string) {
        // Every character outside the alphabet is skipped here; the kobjects decoder skips only
        // whitespace and throws on other stray characters.
        return java.util.Base64.getMimeDecoder().decode(string);
    }
}
