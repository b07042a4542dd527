/*
 * Turns a mail-platform result code into user feedback and a message to the mobile-mail platform
 * agent through MarsMain. A success code forwards the account and code and stops there. Any other
 * code shows a toast, logs an error line and sends an error message that also carries a debug
 * text. Any exception thrown on the way is caught and printed, so nothing reaches the caller.
 */
package com.pribevan.mars.net.marsagent;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.platform.MobileMailPlatform;

public class MailErrorHandler 
{
	/**
	 * Codes are compared by string value against MailResultCode. A null code throws on the first
	 * equals call, lands in the catch block and sends no message at all.
	 */
	public static void handleMailResult(String account, String code)
	{
		try
		{
			String errorDebugMsg = "";
			if(code.equals(MailResultCode.SUCCESS))
			{
				MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MOBILEMAIL_AGENT, MobileMailPlatform.MOBILEMAIL_PLATFORM_MSG_SUCCESS, new String[]{account, code});
				return;
			}
			else if(code.equals(MailResultCode.OVER_TIME))
			{
				errorDebugMsg = UjTools.GetStringResource("MailAPI_OverTime");	// 逾時
				UjTools.SafeToast(errorDebugMsg);
			}
			else if(code.equals(MailResultCode.DB_ERROR))
			{
				errorDebugMsg = "Nimbus平台DB錯誤" ;	// 平台DB錯誤
				// For codes the user cannot act on, the toast shows the generic unresolved-error
				// text with the raw code appended, such as "...-2". The fixed literal goes only to
				// the log and the error message.
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + code);
			}
			else if(code.equals(MailResultCode.NOT_ALLOW_IP))
			{
				errorDebugMsg = UjTools.GetStringResource("MailAPI_NotAllowIP");	// 此 IP 無權限存取 API
				UjTools.SafeToast(errorDebugMsg);
			}
			else if(code.equals(MailResultCode.VERIFY_CODE_ERROR))
			{
				errorDebugMsg = "驗證碼錯誤" ;	// 驗證碼錯誤
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + code);
			}
			else if(code.equals(MailResultCode.GAME_CODE_ERROR))
			{
				errorDebugMsg = "遊戲編碼錯誤" ;	// 遊戲編碼錯誤
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + code);
			}
			else if(code.equals(MailResultCode.NO_LOGIN_PIPE))
			{
				errorDebugMsg = "無此登入管道" ;	// 無此登入管道
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + code);
			}
			else if(code.equals(MailResultCode.WRONG_ACCOUNT_FORMAT))
			{
				errorDebugMsg = UjTools.GetStringResource("MailAPI_WrongAccountFormat");	// 帳號格式錯誤
				UjTools.SafeToast(errorDebugMsg);
			}
			else if(code.equals(MailResultCode.ACCOUNT_NOT_EXIST))
			{
				errorDebugMsg = UjTools.GetStringResource("MailAPI_AccountNotExist");	// 帳號不存在
				UjTools.SafeToast(errorDebugMsg);
			}
			else if(code.equals(MailResultCode.WRONG_PASSWORD))
			{
				errorDebugMsg = UjTools.GetStringResource("MailAPI_WrongPassword");	// 密碼錯誤
				UjTools.SafeToast(errorDebugMsg);
			}
			else if(code.equals(MailResultCode.ACCOUNT_LOCKED))
			{
				errorDebugMsg = UjTools.GetStringResource("MailAPI_AccountLock");	// 帳號被鎖
				UjTools.SafeToast(errorDebugMsg);
			}
			else if(code.equals(MailResultCode.LOGIN_PIPE_ERROR))
			{
				errorDebugMsg = "登入管道錯誤";	// 登入管道錯誤
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + code);
			}
			else if(code.equals(MailResultCode.WRONG_PASSWORD_FORMAT))
			{
				errorDebugMsg = UjTools.GetStringResource("MailAPI_WrongPasswordFormat");	// 密碼格式錯誤
				UjTools.SafeToast(errorDebugMsg);
			}
			else if(code.equals(MailResultCode.ACCOUNT_EXISTS))
			{
				errorDebugMsg = UjTools.GetStringResource("MailAPI_AccountExist");	// 帳號已存在
				UjTools.SafeToast(errorDebugMsg);
			}
			else if(code.equals(MailResultCode.SEND_MAIL_FAILED))
			{
				errorDebugMsg = UjTools.GetStringResource("MailAPI_SendMailFail");	// 發送郵件失敗
				UjTools.SafeToast(errorDebugMsg);
			}
			else
			{
				// Any unmatched code, such as "-15", takes this branch and is reported the same
				// way as the unresolved codes above.
				errorDebugMsg = "待解析的錯誤碼";
				UjTools.SafeToast(UjTools.GetStringResource("MailAPI_UnResolvedError") + code);
			}
			// The log line has the form "[account] text(code:N)"; for a wrong password on account
			// a it reads "[a] " plus the MailAPI_WrongPassword text plus "(code:-9)".
			UjLog.LogErr("[" + account + "] " + errorDebugMsg + "(code:" + code + ")");
			// The error payload has three elements (account, code and debug text), one more than
			// the success payload.
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MOBILEMAIL_AGENT, MobileMailPlatform.MOBILEMAIL_PLATFORM_MSG_ERROR, new String[]{account, code, errorDebugMsg} );
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
};
