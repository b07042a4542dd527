/*
 * Checks a mail address and password, then sends account creation, login, password change,
 * password reset, bind and unbind requests to LoginMgr, always with the address lowercased.
 * Results come back as string message IDs. DoMessageProcess looks each ID up in mMsgProcesses and
 * reflectively calls MsgProcessSuccess or MsgProcessError on the singleton, and those pass the
 * data to the static Callback. The Open*Panel methods call SetIsUJLoginUI(true) before opening a
 * frame, while the request methods call SetIsUJLoginUI(false) before calling LoginMgr. DoLogin
 * checks the network, then sends the device ID, account and password to the Mars agent as command
 * 101.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.FrameManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileMailPlatform extends BasePlatform {
	/**
	 * Static and shared by every instance; while it is null, success and error messages are only
	 * logged and reach no one.
	 */
	public static MessageProcess Callback;
	public static String CREATE_ACCOUNT = "CreateAccount";
	public static String LOGIN = "Login";
	public static String MODIFY_PASSWORD = "ModifyPassword";
	public static String FORGOT_PASSWORD = "ForgotPassword";
	/**
	 * These IDs are the keys of mMsgProcesses, so a message must carry "1" or "2" to be
	 * dispatched.
	 */
	public static String MOBILEMAIL_PLATFORM_MSG_SUCCESS = "1";
	public static String MOBILEMAIL_PLATFORM_MSG_ERROR = "2";

	/**
	 * Filled in the constructor with getMethod, which finds only public methods; if the first
	 * lookup throws, the second put is skipped too, because both sit in one try block.
	 */
	private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

	public MobileMailPlatform() {
		try {
			mMsgProcesses.put(MOBILEMAIL_PLATFORM_MSG_SUCCESS, this.getClass().getMethod("MsgProcessSuccess", new Class[]{String[].class}));
			mMsgProcesses.put(MOBILEMAIL_PLATFORM_MSG_ERROR, this.getClass().getMethod("MsgProcessError", new Class[]{String[].class}));
		} catch (NoSuchMethodException e) { e.printStackTrace(); }
	}

	private static MobileMailPlatform _instance = null;
	/**
	 * Creates the instance on first call and returns that same object on every later call.
	 */
	public static MobileMailPlatform Instance() {
		if (_instance == null)
			_instance = new MobileMailPlatform();

		return _instance;
	}

	public void DoMessageProcess(String psMsgID, String[] argv) {
		try {
			// The String[] is wrapped as the single element of an Object[], so invoke passes it as
			// the one String[] parameter instead of spreading its elements as separate arguments.
			Object[] objArgv = new Object[1];
			objArgv[0] = argv;
			// An unknown ID gives null here, so invoke throws a NullPointerException, which the
			// catch below prints; the call always targets Instance(), not this.
			Method method = mMsgProcesses.get(psMsgID);
			method.invoke(Instance(), objArgv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void MsgProcessSuccess(String[] data) {
		if (Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MobileMailPlatform.Callback doMobileMailCallbackOnSuccess");
		else
			Callback.doMobileMailCallbackOnSuccess(data);
	}

	public void MsgProcessError(String[] data) {
		if (Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for MobileMailPlatform.Callback doMobileMailCallbackOnError");
		else
			Callback.doMobileMailCallbackOnError(data);
	}
	
	/*
	 * 
	 * @category Bind Account 
	 * 
	 */
	public static String GetBindMailUID() {
		// optString returns "" when the key is absent; if the value is "" or "{}" (an empty
		// JSONObject's text) and the system account is in use, the system bind list is read
		// instead, where getString throws JSONException if the key is missing and id keeps its
		// earlier value.
		String id = "";
		try {
			id = LoginMgr.Instance().GetBindPlatformList().optString(PlatformDefine.MAIL_UJ_PLATFORM_NAME);
			if ((id.equals(new JSONObject().toString()) || id.equals("")) && LoginMgr.Instance().CheckUseSysAccount())
				id = LoginMgr.Instance().GetSysBindPlatformList().getString(PlatformDefine.MAIL_UJ_PLATFORM_NAME);
		} catch (JSONException e){ e.printStackTrace(); }
		
		return id;
	}
	
	/**
	 * has only tests whether the key exists, so an entry with an empty value still counts as
	 * bound.
	 */
	public static boolean IsBindEmail() {
		return LoginMgr.Instance().GetBindPlatformList().has(PlatformDefine.MAIL_UJ_PLATFORM_NAME);
	}
	
	public static boolean IsBindSysEmail() {
		return LoginMgr.Instance().GetSysBindPlatformList().has(PlatformDefine.MAIL_UJ_PLATFORM_NAME);
	}
	
	public static void BindEmailAccount(String pMail, String pPassword) {
		// Every request method checks the address first and then the password; the first failure
		// shows a toast and returns before LoginMgr is touched, and only address errors are also
		// logged.
		if (UjTools.IsEmailAddress(pMail) == false) {
			UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
			UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
			return;
		}
		else if (UjTools.CheckPasswordFormat(pPassword) == false) {
			UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			return;
		}
		
		// 19 is the login type that PlatformMgr.Get maps to this class.
		LoginMgr.Instance().BindBySNS(19, 0, new String[]{pMail.toLowerCase(), pPassword});
	}
	
	public static void UnBindEmailAccount(String pMail, String pPassword) {
		if (UjTools.IsEmailAddress(pMail) == false) {
			UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
			UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
			return;
		}
		else if (UjTools.CheckPasswordFormat(pPassword) == false) {
			UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			return;
		}
		
		LoginMgr.Instance().UnBindMobileMailAccount(pMail.toLowerCase(), pPassword);
	}
	
	/*
	 * 
	 * @category Create/Login Account 
	 * 
	 */
	public static void CreateEmailAccount(String pMail, String pPassword) {
		if (UjTools.IsEmailAddress(pMail) == false) {
			UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
			UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
			return;
		}
		else if (UjTools.CheckPasswordFormat(pPassword) == false) {
			UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			return;
		}
				
		// The UI flag is set to false before the request; the Open*Panel methods set it to true.
		LoginMgr.Instance().SetIsUJLoginUI(false);
		
		LoginMgr.Instance().CreateMobileMailAccount(pMail.toLowerCase(), pPassword);
	}
	
	public static void LoginEmailAccount(String pMail, String pPassword) {
		if (UjTools.IsEmailAddress(pMail) == false) {
			UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
			UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
			return;
		}
		else if (UjTools.CheckPasswordFormat(pPassword) == false) {
			UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			return;
		}
				
		LoginMgr.Instance().SetIsUJLoginUI(false);
		
		LoginMgr.Instance().LoginByMobileMailAccount(pMail.toLowerCase(), pPassword);
	}
	
	public static void ModifyEmailAccountPassword(String pMail, String pOriginalPassword, String pNewPassword) {
		if (UjTools.IsEmailAddress(pMail) == false) {
			UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
			UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
			return;
		}
		else if (UjTools.CheckPasswordFormat(pOriginalPassword) == false) {
			UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			return;
		}
		else if (UjTools.CheckPasswordFormat(pNewPassword) == false) {
			UjTools.SafeToast(UjTools.GetStringResource("NewPasswordFormatError"));
			return;
		}
				
		LoginMgr.Instance().SetIsUJLoginUI(false);
		
		LoginMgr.Instance().ModifyMobileMailAccountPassword(pMail.toLowerCase(), pOriginalPassword, pNewPassword);
	}
	
	public static void ForgotEmailAccountPassword(String pMail) {
		if (UjTools.IsEmailAddress(pMail) == false) {
			UjLog.LogErr(UjTools.GetStringResource("MailFormatError"));
			UjTools.SafeToast(UjTools.GetStringResource("MailFormatError"));
			return;
		}
		
		// A password reset needs only a valid address, so no password is checked.
		LoginMgr.Instance().SetIsUJLoginUI(false);
		
		LoginMgr.Instance().ForgotMobileMailAccountPassword(pMail.toLowerCase());
	}
	
	public static void OpenLoginPanel() {
		LoginMgr.Instance().SetIsUJLoginUI(true);
		FrameManager.getInstance().openFrame(102);
	}
	
	public static void OpenCreatePanel() {
		LoginMgr.Instance().SetIsUJLoginUI(true);
		FrameManager.getInstance().openFrame(101);
	}
	
	public static void OpenModifyPanel() {
		LoginMgr.Instance().SetIsUJLoginUI(true);
		FrameManager.getInstance().openFrame(105);
	}
	
	public static void OpenForgotPanel() {
		LoginMgr.Instance().SetIsUJLoginUI(true);
		FrameManager.getInstance().openFrame(103);
	}
	
	public static String GetMobileMailAccount() {
		return LoginMgr.Instance().GetMobileMailAccount();
	}
	
	public static void SetMobileMailAccount(String pMail) {
		LoginMgr.Instance().SetMobileMailAccount(pMail);
	}
	
	/**
	 * The caller implements this and assigns it to Callback; it receives the same String[] that
	 * was passed to DoMessageProcess.
	 */
	public interface MessageProcess {
		public void doMobileMailCallbackOnSuccess(String[] data);
		public void doMobileMailCallbackOnError(String[] data);
	}
	
	@Override
	protected boolean DoInitialize(Object[] objects) {
		UjLog.LogInfo("MobileMailPlatform : do init");
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] objects) {
		// Returns false without sending anything when there is no network.
		if (AgentManager.getInstance().checkNetwork() == false) {
			return false;
		}

		UjLog.LogInfo("MobileMailPlatform : do login");
		// objects[0] must be the account and objects[1] the password; fewer than two elements
		// throws ArrayIndexOutOfBoundsException.
		String account = objects[0].toString();
		String password = objects[1].toString();
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 101, new String[] { LoginMgr.Instance().GetDeviceID(), account, password });
		return true;
	}
}
