/*
 * Receives the result of ScoreCommentDialog's feedback post; both handlers do nothing, and the
 * dialog argument is not kept.
 */
package app.ui.vision;

import app.net.ResponseCallback;

import okhttp3.Response;

public class CommentSubmitCallback implements ResponseCallback {

    public CommentSubmitCallback(ScoreCommentDialog dialog) {
    }

    @Override
    public void onResponse(Response response) {

    }

    @Override
    public void onFailure() {

    }
}
