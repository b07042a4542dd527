/*
 * Builds a signed trade-data request for the web billing API and logs its reply. getRequestData
 * takes the game ID and player ID from LoginMgr, adds fixed item values and a per-call transaction
 * ID, encodes the JSON as UTF-8 and signs it with signBody. The outgoing form field is
 * signedRequest=<signature>.<encoded body>, and both the JSON and the signed string are written to
 * the log.
 */
package com.pribevan.mars.net.webapi.request;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.UrlBase64;
import com.pribevan.mars.core.net.NetTaskHandlerBase;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTradeDataRequest extends NetTaskHandlerBase {
    public SendTradeDataRequest(int requestType) {
        super(requestType);
    }

    @Override
    public String getRequestData() {
        // 遊戲資料
        String gameID = LoginMgr.Instance().GetGameID();
        String gUID = LoginMgr.Instance().GetPlayerID();

        JSONObject json = new JSONObject();
        try {
            json.put("class", "SharedWebApi\\WebBilling");
            json.put("method", "SendTradeData");
            json.put("operator", "MarsSDK");
            json.put("gid", gUID);
            // The transaction ID is "testtid" followed by a random UUID, so every call produces a
            // different tid.
            json.put("tid", "testtid" + UUID.randomUUID());
            json.put("itemID", "-1");
            json.put("itemNum", "100");
            json.put("gameid", gameID);
            json.put("itemType", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData ReqData : " + json.toString());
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
            // On any signing exception the request is still built, with an empty signedRequest
            // value.
            sig = "";
        }
        StringBuilder sb = new StringBuilder("");
        sb.append("signedRequest=");
        sb.append(sig);

        UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData : " + sb.toString());
        return sb.toString();
    }

    @Override
    public void onReply() {
        UjLog.LogInfo("!!!!! WebBilling_Test_SendTradeData ResData : " + replyText);
    }

    @Override
    public void onRequestFailure(String responseStr) {

    }

    @Override
    public void onErrorResponse(String errorStr, int errorCode) {
    }

    public static String signBody(byte[] body, String key) {
        String encodedBody = UrlBase64.toBase64Url(body);
        UjLog.LogInfo("!!!!! EncodeData : " + encodedBody);

        String sig = null;
        try {
            // The key signs the Base64url text of the body. The hash string is then
            // Base64url-encoded and placed before the encoded body, separated by a dot.
            sig = UrlBase64.toBase64Url(UjTools.Hash_Hmac("HmacSHA256",encodedBody, key).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UjLog.LogInfo("!!!!! sig : " + sig);
        return sig + "." + encodedBody;
    }
}
