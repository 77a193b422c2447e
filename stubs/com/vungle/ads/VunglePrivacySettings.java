package com.vungle.ads;

/** Stand-in for Liftoff's (Vungle's) privacy settings (ad network, not served here). */
public class VunglePrivacySettings {
    private static Boolean ccpaStatus = null;

    public static void setCCPAStatus(boolean value) {
        ccpaStatus = value;
    }

    public static Boolean getCCPAStatus() {
        return ccpaStatus;
    }
}
