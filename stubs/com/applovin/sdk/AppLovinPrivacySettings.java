package com.applovin.sdk;

import android.content.Context;

/** Stand-in for AppLovin's privacy settings (ad network, not served here): keeps the value set. */
public class AppLovinPrivacySettings {
    private static boolean doNotSell = false;

    public static void setDoNotSell(boolean value, Context context) {
        doNotSell = value;
    }

    public static boolean isDoNotSell(Context context) {
        return doNotSell;
    }
}
