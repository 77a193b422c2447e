/*
 * Pushes fixed privacy and consent settings into five ad-network SDKs through reflection, so none
 * of them is needed at compile time. setOptions runs the five configure steps in a fixed order.
 * Each step looks up its SDK class by name, then calls static setters or builds and commits an
 * object, and logs the result. Each step catches its own exceptions, so a failure in one step,
 * such as a class that cannot be found, is logged and the remaining steps still run.
 */
package com.bradero.ghsdk.reflection.admob;

import android.content.Context;

import com.bradero.ghsdk.Logger;
import com.bradero.ghsdk.Util;
import com.bradero.ghsdk.reflection.Refl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PrivacyOptions {

    /**
     * Util.getMainActivity is called again for each step that needs a Context rather than being
     * fetched once and reused.
     */
    public static void setOptions() {
        configureAppLovin(Util.getMainActivity());
        configureDTExchange(Util.getMainActivity());
        configureIronSource();
        configureLiftOffMonetize();
        configureUnityAds(Util.getMainActivity());
    }

    private static void configureAppLovin(Context mainActivity) {
        try {
            // com.applovin.sdk.AppLovinPrivacySettings.setDoNotSell
            Class<?> aAppLovinPrivacySettings = Refl.getClass("com.applovin.sdk.AppLovinPrivacySettings");
            Method mSetDoNotSell = Refl.getMethod(aAppLovinPrivacySettings, "setDoNotSell", boolean.class, Context.class);
            // The null receiver makes this a static call; true is passed as the do-not-sell flag,
            // followed by the context.
            mSetDoNotSell.invoke(null, true, mainActivity);
            Logger.debug(_tag, "Privacy options for AppLovin set");
        } catch (Exception e) {
            Logger.error(_tag, "Error configuring AppLovin privacy options");
            Refl.LogException(e);
        }
    }

    private static void configureDTExchange(Context mainActivity) {
        try {
            Class<?> aDTExchangeAdManager = Refl.getClass("com.fyber.inneractive.sdk.external.InneractiveAdManager");
            Method mUSPrivacyString = Refl.getMethod(aDTExchangeAdManager, "setUSPrivacyString", String.class);
            // US Privacy (CCPA) string, passed as a fixed literal: notice given, opted out of sale.
            mUSPrivacyString.invoke(null, "1YYN");
            // LGPD consent is passed as false.
            Method mLGPDConsent = Refl.getMethod(aDTExchangeAdManager, "setLgpdConsent", boolean.class);
            mLGPDConsent.invoke(null, false);
            Logger.debug(_tag, "Privacy options for DT Exchange set");
        } catch (Exception e) {
            Logger.error(_tag, "Error configuring DT Exchange privacy options");
            Refl.LogException(e);
        }
    }

    private static void configureIronSource() {
        try {
            Class<?> aIronSource = Refl.getClass("com.unity3d.mediation.LevelPlay");
            Method mSetMetaData = Refl.getMethod(aIronSource, "setMetaData", String.class, String.class);
            // Both the key and the value are strings, so the flag goes in as the text "true", not
            // as a boolean.
            mSetMetaData.invoke(null, "do_not_sell", "true");
            Logger.debug(_tag, "Privacy options for IronSource set");
        } catch (Exception e) {
            Logger.error(_tag, "Error configuring IronSource privacy options");
            Refl.LogException(e);
        }
    }

    private static void configureLiftOffMonetize() {
        try {
            Class<?> aVunglePrivacySettings = Refl.getClass("com.vungle.ads.VunglePrivacySettings");
            Method mSetCCPAStatus = Refl.getMethod(aVunglePrivacySettings, "setCCPAStatus", boolean.class);
            // Static call with a single boolean argument, passed as false.
            mSetCCPAStatus.invoke(null, false);
            Logger.debug(_tag, "Privacy options for LiftOff Monetize set");
        } catch (Exception e) {
            Logger.error(_tag, "Error configuring LiftOff Monetize privacy options");
            Refl.LogException(e);
        }
    }

    private static void configureUnityAds(Context mainActivity) {
        try {
            Class<?> aMetaData = Refl.getClass("com.unity3d.ads.metadata.MetaData");

            // new MetaData(activityContext)
            Constructor<?> ctor = aMetaData.getConstructor(Context.class);
            // The constructor is fetched with getConstructor directly rather than through Refl, so
            // a missing constructor surfaces as NoSuchMethodException, which the catch below also
            // handles.
            Object metaData = ctor.newInstance(mainActivity);
            Method mSet = Refl.getMethod(aMetaData, "set", String.class, Object.class);
            mSet.invoke(metaData, "gdpr.consent", Boolean.FALSE);
            Method mCommit = Refl.getMethod(aMetaData, "commit");
            // Casting null to Object[] passes it as the whole argument array rather than as one
            // null argument; reflection accepts a null array for a method with no parameters.
            mCommit.invoke(metaData, (Object[]) null);

            // new MetaData(activityContext)
            metaData = ctor.newInstance(mainActivity);
            // The primitive false is autoboxed to Boolean, matching the Boolean.FALSE passed for the
            // first key.
            mSet.invoke(metaData, "privacy.consent", false);
            mCommit.invoke(metaData, (Object[]) null);

            Logger.debug(_tag, "Privacy options for Unity Ads set");
        } catch (Exception e) {
            Logger.error(_tag, "Error configuring Unity Ads privacy options");
            Refl.LogException(e);
        }
    }

    /**
     * Log tag shared by every step; as a static constant it is usable by the methods above despite
     * being declared last.
     */
    private static final String _tag = "privacy-options";
}
