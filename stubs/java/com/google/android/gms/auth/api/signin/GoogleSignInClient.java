// Stand-in for Google Play services' sign-in client: see GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /**
     * Fails unless a sign-in happened in this process, while the real call can also restore an
     * earlier sign-in without showing a screen.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        synchronized (GoogleSignIn.class) {
            if (GoogleSignIn.sLastAccount == null) {
                return Task.forException(new ApiException(GoogleSignIn.SIGN_IN_REQUIRED));
            }
            return Task.forResult(GoogleSignIn.sLastAccount);
        }
    }

    public Task<Void> signOut() {
        synchronized (GoogleSignIn.class) {
            GoogleSignIn.sLastAccount = null;
        }
        return Task.forResult(null);
    }
}
