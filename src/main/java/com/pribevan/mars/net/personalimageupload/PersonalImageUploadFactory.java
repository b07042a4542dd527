/*
 * Builds the handler for a personal image upload: command 1 sets the shared wait-progress message
 * to the string resource "ImageUpload", shows it, and returns a PersonalImageUploadHandler created
 * with the byte-array upload POST request type.
 */
package com.pribevan.mars.net.personalimageupload;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.core.net.NetworkManager;
import com.pribevan.mars.net.personalimageupload.handler.PersonalImageUploadHandler;

public class PersonalImageUploadFactory extends NetworkManager
{

	public PersonalImageUploadFactory(String baseUrl)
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
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("ImageUpload"));
			WaitProgress.Instance().ShowProgress();
			handler=new PersonalImageUploadHandler(NetworkDefineBase.REQUESTTYPE_UPLOADFILE_BYTEARRAY_POST);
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
