/*
 * Sends the unbind-platform command for the logged-in session and applies the server's reply on
 * the client. The caller puts the platform ID and the login data in extraParams before
 * getRequestData builds the body. onReply hands off to handleUnbindResponse, which checks status,
 * clears the cached profile of the unbound platform, replaces both bound-platform lists with the
 * server's list, and broadcasts an unbind-success message. A non-zero status stops processing once
 * ServerErrorHandler has seen the reply.
 */
package com.pribevan.mars.net.marsagent.reply;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.facebook.FacebookTokenStore;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServerErrorHandler;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.FrameManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindPlatformRequest  extends JsonNetTaskHandler {
	
    public UnbindPlatformRequest(int httpMethod) {
		super(httpMethod);
		requestCommand = NetworkDefine.REQUESTUNBINDPLATFORM;
		replyCommand = NetworkDefine.REQUESTUNBINDPLATFORM_REPLY;
	}

    // 解除綁定
    // {
    //     "cmd": 38,
    //     "session": "login session id",
    //     "data": "extraParams[0],extraParams[1]"
    // }
	@Override
	public String getRequestData() {

        // Both extras must be present; a short array throws ArrayIndexOutOfBoundsException before
        // any JSON is built.
        String platformId = extraParams[0];
        String loginData = extraParams[1];

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("cmd", requestCommand);
            jsonObj.put("session", LoginMgr.Instance().GetLoginSession());
            // The two values are joined into one comma-separated string, e.g. platform "3" and
            // data "abc" become "3,abc".
            jsonObj.put("data", platformId + "," + loginData);
        } catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }

        return getTransmitData(jsonObj);
    }
	
	// 解除綁定(Reply)
    // {
    //     "status": 0,
    //     "0": "AccountID 字串",
    //     "1": "PlayerID 字串",
    //     "2": 綁定的平台(number),
    //     "3": 是否需要重啟(number),
    //     "5": "目前已經綁定的平台 (Json字串)"
    // }
	@Override
	public void onReply() {
		handleUnbindResponse();
	}

	@Override
	public void onRequestFailure(String data) {
	}

	@Override
	public void onErrorResponse(final String error, int errorCode) {
	}
	
	public void handleUnbindResponse()
	{
		try {
			// Status arrives as a string and is parsed. Any non-zero value goes to
			// ServerErrorHandler and no client state is changed.
			int status = Integer.parseInt(replyContent.getString("status"));
			if (status != 0) {
				ServerErrorHandler.handleStatus(replyContent);
				return;
			}
			
			String accountId = replyContent.getString("0");
			// A mismatched account or player ID is only logged; the rest of the reply is still
			// applied.
			if (!LoginMgr.Instance().GetAccountID().equals(accountId)) {
				UjLog.LogErr("AccountId not match");
			}
			
			String playerId = replyContent.getString("1");
			if (!LoginMgr.Instance().GetPlayerID().equals(playerId)) {
                UjLog.LogErr("PlayerId not match");
            }
			
			UjTools.SafeToast(UjTools.GetStringResource("UnBindSuccess"));
			
			
			int unBindPlatform = replyContent.getInt("2");
			clearBindData(unBindPlatform);

			// needRestart is read here but is used only in the log line at the end.
			int needRestart = replyContent.getInt("3");
			
			JSONObject jsonObj;
			// If key "5" is absent, an empty object is used, so both bound-platform lists are set
			// to empty.
			if(replyContent.optString("5", null) == null)
			{
			    jsonObj = new JSONObject();
			}
			else
			{
			    jsonObj = new JSONObject(replyContent.getString("5"));
			}
			// The same JSONObject instance is stored as both the bind list and the Sys bind list.
			LoginMgr.Instance().SetBindPlatformList(jsonObj);
			LoginMgr.Instance().SetSysBindPlatformList(jsonObj);
			
			// Listeners receive the current player ID and the unbound platform number as a string,
			// e.g. {playerId, "1"} after a Facebook unbind.
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_UNBIND_SUCCESS,
                    new String[] { LoginMgr.Instance().GetPlayerID(),
                    Integer.toString(unBindPlatform) });
			
			// Frame message 1 is sent only while the login UI is active.
			if(LoginMgr.Instance().IsLoginUI()) {
			    FrameManager.getInstance().sendFrameMessage(1, null);
            }
			
			UjLog.LogInfo("Platform " + unBindPlatform + " Is Bind, need restart? " + needRestart);
			
		} catch (JSONException e) {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
	}

    // 1: Facebook, 3: Google
    private void clearBindData(int unBindPlatform) {
       // Each case clears the same fields in both the normal and the Sys copies; any other
       // platform number leaves everything untouched.
       switch (unBindPlatform) {
       case 3:
           GooglePlatform.SetGoogleAccountDisplayName("");
           GooglePlatform.SetSysGoogleAccountDisplayName("");
           GooglePlatform.SetGoogleAccountEmail("");
           GooglePlatform.SetSysGoogleAccountEmail("");
           GooglePlatform.SetGoogleAccountUID("");
           GooglePlatform.SetSysGoogleAccountUID("");
           GooglePlatform.SetGoogleAccountPhotoUri("");
           GooglePlatform.SetSysGoogleAccountPhotoUri("");
           GooglePlatform.SetGoogleAccountType("");
           GooglePlatform.SetSysGoogleAccountType("");
           
           break;
           
       case 1:
           FacebookPlatform.SetFacebookDisplayName("");
           FacebookPlatform.SetSysFacebookDisplayName("");
           FacebookPlatform.SetFacebookUID("");
           FacebookPlatform.SetSysFacebookUID("");
           FacebookPlatform.SetFacebookPhotoUri("");
           FacebookPlatform.SetSysFacebookPhotoUri("");
           // For Facebook, all stored tokens are dropped and the user is logged out after the
           // profile fields are emptied.
           FacebookTokenStore.getInstance().removeAllTokens();
           FacebookPlatform.LogOut();
           break;
           
       default:
           break;
       }
    }
}
