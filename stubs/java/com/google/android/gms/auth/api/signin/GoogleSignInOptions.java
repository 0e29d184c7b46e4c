// Stand-in for Google Play services' sign-in options: only the games sign-in is asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    /**
     * Holds no scopes or settings here, unlike the real options.
     */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();
}
