// Stand-in for Play Games' room update callback: see RealTimeMultiplayerClient.
package com.google.android.gms.games.multiplayer.realtime;

public abstract class RoomUpdateCallback {

    public abstract void onRoomCreated(int statusCode, Room room);

    public abstract void onJoinedRoom(int statusCode, Room room);

    public abstract void onLeftRoom(int statusCode, String roomId);

    public abstract void onRoomConnected(int statusCode, Room room);
}
