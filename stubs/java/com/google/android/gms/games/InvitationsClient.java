// Stand-in for Play Games' invitations client: registers where the match server delivers this
// player's invitations (see RealTimeMultiplayerClient).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.tasks.Task;

public class InvitationsClient {

    private final String mPlayerId;

    InvitationsClient(String playerId) {
        mPlayerId = playerId;
    }

    public Task<Intent> getInvitationInboxIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_INVITATIONS"));
    }

    public void registerInvitationCallback(InvitationCallback callback) {
        synchronized (RealTimeMultiplayerClient.class) {
            // One callback is kept per player, so a second registration replaces the first, while
            // Play Games keeps each registered callback.
            RealTimeMultiplayerClient.sInvitationCallbacks.put(mPlayerId, callback);
        }
    }

    public void unregisterInvitationCallback(InvitationCallback callback) {
        synchronized (RealTimeMultiplayerClient.class) {
            RealTimeMultiplayerClient.sInvitationCallbacks.remove(mPlayerId, callback);
        }
    }
}
