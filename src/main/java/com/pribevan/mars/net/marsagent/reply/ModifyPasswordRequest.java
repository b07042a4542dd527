/*
 * Changes the player password for the current LoginMgr session, sending the new password and its
 * confirmation. On status 0 it stores the new password version, clears the one-click password and
 * notifies the host with the status and any returned password. With the login UI open, it then
 * opens frame 111 or frame 110 depending on LoginMgr.ShowSuccessFrame. Any other status goes to
 * ServerErrorHandler.
 */
package com.pribevan.mars.net.marsagent.reply;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServerErrorHandler;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.FrameManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密碼網路請求
 */
public class ModifyPasswordRequest extends JsonNetTaskHandler {

    public ModifyPasswordRequest(int taskCode) {
        super(taskCode);
        requestCommand = NetworkDefine.MODIFYPLAYERIDPASSWORD;
        replyCommand = NetworkDefine.MODIFYPLAYERIDPASSWORD_REPLY;
    }

    @Override
    public String getRequestData() {
        String password = extraParams[0];
        String confirmPassword = extraParams[1];

        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("cmd", requestCommand);
            jsonReq.put("session", LoginMgr.Instance().GetLoginSession());
            jsonReq.put("password", password);
            jsonReq.put("confirmPassword", confirmPassword);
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
            // A non-numeric status raises NumberFormatException, which the JSONException catch
            // does not handle.
            int status = Integer.parseInt(replyContent.getString("status"));
            if (status == 0) {

                // The toast appears only when the reply includes a "password" key; the rest of the
                // success path runs either way.
                if (replyContent.has("password")) {
                    UjLog.LogInfo("new Password : ***");
                    UjTools.SafeToast(UjTools.GetStringResource("PasswordModifySuccess"));
                }
                // The null-fallback check guards the getString calls, which would throw on a
                // missing key. The version is written to both the current and the Sys copy.
                if (replyContent.optString("pwd_version", null) != null) {
                    LoginMgr.Instance().SetPasswordVersion(replyContent.getString("pwd_version"));
                    LoginMgr.Instance().SetSysPasswordVersion(replyContent.getString("pwd_version"));
                }

                // 修改密碼成功後：將OnClickPassword重置
                LoginMgr.Instance().SetOnClickPassword("");

                //傳送修改密碼成功消息到主線SDK
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_MODIFY_SUCCESS, new String[]{Integer.toString(status), replyContent.optString("password")});

                // 如果有介面開啟
                if (LoginMgr.Instance().IsLoginUI()) {

                    //不顯示[密碼修改成功界面],直接返回進入[會員中心]
                    if (!LoginMgr.ShowSuccessFrame) {

                        //開啟[會員界面]
                        FrameManager.getInstance().openFrame(111);

                    } else {
                        // 開啟顯示修改成功界面
                        LoginMgr.DoScreenshot = true;
                        // optString without a fallback returns an empty string when "password" is
                        // absent, so frame 110, like the host message, receives "" rather than
                        // null.
                        FrameManager.getInstance().openFrameWith(110, new Object[]{replyContent.optString("password")});
                    }
                }
            } else {
                ServerErrorHandler.handleStatus(replyContent);
            }

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }
}
