/*
 * Follows sign-in from launch onward: a launch with no account, sign-in through the screen,
 * sign-out with code 41, a cancelled sign-in and a silent sign-in on relaunch. It checks the exact
 * calls the engine receives and the helper's signed-in flags.
 */
package com.evvolia.swipebrick2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class SignInTest extends PlayTest {

    @Test
    public void launchWithNoPlayerSignsOut() {
        // With no account at launch, the engine's only call is an empty message.
        assertEquals(Arrays.asList("doneGooPlayMessage []"), engine);
        assertFalse(act.mGooglePlayHelper.isSignedIn());
    }

    @Test
    public void signInThroughScreenThenSignOut() {
        signIn(newPlayer("ann"));
        // The first empty message comes from launch; sign-in adds another, and then an achievement
        // list that is still empty.
        assertEquals(Arrays.asList("doneGooPlayMessage []", "doneGooPlayMessage []", "doneAchievementList "), engine);
        assertTrue(act.mGooglePlayHelper.m_bConnected);

        engine.clear();
        NetworkJNI.doJniMessage(41, 0, 0);
        idle();
        assertEquals(Arrays.asList("doneGooPlayMessage []"), engine);
        assertFalse(act.mGooglePlayHelper.isSignedIn());
    }

    @Test
    public void cancelledSignInShowsError() {
        NetworkJNI.doJniMessage(40, 0, 0);
        idle();
        answer(screen(googlePlayServiceHelper.RC_SIGN_IN), Activity.RESULT_CANCELED, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A cancelled sign-in screen shows an alert with the signin_other_error string and leaves
        // the player disconnected.
        assertEquals(act.getString(R.string.signin_other_error), Shadows.shadowOf(dialog).getMessage().toString());
        assertFalse(act.mGooglePlayHelper.m_bConnected);
    }

    @Test
    public void relaunchSignsInSilently() {
        signIn(newPlayer("ann"));
        engine.clear();
        // A second launch signs in the remembered account without starting any screen, so only an
        // empty message and the empty achievement list follow.
        swipebrickking again = Robolectric.buildActivity(swipebrickking.class).setup().get();
        idle();
        assertEquals(Arrays.asList("doneGooPlayMessage []", "doneAchievementList "), engine);
        assertTrue(again.mGooglePlayHelper.m_bConnected);
    }
}
