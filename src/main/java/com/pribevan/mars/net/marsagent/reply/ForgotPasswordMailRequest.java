/*
 * Requests a password-reset mail for a mobile-mail account and acts on the mail API result code.
 * getRequestData reads two extra parameters: a session and the account name. handleReply acts only
 * when the reply's "reply" field equals this command's reply code. On status 0 it passes the
 * "code" value to MailErrorHandler. On the success code it also shows a toast and, if the login UI
 * is open, a confirm-only dialog. A nonzero status goes to ServerErrorHandler.
 */
package com.pribevan.mars.net.marsagent.reply;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MailErrorHandler;
import com.pribevan.mars.net.marsagent.MailResultCode;
import com.pribevan.mars.net.marsagent.ServerErrorHandler;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.FrameManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordMailRequest extends JsonNetTaskHandler {

    public ForgotPasswordMailRequest(int taskCode) {
        super(taskCode);
        requestCommand = NetworkDefine.FORGOTMOBILEMAILACCOUNT;
        replyCommand = NetworkDefine.FORGOTMOBILEMAILACCOUNT_REPLY;

    }

    @Override
    public String getRequestData() {
        String str_session = extraParams[0];
        String str_UJAccount = extraParams[1];
        JSONObject jsonReq = new JSONObject();
        try {
            // Uses the command constant directly; it is the same value the constructor assigns to
            // requestCommand.
            jsonReq.put("cmd", NetworkDefine.FORGOTMOBILEMAILACCOUNT);
            jsonReq.put("session", str_session);
            jsonReq.put("mobilemailaccount", str_UJAccount);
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
            // A reply carrying any other reply code passes through without any handling or
            // logging.
            if (replyContent.getInt("reply") == NetworkDefine.FORGOTMOBILEMAILACCOUNT_REPLY) {
                String status = replyContent.getString("status");
                if (Integer.parseInt(status) == 0) {
                    String code = replyContent.getString("code");
                    UjLog.LogInfo("API Reply Code : " + code);
                    // MailErrorHandler receives every code, success included, before the success
                    // branch below runs.
                    MailErrorHandler.handleMailResult(MobileMailPlatform.FORGOT_PASSWORD, code);
                    if (code.equals(MailResultCode.SUCCESS)) {
                        UjTools.SafeToast(UjTools.GetStringResource("mailsendtoast"));
                        if (LoginMgr.Instance().IsLoginUI()) {
                            //有開啟登入界面時, 提示返回登入頁面
                            UjAlertDialog.Event event = new UjAlertDialog.Event() {
                                @Override
                                public void OnConfirm() {
                                    // Confirming stores ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD in
                                    // LoginMgr. After the next successful login with the UI open,
                                    // runPostLoginAction in HashedAccountLoginRequest then asks
                                    // the user whether to change the password. Frame 102 is opened
                                    // right away.
                                    LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD);
                                    FrameManager.getInstance().openFrame(102);
                                }

                                @Override
                                public void OnCancel() {

                                }
                            };

                            // The dialog is created as ConfirmOnly, so OnConfirm is the callback
                            // this code relies on.
                            UjAlertDialog.Instance().Create(UjTools.GetStringResource("mailsendbackloginhint"), event, UjAlertDialog.Type.ConfirmOnly);
                        }
                    }
                } else {
                    //服務器有錯的時候會收到
                    ServerErrorHandler.handleStatus(replyContent);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
