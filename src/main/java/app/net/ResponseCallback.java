package app.net;

import okhttp3.Response;

/**
 * The failure callback carries no exception details.
 */
public interface ResponseCallback {
    /**
     * Notify a response was received
     */
    public void onResponse(Response response);

    /**
     * Notify response is failure
     */
    public void onFailure();
}
