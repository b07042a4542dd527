package com.pribevan.mars.net.personalimageupload;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.core.net.NetworkManager;
import com.pribevan.mars.net.personalimageupload.handler.PersonalImageUploadHandler;

public class PersonalImageUploadFactory extends NetworkManager
{

	public PersonalImageUploadFactory(String strTranID)
	{
		super(strTranID);
	}
	
	@Override
	public NetTaskHandlerBase createRequest(int iSub)
	{
		NetTaskHandlerBase ret_ntm=null;
		
		switch(iSub)
		{
		case 1:
			WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("ImageUpload"));
			WaitProgress.Instance().ShowProgress();
			ret_ntm=new PersonalImageUploadHandler(NetworkDefineBase.REQUESTTYPE_UPLOADFILE_BYTEARRAY_POST);
			break;
		}
	
		return ret_ntm;
		
	}
	
	@Override
	public NetTaskHandlerBase createRequest(int iId, int iSub)
	{
		return null;
		
	}
}
