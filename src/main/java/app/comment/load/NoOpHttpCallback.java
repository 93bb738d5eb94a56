/*
 * A ResponseCallback that ignores both failures and responses.
 */
package app.comment.load;

import app.net.ResponseCallback;

import okhttp3.Response;

public final class NoOpHttpCallback implements ResponseCallback {
    @Override
    public void onFailure() {

    }

    @Override
    public void onResponse(Response httpResponse) {

    }
}
