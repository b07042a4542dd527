/*
 * Logs in with a mobile-mail account and password under a given session. On the mail API success
 * code it records the mail account in LoginMgr and hands the returned game account to
 * LoginMgr.RequestDispatcherSns. getRequestData takes three extra parameters and keeps the account
 * in a field, because handleReply stores the account that was sent rather than one from the reply.
 * A nonzero status goes to ServerErrorHandler, and every mail code is first passed to
 * MailErrorHandler.
 */
package com.pribevan.mars.net.marsagent.reply;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MailErrorHandler;
import com.pribevan.mars.net.marsagent.MailResultCode;
import com.pribevan.mars.net.marsagent.ServerErrorHandler;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.FrameManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MailLoginRequest extends JsonNetTaskHandler {
    private String mailAccount = "";
    private String mailPassword = "";
    /**
     * These hold the last reply code and game account; both stay empty strings until a reply sets
     * them.
     */
    String replyCode = "";
    String gameAccount = "";

    public MailLoginRequest(int taskCode) {
        super(taskCode);

        requestCommand = NetworkDefine.LOGINBYMOBILEMAILACCOUNT;
        replyCommand = NetworkDefine.LOGINBYMOBILEMAILACCOUNT_REPLY;
    }

    @Override
    public String getRequestData() {
        String str_session = extraParams[0];
        mailAccount = extraParams[1];
        mailPassword = extraParams[2];
        JSONObject jsonReq = new JSONObject();
        // Only the account name is logged; the password is masked.
        UjLog.LogInfo("MailAccount : " + mailAccount);
        UjLog.LogInfo("MailPassword : ***");


        try {
            jsonReq.put("cmd", requestCommand);
            jsonReq.put("session", str_session);
            jsonReq.put("mobilemailaccount", mailAccount);
            jsonReq.put("mobilemailpassword", mailPassword);

        } catch (JSONException e) {
            e.printStackTrace();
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
            String status = replyContent.getString("status");
            // A non-numeric status raises NumberFormatException, which the JSONException catch
            // does not handle.
            if (Integer.parseInt(status) == 0) {
                replyCode = replyContent.getString("code");
                UjLog.LogInfo("API Reply Code : " + replyCode);
                MailErrorHandler.handleMailResult(MobileMailPlatform.LOGIN, replyCode);
                if (replyCode.equals(MailResultCode.SUCCESS)) {
                    // "gameaccount" is required on success. If it is missing, getString throws and
                    // nothing is stored.
                    gameAccount = replyContent.getString("gameaccount");

                    //登入成功
                    UjLog.LogInfo("登入成功 UJ_id : " + gameAccount);
                    //保存账号信息
                    LoginMgr.Instance().SetMobileMailAccount(mailAccount);
                    LoginMgr.Instance().SetSysMobileMailAccount(mailAccount);

                    if (LoginMgr.Instance().IsLoginUI()) { // 界面有開啟的情況
                        // Frame message 0 is sent only while the login UI is open, and it is sent
                        // before the dispatcher call.
                        FrameManager.getInstance().sendFrameMessage(0, null);
                    }

                    // The game account and mail account are passed to request 19 as a single
                    // string joined by a comma.
                    LoginMgr.Instance().RequestDispatcherSns(19, gameAccount + "," + mailAccount);
                }
            } else {
                ServerErrorHandler.handleStatus(replyContent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
