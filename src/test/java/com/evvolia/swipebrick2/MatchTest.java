/*
 * Plays two-player matches between the activity and an Opponent that uses the same Play Games
 * classes with its own signed-in account, as a second phone would. Each test builds the room from
 * one side: an auto-match quick game, an invitation sent from the friend screen, or an invitation
 * received and taken from the inbox. It then checks what the engine is told. The player's own side
 * is driven only through NetworkJNI calls and answers to the screens the activity starts, while
 * the Opponent calls the multiplayer client directly.
 */
package com.evvolia.swipebrick2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MatchTest extends PlayTest {

    // The opponent: a second account on the same Play Games classes, as another phone would be.
    private class Opponent {
        /**
         * newPlayer makes the name unique across tests, so rooms and invitations from earlier
         * tests cannot match.
         */
        final String name = newPlayer("bob");
        final RealTimeMultiplayerClient client;
        final List<String> received = new ArrayList<>();
        final RoomConfig config;
        Invitation invitation;
        String roomId;

        /**
         * Signs in from an account intent, keeps the latest invitation sent to it, and records the
         * room id when it creates or joins a room. Messages it receives are kept as
         * Arrays.toString text.
         */
        Opponent(ArrayList<String> invitees, boolean autoMatch) {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(account(name)).getResult();
            client = Games.getRealTimeMultiplayerClient(null, account);
            Games.getInvitationsClient(null, account).registerInvitationCallback(new InvitationCallback() {
                public void onInvitationReceived(Invitation received) {
                    invitation = received;
                }

                public void onInvitationRemoved(String invitationId) {
                }
            });
            config = RoomConfig.builder(new RoomUpdateCallback() {
                public void onRoomCreated(int statusCode, Room room) {
                    roomId = room.getRoomId();
                }

                public void onJoinedRoom(int statusCode, Room room) {
                    roomId = room.getRoomId();
                }

                public void onLeftRoom(int statusCode, String id) {
                }

                public void onRoomConnected(int statusCode, Room room) {
                }
            }).setOnMessageReceivedListener(new OnRealTimeMessageReceivedListener() {
                public void onRealTimeMessageReceived(RealTimeMessage message) {
                    // Stored as text so that assertions can compare them with list literals.
                    received.add(Arrays.toString(message.getMessageData()));
                }
            }).addPlayersToInvite(invitees)
                    .setAutoMatchCriteria(autoMatch ? RoomConfig.createAutoMatchCriteria(1, 1, 0) : null).build();
        }

        void send(String player, byte... data) {
            // roomId is only set once onRoomCreated or onJoinedRoom has run, so send works only
            // after the room exists. The other player is addressed by their name prefixed with p_.
            client.sendReliableMessage(data, roomId, "p_" + player, null);
        }
    }

    private Opponent quickGame(String player) {
        // The opponent's auto-match room is created first; code 62 then starts the player's own
        // quick game, and the two are matched.
        Opponent bob = new Opponent(new ArrayList<String>(), true);
        bob.client.create(bob.config);
        // Sign-in must come first; the quick game is started only once a player is signed in.
        signIn(player);
        NetworkJNI.doJniMessage(62, 0, 0);
        idle();
        return bob;
    }

    private void assertConnectedTo(Opponent bob) {
        // The opponent's name must reach the engine, and the very next call must be [121, 0]. On
        // failure, the assertion message lists every call.
        int name = engine.indexOf("doneGooPlayEnemyName " + bob.name);
        assertTrue(engine.toString(), name >= 0);
        assertEquals("doneGooPlayMessage [121, 0]", engine.get(name + 1));
    }

    @Test
    public void quickGameMeetsAutoMatchingOpponent() {
        Opponent bob = quickGame(newPlayer("ann"));
        // A quick game opens the waiting room. The match connects without that screen being
        // answered; screen() only checks its request code and takes it off the queue.
        screen(googlePlayServiceHelper.RC_WAITING_ROOM);
        assertConnectedTo(bob);
    }

    @Test
    public void inviteFriendSignsInFirst() {
        Opponent bob = new Opponent(new ArrayList<String>(), false);
        // Code 60 when signed out brings up the sign-in screen first, and the friend screen opens
        // only once sign-in succeeds.
        NetworkJNI.doJniMessage(60, 0, 0);
        idle();
        answer(screen(googlePlayServiceHelper.RC_SIGN_IN), Activity.RESULT_OK, account(newPlayer("ann")));
        // The friend screen answers with the chosen player ids under Games.EXTRA_PLAYER_IDS, and
        // the activity then invites those players.
        Intent selected = new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList(bob.name)));
        answer(screen(googlePlayServiceHelper.RC_INVITEFRIEND_INBOX), Activity.RESULT_OK, selected);
        // A join needs the invitation id, so the opponent builds a new config that reuses its
        // callbacks and accepts the invitation its callback stored.
        bob.client.join(RoomConfig.builder(bob.config.roomUpdateCallback)
                .setOnMessageReceivedListener(bob.config.messageListener)
                .setInvitationIdToAccept(bob.invitation.getInvitationId()).build());
        idle();
        assertConnectedTo(bob);
    }

    // The opponent invites the signed-in player, who opens the invitation inbox.
    private Opponent invitedThenInbox() {
        // signIn returns the player's name, so the opponent invites exactly the player who just
        // signed in.
        Opponent bob = new Opponent(new ArrayList<>(Arrays.asList(signIn(newPlayer("ann")))), false);
        bob.client.create(bob.config);
        idle();
        // The engine is told [110, 0] as soon as the invitation arrives, before the inbox is
        // opened with code 61.
        assertEquals("doneGooPlayMessage [110, 0]", engine.get(engine.size() - 1));
        NetworkJNI.doJniMessage(61, 0, 0);
        idle();
        return bob;
    }

    @Test
    public void invitationTakenFromInbox() {
        Opponent bob = invitedThenInbox();
        // The inbox answer carries an Invitation built from the id the helper recorded, so the
        // helper accepts the invitation it already knows about.
        Intent taken = new Intent().putExtra(Multiplayer.EXTRA_INVITATION, new Invitation(act.mGooglePlayHelper.mIncomingInvitationId));
        answer(screen(googlePlayServiceHelper.RC_INVITATION_INBOX), Activity.RESULT_OK, taken);
        assertConnectedTo(bob);
    }

    @Test
    public void inboxCancelledThenInvitationWithdrawn() {
        Opponent bob = invitedThenInbox();
        answer(screen(googlePlayServiceHelper.RC_INVITATION_INBOX), Activity.RESULT_CANCELED, null);
        // Cancelling the inbox tells the engine a 13-byte message that starts with 113 and has
        // every other byte zero.
        assertEquals("doneGooPlayMessage [113, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]", engine.get(engine.size() - 1));
        bob.client.leave(bob.config, bob.roomId);
        idle();
        // Once the opponent leaves, the engine is told [116, 0].
        assertEquals("doneGooPlayMessage [116, 0]", engine.get(engine.size() - 1));
    }

    @Test
    public void messagesBothWays() {
        String ann = newPlayer("ann");
        Opponent bob = quickGame(ann);
        NetworkJNI.doJniMessage(66, 0, 0);
        NetworkJNI.doStringMessage(120, "3,4");
        // On the wire, the int message is one command byte followed by pos, combo and score as
        // four-byte big-endian ints, then one trailing byte: 300 becomes 0, 0, 1, 44, since 1 ×
        // 256 + 44 = 300. The 120 message is the text's bytes behind a 120.
        NetworkJNI.doIntMessage(7, 1, 2, 300);
        idle();
        // The int message goes out at once; the others wait for the handler.
        assertEquals(Arrays.asList("[7, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 1, 44, 0]",
                "[66, 122, 122, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]", "[120, 51, 44, 52]"), bob.received);

        // First byte 66 takes the nation branch, and the engine is told the two bytes that follow
        // as text.
        bob.send(ann, (byte) 66, (byte) 'k', (byte) 'r');
        bob.send(ann, (byte) 120, (byte) '5', (byte) ',', (byte) '6');
        // Command byte 9 first, then 5, 1 and 300 as four-byte big-endian ints, so the engine is
        // told doneIntMessage 9 5 1 300.
        bob.send(ann, (byte) 9, (byte) 0, (byte) 0, (byte) 0, (byte) 5, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 1, (byte) 44);
        idle();
        // Only the last three engine calls are compared, so the calls made while setting up the
        // match do not matter.
        assertEquals(Arrays.asList("doneGooPlayEnemyNation kr", "doneEnemyBlockPos 5,6", "doneIntMessage 9 5 1 300"),
                engine.subList(engine.size() - 3, engine.size()));
    }

    @Test
    public void leavingEndsTheMatch() {
        quickGame(newPlayer("ann"));
        // Leaving with code 63 tells the engine [106, 0].
        NetworkJNI.doJniMessage(63, 0, 0);
        idle();
        assertEquals("doneGooPlayMessage [106, 0]", engine.get(engine.size() - 1));

        String ann = newPlayer("ann");
        Opponent bob = quickGame(ann);
        // When the opponent leaves, the engine is told [107, 0] instead.
        bob.client.leave(bob.config, bob.roomId);
        idle();
        assertEquals("doneGooPlayMessage [107, 0]", engine.get(engine.size() - 1));

        quickGame(newPlayer("ann"));
        // Leaving from the waiting room screen gives the same [106, 0] as leaving with code 63.
        answer(screen(googlePlayServiceHelper.RC_WAITING_ROOM), GamesActivityResultCodes.RESULT_LEFT_ROOM, null);
        assertEquals("doneGooPlayMessage [106, 0]", engine.get(engine.size() - 1));
    }
}
