/*
 * Keeps one shared object that submits scores to a leaderboard and reports sign-in results with a
 * log line and a toast. It extends BaseGamesActivity but is built with new, so its constructor
 * creates the GameHelper and registers itself as the sign-in listener. submitScore sends the score
 * only when the player is signed in and the API client is connected.
 */
package com.daldevan.diamondballcrush.ui;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.games.Games;
import com.daldevan.diamondballcrush.R;
import com.daldevan.diamondballcrush.games.BaseGamesActivity;
import com.daldevan.diamondballcrush.games.GameHelper;

public class LeaderboardManager extends BaseGamesActivity {
    Activity activity;
    private static LeaderboardManager instance = null;

    /**
     * The Activity passed on later calls is ignored, and toasts keep using the first one.
     */
    public static LeaderboardManager getInstance(Activity a) {
        if (instance == null) {
            instance = new LeaderboardManager(a);
        }
        return instance;
    }


    private LeaderboardManager(Activity a) {
        this.activity = a;
        // Made with new, this activity never runs onCreate, so its helper is made here.
        helper = new GameHelper(a, clientFlags);
        helper.setSignInListener(this);
    }

    @Override
    public void onSignInFailed() {
        Log.e("status", "onSignInFailed");
        Toast.makeText(activity,"status: onSignInFailed",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSignInSucceeded() {
        Log.e("status", "onSignInSucceeded");
        Toast.makeText(activity,"status: onSignInSucceeded",Toast.LENGTH_SHORT).show();
    }

    public void submitScore(int a_score) {
        Log.e("TotalScoreTime ", "" + a_score);

        try {
            // When the player is signed in but the client is not connected, the score is not sent
            // and is not kept.
            if (isSignedIn() == true) {
                if (getApiClient().isConnected()) {
                    Games.Leaderboards.submitScore(getApiClient() ,
                                                   activity.getResources().getString(R.string.leaderboard_id),
                                                   a_score);
                }
            }
            else if(!isSignedIn()){
                // This branch sends nothing for the current score.
                reconnect();
            }
        } catch (Exception ex) {
            // Any failure is only printed, and the caller is not told.
            ex.printStackTrace();
        }
    }

}
