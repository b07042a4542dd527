/*
 * Requests the player's order list for one server and character. On a zero status it forwards only
 * the reply's orderListCount to the Google platform agent as a message. A non-zero status and
 * transport failures produce no message and no log.
 */
package com.pribevan.mars.net.marsagent.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryOrderList extends JsonNetTaskHandler {
	public QueryOrderList(int requestType) {
		super(requestType);
		requestCommand = NetworkDefine.BILLINGACTIONV2;
		replyCommand = NetworkDefine.BILLINGACTIONV2_REPLY;
	}

	@Override
	public String getRequestData() {
		// extraParams needs the server id, character id and character name, in that order.
		String serverID = this.extraParams[0];
		String characterID = this.extraParams[1];
		String name = this.extraParams[2];

		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("cmd", requestCommand);
			dataObj.put("session", LoginMgr.Instance().GetLoginSession());
			// Action 5 under the shared billing command selects the order-list query.
			dataObj.put("action", 5);
			dataObj.put("serverID", serverID);
			dataObj.put("characterID", characterID);
			dataObj.put("characterName", name);
		}
		catch (JSONException ex) {
			UjLog.LogErr(getClass().getSimpleName(), ex);
		}
		return getTransmitData(dataObj);
	}

    @Override
    public void onReply() {
        try {
            int statusCode = Integer.parseInt(replyContent.getString("status"));

            if (statusCode != 0) {
                // A failed status is dropped silently, and no message is sent.
                return;
            }

            // The count is sent as the reply's raw string in a one-element array. If the field is
            // missing, getString throws and the error is logged instead of being sent.
            MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT,
                    GooglePlatform.GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST,
                    new String[]{replyContent.getString("orderListCount")});
        }
        catch (JSONException ex) {
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }
    }

    @Override
    public void onRequestFailure(String reply) {
    }

    @Override
    public void onErrorResponse(String errMsg, int errCode) {
    }
}
