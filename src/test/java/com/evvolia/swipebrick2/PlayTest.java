/*
 * Shared base for the Robolectric tests. Before each test it signs out, clears the recorded engine
 * calls and launches the activity. Its helpers then play the user's part: running the main looper,
 * taking the next started screen and answering it, signing in, and polling for calls made from
 * helper threads.
 */
package com.evvolia.swipebrick2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evvolia.engine.ShadowEngine;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

// Launches the activity as Android does, with no one signed in, and plays the host's part:
// the screens that the activity starts are answered here.
@RunWith(RobolectricTestRunner.class)
public abstract class PlayTest {

    /**
     * Static, so the count keeps rising across tests in the same run and every name stays
     * distinct.
     */
    private static int sPlayers;

    protected swipebrickking act;
    /**
     * The same list as ShadowEngine.calls: launch clears it, and tests may clear it again in the
     * middle.
     */
    protected final List<String> engine = ShadowEngine.calls;

    @Before
    public void launch() {
        // Clears any account a previous test signed in, so every launch starts with no one signed
        // in.
        GoogleSignIn.getClient(null, null).signOut();
        ShadowEngine.calls.clear();
        act = Robolectric.buildActivity(swipebrickking.class).setup().get();
        idle();
    }

    // A player that no other test has used.
    protected static String newPlayer(String name) {
        // newPlayer("ann") gives "ann1" the first time and "ann2" the next.
        return name + (++sPlayers);
    }

    protected static Intent account(String name) {
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The newest screen started for a result; it must have this request code.
    protected Intent screen(int requestCode) {
        // Removes the screen from the queue; if no screen was started, this throws on
        // started.requestCode.
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    protected void answer(Intent screen, int resultCode, Intent data) {
        // Delivers the result to the activity's onActivityResult, then idle runs whatever the
        // handler was sent as a result.
        shadowOf(act).receiveResult(screen, resultCode, data);
        idle();
    }

    protected String signIn(String name) {
        // Code 40 makes the handler start the sign-in screen.
        NetworkJNI.doJniMessage(40, 0, 0);
        idle();
        answer(screen(googlePlayServiceHelper.RC_SIGN_IN), Activity.RESULT_OK, account(name));
        return name;
    }

    // Waits for a call that a thread of the helper makes.
    protected void waitFor(String call) throws InterruptedException {
        // Polls every 50 ms, for at most 100 rounds or about 5 seconds, then fails with the full
        // call list.
        for (int i = 0; i < 100 && !engine.contains(call); i++) {
            Thread.sleep(50);
        }
        assertTrue(call + " in " + engine, engine.contains(call));
    }
}
