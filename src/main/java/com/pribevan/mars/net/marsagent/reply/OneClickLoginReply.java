/*
 * Requests a hashed account id for the one-click login, stores the returned ids in LoginMgr and
 * starts the login. getRequestData sends the session and the value "f" from extraParams 0 and 1,
 * with a fixed regid. onReply runs handleReply first and then reads replyStatus, so replyStatus
 * must end at 0 only when every field was applied. A server error, a platform other than 9 or a
 * JSON error each leave it non-zero, and the login is skipped.
 */
package com.pribevan.mars.net.marsagent.reply;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServerErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class OneClickLoginReply extends JsonNetTaskHandler
{
	/**
	 * Taken from the reply's platformId key and also shown in the mismatch log message.
	 */
	String platformId = null;
	
	public OneClickLoginReply(int handlerCode) {
		super(handlerCode);
		requestCommand = NetworkDefine.REQUESTHASHEDACCOUNTID;
		replyCommand = NetworkDefine.REQUESTHASHEDACCOUNTID_REPLY;
	}

	@Override
	public String getRequestData()
	{		
		String session = extraParams[0];
		String f = extraParams[1];
		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put("cmd", requestCommand);
			jobj.put("session", session);
			jobj.put("f", f);
			jobj.put("regid", "NOREGID");
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		
		return getTransmitData(jobj);
	}

	@Override
	public void onReply()
	{		
		handleReply();
		if (replyStatus == 0)
			LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
	}

	@Override
	public void onRequestFailure(String response) {}
	
	/**
	 * Written by handleReply for each reply; onReply relies on handleReply having set it first.
	 */
	int replyStatus;
	public void handleReply()
	{
		try {			
			replyStatus = Integer.parseInt(replyContent.getString("status"));
			if (replyStatus != 0) {
				ServerErrorHandler.handleStatus(replyContent);
				return;
			}
			
			platformId = replyContent.getString("platformId");
			// platform 9 is the one-click login
			if (Integer.parseInt(platformId) != 9) {
				UjLog.LogErr("NG... platform is not onclick (platformID = " + platformId + ")");
				// Forcing -1 stops onReply from calling LoginByHashAccountId, even though the
				// server status was 0.
				replyStatus = -1;
				return;
			}
			
			// Keys "0" and "1" feed both the current and the Sys copies of the account and player
			// id. A missing key throws after the earlier setters have run, so those values stay
			// applied.
			LoginMgr.Instance().SetAccountID(replyContent.getString("0"));
			LoginMgr.Instance().SetPlayerID(replyContent.getString("1"));
			LoginMgr.Instance().SetIsNewAccount(replyContent.getString("2"));
			LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
			LoginMgr.Instance().SetSysAccount(replyContent.getString("0"));
			LoginMgr.Instance().SetSysPlayerID(replyContent.getString("1"));
			
			UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
			UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
			UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
			// Marks the reply as failed so that onReply starts no login.
			replyStatus = -1;
		}
	}

	@Override
	public void onErrorResponse(String url, int code) {}
}
