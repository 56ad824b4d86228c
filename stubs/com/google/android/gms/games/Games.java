// Stand-in for Google Play games services: leaderboards kept in this process, which keep every
// score submitted to each leaderboard id so that a run can read them back.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Games {
    public static final Leaderboards Leaderboards = new Leaderboards();

    public static final class Leaderboards {
        public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
        public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

        private final Map<String, List<Long>> scores = new HashMap<String, List<Long>>();

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            checkConnected(client);
            if (!scores.containsKey(leaderboardId)) {
                scores.put(leaderboardId, new ArrayList<Long>());
            }
            scores.get(leaderboardId).add(score);
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            checkConnected(client);
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        /**
         * Not part of Play services' Leaderboards: it returns a copy of the scores kept for the
         * id, in the order they were submitted, and an empty list for an id never submitted.
         */
        public List<Long> getSubmittedScores(String leaderboardId) {
            List<Long> submitted = scores.get(leaderboardId);
            return submitted == null ? new ArrayList<Long>() : new ArrayList<Long>(submitted);
        }

        private static void checkConnected(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient must be connected.");
            }
        }
    }
}
