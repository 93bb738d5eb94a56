// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth, removed from the build): a sign-in
// result answers "cancelled" (status 12501, SIGN_IN_CANCELLED) unless a test supplied an account first.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private static GoogleSignInAccount supplied;

    /** Stand-in only: the next sign-in result answers with this account (a test calls it). */
    public static void supplyAccount(GoogleSignInAccount account) {
        supplied = account;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * The intent is ignored; a supplied account serves one result only.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = supplied;
        supplied = null;
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(12501, "cancelled")));
        }
        return Tasks.forResult(account);
    }
}
