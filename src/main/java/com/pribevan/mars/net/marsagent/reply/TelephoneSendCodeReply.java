/*
 * Asks the telephone-login service to check a verify code and send a text message to a number,
 * then reports the outcome to the telephone login agent. getRequestData reads the session, verify
 * code and telephone number from extraParams 0 to 2. handleReply sends "0" to the agent for any
 * non-zero status. On success it stores the new expiry and message count, then sends "1". A JSON
 * error sends neither message.
 */
package com.pribevan.mars.net.marsagent.reply;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.TelephoneLoginPlatform;
import com.pribevan.mars.telephone.TelephoneVerifyStore;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneSendCodeReply extends JsonNetTaskHandler
{
	public TelephoneSendCodeReply(int handlerCode) {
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
			jobj.put("action", TelephoneLoginPlatform.Action_VerifyAndSendMessage);
			jobj.put("verifyCode", verifyCode);
			jobj.put("telephoneNumber", telephoneNumber);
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
				
				// status 4: the daily message quota is treated as used up
				if (statusCode == 4) {
					// Sets the count to DailyMessageCount; any other non-zero status leaves the
					// count unchanged.
					TelephoneLoginPlatform.Instance().SetMessageCount(TelephoneLoginPlatform.DailyMessageCount);
				}
				
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_TELEPHONE_LOGIN_AGENT, TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT, new String[] { "0" });
				return;
			}
			
			// The reply's expiry is an offset added to the store's current time. For example,
			// currentTimeSeconds() 1000 and expiry "300" store 1300. Long.parseLong throws
			// NumberFormatException on a non-numeric value.
			long expiry = TelephoneVerifyStore.getInstance().currentTimeSeconds() + Long.parseLong(replyContent.getString("expiry"));
			int messageCount = Integer.parseInt(replyContent.getString("messageCount"));
			
			TelephoneLoginPlatform.Instance().SetVerifyCodeExpiry(expiry);
			TelephoneLoginPlatform.Instance().SetMessageCount(messageCount);
			// A successful send resets the failed verify count to 0.
			TelephoneLoginPlatform.Instance().SetVerifyMessageFailedCount(0);
				
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_TELEPHONE_LOGIN_AGENT, TelephoneLoginPlatform.TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT, new String[] { "1" });
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
	}

	@Override
	public void onErrorResponse(String url, int code) {}
}
