/*
 * Asks the server for a session key using the current login session. On a reply whose status is 0,
 * the returned key is stored in DSSManager. Failure and error callbacks are empty, so in those
 * cases nothing is stored or reported.
 */
package com.pribevan.mars.net.marsagent.request;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionKeyRequest extends JsonNetTaskHandler {

	public SessionKeyRequest(int tag)
	{
		super(tag);
    	requestCommand = NetworkDefine.RequestUploadSessionKey;
		replyCommand = NetworkDefine.RequestUploadSessionKey_reply;
	}
	
	@Override
	public String getRequestData()
	{
		JSONObject json = new JSONObject();
		
        try 
        {
        	json.put("cmd", requestCommand);
            json.put("session", LoginMgr.Instance().GetLoginSession());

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
		try 
		{
			// The status arrives as a string and is parsed, so a non-numeric value throws
			// NumberFormatException. A missing "status" or "sessionKey" field throws JSONException
			// and is only logged.
			String statusCode = replyContent.getString("status");

			if (Integer.parseInt(statusCode) != 0)
			{			
				return;
			}
			else
			{
				// save key
				String key = replyContent.getString("sessionKey");
				DSSManager.Instance().SetSessionKey(key);				
			}
		} 
		catch (JSONException e) 
		{
			UjLog.LogErr(getClass().getSimpleName(), e);		
		}
	}
	
	@Override
	public void onErrorResponse(String response, int responseCode)
	{
		
	}

}
