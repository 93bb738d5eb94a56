// Stand-in for the Facebook SDK's GraphRequest (facebook-core, removed from the build): no Graph
// server; /me answers with the profile of the token's (test-supplied) account, else with no object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public final void setParameters(Bundle parameters) {
        // Parameters are stored but never read, so "fields" does not change the answer, unlike the
        // SDK.
        this.parameters = parameters;
    }

    private GraphResponse answer() {
        return new GraphResponse(accessToken == null ? null : accessToken.me);
    }

    /** Answers later on the main thread, as the SDK's async task does. */
    public final void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = answer();
            if (callback != null) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static List<GraphResponse> executeBatchAndWait(Collection<GraphRequest> requests) {
        List<GraphResponse> responses = new ArrayList<>();
        for (GraphRequest request : requests) {
            responses.add(request.answer());
        }
        return responses;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(org.json.JSONObject object, GraphResponse response);
    }
}
