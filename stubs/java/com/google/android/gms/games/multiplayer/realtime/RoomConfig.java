// Stand-in for Play Games' room configuration: what a create or join asks for, and the callbacks
// that the room reports to. See RealTimeMultiplayerClient.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {

    /**
     * The fields are public here so that the match server can read them, while Play Games'
     * RoomConfig offers getters such as getInvitationId instead.
     */
    public RoomUpdateCallback roomUpdateCallback;
    public RoomStatusUpdateCallback roomStatusUpdateCallback;
    public OnRealTimeMessageReceivedListener messageListener;
    public String invitationId;
    public final ArrayList<String> invitees = new ArrayList<>();
    public Bundle autoMatchCriteria;

    public static Builder builder(RoomUpdateCallback callback) {
        Builder builder = new Builder();
        builder.mConfig.roomUpdateCallback = callback;
        return builder;
    }

    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static final class Builder {

        private final RoomConfig mConfig = new RoomConfig();

        public Builder setInvitationIdToAccept(String invitationId) {
            mConfig.invitationId = invitationId;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            mConfig.invitees.addAll(playerIds);
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            mConfig.autoMatchCriteria = criteria;
            return this;
        }

        public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
            mConfig.messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
            mConfig.roomStatusUpdateCallback = callback;
            return this;
        }

        public RoomConfig build() {
            return mConfig;
        }
    }
}
