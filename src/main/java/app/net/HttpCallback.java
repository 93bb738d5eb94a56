/*
 * OkHttp Callback adapter. OkHttp calls onResponse on its own background thread for every HTTP
 * status, error codes included, and the response reaches ResponseCallback unchanged, so the
 * receiver checks the status and closes the body.
 */
package app.net;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

/**
 * Forwards the response to a ResponseCallback and ignores failures
 */
public final class HttpCallback implements Callback {
    public final ResponseCallback responseCallback;

    public HttpCallback(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (responseCallback != null) {
            responseCallback.onResponse(response);
        }
    }
}
