/*
 * Stand-in for the Google sign-in client (a sign-in service; no network). Its sign-in intent is
 * for an activity of GoogleSignIn.ACTION_SIGN_IN; signing out has nothing to clear, as the
 * stand-in keeps no account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public void signOut() {
    }
}
