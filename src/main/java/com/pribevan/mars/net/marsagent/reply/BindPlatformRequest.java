/*
 * Asks the server to bind a platform to the current login session. On success it refreshes the
 * bound-platform list in LoginMgr and notifies the host through MarsMain. getRequestData expects
 * four extra parameters: device id, platform id, bind mode and login data. It joins them with
 * commas into one "data" string, so a value that contains a comma shifts the fields the server
 * sees. The session comes from LoginMgr, so a login must have stored it first. handleReply treats
 * status 0 as success and passes any other status to ServerErrorHandler.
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
 * 綁定指定平台請求
 */
public class BindPlatformRequest extends JsonNetTaskHandler {


    public BindPlatformRequest(int taskCode) {
        super(taskCode);
        requestCommand = NetworkDefine.REQUESTBINDPLATFORM;
        replyCommand = NetworkDefine.REQUESTBINDPLATFORM_REPLY;
    }

    @Override
    public String getRequestData() {
        String deviceId = extraParams[0];
        String platformId = extraParams[1];
        String bindMode = extraParams[2];
        String loginData = extraParams[3];

        JSONObject jsonReq = new JSONObject();


        try {
            jsonReq.put("cmd", requestCommand);
            jsonReq.put("session", LoginMgr.Instance().GetLoginSession()); // 當前登入Session
            // 綁定傳入參數
            jsonReq.put("data", deviceId + "," + platformId + ","
                    + bindMode + "," + loginData);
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
            // The status arrives as a string and is parsed here. A non-numeric value raises
            // NumberFormatException, which the JSONException catch does not cover.
            int status = Integer.parseInt(replyContent.getString("status"));
            if (status == 0) {

                // 驗證Account與PlayerId是否與當前登入一致
                if (!LoginMgr.Instance().GetAccountID().equals(replyContent.getString("0")) ){
                    UjLog.LogErr("AccountId not match");
                }
                if (!LoginMgr.Instance().GetPlayerID().equals(replyContent.getString("1"))) {
                    UjLog.LogErr("PlayerId not match");
                }

                String str_BindList;
                UjTools.SafeToast(UjTools.GetStringResource("BindSuccess"));
                // getInt throws JSONException if key "2" or "3" is missing, which ends the handler
                // after the success toast has already been shown.
                int platformType = replyContent.getInt("2"); // 綁定成功平台

                int needClientRestart = replyContent.getInt("3"); // 是否需要重新啟動

                onPlatformBound(platformType);

                JSONObject jObject;
                // Key "5" holds the bound-platform list as a JSON string that is parsed into its
                // own object. That one object is stored as both the current and the Sys list.
                str_BindList = replyContent.getString("5");
                if (str_BindList == null) {
                    jObject = new JSONObject();
                } else {
                    jObject = new JSONObject(replyContent.getString("5")); // 綁定平台名單
                }

                // 設定綁定平台名單
                LoginMgr.Instance().SetBindPlatformList(jObject);
                LoginMgr.Instance().SetSysBindPlatformList(jObject);

                //傳送消息: 帳號綁定成功
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_BIND_SUCCESS,
                        new String[]{LoginMgr.Instance().GetPlayerID(), Integer.toString(platformType)});


                // Frame message 1 is sent only while the login UI is open; otherwise the host
                // message above is the only notification.
                if (LoginMgr.Instance().IsLoginUI()) {

                    FrameManager.getInstance().sendFrameMessage(1, null);
                }
                
                UjLog.LogInfo("Platform " + platformType + " Is Bind, need restart? "
                        + needClientRestart);
            } else {
                ServerErrorHandler.handleStatus(replyContent);
            }
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }


    private void onPlatformBound(int type) {

    }
}
