package com.fyber.inneractive.sdk.external;

/** Stand-in for DT Exchange's ad manager (ad network, not served here): keeps the values set. */
public class InneractiveAdManager {
    private static String usPrivacyString = null;
    private static Boolean lgpdConsent = null;

    public static void setUSPrivacyString(String value) {
        usPrivacyString = value;
    }

    public static String getUSPrivacyString() {
        return usPrivacyString;
    }

    public static void setLgpdConsent(boolean value) {
        lgpdConsent = value;
    }

    public static Boolean getLgpdConsent() {
        return lgpdConsent;
    }
}
