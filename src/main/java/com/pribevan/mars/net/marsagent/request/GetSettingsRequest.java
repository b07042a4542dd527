/*
 * Requests client settings and tracks progress in the shared MarsDefine.CLIENT_SETTING_STATUS
 * flag. Building the request sets it to 1, and a failure or error response sets it back to 0. A
 * reply leaves it at 1 and tells the platform the settings fetch is complete.
 */
package com.pribevan.mars.net.marsagent.request;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSettingsRequest extends JsonNetTaskHandler {

	public GetSettingsRequest(int tag)
	{
		super(tag);
		requestCommand = NetworkDefine.REQUESTSETTINGS;
		replyCommand = NetworkDefine.REQUESTSETTINGS_REPLY;
	}
	
	
	@Override
	public String getRequestData()
	{
		MarsDefine.CLIENT_SETTING_STATUS = 1;
		// Unlike the other requests here, the session is taken from extraParams[0] rather than
		// from LoginMgr, so the caller must pass it.
		String sessionKey = extraParams[0];		
		JSONObject json = new JSONObject();
		
        try 
        {
        	json.put("cmd", requestCommand);
			json.put("session", sessionKey);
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
		MarsDefine.CLIENT_SETTING_STATUS = 0;
	}
	
	@Override
	public void onReply()
	{
		MarsMain.Instance().SendMessage(
				"1",
				MarsPlatform.MARS_PLATFORM_MSG_GET_SETTINGS_COMPLETE, new String[0]);
	}
	
	@Override
	public void onErrorResponse(String response, int responseCode)
	{
		MarsDefine.CLIENT_SETTING_STATUS = 0;
	}

		
}
