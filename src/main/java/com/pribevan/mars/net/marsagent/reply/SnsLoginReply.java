/*
 * Logs in through an SNS platform by packing the session, platform type and login data into one
 * session field, then applies the reply to LoginMgr. getRequestData must run before handleReply
 * because it saves platformType. handleReply parses that value to decide whether to copy the
 * current Facebook profile. The optional reply keys "3" (one-click password) and "5" (password
 * version) are applied only when present. onReply starts LoginByHashAccountId only when
 * replyStatus ends at 0, and a new account also sets LoginMgr.ShowSuccessFrame.
 */
package com.pribevan.mars.net.marsagent.reply;

import android.net.Uri;

import com.facebook.Profile;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.JsonNetTaskHandler;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.ServerErrorHandler;
import com.pribevan.mars.platform.FacebookPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsLoginReply extends JsonNetTaskHandler
{
	String platformId = null;
	/**
	 * Set from extraParams[1] and kept as a string; it is parsed to int only in handleReply.
	 */
	private String platformType;
	
	public SnsLoginReply(int handlerCode) {
		super(handlerCode);
		requestCommand = NetworkDefine.REQUESTHASHEDACCOUNTIDBYSNSV2;
		replyCommand = NetworkDefine.REQUESTHASHEDACCOUNTID_REPLY;
	}

	@Override
	public String getRequestData()
	{		
		String session = extraParams[0];
		this.platformType = extraParams[1];
		String loginData = extraParams[2]; 
		JSONObject jobj = new JSONObject();
		
		try {
			jobj.put("cmd", requestCommand);
			// For example, session "abc", platformType "1" and loginData "tok" give
			// "abc,1,1,NOREGID,tok".
			jobj.put("session", session + "," + platformType + ",1,NOREGID," + loginData);
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
		}
		
		return getTransmitData(jobj);
	}

	@Override
	public void onReply()
	{		
		handleReply();
		if (replyStatus == 0) {
			LoginMgr.Instance().LoginByHashAccountId(LoginMgr.Instance().IsNewAccount());
		}
	}

	@Override
	public void onRequestFailure(String response) {}
	
	/**
	 * Starting at -1 means onReply starts no login unless handleReply parses a status of 0.
	 */
	private int replyStatus = -1;
	public void handleReply()
	{
		try {
			replyStatus = Integer.parseInt(replyContent.getString("status"));
			if (replyStatus != 0) {
				ServerErrorHandler.handleStatus(replyContent);
				return;
			}
			
			LoginMgr.Instance().SetAccountID(replyContent.getString("0"));
			LoginMgr.Instance().SetPlayerID(replyContent.getString("1"));
			LoginMgr.Instance().SetIsNewAccount(replyContent.getString("2"));
			// If key "3" is absent or empty, any one-click password already held in LoginMgr is
			// left untouched.
			if (replyContent.optString("3", null) != null && !replyContent.getString("3").equals("")) {
				LoginMgr.Instance().SetOnClickPassword(replyContent.getString("3"));
			}
			platformId = replyContent.getString("platformId"); 
			LoginMgr.Instance().SetLoginedMarsUrl(NetworkDefine.URL_MARS_SERVICE);
			LoginMgr.Instance().SetSysAccount(replyContent.getString("0"));
			LoginMgr.Instance().SetSysPlayerID(replyContent.getString("1"));
			if (LoginMgr.Instance().IsNewAccount()) {
				LoginMgr.ShowSuccessFrame = true;
			}
			// A null or non-numeric platformType throws NumberFormatException here, which the
			// JSONException catch does not take.
			applyFacebookProfile(Integer.parseInt(platformType));
			// The password version is read from key "5" here, while the one-click password reply
			// reads key "4".
			if (replyContent.optString("5", null) != null) {
				LoginMgr.Instance().SetPasswordVersion(replyContent.getString("5"));
				LoginMgr.Instance().SetSysPasswordVersion(replyContent.getString("5"));
			}
			
			UjLog.LogInfo("Reply_AccountID : " + LoginMgr.Instance().AccountID());
			UjLog.LogInfo("Reply_PlayerID : " + LoginMgr.Instance().PlayerID());
			UjLog.LogInfo("OneClick Password : ******");
			UjLog.LogInfo("isNewAccount : " + LoginMgr.Instance().IsNewAccount());
		} catch (JSONException e) {
			UjLog.LogErr(getClass().getSimpleName(), e);
			replyStatus = -1;
		}
	}
	/**
	 * Any type other than 1 leaves FacebookPlatform as it was. With no current profile nothing is
	 * copied. The photo URI is set only when the SDK returns one for a 960 by 960 picture.
	 */
	private void applyFacebookProfile(int platformType) {
		// platform type 1 is the Facebook login
		if (platformType == 1) {
			Profile profile = Profile.getCurrentProfile();
			if (profile != null) {
				FacebookPlatform.Instance().SetFacebookDisplayName(profile.getName());
				FacebookPlatform.Instance().SetSysFacebookDisplayName(profile.getName());
				
				FacebookPlatform.Instance().SetFacebookUID(profile.getId());
				FacebookPlatform.Instance().SetSysFacebookUID(profile.getId());

				Uri uri = profile.getProfilePictureUri(960, 960);
				if (uri != null) {
					FacebookPlatform.Instance().SetFacebookPhotoUri(uri.toString());
					FacebookPlatform.Instance().SetSysFacebookPhotoUri(uri.toString());
				}
			}
		}
	}	
	@Override
	public void onErrorResponse(String url, int code) {}
}
