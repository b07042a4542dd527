/*
 * Asks the server to create a purchase order for one item and, on success, hands the returned
 * order id and product id to GoogleIABPlugin to start the Google purchase. getRequestData builds
 * the request from five caller-supplied parameters. onReply either ends the attempt on a non-zero
 * status or starts billing. Both transport-failure callbacks also clear the plugin's in-progress
 * flag, so another purchase can begin.
 */
package com.pribevan.mars.net.marsagent.billing;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.JsonNetTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePurchaseOrder extends JsonNetTaskHandler {
	public CreatePurchaseOrder(int errCode) {
		super(errCode);
		// Command pair 67/68 is shared with other billing handlers; the "action" value set in
		// getRequestData is what tells them apart.
		requestCommand = 67;
		replyCommand = 68;
	}

	@Override
	public String getRequestData() {
		// extraParams needs at least five entries, in this order: item id, server id, character
		// id, character name, extra info.
		String itemID = this.extraParams[0];
		String serverID = this.extraParams[1];
		String characterID = this.extraParams[2];
		String name = this.extraParams[3];
        String strExtraInfo = this.extraParams[4];

		JSONObject dataObj = new JSONObject();
		try {
			dataObj.put("cmd", requestCommand);
			dataObj.put("session", LoginMgr.Instance().GetLoginSession());
			dataObj.put("action", 1);
			// itemID must be decimal text; otherwise Integer.valueOf throws NumberFormatException,
			// which this catch does not handle.
			dataObj.put("itemId", Integer.valueOf(itemID));
			dataObj.put("serverID", serverID);
			dataObj.put("characterID", characterID);
			dataObj.put("characterName", name);
            dataObj.put("extraInformation", strExtraInfo);
            dataObj.put("platform", 1);
		}
		catch (JSONException ex) {
			UjLog.LogErr(getClass().getSimpleName(), ex);
		}
		return getTransmitData(dataObj);
	}

	@Override
	public void onReply() {
		try {
			int statusCode = Integer.parseInt(this.replyContent.getString("status"));
			// On any non-zero status the in-progress flag is cleared and the wait dialog is closed
			// before the toast, so the user is not left blocked.
			if (statusCode != 0) {
				GoogleIABPlugin.getInstance().setPurchaseInProgress(false);
				WaitProgress.Instance().DismissProgress();
                switch (statusCode) {
                    case 67005:
                        UjLog.LogErr("STATUS_CREATE_UJ_ORDER_FAIL (code = " + statusCode + ")");
                        break;
                }

				// The raw status is appended to the localized text, e.g. 67005 gives the message
				// followed by "67005".
				UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + statusCode);
			}
			else {
				String uj_order_id = this.replyContent.getString("ujOrderId");
				String itemCode = replyContent.getString("productId");

				// The player id reaches billing only as its SHA-256 hash.
				String hashedPlayerId = UjTools.getSHA256(LoginMgr.Instance().GetPlayerID());
                String spToken = replyContent.optString("spToken", "");
                // A missing spToken is only logged; the purchase still starts, with an empty
                // token.
                if (spToken.equals("")) {
                    String detail = "Missing [spToken] on CreateUJOrder...";
                    UjLog.LogErr(detail, true);
                }

                if (GoogleIABPlugin.getInstance().isBillingReady()) {
                    GoogleIABPlugin.getInstance().startGooglePurchase(itemCode, uj_order_id, hashedPlayerId, spToken);
                } else {
                    WaitProgress.Instance().DismissProgress();
                    UjLog.LogWarn("Google Billing is not init yet");
                }
			}
		}
		catch (JSONException ex) {
			UjLog.LogErr(getClass().getSimpleName(), ex);
		}
	}

	@Override
	public void onRequestFailure(String reply) {
		GoogleIABPlugin.getInstance().setPurchaseInProgress(false);
	}

	@Override
	public void onErrorResponse(String errMsg, int errCode) {
		GoogleIABPlugin.getInstance().setPurchaseInProgress(false);
	}
}
