// Stand-in for the Facebook SDK's GraphResponse (facebook-core, removed from the build).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public final JSONObject getJSONObject() {
        return json;
    }
}
