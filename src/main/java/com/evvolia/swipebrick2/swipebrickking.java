/*
 * Connects the game's native library to Android and Play Games. It loads libgame, then builds a
 * main-looper Handler and a googlePlayServiceHelper. Commands come in as Messages whose what code
 * picks a helper call, a clipboard copy, a toast or a store page, so they all run on the UI thread
 * in the order they were posted. Real-time messages from the opponent go the other way: their
 * first byte picks a receive method on the helper. Lifecycle events and activity results are
 * passed on to the helper, and the static native done… methods are how results reach the engine.
 */
package com.evvolia.swipebrick2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;

// The game's activity: it joins the native engine (libgame) to Android and to Play Games services.
public class swipebrickking extends Activity {

    private static final String TAG = "swipebrickking";

    /**
     * Static handle on the running instance; onCreate sets it, and each new launch replaces it.
     */
    public static swipebrickking mAct;
    /**
     * Command 53 copies this value to the clipboard under the label UUID.
     */
    public static String mStrUUID;

    public Handler mHandler;
    public googlePlayServiceHelper mGooglePlayHelper;

    public String mstrPid;
    public String mStrToast;
    /**
     * SIM country code from TelephonyManager, read once in onCreate.
     */
    public String strCountry;
    public String[] mStrSaveGameIndex = new String[4];
    public String[] mStrSaveGamePath = new String[4];
    public byte[] mJniMsg = new byte[13];

    /**
     * Created on the first show and reused afterwards, so showing and dismissing can repeat
     * without piling up dialogs.
     */
    private ProgressDialog mWaitDialog;

    static {
        // Runs when the class is initialized, before any native method can be called; if the
        // library cannot be loaded, class loading fails.
        System.loadLibrary("game");
    }

    // Implemented by the engine's library.
    public static native void doneGooPlayMessage(byte[] msg);

    public static native void doneAchievementList(String list);

    public static native void doneGooPlayEnemyName(String name);

    public static native void doneGooPlayEnemyNation(String nation);

    public static native void doneEnemyBlockPos(String pos);

    public static native void doneIntMessage(int command, int pos, int combo, int score);

    public static void my_debug(String msg) {
        Log.d(TAG, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the static handle already points at this instance while
        // the rest of creation runs.
        mAct = this;
        super.onCreate(savedInstanceState);

        strCountry = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSimCountryIso();

        // Bound to the main looper, so every command runs on the UI thread one at a time, in
        // posting order, whatever thread posted it.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleJniMessage(msg);
            }
        };

        mGooglePlayHelper = new googlePlayServiceHelper();
        // The static init runs before the sign-in client is set on the new helper instance.
        googlePlayServiceHelper.init(false);
        mGooglePlayHelper.mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
    }

    // The messages that NetworkJNI queues for the engine.
    private void handleJniMessage(Message msg) {
        // A code with no case below is logged and otherwise ignored.
        my_debug("handleMessage " + msg.what);
        switch (msg.what) {
            case 40:
                mGooglePlayHelper.startSignInIntent();
                break;
            case 41:
                mGooglePlayHelper.signOut();
                break;
            case 42:
                mGooglePlayHelper.saveToSnapshot(msg.arg1);
                break;
            case 43:
                mGooglePlayHelper.loadFromSnapshot(msg.arg1);
                break;
            case 44:
                mGooglePlayHelper.showLeaderboard();
                break;
            case 45:
                // arg1 indexes leaderboard_ids and arg2 is the score, so (45, 1, 500) submits 500
                // to the second id; an index outside the array throws here on the UI thread.
                mGooglePlayHelper.submitLeaderboard(getResources().getStringArray(R.array.leaderboard_ids)[msg.arg1], msg.arg2);
                break;
            case 46:
                mGooglePlayHelper.showAchievement();
                break;
            case 47:
                mGooglePlayHelper.unlockAchievement(getResources().getStringArray(R.array.achievement_ids)[msg.arg1]);
                break;
            case 48:
                // Same indexing into achievement_ids as command 47; arg2 is the step count to add.
                mGooglePlayHelper.incrementAchievement(getResources().getStringArray(R.array.achievement_ids)[msg.arg1], msg.arg2);
                break;
            case 53:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("UUID", mStrUUID));
                break;
            case 60:
                mGooglePlayHelper.setInvitefriendView();
                break;
            case 61:
                mGooglePlayHelper.setInvitationView();
                break;
            case 62:
                mGooglePlayHelper.startQuickGame();
                break;
            case 63:
                mGooglePlayHelper.leaveRoom();
                break;
            case 66:
                mGooglePlayHelper.sendNationCode();
                break;
            case 84:
                openStorePage(getPackageName());
                break;
            case 93:
                googlePlayServiceHelper.doToastMessage((String) msg.obj);
                break;
            case 103:
                openStorePage(mstrPid);
                break;
            case 120:
                // The engine's text gets a leading 120 so the receiver can route it. For example,
                // "3,4" becomes [120, 51, 44, 52]; getBytes uses the platform's default charset.
                byte[] pos = ((String) msg.obj).getBytes();
                byte[] blockPos = new byte[pos.length + 1];
                blockPos[0] = 120;
                System.arraycopy(pos, 0, blockPos, 1, pos.length);
                mGooglePlayHelper.broadcastMessage(blockPos);
                break;
        }
    }

    private void openStorePage(String packageName) {
        // Command 84 opens the store page for the game's own package, and 103 opens it for
        // mstrPid.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    public void onRealTimeMessageReceived(RealTimeMessage message) {
        byte[] data = message.getMessageData();
        // Copies at most mRecvMsg.length bytes. Longer data is cut off, and shorter data leaves
        // the old bytes beyond its length in place.
        System.arraycopy(data, 0, mGooglePlayHelper.mRecvMsg, 0, Math.min(data.length, mGooglePlayHelper.mRecvMsg.length));
        // The first byte routes the message, so first bytes 66 and 120 are taken; an int message
        // must start with some other command byte.
        switch (data[0]) {
            case 66:
                mGooglePlayHelper.receiveNationCode();
                break;
            case 120:
                // receiveBlockPos is given the whole array, including the leading 120.
                mGooglePlayHelper.receiveBlockPos(data);
                break;
            default:
                mGooglePlayHelper.ReceiveIntMessage(data);
                break;
        }
    }

    public void showWaitDialog() {
        if (mWaitDialog == null) {
            mWaitDialog = new ProgressDialog(this);
            // Not cancelable, so only dismissWaitDialog closes it.
            mWaitDialog.setCancelable(false);
        }
        mWaitDialog.show();
    }

    public void dismissWaitDialog() {
        if (mWaitDialog != null) {
            // Does nothing if the dialog was never shown.
            mWaitDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper is resumed after the activity itself.
        mGooglePlayHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGooglePlayHelper.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper returns true for results it handled; any other result goes to the default
        // handling.
        if (!mGooglePlayHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
