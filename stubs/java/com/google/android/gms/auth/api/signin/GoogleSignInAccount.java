// Stand-in for Google Play services' signed-in account: the account's name, which is also its player id.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String mName;

    GoogleSignInAccount(String name) {
        mName = name;
    }

    public String getDisplayName() {
        return mName;
    }
}
