package com.google.android.ump;

/** Stand-in for Google's UMP ConsentForm (not served here): its dismissed listener. */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
