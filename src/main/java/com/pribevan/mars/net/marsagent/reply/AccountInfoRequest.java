/*
 * Sends a player id to the server and copies the account details from its reply into the shared
 * LoginMgr singleton. getRequestData reads extraParams[0], so the caller must supply at least one
 * extra parameter before the request is built. handleReply runs from onReply once replyContent
 * holds the parsed reply. A reply whose "reply" value equals the service-error code goes to
 * ServerErrorHandler and leaves LoginMgr unchanged.
 */
package com.pribevan.mars.net.marsagent.reply;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServerErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帳號資訊請求
 */

public class AccountInfoRequest extends JsonNetTaskHandler {

    /**
     * Holds the raw "reply" string from the last handled reply; it stays null until handleReply
     * runs.
     */
    String status = null;

    public AccountInfoRequest(int taskCode) {
        super(taskCode);
        requestCommand = NetworkDefine.REQUESTHASHEDACCOUNTIDBYPLAYERID;
        replyCommand = NetworkDefine.REQUESTHASHEDACCOUNTIDBYPLAYERID_REPLY;
    }

    @Override
    public String getRequestData() {
        // The player id is sent in the "session" field rather than under a key of its own.
        String playerId = extraParams[0];

        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("cmd", requestCommand);
            jsonReq.put("session", playerId);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return getTransmitData(jsonReq);
    }

    @Override
    public void onReply() {
        handleReply();
    }

    @Override
    public void onRequestFailure(String response) {
    }

    @Override
    public void onErrorResponse(String response, int errorCode) {
    }

    public void handleReply() {
        try {
            // 狀態碼56交由錯誤處理
            status = replyContent.getString("reply");
            // Integer.parseInt throws NumberFormatException on a non-numeric value, and the
            // JSONException catch below does not handle that.
            if (Integer.parseInt(status) == NetworkDefine.SERVICEERROR_REPLY) {
                ServerErrorHandler.handleReply(replyContent);
                return;
            }
            // Reply keys "0" to "3" are positional: "0" is the account id, "1" the player id, "2"
            // the new-account flag and "3" the device id. Each value is written to both the
            // current and the Sys copy. If a key is missing, getString throws, so setters before
            // it have already run and the later ones are skipped.
            LoginMgr.Instance().SetAccountID(replyContent.getString("0"));
            LoginMgr.Instance().SetPlayerID(replyContent.getString("1"));

            LoginMgr.Instance().SetIsNewAccount(replyContent.getString("2"));
            LoginMgr.Instance().SetDeviceID(replyContent.getString("3"));
            LoginMgr.Instance().SetSysAccount(replyContent.getString("0"));
            LoginMgr.Instance().SetSysPlayerID(replyContent.getString("1"));
            LoginMgr.Instance().SetSysDeviceID(replyContent.getString("3"));

            UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
            UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
            UjLog.LogInfo("Reply_DeviceID : " + LoginMgr.Instance().DeviceID());
            UjLog.LogInfo("Reply_IsNewAccount : " + LoginMgr.Instance().IsNewAccount());
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }
}
