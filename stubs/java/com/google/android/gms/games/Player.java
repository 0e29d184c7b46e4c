// Stand-in for Play Games' player: its id is the account's name.
package com.google.android.gms.games;

public class Player {

    private final String mPlayerId;

    Player(String playerId) {
        mPlayerId = playerId;
    }

    public String getPlayerId() {
        return mPlayerId;
    }
}
