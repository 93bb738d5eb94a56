// Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth, removed from the build):
// a test builds one and hands it to GoogleSignIn.supplyAccount.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    /** Stand-in only: an account with no id token and no server auth code. */
    public GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        // Always null, unlike an SDK account signed in with requestIdToken.
        return null;
    }

    public String getServerAuthCode() {
        return null;
    }
}
