// Stand-in for Firebase Analytics, which no registry serves as a jar: it keeps and logs the current screen.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private String mScreenName;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    /**
     * Ignores the activity and the class override and only logs, while Firebase reports screen
     * views from all three.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        mScreenName = screenName;
        Log.i("FirebaseAnalytics", "current screen: " + mScreenName);
    }
}
