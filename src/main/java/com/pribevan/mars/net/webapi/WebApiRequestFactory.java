/*
 * Maps web API command numbers to request handler objects, all created as POST requests. The
 * single-argument createRequest covers commands 1 through 6: login by session, trade data, event
 * check, set nickname, get nickname and bind status. The two-argument form turns command 999 into
 * a ProtocolBatchRequest that carries the protocol command. Unknown numbers return null in both
 * overloads, so a caller must check before running the request.
 */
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
    public NetTaskHandlerBase createRequest(int command) {
        NetTaskHandlerBase request = null;
        // These numbers are the contract with callers, so renumbering a case silently routes them
        // to a different handler.
        switch (command) {
            case 1:
                request = new LoginBySessionRequest(NetworkDefineBase.REQUESTTYPE_POST);
                break;

            case 2:
                request = new SendTradeDataRequest(NetworkDefineBase.REQUESTTYPE_POST);
                break;

            case 3:
                request = new CheckEventDataRequest(NetworkDefineBase.REQUESTTYPE_POST);
                break;

            case 4:
                request = new SetNicknameRequest(NetworkDefineBase.REQUESTTYPE_POST);
                break;

            case 5:
                request = new GetNicknameRequest(NetworkDefineBase.REQUESTTYPE_POST);
                break;

            case 6:
                request = new GetIsBindRequest(NetworkDefineBase.REQUESTTYPE_POST);
                break;

            default :
		        break;
        }
        return request;
    }

    @Override
    public NetTaskHandlerBase createRequest(int command, int protocolCmd) {
        NetTaskHandlerBase request = null;
        // protocolCmd is used only by this case, where it becomes the "cmd" field of the batch
        // request.
        switch (command){
            case 999 : {  // Mars Protocol
                request = new ProtocolBatchRequest(NetworkDefineBase.REQUESTTYPE_POST, protocolCmd);
                break;
            }

            default :
                break;
        }

        return request;
    }
}
