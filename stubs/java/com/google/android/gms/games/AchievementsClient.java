// Stand-in for Play Games' achievements, kept in this process's memory: each player's achievement
// states, in the order first seen. Unlock makes one STATE_UNLOCKED; increment makes one that is not
// unlocked yet STATE_REVEALED.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient {

    private static final Map<String, Map<String, Integer>> sStates = new HashMap<>();

    private final Map<String, Integer> mStates;

    AchievementsClient(String playerId) {
        synchronized (sStates) {
            if (!sStates.containsKey(playerId)) sStates.put(playerId, new LinkedHashMap<String, Integer>());
            mStates = sStates.get(playerId);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public void unlock(String id) {
        synchronized (sStates) {
            mStates.put(id, Achievement.STATE_UNLOCKED);
        }
    }

    /**
     * numSteps is ignored and an increment never unlocks here, unlike Play Games, which counts the
     * steps and unlocks at the total.
     */
    public void increment(String id, int numSteps) {
        synchronized (sStates) {
            if (!mStates.containsKey(id)) mStates.put(id, Achievement.STATE_REVEALED);
        }
    }

    /**
     * Lists only the achievements touched in this process, and forceReload is ignored.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        AchievementBuffer buffer = new AchievementBuffer();
        synchronized (sStates) {
            for (int state : mStates.values()) buffer.add(new Achievement(state));
        }
        return Task.forResult(new AnnotatedData<>(buffer));
    }
}
