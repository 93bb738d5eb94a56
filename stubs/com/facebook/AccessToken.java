// Stand-in for the Facebook SDK's AccessToken (facebook-core, removed from the build): the token of
// a test-supplied account, carrying the profile that Graph /me answers with.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    final JSONObject me;

    /** Stand-in only: a token for the account whose /me profile is given. */
    public AccessToken(JSONObject me) {
        this.me = me;
    }
}
