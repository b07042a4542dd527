package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.telephone.TelephoneVerifyStore;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Drives phone-number login as a message-driven flow around one lazily created instance.
 * StartTelephoneLogin sends command 34 with the device id. A server reply keyed "1", routed
 * through DoMessageProcess, raises the robot-check event. The caller then stores a token with
 * SetIAmNotARobot. RequestSendMessage sends command 35 only when that token matches and the number
 * is valid, and reply "2" reports readiness, the daily limit or a failure. VerifyMessage sends
 * command 36 only while the code has not expired and failures stay below the maximum, and reply
 * "3" counts failures. The message count and code expiry change only through their setters, so the
 * caller must keep them current.
 */
public class TelephoneLoginPlatform {

	/////////////////////////////////////////////////////////////////////
	// platform property 
	/////////////////////////////////////////////////////////////////////
	public static int DailyMessageCount = 20;
	/**
	 * Once the failure counter reaches this value, VerifyMessage returns without sending or
	 * calling back. For example, after 5 failed replies no further codes are submitted.
	 */
	public static int MaxVerifyFailedCount = 5;
	
	/////////////////////////////////////////////////////////////////////
	// action 
	/////////////////////////////////////////////////////////////////////
	public static int Action_CheckIsRobot = 1;
	public static int Action_VerifyAndSendMessage = 2;
	public static int Action_VerifyMessageAndLogin = 3;
	
	/////////////////////////////////////////////////////////////////////
	// platform callback event
	/////////////////////////////////////////////////////////////////////
	public interface MessageProcess
	{
		public void doTLEventCheckIsRobot();
		public void doTLEventDailyMessageLimit();
		public void doTLEventVerifyCodeReady();
		public void doTLEventVerifyCodeTimeout();
		public void doTLEventSendMessageFailed();
		public void doTLEventVerifyMessageFailed();
	}
	/**
	 * Static and shared by every instance. Each handler checks for null, so events are dropped
	 * silently while no callback is set.
	 */
	public static MessageProcess Callback;
	
	/////////////////////////////////////////////////////////////////////
	// feature 
	/////////////////////////////////////////////////////////////////////
	private static TelephoneLoginPlatform _instance;
	
	/**
	 * Lazy and unsynchronized, so the first call should come from one thread. DoMessageProcess
	 * always runs handlers on this instance, even when invoked on another.
	 */
	public static TelephoneLoginPlatform Instance()
	{
		if(_instance == null) _instance = new TelephoneLoginPlatform();
		return _instance;
	}
	
	/////////////////////////////////////////////////////////////////////
	// platform process 
	/////////////////////////////////////////////////////////////////////	
	public static String TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT = "1";
	public static String TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT = "2";
	public static String TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT = "3";
	
	private Map<String, Method> _msgProcesses;
	public TelephoneLoginPlatform()
	{
		// Handlers are looked up by method name. If a name does not match, getMethod throws, the
		// error is printed, and the remaining keys are left unmapped.
		_msgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
		try {
			_msgProcesses.put(TELEPHONE_LOGIN_PLATFORM_CHECK_IS_ROBOT, this.getClass().getMethod("MsgProcessCheckIsRobot", String[].class));
			_msgProcesses.put(TELEPHONE_LOGIN_PLATFORM_SEND_MESSAGE_RESULT, this.getClass().getMethod("MsgProcessSendMessageResult", String[].class));
			_msgProcesses.put(TELEPHONE_LOGIN_PLATFORM_VERIFY_MESSAGE_RESULT, this.getClass().getMethod("MsgProcessVerifyMessageResult", String[].class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	public void DoMessageProcess(String key, String[] args)
	{
		try {
			Object[] paramList = {args};
			// With an unknown key, get returns null and the NullPointerException is caught.
			// Handler exceptions arrive wrapped in InvocationTargetException and are caught too,
			// so nothing reaches the caller.
			_msgProcesses.get(key).invoke(Instance(), paramList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void MsgProcessCheckIsRobot(String[] args)
	{
		if(Callback != null) Callback.doTLEventCheckIsRobot();
	}	
	
	public void MsgProcessSendMessageResult(String[] args)
	{
		// Any nonzero first argument counts as success, e.g. "1" or "7", while "0" is a failure.
		// Non-numeric text throws NumberFormatException, which the dispatcher catches.
		boolean success = (Integer.parseInt(args[0]) != 0);
		if(success == false)
		{
			// With the default limit of 20, a stored count of 20 or more reports the daily limit,
			// and a lower count reports a generic send failure.
			if(_messageCount >= DailyMessageCount)
			{
				if(Callback != null) Callback.doTLEventDailyMessageLimit();
			}
			else if(Callback != null) Callback.doTLEventSendMessageFailed();
		}
		else if(Callback != null) Callback.doTLEventVerifyCodeReady();
	}	
	
	public void MsgProcessVerifyMessageResult(String[] args)
	{
		// A successful verification raises no event here.
		boolean success = (Integer.parseInt(args[0]) != 0);
		if(success == false)
		{
			_verifyMessageFailedCount++;
			if(Callback != null) Callback.doTLEventVerifyMessageFailed();
		}
	}
	
	/////////////////////////////////////////////////////////////////////
	// custom property 
	/////////////////////////////////////////////////////////////////////
	private String _iAmNotARobot = "";
	private int _messageCount = 0;
	/**
	 * An absolute time in seconds on the TelephoneVerifyStore clock. Its initial 0 makes every
	 * VerifyMessage call time out until SetVerifyCodeExpiry is called.
	 */
	private long _verifyCodeExpiry = 0;
	private int _verifyMessageFailedCount = 0;
	private String _telephoneNumber = "";
	
	public void SetIAmNotARobot(String iAmNotARobot)
	{
		_iAmNotARobot = iAmNotARobot;
	}
	
	public String GetIAmNotARobot()
	{
		return _iAmNotARobot;
	}
	
	public void SetMessageCount(int messageCount)
	{
		_messageCount = messageCount;
	}
	
	public int GetMessageCount()
	{
		return _messageCount;
	}
	
	public void SetVerifyCodeExpiry(long verifyCodeExpiry)
	{
		_verifyCodeExpiry = verifyCodeExpiry;
	}
	
	public long GetVerifyCodeExpiry()
	{
		return _verifyCodeExpiry;
	}
	
	/**
	 * For example, expiry 1000 and current 910 pass a difference of 90 seconds to formatTime. Once
	 * current reaches the expiry, the fixed "00:00" is returned.
	 */
	public String GetVerifyCodeExpiryCountDownString()
	{
		long current = TelephoneVerifyStore.getInstance().currentTimeSeconds();
		if(current >= _verifyCodeExpiry)
		{
			return "00:00";
		}
		else
		{
			long diff = _verifyCodeExpiry - current;
			return TelephoneVerifyStore.getInstance().formatTime(diff);
		}
	}
	
	public void SetVerifyMessageFailedCount(int verifyMessageFailedCount)
	{
		_verifyMessageFailedCount = verifyMessageFailedCount;
	}
	
	public int GetVerifyMessageFailedCount()
	{
		return _verifyMessageFailedCount;
	}
	
	/////////////////////////////////////////////////////////////////////
	// custom function 
	/////////////////////////////////////////////////////////////////////
	
	public void StartTelephoneLogin()
	{
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 34, new String[]{LoginMgr.Instance().GetDeviceID()});
	}
	
	public void RequestSendMessage(String iAmNotARobot, String telephoneNumber)
	{
		// The token must be non-null, since equals is called on it.
		if(iAmNotARobot.equals("")) return;
		
		// Only the token last stored through SetIAmNotARobot is accepted. A mismatch returns
		// silently.
		if(_iAmNotARobot.equals(iAmNotARobot) == false) return;
		
		if(!TelephoneVerifyStore.getInstance().isValidPhoneNumber(telephoneNumber)) return;
		// The number is stored only after it passes validation. VerifyMessage later sends this
		// stored value with the code.
		_telephoneNumber = telephoneNumber;
		
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 35, new String[]{LoginMgr.Instance().GetDeviceID(), iAmNotARobot, telephoneNumber});
	}
	
	public void VerifyMessage(String code)
	{
		long current = TelephoneVerifyStore.getInstance().currentTimeSeconds();
		// Expiry is checked before the failure limit, so an expired code raises the timeout event
		// even when failures have reached the maximum.
		if(current >= _verifyCodeExpiry)
		{
			if(Callback != null) Callback.doTLEventVerifyCodeTimeout();
			return;
		}
		
		if(_verifyMessageFailedCount >= MaxVerifyFailedCount)
		{
			return;
		}
		
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 36, new String[]{LoginMgr.Instance().GetDeviceID(), code, _telephoneNumber});
	}
}
