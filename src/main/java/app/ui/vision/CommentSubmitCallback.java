package app.ui.vision;

import app.net.ResponseCallback;

import j.M;

/**
 * Response handler for the feedback request; both the result and any failure are ignored.
 */
public class CommentSubmitCallback implements ResponseCallback {

    public CommentSubmitCallback(ScoreCommentDialog dialog) {
    }

    @Override
    public void onResponse(M response) {

    }

    @Override
    public void onFailure() {

    }
}
