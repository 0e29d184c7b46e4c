/*
 * Runs a script of engine calls and player answers against the launched activity and prints what
 * follows each line. Every line goes through report, which runs the main looper, waits for helper
 * threads, runs the looper again, and then prints only what is new since the last report. Engine
 * calls are found by name among NetworkJNI's public methods and invoked with their arguments
 * converted from the line. Answers go to the newest screen that was started for a result.
 */
package com.evvolia.swipebrick2;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

// The start example, left out of the default test run: Android launches the activity, then each line
// of the file named by -Dcalls is the engine calling NetworkJNI ("doJniMessage 40 0 0"), or the player
// answering the newest screen ("signin NAME", "cancel"). After each line it prints what the engine was
// told (the engine's stand-in prints that), each screen started, the clipboard, each toast and dialog, and what
// the Play services stand-ins log.
@RunWith(RobolectricTestRunner.class)
public class Start {

    private swipebrickking act;
    /**
     * The newest screen started for a result; signin and cancel lines answer this one.
     */
    private Intent newestScreen;
    /**
     * toasts and logs count what has already been printed, so each report shows only new entries.
     */
    private int toasts;
    private int logs;
    /**
     * The last dialog and clipboard text printed, kept so that an unchanged state is not printed
     * again.
     */
    private String dialog = "";
    private String clipboard = "";

    @Test
    public void start() throws Exception {
        System.out.println("> launch");
        act = Robolectric.buildActivity(swipebrickking.class).setup().get();
        report();
        // Requires -Dcalls; without it, Paths.get is given null and the run fails before the first
        // line.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] words = line.trim().split("\\s+");
            // A blank line trims and splits to a single empty word, so it is skipped.
            if (words[0].isEmpty()) continue;
            System.out.println("> " + line.trim());
            if (words[0].equals("signin")) {
                Intent account = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, words[1]);
                // An answer goes to the newest screen even if it was already answered, so each
                // line answers whatever screen is newest at that point.
                shadowOf(act).receiveResult(newestScreen, Activity.RESULT_OK, account);
            } else if (words[0].equals("cancel")) {
                shadowOf(act).receiveResult(newestScreen, Activity.RESULT_CANCELED, null);
            } else {
                callNetworkJni(line.trim());
            }
            report();
        }
    }

    private static void callNetworkJni(String line) throws Exception {
        // Takes the first public method with the line's first word as its name and invokes it with
        // a null target, so only static methods can be called this way.
        for (Method method : NetworkJNI.class.getMethods()) {
            if (!method.getName().equals(line.split("\\s+")[0])) continue;
            Class<?>[] types = method.getParameterTypes();
            // The split limit keeps everything after the last separator in the final argument, so
            // "doMsgToast hello there" passes "hello there". Too few words throw an index error.
            String[] words = line.split("\\s+", types.length + 1);
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Parameters of type int are parsed from the line, and every other parameter is
                // passed as the word itself, so "doJniMessage 40 0 0" becomes (40, 0, 0).
                args[i] = types[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
            }
            method.invoke(null, args);
            return;
        }
        throw new IllegalArgumentException("NetworkJNI has no " + line);
    }

    private void report() throws InterruptedException {
        // The first idle runs the handler's work, and the second runs whatever helper threads
        // posted back to the looper during the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300); // the helper saves and loads on threads of its own
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(act).getNextStartedActivityForResult()) != null) {
            // A request code below zero marks a screen started without asking for a result, such
            // as a store page, so such screens are printed but never become the one that is
            // answered.
            if (started.requestCode < 0) {
                System.out.println("screen started: " + started.intent.getData());
            } else {
                newestScreen = started.intent;
                System.out.println("screen started: " + started.intent.getAction() + " (request code " + started.requestCode + ")");
            }
        }
        // The log index carries over between reports, and only INFO entries are printed.
        for (; logs < ShadowLog.getLogs().size(); logs++) {
            ShadowLog.LogItem log = ShadowLog.getLogs().get(logs);
            if (log.type == Log.INFO) System.out.println("Play services: " + log.msg); // the stand-ins' own log
        }
        ClipData clip = ((ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Printed only when the text changes, so copying the same text twice shows once.
        if (clip != null && !clip.getItemAt(0).getText().toString().equals(clipboard)) {
            clipboard = clip.getItemAt(0).getText().toString();
            System.out.println("clipboard: " + clipboard);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null) {
            CharSequence message = latest instanceof AlertDialog ? shadowOf((AlertDialog) latest).getMessage() : null;
            // A ProgressDialog is an AlertDialog too, but the wait dialog has no message set, so a
            // null message marks it.
            String now = (message == null ? "wait dialog" : "dialog \"" + message + "\"") + (latest.isShowing() ? " showing" : " dismissed");
            // Printed only when the dialog or its showing state differs from the last report.
            if (!now.equals(dialog)) System.out.println(dialog = now);
        }
    }
}
