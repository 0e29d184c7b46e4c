// Stand-in for Play Games' invitation callback: see RealTimeMultiplayerClient.
package com.google.android.gms.games.multiplayer;

public abstract class InvitationCallback {

    public abstract void onInvitationReceived(Invitation invitation);

    public abstract void onInvitationRemoved(String invitationId);
}
