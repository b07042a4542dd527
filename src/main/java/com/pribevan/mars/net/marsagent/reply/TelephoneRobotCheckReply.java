/*
 * Asks the telephone-login service for a robot check and stores the verify code it returns.
 * getRequestData sends the session from extraParams[0] with the check-is-robot action. handleReply
 * stores the code in TelephoneLoginPlatform and then notifies the telephone login agent through
 * MarsMain with "1".
 */
package com.pribevan.mars.net.marsagent.reply;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.TelephoneLoginPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneRobotCheckReply extends JsonNetTaskHandler
{
	public TelephoneRobotCheckReply(int handlerCode) {
		super(handlerCode);
		requestCommand = NetworkDefine.RequestTelephoneLoginAction;
		replyCommand = NetworkDefine.RequestTelephoneLoginAction_reply;
	}

	@Override
	public String getRequestData() {
		String session = extraParams[0];
		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put("cmd", requestCommand);
			jobj.put("session", session);
			jobj.put("action", TelephoneLoginPlatform.Action_CheckIsRobot);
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
			// A non-zero status returns without sending any message to the agent, so the agent is
			// told only about success.
			if (statusCode != 0) {
				return;
			}
			
			String verifyCode = replyContent.getString("verifyCode");
			// The code is stored before the agent is notified below.
			TelephoneLoginPlatform.Instance().SetIAmNotARobot(verifyCode);
			
			String message = TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT;
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_TELEPHONE_LOGIN_AGENT, message, new String[] { "1" });
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}
	
	@Override
	public void onErrorResponse(String url, int code) {}
}
