/*
 * Asks the server to send a new verification code and updates TelephoneVerifyStore from the reply.
 * It uses the same pass-action command as VerifyUnbindCodeRequest; the two are told apart by
 * action 1 here and action 2 there.
 */
package com.pribevan.mars.net.marsagent.telephonebind;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.telephone.TelephoneVerifyStore;

import org.json.JSONException;
import org.json.JSONObject;

public class ResendVerifyCodeRequest extends JsonNetTaskHandler {

    public ResendVerifyCodeRequest(int httpMethod) {
        super(httpMethod);
        requestCommand = NetworkDefine.RequestTelephonePassAction;
        replyCommand = NetworkDefine.RequestTelephonePassAction_reply;
    }

    @Override
    public String getRequestData() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmd", requestCommand);
            jsonObj.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObj.put("action", 1);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return getTransmitData(jsonObj);
    }

    @Override
    public void onReply() {
        try {
            int status = Integer.parseInt(replyContent.getString("status"));
            // On a non-zero status, the raw code is passed to notifySendCodeResult, and the
            // cooldown and the status report are skipped.
            if (status != 0) {
                TelephoneVerifyStore.getInstance().notifySendCodeResult(status);
                return;
            }
            int verifyCodeExpiryTime = Integer.parseInt(replyContent.getString("verifyCodeExpiryTime"));
            // The code cooldown restarts from the server's expiry time before the status is
            // reported. The listener is told last, with status 0, so it reads the new cooldown.
            TelephoneVerifyStore.getInstance().startCodeCooldown(verifyCodeExpiryTime);
            TelephoneVerifyStore.getInstance().reportStatus();
            TelephoneVerifyStore.getInstance().notifySendCodeResult(status);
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
