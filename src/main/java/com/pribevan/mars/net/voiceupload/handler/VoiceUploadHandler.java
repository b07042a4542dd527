/*
 * Uploads a recorded voice file and acts on the server's reply. getRequestData takes the directory
 * and file name from the extra parameters, and the file name's first "_" segment is the mode that
 * picks which result message handleReply sends. On success, the recording is copied into the DSS
 * folder under the download key's last segment and the key is written to DSSManager's map. On
 * failure, the recording is deleted.
 */
package com.pribevan.mars.net.voiceupload.handler;

import android.content.Context;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.recordofvoice.VoiceRecorder;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceUploadHandler extends NetTaskHandlerBase
{
	private static String downloadKeyName = "downloadKey";

	public VoiceUploadHandler(int iMessageId)
	{
		super(iMessageId);
	}

	@Override
	public String getRequestData()
	{
		UjLog.LogInfo("VoiceUploadHandler arg [0] = "+ extraParams[0]);
		UjLog.LogInfo("VoiceUploadHandler arg [1] = "+ extraParams[1]);


		this.fileDir = extraParams[0];
		this.fileName = extraParams[1];

		return "";
	}

	@Override
	public void onRequestFailure(String strResult) {

	}

	@Override
	public void onErrorResponse(String strErrorMsg, int iErrorCode) {

	}

	@Override
	public void onReply()
	{
		UjLog.LogInfo("Record Upload Reply => "+ replyText);
		this.handleReply(replyText);

	}

	public void handleReply(String strVoiceUploadReply)
	{
		try
		{
			JSONObject jObj = new JSONObject(strVoiceUploadReply);
			JSONObject jSVRCBObj = jObj.getJSONObject("SVRCB");
			JSONObject jZeroObj = jSVRCBObj.getJSONObject("0");

			String[] strArgsArray =fileName.split("_");
			// fileName must start with an integer followed by "_": "1_42_x" gives mode 1 and
			// passes "42" in the personal result.
			int iMode = Integer.parseInt(strArgsArray[0]);

			int iStatus = Integer.parseInt(jZeroObj.getString("status"));

			if(iStatus==0)
			{
				String strDownloadKey = jZeroObj.getString(VoiceUploadHandler.downloadKeyName);

				DSSManager.Instance().currentDownloadKey = strDownloadKey;
				UjLog.LogInfo("Print DownloadKey => "+strDownloadKey);

				//將錄音檔Copy一份到DSS給Download使用
				this.copyRecordingToDss(strDownloadKey);

				//寫入map
				DSSManager.Instance().WriteDownloadKeyToKeyMap(strDownloadKey);

				// Modes other than 1 or 2 send no result message, though the copy and key-map
				// write have already run.
				if(iMode == 2) //表示為寄信的uploadvoice
				{
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[]{"1", strDownloadKey});
				}
				else
				if(iMode == 1) //表示為個人瓶子的upload
				{
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[]{"1", strArgsArray[1], strDownloadKey});
				}

			}else{
				if(iMode == 2) //表示為寄信的upload
				{
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_MESSAGE_UPLOAD_RESULT, new String[]{"0",jZeroObj.getString("status")});
				}else
				if(iMode == 1) //表示為個人瓶子的upload
				{
					MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_VOICE_PERSONAL_UPLOAD_RESULT, new String[]{"0",jZeroObj.getString("status")});
				}
				
				// The recording is deleted for any mode once the status is nonzero.
				this.deleteLocalRecording(); //如果取不到DownloadKey就將存在裝置裡面的語音刪除
			}

		} catch (JSONException e) {
			// A malformed reply is only logged: no result message is sent and the recording is
			// kept.
			UjLog.LogErr(this.getClass().getSimpleName(), e);
		}
	}

	//將錄音保存的檔案去DUmp到Dss
	private void copyRecordingToDss(String strDownloadKey)
	{
		try
		{			
			File source = new File(VoiceRecorder.Instance().currentVoicePath);

			
			Context context = MarsMain.Instance().GetContext();

			File out =context.getExternalFilesDir("DSS");

			// The DSS copy takes the key's last "/" segment, the same name VoiceDownloadHandler
			// takes from a download path, so "k/1/v.amr" becomes DSS/v.amr.
			String[] strKey =strDownloadKey.split("/");
			String strFile = strKey[strKey.length-1];
			
			out = new File(out, strFile);

			DSSManager.Instance().CopyFile(source,out); //做檔案拷貝存進DSS管理

			// This runs only if CopyFile returned without an IOException; on that exception the
			// recording stays in place and nothing is reported.
			source.delete(); //刪除存在裝置裡面的檔案
		}
		catch (IOException e)
		{
		}
	}
	
	//刪除本地端的語音錄製
	private void deleteLocalRecording()
	{
		// The result of delete is ignored, so a file that cannot be removed is left without
		// notice.
		File source = new File(VoiceRecorder.Instance().currentVoicePath);
		source.delete(); //刪除存在裝置裡面的檔案
	}
}
