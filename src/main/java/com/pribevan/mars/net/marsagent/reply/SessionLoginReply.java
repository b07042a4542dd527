/*
 * Logs in with a session plus a login type and login data, all packed into one comma-separated
 * session field. handleReply stores the returned account, player and new-account values in
 * LoginMgr. onReply starts LoginByHashAccountId only when replyStatus is still 0. Unlike the
 * one-click replies, this reply makes no platform check, so any platformId is accepted.
 */
package com.pribevan.mars.net.marsagent.reply;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServerErrorHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionLoginReply extends JsonNetTaskHandler
{
	String platformId = null;
	String reserved = null;
	
	public SessionLoginReply(int handlerCode) {
		super(handlerCode);
		requestCommand = NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNS;
		replyCommand = NetworkDefine.REQUESTHASHEDACCOUNTID_REPLY;
	}

	@Override
	public String getRequestData()
	{		
		String session = extraParams[0];
		String loginType = extraParams[1];
		String loginData = extraParams[2];
		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put("cmd", requestCommand);
			// The fields are joined in a fixed order with "1" and "NOREGID" between them. For
			// example, session "abc", loginType "2" and loginData "tok" give
			// "abc,2,1,NOREGID,tok".
			jobj.put("session", session + "," + loginType + ",1,NOREGID," + loginData);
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
	 * Holds 0, the success value, until handleReply parses the status.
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
			LoginMgr.Instance().SetAccountID(replyContent.getString("0"));
			LoginMgr.Instance().SetPlayerID(replyContent.getString("1"));
			LoginMgr.Instance().SetIsNewAccount(replyContent.getString("2"));
			LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
			// Read after the account setters. If platformId is missing, the JSONException reaches
			// the catch with those setters already applied, and replyStatus -1 skips the login.
			platformId = replyContent.getString("platformId");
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
