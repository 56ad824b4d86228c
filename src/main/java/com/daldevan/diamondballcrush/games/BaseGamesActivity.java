package com.daldevan.diamondballcrush.games;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base activity that owns a GameHelper and forwards its lifecycle events
 * and activity results to it.
 */
public abstract class BaseGamesActivity extends FragmentActivity
        implements GameHelper.SignInListener {
    protected GameHelper helper;
    protected int clientFlags = 1;

    protected BaseGamesActivity() {
        super();
    }

    /**
     * Constructs the activity with the requested sign-in client flags.
     *
     * @param clientOptions Requested sign-in client flags
     */
    protected BaseGamesActivity(int clientOptions) {
        super();
        // Constructors run before onCreate, so flags set here are in place when getHelper builds
        // the helper.
        setClientFlags(clientOptions);
    }

    protected void setClientFlags(int clientFlags) {
        this.clientFlags = clientFlags;
    }

    /**
     * Read only when the helper is first created, so it must be set before onCreate to take
     * effect.
     */
    protected boolean autoSignIn = false;

    /**
     * Creates the helper lazily. Later changes to clientFlags or autoSignIn do not reach an
     * existing helper.
     */
    public GameHelper getHelper() {
        if (helper == null) {
            helper = new GameHelper(this, clientFlags);
            helper.setAutoSignIn(autoSignIn);
        }
        return helper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (helper == null) {
            getHelper();
        }
        // onStart, onStop and onActivityResult dereference helper and rely on onCreate having
        // created it here.
        helper.setSignInListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        helper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        helper.onStop();
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        // Every result is forwarded whatever its request code.
        helper.onActivityResult(request, response, data);
    }

    protected GoogleApiClient getApiClient() {
        // since helper is initialized in onCreate, this should never be null.
        return helper.getApiClient();
    }

    protected boolean isSignedIn() {
        return helper.isSignedIn();
    }

    protected void reconnect() {
        helper.reconnect();
    }
}
