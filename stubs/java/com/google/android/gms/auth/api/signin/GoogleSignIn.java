// Stand-in for Google Play services' sign-in, kept in this process's memory: the account that the
// sign-in screen's result names (extra AccountManager.KEY_ACCOUNT_NAME) becomes the last signed in.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    static final int SIGN_IN_REQUIRED = 4;
    static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount sLastAccount;

    /**
     * The activity and options are ignored here, while the real client is set up by the options
     * given, such as the scopes they request.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastAccount;
    }

    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) {
            return Task.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        sLastAccount = new GoogleSignInAccount(name);
        return Task.forResult(sLastAccount);
    }
}
