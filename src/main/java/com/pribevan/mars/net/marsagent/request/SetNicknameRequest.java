/*
 * Sends a new nickname for the logged-in session and, on a successful reply, applies it locally.
 * getRequestData keeps the nickname in a field so that applyNickname can use it once the reply
 * arrives, which means the request must have been built before onReply runs.
 */
package com.pribevan.mars.net.marsagent.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class SetNicknameRequest extends JsonNetTaskHandler 
{
	/**
	 * Stays null until getRequestData reads extraParams[0]; applyNickname copies this value, not
	 * anything from the reply.
	 */
	String nickname = null;
	
	public SetNicknameRequest(int tag)
	{
		super(tag);
		requestCommand = NetworkDefine.REQUESTSETNICKNAME;
		replyCommand = NetworkDefine.REQUESTSETNICKNAME_REPLY;
	}
	
	@Override
	public String getRequestData()
	{
		nickname = extraParams[0];
		JSONObject json = new JSONObject();
		
        try 
        {
			json.put("cmd", requestCommand);				
			json.put("session", LoginMgr.Instance().GetLoginSession());
        	json.put("nickname", nickname);		
		}
		catch (JSONException e) 
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}		
		return getTransmitData(json);
	}
	
	@Override
	public void onRequestFailure(String response) 
	{
		
	}
	
	@Override
	public void onReply()
	{
		applyNickname();
	}
	
	@Override
	public void onErrorResponse(String response, int responseCode)
	{
		
	}	
	
	/**
	 * A non-zero status only logs a failure message. Status 0 sets LoginMgr.Nickname, logs success
	 * and calls RequestSetNickname(false).
	 */
	public void applyNickname()
    {		

		try 
		{
			String statusCode = replyContent.getString("status");

			if (Integer.parseInt(statusCode) != 0)
			{
				UjLog.LogErr(UjTools.GetStringResource("SettingNicknameFail"));
			}
			else
			{
				LoginMgr.Nickname = nickname;
				UjLog.LogInfo(UjTools.GetStringResource("SettingNicknameFinish"));
				LoginMgr.Instance().RequestSetNickname(false);
			}
		} 
		catch (JSONException e) 
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}	        
    }
}
