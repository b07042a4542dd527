package com.pribevan.mars.net.verify;

import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.core.net.NetworkManager;
import com.pribevan.mars.net.verify.protocol.ProtocolRequest;

public class VerifyRequestFactory extends NetworkManager {

    public VerifyRequestFactory(String baseUrl){
        super(baseUrl);
    }

	@Override
	public NetTaskHandlerBase createRequest(int nEvent) {
        NetTaskHandlerBase pa = null;

        WaitProgress.Instance().SetProgressMessage("正在驗證中 ...");
        WaitProgress.Instance().ShowProgress();

        return pa;
	}

	@Override
	public NetTaskHandlerBase createRequest(int nEvent, int nCmd) {
        NetTaskHandlerBase pa = null;
		switch (nEvent){
			case 999 : {  // Mars Protocol
                pa = new ProtocolRequest(NetworkDefineBase.REQUESTTYPE_POST, nCmd);
                break;
            }

			default :
				break;
		}

        return pa;
	}

}
