/*
 * OkHttp Callback adapter that hands every response, including non-2xx ones, to a
 * ResponseCallback. IOExceptions such as timeouts or unreachable hosts are logged and turned into
 * onFailure. Both methods run on OkHttp's background thread, so the receiver must switch to the
 * main thread before touching views.
 */
package app.net;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

/**
 * Forwards the response to a ResponseCallback and logs failures
 */
public final class LoggingHttpCallback implements Callback {
    public final ResponseCallback responseCallback;

    public LoggingHttpCallback(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d("vision_tag", "http get fail, msg = " + e.getMessage());
        if (responseCallback != null) {
            responseCallback.onFailure();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (responseCallback != null) {
            responseCallback.onResponse(response);
        }
    }
}
