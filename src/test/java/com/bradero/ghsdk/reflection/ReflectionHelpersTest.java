/*
 * Checks the reflection helpers against the ad and consent libraries under Robolectric. setOptions
 * must set every network's opt-out, OnCompleteListenerImpl must turn completed Tasks into
 * IOnCompleteListener calls, and the proxies must answer equals, hashCode and toString.
 * UMPIntfImpl must map each consent callback to one ResultCode. proxy builds a dynamic proxy of a
 * single interface around a handler, so the handler receives the calls made on that SDK listener
 * interface.
 */
package com.bradero.ghsdk.reflection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.bradero.ghsdk.Types;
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

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectionHelpersTest {
    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // Using the interface's own class loader defines the proxy class where that interface is
        // visible; the unchecked cast holds because the proxy implements exactly type.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    @Test
    public void setOptionsSetsEveryNetworksOptOut() {
        // setOptions needs the launched game, and the activity is kept to read back the one
        // setting that takes a context.
        Activity game = GameHost.launch().get();
        PrivacyOptions.setOptions();
        assertTrue(AppLovinPrivacySettings.isDoNotSell(game));
        // Values are compared exactly, so both the value and its type, a String or a Boolean, must
        // match what each library returns.
        assertEquals("1YYN", InneractiveAdManager.getUSPrivacyString());
        assertEquals(false, InneractiveAdManager.getLgpdConsent());
        assertEquals("true", LevelPlay.getMetaData("do_not_sell"));
        assertEquals(false, VunglePrivacySettings.getCCPAStatus());
        assertEquals(false, MetaData.getCommitted("gdpr.consent"));
        assertEquals(false, MetaData.getCommitted("privacy.consent"));
    }

    @Test
    public void completedTasksReachTheListener() {
        List<List<Object>> got = new ArrayList<>();
        OnCompleteListener<String> listener = proxy(OnCompleteListener.class,
                new OnCompleteListenerImpl((success, result, e) -> got.add(Arrays.asList(success, result, e))));
        Exception failure = new Exception("offline");

        // A Task with a result is expected to give (true, result, null), and one with an exception
        // (false, null, exception).
        new Task<>("signed in", null).addOnCompleteListener(listener);
        new Task<String>(null, failure).addOnCompleteListener(listener);
        // Calling the listener with a null Task is expected to report a failure carrying a
        // ReflException instead of throwing.
        listener.onComplete(null);

        assertEquals(Arrays.asList(true, "signed in", null), got.get(0));
        assertEquals(Arrays.asList(false, null, failure), got.get(1));
        // Only the exception's type is checked, because its message comes from the helper.
        assertEquals(Arrays.asList(false, null), got.get(2).subList(0, 2));
        assertTrue(got.get(2).get(2) instanceof ReflException);
    }

    @Test
    public void proxiesAnswerObjectMethods() {
        Object listener = proxy(OnCompleteListener.class, new OnCompleteListenerImpl((success, result, e) -> { }));
        Object other = proxy(OnCompleteListener.class, new OnCompleteListenerImpl((success, result, e) -> { }));
        // equals compares identity: a proxy equals itself but not a second proxy whose handler
        // behaves the same.
        assertTrue(listener.equals(listener));
        assertFalse(listener.equals(other));
        // hashCode must equal System.identityHashCode, so that it agrees with identity-based
        // equals.
        assertEquals(System.identityHashCode(listener), listener.hashCode());
        // Only the @ is checked, because the proxy's class name is generated at run time.
        assertTrue(listener.toString().contains("@"));
    }

    @Test
    public void consentCallbacksBecomeResultCodes() throws Throwable {
        List<Types.ResultCode> got = new ArrayList<>();
        UMPIntfImpl handler = new UMPIntfImpl(got::add);
        ConsentInformation.OnConsentInfoUpdateFailureListener failure = proxy(ConsentInformation.OnConsentInfoUpdateFailureListener.class, handler);
        ConsentForm.OnConsentFormDismissedListener dismissed = proxy(ConsentForm.OnConsentFormDismissedListener.class, handler);

        // The expected results in call order are: update success gives Success, FormError 2 gives
        // NetworkError, FormError 3 gives ConsentDialogError, a null failure gives Unknown, a
        // dismissal without an error gives Success, and one with an error gives
        // ConsentDialogError.
        proxy(ConsentInformation.OnConsentInfoUpdateSuccessListener.class, handler).onConsentInfoUpdateSuccess();
        failure.onConsentInfoUpdateFailure(new FormError(2, "no network"));
        failure.onConsentInfoUpdateFailure(new FormError(3, "form failed"));
        failure.onConsentInfoUpdateFailure(null);
        dismissed.onConsentFormDismissed(null);
        dismissed.onConsentFormDismissed(new FormError(1, "internal"));
        // The success method called directly with an argument it does not take is expected to
        // report Unknown; invoke is declared to throw Throwable, hence the test's throws clause.
        handler.invoke(null, ConsentInformation.OnConsentInfoUpdateSuccessListener.class.getMethod("onConsentInfoUpdateSuccess"), new Object[] {"extra"});

        assertEquals(List.of(Types.ResultCode.Success, Types.ResultCode.NetworkError, Types.ResultCode.ConsentDialogError,
                Types.ResultCode.Unknown, Types.ResultCode.Success, Types.ResultCode.ConsentDialogError, Types.ResultCode.Unknown), got);
    }
}
