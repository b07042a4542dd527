/*
 * Builds request handlers for the verification channel on top of the NetworkManager base URL. The
 * two-argument createRequest turns command 999 into a POST ProtocolRequest that carries the
 * protocol command, and returns null for any other command, so callers must check the result. The
 * single-argument overload only raises the shared wait-progress display with a fixed message.
 */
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
	public NetTaskHandlerBase createRequest(int command) {
        NetTaskHandlerBase request = null;

        WaitProgress.Instance().SetProgressMessage("正在驗證中 ...");
        WaitProgress.Instance().ShowProgress();

        return request;
	}

	@Override
	public NetTaskHandlerBase createRequest(int command, int protocolCmd) {
        NetTaskHandlerBase request = null;
		switch (command){
			case 999 : {  // Mars Protocol
                request = new ProtocolRequest(NetworkDefineBase.REQUESTTYPE_POST, protocolCmd);
                break;
            }

			default :
				break;
		}

        return request;
	}

}
