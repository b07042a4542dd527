package com.pribevan.mars.net.webapi;

import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.core.net.NetworkManager;
import com.pribevan.mars.net.webapi.request.CheckEventDataRequest;
import com.pribevan.mars.net.webapi.request.GetIsBindRequest;
import com.pribevan.mars.net.webapi.request.GetNicknameRequest;
import com.pribevan.mars.net.webapi.request.LoginBySessionRequest;
import com.pribevan.mars.net.webapi.request.ProtocolBatchRequest;
import com.pribevan.mars.net.webapi.request.SendTradeDataRequest;
import com.pribevan.mars.net.webapi.request.SetNicknameRequest;

public class WebApiRequestFactory extends NetworkManager {
    public WebApiRequestFactory(String baseUrl){
        super(baseUrl);
    }

    @Override
    public NetTaskHandlerBase createRequest(int nEvent) {
        NetTaskHandlerBase pa = null;
        switch (nEvent) {
            case 1:
                pa = new LoginBySessionRequest(NetworkDefineBase.REQUESTTYPE_POST);
                break;

            case 2:
                pa = new SendTradeDataRequest(NetworkDefineBase.REQUESTTYPE_POST);
                break;

            case 3:
                pa = new CheckEventDataRequest(NetworkDefineBase.REQUESTTYPE_POST);
                break;

            case 4:
                pa = new SetNicknameRequest(NetworkDefineBase.REQUESTTYPE_POST);
                break;

            case 5:
                pa = new GetNicknameRequest(NetworkDefineBase.REQUESTTYPE_POST);
                break;

            case 6:
                pa = new GetIsBindRequest(NetworkDefineBase.REQUESTTYPE_POST);
                break;

            default :
		        break;
        }
        return pa;
    }

    @Override
    public NetTaskHandlerBase createRequest(int nEvent, int nCmd) {
        NetTaskHandlerBase pa = null;
        switch (nEvent){
            case 999 : {  // Mars Protocol
                pa = new ProtocolBatchRequest(NetworkDefineBase.REQUESTTYPE_POST, nCmd);
                break;
            }

            default :
                break;
        }

        return pa;
    }
}
