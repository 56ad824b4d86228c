// Stand-in for the Amazon Mobile Ads SDK's registration: keeps the app key that every request
// checks (letters and digits only, not empty).
package com.amazon.device.ads;

public final class AdRegistration {

    private static String appKey;

    private AdRegistration() {
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    /** True when the registered app key is a usable one. */
    static boolean hasAppKey() {
        return appKey != null && appKey.matches("[A-Za-z0-9]+");
    }
}
