/*
 * Binds a phone number to the account and runs a later verification named "pass".
 * StartTelephoneBind normalizes the number by SDK language, checks format, existing binding,
 * lockout and a pending code, and then sends command 26. DoTelephoneBind sends the code with
 * command 27 while the code timer is positive. The pass steps send commands 28 and 29 after
 * checking binding, the pass wait and the code timer. Counters and timers are read from the
 * TelephoneVerifyStore singleton. Server results arrive through DoMessageProcess under keys "1" to
 * "4" and are forwarded to the static Callback, or logged as errors when it is unset.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.LanguageDefine;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.telephone.TelephoneVerifyStore;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
* @description
* Telephone bind platform.
*/
public class TelephoneVerifyPlatform {

	/**
	 * Used for bind and pass results, where only exactly 1 counts as success and any other value,
	 * e.g. 0 or 7, is a failure.
	 */
	public static int STATUS_SUCCESS = 1;
	public static int STATUS_FAIL = 0;	
	
	/////////////////////////////////////////////////////////////////////
	// bind status 
	/////////////////////////////////////////////////////////////////////
	public static int STATUS_REQUEST_VERIFY_CODE_SUCCESS = 0;
	public static int STATUS_REQUEST_VERIFY_CODE_FAIL = 1;
	public static int STATUS_TELEPHONE_NUMBER_REPEAT = 2;
	
	/////////////////////////////////////////////////////////////////////
	// custom external called ui status
	/////////////////////////////////////////////////////////////////////
	public static final int STATUS_UI_MOBILE_VERTIFY_SUCCESS = 0;
	public static final int STATUS_UI_MOBILE_VERTIFY_FAIL = 1;
	public static final int STATUS_UI_MOBILE_VERTIFY_FORMAT_ERROR = 2;
	public static final int STATUS_UI_MOBILE_VERTIFY_CODE_TIMEOUT = 3;
	public static final int STATUS_UI_MOBILE_VERTIFY_HAS_BINDED = 4;
	public static final int STATUS_UI_MOBILE_VERTIFY_LOCKED = 5;
	public static final int STATUS_UI_MOBILE_VERTIFY_RUNING = 6;
	
	/////////////////////////////////////////////////////////////////////
	// platform property 
	/////////////////////////////////////////////////////////////////////
	public static int MAX_DAY_FAIL_COUNT = 5;
	/**
	 * IsLocked compares the store's verified count to this.
	 */
	public static int MAX_FAIL_COUNT = 20;
	
	/////////////////////////////////////////////////////////////////////
	// platform callback event
	/////////////////////////////////////////////////////////////////////
	public interface MessageProcess
	{
		public void doEventBindSucceeded();
		public void doEventBindFailed();
		public void doEventHasBinded();
		public void doEventRequestPassSucceeded();
		public void doEventRequestPassFailed();
		public void doEventVerifyCodeReady();
		public void doEventTelephoneNumberRepeat();
		public void doEventBindFailLock();
		public void doEventVerifyCodeTimeout();
	}
	/**
	 * Static and shared. Every callback site logs an error instead of throwing when it is null.
	 */
	public static MessageProcess Callback;
		
	/////////////////////////////////////////////////////////////////////
	// feature 
	/////////////////////////////////////////////////////////////////////
	private static TelephoneVerifyPlatform _instance;
	
	/**
	 * Lazy and unsynchronized. DoMessageProcess always dispatches to this instance.
	 */
	public static TelephoneVerifyPlatform Instance()
	{
		if(_instance == null) _instance = new TelephoneVerifyPlatform();
		return _instance;
	}
	
	/////////////////////////////////////////////////////////////////////
	// platform process 
	/////////////////////////////////////////////////////////////////////	
	public static String TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG = "1";
	public static String TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG = "2";
	public static String TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG = "3";
	public static String TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG = "4";
	
	private Map<String, Method> mMsgProcesses;
	
	public TelephoneVerifyPlatform()
	{
		// Handlers are looked up by method name. A missing method stops registration of the
		// remaining keys after the error is printed.
		mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
		try {
			mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_SEND_STATUS_MSG, this.getClass().getMethod("MsgProcessSendTelephoneVerifyStatus", String[].class));
			mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_BIND_RESULT_MSG, this.getClass().getMethod("MsgProcessBindResult", String[].class));
			mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_REQUEST_PASS_RESULT_MSG, this.getClass().getMethod("MsgProcessRequestPassResult", String[].class));
			mMsgProcesses.put(TELEPHONE_VERIFY_PLATFORM_SEND_VERIFY_CODE_RESULT_MSG, this.getClass().getMethod("MsgProcessSendVerifyCodeResult", String[].class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	public void DoMessageProcess(String key, String[] args)
	{
		try {
			Object[] paramList = {args};
			// An unknown key gives a null Method, and the NullPointerException is caught. Parse
			// errors inside handlers are caught and printed the same way.
			mMsgProcesses.get(key).invoke(Instance(), paramList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Messages keyed "1" are dispatched here and raise no event.
	 */
	public void MsgProcessSendTelephoneVerifyStatus(String[] args)
	{ 
	}
	
	public void MsgProcessBindResult(String[] args)
	{	
		// Non-numeric text throws NumberFormatException, which DoMessageProcess catches.
		if(Integer.valueOf(args[0]).intValue() == STATUS_SUCCESS)
		{
			if(Callback == null)
			{
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindSucceeded");
			}
			else
			{
				Callback.doEventBindSucceeded();
			}
		}
		else
		{
			if(Callback == null)
			{
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindFailed");
			}
			else
			{
				Callback.doEventBindFailed();
			}
		}
	}	
	
	public void MsgProcessRequestPassResult(String[] args)
	{
		if(Integer.valueOf(args[0]).intValue() == STATUS_SUCCESS)
		{
			if(Callback == null)
			{
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventRequestPassSucceeded");
			}
			else
			{
				Callback.doEventRequestPassSucceeded();
			}
		}
		else
		{
			if(Callback == null)
			{
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventRequestPassFailed");
			}
			else
			{
				Callback.doEventRequestPassFailed();
			}
		}
	}	
	
	public void MsgProcessSendVerifyCodeResult(String[] args)
	{
		// A 0 means the code is ready, 2 a repeated number and 1 a failed request. Any other
		// value, e.g. 5, raises no event.
		int success = Integer.valueOf(args[0]).intValue(); 
		if(success == STATUS_REQUEST_VERIFY_CODE_SUCCESS)
		{
			if(Callback == null)
			{
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeReady");
			}
			else
			{
				Callback.doEventVerifyCodeReady();
			}			
		}
		else if(success == STATUS_TELEPHONE_NUMBER_REPEAT)
		{
			if(Callback == null)
			{
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventTelephoneNumberRepeat");
			}
			else
			{
				Callback.doEventTelephoneNumberRepeat();
			}
		}
		else if(success == STATUS_REQUEST_VERIFY_CODE_FAIL)
		{
			if(Callback == null)
			{
				UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindFailed");
			}
			else
			{
				// A failed code request raises the same event as a failed bind, so the callback
				// cannot tell the two apart.
				Callback.doEventBindFailed();
			}
		}
	}	
	
	/*		STATUS MESSAGES 		*/
	public boolean IsWaitingStatus() {return TelephoneVerifyStore.getInstance().getStatusRequested(); }
	public boolean IsWaitToVerify() {return TelephoneVerifyStore.getInstance().getCodeSent(); }
	public boolean IsBind() { return TelephoneVerifyStore.getInstance().getBindStatus(); }
	public long GetBindFailTime() { return TelephoneVerifyStore.getInstance().getResendRemaining(); }
	public long GetVerifyCodeExpiryTime() { return TelephoneVerifyStore.getInstance().getCodeRemaining(); }
	public long GetPassTime() { return TelephoneVerifyStore.getInstance().getBindRemaining(); }
	public int GetBindFailCount() { return TelephoneVerifyStore.getInstance().getSendCount(); }	
		
	/*
	 * Security check
	 */
	public int GetBindCodeRemainingCount()
	{
		// The result is clamped at zero. For example, a send count of 3 leaves 2, while 7 gives 0
		// instead of -2.
		return (MAX_DAY_FAIL_COUNT - this.GetBindFailCount()) < 0 ? 0 : (MAX_DAY_FAIL_COUNT - this.GetBindFailCount());
	}
	
	/**
	 * For example, a verified count of 20 or more reports locked. StartTelephoneBind does its own
	 * lock check with the daily send count instead.
	 */
	public boolean IsLocked() { return this.GetBindFailHistory() >= MAX_FAIL_COUNT; }
	
	public int GetBindFailHistory() { return TelephoneVerifyStore.getInstance().getVerifiedCount(); }
	
	/*
	 * General function
	 */	
	
	public void GetTelephoneVerifyStatus()
	{
		// Only delegates to the store. The status itself is read later through the getters above.
		TelephoneVerifyStore.getInstance().requestStatus();
	}
	
	public int StartTelephoneBind(String telephone)
	{
		/**
		 * 前置作業
		 * 依 SDK 語系整理電話號碼格式
		 */
		String formatTelephone;
		// Korean SDK language uses the Korean normalizer, and every other language uses the Taiwan
		// mobile normalizer. The normalized number is both validated and sent.
		if(UjTools.GetSDKLanguage() == LanguageDefine.Korean)
		{
			formatTelephone = TelephoneVerifyStore.getInstance().normalizeKoreanNumber(telephone);
		}		
		else
		{
			formatTelephone = TelephoneVerifyStore.getInstance().normalizeTaiwanMobile(telephone);
		}
		
		/*1 檢查電話格式*/
		if(TelephoneVerifyStore.getInstance().isValidPhoneNumber(formatTelephone) == false){
			UjLog.LogWarn("CheckTelephoneNumberFormat Error");
			/**警告 電話格式錯誤*/
			return STATUS_UI_MOBILE_VERTIFY_FORMAT_ERROR;
		}
		
		/*2 檢查是否已綁定*/
		if(TelephoneVerifyStore.getInstance().getBindStatus()){
			// Callback is static, so this.Callback reads the shared field.
			if(this.Callback == null) UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventHasBinded");
			else Callback.doEventHasBinded();
			/**警告 已綁定過了*/
			return STATUS_UI_MOBILE_VERTIFY_HAS_BINDED;
		}
		
		/*3 失敗次數達 MAX_DAY_FAIL_COUNT 且仍在等待期間時鎖定*/
		if(TelephoneVerifyStore.getInstance().getResendRemaining() > 0 && TelephoneVerifyStore.getInstance().getSendCount() >= MAX_DAY_FAIL_COUNT)
		{
			// Both conditions must hold. For example, a send count of 5 with no resend time left
			// passes, because the wait has ended.
			if(this.Callback == null) UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventBindFailLock");
			else Callback.doEventBindFailLock();
			return STATUS_UI_MOBILE_VERTIFY_LOCKED;
		}
		/*4*/
		if(this.GetVerifyCodeExpiryTime() > 0)
		{
			/*錯誤提示：正在等待認證碼*/
			return STATUS_UI_MOBILE_VERTIFY_RUNING;
		}
		
		// The checks run in a fixed order, so an invalid number reports a format error even when
		// the account is already bound. The normalized number is sent, not the raw input.
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 26, new String[]{formatTelephone});
		// This only means the request was sent. The server's answer arrives later as message "4".
		return STATUS_UI_MOBILE_VERTIFY_SUCCESS;
	}
	
	/*
	 * 傳入驗證碼 DoTelephoneBind
	 * 
	 * 認證碼已過期時回傳 STATUS_UI_MOBILE_VERTIFY_CODE_TIMEOUT，否則送出驗證碼並回傳 STATUS_UI_MOBILE_VERTIFY_SUCCESS
	 */
	public int DoTelephoneBind(String code)
	{
		/**
		 * 前置作業
		 * 1. 取得目前的VerifyCodeExpiry是否過期
		 */	
		if(this.GetVerifyCodeExpiryTime() <= 0)
		{
			// A remaining time of exactly zero counts as expired.
			if(this.Callback == null) UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeTimeout");
			else Callback.doEventVerifyCodeTimeout();
			/**必須重新取得認證碼，必須收到認證碼再呼叫*/
			return STATUS_UI_MOBILE_VERTIFY_CODE_TIMEOUT;
		}
		
		// The code is sent as given, with no local format check. The outcome comes later through
		// DoMessageProcess, not through this return value.
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 27, new String[]{code});
		return STATUS_UI_MOBILE_VERTIFY_SUCCESS;
	}
	
	/**
	 * 要求轉移平台
	 */	
	public void RequestTelephoneVerifyPass()
	{
		// ===================================================================
		// Caution : 以下狀況無法執行RequestTelephoneVerifyPass 
		// case 1．使用者尚未綁定手機號碼 	this.IsBind = False;
		// case 2．使用者仍然在轉移等待期間 	this.GetPassTime > 0;
		// case 3．使用者仍然在驗證碼等待期間  this.GetVerifyCodeExpiryTime > 0
		// ===================================================================
				
		/*1*/
		if(this.IsBind() == false) return;
		
		/*2*/
		if(this.GetPassTime() > 0) return;
		
		/*3*/
		if(this.GetVerifyCodeExpiryTime() > 0) return;
		
		// Any failed check above returns without a callback, so the caller gets no feedback.
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 28, new String[]{});
	}
	
	/**
	 * 送出驗證碼以完成轉移平台
	 */	
	public void DoTelephoneVerifyPass(String code)
	{
		// ===================================================================
		// Caution : 以下狀況無法執行DoTelephoneVerifyPass 
		// case 1．使用者尚未綁定手機號碼 	this.IsBind = False;
		// case 2．使用者仍然在轉移等待期間 	this.GetPassTime > 0;
		// case 3．驗證碼已過期  this.GetVerifyCodeExpiryTime <= 0 (觸發 doEventVerifyCodeTimeout)
		// ===================================================================
				
		/*1*/
		if(this.IsBind() == false) return;
		
		/*2*/
		if(this.GetPassTime() > 0) return;
		
		/*3*/
		if(this.GetVerifyCodeExpiryTime() <= 0){
			// Unlike RequestTelephoneVerifyPass, an expired code here raises the timeout event.
			// The binding and pass-wait checks still return silently.
			if(this.Callback == null) UjLog.LogErr("[Interface not implement exception] Please implement an instance for TelephoneVerifyPlatform.Callback doEventVerifyCodeTimeout");
			else Callback.doEventVerifyCodeTimeout();
			/**必須重新取得認證碼，必須收到認證碼再呼叫*/
			return;
		}
		
		// The outcome arrives later through DoMessageProcess, not from this call.
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 29, new String[]{code});
	}
}
