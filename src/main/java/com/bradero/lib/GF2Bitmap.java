package com.bradero.lib;

import android.content.Context;

/**
 * Keeps the context that the game's bitmap helpers load from.
 */
public class GF2Bitmap {
    /**
     * Static and shared by every caller; it stays null until setContext runs.
     */
    private static Context m_context;

    public static void setContext(Context context) {
        m_context = context;
    }
}
