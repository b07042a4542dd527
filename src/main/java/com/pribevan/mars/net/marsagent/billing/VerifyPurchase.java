/*
 * Sends a Google purchase's signature and original JSON receipt to the server for verification. On
 * success it consumes the current purchase in GoogleIABPlugin. It then sends the order-list count
 * to the Google platform agent when the plugin reports no pending purchases, and logs a checkout
 * event through FacebookManager. On failure it shows a toast, passes the status text to
 * onPurchaseVerified and sends the status to the platform agent as a verify-fail message.
 */
package com.pribevan.mars.net.marsagent.billing;

import android.os.Bundle;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.facebook.FacebookManager;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPurchase extends JsonNetTaskHandler {
	public VerifyPurchase(int errCode) {
		super(errCode);
		requestCommand = 67;
		replyCommand = 68;
	}

	@Override
	public String getRequestData() {
		// extraParams[0] is the signature and [1] the receipt JSON, which is sent unchanged as
		// "originalJson".
		String signature = this.extraParams[0];
		String receipt = this.extraParams[1];

		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("cmd", requestCommand);
			dataObj.put("session", LoginMgr.Instance().GetLoginSession());
			dataObj.put("action", 2);
			dataObj.put("signature", signature);
			dataObj.put("originalJson", receipt);
		} catch (JSONException ex) {
			UjLog.LogErr(getClass().getSimpleName(), ex);
		}
		return getTransmitData(dataObj);
	}

	@Override
	public void onReply() {
		try {
			int statusCode = Integer.parseInt(replyContent.getString("status"));
			if (statusCode != 0) {
				switch (statusCode) {
                    case 67013:
                        UjLog.LogErr("STATUS_UPDATE_UJ_ORDER_FAIL (code = " + statusCode + ")");
                        break;
                }
				UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail"));

                // onPurchaseVerified receives the status text itself, e.g. "67013", not a separate
                // field.
                String ujVerifyInfo = replyContent.getString("status");
                GoogleIABPlugin.getInstance().onPurchaseVerified(ujVerifyInfo);

				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT,
						GooglePlatform.GOOGLE_PLATFORM_VERIFY_FAIL_MSG, new String[]{"" + statusCode});

			}
			else {
                GoogleIABPlugin.getInstance().consumeCurrentPurchase();
                // The order-list message goes out only when the pending count read after this
                // consume call is zero or less.
                if (GoogleIABPlugin.getInstance().getPendingPurchaseCount() <= 0) {
                    MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT,
                            GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, new String[]{replyContent.getString("orderListCount")});
                }

                // This runs after the order-list message. A reply without partyTrack or its
                // productId throws here and is logged, which skips only the analytics event.
                JSONObject partyTrack = replyContent.getJSONObject("partyTrack");
                String strFbItemId = partyTrack.getString("productId");
                Bundle facebookParameters = new Bundle();
                // All event parameters are fixed except the content id: one item, payment info
                // available, currency "TWD".
                facebookParameters.putString("fb_content_type", "product");
                facebookParameters.putString("fb_content_id", strFbItemId);
                facebookParameters.putInt("fb_num_items", 1);
                facebookParameters.putInt("fb_payment_info_available", 1);
                facebookParameters.putString("fb_currency", "TWD");
                FacebookManager.getInstance().logEventWithParams("fb_mobile_initiated_checkout", facebookParameters);
			}
		} catch (JSONException ex) {
			UjLog.LogErr(getClass().getSimpleName(), ex);
		}
	}

	/**
	 * Transport failures do nothing, so the plugin gets no verification callback on those paths.
	 */
	@Override
	public void onRequestFailure(String reply) {
	}

	@Override
	public void onErrorResponse(String errMsg, int errCode) {
	}
}
