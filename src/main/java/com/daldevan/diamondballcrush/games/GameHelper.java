package com.daldevan.diamondballcrush.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Keeps one activity's sign-in to the games service. BaseGamesActivity hands it its lifecycle and
 * activity results, and it tells the listener how each sign-in ended.
 */
public class GameHelper {

    /**
     * The result the leaderboard screen gives when the player signed out there.
     */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    public interface SignInListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GoogleApiClient apiClient;
    private SignInListener listener;
    private boolean autoSignIn = false;
    /**
     * Set when onStop ends a sign-in, so that the next onStart signs in again.
     */
    private boolean connectOnStart = false;

    public GameHelper(Activity activity, int clientFlags) {
        apiClient = new GoogleApiClient.Builder(activity).build();
    }

    public void setAutoSignIn(boolean autoSignIn) {
        this.autoSignIn = autoSignIn;
    }

    public void setSignInListener(SignInListener listener) {
        this.listener = listener;
    }

    public void onStart(Activity activity) {
        if (autoSignIn || connectOnStart) {
            signIn();
        }
    }

    public void onStop() {
        connectOnStart = apiClient.isConnected();
        apiClient.disconnect();
    }

    public void onActivityResult(int request, int response, Intent data) {
        if (response == RESULT_RECONNECT_REQUIRED) {
            apiClient.disconnect();
            connectOnStart = false;
        }
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    public void reconnect() {
        apiClient.disconnect();
        signIn();
    }

    private void signIn() {
        apiClient.connect();
        if (listener == null) {
            return;
        }
        if (apiClient.isConnected()) {
            listener.onSignInSucceeded();
        } else {
            listener.onSignInFailed();
        }
    }
}
