/*
 * Uploads a player's personal image and routes the returned download key. getRequestData must run
 * first: it builds the upload file name and a cache key from the image type, the logged-in
 * player's ID and optional size flags, and stores them in fields that handleReply reads later. On
 * success, a "RecentImage" key is added to HostInfoManager's recent images. Other image types are
 * sent out as a personal-upload result message.
 */
package com.pribevan.mars.net.personalimageupload.handler;

import com.pribevan.mars.b.HostInfoManager;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalImageUploadHandler extends NetTaskHandlerBase
{
	private static String downloadKeyName = "downloadKey";

	private String fileType = "";
	private String cacheKey = "";

	public PersonalImageUploadHandler(int iMessageId) {
		super(iMessageId);
	}

	@Override
	public String getRequestData() {

		fileType = extraParams[0];
        String strPlayerId = LoginMgr.Instance().GetPlayerID();
		String strPictureSize = extraParams[1];
		String isSmall = extraParams[2];

		//格式：類型_PlayerID 或 類型_PlayerID_Size_isSmall
		fileName = fileType + "_" + strPlayerId;
		cacheKey = strPlayerId;

		// Size and isSmall are added only when both are nonempty, and all three extra parameters
		// must be non-null. For example, type "Avatar", player "123", size "64" and isSmall "1"
		// give the file "Avatar_123_64_1" and the cache key "123_64_1".
		if ((!strPictureSize.equals("")) && (!isSmall.equals(""))){
			fileName = fileName + "_" + strPictureSize + "_" + isSmall;
			cacheKey = cacheKey + "_" + strPictureSize + "_" + isSmall;
		}

		return "";
	}

	@Override
	public void onRequestFailure(String strResult) {

	}

	@Override
	public void onErrorResponse(String strErrorMsg, int iErrorCode) {

	}

	@Override
	public void onReply() {
		UjLog.LogInfo("Record Upload Reply => " + replyText);
		this.handleReply(replyText);
	}

	public void handleReply(String strUploadReply)
	{
		try
		{
			JSONObject jObj = new JSONObject(strUploadReply);
			JSONObject jSVRCBObj = jObj.getJSONObject("SVRCB");
			JSONObject jZeroObj = jSVRCBObj.getJSONObject("0");

			int iStatus = Integer.parseInt(jZeroObj.getString("status"));

			if(iStatus==0){
				//解析downloadKey
				String strDownloadKey = jZeroObj.getString(PersonalImageUploadHandler.downloadKeyName);

				// RecentImage uploads send no result message; their key is stored under cacheKey
				// instead.
				if (fileType.equals("RecentImage")) {
					HostInfoManager.getInstance().appendRecentImage(cacheKey, strDownloadKey);
				} else {
					//在遊戲內接收上傳個人圖片Server回傳的 Download Key值 API傳遞
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"1", strDownloadKey});
				}


			} else {
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_IMAGE_PERSONAL_UPLOAD_RESULT, new String[]{"0",jZeroObj.getString("status")});
			}

		} catch (JSONException e) {
			// A malformed reply is only logged, and no failure message is sent.
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}
}
