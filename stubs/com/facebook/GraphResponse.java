// Stand-in for the Facebook SDK's GraphResponse (the SDK is not to be had here): the JSON answer or the error.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphResponse {
    private final String rawResponse;
    private final FacebookRequestError error;

    GraphResponse(String rawResponse, FacebookRequestError error) {
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        try {
            return rawResponse == null ? null : new JSONObject(rawResponse);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
