/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn (Google
 * sign-in is a host these machines lack). The result of a sign-in screen is the account a test has set
 * with setSignInAccount (the stand-in's own member); without one, sign-in fails with SIGN_IN_FAILED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private static GoogleSignInAccount signInAccount;
    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    /** The account that the next sign-in answers with; null makes sign-in fail. */
    public static synchronized void setSignInAccount(GoogleSignInAccount account) {
        signInAccount = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (signInAccount == null) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_FAILED, "Sign-in failed"));
        }
        lastSignedInAccount = signInAccount;
        return Tasks.forResult(signInAccount);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    static synchronized void signOut() {
        lastSignedInAccount = null;
    }
}
