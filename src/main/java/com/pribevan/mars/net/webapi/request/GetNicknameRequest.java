/*
 * Fetches a player's nickname from the web API and stores it in the static LoginMgr.Nickname.
 * getRequestData reads the player ID from the first extra parameter, builds the GameSession
 * getNickname JSON and signs it through signBody into a signedRequest form field. onReply parses
 * the first SVRCB entry and passes a string-resource message about the outcome to
 * UjTools.SafeToast.
 */
package com.pribevan.mars.net.webapi.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.UrlBase64;
import com.pribevan.mars.core.net.NetTaskHandlerBase;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNicknameRequest extends NetTaskHandlerBase {

    /**
     * Set on the instance by parseNicknameReply; null until a reply has been parsed.
     */
    String reply = null;
    String code = null;
    String playerId = null;

    public GetNicknameRequest(int requestType) {
        super(requestType);
    }

    public static String signBody(byte[] body, String key) {
        String encodedBody = UrlBase64.toBase64Url(body);

        String sig = null;
        try {
            // The HMAC is taken over the Base64url text of the body, and its string result is
            // Base64url-encoded again, giving <signature>.<encoded body>.
            sig = UrlBase64.toBase64Url(UjTools.Hash_Hmac("HmacSHA256",encodedBody, key).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sig + "." + encodedBody;
    }

    @Override
    public String getRequestData() {
        // At least one extra parameter is required; with none, this throws
        // ArrayIndexOutOfBoundsException before any JSON is built.
        String pPlayerId =  extraParams[0];


        JSONObject json = new JSONObject();
        try {
            json.put("class", "SharedWebApi\\GameSession");
            json.put("method", "getNickname");

            json.put("playerId", pPlayerId);
            json.put("operator", "MarsSDK");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        UjLog.LogInfo("ReqData : " + json.toString());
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
        parseNicknameReply(replyText);
    }

    public void parseNicknameReply(String result) {
        try {
            JSONObject replyJObjects = new JSONObject(result);
            JSONObject jObjects = replyJObjects.getJSONObject("SVRCB");
            replyJObjects = jObjects.getJSONObject("0");

            reply = replyJObjects.getString("reply");
            code = replyJObjects.getString("code");

            // Success is code "0", compared as a string, and only then is the shared nickname
            // replaced.
            if( code.equals("0") )
            {
                playerId = replyJObjects.getString("playerId");
                LoginMgr.Nickname = replyJObjects.getString("nickname");

                UjLog.LogInfo(" Get Nickname Success, Player ID : " + playerId
                        + ", nickname : " + LoginMgr.Nickname);

                UjTools.SafeToast(UjTools.GetStringResource("LoadingNicknameFinish"));
            }
            else
            {
                UjLog.LogInfo(" Get Nickname Fail, code = " + code );
                // The failure message appends the server code, so code "3" shows the
                // LoadingNicknameFail text followed by ":3".
                UjTools.SafeToast(UjTools.GetStringResource("LoadingNicknameFail") + ":" + code);
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing key is only logged, so no message is shown, and a
            // missing nickname key leaves LoginMgr.Nickname unchanged.
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }

    @Override
    public void onRequestFailure(String responseStr) {
    }

    @Override
    public void onErrorResponse(String errorStr, int errorCode) {
    }
}
