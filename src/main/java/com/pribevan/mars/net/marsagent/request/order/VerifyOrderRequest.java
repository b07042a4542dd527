/*
 * Sends a purchase signature and its original JSON to the server for verification and reports
 * through CallbackDispatcher.dispatchVerifyOrder. Failure and error responses dismiss the wait
 * progress and dispatch -1 with {"-1"}. A reply dismisses it once its status is read. A non-zero
 * status then shows a toast and dispatches that status, and status 0 dispatches the returned
 * "orderListCount" string.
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

public class VerifyOrderRequest extends JsonNetTaskHandler {

	public VerifyOrderRequest(int tag)
	{
		super(tag);
		requestCommand = 111;
		replyCommand = 112;
	}
	
	@Override
	public String getRequestData()
	{
		// extraParams[0] is the signature and extraParams[1] the original JSON text; both are sent
		// as plain strings.
		String signature = extraParams[0];		
		String originalJson = extraParams[1];
		JSONObject json = new JSONObject();
		
        try 
        {
			json.put("cmd", requestCommand);				
			json.put("session", LoginMgr.Instance().GetLoginSession());
			// Uses the same command as CreateOrderRequest, with action 2 in place of 1.
			json.put("action", 2);		//verify order
			json.put("signature", signature);
			json.put("originalJson", originalJson);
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
		CallbackDispatcher.getInstance().dispatchVerifyOrder(-1, new String[]{"-1"});			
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
				UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail"));
				CallbackDispatcher.getInstance().dispatchVerifyOrder(Integer.parseInt(statusCode), new String[]{"" + Integer.parseInt(statusCode)});			
				return;
			}
			else
			{
				WaitProgress.Instance().DismissProgress();
				// A missing "orderListCount" throws JSONException after the progress is already
				// dismissed, so the error is logged and no callback is dispatched.
				String listCount = replyContent.getString("orderListCount");
				CallbackDispatcher.getInstance().dispatchVerifyOrder(Integer.parseInt(statusCode), new String[]{listCount});			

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
		CallbackDispatcher.getInstance().dispatchVerifyOrder(-1, new String[]{"-1"});			
	}
	
	
}
