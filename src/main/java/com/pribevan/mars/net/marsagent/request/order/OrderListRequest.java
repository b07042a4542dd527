/*
 * Fetches the session's order list and hands it to CallbackDispatcher.dispatchOrderList as a flat
 * string array. The request needs no extra parameters, only the session and action 4. A non-zero
 * status dispatches that status as both the code and the sole entry. Status 0 converts the "list"
 * object into an array of its values.
 */
package com.pribevan.mars.net.marsagent.request.order;

import com.pribevan.mars.a.CallbackDispatcher;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListRequest extends JsonNetTaskHandler {

	public OrderListRequest(int tag)
	{
		super(tag);
		requestCommand = NetworkDefine.OneStoreAction;
		replyCommand = NetworkDefine.OneStoreAction_reply;
	}
	
	@Override
	public String getRequestData()
	{
		JSONObject json = new JSONObject();
		
        try 
        {
			json.put("cmd", requestCommand);				
			json.put("session", LoginMgr.Instance().GetLoginSession());
			json.put("action", 4);		//get order list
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
				CallbackDispatcher.getInstance().dispatchOrderList(Integer.parseInt(statusCode), new String[]{"" + Integer.parseInt(statusCode)});			
				return;
			}
			else
			{
				// The array has one slot per key and is filled in the order the key iterator
				// yields, which follows the JSONObject's internal map rather than any sort. The
				// keys themselves are dropped, so {"a":"x","b":"y"} dispatches its two values in
				// iteration order.
				JSONObject jsonList = replyContent.getJSONObject("list");
				Iterator<String> jsonListKeys = jsonList.keys();
				String[] listArray = new String[jsonList.length()];
				int index = 0;
				while(jsonListKeys.hasNext())
				{
					String key = jsonListKeys.next();
					listArray[index] = jsonList.getString(key);
					index++;
				}

				CallbackDispatcher.getInstance().dispatchOrderList(Integer.parseInt(statusCode), listArray);			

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
