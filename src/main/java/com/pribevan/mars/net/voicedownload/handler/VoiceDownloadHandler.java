/*
 * Downloads a voice file into the app's external DSS folder. getRequestData keeps the first extra
 * parameter as the path. onDownloadProcess names the local file after that path's last segment and
 * rejects names that resolve outside the folder. It then streams the response to disk, records the
 * key, and has DSSManager play the file.
 */
package com.pribevan.mars.net.voicedownload.handler;

import android.content.Context;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.net.NetTaskHandlerBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class VoiceDownloadHandler extends NetTaskHandlerBase
{

	public VoiceDownloadHandler(int iMessageId)
	{
		super(iMessageId);
	}
	
	@Override
	public String getRequestData()
	{
		
		UjLog.LogInfo("VoiceDownloadHandler arg [0] = " + this.extraParams[0]);
		this.urlPath = this.extraParams[0];

		return null;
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
		
	}
	
	@Override
	public void onDownloadProcess(HttpURLConnection connection)
	{	
		try{	
		
			//saved under the download key's last segment, the name DSSManager looks the file up by
			fileName = this.urlPath.substring(this.urlPath.lastIndexOf("/")+1, this.urlPath.length());
			
			Context context = MarsMain.Instance().GetContext();
			File dssFolder=context.getExternalFilesDir("DSS");
			
			// With no "/" in urlPath, lastIndexOf gives -1 and the whole path becomes the name;
			// "k/1/v.amr" gives "v.amr".
			File file = new File(dssFolder, fileName);
			
			// A name such as "../x" resolves outside the folder and throws; the catch below prints
			// the trace, so nothing is written or played.
			if(!isInsideFolder(dssFolder, file))
			{
				throw new IOException("Download file name is outside the DSS folder: " + fileName);
			}
			
			InputStream input = connection.getInputStream();
			
			UjLog.LogInfo("File download path => "+ file.toString());
   
			// Both streams close even if a read or write fails, and the two DSSManager calls run
			// only after a complete write.
			try (input; FileOutputStream outPut = new FileOutputStream(file))
			{
				byte[] buffer = new byte[1024*1024];
			    int bytesRead = 0;
			    
			    while ((bytesRead = input.read(buffer)) != -1)
			    {
			        outPut.write(buffer, 0, bytesRead);
			    }
			}

		    DSSManager.Instance().WriteDownloadKeyToKeyMap(urlPath);
		    DSSManager.Instance().DownloadAndPlayFile(urlPath);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String strBase = new File(folder == null ? "" : folder.getPath()).getCanonicalPath();
		// The trailing separator keeps "/a/DSS2/f" from matching the base "/a/DSS"; canonical
		// paths have ".." resolved before the compare.
		if(!strBase.endsWith(File.separator))
		{
			strBase = strBase + File.separator;
		}
		return file.getCanonicalPath().startsWith(strBase);
	}
}
