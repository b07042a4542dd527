/*
 * Sends a host id with a version number to the server and relays the answer to the real-time voice
 * platform as a host-info message for target "10". A returned version of 0 registers the host in
 * HostInfoManager. A non-zero version stores the information and recent image when both are
 * present; otherwise only the host id and version are sent. The host id is kept in a field so
 * onReply can name it.
 */
package com.pribevan.mars.net.marsagent.host;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.b.HostInfoManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.RealTimeVoicePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryHostVersion extends JsonNetTaskHandler {
    /**
     * Written by getRequestData and read by onReply, so getRequestData must run first for the
     * reply to name the right host.
     */
    String strHost = "";
    public QueryHostVersion(int requestType){
        super(requestType);
        requestCommand = NetworkDefine.HostInfoAction;
        replyCommand = NetworkDefine.HostInfoAction_reply;
    }

    @Override
    public String getRequestData(){
        strHost = this.extraParams[0];
        // extraParams[1] must be decimal text; it is sent as a JSON number.
        int version = Integer.parseInt(this.extraParams[1]);

        JSONObject dataObj = new JSONObject();
        try{
            dataObj.put("cmd", requestCommand);
            dataObj.put("session", LoginMgr.Instance().GetLoginSession());
            dataObj.put("action", 1);
            dataObj.put("hostID", strHost);
            dataObj.put("version", version);
        }
        catch (JSONException ex){
            UjLog.LogErr(getClass().getSimpleName(), ex);
        }

        return getTransmitData(dataObj);
    }

    @Override
    public void onReply(){
        try {
            String state = replyContent.getString("status");
            int status = Integer.parseInt(state);

            if(status != 0)
            {
                // A non-zero status ends silently, with no message.
                return;
            }

            int version = replyContent.getInt("version");
            // For a returned version of 0 the host is added, and the message carries just the host
            // and "0".
            if(version == 0){
                HostInfoManager.getInstance().addHost(strHost);
                MarsMain.Instance().SendMessage(
                        "10",
                        RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO,
                        new String[]{strHost, String.valueOf(version)});
            }
            else {
                // Both fields are required. If either is missing, nothing is stored and the
                // message carries only the host and version, e.g. {host, "3"} instead of four
                // entries.
                if (replyContent.has("information") && replyContent.has("recentImage")) {
                    String information = replyContent.getString("information");
                    String recentImage = replyContent.getString("recentImage");

                    HostInfoManager.getInstance().putHostInfo(strHost, information, recentImage, version);

                    // The message array order is host, version, information, recent image.
                    MarsMain.Instance().SendMessage(
                            "10",
                            RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO,
                            new String[]{strHost, String.valueOf(version), information, recentImage});
                } else {
                    MarsMain.Instance().SendMessage(
                            "10",
                            RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_SEND_HOST_INFO,
                            new String[]{strHost, String.valueOf(version)});
                }
            }
        }
        catch(JSONException ex){
            // A malformed reply, for example a missing version, is only logged and sends no
            // message.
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
