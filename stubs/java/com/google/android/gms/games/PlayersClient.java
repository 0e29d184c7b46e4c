// Stand-in for Play Games' players client: the signed-in player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {

    private final String mPlayerId;

    PlayersClient(String playerId) {
        mPlayerId = playerId;
    }

    public Task<Player> getCurrentPlayer() {
        return Task.forResult(new Player(mPlayerId));
    }
}
