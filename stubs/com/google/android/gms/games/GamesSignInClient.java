package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

/** Stand-in for Play Games v2's GamesSignInClient (not served here); see PlayGames. */
public class GamesSignInClient {
    private final boolean authenticated;

    GamesSignInClient(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return new Task<>(new AuthenticationResult(authenticated), null);
    }
}
