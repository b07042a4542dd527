/*
 * Builds a request that registers a mobile mail account under a session and handles the server's
 * answer. getRequestData reads the session, account and password from extraParams positions 0, 1
 * and 2. onReply passes the parsed reply to handleReply. A non-zero status goes to
 * ServerErrorHandler; otherwise the mail result code goes to MailErrorHandler. On success a toast
 * is shown, plus a confirm-only dialog when the login UI is up.
 */
package com.pribevan.mars.net.marsagent.reply;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.MailErrorHandler;
import com.pribevan.mars.net.marsagent.MailResultCode;
import com.pribevan.mars.net.marsagent.ServerErrorHandler;
import com.pribevan.mars.platform.MobileMailPlatform;
import com.pribevan.mars.view.FrameManager;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileMailRegisterReply extends JsonNetTaskHandler
{
	/**
	 * Filled by getRequestData from extraParams[1]; in this class it is only written to the log.
	 */
	private String account = "";
	public MobileMailRegisterReply(int handlerCode) {
		super(handlerCode);
		requestCommand = NetworkDefine.REQUESTMOBILEMAILACCOUNT;
		replyCommand = NetworkDefine.REQUESTMOBILEMAILACCOUNT_REPLY;
	}
	
	@Override
	public String getRequestData()
	{
		String session = extraParams[0];
		this.account = extraParams[1];
		String pwd = extraParams[2];
		
		UjLog.LogInfo("UJAccount : " + this.account);
		// The password is masked in the log; only the account appears in clear text.
		UjLog.LogInfo("UJPassword : ******");

		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put("cmd", requestCommand);
			jobj.put("session", session);
			jobj.put("mobilemailaccount", this.account);
			jobj.put("mobilemailpassword", pwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return getTransmitData(jobj);
	}
	
	@Override
	public void onReply() {
		handleReply();
	}

	@Override
	public void onErrorResponse(String TID, int requestCode) {
	}

	@Override
	public void onRequestFailure(String response) {
	}
	
	public void handleReply() {
		try {
			// Only JSONException is caught below, so a non-numeric status raises
			// NumberFormatException out of this method.
			int statusCode = Integer.parseInt(replyContent.getString("status"));
			if (statusCode != 0) {
				ServerErrorHandler.handleStatus(replyContent);
				return;
			} 
			
			String apiReplyCode = replyContent.getString("code");
			UjLog.LogInfo("API Reply Code : " + apiReplyCode);
			// Runs for every code, success included, before the success branch below.
			MailErrorHandler.handleMailResult(MobileMailPlatform.CREATE_ACCOUNT, apiReplyCode);
			
			if (apiReplyCode.equals(MailResultCode.SUCCESS)) {
				String message = UjTools.GetStringResource("mailauthtoast");
				UjTools.SafeToast(message);

				// The dialog appears only while the login UI is showing; elsewhere the toast alone
				// reports success.
				if (LoginMgr.Instance().IsLoginUI()) {
					// 註冊成功要顯示提示
					UjAlertDialog.Event event = new UjAlertDialog.Event() {
						@Override
						public void OnConfirm() {
							// Confirming the dialog opens frame 102 through FrameManager.
							FrameManager.getInstance().openFrame(102);
						}
						@Override
						public void OnCancel() {}
					}; 
					UjAlertDialog.Instance().Create(
							UjTools.GetStringResource("mailgoregist"), 
							event, UjAlertDialog.Type.ConfirmOnly);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
