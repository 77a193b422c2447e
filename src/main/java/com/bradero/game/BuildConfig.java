package com.bradero.game;

/**
 * Build settings of the game; this is a development build, so the debug-menu button is shown.
 */
public final class BuildConfig {
    public static final boolean IS_DEVELOPMENT = true;
}
