/*
 * Requests a web billing token and, if the reply matches the current game and player, uses the
 * returned URL. In mode 0 it opens the URL in frame 4 through FrameManager; in mode 1 it sends the
 * URL to the game as a platform message. getRequestData stores the redirect number, set id,
 * character id, nickname and mode in static fields, and handleTokenReply reads them back. A reply
 * is therefore handled with the values from the latest request built by any instance. A reply is
 * acted on only when status is "0", the reply id equals the expected reply command, and the game
 * and player ids equal those in LoginMgr.
 */
package com.pribevan.mars.net.marsagent.billing;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.FrameManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBillingToken extends JsonNetTaskHandler {

	/**
	 * Static and shared across instances; each getRequestData call overwrites all five.
	 */
	private static int tokenMode;
	private static String redirectNo;
	private static String setId;
	private static String characterId;
	private static String nickname;
	
	static {
		// These start empty, so before any request the mode-0 branch passes blank ids.
		redirectNo = "";
		setId = "";
		characterId = "";
		nickname = "";
	}

	public WebBillingToken(int requestType) {
		super(requestType);
		requestCommand = NetworkDefine.UJWEB_BILLING_GETTOKEN;
		replyCommand = NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY;
	}

	@Override
	public String getRequestData() {
		String nick = "";
		String deviceType = "";
		String setValue = "";
		String lan = "";
		String ctype = "";
		String redirect = "";
		String charId = "";
		String itemId = "";
		String itemType = "";
		String tokenModeText = "";

		// extraParams needs at least eight entries: nickname, device type, set id, language,
		// ctype, redirect number, character id, token mode.
		nick = this.extraParams[0];
		deviceType = this.extraParams[1];
		setValue = this.extraParams[2];
		lan = this.extraParams[3];
		ctype = this.extraParams[4];
		redirect = this.extraParams[5];
		charId = this.extraParams[6];
		tokenModeText = this.extraParams[7];

		// Item id and type are read only when ten or more entries are given; otherwise they are
		// sent as empty strings. With exactly nine entries, the ninth is ignored.
		if (this.extraParams.length >= 10) {
			itemId = this.extraParams[8];
			itemType = this.extraParams[9];
		}

		redirectNo = redirect;
		setId = setValue;
		characterId = charId;
		nickname = nick;
		// tokenMode text must be decimal, e.g. "1" selects the message path in handleTokenReply.
		tokenMode = Integer.parseInt(tokenModeText);

		JSONObject dataObj = new JSONObject();

		try {
			dataObj.put("cmd", requestCommand);
			dataObj.put("session", LoginMgr.Instance().GetLoginSession());
			dataObj.put("keys", LoginMgr.Instance().GetPassKey());
			dataObj.put("gameid", LoginMgr.Instance().GetGameID());
			dataObj.put("playerid", LoginMgr.Instance().GetPlayerID());
			dataObj.put("nickname", nick);
			dataObj.put("devicetype", deviceType);
			dataObj.put("setid", setValue);
			dataObj.put("lan", lan);
			dataObj.put("ctype", ctype);
			dataObj.put("redirectno", redirect);
			dataObj.put("characterID", charId);
			dataObj.put("itemid", itemId);
			dataObj.put("itemtype", itemType);
		} catch (JSONException ex) {
			UjLog.LogErr(getClass().getSimpleName(), ex);
		}
		return getTransmitData(dataObj);
	}

	@Override
	public void onReply() {
		handleTokenReply();
	}

	public void handleTokenReply() {
		try {
			String state = replyContent.getString("status");
			// Any status other than the exact string "0" logs the status with errmsg (empty when
			// the reply lacks it) and shows a generic toast.
			if (state.equals("0") == false) {
				String errMsg = "";
				if (replyContent.has("errmsg")) {
					errMsg = replyContent.getString("errmsg");
				}
				UjLog.LogErr("status = " + state + ", errMsg : " + errMsg);
				UjTools.SafeToast(UjTools.GetStringResource("ujwebconfirmerror"));
				return;
			}

			int replyId = replyContent.getInt("reply");
			String gameID = replyContent.getString("gameid");
			String playerID = replyContent.getString("playerid");
			// The suffix is joined with '&', so it extends a query string already present in the
			// returned url.
			String url = replyContent.getString("url") + "&showtype=1";
			// A mismatched reply id, game id or player id is only logged; no frame opens and no
			// message is sent.
			if (replyId != NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY) {
				UjLog.LogErr("NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY ID not match.");
			}
			else {
				if (gameID.compareTo(LoginMgr.Instance().GetGameID()) != 0) {
					UjLog.LogErr(
							"NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY GameID not match." + "ID1 = " + gameID + ", ID2 = "
									+ LoginMgr.Instance().GetGameID());
				}
				else if (playerID.compareTo(LoginMgr.Instance().GetPlayerID()) != 0) {
					UjLog.LogErr(
							"NetworkDefine.UJWEB_BILLING_GETTOKEN_REPLY PlayerID not match. reply playerID = " + playerID
									+ ", current playerID : " + LoginMgr.Instance().GetPlayerID());
				}
				else {
					// Mode 0 opens the URL in the SDK's own view, mode 1 passes it back to the game
					switch (tokenMode) {
					case 0:
						// The stored ids and nickname are passed when either id is non-empty, e.g.
						// an empty set id with character id "42" still passes the nickname. When
						// both ids are empty, all three go as empty strings.
						if (!setId.equals("") || !characterId.equals("")) {
							FrameManager
							.getInstance()
							.openFrameWith(
									4,
									new Object[] { url, redirectNo, setId,
											characterId, nickname });
						}
						else {
							FrameManager
							.getInstance()
							.openFrameWith(
									4,
									new Object[] { url, redirectNo, "",
											"", "" });
						}
						break;

					// Mode 1 sends the URL to target "1"; a tokenMode other than 0 or 1 does
					// nothing.
					case 1:
						MarsMain.Instance().SendMessage(
								"1",
								MarsPlatform.MARS_PLATFORM_MSG_GET_UJ_WEB_URL,
								new String[] { url });
						break;
					}
				}
			}
		} catch (JSONException ex) {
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
