/*
 * Asks the server for the session's telephone-bind state and copies it into the shared
 * TelephoneVerifyStore. The request carries only the command and the session. The reply's six
 * numeric fields, each sent as a string, are parsed first and then written to the store.
 * reportStatus runs last so it sees every updated value. No status field is checked in this reply.
 */
package com.pribevan.mars.net.marsagent.telephonebind;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.telephone.TelephoneVerifyStore;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryBindStatusRequest extends JsonNetTaskHandler {

    public QueryBindStatusRequest(int httpMethod) {
        super(httpMethod);
        requestCommand = NetworkDefine.RequestTelephoneVerifyStatus;
        replyCommand = NetworkDefine.RequestTelephoneVerifyStatus_reply;
    }

    @Override
    public String getRequestData() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmd", requestCommand);
            jsonObj.put("session", LoginMgr.Instance().GetLoginSession());
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return getTransmitData(jsonObj);
    }

    @Override
    public void onReply() {
        try {
            // Every field is a numeric string. A missing key throws JSONException before the store
            // is touched, while a non-numeric value makes Integer.parseInt throw
            // NumberFormatException, which this catch does not cover.
            int bind = Integer.parseInt(replyContent.getString("bind"));
            int bindFailCount = Integer.parseInt(replyContent.getString("bindFailCount"));
            int bindFailTime = Integer.parseInt(replyContent.getString("bindFailTime"));
            int bindFailHistory = Integer.parseInt(replyContent.getString("bindFailHistory"));
            int verifyCodeExpiryTime = Integer.parseInt(replyContent.getString("verifyCodeExpiryTime"));
            int passTime = Integer.parseInt(replyContent.getString("passTime"));
            // Only 1 counts as bound; 0 or any other value sets the status to false.
            if (bind == 1) {
                TelephoneVerifyStore.getInstance().setBindStatus(true);
            } else {
                TelephoneVerifyStore.getInstance().setBindStatus(false);
            }
            // The fail count feeds the send count, the fail time feeds the resend cooldown, and
            // the fail history feeds the verified count.
            TelephoneVerifyStore.getInstance().setSendCount(bindFailCount);
            TelephoneVerifyStore.getInstance().startResendCooldown(bindFailTime);
            TelephoneVerifyStore.getInstance().startCodeCooldown(verifyCodeExpiryTime);
            TelephoneVerifyStore.getInstance().startBindCooldown(passTime);
            TelephoneVerifyStore.getInstance().setVerifiedCount(bindFailHistory);
            TelephoneVerifyStore.getInstance().reportStatus();
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onRequestFailure(String returnData) {
    }

    @Override
    public void onErrorResponse(String message, int code) {
    }
}
