package com.bradero.ghsdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Holds the game's main activity, which the activity hands over when it is created.
 */
public class Util {
    /**
     * A weak reference, so the activity is not kept alive after it is destroyed; getMainActivity
     * can return null.
     */
    private static WeakReference<Activity> _mainActivity = new WeakReference<>(null);

    public static void setMainActivity(Activity mainActivity) {
        _mainActivity = new WeakReference<>(mainActivity);
    }

    public static Activity getMainActivity() {
        return _mainActivity.get();
    }
}
