// Stand-in for Play Games' room participant. See RealTimeMultiplayerClient.
package com.google.android.gms.games.multiplayer;

public class Participant {

    public static final int STATUS_INVITED = 1;
    public static final int STATUS_JOINED = 2;
    public static final int STATUS_LEFT = 4;

    private final String mParticipantId;
    private final String mDisplayName;
    private final int mStatus;

    /**
     * A public constructor, which the library's Participant, an interface, lacks.
     */
    public Participant(String participantId, String displayName, int status) {
        mParticipantId = participantId;
        mDisplayName = displayName;
        mStatus = status;
    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public int getStatus() {
        return mStatus;
    }
}
