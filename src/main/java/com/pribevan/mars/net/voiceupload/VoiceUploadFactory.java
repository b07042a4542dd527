/*
 * Builds the handler for a voice upload: command 1 sets the shared wait-progress message to the
 * string resource "VoiceUpload", shows it, and returns a VoiceUploadHandler created with the file
 * upload POST request type.
 */
package com.pribevan.mars.net.voiceupload;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.core.net.NetworkManager;
import com.pribevan.mars.net.voiceupload.handler.VoiceUploadHandler;

public class VoiceUploadFactory extends NetworkManager
{

	public VoiceUploadFactory(String baseUrl)
	{
		super(baseUrl);
	}
	
	@Override
	public NetTaskHandlerBase createRequest(int command)
	{
		NetTaskHandlerBase handler=null;
		
		switch(command)
		{
		// Any other command returns null and shows no progress.
		case 1:
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("VoiceUpload"));
			WaitProgress.Instance().ShowProgress();
			handler=new VoiceUploadHandler(NetworkDefineBase.REQUESTTYPE_UPLOADFILE_POST);
			break;
		}
	
		return handler;
		
	}
	
	/**
	 * The two-argument overload never builds a handler and always returns null.
	 */
	@Override
	public NetTaskHandlerBase createRequest(int command, int protocolCmd)
	{
		return null;
		
	}
}
