package app.comment.load;

import app.net.ResponseCallback;

import j.M;

/**
 * Response callback that ignores both success and failure.
 */
public final class NoOpHttpCallback implements ResponseCallback {
    @Override
    public void onFailure() {

    }

    @Override
    public void onResponse(M httpResponse) {

    }
}
