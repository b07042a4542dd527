/*
 * Builds a signed request that asks the web API to check event data for the logged-in player, and
 * logs the raw reply. getRequestData fills a JSON object with the API class and method, the player
 * ID from LoginMgr and a fixed event ID, converts it to UTF-8 bytes and passes them to signBody.
 * The result is sent as a single form field, signedRequest=<signature>.<encoded body>.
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

public class CheckEventDataRequest extends NetTaskHandlerBase {
    public CheckEventDataRequest(int requestType) {
        super(requestType);
    }

    @Override
    public String getRequestData() {
        // 遊戲資料
        String gameID = "FUN1609MJM";
        String uid = LoginMgr.Instance().GetPlayerID();

        JSONObject json = new JSONObject();
        try {
            json.put("class", "SharedWebApi\\InquireEvent");
            json.put("method", "CheckEventData");
            json.put("operator", "MarsSDK");
            json.put("uid", uid);
            json.put("eventid", gameID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] body = null;
        try {
            body = json.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        String sig = null;
        try {
            // Any exception while signing leaves sig empty, so the request is still sent as
            // "signedRequest=" with no value.
            sig = signBody(body, "YOUR_WEB_API_SECRET");

        } catch (Exception e) {
            e.printStackTrace();
            sig = "";
        }
        StringBuilder sb = new StringBuilder("");
        sb.append("signedRequest=");
        sb.append(sig);

        UjLog.LogInfo("!!!!! CheckData_Test_CheckAccountID : " + sb.toString());
        return sb.toString();
    }

    @Override
    public void onReply() {
        UjLog.LogInfo("!!!!! CheckData_Test_CheckAccountID ResData : " + replyText);
    }

    @Override
    public void onRequestFailure(String responseStr) {

    }

    @Override
    public void onErrorResponse(String errorStr, int errorCode) {
    }

    /**
     * The HMAC-SHA256 is computed over the URL-safe Base64 text of the body, not over the raw
     * bytes. The hash string is then Base64url-encoded itself, so the server must repeat the same
     * two steps to check it.
     */
    public static String signBody(byte[] body, String key) {
        String encodedBody = UrlBase64.toBase64Url(body);
        UjLog.LogInfo("!!!!! EncodeData : " + encodedBody);

        String sig = null;
        try {
            sig = UrlBase64.toBase64Url(UjTools.Hash_Hmac("HmacSHA256",encodedBody, key).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UjLog.LogInfo("!!!!! sig : " + sig);
        return sig + "." + encodedBody;
    }
}
