/*
 * Builds a batch-data request whose command ID comes from the caller rather than from
 * requestCommand. It joins every extra parameter into one comma-terminated string and sends it
 * with the login session. When a reply arrives, the whole reply JSON is forwarded as a string to
 * the platform as a protocol-add message.
 */
package com.pribevan.mars.net.marsagent.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class BatchDataRequest extends JsonNetTaskHandler {
	private int cmd;
	
	public BatchDataRequest(int tag, int cmdId)
	{
		super(tag);				
		cmd = cmdId;
		// No reply command is assigned in this class, so this flag is set instead; what it changes
		// lives in the base handler.
		handleUnmatchedReply = true; 	

	}
	
	@Override
	public String getRequestData()
	{
		JSONObject json = new JSONObject();
		
		String data = "";
        // Each parameter is followed by a comma, so {"a","b"} gives "a,b," and an empty array
        // gives "".
        for(String s:extraParams){
        	data +=s;
        	data +=",";
        }
		
        try 
        {
            json.put("cmd", cmd);
            json.put("session", LoginMgr.Instance().GetLoginSession());
        	json.put("data", data);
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
		sendProtocolList();
	}
	
	@Override
	public void onErrorResponse(String response, int responseCode) 
	{
	}
	
	public void sendProtocolList() 
	{
		MarsMain.Instance().SendMessage(
				"1",
				MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, new String[]{replyContent.toString()});
	}
	
}
