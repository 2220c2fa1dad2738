package com.dortedex.avhs.helpers;

import java.util.regex.Pattern;

/**
 * Checks login input before any request. The provider address is a host name or IP address with an
 * optional port and no scheme, because the app adds https:// itself.
 */
public class Validator {
    private static final Pattern ADDRESS_PATTERN = Pattern.compile(
            "[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*(:\\d{1,5})?");
    private static final Pattern USERNAME_PATTERN = Pattern.compile("\\S+");

    public static boolean isAddressValid(String address) {
        return address != null && ADDRESS_PATTERN.matcher(address).matches();
    }

    public static boolean isUsernameValid(String username) {
        return username != null && USERNAME_PATTERN.matcher(username).matches();
    }
}
