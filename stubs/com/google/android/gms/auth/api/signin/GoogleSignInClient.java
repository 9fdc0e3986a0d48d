package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Play Games sign-in client (see GoogleSignIn): silent sign-in succeeds for the
 * remembered account and otherwise fails with SIGN_IN_REQUIRED.
 */
public class GoogleSignInClient {
    /**
     * The extra of the sign-in screen's result that holds the account.
     */
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.result(GoogleSignIn.lastAccount);
    }
}
