/*
 * Changes a mobile-mail account's password under the current LoginMgr session. On success it tells
 * the user and, if the login UI is open, shows a confirm-only dialog that clears login data and
 * returns to frame 102. getRequestData reads four extra parameters: a device id, the account, the
 * old password and the new password. handleReply sends a nonzero status to ServerErrorHandler and
 * returns. Otherwise every code goes to MailErrorHandler, and only the success code continues.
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

public class MailModifyPasswordRequest extends JsonNetTaskHandler {
    private String mailAccount = "";

    public MailModifyPasswordRequest(int taskCode) {
        super(taskCode);
        requestCommand = NetworkDefine.MODIFYMOBILEMAILACCOUNTPASSWORD;
        replyCommand = NetworkDefine.MODIFYMOBILEMAILACCOUNTPASSWORD_REPLY;

    }

    @Override
    public String getRequestData() {
        String deviceId = extraParams[0]; // 未使用
        mailAccount = extraParams[1];
        String str_oldPassword = extraParams[2];
        String str_newPassword = extraParams[3];
        UjLog.LogInfo("UJAccount : " + mailAccount);
        UjLog.LogInfo("UJPassword : ***");
        UjLog.LogInfo("UJNewPassword : ***");

        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("cmd", requestCommand);
            // The session is taken from LoginMgr rather than from the extra parameters, so an
            // earlier login must have stored it.
            jsonReq.put("session", LoginMgr.Instance().GetLoginSession());
            jsonReq.put("mobilemailaccount", mailAccount);
            jsonReq.put("mobilemailpassword", str_oldPassword);
            jsonReq.put("newmobilemailpassword", str_newPassword);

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
        String code = "";
        String status;
        try {
            status = replyContent.getString("status");
            // This early return also skips the reply-code log at the end of the method.
            if (Integer.parseInt(status) != 0) {
                ServerErrorHandler.handleStatus(replyContent);
                return;
            }
            code = replyContent.getString("code");
            MailErrorHandler.handleMailResult(MobileMailPlatform.MODIFY_PASSWORD, code);
            if (code.equals(MailResultCode.SUCCESS)) {
                UjLog.LogInfo(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));
                UjTools.SafeToast(UjTools.GetStringResource("MailAPI_PasswordModifySuccess"));
                if (LoginMgr.Instance().IsLoginUI()) {

                    UjAlertDialog.Event event = new UjAlertDialog.Event() {
                        @Override
                        public void OnConfirm() {
                            //保存舊資料
                            String str_oldMobileMailAccount = LoginMgr.Instance().GetMobileMailAccount();
                            //通行證密碼修改成功.要切換回登入介面選擇平台.
                            LoginMgr.Instance().ClearMarsInfoForLogin();
                            //清空所有停留的界面.
                            FrameManager.getInstance().clearBackStack();
                            //開啟選擇平台界面
                            FrameManager.getInstance().openFrameWith(102, new Object[]{str_oldMobileMailAccount});
                        }

                        @Override
                        public void OnCancel() {

                        }
                    };

                    // ConfirmOnly makes OnConfirm the path that performs the relogin steps.
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("mailmodifiedrelogin"), event, UjAlertDialog.Type.ConfirmOnly);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String replyMsg = "";
        // This log runs after success, after a non-success code, or after a JSONException. If the
        // exception came before the code was read, code is still the empty string.
        UjLog.LogInfo("API Reply Code : " + code);
        UjLog.LogInfo("API Reply msg : " + replyMsg);
    }
}
