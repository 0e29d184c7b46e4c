/*
 * Checks the calls that touch Android and not Play Games: toasts, copying to the clipboard, store
 * pages and the analytics screen name. Each test sends calls through NetworkJNI, then runs the
 * main looper so the handler carries them out.
 */
package com.evvolia.swipebrick2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class BridgeTest extends PlayTest {

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        // Throws if nothing has been copied yet, since getPrimaryClip is then null.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private String storePage() {
        return shadowOf(act).getNextStartedActivity().getData().toString();
    }

    @Test
    public void toastAndPlayerId() {
        NetworkJNI.doMsgToast("hi");
        NetworkJNI.doStringMessage(53, "player-1");
        idle();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertEquals("player-1", clipboard());
    }

    @Test
    public void storePages() {
        // A GameResult event whose StageSuccess is "4" opens the store page of the game's own
        // package. "3" opens nothing, and code 53 copies even text that is not JSON.
        NetworkJNI.doStringMessage(0, "{\"eventName\":\"GameResult\",\"StageSuccess\":\"4\"}");
        idle();
        assertEquals("market://details?id=com.evvolia.swipebrick2", storePage());

        NetworkJNI.doStringMessage(0, "{\"eventName\":\"GameResult\",\"StageSuccess\":\"3\"}");
        NetworkJNI.doStringMessage(53, "not json");
        idle();
        assertNull(shadowOf(act).getNextStartedActivity());
        assertEquals("not json", clipboard());

        // doGameCall opens the store page of the package it is given.
        NetworkJNI.doGameCall("some.package");
        idle();
        assertEquals("market://details?id=some.package", storePage());
    }

    @Test
    public void screenNameReachesAnalytics() {
        NetworkJNI.doAnalytics_ScreenName("Title");
        // Only the newest entry under the FirebaseAnalytics tag is checked.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        assertEquals("current screen: Title", logs.get(logs.size() - 1).msg);
    }
}
