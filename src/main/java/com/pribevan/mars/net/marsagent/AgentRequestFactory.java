/*
 * Maps integer opcodes to new request handler objects for the agent server. Every handler is built
 * with the POST request type, and the shared wait dialog is set up before the handler is handed
 * back. The constructor passes the server URL to NetworkManager and fills the inherited
 * noLoginCmds collection. createRequest(int) is the main switch, while createRequest(int, int)
 * handles only the batch opcode 999, which also needs a sub-value. Each call to createRequest(int)
 * first resets the WaitProgress message and the show-progress flag, so per-case changes apply only
 * to the request being built, and unknown opcodes give null, which the caller must handle.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetTaskHandlerBase;
import com.pribevan.mars.core.net.NetworkDefineBase;
import com.pribevan.mars.core.net.NetworkManager;
import com.pribevan.mars.net.marsagent.request.BatchDataRequest;
import com.pribevan.mars.net.marsagent.request.ErrorLogRequest;
import com.pribevan.mars.net.marsagent.request.GetSettingsRequest;
import com.pribevan.mars.net.marsagent.request.SessionKeyRequest;
import com.pribevan.mars.net.marsagent.request.SetNicknameRequest;
import com.pribevan.mars.net.marsagent.request.UserRuleProtocol;
import com.pribevan.mars.net.marsagent.host.CommitHostInfo;
import com.pribevan.mars.net.marsagent.host.DeleteRecentImage;
import com.pribevan.mars.net.marsagent.host.QueryHostVersion;
import com.pribevan.mars.net.marsagent.request.order.CreateOrderRequest;
import com.pribevan.mars.net.marsagent.request.order.OrderCountRequest;
import com.pribevan.mars.net.marsagent.request.order.OrderListRequest;
import com.pribevan.mars.net.marsagent.request.order.VerifyOrderRequest;
import com.pribevan.mars.net.marsagent.billing.CreatePurchaseOrder;
import com.pribevan.mars.net.marsagent.billing.QueryInventory;
import com.pribevan.mars.net.marsagent.billing.QueryOrderList;
import com.pribevan.mars.net.marsagent.billing.VerifyPurchase;
import com.pribevan.mars.net.marsagent.billing.WebBillingToken;
import com.pribevan.mars.net.marsagent.telephonebind.QueryBindStatusRequest;
import com.pribevan.mars.net.marsagent.telephonebind.ResendVerifyCodeRequest;
import com.pribevan.mars.net.marsagent.telephonebind.StartTelephoneBindRequest;
import com.pribevan.mars.net.marsagent.telephonebind.VerifyBindCodeRequest;
import com.pribevan.mars.net.marsagent.telephonebind.VerifyUnbindCodeRequest;
import com.pribevan.mars.net.marsagent.reply.AccountInfoRequest;
import com.pribevan.mars.net.marsagent.reply.BindPlatformRequest;
import com.pribevan.mars.net.marsagent.reply.SnsLoginReply;
import com.pribevan.mars.net.marsagent.reply.ForgotPasswordMailRequest;
import com.pribevan.mars.net.marsagent.reply.HashedAccountLoginRequest;
import com.pribevan.mars.net.marsagent.reply.MailLoginRequest;
import com.pribevan.mars.net.marsagent.reply.MailModifyPasswordRequest;
import com.pribevan.mars.net.marsagent.reply.MobileMailRegisterReply;
import com.pribevan.mars.net.marsagent.reply.ModifyPasswordRequest;
import com.pribevan.mars.net.marsagent.reply.OneClickLoginReply;
import com.pribevan.mars.net.marsagent.reply.OneClickPasswordLoginReply;
import com.pribevan.mars.net.marsagent.reply.SessionLoginReply;
import com.pribevan.mars.net.marsagent.reply.TelephoneRobotCheckReply;
import com.pribevan.mars.net.marsagent.reply.TelephoneSendCodeReply;
import com.pribevan.mars.net.marsagent.reply.TelephoneVerifyLoginReply;
import com.pribevan.mars.net.marsagent.reply.UnbindPlatformRequest;

public class AgentRequestFactory extends NetworkManager
{
	public AgentRequestFactory(String url)
	{
		super(url);
		
		// commands that may be sent without being logged in
        noLoginCmds.add(1);
        noLoginCmds.add(2);
        noLoginCmds.add(3);
        noLoginCmds.add(4);
        noLoginCmds.add(5);
        noLoginCmds.add(8);
        // 40 builds the user rule request, and 101, 102 and 104 build the mail login, register and
        // forgot-password requests; 103, the mail password change, is not added.
        noLoginCmds.add(40);
        noLoginCmds.add(101);
        noLoginCmds.add(102);
        noLoginCmds.add(104);
        // Opcode 0 builds the settings request and 34 to 36 build the three telephone requests, so
        // all of them can run before login.
        noLoginCmds.add(0);
        noLoginCmds.add(34);
        noLoginCmds.add(35);
        noLoginCmds.add(36);
	}
	
	/**
	 * Builds a new handler on every call; the message set on the first line is the fallback for
	 * cases that set none, so opcode 4 shows the "GetingUserData" text while opcode 5 replaces it
	 * with "Authing".
	 */
	@Override
	public NetTaskHandlerBase createRequest(int Opcode)
	{
		WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("GetingUserData"));
		// The flag is switched on for every opcode here; the order and purchase cases 10, 11, 41
		// and 42 clear it again before driving WaitProgress themselves.
		setShowProgress(true);
		
		// Cases are not in numeric order (18 sits between 8 and 10, 13 before 12), which a switch
		// does not care about. Cases with no ShowProgress call, such as 0, 6, 12, 13, 16, 25 to
		// 30, 34 to 36, 43 and 44, leave the dialog unshown but still carry the default message.
		switch (Opcode)
		{
			case 0: return new GetSettingsRequest(NetworkDefineBase.REQUESTTYPE_POST);
			case 1:
			{
				// The message is replaced before ShowProgress, so the dialog opens with the login
				// text rather than the default one.
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("NowLogining"));
				WaitProgress.Instance().ShowProgress();
				
				// hash后的loginid 登入
				return new HashedAccountLoginRequest(NetworkDefineBase.REQUESTTYPE_POST);
			}
			case 2:	// 创建试用帐号并登入
			{
				WaitProgress.Instance().ShowProgress();
				return new OneClickLoginReply(NetworkDefineBase.REQUESTTYPE_POST);
			}
			case 3:	// 账号创建并登入
			{
				WaitProgress.Instance().ShowProgress();
				return new OneClickPasswordLoginReply(NetworkDefineBase.REQUESTTYPE_POST);
			}
			// Account info shows the dialog with the default message set at the top of the method.
			case 4:
				WaitProgress.Instance().ShowProgress();
				return new AccountInfoRequest(NetworkDefineBase.REQUESTTYPE_POST);
			case 5:	// 使用登入凭证登入
			{
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("Authing"));
				WaitProgress.Instance().ShowProgress();
				
				return new SessionLoginReply(NetworkDefineBase.REQUESTTYPE_POST);
			}
			case 6:	// 回报错误
				return new ErrorLogRequest(NetworkDefineBase.REQUESTTYPE_POST);
			case 7:
			{
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("Authing"));
				WaitProgress.Instance().ShowProgress();
				
				return new BindPlatformRequest(NetworkDefineBase.REQUESTTYPE_POST);
			}
			case 8:
			{
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("Authing"));
				WaitProgress.Instance().ShowProgress();
				
				return new SnsLoginReply(NetworkDefineBase.REQUESTTYPE_POST);
			}
			case 18: // unbind
			{
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("Authing"));
				WaitProgress.Instance().ShowProgress();
				return new UnbindPlatformRequest(NetworkDefineBase.REQUESTTYPE_POST);
			}
			case 10:
			{
				// Clearing the flag undoes the true set at the top; this case then picks its own
				// message and shows the dialog directly.
				setShowProgress(false);
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("RequestUJOrder"));
				WaitProgress.Instance().ShowProgress();
				return new CreatePurchaseOrder(NetworkDefineBase.REQUESTTYPE_POST);
			}
			case 11:
			{
				setShowProgress(false);
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("VerifyOrder"));
				WaitProgress.Instance().ShowProgress();
				return new VerifyPurchase(NetworkDefineBase.REQUESTTYPE_POST);
			}
			// Both inventory and order list queries return their handler with no dialog call.
			case 13: return new QueryInventory(NetworkDefineBase.REQUESTTYPE_POST);
			case 12: return new QueryOrderList(NetworkDefineBase.REQUESTTYPE_POST);
			case 14: // 修改密碼
			{
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("PasswordModifying"));
				WaitProgress.Instance().ShowProgress();
				return new ModifyPasswordRequest(NetworkDefineBase.REQUESTTYPE_POST);
			}
			case 15:
			{
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("ujwebbillingCreate"));
				WaitProgress.Instance().ShowProgress();
				return new WebBillingToken(NetworkDefineBase.REQUESTTYPE_POST);
			}
			case 16: return new SetNicknameRequest(NetworkDefineBase.REQUESTTYPE_POST);
			case 25: return new QueryBindStatusRequest(NetworkDefineBase.REQUESTTYPE_POST);
			case 26: return new StartTelephoneBindRequest(NetworkDefineBase.REQUESTTYPE_POST);
			case 27: return new VerifyBindCodeRequest(NetworkDefineBase.REQUESTTYPE_POST);
			case 28: return new ResendVerifyCodeRequest(NetworkDefineBase.REQUESTTYPE_POST);
			case 29: return new VerifyUnbindCodeRequest(NetworkDefineBase.REQUESTTYPE_POST);
			case 30: return new SessionKeyRequest(NetworkDefineBase.REQUESTTYPE_POST);
			
			// Opcodes 31 to 33 share the "NowLoading" text and each shows the dialog before
			// returning.
			case 31:
			{
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("NowLoading"));
				WaitProgress.Instance().ShowProgress();
				return new QueryHostVersion(NetworkDefineBase.REQUESTTYPE_POST);
			}
			case 32:
			{
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("NowLoading"));
				WaitProgress.Instance().ShowProgress();
				return new CommitHostInfo(NetworkDefineBase.REQUESTTYPE_POST);
			}
			case 33:
			{
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("NowLoading"));
				WaitProgress.Instance().ShowProgress();
				return new DeleteRecentImage(NetworkDefineBase.REQUESTTYPE_POST);
			}
			
			// 手机电信
			case 34:
			{
				// The three telephone steps, 34 to 36, build their handler with no progress call.
				return new TelephoneRobotCheckReply(NetworkDefineBase.REQUESTTYPE_POST);
			}
			case 35:
			{
				return new TelephoneSendCodeReply(NetworkDefineBase.REQUESTTYPE_POST);
			}
			case 36:
			{
				return new TelephoneVerifyLoginReply(NetworkDefineBase.REQUESTTYPE_POST);
			}
			
			case 40: // rule
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("NowLoading"));
				WaitProgress.Instance().ShowProgress();
				return new UserRuleProtocol(NetworkDefineBase.REQUESTTYPE_POST);
			case 41: // order
				// Same pattern as case 10: the flag is cleared and the dialog is shown with the
				// order message.
				setShowProgress(false);
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("RequestUJOrder"));
				WaitProgress.Instance().ShowProgress();
				return new CreateOrderRequest(NetworkDefineBase.REQUESTTYPE_POST);
			case 42: // verify order
				setShowProgress(false);
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("VerifyOrder"));
				WaitProgress.Instance().ShowProgress();
				return new VerifyOrderRequest(NetworkDefineBase.REQUESTTYPE_POST);
			case 43: // order count
				return new OrderCountRequest(NetworkDefineBase.REQUESTTYPE_POST);
			case 44: // order list
				return new OrderListRequest(NetworkDefineBase.REQUESTTYPE_POST);
			
			// Mail
			case 101: 
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("NowLoading"));
				WaitProgress.Instance().ShowProgress();
				return new MailLoginRequest(NetworkDefineBase.REQUESTTYPE_POST);
				
			case 102: 
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("NowLoading"));
				WaitProgress.Instance().ShowProgress();
				return new MobileMailRegisterReply(NetworkDefineBase.REQUESTTYPE_POST);
				
			case 103: 
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("NowLoading"));
				WaitProgress.Instance().ShowProgress();
				return new MailModifyPasswordRequest(NetworkDefineBase.REQUESTTYPE_POST);
				
			case 104: 
				WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("NowLoading"));
				WaitProgress.Instance().ShowProgress();
				return new ForgotPasswordMailRequest(NetworkDefineBase.REQUESTTYPE_POST);
			// Any opcode not listed, including 999, falls through to null; 999 is only built by
			// createRequest(int, int).
			default: break; 
		}
		
		return null;
	}
	
	/**
	 * Only batch opcode 999 is known here, and Sub goes to the BatchDataRequest constructor. This
	 * overload does not touch WaitProgress or the show-progress flag, so whatever an earlier call
	 * left in place stays.
	 */
	@Override
	public NetTaskHandlerBase createRequest(int Opcode, int Sub)
	{
		switch (Opcode)
		{
			case 999:
			{
				return new BatchDataRequest(NetworkDefineBase.REQUESTTYPE_POST, Sub);
			}
			
			default:
				// Every other opcode gives null; for example, createRequest(1, 0) returns null
				// even though createRequest(1) builds a login request.
				return null;
		}
	}
}
