// Stand-in for the Facebook SDK's GraphRequest (the SDK is not to be had here): answers GET me/friends,
// GET me/apprequests and DELETE /<request id> from the data registered on FacebookStandIn, for a valid token of
// the registered account; the callback runs later on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    /**
     * This stub ignores the parameters bundle, so no field or limit given there shapes the reply,
     * unlike the SDK, which sends them with the request.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * This stub sends nothing over the network and builds its answer on the main thread, unlike
     * the SDK, which runs the request in the background. It also returns nothing, where the SDK
     * returns a task.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                GraphResponse response;
                try {
                    response = execute();
                } catch (JSONException e) {
                    response = new GraphResponse(null, new FacebookRequestError(-1, e.getMessage()));
                }
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() throws JSONException {
        if (accessToken == null || accessToken.isExpired() || !accessToken.getUserId().equals(FacebookStandIn.accountId)) {
            return error(190, "Invalid OAuth access token.");
        }
        JSONObject me = new JSONObject().put("id", FacebookStandIn.accountId).put("name", FacebookStandIn.accountName);
        if (httpMethod == HttpMethod.GET && graphPath.equals("me/friends")) {
            if (!accessToken.getPermissions().contains("user_friends")) {
                return error(200, "Requires user_friends permission.");
            }
            JSONArray data = new JSONArray();
            for (Map.Entry<String, String> f : FacebookStandIn.friends.entrySet()) {
                data.put(new JSONObject().put("id", f.getKey()).put("name", f.getValue()));
            }
            return answer(new JSONObject().put("data", data)
                    .put("summary", new JSONObject().put("total_count", data.length())));
        }
        if (httpMethod == HttpMethod.GET && graphPath.equals("me/apprequests")) {
            JSONArray data = new JSONArray();
            for (Map.Entry<String, String[]> r : FacebookStandIn.gameRequests.entrySet()) {
                String[] v = r.getValue();
                data.put(new JSONObject().put("id", r.getKey()).put("to", me)
                        .put("from", new JSONObject().put("id", v[0]).put("name", v[1]))
                        .put("message", v[2]).put("created_time", v[3]));
            }
            return answer(new JSONObject().put("data", data));
        }
        if (httpMethod == HttpMethod.DELETE && !graphPath.contains("/")) {
            if (FacebookStandIn.gameRequests.remove(graphPath) == null) {
                return error(100, "Unsupported delete request: " + graphPath);
            }
            return answer(new JSONObject().put("success", true));
        }
        return error(100, "Unsupported " + httpMethod + " request: " + graphPath);
    }

    private static GraphResponse answer(JSONObject json) {
        return new GraphResponse(json.toString(), null);
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }
}
