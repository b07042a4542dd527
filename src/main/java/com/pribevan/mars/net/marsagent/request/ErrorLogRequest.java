/*
 * Sends a log entry to the server as a fire-and-forget request: the caller supplies message, stack
 * trace and numeric type in extraParams, and the reply, failure and error callbacks all do
 * nothing.
 */
package com.pribevan.mars.net.marsagent.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogRequest extends JsonNetTaskHandler {

    public ErrorLogRequest(int tag)
	{
		super(tag);				
		requestCommand = NetworkDefine.SENDLOGTOSERVER;	
	}
	
	@Override
	public String getRequestData()
	{
		// extraParams must hold at least three entries in this order. The third must be a decimal
		// integer string, since Integer.valueOf otherwise throws NumberFormatException, which the
		// JSONException handler below does not catch.
		String logMessage = extraParams[0];
		String stackTrace = extraParams[1];	
		String logType = extraParams[2];

        JSONObject waitSendJson = new JSONObject(); 

        try 
        {
        	waitSendJson.put("cmd", requestCommand);
        	waitSendJson.put("session", LoginMgr.Instance().GetLoginSession());
        	waitSendJson.put("l2s_type", Integer.valueOf(logType));
        	waitSendJson.put("l2s_log", logMessage);
        	waitSendJson.put("l2s_stackTrace", stackTrace);
		}
		catch (JSONException e) 
		{
			UjLog.LogErr(getClass().getSimpleName(), e);
		}		
		return getTransmitData(waitSendJson);
	}
	
	@Override
	public void onRequestFailure(String response) 
	{
		
	}
	
	@Override
	public void onReply()
	{

	}
	
	@Override
	public void onErrorResponse(String response, int responseCode)
	{
		
	}
	
	
}
