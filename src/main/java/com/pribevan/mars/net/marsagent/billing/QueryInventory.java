/*
 * Sends the app's package name and a Google RSA key to the server and reports the outcome through
 * GoogleIABPlugin.onInitResult. A failed status is reported together with a null list. A zero
 * status is reported together with the values of the reply's "list" object. JSON parsing errors
 * are reported with a fixed code.
 */
package com.pribevan.mars.net.marsagent.billing;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryInventory extends JsonNetTaskHandler {
    public QueryInventory(int errCode) {
        super(errCode);
        requestCommand = 67;
        replyCommand = 68;
    }

    @Override
    public String getRequestData() {
        // extraParams[0] is the RSA key text, forwarded unchanged.
        String rsaKey = this.extraParams[0];

        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("cmd", requestCommand);
            dataObj.put("session", LoginMgr.Instance().GetLoginSession());
            dataObj.put("action", 6);
            dataObj.put("packageName", MarsMain.Instance().GetContext().getPackageName());
            dataObj.put("googleRSAKey", rsaKey);
        }
        catch (JSONException ex) {
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }
        return getTransmitData(dataObj);
    }

    @Override
    public void onReply() {
        try {
            int statusCode = Integer.parseInt(replyContent.getString("status"));
            int result;
            if (statusCode != 0) {
                switch (statusCode) {
                    case 67022:
                        // Status 67022 also notifies the plugin of a key mismatch, before the
                        // general failure report below.
                        GoogleIABPlugin.getInstance().onRsaKeyMismatch();
                        break;
                }
                result = statusCode;
                GoogleIABPlugin.getInstance().onInitResult(result, null);
                return;
            }

            // Only the values of "list" are collected, in key-iteration order, and the keys are
            // dropped. An empty object yields an empty list, not null.
            JSONObject obj = replyContent.getJSONObject("list");
            Iterator<String> keys = obj.keys();
            ArrayList<String> pendingList = new ArrayList<String>();
            while (keys.hasNext()) {
                String key = keys.next();
                pendingList.add(obj.getString(key));
            }

            UjLog.LogInfo("start query all inventory");
            result = statusCode;
            // statusCode is 0 here, so success is reported as 0 together with the list.
            GoogleIABPlugin.getInstance().onInitResult(result, pendingList);

        }
        catch (JSONException ex) {
            UjLog.LogErr(getClass().getSimpleName(), ex);
            // A missing status, list or entry ends up here and is reported with code 67021 and no
            // list.
            GoogleIABPlugin.getInstance().onInitResult(67021, null);
        }
    }

    /**
     * Transport failures make no onInitResult call.
     */
    @Override
    public void onRequestFailure(String reply) {
    }

    @Override
    public void onErrorResponse(String errMsg, int errCode) {
    }
}
