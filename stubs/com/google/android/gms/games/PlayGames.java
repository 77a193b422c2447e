package com.google.android.gms.games;

import android.app.Activity;

/**
 * Stand-in for the Play Games v2 sign-in service (not served here): the device's player is
 * signed in unless a test's own call to refuseSignIn(true) makes the service refuse.
 */
public class PlayGames {
    private static boolean signInRefused = false;
    private static final AchievementsClient achievementsClient = new AchievementsClient();

    public static void refuseSignIn(boolean refused) {
        signInRefused = refused;
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(!signInRefused);
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return achievementsClient;
    }
}
