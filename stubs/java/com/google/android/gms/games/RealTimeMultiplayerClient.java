// Stand-in for Play Games' real-time multiplayer: one match server in this process's memory, shared
// by every account that uses it, as two phones share Play's. Rooms hold two players. create makes a
// room (its invitees' registered InvitationCallbacks get the invitation; an auto-match room joins the
// oldest auto-match room still waiting), join takes an invitation; once two have joined, each gets
// onConnectedToRoom, then onRoomConnected. leave closes the room: the leaver gets onLeftRoom, open
// invitations are withdrawn, the others get onPeerLeft and onDisconnectedFromRoom. Callbacks run on
// the main looper, as Play's do.
package com.google.android.gms.games;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealTimeMultiplayerClient {

    public interface ReliableMessageSentCallback {
        void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
    }

    private static final class Match {
        final String roomId;
        final boolean autoMatch;
        final ArrayList<Participant> participants = new ArrayList<>();
        final Map<String, RoomConfig> joined = new LinkedHashMap<>();  // by participant id
        final Map<String, String> invitations = new HashMap<>();       // invitation id to player id

        Match(String roomId, boolean autoMatch) {
            this.roomId = roomId;
            this.autoMatch = autoMatch;
        }

        // Adds the player, or changes the status of one already in the room.
        void put(String playerId, int status) {
            // Participant ids here are "p_" and the player id, while Play Games gives participant
            // ids that differ from player ids.
            Participant participant = new Participant("p_" + playerId, playerId, status);
            for (int i = 0; i < participants.size(); i++) {
                if (participants.get(i).getParticipantId().equals(participant.getParticipantId())) {
                    participants.set(i, participant);
                    return;
                }
            }
            participants.add(participant);
        }

        Room room() {
            // A room here is active once two have joined and is otherwise reported as
            // auto-matching, even while it only waits for invitees, while Play Games also has
            // inviting and connecting statuses.
            return new Room(roomId, joined.size() == 2 ? Room.ROOM_STATUS_ACTIVE : Room.ROOM_STATUS_AUTO_MATCHING, participants);
        }
    }

    private static final List<Match> sMatches = new ArrayList<>();
    static final Map<String, InvitationCallback> sInvitationCallbacks = new HashMap<>();
    private static int sNextId;

    private final String mPlayerId;

    RealTimeMultiplayerClient(String playerId) {
        mPlayerId = playerId;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static Match find(String roomId) {
        for (Match match : sMatches) {
            if (match.roomId.equals(roomId)) return match;
        }
        return null;
    }

    /**
     * The player counts are ignored here, while Play Games passes them to its opponent picker.
     */
    public Task<Intent> getSelectOpponentsIntent(int minPlayers, int maxPlayers) {
        return Task.forResult(new Intent("com.google.android.gms.games.SELECT_OPPONENTS"));
    }

    public Task<Intent> getWaitingRoomIntent(Room room, int minParticipantsToStart) {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM"));
    }

    public Task<Void> create(final RoomConfig config) {
        synchronized (RealTimeMultiplayerClient.class) {
            Match match = null;
            // Auto-match criteria are only checked for presence: their player counts and exclusive
            // bit mask never affect who is paired here, unlike Play Games, which matches by them.
            if (config.autoMatchCriteria != null && config.invitees.isEmpty()) {
                for (Match waiting : sMatches) {
                    if (match == null && waiting.autoMatch && waiting.joined.size() == 1
                            && !waiting.joined.containsKey("p_" + mPlayerId)) match = waiting;
                }
            }
            boolean matched = match != null;
            if (!matched) {
                // Room ids count up from one within this process, while Play Games' room ids come
                // from its servers.
                match = new Match("room" + (++sNextId), config.autoMatchCriteria != null);
                sMatches.add(match);
            }
            match.put(mPlayerId, Participant.STATUS_JOINED);
            match.joined.put("p_" + mPlayerId, config);
            for (String invitee : config.invitees) {
                final String invitationId = "inv" + (++sNextId);
                match.invitations.put(invitationId, invitee);
                match.put(invitee, Participant.STATUS_INVITED);
                final InvitationCallback callback = sInvitationCallbacks.get(invitee);
                if (callback != null) {
                    post(new Runnable() {
                        public void run() {
                            callback.onInvitationReceived(new Invitation(invitationId));
                        }
                    });
                }
            }
            final Room room = match.room();
            post(new Runnable() {
                public void run() {
                    config.roomUpdateCallback.onRoomCreated(GamesCallbackStatusCodes.OK, room);
                }
            });
            if (matched) connect(match);
        }
        return Task.forResult(null);
    }

    public Task<Void> join(final RoomConfig config) {
        synchronized (RealTimeMultiplayerClient.class) {
            Match match = null;
            for (Match open : sMatches) {
                if (mPlayerId.equals(open.invitations.get(config.invitationId))) match = open;
            }
            if (match == null) {
                post(new Runnable() {
                    public void run() {
                        config.roomUpdateCallback.onJoinedRoom(GamesCallbackStatusCodes.INVALID_INVITATION, null);
                    }
                });
                return Task.forResult(null);
            }
            match.invitations.remove(config.invitationId);
            match.put(mPlayerId, Participant.STATUS_JOINED);
            match.joined.put("p_" + mPlayerId, config);
            final Room room = match.room();
            post(new Runnable() {
                public void run() {
                    config.roomUpdateCallback.onJoinedRoom(GamesCallbackStatusCodes.OK, room);
                }
            });
            if (match.joined.size() == 2) connect(match);
        }
        return Task.forResult(null);
    }

    private static void connect(Match match) {
        final Room room = match.room();
        for (final RoomConfig config : match.joined.values()) {
            post(new Runnable() {
                public void run() {
                    if (config.roomStatusUpdateCallback != null) config.roomStatusUpdateCallback.onConnectedToRoom(room);
                    config.roomUpdateCallback.onRoomConnected(GamesCallbackStatusCodes.OK, room);
                }
            });
        }
    }

    public Task<Void> leave(final RoomConfig config, final String roomId) {
        synchronized (RealTimeMultiplayerClient.class) {
            Match match = find(roomId);
            if (match != null && match.joined.remove("p_" + mPlayerId) != null) {
                sMatches.remove(match);
                match.put(mPlayerId, Participant.STATUS_LEFT);
                for (final Map.Entry<String, String> invitation : match.invitations.entrySet()) {
                    final InvitationCallback callback = sInvitationCallbacks.get(invitation.getValue());
                    if (callback != null) {
                        post(new Runnable() {
                            public void run() {
                                callback.onInvitationRemoved(invitation.getKey());
                            }
                        });
                    }
                }
                final Room room = match.room();
                final List<String> left = Collections.singletonList("p_" + mPlayerId);
                for (final RoomConfig other : match.joined.values()) {
                    if (other.roomStatusUpdateCallback == null) continue;
                    post(new Runnable() {
                        public void run() {
                            other.roomStatusUpdateCallback.onPeerLeft(room, left);
                            other.roomStatusUpdateCallback.onDisconnectedFromRoom(room);
                        }
                    });
                }
            }
        }
        post(new Runnable() {
            public void run() {
                config.roomUpdateCallback.onLeftRoom(GamesCallbackStatusCodes.OK, roomId);
            }
        });
        return Task.forResult(null);
    }

    /**
     * Delivery here always succeeds and happens on the main looper, while Play Games sends over
     * the network and can report a failure through the callback's status code.
     */
    public Task<Integer> sendReliableMessage(byte[] messageData, String roomId, final String recipientParticipantId,
                                             final ReliableMessageSentCallback callback) {
        synchronized (RealTimeMultiplayerClient.class) {
            Match match = find(roomId);
            final RoomConfig recipient = match == null ? null : match.joined.get(recipientParticipantId);
            if (recipient == null || !match.joined.containsKey("p_" + mPlayerId)) {
                return Task.forException(new ApiException(GamesClientStatusCodes.REAL_TIME_ROOM_NOT_JOINED));
            }
            final int tokenId = ++sNextId;
            final RealTimeMessage message = new RealTimeMessage(messageData);
            post(new Runnable() {
                public void run() {
                    recipient.messageListener.onRealTimeMessageReceived(message);
                    if (callback != null) {
                        callback.onRealTimeMessageSent(GamesCallbackStatusCodes.OK, tokenId, recipientParticipantId);
                    }
                }
            });
            return Task.forResult(tokenId);
        }
    }
}
