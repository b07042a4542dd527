/*
 * Sends a batch protocol command as JSON and fans the decrypted reply out to the rest of the app.
 * getRequestData packs the command, the current login session and the joined extra parameters,
 * then hands the object to getTransmitData for encoding. onReply decrypts replyText in place
 * before dispatchProtocols walks the numbered entries under SVRCB, so the two steps must run in
 * that order.
 */
package com.pribevan.mars.net.verify.protocol;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServerErrorHandler;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolRequest extends JsonNetTaskHandler {

    /**
     * Set once in the constructor and written as the JSON "cmd" field of every request this
     * instance builds.
     */
    private int cmd;

	public ProtocolRequest(int requestType, int nCmd) {
		super(requestType);
        cmd = nCmd;
	}

	@Override
	public void execute() {
		// Running the task goes straight to reply handling on whatever replyText currently holds,
		// instead of the base execute.
		onReply();
	}

	@Override
	public String getRequestData() {
		String data = "";
        // Each parameter is followed by a comma, including the last one: {"a","b"} gives "a,b,",
        // and no parameters give an empty string.
        for (String request : extraParams) {
            data = data + request;
            data = data + ",";
        }
        JSONObject json = new JSONObject();

        try {
            json.put("cmd", cmd);
            json.put("session", LoginMgr.Instance().GetLoginSession());
            json.put("data", data);
        } catch (JSONException e) {
             UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return getTransmitData(json);
    }

	@Override
	public void onReply() {
        replyText = NetworkDefine.Decrypt_Reply(replyText);

        UjLog.LogInfo("ResData : " + replyText);
        dispatchProtocols(replyText);
    }

	/********************
	 * Protocol Dispatch
	 ********************/
    public void dispatchProtocols(String protocols) {
        try {
            JSONObject jObjects = new JSONObject(protocols);
            jObjects = jObjects.getJSONObject("SVRCB");

            boolean isFinish = false;
            int cnt = 0;
            // Keys are visited as "0", "1", "2" and so on, and the loop ends at the first missing
            // number, so with keys 0, 1 and 3 only 0 and 1 are handled.
            while (!isFinish) {
                if (jObjects.has(Integer.toString(cnt))) {
                    JSONObject replyJObjects = jObjects.getJSONObject(Integer.toString(cnt));

                    if (replyJObjects.getInt("reply") == NetworkDefine.BATCHCOMMAND_REPLY) { // Agent Information

                    }
                    else if (replyJObjects.getInt("reply") == NetworkDefine.SERVICEERROR_REPLY) { // Error Handling
                        ServerErrorHandler.handleReply(replyJObjects);
                        // An error entry stops the whole dispatch, so later entries are not
                        // forwarded, although earlier ones already were.
                        return;
                    }
                    else { // Other protocols -> Mars
                        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_ADD_PROTOCOL, new String[] {
                            replyJObjects.toString() });
                    }

                    ++cnt;
                }
                else
                {
                    isFinish = true;
                }
            }
        } catch (JSONException e) {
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
