// Stand-in for the Facebook SDK's GameRequestDialog (the SDK is not to be had here). No dialog: the account
// registered on FacebookStandIn sends the request to all its registered friends (recorded on
// FacebookStandIn.sentGameRequests() under a request id the stand-in makes; no account or no friend: the user
// cancels), and the result reaches the activity's onActivityResult, whose CallbackManager hands it to the callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandIn;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    private static final int REQUEST_CODE = 64208;
    private final Activity activity;

    public static class Result {
        private final String requestId;
        private final List<String> to;

        Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to;
        }

        @Override
        public String toString() {
            return "GameRequestDialog.Result{requestId=" + requestId + ", to=" + to + "}";
        }
    }

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        FacebookStandIn.register(callbackManager, REQUEST_CODE, new FacebookStandIn.ResultHandler() {
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new Result(data.getStringExtra("requestId"), data.getStringArrayListExtra("to")));
                }
            }
        });
    }

    public void show(GameRequestContent content) {
        ArrayList<String> to = FacebookStandIn.friendIds();
        if (!FacebookStandIn.hasAccount() || to.isEmpty()) {
            FacebookStandIn.deliver(activity, REQUEST_CODE, Activity.RESULT_CANCELED, null);
            return;
        }
        String requestId = FacebookStandIn.newId();
        Bundle request = new Bundle();
        request.putString("requestId", requestId);
        request.putString("title", content.getTitle());
        request.putString("message", content.getMessage());
        request.putString("filters", content.getFilters() == null ? null : content.getFilters().name());
        request.putStringArrayList("to", to);
        FacebookStandIn.sentGameRequests().add(request);
        FacebookStandIn.deliver(activity, REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("requestId", requestId).putStringArrayListExtra("to", to));
    }
}
