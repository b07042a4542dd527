/*
 * Asks the server how many orders a character has and passes the answer to
 * CallbackDispatcher.dispatchOrderCount. A non-zero status is dispatched as both the code and the
 * single array entry. Status 0 dispatches the "orderListCount" string as given. Failure and error
 * callbacks are empty, so nothing is dispatched when the request gets no reply.
 */
package com.pribevan.mars.net.marsagent.request.order;

import com.pribevan.mars.a.CallbackDispatcher;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCountRequest extends JsonNetTaskHandler {

	public OrderCountRequest(int tag)
	{
		super(tag);
		requestCommand = NetworkDefine.OneStoreAction;
		replyCommand = NetworkDefine.OneStoreAction_reply;
	}
	
	@Override
	public String getRequestData()
	{
		// extraParams must hold the server ID, character ID and character name, in that order.
		String serverId = extraParams[0];		
		String playerId = extraParams[1];
		String playerName = extraParams[2];
		JSONObject json = new JSONObject();
		
        try 
        {
			json.put("cmd", requestCommand);				
			json.put("session", LoginMgr.Instance().GetLoginSession());
			json.put("action", 3);		//get order list count
			json.put("serverID", serverId);
			json.put("characterID", playerId);
			json.put("characterName", playerName);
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
			String statusCode = replyContent.getString("status");
			
			if (Integer.parseInt(statusCode) != 0)
			{
				CallbackDispatcher.getInstance().dispatchOrderCount(Integer.parseInt(statusCode), new String[]{"" + Integer.parseInt(statusCode)});			
				return;
			}
			else
			{
				// The count is kept as a string. If the field is missing, a JSONException is
				// thrown, which is only logged, and nothing is dispatched.
				String listCount = replyContent.getString("orderListCount");
				CallbackDispatcher.getInstance().dispatchOrderCount(Integer.parseInt(statusCode), new String[]{listCount});			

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
