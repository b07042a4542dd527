/*
 * Logs in with a device id, hashed account id, player id and password version. It stores the
 * returned token, session and pass key in LoginMgr, then decides what the UI or the host is shown.
 * getRequestData keeps its four extra parameters in fields because handleReply writes them to
 * LoginMgr only after the server accepts the login. The same instance must therefore build the
 * request before it handles the reply. Each failure path (missing reply values, request failure,
 * error response) resets LoginMgr's post-login action to ACTION_NONE. runPostLoginAction clears
 * that action once it finishes.
 */
package com.pribevan.mars.net.marsagent.reply;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.FrameManager;
import com.pribevan.mars.view.adapter.item.UserCenterItem;

import org.json.JSONException;
import org.json.JSONObject;

public class HashedAccountLoginRequest extends JsonNetTaskHandler {

    /**
     * These hold the request inputs saved by getRequestData for use in handleReply; they stay null
     * until the request is built.
     */
    String deviceId;
    String accountId;
    String playerId;
    String passwordVersion;
    String isBeginEnd = null;
    /**
     * These hold the results of the last reply. The cancel callback in runPostLoginAction reads
     * them later, so they must be set before that dialog is answered.
     */
    String accessToken = null;
    String loginSession = null;
    String passKey = null;
    private boolean needPribevanCenter = false;


    public HashedAccountLoginRequest(int taskCode) {
        super(taskCode);
        requestCommand = NetworkDefine.LOGINBYHASHEDACCOUNTID;
        replyCommand = NetworkDefine.SIMULATETOKEN_REPLY;
    }

    @Override
    public String getRequestData() {
        // String session, String account, String playerId, String pwdVersion
        deviceId = extraParams[0];
        accountId = extraParams[1];
        playerId = extraParams[2];
        passwordVersion = extraParams[3];

        JSONObject jsonReq = new JSONObject();
        try {
            jsonReq.put("cmd", NetworkDefine.LOGINBYHASHEDACCOUNTID);
            // The device id travels in the "session" field, while the account and player id use
            // the positional keys "0" and "1".
            jsonReq.put("session", deviceId);
            jsonReq.put("0", accountId); // Account
            jsonReq.put("1", playerId); // PlayerID
            jsonReq.put("pwd_version", passwordVersion);

            jsonReq.put("mars_version", MarsDefine.VERSION);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return getTransmitData(jsonReq);
    }

    @Override
    public void onReply() {
        handleReply();
    }

    /**
     * Request failure and error response both drop any pending post-login action. Otherwise a
     * later successful login would still run it from handleReply.
     */
    @Override
    public void onRequestFailure(String response) {
        // 重置登入後動作為無事件
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public void onErrorResponse(String response, int errorCode) {
        // 重置登入後動作為無事件
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    public void handleReply() {
        try {
            // optString with a null fallback returns null when the key is absent, which marks the
            // login as failed below.
            accessToken = replyContent.optString("0", null);
            loginSession = replyContent.optString("1", null);
            passKey = replyContent.optString("2", null);

            // All three values are required. If any is missing, nothing is written to LoginMgr and
            // the pending post-login action is discarded.
            if (accessToken == null || loginSession == null || passKey == null) {
                UjLog.LogInfo(" Login by Hashed Acount Fail, Token : ***");
                // 登錄失敗, 設定登錄後動作為無事件
                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);

                return;
            }

            LoginMgr.Instance().SetAccessToken(accessToken);
            LoginMgr.Instance().SetLoginSession(loginSession);
            LoginMgr.Instance().SetPassKey(passKey);

            UjLog.LogInfo(" Login by Hashed Acount Success, Token : ***");
            UjLog.LogInfo(" Login by Hashed Acount Success, Session : ***");
            UjLog.LogInfo(" Login by Hashed Acount Success, PassKey : ***");

            JSONObject jObject;

            // Key "3" is optional. When it is absent, an empty list is stored so the bind list
            // from any earlier login is still replaced. When present, it must parse as a JSON
            // object string, or the JSONException ends the handler after the token, session and
            // pass key are already stored.
            if (!replyContent.has("3")) {
                jObject = new JSONObject();
            } else {
                jObject = new JSONObject(replyContent.getString("3"));
            }

            // These ids come from the fields saved at request time, not from the reply.
            LoginMgr.Instance().SetPlayerID(playerId);
            LoginMgr.Instance().SetAccountID(accountId);
            LoginMgr.Instance().SetDeviceID(deviceId);
            LoginMgr.Instance().SetPasswordVersion(passwordVersion);

            LoginMgr.Instance().SetBindPlatformList(jObject);
            LoginMgr.Instance().SetSysBindPlatformList(jObject);

            // LOGIN_SUCCESS is set before the optional keys are read. If an exception occurs after
            // this point, the state stays set but the UI and host notifications below are skipped.
            LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.LOGIN_SUCCESS;

            if (replyContent.has("4")) {
                UjLog.LogErr("Account Level : " + replyContent.getString("4"));
            }

            // 取得DSS SessionKey
            if (replyContent.has("5")) {
                // The DSS session key is stored only when key "5" is present; otherwise this code
                // leaves DSSManager unchanged.
                DSSManager.Instance().SetSessionKey(replyContent.getString("5"));
                UjLog.LogErr("Dss SessionKey : ***");
            }

            // The outcome depends on the UI state. With the UI closed, the host gets the success
            // message and a toast is shown. With the UI open and an action pending,
            // runPostLoginAction runs and nothing is sent from here. With the UI open, no action
            // pending, a new account and ShowSuccessFrame set, frame 110 opens, again with no host
            // message from here. In every other case the message, the toast and frame message 0
            // all follow.
            if (LoginMgr.Instance().IsLoginUI()) { // 界面有開啟的情況

                if (LoginMgr.Instance().GetActionAfterLogin() != LoginMgr.ActionAfterLogin.ACTION_NONE) {
                    //有登入後動作, 則執行登入後動作

                    runPostLoginAction();

                } else { //沒有登入後動作.

                    //如果是[新用戶],並且有設定要顯示[登入成功界面]
                    if (LoginMgr.Instance().IsNewAccount() && LoginMgr.ShowSuccessFrame) {

                        // 開啟新使用者登入顯示介面
                        FrameManager.getInstance().openFrame(110);
                        // DoScreenshot is a static flag on LoginMgr. It is set together with
                        // opening frame 110, and this handler never clears it.
                        LoginMgr.DoScreenshot = true;

                    } else { //其他狀況

                        //傳送登入成功消息到主線SDK
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
                                new String[]{accessToken, loginSession, passKey});

                        // Toast登入成功
                        UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));

                        FrameManager.getInstance().sendFrameMessage(0, null);
                    }
                }

            } else { //界面沒有開啟的情況
                //傳送登入成功消息到主線SDK
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
                        new String[]{accessToken, loginSession, passKey});

                // Toast登入成功
                UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
            }

        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    /**
     * 執行登入後動作
     */
    public void runPostLoginAction() {

        // Dispatches the action stored in LoginMgr. Each case starts a bind or unbind, a frame or
        // a web page. Only ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD sends the host success message
        // itself, and only from its cancel callback.
        switch (LoginMgr.Instance().GetActionAfterLogin()) {

            //主動綁定Facebook
            case ACTION_BINDFACEBOOK: {
                if (MarsDefine.USE_PRIBEVAN_FACEBOOK) {
                    LoginMgr.Instance().BindByPribevanFacebook();
                } else {
                    LoginMgr.Instance().BindByFacebook();
                }
                break;
            }

            //主動解綁Facebook
            case ACTION_UNBINDFACEBOOK: {
                LoginMgr.Instance().UnBindFacebook();
                break;
            }

            //主動綁定Google平台
            case ACTION_BINDGOOGLE: {
                LoginMgr.Instance().BindByGooglePlay();

                break;
            }

            //主動解綁Google平台
            case ACTION_UNBINDGOOGLE: {
                LoginMgr.Instance().UnBindGooglePlay();

                break;
            }

            //開啟修改通行證密碼頁面
            case ACTION_MODIFY_MOBILEMAIL_PASSWORD: {
                //開啟[更改通行證]密碼頁面
                FrameManager.getInstance().openFrame(105);

                break;
            }

            //開啟修改快速密碼頁面
            case ACTION_MODIFY_QUICKACCOUNT_PASSWORD: {
                // 開啟修改快速密碼頁面，並帶入一鍵帳號密碼
                FrameManager.getInstance().openFrameWith(119, new Object[]{LoginMgr.Instance().GetOneClickPassword()});

                break;
            }

            //跳出提示視窗, 詢問是否修改通行證密碼
            case ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD: {
                // Toast登入成功
                UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));

                // The callbacks run later, when the user answers. By then the fall-through has
                // already opened frame 111 and the action has been reset to ACTION_NONE. Cancel
                // sends the token, session and pass key that handleReply stored in the fields.
                UjAlertDialog.Event event = new UjAlertDialog.Event() {
                    @Override
                    public void OnConfirm() {
                        //開啟[更改通行證]密碼頁面
                        FrameManager.getInstance().openFrame(105);
                    }

                    @Override
                    public void OnCancel() {
                        //傳送登入成功消息到主線SDK
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
                                new String[]{accessToken, loginSession, passKey});

                        FrameManager.getInstance().sendFrameMessage(0, null);
                    }
                };

                //顯示確認框
                UjAlertDialog.Instance().Create(UjTools.GetStringResource("mailkmodifiypasswordnow"), event);

                // 沒有break, 繼續開啟帳號中心
            }

            //開啟帳號中心
            case ACTION_OPEN_USER_CENTER_PANEL: {

                FrameManager.getInstance().openFrame(111);
                break;
            }

            case ACTION_VERTIFY_MOBILE :
            {

                FrameManager.getInstance().openFrame(123);

                break;
            }

            case ACTION_OPEN_CUSTOM_SERVICE:
            {

                // The display name comes from the platform type of the last login. The other
                // arguments are passed as fixed literals.
                PribevanPlatform.StartUJWeb(LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()), "", "5", "");
                break;
            }

            case ACTION_OPEN_NEWS:
            {
                 // When NEWS_URL equals the empty string, this falls back to StartUJWeb. Otherwise
                 // it opens that URL directly, using the title of UserCenterItem(2).
                 if(MarsDefine.NEWS_URL.equals("")) {

                     PribevanPlatform.StartUJWeb(LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()), "", "2", "");
                 }
                else
                 {
                     MarsPlatform.OpenURL(MarsDefine.NEWS_URL, true, new UserCenterItem(2).getTitle());
                 }
                break;
            }

            case ACTION_OPEN_FAQ:
            {
                // Uses the same fallback rule as the news case, with FAQ_URL and the title of
                // UserCenterItem(5).
                if(MarsDefine.FAQ_URL.equals("")){
                    PribevanPlatform.StartUJWeb(LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()), "", "8", "");
                }
                else
                {
                    MarsPlatform.OpenURL(MarsDefine.FAQ_URL, true, new UserCenterItem(5).getTitle());
                }
                break;
            }
            // ACTION_NONE and any unlisted action do nothing here, but the reset after the switch
            // still runs.
            default:
                break;
        }

        // 執行完登入後動作, 重置為無事件
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }
}
