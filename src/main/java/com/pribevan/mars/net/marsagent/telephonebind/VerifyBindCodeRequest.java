/*
 * Submits the verification code for a telephone bind and, on success, marks the session as bound
 * in TelephoneVerifyStore. The code comes from extraParams[0]. It is sent with action 2 on the
 * bind-action command, which StartTelephoneBindRequest uses with action 1.
 */
package com.pribevan.mars.net.marsagent.telephonebind;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.telephone.TelephoneVerifyStore;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyBindCodeRequest extends JsonNetTaskHandler {

    public VerifyBindCodeRequest(int httpMethod) {
        super(httpMethod);
        requestCommand = NetworkDefine.RequestTelephoneBindAction;
        replyCommand = NetworkDefine.RequestTelephoneBindAction_reply;
    }

    @Override
    public String getRequestData() {
        String verifyCode = extraParams[0];
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmd", requestCommand);
            jsonObj.put("session", LoginMgr.Instance().GetLoginSession());
            jsonObj.put("action", 2);
            jsonObj.put("verifyCode", verifyCode);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return getTransmitData(jsonObj);
    }

    @Override
    public void onReply() {
        try {
            int status = Integer.parseInt(replyContent.getString("status"));
            // On failure only false is passed to notifyBindResult. The server's status value is
            // not passed on, and the store keeps its values.
            if (status != 0) {
                TelephoneVerifyStore.getInstance().notifyBindResult(false);
                return;
            }
            else{
                int passTime = Integer.parseInt(replyContent.getString("passTime"));
                // On success, the bind cooldown is set from passTime, the session is marked bound,
                // 0 is passed as the code expiry, and the status is reported. Only then is the
                // listener notified with true.
                TelephoneVerifyStore.getInstance().startBindCooldown(passTime);
                TelephoneVerifyStore.getInstance().setBindStatus(true);
                TelephoneVerifyStore.getInstance().startCodeCooldown(0);
                TelephoneVerifyStore.getInstance().reportStatus();
                TelephoneVerifyStore.getInstance().notifyBindResult(true);
            }
        } catch (JSONException e) {
            // A missing field lands here, and in that case no bind result is sent to the listener.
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
