/*
 * Asks the server to delete one recent image of a host. On a zero status it removes the same file
 * from HostInfoManager and reports "1" to the real-time voice platform. A non-zero status reports
 * "0" and leaves local data untouched. The host id and file name are kept in fields between
 * request and reply.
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

public class DeleteRecentImage extends JsonNetTaskHandler {
    /**
     * getRequestData must run before onReply, which removes whatever host and file these fields
     * hold at that moment.
     */
    String strHost = "";
    String fileName = "";
    public DeleteRecentImage(int requestType){
        super(requestType);
        requestCommand = NetworkDefine.HostInfoAction;
        replyCommand = NetworkDefine.HostInfoAction_reply;
    }

    @Override
    public String getRequestData(){
        // extraParams holds the host id, then the file name.
        strHost = extraParams[0];
        fileName = extraParams[1];

        JSONObject dataObj = new JSONObject();
        try{
            dataObj.put("cmd", requestCommand);
            dataObj.put("session", LoginMgr.Instance().GetLoginSession());
            // Action 3 selects deletion under the shared host-info command.
            dataObj.put("action", 3);
            dataObj.put("hostID", strHost);
            dataObj.put("fileName", fileName);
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
                MarsMain.Instance().SendMessage(
                        "10",
                        RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_DELETE_RECENT_IMAGE_RESULT,
                        new String[]{"0"});
                return;
            }

            // The local entry is removed only after the server confirms, so it follows the
            // server's state.
            HostInfoManager.getInstance().removeRecentImage(strHost, fileName);

            MarsMain.Instance().SendMessage(
                    "10",
                    RealTimeVoicePlatform.REAL_TIME_VOICE_PLATFORM_DELETE_RECENT_IMAGE_RESULT,
                    new String[]{"1"});
        }
        catch(JSONException ex){
            // A malformed reply is only logged; neither "0" nor "1" is sent.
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
