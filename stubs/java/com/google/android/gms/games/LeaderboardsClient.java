// Stand-in for Play Games' leaderboards, kept in this process's memory: the best score per
// leaderboard and player, logged when it is submitted.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {

    private static final Map<String, Long> sBest = new HashMap<>();

    private final String mPlayerId;

    LeaderboardsClient(String playerId) {
        mPlayerId = playerId;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }

    public void submitScore(String leaderboardId, long score) {
        String key = leaderboardId + "/" + mPlayerId;
        long best;
        synchronized (sBest) {
            Long old = sBest.get(key);
            // A higher score always counts as better here, while a Play Games leaderboard can be
            // set to rank lower scores first.
            best = old == null ? score : Math.max(old, score);
            sBest.put(key, best);
        }
        Log.i("LeaderboardsClient", "best score of " + key + ": " + best);
    }
}
