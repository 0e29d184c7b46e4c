/*
 * Connects the game activity to Google Play Games services for sign-in and sign-out, achievements
 * and leaderboards, two-player real-time rooms, and cloud save snapshots. Most results go back to
 * the activity as small byte arrays whose first byte is a message code, passed to
 * swipebrickking.doneGooPlayMessage or a sibling callback. A successful sign-in fills the
 * per-account client fields that most other methods use, and sign-out clears most of them, so
 * room, leaderboard and snapshot calls work only between those two events. The room callbacks,
 * broadcastMessage and leaveRoom all share the room state in mRoomId, mRoomConfig, mParticipants
 * and mMyId. Snapshot loads and saves run on worker threads and copy data between a cloud snapshot
 * and a local save file, both chosen by the same index.
 */
package com.evvolia.swipebrick2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.GamesClientStatusCodes;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.example.games.catt2.SnapshotCoordinator;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the per-account Play Games clients and the current room state, and uses
 * swipebrickking.mAct for every context, dialog and activity launch, so that activity must be set
 * before any method here runs.
 */
public class googlePlayServiceHelper {

    /**
     * Must be assigned from outside this class, since nothing here creates it; while it is null,
     * startSignInIntent, signOut and signInSilently do nothing.
     */
    public GoogleSignInClient mGoogleSignInClient = null;

    /**
     * The account the clients below were built for; onSignInSucceeded compares against it by
     * reference and rebuilds the clients only when a different account object arrives.
     */
    private GoogleSignInAccount mSignedInAccount = null;
    private AchievementsClient mAchievementsClient = null;
    private LeaderboardsClient mLeaderboardsClient = null;
    private SnapshotsClient mSnapshotsClient = null;
    private RealTimeMultiplayerClient mRealTimeMultiplayerClient = null;
    /**
     * Public so other code can reach invitation features; onPause unregisters the invitation
     * callback through it.
     */
    public InvitationsClient mInvitationsClient = null;


    /**
     * Config of the room being created or joined; leaveRoom needs it together with mRoomId, and
     * both leaveRoom and onDisconnectedFromRoom reset it to null.
     */
    RoomConfig mRoomConfig = null;
    /**
     * Latest participant list from the room callbacks; broadcastMessage sends nothing while it is
     * null, and onLeftRoom clears it.
     */
    ArrayList<Participant> mParticipants = null;
    /**
     * This device's participant id in the current room, derived from mPlayerId in
     * onConnectedToRoom; used to skip ourselves when sending messages or picking the opponent.
     */
    String mMyId = null;

    /**
     * Filled asynchronously by the players client after sign-in; onConnectedToRoom maps it to
     * mMyId.
     */
    private String mPlayerId;

    /**
     * Request codes passed to startActivityForResult and routed by onActivityResult, so each must
     * stay distinct from other request codes the activity uses. RC_UNUSED is used for the
     * leaderboard and achievement screens, whose only handled result is a reconnect request.
     */
    public static final int RC_UNUSED = 4180;
    public static final int RC_SIGN_IN = 4181;
    public static final int RC_INVITEFRIEND_INBOX = 4182;
    public static final int RC_INVITATION_INBOX = 4183;
    public static final int RC_WAITING_ROOM = 4184;

    /**
     * Id of the last invitation reported by mInvitationCallback; onInvitationRemoved leaves the
     * room only when the withdrawn id matches it, and showWaitingRoom clears it.
     */
    String mIncomingInvitationId = null;

    /**
     * Read in onRoomCreated: when true the newly created room goes on to the waiting room,
     * otherwise the room is left at once.
     */
    boolean m_bQuickStartGame = true;

    /**
     * Static flag set by init; when true, showWaitingRoom skips the built-in waiting room screen.
     */
    private static boolean m_bMatchingUI;
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * True between onSignInSucceeded and onSignOutSucceeded; the invitation screens and the
     * snapshot methods require it as well as isSignedIn.
     */
    public boolean m_bConnected = false;

    public static Handler handler = new Handler();


    // Stores the matching UI flag and sets up analytics.
    public static void init(boolean bMatchingUI) {

        m_bMatchingUI = bMatchingUI;

        // Needs swipebrickking.mAct to be set already; setAnalytics uses the instance stored here,
        // so init must run before it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(swipebrickking.mAct);

    }

    public void onResume() {
        // Tries a silent sign-in on every resume; success ends in onSignInSucceeded and failure in
        // onSignOutSucceeded, so the activity learns the state either way.
        signInSilently();
    }

    public void onPause() {
        // Pairs with the registration in onSignInSucceeded, which happens only in the branch taken
        // when the account object changes.
        if (mInvitationsClient != null) {
            mInvitationsClient.unregisterInvitationCallback(mInvitationCallback);
        }
    }

    /**
     * Only index 0 is read here: a handler message code queued by setInvitationView or
     * setInvitefriendView before an interactive sign-in, posted to the activity handler once the
     * new sign-in completes, then cleared; zero means nothing is pending.
     */
    public byte[] mSigninNextAction = new byte[4];


    /**
     * Returns true for any request code owned by this helper, even when the result code is
     * ignored, and false otherwise so the caller can handle the result elsewhere.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {

        swipebrickking.my_debug("onActivityResult2 =" + requestCode + " , " + resultCode);


        switch (requestCode) {
            case RC_UNUSED:
                // Leaderboard and achievement screens return here; a reconnect-required result
                // drops the local session through signOut.
                if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    signOut();
                }
                break;
            case RC_SIGN_IN:
                // Extracts the account from the returned intent; getResult throws ApiException
                // when sign-in was cancelled or failed.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                try {
                    GoogleSignInAccount signInAccount = task.getResult(ApiException.class);
                    onSignInSucceeded(signInAccount);
                } catch (ApiException apiException) {
                    // An empty or missing exception message falls back to a localized string, so
                    // the dialog always shows some text.
                    String message = apiException.getMessage();
                    if (message == null || message.isEmpty()) {
                        message = swipebrickking.mAct.getString(R.string.signin_other_error);
                    }

                    // Resetting state first also clears any pending mSigninNextAction, so a failed
                    // interactive sign-in never runs the queued screen later.
                    onSignOutSucceeded();

                    new AlertDialog.Builder(swipebrickking.mAct)
                            .setMessage(message)
                            .setNeutralButton(android.R.string.ok, null).show();
                }

                break;
            case RC_INVITEFRIEND_INBOX:
                if (resultCode == Activity.RESULT_OK) {
                    // RESULT_OK carries the chosen opponents; the wait dialog stays up while the
                    // room is created.
                    handleSelectPlayersResult(resultCode, intent);
                } else if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    try {
                        // Posts message code 41 to the activity handler; the try keeps a failure
                        // there from skipping the dismissal below.
                        Message msg = Message.obtain(swipebrickking.mAct.mHandler, 41, 0, 0);
                        swipebrickking.mAct.mHandler.sendMessage(msg);
                    } catch (Exception e) {
                    }
                    swipebrickking.mAct.dismissWaitDialog();

                } else if (resultCode == Activity.RESULT_CANCELED) {
                    swipebrickking.mAct.dismissWaitDialog();
                }
                break;

            case RC_INVITATION_INBOX:
                swipebrickking.my_debug("RC_INVITATION_INBOX ============== ");
                // Backing out of the inbox leaves any room, writes code 113 into the activity's
                // shared mJniMsg buffer and forwards it, then closes the inbox activity.
                if (resultCode == Activity.RESULT_CANCELED) {
                    swipebrickking.my_debug("RC_INVITATION_INBOX RESULT_CANCELED============== ");
                    swipebrickking.mAct.dismissWaitDialog();
                    leaveRoom();

                    swipebrickking.mAct.mJniMsg[0] = 113;
                    swipebrickking.doneGooPlayMessage(swipebrickking.mAct.mJniMsg);
                    swipebrickking.mAct.finishActivity(RC_INVITATION_INBOX);
                } else if (resultCode == Activity.RESULT_OK) {

                    swipebrickking.my_debug("RC_INVITATION_INBOX RESULT_OK============== ");

                    // The dialog is shown again because joining the chosen invitation continues
                    // asynchronously until onJoinedRoom.
                    swipebrickking.mAct.showWaitDialog();
                    handleInvitationInboxResult(resultCode, intent);

                }
                break;
            case RC_WAITING_ROOM:
                // Cancelling and leaving from the waiting room get the same handling: close it and
                // leave the room. Any other result, RESULT_OK included, does nothing here but
                // still counts as handled.
                if (resultCode == Activity.RESULT_CANCELED) {
                    swipebrickking.mAct.dismissWaitDialog();
                    swipebrickking.mAct.finishActivity(RC_WAITING_ROOM);
                    leaveRoom();
                } else if (resultCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                    swipebrickking.mAct.dismissWaitDialog();
                    swipebrickking.mAct.finishActivity(RC_WAITING_ROOM);
                    leaveRoom();
                }

                break;
            default:
                return false;
        }
        return true;
    }

    public boolean isSignedIn() {

        // Checks the account cached by GoogleSignIn, which can be non-null while m_bConnected is
        // false, so callers that need live clients check both.
        return GoogleSignIn.getLastSignedInAccount(swipebrickking.mAct) != null;
    }

    public void startSignInIntent() {

        // The result arrives in onActivityResult under RC_SIGN_IN.
        if (mGoogleSignInClient != null) {
            Intent intent = mGoogleSignInClient.getSignInIntent();
            swipebrickking.mAct.startActivityForResult(intent, RC_SIGN_IN);
        }
    }

    public void signOut() {
        swipebrickking.my_debug("signOut() 1");
        if (mGoogleSignInClient != null) {
            swipebrickking.my_debug("signOut() 2");
            // onSignOutSucceeded runs in both branches, so local state is cleared even when the
            // remote sign-out fails; passing the activity ties the listener to that activity's
            // lifecycle.
            mGoogleSignInClient.signOut().addOnCompleteListener(
                    swipebrickking.mAct,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            swipebrickking.my_debug("signOut() 3");
                            if (task.isSuccessful()) {
                                swipebrickking.my_debug("signOut(): success");
                            } else {

                                swipebrickking.my_debug("signOut() failed!");
                            }
                            onSignOutSucceeded();
                        }
                    }
            );
        }
    }

    public void signInSilently() {
        if (mGoogleSignInClient != null) {

            // Reuses an earlier grant without showing UI; any failure, including a user who never
            // signed in, is reported as signed out.
            mGoogleSignInClient.silentSignIn().addOnCompleteListener(
                    swipebrickking.mAct,
                    new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                            if (task.isSuccessful()) {

                                swipebrickking.my_debug("signInSilently// onSignInSucceeded~~~~~~~~~~~~~~~~~~~~~~~~~~");

                                onSignInSucceeded(task.getResult());
                            } else {

                                swipebrickking.my_debug("signInSilently// onSignOutSucceeded~~~~~~~~~~~~~~~~~~~~~~~~~~");
                                onSignOutSucceeded();
                            }
                        }
                    }
            );
        }
    }

    public void onSignInSucceeded(GoogleSignInAccount signInAccount) {
        swipebrickking.my_debug("onConnected(): connected to Google APIs");
        swipebrickking.my_debug("onSignInSucceeded =====");
        // The activity is notified with an empty message array and m_bConnected turns true before
        // the clients below are built.
        swipebrickking.doneGooPlayMessage(new byte[]{});
        m_bConnected = true;
        swipebrickking.mAct.dismissWaitDialog();

        // A repeat callback with the same account object skips the client rebuild, the callback
        // registration, the achievement reload and the pending action below.
        if (mSignedInAccount != signInAccount) {

            mSignedInAccount = signInAccount;
            mAchievementsClient = Games.getAchievementsClient(swipebrickking.mAct, signInAccount);
            mLeaderboardsClient = Games.getLeaderboardsClient(swipebrickking.mAct, signInAccount);
            mSnapshotsClient = Games.getSnapshotsClient(swipebrickking.mAct, signInAccount);
            mRealTimeMultiplayerClient = Games.getRealTimeMultiplayerClient(swipebrickking.mAct, signInAccount);
            mInvitationsClient = Games.getInvitationsClient(swipebrickking.mAct, signInAccount);

            // The player id arrives later; until it does, mPlayerId stays null.
            Games.getPlayersClient(swipebrickking.mAct, signInAccount)
                    .getCurrentPlayer()
                    .addOnSuccessListener(
                            new OnSuccessListener<Player>() {
                                @Override
                                public void onSuccess(Player player) {
                                    mPlayerId = player.getPlayerId();

                                }
                            })
                    .addOnFailureListener(createFailureListener("There was a problem getting the player id!"));

            // Register the invitation callback with the invitations client.
            // Invitations should be registered on every sign-in.
            mInvitationsClient.registerInvitationCallback(mInvitationCallback);

            // Get the result of the connection hint, to connect to a room
            // the user may have been invited to.
            Games.getGamesClient(swipebrickking.mAct, signInAccount)
                    .getActivationHint()
                    .addOnSuccessListener(
                            new OnSuccessListener<Bundle>() {
                                @Override
                                public void onSuccess(Bundle hint) {
                                    // The activation hint carries an invitation when the app was
                                    // opened from one, and that invitation is joined at once; a
                                    // null hint, or one with no invitation id, joins nothing.
                                    if (hint != null) {
                                        Invitation invitation =
                                                hint.getParcelable(Multiplayer.EXTRA_INVITATION);

                                        if (invitation != null && invitation.getInvitationId() != null) {

                                            swipebrickking.my_debug("onConnected: connection hint has a room invite!");

                                            acceptInviteToRoom(invitation.getInvitationId());
                                        }
                                    }
                                }
                            })
                    .addOnFailureListener(
                            createFailureListener("There was a problem getting the activation hint!"));


            // forceReload true skips cached data. Each achievement's state is joined in buffer
            // order with "|": three achievements with states 0, 1 and 0 give "0|1|0", and an empty
            // buffer gives "".
            mAchievementsClient.load(true).addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                @Override
                public void onSuccess(AnnotatedData<AchievementBuffer> data) {

                    AchievementBuffer buffer = data.get();
                    int i = 0;
                    String strAchievementList = "";

                    for (Achievement achievement : buffer) {

                        if (i == 0) {
                            strAchievementList = String.valueOf(achievement.getState());
                        } else {
                            strAchievementList += "|" + achievement.getState();
                        }

                        i++;

                        swipebrickking.my_debug("strAchievementList:" + strAchievementList);

                    }
                    // The buffer is released after the loop and before the callback, since the
                    // string no longer needs it.
                    buffer.release();

                    swipebrickking.doneAchievementList(strAchievementList);
                }
            });

            // Runs the action queued before the interactive sign-in, for example code 61 from
            // setInvitationView, now that the clients exist.
            if (mSigninNextAction[0] != 0) {
                Message msg = Message.obtain(swipebrickking.mAct.mHandler, mSigninNextAction[0]);
                swipebrickking.mAct.mHandler.sendMessage(msg);
            }

            // Cleared whether or not it was set, so a queued action fires at most once.
            mSigninNextAction[0] = 0;
        }

    }

    /**
     * Reached after sign-out, a failed interactive sign-in or a failed silent sign-in, and
     * notifies the activity with an empty message array.
     */
    public void onSignOutSucceeded() {
        swipebrickking.my_debug("onSignOutSucceeded =====");

        // Drops the flag and the clients that the multiplayer and snapshot calls depend on.
        m_bConnected = false;

        mSignedInAccount = null;
        mAchievementsClient = null;
        mLeaderboardsClient = null;
        mSnapshotsClient = null;
        mRealTimeMultiplayerClient = null;


        // Discards any action queued for a sign-in that did not happen.
        mSigninNextAction[0] = 0;

        swipebrickking.doneGooPlayMessage(new byte[]{});
        swipebrickking.mAct.dismissWaitDialog();

    }

    public void showLeaderboard() {

        // Callable only while signed in, because mLeaderboardsClient is null before sign-in and
        // after sign-out.
        mLeaderboardsClient.getAllLeaderboardsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        swipebrickking.mAct.startActivityForResult(intent, RC_UNUSED);
                    }
                })
                .addOnFailureListener(createFailureListener("leaderboards error"));
    }

    public void submitLeaderboard(String leaderboardID, int score) {
        // The score is submitted without watching the returned task; the same signed-in
        // precondition as showLeaderboard applies.
        mLeaderboardsClient.submitScore(leaderboardID, score);
    }

    public void showAchievement() {
        // Callable only while signed in, because mAchievementsClient is null outside a session.
        mAchievementsClient.getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        swipebrickking.mAct.startActivityForResult(intent, RC_UNUSED);
                    }
                })
                .addOnFailureListener(createFailureListener("achievements error"));
    }

    public void unlockAchievement(String achievementID) {
        // Unlocks without watching the returned task.
        mAchievementsClient.unlock(achievementID);
    }

    public void incrementAchievement(String achievementID, int numSteps) {
        // Adds numSteps to the stored progress of an incremental achievement, without watching the
        // returned task.
        mAchievementsClient.increment(achievementID, numSteps);
    }

    public void setInvitationView() {

        // When signed in, opens the invitation inbox. Otherwise it queues code 61 in
        // mSigninNextAction, shows the wait dialog and starts the interactive sign-in, after which
        // onSignInSucceeded posts that code to the activity handler.
        if (m_bConnected && isSignedIn()) {

            swipebrickking.mAct.showWaitDialog();
            // get the intent
            mInvitationsClient.getInvitationInboxIntent()
                    .addOnSuccessListener(
                            new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    swipebrickking.mAct.startActivityForResult(intent, RC_INVITATION_INBOX);
                                }
                            })
                    .addOnFailureListener(
                            createFailureListener("There was a problem getting the inbox."));
        } else {
            mSigninNextAction[0] = 61;

            swipebrickking.mAct.showWaitDialog();

            startSignInIntent();
        }
    }

    public void setInvitefriendView() {

        if (m_bConnected && isSignedIn()) {
            swipebrickking.mAct.showWaitDialog();

            // Opponent picker limited to exactly one other player (minimum 1, maximum 1); the
            // choice returns to onActivityResult under RC_INVITEFRIEND_INBOX.
            mRealTimeMultiplayerClient.getSelectOpponentsIntent(1, 1)
                    .addOnSuccessListener(
                            new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    swipebrickking.mAct.startActivityForResult(intent, RC_INVITEFRIEND_INBOX);

                                }
                            })
                    .addOnFailureListener(createFailureListener("There was a problem selecting opponents."));

        } else {
            // Same deferral as setInvitationView, but with code 60.
            mSigninNextAction[0] = 60;

            swipebrickking.mAct.showWaitDialog();

            startSignInIntent();
        }
    }

    private void handleInvitationInboxResult(int response, Intent data) {

        swipebrickking.my_debug("handleInvitationInboxResult-0");

        // Sets the flag that onRoomCreated reads; the join started below reports through
        // onJoinedRoom instead.
        m_bQuickStartGame = true;


        swipebrickking.my_debug("handleInvitationInboxResult  response:" + response + " Intent:" + data);


        // onActivityResult calls this only with RESULT_OK, so this branch just guards other
        // callers.
        if (response != Activity.RESULT_OK) {
            swipebrickking.my_debug("*** invitation inbox UI cancelled, " + response);

            return;
        }

        swipebrickking.my_debug("Invitation inbox UI succeeded.");
        // The inbox returns the chosen invitation as a parcelable extra; a null invitation ends
        // the flow without joining.
        Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

        // accept invitation
        if (inv != null) acceptInviteToRoom(inv.getInvitationId());

    }

    public void acceptInviteToRoom(String invId) {
        // accept the invitation
        swipebrickking.my_debug("acceptInviteToRoom-0");

        // Joining uses the same three listeners as room creation, so the join result comes through
        // onJoinedRoom and game traffic through mOnRealTimeMessageReceivedListener.
        mRoomConfig =
                RoomConfig.builder(mRoomUpdateCallback)
                        .setInvitationIdToAccept(invId)
                        .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                        .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                        .build();

        swipebrickking.my_debug("acceptInviteToRoom-1");

        swipebrickking.mAct.showWaitDialog();

        // Success of the join task is only logged; the room itself arrives through
        // mRoomUpdateCallback.
        mRealTimeMultiplayerClient.join(mRoomConfig)
                .addOnSuccessListener(
                        new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                swipebrickking.my_debug("Room Joined Successfully!");
                            }
                        });

        swipebrickking.my_debug("acceptInviteToRoom-3");

    }


    /**
     * Called with the picker's RESULT_OK intent; builds a config that invites the chosen players
     * plus any auto-match slots, then creates the room.
     */
    public void handleSelectPlayersResult(int response, Intent data) {

        swipebrickking.my_debug("handleSelectPlayersResult  response:" + response + " Intent:" + data);


        // Ids of the opponents chosen by name in the picker.
        ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

        swipebrickking.my_debug("Invitee count: " + invitees.size());

        int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
        int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);


        Bundle autoMatchCriteria = null;
        // Criteria are built only when the picker asked for auto-matched players: minimum 0 and
        // maximum 1 give criteria (0, 1, 0), while both zero leave it null so only the invitees
        // are asked. The last argument, 0, is the exclusive bit mask.
        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                    minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            swipebrickking.my_debug("Automatch criteria: " + autoMatchCriteria);

        }

        swipebrickking.my_debug("Creating room...");

        // create the room


        mRoomConfig =
                RoomConfig.builder(mRoomUpdateCallback)
                        .addPlayersToInvite(invitees)
                        .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                        .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                        .setAutoMatchCriteria(autoMatchCriteria)
                        .build();

        swipebrickking.mAct.showWaitDialog();
        // The creation result arrives in onRoomCreated, which sets mRoomId; nothing is stored here
        // yet.
        mRealTimeMultiplayerClient.create(mRoomConfig);


        swipebrickking.my_debug("Room created, waiting for it to be ready...");


    }

    /**
     * Turns a task failure into a toast that names the Games status code; an exception that is not
     * an ApiException keeps status 0 and shows nothing.
     */
    private void handleException(Exception e, String details) {


        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        if (status != 0) {

            doToastMessage(details + "(" + GamesClientStatusCodes.getStatusCodeString(status) + ")");

            // While in a room, the activity also gets code 117 in a 13-byte message.
            if (mRoomId != null) {
                byte[] mMsg = new byte[13];

                mMsg[0] = 117;

                swipebrickking.doneGooPlayMessage(mMsg);
            }

        }

    }

    /**
     * Auto-matches one random opponent: minimum and maximum both 1, with no exclusive bit mask.
     * The result goes to onRoomCreated like any other created room.
     */
    public void startQuickGame() {
        int maxPlayersToStandBy = 1;
        int minPlayersToStandBy = 1;


        Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                minPlayersToStandBy, maxPlayersToStandBy, 0);


        mRoomConfig =
                RoomConfig.builder(mRoomUpdateCallback)
                        .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                        .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                        .setAutoMatchCriteria(autoMatchCriteria)
                        .build();

        mRealTimeMultiplayerClient.create(mRoomConfig);

        m_bQuickStartGame = true;

    }


    /**
     * Sends a leave request when a room is known, and clears mRoomId and mRoomConfig in every case
     * so later calls see no room; the finally block keeps that true even if leave throws.
     */
    public void leaveRoom() {
        swipebrickking.my_debug("leaveRoom ====== ");

        if (mRoomId != null && mRoomConfig != null && mRealTimeMultiplayerClient != null) {


            try {
                // The completion listener is empty; the departure is reported by onLeftRoom in
                // mRoomUpdateCallback.
                mRealTimeMultiplayerClient.leave(mRoomConfig, mRoomId)
                        .addOnCompleteListener(
                                new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                    }
                                });
            } catch (Exception e) {

            } finally {

                mRoomId = null;
                mRoomConfig = null;
            }
        } else {
            mRoomId = null;
            mRoomConfig = null;
        }
    }


    /**
     * Connection progress for the current room; most events are only logged, while the handlers
     * below keep participant state current or end the room.
     */
    private RoomStatusUpdateCallback mRoomStatusUpdateCallback =
            new RoomStatusUpdateCallback() {
                @Override
                public void onRoomConnecting(@Nullable Room room) {
                    swipebrickking.my_debug("onRoomConnecting room:" + room);
                }

                @Override
                public void onRoomAutoMatching(@Nullable Room room) {
                    swipebrickking.my_debug("onRoomAutoMatching room:" + room);
                }

                @Override
                public void onPeerInvitedToRoom(@Nullable Room room, @NonNull List<String> list) {
                    swipebrickking.my_debug("onPeerInvitedToRoom room:" + room);
                }

                // A declined invitation ends the match attempt by leaving the room.
                @Override
                public void onPeerDeclined(@Nullable Room room, @NonNull List<String> list) {
                    swipebrickking.my_debug("onPeerDeclined room:" + room);


                    leaveRoom();


                }

                @Override
                public void onPeerJoined(@Nullable Room room, @NonNull List<String> list) {
                    swipebrickking.my_debug("onPeerJoined room:" + room);

                }

                @Override
                public void onPeerLeft(@Nullable Room room, @NonNull List<String> list) {
                }

                // Keeps a room id already set by onRoomCreated and otherwise takes it from the
                // room; mMyId can be derived only once mPlayerId has arrived after sign-in.
                @Override
                public void onConnectedToRoom(@Nullable Room room) {

                    if (mRoomId == null)
                        mRoomId = room.getRoomId();
                    // Save the room data for later interaction

                    mParticipants = room.getParticipants();
                    mMyId = room.getParticipantId(mPlayerId);


                }

                // Clears the room state directly instead of through leaveRoom, then reports code
                // 107 and dismisses the wait dialog.
                @Override
                public void onDisconnectedFromRoom(@Nullable Room room) {

                    mRoomId = null;
                    mRoomConfig = null;


                    byte[] mMsg = new byte[2];
                    mMsg[0] = 107;

                    swipebrickking.doneGooPlayMessage(mMsg);
                    swipebrickking.mAct.dismissWaitDialog();
                }

                // Refreshes the participants so broadcastMessage and onRoomConnected see current
                // statuses.
                @Override
                public void onPeersConnected(@Nullable Room room, @NonNull List<String> list) {
                    if (room != null) {
                        mParticipants = room.getParticipants();
                    }

                }

                @Override
                public void onPeersDisconnected(@Nullable Room room, @NonNull List<String> list) {
                    if (room != null) {
                        mParticipants = room.getParticipants();
                    }

                }

                @Override
                public void onP2PConnected(@NonNull String s) {
                }

                @Override
                public void onP2PDisconnected(@NonNull String s) {
                }
            };

    /**
     * Opens the built-in waiting room, whose minimum-participants argument of 2 lets the game
     * start once both players are connected, unless m_bMatchingUI is set.
     */
    public void showWaitingRoom(Room room) {
        swipebrickking.my_debug("showWaitingRoom.====== ");

        mIncomingInvitationId = null;


        swipebrickking.mAct.dismissWaitDialog();

        if (m_bMatchingUI == false)

        {
            mRealTimeMultiplayerClient.getWaitingRoomIntent(room, 2)
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            try {
                                // A missing activity is swallowed, so the flow goes on without the
                                // waiting room screen.
                                swipebrickking.mAct.startActivityForResult(intent, RC_WAITING_ROOM);
                            } catch (ActivityNotFoundException e) {
                            }
                        }
                    })
                    .addOnFailureListener(createFailureListener("There was a problem getting the waiting room!"));

        }

    }


    /**
     * Registered on each new sign-in and unregistered in onPause; stores the latest invitation id
     * and notifies the activity with code 110.
     */
    private InvitationCallback mInvitationCallback =
            new InvitationCallback() {
                // Called when we receive an invitation to play a game with
                // the currently signed-in user.
                @Override
                public void onInvitationReceived(@NonNull Invitation invitation) {
                    swipebrickking.my_debug("InvitationCallback onInvitationReceived====");

                    mIncomingInvitationId = invitation.getInvitationId();

                    byte[] mMsg = new byte[2];
                    mMsg[0] = 110;

                    swipebrickking.doneGooPlayMessage(mMsg);
                }

                // Called when an invitation is withdrawn.
                @Override
                public void onInvitationRemoved(@NonNull String invitationId) {
                    // The room is left only when the withdrawn invitation is the stored one, but
                    // code 116 is sent for every removal.
                    if (mIncomingInvitationId != null && mIncomingInvitationId.equals(invitationId)) {
                        mIncomingInvitationId = null;
                        leaveRoom();
                    }

                    byte[] mMsg = new byte[2];
                    mMsg[0] = 116;

                    swipebrickking.doneGooPlayMessage(mMsg);
                }
            };


    /**
     * Results of creating, joining and fully connecting a room; each failure path leaves the room
     * and dismisses the wait dialog so the UI does not stay blocked.
     */
    private RoomUpdateCallback mRoomUpdateCallback =
            new RoomUpdateCallback() {
                @Override
                public void onRoomCreated(int statusCode, @Nullable Room room) {

                    swipebrickking.my_debug("onRoomCreated ==" + statusCode);


                    // A null room is handled like a failed status: error report, leave, dismiss.
                    if (room == null) {
                        errorProc();
                        leaveRoom();
                        swipebrickking.mAct.dismissWaitDialog();
                        return;
                    }
                    swipebrickking.my_debug("onRoomCreated ==" + statusCode + "//" + room.getStatus() + "//" + room);

                    if (statusCode != GamesCallbackStatusCodes.OK) {


                        errorProc();


                        leaveRoom();
                        swipebrickking.mAct.dismissWaitDialog();
                        return;
                    }

                    // When the flag is set, the room id is recorded and the waiting room shown; an
                    // exception there leaves the room instead.
                    if (m_bQuickStartGame) {
                        try {
                            mRoomId = room.getRoomId();
                            showWaitingRoom(room);
                        } catch (Exception e) {

                            leaveRoom();
                        }


                    } else {
                        leaveRoom();
                    }

                }

                // Called when we have joined a room
                @Override
                public void onJoinedRoom(int statusCode, @Nullable Room room) {
                    swipebrickking.my_debug("11onJoinedRoom ==");

                    // A failed join reports code 117 before leaving the room.
                    if (statusCode != GamesCallbackStatusCodes.OK) {
                        byte[] mMsg = new byte[2];
                        mMsg[0] = 117;

                        swipebrickking.doneGooPlayMessage(mMsg);

                        leaveRoom();
                        swipebrickking.mAct.dismissWaitDialog();

                        return;
                    }

                    swipebrickking.my_debug("==22 onJoinedRoom ==");

                    showWaitingRoom(room);
                }

                // Called when room is fully connected.
                @Override
                public void onRoomConnected(int statusCode, @Nullable Room room) {

                    if (statusCode != GamesCallbackStatusCodes.OK) {
                        byte[] mMsg = new byte[2];
                        mMsg[0] = 117;

                        swipebrickking.doneGooPlayMessage(mMsg);

                        leaveRoom();
                        swipebrickking.mAct.dismissWaitDialog();
                        return;
                    }
                    // Picks the first participant that is not us and has joined, reports their
                    // display name, then sends code 121; the return means at most one opponent is
                    // reported, and none is reported when no one qualifies.
                    if (room != null) {
                        mParticipants = room.getParticipants();

                        for (Participant p : mParticipants) {
                            String participantId = p.getParticipantId();
                            if (participantId.equals(mMyId)) {
                                continue;
                            }
                            if (p.getStatus() != Participant.STATUS_JOINED) {
                                continue;
                            }

                            String other_name = p.getDisplayName();


                            swipebrickking.doneGooPlayEnemyName(other_name);


                            byte[] mMsg = new byte[2];
                            mMsg[0] = 121;

                            swipebrickking.doneGooPlayMessage(mMsg);

                            return;
                        }

                    }
                }

                // Called when we've successfully left the room (this happens whether we voluntarily leave
                // or get disconnected).
                @Override
                public void onLeftRoom(int statusCode, @NonNull String s) {

                    // Code 106 is sent on every leave, voluntary or not, and clearing the
                    // participants stops broadcastMessage from sending.
                    byte[] mMsg = new byte[2];
                    mMsg[0] = 106;

                    swipebrickking.doneGooPlayMessage(mMsg);

                    mParticipants = null;


                }
            };

    /**
     * The listener set on every RoomConfig built in this class.
     */
    OnRealTimeMessageReceivedListener mOnRealTimeMessageReceivedListener =
            new OnRealTimeMessageReceivedListener() {
                @Override
                public void onRealTimeMessageReceived(@NonNull RealTimeMessage realTimeMessage) {
                    // Hand received messages over to the activity.

                    byte[] byReceiveMsg = realTimeMessage.getMessageData();

                    // Empty payloads are dropped; any other message is forwarded whole to the
                    // activity.
                    if (byReceiveMsg.length > 0) {

                        swipebrickking.my_debug("onRealTimeMessageReceived11  " + byReceiveMsg.length + " / " + byReceiveMsg[0] + "/" + (byReceiveMsg.length > 1 ? String.valueOf(byReceiveMsg[1]) : "") + "/" + byReceiveMsg);
                        swipebrickking.mAct.onRealTimeMessageReceived(realTimeMessage);
                    }
                }
            };


    /**
     * Set in onRoomCreated or onConnectedToRoom; null means no room, and then broadcastMessage
     * sends nothing.
     */
    String mRoomId = null;

    /**
     * Buffer that receiveNationCode reads bytes 1 and 2 from, so it must hold the latest received
     * message before that call.
     */
    public byte[] mRecvMsg = new byte[13];

    /**
     * Builds a 13-byte message: byte 0 is 66, bytes 1 and 2 hold a two-byte country code, and the
     * rest stay zero.
     */
    void sendNationCode() {

        byte[] mMsg = new byte[13];

        mMsg[0] = 66;


        String strNationCode = swipebrickking.mAct.strCountry;

        // Encoded with the platform default charset; any string that does not encode to exactly
        // two bytes, such as a three-letter code, is replaced by "zz", so the receiver always
        // reads two bytes.
        byte[] byNationCode = strNationCode.getBytes();


        swipebrickking.my_debug("sendNationCode = " + byNationCode);


        if (byNationCode.length != 2) {
            swipebrickking.my_debug("sendNationCode 1_1");
            final String strDefaultCountry = "zz";
            swipebrickking.my_debug("sendNationCode 1_2");
            byte[] defaultCountry = strDefaultCountry.getBytes();
            swipebrickking.my_debug("sendNationCode 1_3");

            System.arraycopy(defaultCountry, 0, mMsg, 1, 2);

            swipebrickking.my_debug("sendNationCode 1_4");

            broadcastMessage(mMsg);

            swipebrickking.my_debug("sendNationCode 1_5");
        } else {
            swipebrickking.my_debug("sendNationCode 2_1");

            System.arraycopy(byNationCode, 0, mMsg, 1, 2);

            swipebrickking.my_debug("sendNationCode 2_2");

            broadcastMessage(mMsg);

            swipebrickking.my_debug("sendNationCode 2_3");

        }


    }

    void receiveNationCode() {
        byte[] byNationCode = new byte[2];

        // Mirrors the sendNationCode layout: bytes 1 and 2 become the opponent's country string.
        System.arraycopy(mRecvMsg, 1, byNationCode, 0, 2);

        String strEnemyNation = new String(byNationCode);

        swipebrickking.doneGooPlayEnemyNation(strEnemyNation);


    }

    /**
     * Drops the command byte and decodes the rest as text with the default charset: bytes {cmd,
     * '4', '2'} give "42", and a one-byte message gives "".
     */
    void receiveBlockPos(byte[] byReceiveMsg) {
        if (byReceiveMsg == null || byReceiveMsg.length < 1) return;
        byte[] byBlockPos = new byte[byReceiveMsg.length - 1];
        System.arraycopy(byReceiveMsg, 1, byBlockPos, 0, byBlockPos.length);
        String pos = new String(byBlockPos);
        swipebrickking.doneEnemyBlockPos(pos);
    }


    /**
     * Builds a 14-byte message: byte 0 is the command, and three big-endian ints sit at offsets 1,
     * 5 and 9, leaving the last byte zero. For example, nPos 1 puts 0, 0, 0, 1 in bytes 1 to 4.
     */
    void SendIntMessage(byte byCommand, int nPos, int nCombo, int nScore) {
        byte[] mMsg = new byte[13 + 1];


        mMsg[0] = byCommand;


        byte[] byPos = IntToBytes(nPos);
        byte[] byCombo = IntToBytes(nCombo);
        byte[] byScore = IntToBytes(nScore);

        System.arraycopy(byPos, 0, mMsg, 1, 4);
        System.arraycopy(byCombo, 0, mMsg, 5, 4);
        System.arraycopy(byScore, 0, mMsg, 9, 4);


        broadcastMessage(mMsg);

    }

    void ReceiveIntMessage(byte[] byReceiveMsg) {
        // Needs at least 13 bytes, the command plus three 4-byte ints, and shorter messages are
        // ignored; byData can be reused because each arraycopy overwrites all four bytes.
        if (byReceiveMsg == null || byReceiveMsg.length < 13) return;

        byte[] byData = new byte[4];


        System.arraycopy(byReceiveMsg, 1, byData, 0, 4);
        int nPos = ByteToInt(byData);

        System.arraycopy(byReceiveMsg, 5, byData, 0, 4);
        int nCombo = ByteToInt(byData);

        System.arraycopy(byReceiveMsg, 9, byData, 0, 4);
        int nScore = ByteToInt(byData);

        swipebrickking.doneIntMessage(byReceiveMsg[0], nPos, nCombo, nScore);


    }

    /**
     * Big-endian decode of four bytes; masking with 0xFF stops sign extension. {0, 0, 1, 44} gives
     * 256 + 44 = 300, and {-1, -1, -1, -1} gives -1.
     */
    public static int ByteToInt(byte[] b) {

        return ((b[0] & 0xFF) << 8 * 3) +
                ((b[1] & 0xFF) << 8 * 2) +
                ((b[2] & 0xFF) << 8) +
                ((b[3] & 0xFF) << 0);
    }

    /**
     * Inverse of ByteToInt, most significant byte first: 300 becomes {0, 0, 1, 44}, and negative
     * values round-trip because each cast keeps the low eight bits.
     */
    public static byte[] IntToBytes(int ivalue) {
        byte[] b = new byte[4];
        b[0] = (byte) ((ivalue & 0xff000000) >> 24);
        b[1] = (byte) ((ivalue & 0xff0000) >> 16);
        b[2] = (byte) ((ivalue & 0xff00) >> 8);
        b[3] = (byte) (ivalue & 0xff);

        return b;
    }

    /**
     * Sends reliably to each other participant whose status is joined, and returns early when the
     * room id, own id or participant list is missing; byMsg needs at least one byte because byte 0
     * is logged first.
     */
    void broadcastMessage(final byte[] byMsg) {

        swipebrickking.my_debug("broadcastMessage =" + byMsg[0]);

        swipebrickking.my_debug("" + mRoomId);

        if (mRoomId == null) return;


        swipebrickking.my_debug("" + mMyId);


        if (mMyId == null) return;


        swipebrickking.my_debug("mParticipants " + mParticipants);


        if (mParticipants == null) return;


        swipebrickking.my_debug("===== broadcastMessage0 ============ ");

        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals(mMyId)) {
                continue;
            }
            if (p.getStatus() != Participant.STATUS_JOINED) {
                continue;
            }

            // One reliable message goes to each recipient; both callbacks are empty, so delivery
            // results are not tracked.
            mRealTimeMultiplayerClient.sendReliableMessage(byMsg, mRoomId, p.getParticipantId(),
                    new RealTimeMultiplayerClient.ReliableMessageSentCallback() {
                        @Override
                        public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId) {
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Integer>() {

                        @Override
                        public void onSuccess(Integer tokenId) {
                        }

                    });
        }


    }

    /**
     * kind picks both the cloud snapshot name and the local file path, so it must be a valid index
     * into both activity arrays. On a conflict, the newer snapshot is kept and loaded after
     * resolution, and on equal timestamps the first one stays.
     */
    void loadFromSnapshot(final int kind) {
        if (m_bConnected && isSignedIn()) {
            waitForClosedAndOpen(kind)
                    .addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> result) {

                            // Failures in this block end silently in the catch; open failures were
                            // already reported through waitForClosedAndOpen.
                            if (result != null) {

                                try {
                                    Snapshot snapshot = processOpenDataOrConflict(result, 0);

                                    if (snapshot != null) {
                                        readSnapshotSaveFile(snapshot, kind);
                                    } else {
                                        SnapshotsClient.SnapshotConflict conflict = result.getConflict();
                                        Snapshot snapshot1 = conflict.getSnapshot();
                                        Snapshot snapshot2 = conflict.getConflictingSnapshot();

                                        // Resolve between conflicts by selecting the newest of the conflicting snapshots.
                                        Snapshot resolvedSnapshot = snapshot1;

                                        // For example, last-modified times of 1000 and 2000 select
                                        // snapshot2.
                                        if (snapshot1.getMetadata().getLastModifiedTimestamp()
                                                < snapshot2.getMetadata().getLastModifiedTimestamp()) {
                                            resolvedSnapshot = snapshot2;
                                        }

                                        processSnapshotOpenResult(conflict.getConflictId(), resolvedSnapshot, true, kind);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
        }
    }

    /**
     * Uploads the local save file for saveKind into its cloud snapshot, using the same newest-wins
     * conflict handling as loadFromSnapshot before writing.
     */
    void saveToSnapshot(final int saveKind) {
        if (m_bConnected && isSignedIn()) {
            waitForClosedAndOpen(saveKind).addOnCompleteListener(
                    new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                        @Override
                        public void onComplete(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {


                            if (task != null) {

                                try {
                                    // getResult throws when the open task failed, and the catch
                                    // then ends the save with nothing written.
                                    SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
                                    if (result != null) {
                                        Snapshot snapshot = processOpenDataOrConflict(result, 0);

                                        if (snapshot != null) {
                                            // Write the local save file into the snapshot.
                                            swipebrickking.my_debug("Writing data to snapshot: " + snapshot.getMetadata().getUniqueName());
                                            readFileSaveSnapshot(snapshot, saveKind);
                                        } else {

                                            SnapshotsClient.SnapshotConflict conflict = result.getConflict();
                                            Snapshot snapshot1 = conflict.getSnapshot();
                                            Snapshot snapshot2 = conflict.getConflictingSnapshot();

                                            // Resolve between conflicts by selecting the newest of the conflicting snapshots.
                                            Snapshot resolvedSnapshot = snapshot1;

                                            if (snapshot1.getMetadata().getLastModifiedTimestamp()
                                                    < snapshot2.getMetadata().getLastModifiedTimestamp()) {
                                                resolvedSnapshot = snapshot2;
                                            }
                                            processSnapshotOpenResult(conflict.getConflictId(), resolvedSnapshot, false, saveKind);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
        }
    }

    /**
     * Waits until SnapshotCoordinator reports the named snapshot closed, then opens it with
     * create-if-missing true. continueWithTask runs after the wait whether it succeeded or failed,
     * so the open is attempted either way, and each stage's failure goes to handleException.
     */
    private Task<SnapshotsClient.DataOrConflict<Snapshot>> waitForClosedAndOpen(final int slot) {
        final String filename = swipebrickking.mAct.mStrSaveGameIndex[slot];

        return SnapshotCoordinator.getInstance().waitForClosed(filename)
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        handleException(e, "There was a problem waiting for the file to close!");
                    }
                })
                .continueWithTask(new Continuation<Result, Task<SnapshotsClient.DataOrConflict<Snapshot>>>() {
                    @Override
                    public Task<SnapshotsClient.DataOrConflict<Snapshot>> then(@NonNull Task<Result> task)
                            throws Exception {
                        return SnapshotCoordinator.getInstance().open(mSnapshotsClient, filename, true)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        handleException(e, "There was a problem opening the current save file!");
                                    }
                                });
                    }
                });
    }

    /**
     * Returns the snapshot when there is no conflict and null otherwise; callers then take the
     * conflict from the same result.
     */
    Snapshot processOpenDataOrConflict(SnapshotsClient.DataOrConflict<Snapshot> result, int attempt) {
        if (!result.isConflict()) {
            // There was no conflict, so return the result of the source.
            return result.getData();
        } else {
            return null;
        }
    }

    /**
     * Resolves with the chosen snapshot, and isLoad picks the direction afterwards. If the new
     * open result is itself a conflict, processOpenDataOrConflict yields null and nothing is read
     * or written.
     */
    Task<Snapshot> processSnapshotOpenResult(String conflictId, final Snapshot snapshot, final boolean isLoad, final int kind) {

        // Resolve the conflict using the snapshot provided.
        return mSnapshotsClient.resolveConflict(conflictId,
                snapshot)
                .continueWithTask(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>,
                        Task<Snapshot>>() {
                    @Override
                    public Task<Snapshot> then(@NonNull Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
                            throws Exception {
                        if (task != null) {

                            Snapshot snapshot = processOpenDataOrConflict(task.getResult(), 1);

                            if (snapshot != null) {
                                if (isLoad)
                                    readSnapshotSaveFile(snapshot, kind);
                                else
                                    readFileSaveSnapshot(snapshot, kind);
                            }

                            return null;
                        } else {
                            return null;
                        }
                    }
                });

    }

    /**
     * Runs on a new thread because readFully and the file write block. The snapshot is discarded
     * and closed right after reading, since loading changes nothing in the cloud.
     */
    private void readSnapshotSaveFile(final Snapshot snapshot, final int kind) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    byte[] readData = null;

                    try {

                        readData = snapshot.getSnapshotContents().readFully();

                        SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        handleException(e, "There was a problem discarding the snapshot!");
                                    }
                                });

                        // The snapshot is already being closed at this point, whatever happens
                        // below.
                        if (readData == null) return;

                        String strData = new String(readData);

                        // mMsg starts zeroed; byte 0 stays 0 only while no error has been
                        // reported, and the finally block uses that to decide on the success
                        // message.
                        byte[] mMsg = new byte[4];

                        // Empty cloud data is reported as code 114 with 4 in the second byte, and
                        // nothing is written locally.
                        if (strData.length() == 0) {
                            mMsg[0] = 114;
                            mMsg[1] = 4;
                            swipebrickking.doneGooPlayMessage(mMsg);
                            return;
                        }


                        FileOutputStream outStream = null;
                        try {
                            swipebrickking.my_debug("loadFromSnapshot 2-2 kind" + kind + "strData = " + strData);
                            // Overwrites the local save file for this slot.
                            outStream = new FileOutputStream(swipebrickking.mAct.mStrSaveGamePath[kind]);
                            outStream.write(strData.getBytes());
                        } catch (FileNotFoundException e) {
                            mMsg[0] = 114;
                            mMsg[1] = 4;
                            swipebrickking.doneGooPlayMessage(mMsg);
                            swipebrickking.my_debug("loadFromSnapshot 2-3Not File ");
                        } catch (IOException e) {
                            mMsg[0] = 114;
                            mMsg[1] = 4;
                            swipebrickking.doneGooPlayMessage(mMsg);
                            swipebrickking.my_debug("loadFromSnapshot 2-4 not read ");
                        } finally {
                            swipebrickking.my_debug("loadFromSnapshot 3-0-0");
                            if (outStream != null) {
                                swipebrickking.my_debug("loadFromSnapshot 3-0-1");

                                try {
                                    swipebrickking.my_debug("loadFromSnapshot 3-1-0");
                                    outStream.close();
                                    swipebrickking.my_debug("loadFromSnapshot 3-1-1 kind " + kind);

                                    if (mMsg[0] == 0) { // no error was told above
                                        // A successful write for kind 2, for example, sends {114,
                                        // 2, 0, 0}.
                                        mMsg[0] = 114;
                                        mMsg[1] = (byte) kind;
                                        swipebrickking.doneGooPlayMessage(mMsg);
                                    }

                                    swipebrickking.my_debug("loadFromSnapshot 3-3 ");
                                } catch (IOException e) {
                                    swipebrickking.my_debug("loadFromSnapshot 3-4 e =" + e.getMessage());


                                    mMsg[0] = 114;
                                    mMsg[1] = 4;
                                    swipebrickking.doneGooPlayMessage(mMsg);

                                    return;
                                }

                            }
                        }

                    } catch (Exception e) {
                    }

                } catch (Exception ex) {
                }
            }
        }).start();
    }


    /**
     * Runs on a new thread, reads the whole local save file for kind into a string, writes it into
     * the snapshot and commits with a timestamped description. If the file cannot be opened,
     * bufferedStream stays null and the snapshot is discarded instead, so SnapshotCoordinator
     * still sees it closed.
     */
    private void readFileSaveSnapshot(final Snapshot snapshot, final int kind) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    String strData = "";
                    byte[] buffer = new byte[512];
                    int lenRead;

                    FileInputStream inStream;
                    BufferedInputStream bufferedStream = null;


                    try {
                        inStream = new FileInputStream(swipebrickking.mAct.mStrSaveGamePath[kind]);
                        bufferedStream = new BufferedInputStream(inStream);


                        // Reads 512 bytes at a time, decoding each chunk with the default charset
                        // and appending it.
                        while ((lenRead = bufferedStream.read(buffer, 0, 512)) != -1) {
                            strData += new String(buffer, 0, lenRead);
                        }

                        try {
                            inStream.close();

                        } catch (IOException e) {
                        }
                    } catch (FileNotFoundException e) {

                    } catch (IOException e) {

                    } finally {
                        // Only write the snapshot when the local save file could be opened; else discard it.
                        if (bufferedStream != null) {
                            try {
                                if (strData != null) {
                                    // The description records the current time of the upload.
                                    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                            .setDescription("Modified data at: " + Calendar.getInstance().getTime()).build();
                                    snapshot.getSnapshotContents().writeBytes(strData.getBytes());
                                    SnapshotCoordinator.getInstance().
                                            commitAndClose(mSnapshotsClient, snapshot, metadataChange);
                                }
                                bufferedStream.close();
                            } catch (IOException e) {
                            }
                        } else {
                            SnapshotCoordinator.getInstance().discardAndClose(mSnapshotsClient, snapshot);
                        }
                    }

                } catch (Exception ex) {

                }
            }
        }).start();
    }

    /**
     * Wraps handleException so every task failure in this class is reported the same way, each
     * with its own detail text.
     */
    private OnFailureListener createFailureListener(final String details) {
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                handleException(e, details);
            }
        };


    }

    /**
     * Requires init to have run, since mFirebaseAnalytics is assigned only there.
     */
    public void setAnalytics(String name) {
        mFirebaseAnalytics.setCurrentScreen(swipebrickking.mAct, name, null);


    }

    /**
     * Posts to the UI thread, so it can be called from task callbacks and from the snapshot worker
     * threads.
     */
    public static void doToastMessage(final String s) {

        swipebrickking.mAct.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(swipebrickking.mAct, s, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends code 117 in a 13-byte message, then shows a fixed error toast.
     */
    public void errorProc() {

        byte[] mMsg = new byte[13];
        mMsg[0] = 117;

        swipebrickking.doneGooPlayMessage(mMsg);


        showGameError();


    }

    /**
     * Unlike doToastMessage, this does not post to the UI thread, so the caller must already be on
     * it.
     */
    void showGameError() {
        Toast.makeText(swipebrickking.mAct,
                "An error occurred while starting the game. Please try again.",
                Toast.LENGTH_LONG
        ).show();
    }
}
