/*
 * Logs a player in with a session string through the web API and reads the login result.
 * getRequestData builds the GameSession login JSON with the LOGIN command and the session from the
 * first extra parameter, encodes it to UTF-8 and signs it through signBody into a signedRequest
 * form field. onReply passes the reply to parseLoginReply, which routes on the numeric reply type
 * of the first SVRCB entry. Service errors go to ServerErrorHandler, and login replies are checked
 * for code "0".
 */
package com.pribevan.mars.net.webapi.request;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.UrlBase64;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServerErrorHandler;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBySessionRequest extends NetTaskHandlerBase {

    // SVRCB
    String reply = null;
    String code = null;
    /**
     * playerId, os and loginTime are filled only by a code "0" login reply; until then they keep
     * these defaults.
     */
    String playerId = null;
    int os = 0;
    String token = null;
    String extra = null;
    String loginTime = null;

    public LoginBySessionRequest(int requestType) {
        super(requestType);
    }

    public static String signBody(byte[] body, String key) {
        String encodedBody = UrlBase64.toBase64Url(body);

        String sig = null;
        try {
            // Hashes the Base64url text, not the raw body, then Base64url-encodes the hash string
            // and joins it to the encoded body with a dot.
            sig = UrlBase64.toBase64Url(UjTools.Hash_Hmac("HmacSHA256",encodedBody, key).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sig + "." + encodedBody;
    }

    @Override
    public String getRequestData() {
        // The session must be the first extra parameter; without one, this throws
        // ArrayIndexOutOfBoundsException.
        String pSession =  extraParams[0];


        JSONObject json = new JSONObject();
        try {
            json.put("class", "SharedWebApi\\GameSession");
            json.put("method", "login");

            json.put("cmd", NetworkDefine.LOGIN);
            json.put("session", pSession);

            json.put("operator", "MarsSDK");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // the session is the player's credential, so it is not logged
        UjLog.LogInfo("ReqData : " + json.optString("class") + " " + json.optString("method"));
        byte[] body = null;
        try {
            body = json.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        String sig = null;
        try {
            sig = signBody(body, "YOUR_WEB_API_SECRET");
        } catch (Exception e) {
            e.printStackTrace();
            sig = "";
        }
        StringBuilder sb = new StringBuilder("");
        sb.append("signedRequest=");
        sb.append(sig);

        return sb.toString();
    }

    @Override
    public void onReply() {
        UjLog.LogInfo("ResData : " + replyText);
        parseLoginReply(replyText);
    }

    public void parseLoginReply(String result) {
        try {
            JSONObject replyJObjects = new JSONObject(result);
            JSONObject jObjects = replyJObjects.getJSONObject("SVRCB");
            replyJObjects = jObjects.getJSONObject("0");

            reply = replyJObjects.getString("reply");

            // reply is read as a string and then converted, so a non-numeric value throws
            // NumberFormatException, which the JSONException catch below does not handle.
            if(Integer.parseInt(reply) == NetworkDefine.SERVICEERROR_REPLY) { // Error Handling
                ServerErrorHandler.handleReply(replyJObjects);
            }
            else if(Integer.parseInt(reply) == NetworkDefine.LOGIN_REPLY) {
                code = replyJObjects.getString("code");

                if (code.equals("0")) {
                    // This reply uses the lowercase key "playerid", unlike the "playerId" of the
                    // other GameSession replies. A missing key throws JSONException and skips the
                    // success log.
                    playerId = replyJObjects.getString("playerid");
                    loginTime = replyJObjects.getString("time");
                    os = replyJObjects.getInt("os");

                    UjLog.LogInfo(" Login by Session Success, Player ID : " + playerId + ", os = " + os + ", login time : " + loginTime);
                }
                else {
                    UjLog.LogInfo(" Login by Session Fail");
                }
            }
            else {
                UjLog.LogErr("Unexpected Cmd:" + Integer.toString(47));
            }
        } catch (JSONException e) {
			e.printStackTrace();
        }
    }

    @Override
    public void onRequestFailure(String responseStr) {
    }

    @Override
    public void onErrorResponse(String errorStr, int errorCode) {
    }
}
