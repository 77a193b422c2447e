package com.bradero.lib;

import android.app.Activity;

import com.google.android.gms.games.PlayGames;

/**
 * Base activity that asks Play Games (v2) whether the player is signed in each time the activity
 * starts, and tells the activity the outcome when it implements GameHelperV2Listener.
 */
public class GooglePlayV2HelperActivity extends Activity {
    public static final int CLIENT_GAMES = 1;

    public interface GameHelperV2Listener {
        void onSignInSucceeded();

        void onSignInFailed();
    }

    private final int m_requestedClients;

    private boolean m_signedIn = false;

    public GooglePlayV2HelperActivity(int requestedClients) {
        m_requestedClients = requestedClients;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Only the CLIENT_GAMES bit is tested; other bits are ignored.
        if ((m_requestedClients & CLIENT_GAMES) == 0)
            return;

        // Asked on every start, so a sign-in made elsewhere is seen when the player returns.
        PlayGames.getGamesSignInClient(this).isAuthenticated().addOnCompleteListener(task -> {
            // A failed check counts as signed out; getResult is read only after isSuccessful.
            m_signedIn = task.isSuccessful() && task.getResult().isAuthenticated();

            // The listener is this activity itself, not a registered object.
            if (this instanceof GameHelperV2Listener) {
                GameHelperV2Listener listener = (GameHelperV2Listener) this;
                if (m_signedIn)
                    listener.onSignInSucceeded();
                else
                    listener.onSignInFailed();
            }
        });
    }

    /**
     * False until the first check after onStart completes.
     */
    public boolean isSignedIn() {
        return m_signedIn;
    }
}
