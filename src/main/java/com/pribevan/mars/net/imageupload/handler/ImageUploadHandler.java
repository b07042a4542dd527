/*
 * Handles an image upload: the first extra parameter names the file, and the server's JSON reply
 * becomes an image-upload result message for the platform agent. Status 0 with a three-part
 * download key yields large and small image paths. A key of any other shape, or a JSON error,
 * reports code "11". A nonzero status is reported as its own text.
 */
package com.pribevan.mars.net.imageupload.handler;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadHandler extends NetTaskHandlerBase
{
	private static String downloadKeyName="downloadKey";
	
	public ImageUploadHandler(int iMessageId)
	{
		super(iMessageId);
	}
	
	@Override
	public String getRequestData()
	{
		// extraParams must hold at least one entry, or this throws.
		fileName=extraParams[0];
		
		return "";
	}

	@Override
	public void onRequestFailure(String strResult)
	{
		
	}

	@Override
	public void onErrorResponse(String strErrorMsg, int iErrorCode)
	{
		
	}

	@Override
	public void onReply()
	{
		UjLog.LogInfo("Record Upload Reply => "+ replyText);
		this.handleReply(replyText);
	}
	
	public void handleReply(String strUploadReply)
	{
		try
		{
			JSONObject jObj = new JSONObject(strUploadReply);
			// The reply must hold an SVRCB object containing a "0" object; a missing level throws
			// JSONException, which the catch below turns into a failure result.
			JSONObject jSVRCBObj = jObj.getJSONObject("SVRCB");
			JSONObject jZeroObj = jSVRCBObj.getJSONObject("0");
			
			int iStatus = Integer.parseInt(jZeroObj.getString("status"));
			
			if(iStatus==0)
			{
				String strDownloadKey = jZeroObj.getString(ImageUploadHandler.downloadKeyName);
				UjLog.LogInfo(strDownloadKey);
				
				//splite Download Key
				String[]strDownloadKeyArray=strDownloadKey.split("/");
				
				if(strDownloadKeyArray.length==3)
				{
					// A key "a/b/c.jpg" gives the large path "a/b/Lc.jpg" and the small path
					// "a/b/Sc.jpg": only the last segment gets the L or S prefix.
					String strLargeImage=strDownloadKeyArray[0]+"/"+strDownloadKeyArray[1]+"/"+"L"+strDownloadKeyArray[2];
					
					String strSmallImage=strDownloadKeyArray[0]+"/"+strDownloadKeyArray[1]+"/"+"S"+strDownloadKeyArray[2];
					
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"1", strLargeImage, strSmallImage});
				}else{
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0","11"});
				}//不正確的下載Key 必須丟出錯誤訊息
				
				
			}else{
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0",jZeroObj.getString("status")});
			}

		} catch (JSONException e) {
			UjLog.LogErr(this.getClass().getSimpleName(), e);
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_IMAGE_MESSAGE_UPLOAD_RESULT, new String[]{"0","11"});
		}
	}

}
