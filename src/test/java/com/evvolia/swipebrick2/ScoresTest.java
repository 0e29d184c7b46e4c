/*
 * Checks achievements, leaderboards and the Play screens that show them, using the handler codes
 * 41 and 44 to 48. Results are read back from the engine calls and from what the Play services
 * log.
 */
package com.evvolia.swipebrick2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

public class ScoresTest extends PlayTest {

    @Test
    public void achievementsReachTheListAtNextSignIn() {
        String player = signIn(newPlayer("ann"));
        // Code 47 unlocks achievement_ids[0], and code 48 adds 5 steps to achievement_ids[1].
        NetworkJNI.doJniMessage(47, 0, 0);
        NetworkJNI.doJniMessage(48, 1, 5);
        NetworkJNI.doJniMessage(41, 0, 0);
        idle();
        signIn(player);
        // The engine gets the achievement list only at sign-in, which is why the player signs out
        // and back in first.
        assertEquals("doneAchievementList 0|1", engine.get(engine.size() - 1));
    }

    @Test
    public void bestScoreIsKept() {
        String player = signIn(newPlayer("ann"));
        NetworkJNI.doJniMessage(45, 1, 500);
        // The second, lower score is also submitted, but the logged best for leaderboard index 1
        // stays 500.
        NetworkJNI.doJniMessage(45, 1, 300);
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LeaderboardsClient");
        assertEquals("best score of leaderboard_placeholder_1/" + player + ": 500", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void playScreensAskingToReconnectSignOut() {
        signIn(newPlayer("ann"));
        NetworkJNI.doJniMessage(44, 0, 0);
        NetworkJNI.doJniMessage(46, 0, 0);
        idle();
        // The leaderboard and achievement screens share RC_UNUSED. The first one is taken off the
        // queue unanswered, and the second is answered.
        screen(googlePlayServiceHelper.RC_UNUSED);
        // RESULT_RECONNECT_REQUIRED from a Play screen signs the player out and tells the engine
        // an empty message.
        answer(screen(googlePlayServiceHelper.RC_UNUSED), GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertEquals("doneGooPlayMessage []", engine.get(engine.size() - 1));
        assertFalse(act.mGooglePlayHelper.isSignedIn());
    }
}
