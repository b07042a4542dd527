/*
 * Checks with the server whether the user rule or privacy texts have changed before login
 * continues. The request carries the game ID, SDK company, language and check option, with an
 * empty session. The reply's timestamps are compared with those saved in MarsPreferences. If
 * either text counts as changed, the readme panel opens and the platform is told; otherwise login
 * proceeds with the last platform and its arguments. An error response skips the check and calls
 * Login on the last platform directly.
 */
package com.pribevan.mars.net.marsagent.request;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.MarsPreferences;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PlatformMgr;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRuleProtocol extends JsonNetTaskHandler {

	public UserRuleProtocol(int tag)
	{
		super(tag);	
		requestCommand = NetworkDefine.RequestAskUserRuleStatus;
		replyCommand = NetworkDefine.RequestAskUserRuleStatus_reply;
	}

	@Override
	public String getRequestData()
	{	
		JSONObject json = new JSONObject(); 
		
        try 
        {
    		UjLog.LogDebug("GetTransmitData");	
    		

				json.put("cmd", requestCommand);	
				json.put("session", "");
	        	json.put("id", UjTools.GetStringResource("gameid"));
	        	json.put("comp", UjTools.GetSDKCompany());
	        	json.put("lang", UjTools.GetSDKLanguage());
	        	json.put("option", UjTools.GetStringResource("AskUserRuleCheckOption"));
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
		UjLog.LogDebug("OnNetReply, args:" + Arrays.toString(extraParams));
			

		// optString and optLong return "" and 0 for missing keys, so a reply without "time" yields
		// 0, which is never newer than a stored time of 0 or more.
		String usrURL = replyContent.optString("uURL");
		String priURL = replyContent.optString("pURL");
		Long updTime = replyContent.optLong("time");
		Long pUpdTime = replyContent.optLong("ptime");
		
		Long lastUserRuleTime = MarsPreferences.getInstance().getLong("UserRuleUpdateTime", Long.valueOf("0"));
		Long lastPrivacyTime = MarsPreferences.getInstance().getLong("PrivacyUpdateTime", Long.valueOf("0"));
		boolean isUserRuleChanged = false;
		boolean isPrivacyChanged = false;
		
		// A text counts as changed only when its feature is enabled and either the server time is
		// newer or the player ID is empty. For example, with server 100, stored 100 and player ID
		// "", it still counts as changed. The new time is saved only in the changed case.
		if (!UjTools.IsAskUserRuleEnabled() || (updTime <= lastUserRuleTime && !LoginMgr.Instance().GetPlayerID().equals(""))) {
			isUserRuleChanged = false;
		} else {
			isUserRuleChanged = true;
			MarsPreferences.getInstance().setLong("UserRuleUpdateTime", updTime);
		}

		if (!UjTools.IsAskPrivacyEnabled() || (pUpdTime <= lastPrivacyTime && !LoginMgr.Instance().GetPlayerID().equals(""))) {
			isPrivacyChanged = false;
		} else {
			isPrivacyChanged = true;
			MarsPreferences.getInstance().setLong("PrivacyUpdateTime", pUpdTime);
		}
		
		// schedule the next user rule check
        Long updateTime = System.currentTimeMillis() / 1000;		
		// The current time is truncated to whole seconds before the interval is added. For
		// example, with 1000000 s now and an interval of 3600, the stored time is 1003600. This is
		// kept under its own key, separate from the two text timestamps.
		updateTime += MarsDefine.USER_RULE_AUTO_UPDATE_TIME;
		MarsPreferences.getInstance().setLong("Mars_UserRule_UpdateTime", updateTime);
		
		if (isUserRuleChanged || isPrivacyChanged)
		{				
			MarsPlatform.OpenReadmePanel(isUserRuleChanged, isPrivacyChanged, usrURL, priURL);		
			UjLog.LogInfo("UserRule has been update, OpenReadme.");
			
			try 
			{
				// Both timestamps are sent as strings, user rule first and privacy second, even
				// when only one of them changed.
				MarsMain.Instance().SendMessage(
						"1", 
						MarsPlatform.MARS_PLATFORM_MSG_USER_RULE_NEED_UPDATE,
						new String[]{String.valueOf(updTime), String.valueOf(pUpdTime)}
						);			
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		else
		{			
			// platform 9 logs in by one click
			if (LoginMgr.Instance().get_lastPlatformID() == 9)
				LoginMgr.Instance().InnerLoginByOneClick();
			else
				PlatformMgr.Instance().Get(LoginMgr.Instance().get_lastPlatformID()).Login(LoginMgr.Instance().get_lastPlatformArgs());
		}

			
	}
	
	@Override
	public void onErrorResponse(String response, int responseCode)
	{
		UjLog.LogDebug("OnResponseCodeError - ");			
			
		PlatformMgr.Instance().Get(LoginMgr.Instance().get_lastPlatformID()).Login(LoginMgr.Instance().get_lastPlatformArgs());
	}

}
