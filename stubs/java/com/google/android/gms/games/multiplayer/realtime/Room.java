// Stand-in for Play Games' real-time room: what one callback is told of it (id, status, participants).
// See RealTimeMultiplayerClient.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room {

    public static final int ROOM_STATUS_AUTO_MATCHING = 1;
    public static final int ROOM_STATUS_ACTIVE = 3;

    private final String mRoomId;
    private final int mStatus;
    private final ArrayList<Participant> mParticipants;

    public Room(String roomId, int status, ArrayList<Participant> participants) {
        mRoomId = roomId;
        mStatus = status;
        mParticipants = new ArrayList<>(participants);
    }

    public String getRoomId() {
        return mRoomId;
    }

    public int getStatus() {
        return mStatus;
    }

    public ArrayList<Participant> getParticipants() {
        return mParticipants;
    }

    // Participant ids are "p_" and the player id.
    public String getParticipantId(String playerId) {
        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals("p_" + playerId)) return p.getParticipantId();
        }
        return null;
    }
}
