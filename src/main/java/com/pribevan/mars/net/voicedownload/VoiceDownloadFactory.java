/*
 * Builds the handler for a voice download: command 1 sets the shared wait-progress message to the
 * string resource "VoiceDownload", shows it, and returns a VoiceDownloadHandler created with the
 * download POST request type.
 */
package com.pribevan.mars.net.voicedownload;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.core.net.NetworkManager;
import com.pribevan.mars.net.voicedownload.handler.VoiceDownloadHandler;

public class VoiceDownloadFactory extends NetworkManager
{

	public VoiceDownloadFactory(String baseUrl)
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
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("VoiceDownload"));
			WaitProgress.Instance().ShowProgress();
			handler=new VoiceDownloadHandler(NetworkDefineBase.REQUESTTYPE_DOWNLOADFILE_POST);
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
