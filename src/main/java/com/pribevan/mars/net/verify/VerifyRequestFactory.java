package com.pribevan.mars.net.verify;

import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandler;
import com.pribevan.mars.core.net.NetworkManager;
import com.pribevan.mars.net.verify.protocol.ProtocolRequest;

public class VerifyRequestFactory extends NetworkManager {

    public VerifyRequestFactory(String baseUrl){
        super(baseUrl);
    }

	@Override
	public NetTaskHandler createRequest(int nEvent) {
        NetTaskHandler pa = null;

        WaitProgress.Instance().SetProgressMessage("正在驗證中 ...");
        WaitProgress.Instance().ShowProgress();

        return pa;
	}

	@Override
	public NetTaskHandler createRequest(int nEvent, int nCmd) {
        NetTaskHandler pa = null;
		switch (nEvent){
			case 999 : {  // Mars Protocol
                pa = new ProtocolRequest(1002, nCmd);
                break;
            }

			default :
				break;
		}

        return pa;
	}

}
