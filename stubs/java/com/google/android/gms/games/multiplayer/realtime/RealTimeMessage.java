// Stand-in for Play Games' real-time message: the bytes that a participant sent.
package com.google.android.gms.games.multiplayer.realtime;

public class RealTimeMessage {

    private final byte[] mData;

    /**
     * Carries no sender here, unlike Play Games' message, which gives its sender through
     * getSenderParticipantId.
     */
    public RealTimeMessage(byte[] data) {
        mData = data.clone();
    }

    public byte[] getMessageData() {
        return mData;
    }
}
