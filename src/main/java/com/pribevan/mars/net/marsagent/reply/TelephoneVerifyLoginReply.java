/*
 * Sends the received code and telephone number so the service can check the message and log in,
 * then applies the returned account data. Unlike the other login replies, the account values sit
 * in a nested "data" object. On a non-zero status the agent is told "0" and nothing else changes.
 * On success LoginMgr is filled, the agent gets "1" and LoginByHashAccountId starts the login. A
 * JSON error after some setters have run leaves those values applied and sends no result to the
 * agent.
 */
package com.pribevan.mars.net.marsagent.reply;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneVerifyLoginReply extends JsonNetTaskHandler
{
	public TelephoneVerifyLoginReply(int handlerCode) {
		super(handlerCode);
		requestCommand = NetworkDefine.RequestTelephoneLoginAction;
		replyCommand = NetworkDefine.RequestTelephoneLoginAction_reply;
	}

	@Override
	public String getRequestData() {
		String session = extraParams[0];
		String verifyCode = extraParams[1];
		String telephoneNumber = extraParams[2];
		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put("cmd", requestCommand);
			jobj.put("session", session);
			jobj.put("action", TelephoneLoginPlatform.Action_VerifyMessageAndLogin);
			jobj.put("verifyCode", verifyCode);
			jobj.put("telephoneNumber", telephoneNumber);
			jobj.put("regID", "NOREGID");
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		
		return getTransmitData(jobj);
	}

	@Override
	public void onReply() {
		handleReply();
	}

	@Override
	public void onRequestFailure(String response) {}

	public void handleReply() {
		try {
			int statusCode = Integer.parseInt(replyContent.getString("status"));
			if (statusCode != 0) {
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_TELEPHONE_LOGIN_AGENT, TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT, new String[] { "0" });
				return;
			}
			
			// getJSONObject throws JSONException if "data" is missing or is not an object, which
			// skips every setter below.
			JSONObject data = replyContent.getJSONObject("data");
			
			LoginMgr.Instance().SetAccountID(data.getString("0"));
			LoginMgr.Instance().SetPlayerID(data.getString("1"));
			LoginMgr.Instance().SetIsNewAccount(data.getString("2"));
			// Key "3" is required here, while SnsLoginReply treats it as optional.
			LoginMgr.Instance().SetOnClickPassword(data.getString("3"));
			LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
			LoginMgr.Instance().SetSysAccount(data.getString("0"));
			LoginMgr.Instance().SetSysPlayerID(data.getString("1"));
			// The password version under key "4" is optional; optString returns the null fallback
			// when the key is absent.
			if (data.optString("4", null) != null) {
				LoginMgr.Instance().SetPasswordVersion(data.getString("4"));
				LoginMgr.Instance().SetSysPasswordVersion(data.getString("4"));
			}
				
			// 顯示註冊成功訊息
			if(LoginMgr.Instance().IsNewAccount()) {
				LoginMgr.ShowSuccessFrame = true;
			}
				
			// The agent is notified of success before the login starts.
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_TELEPHONE_LOGIN_AGENT, TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT, new String[] { "1" });
			LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}
	
	@Override
	public void onErrorResponse(String url, int code) {}
}
