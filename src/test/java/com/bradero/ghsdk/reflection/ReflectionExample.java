/*
 * Launches the game and drives the reflection helpers the way the game does. It prints each ad
 * network's privacy opt-out after PrivacyOptions.setOptions, then what a Task listener proxy and
 * the consent listener proxies report. The proxies come from ReflectionHelpersTest.proxy, which
 * wraps OnCompleteListenerImpl and UMPIntfImpl as the listener interfaces they answer for. The
 * printed values can be compared with ReflectionHelpersTest's expectations.
 */
package com.bradero.ghsdk.reflection;

import static com.bradero.ghsdk.reflection.ReflectionHelpersTest.proxy;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.bradero.ghsdk.reflection.admob.PrivacyOptions;
import com.bradero.ghsdk.reflection.tasks.OnCompleteListenerImpl;
import com.bradero.ghsdk.reflection.ump.UMPIntfImpl;
import com.bradero.lib.GameHost;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.mediation.LevelPlay;
import com.vungle.ads.VunglePrivacySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Drives the reflection helpers inside the started game. Not a test: run it with
 * mvn test -Dtest=ReflectionExample.
 */
@RunWith(RobolectricTestRunner.class)
public class ReflectionExample {
    @Test
    public void run() {
        // setOptions runs only after the game is launched, as in ReflectionHelpersTest, where one
        // setting is read back through the launched activity.
        GameHost.launch();
        PrivacyOptions.setOptions();
        System.out.println("AppLovin do not sell:       " + AppLovinPrivacySettings.isDoNotSell(null));
        System.out.println("DT Exchange US privacy:     " + InneractiveAdManager.getUSPrivacyString()
                + ", LGPD consent " + InneractiveAdManager.getLgpdConsent());
        System.out.println("LevelPlay do_not_sell:      " + LevelPlay.getMetaData("do_not_sell"));
        System.out.println("Vungle CCPA status:         " + VunglePrivacySettings.getCCPAStatus());
        System.out.println("Unity Ads gdpr / privacy:   " + MetaData.getCommitted("gdpr.consent") + " / " + MetaData.getCommitted("privacy.consent"));

        // The proxy turns the Task's callback into the three-argument IOnCompleteListener call:
        // true with the result, or false with the exception.
        OnCompleteListener<String> onComplete = proxy(OnCompleteListener.class, new OnCompleteListenerImpl(
                (success, result, e) -> System.out.println("Task listener got: " + success + ", " + result + ", " + e)));
        // A Task built with a result and no exception is the successful case; the next Task, with
        // only an exception, is the failed one.
        new Task<>("the result", null).addOnCompleteListener(onComplete);
        new Task<String>(null, new Exception("the task failed")).addOnCompleteListener(onComplete);

        // One UMPIntfImpl answers all three consent listener interfaces, and each callback becomes
        // a single Types.ResultCode.
        UMPIntfImpl ump = new UMPIntfImpl(code -> System.out.println("UMP listener got: " + code));
        ConsentInformation.OnConsentInfoUpdateFailureListener failure = proxy(ConsentInformation.OnConsentInfoUpdateFailureListener.class, ump);
        ConsentForm.OnConsentFormDismissedListener dismissed = proxy(ConsentForm.OnConsentFormDismissedListener.class, ump);
        proxy(ConsentInformation.OnConsentInfoUpdateSuccessListener.class, ump).onConsentInfoUpdateSuccess();
        // ReflectionHelpersTest expects error code 2 to report NetworkError and code 3 to report
        // ConsentDialogError.
        failure.onConsentInfoUpdateFailure(new FormError(2, "network error"));
        failure.onConsentInfoUpdateFailure(new FormError(3, "time out"));
        // A dismissal without an error is expected to report Success, and one with an error
        // ConsentDialogError.
        dismissed.onConsentFormDismissed(null);
        dismissed.onConsentFormDismissed(new FormError(1, "internal error"));
    }
}
