/*
 * Builds signed requests for a remote web API and dispatches them. Each public method fills a
 * JSONObject with a "class" naming a server-side handler group, a "method", its call-specific
 * fields and the shared operator tag, then passes it to CreateURL. CreateURL serializes the JSON
 * as UTF-8 and signs it with makeSignedRequest into "<signature>.<payload>". It appends that
 * string as the signedRequest query parameter to WEB_API, stores the result in the static marsURL,
 * and starts an HttpPostTask with it from the main activity's UI thread. None of the methods
 * return anything, so callers get no URL or status back from them.
 */
package com.pribevan.mars.net;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.UrlBase64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so every request built here shares the three fields below rather than
 * any per-instance state.
 */
public class MakeWebAPIURL {
	
	/**
	 * Written into the "operator" key of every payload at build time, so reassigning it changes
	 * all requests built afterwards.
	 */
	public static String operator = "MarsClient";
	/**
	 * Read once, when the class is initialized, from the "Mars_WebApi" string resource; it is the
	 * base address that CreateURL appends the query to and logs.
	 */
	public static String WEB_API = UjTools.GetStringResource("Mars_WebApi");
	/**
	 * Holds the last URL built by CreateURL; it is reset to empty at the start of each build and
	 * stays empty when signing produced nothing.
	 */
	public static String marsURL = "";

	/**
	 * As in every builder below, a JSONException is only printed, and CreateURL still runs with
	 * whatever fields were added before the failure.
	 */
	public static void CreateRegisterCharacterWebAPI(String playerID, String serverID, String characterID, String characterName) {

		JSONObject json = new JSONObject(); 
		try {
			// The Java literal holds one backslash; JSON serialization escapes it again, so the
			// payload text carries two and a JSON decoder restores one.
			json.put("class", "SharedWebApi\\MultiCharacterWebApi");
			json.put("method"	, "registerCharacter");
			
			json.put("playerID"	, playerID); 		
			json.put("serverID"	, serverID); 		
			json.put("characterID"	, characterID); 		
			json.put("characterName"	, characterName); 		
			
			json.put("operator"	, operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		CreateURL(json);		
	}

	/**
	 * Same identifying trio as registration, but without a name, since only the character to
	 * remove is needed.
	 */
	public static void CreateDeleteCharacterWebAPI(String playerID, String serverID, String characterID) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\MultiCharacterWebApi");
			json.put("method"	, "deleteCharacter");
			
			json.put("playerID"	, playerID); 
			json.put("serverID"	, serverID); 		
			json.put("characterID"	, characterID); 		
			
			json.put("operator"	, operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		CreateURL(json);		
	}

	public static void CreateRenameCharacterWebAPI(String playerID, String serverID, String characterID, String characterName) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\MultiCharacterWebApi");
			json.put("method"	, "renameCharacter");
			
			json.put("playerID"	, playerID); 		
			json.put("serverID"	, serverID); 		
			json.put("characterID"	, characterID); 		
			json.put("characterName"	, characterName); 		
			
			json.put("operator"	, operator);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}	

		CreateURL(json);	
	}

	/**
	 * Keys the lookup by "gid" rather than "playerID", unlike the other character calls.
	 */
	public static void CreateGetCharacterListWebAPI(String gid, String serverID) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\MultiCharacterWebApi");
			json.put("method"	, "getCharacterList");
			
			json.put("gid"	, gid); 		
			json.put("serverID"	, serverID); 		
			
			json.put("operator"	, operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}	

		CreateURL(json);		
	}

	/**
	 * Both lists travel as single string fields, so the caller must serialize them before calling;
	 * nothing here parses or checks their format.
	 */
	public static void CreateMergeCharacterDataWebAPI(String playerID, String deleteList, String registerList) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\MultiCharacterWebApi");
			json.put("method"	, "mergeCharacterData");
			
			json.put("playerID"	, playerID); 		
			json.put("deleteList"	, deleteList); 		
			json.put("registerList"	, registerList); 		
			
			json.put("operator"	, operator);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		CreateURL(json);	
	}

	/**
	 * Switches to the GameBilling handler group; the same playerID/serverID/characterID trio
	 * identifies the character.
	 */
	public static void CreateRequestUJOrderListWebAPI(String playerID, String serverID, String characterID, String leftDays) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\GameBilling");
			json.put("method"	, "requestUJOrderList");
			
			json.put("playerID"	, playerID); 		
			json.put("serverID"	, serverID); 		
			json.put("characterID"	, characterID); 		
			json.put("characterName"	, leftDays); 		
			
			json.put("operator"	, operator);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		CreateURL(json);	
	}

	/**
	 * Sends the two order identifiers under keys that keep their exact casing, "UJOrderID" and
	 * "TPOrderNO".
	 */
	public static void CreateRequestPassUJOrderVerify(String UJOrderID, String TPOrderNO) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\GameBilling");
			json.put("method"	, "requestPassUJOrderVerify");
			
			json.put("UJOrderID"	, UJOrderID); 		
			json.put("TPOrderNO"	, TPOrderNO); 		
			
			json.put("operator"	, operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	
		CreateURL(json);	
	}

	/**
	 * The batch content is passed through verbatim as one string field.
	 */
	public static void CreateRequestPassUJOrderVerifyBatch(String content) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\GameBilling");
			json.put("method"	, "requestPassUJOrderVerifyBatch");
			
			json.put("content"	, content); 
			
			json.put("operator"	, operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}	

		CreateURL(json);	
	}

	/**
	 * platformList is sent as an opaque string, with no array conversion.
	 */
	public static void CreateRequestReceivePurchaseEvent(String playerID, String platformList) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\GameBilling");
			json.put("method"	, "requestReceivePurchaseEvent");
			
			json.put("playerID"	, playerID); 		
			json.put("platformList"	, platformList); 		
			
			json.put("operator"	, operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	
		CreateURL(json);	
	}

	/**
	 * The six int parameters are put as JSON numbers, not strings, so an itemID of 1005 serializes
	 * as 1005 without quotes; the string parameters stay quoted.
	 */
	public static void CreateSendTradeDataWebAPI(String gid, String serverID, String characterID, String tid, int itemID, int itemNum, int gameid, int itemType, int paySource, int price) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\WebBilling");
			json.put("method"	, "SendTradeData");

			json.put("gid"	, gid); 		
			json.put("serverID"	, serverID); 		
			json.put("characterID"	, characterID); 		
			json.put("tid"	, tid); 		
			json.put("itemID"	, itemID); 		
			json.put("itemNum"	, itemNum); 		
			json.put("gameid"	, gameid); 		
			json.put("itemType"	, itemType); 		
			json.put("paySource"	, paySource); 		
			json.put("price"	, price); 		
			json.put("operator"	, operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	
		CreateURL(json);		
	}
	

	/**
	 * The telephone-verification calls from here on send just playerID and operator, except the
	 * transmit and change-binding calls, which add one extra string field each.
	 */
	public static void CreateRequestTelephoneBindStatus(String playerID) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			json.put("method"	, "requestBindStatus");
			
			json.put("playerID"	, playerID); 		
			json.put("operator"	, operator); 		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);	
	}

	public static void CreateRequestTelephonePassTime(String playerID) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			json.put("method"	, "requestPassTime");

			json.put("playerID"	, playerID); 		
			json.put("operator"	, operator); 		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);	
	}

	public static void CreateRequestTelephoneVerifyCode(String playerID) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			json.put("method" , "requestVerifyCode");
			
			json.put("playerID"	, playerID); 		
			json.put("operator"	, operator); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);	
	}

	public static void CreateRequestTelephoneNumber(String playerID) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			json.put("method"	, "requestTelephoneNumber");
			
			json.put("playerID"	, playerID); 		
			json.put("operator"	, operator); 		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);		
	}

	/**
	 * message is put as a plain string; JSON escaping of quotes or newlines in it is left to
	 * JSONObject.
	 */
	public static void CreateRequestTelephoneTransmitMessage(String playerID, String message) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			json.put("method"	, "requestTransmitMessage");

			json.put("playerID"	, playerID); 		
			json.put("message"	, message); 		
			json.put("operator"	, operator); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);	
	}

	public static void CreateRequestChangeBindTelephoneNumber(String playerID, String telephoneNumber) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			json.put("method"	, "requestChangeBindTelephoneNumber");

			json.put("playerID"	, playerID); 		
			json.put("telephoneNumber"	, telephoneNumber); 		
			json.put("operator"	, operator); 		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);	
	}

	public static void CreateRequestResetTelephoneVerifyData(String playerID) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\TelephoneVerifyWebApi");
			json.put("method", "requestResetTelephoneVerifyData");

			json.put("playerID"	, playerID); 		
			json.put("operator"	, operator); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);	
	}

	public static void CreateCheckSNSUID(String pid) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\DataCheck");
			json.put("method"	, "CheckSNSUID");

			json.put("pid"	, pid); 		
			json.put("operator"	, operator); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}

	/**
	 * The list is wrapped in a JSONArray and then stored as its toString() text, so a list of "a"
	 * and "b" arrives as the string "[\"a\",\"b\"]" inside the payload, and an empty list as "[]".
	 */
	public static void CreatePlayerIDListToSNSUIDList(ArrayList<String> playerIDList) {

		JSONObject json = new JSONObject(); 
		try {
			JSONArray array = new JSONArray(playerIDList);
			json.put("class", "SharedWebApi\\DataCheck");
			json.put("method", "PlayerIDListToSNSUIDList");
			json.put("PlayerIDList", array.toString());
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(json);
	}

	/**
	 * Mirrors the previous builder in the other direction, with the same stringified-array
	 * encoding under the key "SNSUIDList".
	 */
	public static void CreateSNSUIDListToPlayerIDList(ArrayList<String> snsUIDList) {

		JSONObject json = new JSONObject(); 
		try {
			JSONArray array = new JSONArray(snsUIDList);
			json.put("class", "SharedWebApi\\DataCheck");
			json.put("method", "SNSUIDListToPlayerIDList");
			json.put("SNSUIDList", array.toString());
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);		
	}

	/**
	 * The playerID argument is sent under the key "pid".
	 */
	public static void CreateGetBindStatus(String playerID) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\DataCheck");
			json.put("method", "GetBindStatus");

			json.put("pid"	, playerID); 		
			json.put("operator"	, operator); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		CreateURL(json);	
	}

	/**
	 * The plain password is placed in the payload, so it ends up inside the signed URL.
	 */
	public static void CreateModifyPlayerPassword(String playerId, String password) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\GameSession");
			json.put("method", "modifyPlayerPassword");

			json.put("playerId", playerId);
			json.put("password", password);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(json);
	}

	/**
	 * Uses the key "playerId", matching modifyPlayerPassword rather than the "playerID" spelling
	 * used elsewhere.
	 */
	public static void CreateResetPlayerPassword(String playerID) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\GameSession");
			json.put("method", "resetPlayerPassword");

			json.put("playerId", playerID); 		
			json.put("operator", operator); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}

	public static void CreateUnfastenFacebookPlatform(String uid, String pid) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\GameSession");
			json.put("method", "UnfastenFacebookPlatform");

			json.put("uid", uid);
			json.put("pid", pid);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}

	public static void CreateResendTradeDataMultiChar(String tid) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\WebBilling");
			json.put("method"	, "ResendTradeDataMultiChar");

			json.put("tid"	, tid); 		
			json.put("operator"	, operator); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}

	/**
	 * Start and end times are forwarded as strings exactly as given; no parsing or ordering check
	 * is done here.
	 */
	public static void CreateWriteHostData(String playerID, String serverID, String characterID, String startTime, String endTime, String roomID) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			json.put("method"	, "writeHostData");

			json.put("playerID"	, playerID); 		
			json.put("serverID"	, serverID); 		
			json.put("characterID"	, characterID); 		
			json.put("startTime"	, startTime); 	
			json.put("endTime"	, endTime); 	
			json.put("roomID"	, roomID); 		
			json.put("operator"	, operator); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);	
	}

	public static void CreateDeleteHostData(String playerID, String serverID, String characterID) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			json.put("method"	, "deleteHostData");

			json.put("playerID"	, playerID); 		
			json.put("serverID"	, serverID); 		
			json.put("characterID"	, characterID); 		
			json.put("operator"	, operator); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);	
	}

	public static void CreateIsHost(String playerID, String serverID, String characterID) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			json.put("method"	, "isHost");

			json.put("playerID"	, playerID); 		
			json.put("serverID"	, serverID); 		
			json.put("characterID"	, characterID); 		
			json.put("operator"	, operator); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}

	/**
	 * version is an int and is sent as a JSON number; the other list and info getters of this
	 * handler group do the same.
	 */
	public static void CreateGetHostDetailList(int version) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			json.put("method"	, "getHostDetailList");

			json.put("version"	, version);
			json.put("operator"	, operator); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}

	public static void CreateGetHostIDList(int version) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			json.put("method"	, "getHostIDList");

			json.put("version"	, version);
			json.put("operator"	, operator); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}

	public static void CreateGetHostInfo(String hostID, int version) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			json.put("method"	, "getHostInfo");

			json.put("hostID"	, hostID);
			json.put("version"	, version);
			json.put("operator"	, operator); 	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}

	/**
	 * serverList is a single pre-formatted string, not converted to an array.
	 */
	public static void CreateWriteVoiceRoomData(String roomID, String serverList) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			json.put("method"	, "writeVoiceRoomData");

			json.put("roomID"	, roomID);
			json.put("serverList"	, serverList);
			json.put("operator"	, operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}

	public static void CreateGetVoiceRoomList(int version) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			json.put("method"	, "getVoiceRoomList");

			json.put("version"	, version);
			json.put("operator"	, operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}

	public static void CreateDeleteVoiceRoom(String roomID) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\RealTimeVoiceWebApi");
			json.put("method"	, "deleteVoiceRoom");

			json.put("roomID"	, roomID);
			json.put("operator"	, operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		CreateURL(json);
	}

	/**
	 * imageKey, together with the character trio, identifies the image to delete; FileUploadWebApi
	 * is the handler group.
	 */
	public static void CreateRequestDeleteImagePersonal(String playerID, String serverID, String characterID, String imageKey) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\FileUploadWebApi");
			json.put("method", "requestDeleteImagePersonal");

			json.put("playerID", playerID);
			json.put("serverID", serverID);
			json.put("characterID", characterID);
			json.put("imageKey", imageKey);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(json);
	}

	/**
	 * Shared dispatch step for every builder: serialize, sign, build the URL, then hand it off
	 * asynchronously.
	 */
	private static void CreateURL(JSONObject json) {
		byte[] payload = null;

		try {
			// UTF-8 is a charset every Java platform must support, so this catch does not fire in
			// practice.
			payload = json.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String signedRequest = "";
		
		try {
			// Any exception while signing leaves signedRequest empty, which suppresses the request
			// at the check below.
			signedRequest = makeSignedRequest(payload, "YOUR_HMAC_SECRET");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// the signed request carries the payload (possibly passwords), so it is not logged
		UjLog.LogInfo(WEB_API);
		
		// Cleared before the check so a failed signing never leaves the previous request's URL in
		// marsURL.
		marsURL = "";
		
		if (!signedRequest.equals("")) {
			// The signed string is appended without further URL encoding.
			marsURL = WEB_API + "?signedRequest=" + signedRequest;
			// A final local is required for capture by the anonymous Runnable; it also pins this
			// request's URL, since marsURL may be overwritten by a later call before run executes.
			final String url = marsURL;
			
			// Posting to the UI thread defers the start, so CreateURL returns before the
			// HttpPostTask begins.
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new HttpPostTask().execute(url);
				}
			});
		}
	}
	
	// Builds "<base64url(hmac)>.<base64url(payload)>"
	private static String makeSignedRequest(byte[] payload, String secret) {
		// The payload is encoded first, and the HMAC is computed over this encoded text rather
		// than the raw JSON bytes.
		String encoded = UrlBase64.toBase64Url(payload);
		String signature = null;
		try {
			// Hash_Hmac yields a string; its UTF-8 bytes are encoded the same way as the payload
			// to form the signature part.
			signature = UrlBase64.toBase64Url(UjTools.Hash_Hmac("HmacSHA256", encoded, secret).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The signature comes first, then a dot, then the encoded payload.
		return signature + "." + encoded;
	}

	/**
	 * Uses the DBFixer handler group and the lowercase key "snsuid".
	 */
	public static void CreateFixSnsUIDURL(String SnsUid ) {
		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\DBFixer" );		
			json.put("method"	, "RequestFixSnsUIDLostDataSQL");

			json.put("snsuid"	, SnsUid );
			json.put("operator"	, operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}	

		CreateURL(json);	
	}

	/**
	 * Sends the SNS UID under the mixed-case key "SnsUid"; no player ID is included.
	 */
	public static void ResetPlayerPasswordBySnsUid(String SNSUID) {

		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\GameSession");
			json.put("method", "ResetPlayerPasswordBySnsUid");

			json.put("SnsUid", SNSUID); 		
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(json);
	}

	/**
	 * Adds the command value NetworkDefine.LOGIN under "cmd" alongside the session.
	 */
	public static void CreateSessionLogin(String session) {
		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\GameSession");
			json.put("method", "login" );		
			json.put("cmd", NetworkDefine.LOGIN );		
			json.put("session", session);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}	

		CreateURL(json);	
	}

	/**
	 * Overload that also sends token_owner; note that token_owner comes first in the parameter
	 * order and session second.
	 */
	public static void CreateSessionLogin(String token_owner,  String session) {
		JSONObject json = new JSONObject(); 
		try {
			json.put("class", "SharedWebApi\\GameSession");
			json.put("method", "login" );		
			json.put("cmd", NetworkDefine.LOGIN );
			json.put("session", session);
			json.put("token_owner", token_owner);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}	

		CreateURL(json);	
	}

	/**
	 * Delegates with an empty password, which the three-argument overload treats as "send no
	 * default_password field".
	 */
	public static void BatchRequestAccounts(int quantity, String accountType) {
		BatchRequestAccounts(quantity, accountType, "");
	}

	/**
	 * defaultPassword must not be null, because equals is called on it directly.
	 */
	public static void BatchRequestAccounts(int quantity, String accountType, String defaultPassword) {
		JSONObject json = new JSONObject();
		try {
			json.put("class", "SharedWebApi\\GameSession");
			json.put("method", "BatchRequestAccounts");

			json.put("quantity", quantity);
			json.put("accountType", accountType);
			// An empty string omits the key entirely rather than sending an empty password.
			if (!defaultPassword.equals("")) {
				json.put("default_password", defaultPassword);
			}
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(json);
	}

	/**
	 * The uid argument is sent under "gid", and platformId as a JSON number.
	 */
	public static void GetPlayerIdByPlatformUid(String uid, int platformId) {
		JSONObject json = new JSONObject();
		try {
			json.put("class", "SharedWebApi\\DataCheck");
			json.put("method", "GetPlayerIdByPlatformUid");
			json.put("gid", uid);
			json.put("platformId", platformId);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(json);
	}

	/**
	 * Also sends the uid under the key "gid".
	 */
	public static void GetSpecialCase(String uid) {
		JSONObject json = new JSONObject();
		try {
			json.put("class", "SharedWebApi\\DataCheck");
			json.put("method", "GetSpecialCase");
			json.put("gid", uid);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(json);
	}

	/**
	 * The blacklist calls target the Redis handler group and identify the player by "pid".
	 */
	public static void AddToBlackList(String pid) {
		JSONObject json = new JSONObject();
		try {
			json.put("class", "SharedWebApi\\Redis");
			json.put("method", "AddToBlackList");
			json.put("pid", pid);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(json);
	}

	public static void RemoveFromBlackList(String pid) {
		JSONObject json = new JSONObject();
		try {
			json.put("class", "SharedWebApi\\Redis");
			json.put("method", "RemoveFromBlackList");
			json.put("pid", pid);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(json);
	}

	/**
	 * Carries no arguments beyond the class, method and operator fields.
	 */
	public static void RequestPlayerIdBlackList() {
		JSONObject json = new JSONObject();
		try {
			json.put("class", "SharedWebApi\\Redis");
			json.put("method", "RequestPlayerIdBlackList");
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(json);
	}

	public static void CheckPlayerIdInBlackList(String pid) {
		JSONObject json = new JSONObject();
		try {
			json.put("class", "SharedWebApi\\Redis");
			json.put("method", "CheckPlayerIdInBlackList");
			json.put("pid", pid);
			json.put("operator", operator);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		CreateURL(json);
	}
}
