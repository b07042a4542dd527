/*
 * Creates a purchase order on the server for a product, server and character, and reports the
 * outcome through CallbackDispatcher.dispatchCreateOrder. Transport failure and error responses
 * dismiss the wait progress and dispatch -1 with an empty array. A reply with non-zero status
 * dismisses the progress, shows a toast and dispatches that status. Status 0 dispatches the
 * product ID and the server's order ID.
 */
package com.pribevan.mars.net.marsagent.request.order;

import com.pribevan.mars.a.CallbackDispatcher;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.JsonNetTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderRequest extends JsonNetTaskHandler {

	public CreateOrderRequest(int tag)
	{
		super(tag);
		requestCommand = 111;
		replyCommand = 112;
	}
	
	@Override
	public String getRequestData()
	{
		// Expects five entries in this order. productId must be a decimal integer string, because
		// Integer.valueOf throws NumberFormatException, which the JSONException handler does not
		// catch.
		String productId = extraParams[0];		
		String serverId = extraParams[1];
		String playerId = extraParams[2];
		String playerName = extraParams[3];
		String extraInformation = extraParams[4];
		JSONObject json = new JSONObject();
		
        try 
        {
			json.put("cmd", requestCommand);				
			json.put("session", LoginMgr.Instance().GetLoginSession());
			// Action 1 selects order creation on the same command that VerifyOrderRequest sends
			// with action 2.
			json.put("action", 1);
			json.put("itemId", Integer.valueOf(productId));
			json.put("serverID", serverId);
			json.put("characterID", playerId);
			json.put("characterName", playerName);
			json.put("extraInformation", extraInformation);			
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
		WaitProgress.Instance().DismissProgress();		
		CallbackDispatcher.getInstance().dispatchCreateOrder(-1, new String[0]);			
	}
	
	@Override
	public void onReply()
	{
		try 
		{
			String statusCode = replyContent.getString("status");

			if (Integer.parseInt(statusCode) != 0)
			{
				WaitProgress.Instance().DismissProgress();
				UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail"));
				// The status is both the result code and the only array entry, so status "7"
				// dispatches (7, {"7"}).
				CallbackDispatcher.getInstance().dispatchCreateOrder(Integer.parseInt(statusCode), new String[]{"" + Integer.parseInt(statusCode)});			
				return;
			}
			else
			{
				String productId = replyContent.getString("productId");	
				String apiProtocolOrderId = replyContent.getString("ujOrderId");	
				CallbackDispatcher.getInstance().dispatchCreateOrder(Integer.parseInt(statusCode), new String[]{productId, apiProtocolOrderId});			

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
		WaitProgress.Instance().DismissProgress();		
		CallbackDispatcher.getInstance().dispatchCreateOrder(-1, new String[0]);			
	}
	
	
}
