// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth, removed from the build):
// the sign-in intent leads nowhere; its result is whatever a test returns to the caller.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
