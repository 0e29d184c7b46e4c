// Stand-in for Play Games' games client. The game is never started from a Play notification here, so
// there is no activation hint (null), as on a phone where the player opened the game from its icon.
package com.google.android.gms.games;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;

public class GamesClient {

    public Task<Bundle> getActivationHint() {
        return Task.forResult(null);
    }
}
