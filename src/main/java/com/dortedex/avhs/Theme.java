/*
 * Static helpers decide from the build flavour whether the provider is hidden, which every flavour
 * except guardian does. They also read the app name from string resources.
 */
package com.dortedex.avhs;

/**
 * White-label settings of the build flavour. The "guardian" flavour lets the user type any provider.
 */
public class Theme {
    private static final String FLAVOR_GUARDIAN = "guardian";

    public static boolean shouldHideProvider() {
        return !FLAVOR_GUARDIAN.equals(BuildConfig.FLAVOR);
    }

    public static String getProvider() {
        return "";
    }

    public static String getAppName() {
        return GuardianApplication.getContext().getString(R.string.app_name);
    }
}
