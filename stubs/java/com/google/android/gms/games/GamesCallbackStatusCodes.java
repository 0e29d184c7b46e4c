// Stand-in for Play Games' status codes of room callbacks.
package com.google.android.gms.games;

public final class GamesCallbackStatusCodes {

    public static final int OK = 0;
    public static final int INVALID_INVITATION = 7008;
}
