/*
 * Keeps one shared login manager that stores account, player and device identity in
 * MarsPreferences, mirrors part of it into SystemSettings, and builds the Mars agent commands for
 * guest, hashed-account, social, player-ID and mobile-mail login, binding and unbinding. Social
 * flows are two-step: LoginBySNS, BindBySNS or UnBindSNS record a request mode in
 * _sns_request_mode, and a later RequestDispatcherSns call uses that mode to send the login, bind
 * or unbind command with the platform's session string. Stored identity getters fall back to the
 * SystemSettings copy only when CheckUseSysAccount allows it. On API 23 and later that check may
 * first ask for storage permission through dialogs. Session, pass key and CurrentLoginState
 * together decide what GetLoginState and CheckLoginState report.
 */
package com.pribevan.mars.core;

import android.os.Build;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.MarsPreferences;
import com.pribevan.mars.core.common.SystemSettings;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.PayloadCipher;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.facebook.FacebookTokenStore;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.net.marsagent.ServerErrCode;
import com.pribevan.mars.platform.FacebookPlatform;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PlatformMgr;
import com.pribevan.mars.platform.TelephoneVerifyPlatform;
import com.pribevan.mars.platform.TwitterPlatform;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginMgr
{
	/**
	 * NOT_LOGIN is also reported whenever the session or pass key is empty, whatever this field
	 * says; DUPLICATE and DIRTY make CheckLoginState send a relogin message.
	 */
	public enum LoginState
	{
		NOT_LOGIN,
		LOGIN_SUCCESS,
		DUPLICATE,
		DIRTY;
	};
	
	/**
	 * This class only stores and returns the chosen value through _actionAfterLogin; nothing here
	 * acts on it.
	 */
	public enum ActionAfterLogin
	{
		ACTION_NONE,
		ACTION_BINDFACEBOOK,
		ACTION_BINDGOOGLE,
		ACTION_UNBINDFACEBOOK,
        ACTION_UNBINDGOOGLE,
		ACTION_MODIFY_MOBILEMAIL_PASSWORD,
        ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD,
        ACTION_MODIFY_QUICKACCOUNT_PASSWORD,
        ACTION_OPEN_USER_CENTER_PANEL,
        ACTION_VERTIFY_MOBILE,
        ACTION_OPEN_CUSTOM_SERVICE,
        ACTION_OPEN_NEWS,
        ACTION_OPEN_FAQ
    }
	
	/**
	 * Created lazily by Instance(); most methods route through Instance() so they act on this
	 * shared object.
	 */
	private static LoginMgr _loginMgr = null;
	
	private int _sns_request_mode = -1;		// 0:Log in,	1:Bind,	2:Unbind
	/**
	 * Set to 0, 1 or 2 by BindBySNS and passed as the bind status when RequestDispatcherSns sends
	 * a bind; -1 until the first bind.
	 */
	private int _sns_bind_mode = -1;
	
	private String _accountID = "";
	private String _playerID = "";
	private String _deviceID = "";
    /**
     * Together with _lastPlatformArgs, records the platform and arguments given to
     * ReuqestUserRuleStatus so they can be read back once that request is answered.
     */
    private int _lastPlatformID = 0;
    private Object[] _lastPlatformArgs = null;
	
	/**
	 * In-memory copy of the one-click password; the persisted copy under "Mars_Password" is
	 * encrypted.
	 */
	private String _password = "";
	private String _gameid = "";
	/**
	 * Null when cleared, but SendSessionToGameServer leaves it as an empty string instead.
	 */
	private String _accessToken = null;
	private String _session = "";
	private String _passKey = "";
    
	/**
	 * Holds the handle returned by the latest command sent through AgentManager; several sends
	 * overwrite it and some do not set it at all.
	 */
	private int _handleID = 0;
	/**
	 * When true, GetDeviceID hands out one fresh UUID without storing it and then resets this
	 * flag.
	 */
	private boolean _needNewID = false;
    public static String Nickname = "";
    public static boolean ShowSuccessFrame = false;
    public static boolean DoScreenshot = false;

    /**
     * Set by LoginByPlayerIDWithPassword and consumed once by SetOnClickPassword when that call
     * gets a blank password.
     */
    public String InputPassword = null;
    
    private ActionAfterLogin _actionAfterLogin = ActionAfterLogin.ACTION_NONE;
    
    private boolean _isUJLoginUI = false;

    /**
     * Only trusted by GetLoginState while both a session and a pass key are present.
     */
    public LoginState CurrentLoginState = LoginState.NOT_LOGIN;
    
    /**
     * Reads the game id from string resources and writes "0" to the persisted new-account flag, so
     * building the manager resets that flag.
     */
    public LoginMgr()
	{
		_gameid = UjTools.GetStringResource("gameid");
		SetIsNewAccount("0");
	}
	
	/**
	 * Not synchronized; the first caller creates the instance and later callers get the same
	 * object.
	 */
	public static LoginMgr Instance()
	{
		if(_loginMgr == null)
			_loginMgr = new LoginMgr();
		return _loginMgr;
	}
    
    public ActionAfterLogin GetActionAfterLogin()
    {
        return _actionAfterLogin;
    }
    
    public void SetActionAfterLogin(ActionAfterLogin action)
    {
        _actionAfterLogin = action;
    }

	public String AccountID()
	{
		return _accountID;
	}
    
    public String PlayerID()
	{
		return _playerID;
	}
	
	public String DeviceID()
	{
		return _deviceID;
	}
	
	public String GetGameID()
	{
		return _gameid;
	}
	
	public String GetServiceURL()
	{
		return NetworkDefine.URL_MARS_SERVICE;
	}
    
    // Whether the account logged in for the first time
	private String _isNewAccount = "0";
	/**
	 * Reads the preference on every call rather than the cached field; only the exact string "1"
	 * counts as new, so a missing key ("") reads as false.
	 */
	public boolean IsNewAccount()
	{
		_isNewAccount = MarsPreferences.getInstance().getString("isNewAccount", "");
		return _isNewAccount.equals("1");
	}
	
	public void SetIsNewAccount(String isNew)
	{
		MarsPreferences.getInstance().setString("isNewAccount", isNew);
	}
	
	/**
	 * True when both the account and player IDs are stored in preferences, or else when
	 * CheckUseSysAccount allows the system copy; on API 23 and later that check can show a
	 * permission dialog as a side effect.
	 */
	public boolean HasInfoForLogin()
	{
		return (!MarsPreferences.getInstance().getString("Mars_AccountId", "").equals("") && !MarsPreferences.getInstance().getString("Mars_PlayerId", "").equals("")) || CheckUseSysAccount();
	}
    
    public void SetIsUJLoginUI(boolean value)
    {
        _isUJLoginUI = value;
    }
    
    public boolean IsLoginUI()
    {
        return _isUJLoginUI;
    }
    
    /**
     * Turns the legacy "-1" marker in preferences and the string "null" in system settings into
     * empty strings, so every emptiness check elsewhere treats them as absent.
     */
    public void DefaultDataConverter()
    {
        if(MarsPreferences.getInstance().getString("Mars_AccountId", "").equals("-1"))
            MarsPreferences.getInstance().setString("Mars_AccountId", "");
        if(MarsPreferences.getInstance().getString("Mars_DeviceId", "").equals("-1"))
            MarsPreferences.getInstance().setString("Mars_DeviceId", "");
        if(MarsPreferences.getInstance().getString("Mars_PlayerId", "").equals("-1"))
            MarsPreferences.getInstance().setString("Mars_PlayerId", "");
        
        // System settings account data stored as the string "null"
        if(SystemSettings.getInstance().getSetting("SYS_ACC").equals("null"))
            SystemSettings.getInstance().setSetting("SYS_ACC", "");
        if(SystemSettings.getInstance().getSetting("SYS_DID").equals("null"))
            SystemSettings.getInstance().setSetting("SYS_DID", "");
        if(SystemSettings.getInstance().getSetting("SYS_PID").equals("null"))
            SystemSettings.getInstance().setSetting("SYS_PID", "");
    }
    
	/**
	 * Blanks the stored identity, password, new-account flag, flags, last login URL, Facebook UID,
	 * notification history and host info, and sets the phone verification bind status to false.
	 */
	public void ClearOldMarsInfo()
	{
		MarsPreferences.getInstance().setString("Mars_AccountId", "");
		MarsPreferences.getInstance().setString("Mars_PlayerId", "");
		MarsPreferences.getInstance().setString("Mars_DeviceId", "");
		MarsPreferences.getInstance().setString("MobileMail_Account", "");
		MarsPreferences.getInstance().setString("Mars_Password", "");
		MarsPreferences.getInstance().setString("isNewAccount", "");
        MarsPreferences.getInstance().setString("Flags", "");
        
        MarsPreferences.getInstance().setString("Logined_Mars_Url", "");
        MarsPreferences.getInstance().setString("Facebook_UID", "");
        
        MarsPreferences.getInstance().setString("LocalNotificationHistory", "");
        
        MarsPreferences.getInstance().setString("AllHostInfo", "");
        
        MarsPreferences.getInstance().setBoolean("TelephoneVerifyStoreBindStatus", false);
	}
	
	/**
	 * Full sign-out: after blanking the known keys it removes every preference key, signs out of
	 * Facebook and Google, drops Facebook tokens and clears the cached bind query fields.
	 */
	public void ClearMarsInfoForLogin()
	{
		ClearOldMarsInfo();
        
        // Runs after ClearOldMarsInfo, so the preference store ends up empty, not just blanked.
        MarsPreferences.getInstance().removeAllKeys();
        FacebookPlatform.LogOut();
        GooglePlatform.Instance();
        GooglePlatform.SignOut();
        FacebookTokenStore.getInstance().removeAllTokens();
        LoginMgr.Nickname = "";
        GetIsBindResult = null;
        GetIsBindPlatform = null;
        UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));
		
		// The in-memory session and pass key are cleared too, so GetLoginState reports NOT_LOGIN
		// from here on.
		_session = "";
		_passKey = "";
        _accessToken = null;
        
		SystemSettings.getInstance().setSetting("SYS_ACC", "");
        SystemSettings.getInstance().setSetting("SYS_DID", "");
        SystemSettings.getInstance().setSetting("SYS_PID", "");
        SystemSettings.getInstance().setSetting("SYS_MailAcount", "");
        SystemSettings.getInstance().setSetting("SYS_Mars_Password_Version", "");
        
        SystemSettings.getInstance().setSetting("SYS_BindPlatformList", "");
        
        SystemSettings.getInstance().setSetting("SYS_Facebook_Display_Name", "");
        SystemSettings.getInstance().setSetting("SYS_Facebook_Photo_Uri", "");
        SystemSettings.getInstance().setSetting("SYS_Facebook_UID", "");
        
        SystemSettings.getInstance().setSetting("SYS_Google_Display_Name", "");
        SystemSettings.getInstance().setSetting("SYS_Google_Photo_Uri", "");
        SystemSettings.getInstance().setSetting("SYS_Google_Email", "");
        SystemSettings.getInstance().setSetting("SYS_Google_Type", "");
        SystemSettings.getInstance().setSetting("SYS_Google_Uid", "");
        
        // Reset State
        CurrentLoginState = LoginState.NOT_LOGIN;
        // Sent last so the agent hears about the reset only after all local state has been
        // cleared.
        MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_CLEAR_USERINFO, null);
    }
    
    /**
     * Lighter reset than ClearMarsInfoForLogin: it clears login data and Facebook state only,
     * leaves the Google sign-in and the bind-list and profile settings untouched, and does not
     * change CurrentLoginState.
     */
    public void ClearInfoForLogin()
    {
        MarsPreferences.getInstance().clearLoginData();
        
        FacebookPlatform.LogOut();
        FacebookTokenStore.getInstance().clearPreferences();
        LoginMgr.Nickname = "";
        GetIsBindResult = null;
        GetIsBindPlatform = null;
        UjTools.SafeToast(UjTools.GetStringResource("ClearLoginInfo"));
        
        _session = "";
        _passKey = "";
        _accessToken = null;
        
        SystemSettings.getInstance().setSetting("SYS_ACC", "");
        SystemSettings.getInstance().setSetting("SYS_DID", "");
        SystemSettings.getInstance().setSetting("SYS_PID", "");
        SystemSettings.getInstance().setSetting("SYS_MailAcount", "");
    }
    
    ///////////////////////////////////////////////////////////////////////////ReuqestUserRuleStatus
    public int ReuqestUserRuleStatus( int platformId , Object[] param)
	{
        // Stays 0 if sending throws, so callers cannot tell a failed send from a zero handle.
        int handleId = 0;
        try
        {
            UjLog.LogDebug("ReuqestUserRuleStatus - " + platformId);
            
            // Saved before sending so the platform and its arguments can be picked up through
            // get_lastPlatformID and get_lastPlatformArgs once the reply arrives.
            _lastPlatformID = platformId;
            _lastPlatformArgs = param;
            handleId = AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent , 40 , null);
        }
        catch(Exception e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
        return handleId;
	}
    ///////////////////////////////////////////////////////////////////////////ReuqestUserRuleStatus
    
    
    
    public void LoginByHashAccountId(){
        // Same as passing false, so the new-account flag is reset to "0".
        LoginByHashAccountId(false);
    }
    /**
     * Does nothing when HasInfoForLogin is false, so _handleID keeps its previous value.
     */
    public void LoginByHashAccountId( boolean isKeep )
	{
        if(HasInfoForLogin())
		{
            // A caller that passes true keeps the current new-account flag across this relogin.
            if(!isKeep)
                LoginMgr.Instance().SetIsNewAccount("0");
            
            UjLog.LogInfo("LoginByHashAccountId");
            // Sends command 1 with device ID, account ID, player ID and password version, each
            // read through the getters that may fall back to system settings.
            _handleID = AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent , 1 , new String[]{GetDeviceID(), GetAccountID(),GetPlayerID(), GetPasswordVersion()});
            
            // Copies the identity to system settings only when they do not already hold both an
            // account and a player ID, so an existing system copy is never overwritten here.
            if(!HasSysSettingsLoginInfo())
            {
                SetSysAccount(GetAccountID());
                SetSysPlayerID(GetPlayerID());
                SetSysPasswordVersion(GetPasswordVersion());
            }
        }
	}
    
	/**
	 * Uses the stored identity when there is one; otherwise sends command 2 with the device ID and
	 * "0", which creates and stores a device ID if none exists yet.
	 */
	public void LoginByOneClick()
	{
        try
        {
            if(HasInfoForLogin())
                LoginByHashAccountId();
            else
            {
                UjLog.LogInfo("LoginByOnClick");
                _handleID = AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent , 2 , new String[]{GetDeviceID(), "0"});
            }
        }
        catch(Exception e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
	}
    
    ///////////////////////////////////////////////////////////////////////////LoginByOneClickV2
    public void LoginByOneClickV2(){
        // Delegates with platform 0.
        LoginByOneClickV2(0);
    }
    
    /**
     * Takes the user-rule route only when asking is enabled and the current time in seconds has
     * reached the stored "Mars_UserRule_UpdateTime"; with the default of 0 any current time
     * qualifies.
     */
    public void LoginByOneClickV2( int platformId )
    {
        long ts = System.currentTimeMillis() / 1000;
        long userruleUpdate = MarsPreferences.getInstance().getInt("Mars_UserRule_UpdateTime", 0);
        // Example: a stored update time of 1000 with a current time of 999 skips the request and
        // goes straight to InnerLoginByOneClick.
        if (UjTools.IsAskUserRuleEnabled() && ts >= userruleUpdate) {
            try {
                UjLog.LogDebug("LoginByOneClickV2");
                // Always asks for user-rule status with platform 9 and no arguments, whatever
                // platformId was passed.
                _handleID = ReuqestUserRuleStatus(9, null);
            } catch (Exception e) {
                UjLog.LogErr(getClass().getSimpleName(), e);
            }
        } else {
            InnerLoginByOneClick();
        }
    }
    
    /**
     * Same shape as LoginByOneClick but sends command 3 when no stored identity exists.
     */
    public void InnerLoginByOneClick()
    {
        try
        {
            if(HasInfoForLogin())
                LoginByHashAccountId();
            else
            {
                UjLog.LogInfo("InnerLoginByOneClick");
                _handleID = AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent , 3 , new String[]{GetDeviceID(), "0"});
            }
        }
        catch(Exception e)
        {
            UjLog.LogErr(getClass().getSimpleName(), e);
        }
    }
    
    /**
     * Returns the platform saved by the last ReuqestUserRuleStatus call, or 0 after
     * ClearLastPlatform.
     */
    public int get_lastPlatformID()
    {
        return _lastPlatformID;
    }
    
    public Object[] get_lastPlatformArgs()
    {
        return _lastPlatformArgs;
    }
    
    /**
     * Resets to the state before any user-rule request so a stale platform is not reused.
     */
    public void ClearLastPlatform()
    {
        _lastPlatformID = 0;
        _lastPlatformArgs = null;
    }
    
    ///////////////////////////////////////////////////////////////////////////LoginByOneClickV2
    
    public int GetRequestMode()
    {
        return _sns_request_mode;
    }
    
    /**
     * Values follow the _sns_request_mode note: 0 log in, 1 bind, 2 unbind; -1 means no pending
     * request.
     */
    public void SetRequestMode(int mode)
    {
        _sns_request_mode = mode;
    }
    
    /**
     * Returns the status most recently set by BindBySNS, or -1 before any bind.
     */
    public int GetBindMode()
    {
        return _sns_bind_mode;
    }
    
    public void SetBindMode(int mode)
    {
        _sns_bind_mode = mode;
    }
    
    /**
     * Passes no extra parameters.
     */
    public boolean LoginBySNS(int platformId, boolean getNewSession)
    {
        return Instance().LoginBySNS(platformId, getNewSession, null);
    }
    
    /**
     * Always returns true; the actual result comes later through the agent reply.
     */
    public boolean LoginBySNS(int platformId, boolean getNewSession, Object[] params)
    {
        UjLog.LogInfo("LoginBySns " + platformId + " ," + getNewSession);
        // Marks the pending social request as a login so RequestDispatcherSns later sends the
        // hashed-account request.
        _sns_request_mode = 0;

        long ts = System.currentTimeMillis() / 1000;
        long userruleUpdate = MarsPreferences.getInstance().getInt("Mars_UserRule_UpdateTime", 0);

        // Reuses the stored identity only when one exists, no new session is wanted and the
        // user-rule update time is still in the future; with the default update time of 0 this
        // branch is never taken.
        if (HasInfoForLogin() && !getNewSession && ts < userruleUpdate) {
            LoginByHashAccountId();
        } else {
            // Otherwise the platform and its parameters are saved and the user-rule status request
            // is sent first.
            ReuqestUserRuleStatus(platformId , params);
        }
        return true;
    }
    
	/**
	 * Routes a platform's session string by the pending request mode; an unknown mode sends
	 * nothing.
	 */
	public void RequestDispatcherSns(int outputPlatformID, String outputString)
	{
		if(GetRequestMode() == 0)
		{
			UjLog.LogInfo("[Sns] Request Login");
			Instance().RequestHashedAccountIdBySnsV2(outputPlatformID, outputString);
		}
		else if(GetRequestMode() == 1)
		{
			UjLog.LogInfo("[Sns] Request Bind");
			// Reuses the bind status stored by BindBySNS.
			Instance().RequestBindPlatform(outputPlatformID, GetBindMode(), outputString);
		}
        else if(GetRequestMode() == 2)
        {
            UjLog.LogInfo("[Sns] Request UnBind");
            Instance().RequestUnBindPlatform(outputPlatformID, outputString);
        }
		
		// Cleared after every dispatch so a second callback without a new request sends nothing.
		_sns_request_mode = -1;
	}
	
	/**
	 * Sends command 7 with device ID, platform ID, bind status and the platform session string.
	 */
	public void RequestBindPlatform(int platformId, int bindStatus, String sessionId)
	{
		_handleID = AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 7, new String[]{GetDeviceID(), Integer.toString(platformId), Integer.toString( bindStatus ), sessionId});
	}
    
    ///////////////////////////////////////////////////////////////////////////BindBySNS
    public boolean BindBySNS(int platformId, int bindStatus) 
    {
        UjLog.LogInfo("BindBySns " + platformId + " ," + bindStatus);
        // Any bindStatus outside 0–2 leaves the previous _sns_bind_mode in place.
        _sns_request_mode = 1;
        switch (bindStatus) {
            case 0:
                _sns_bind_mode = 0;
                break;
            case 1:
                _sns_bind_mode = 1;
                break;
            case 2:
                _sns_bind_mode = 2;
                break;
            default:
                UjLog.LogInfo("Bind Never be here!");
                break;
        }
        return BindBySNS(platformId, bindStatus, null);
    }
    
    /**
     * Returns whatever the platform's Login returns; the bind request itself goes out only once
     * RequestDispatcherSns receives the session.
     */
    public boolean BindBySNS(int platformId, int bindStatus, String[] params)
    {
        UjLog.LogInfo("BindBySns " + platformId + " ," + bindStatus);
        _sns_request_mode = 1;
        switch (bindStatus) {
            case 0:
                _sns_bind_mode = 0;
                break;
            case 1:
                _sns_bind_mode = 1;
                break;
            case 2:
                _sns_bind_mode = 2;
                break;
            default:
                UjLog.LogInfo("Bind Never be here!");
                break;
        }
        // The platform is looked up by ID in PlatformMgr and started with the given parameters.
        return PlatformMgr.Instance().Get(platformId).Login(params);
    }
    ///////////////////////////////////////////////////////////////////////////BindBySNS
    
	public void RequestHashedAccountIdBySns(int loginType, String emailAccount)
	{
        UjLog.LogInfo("RequestHashedAccountIdBySns");
		// Command 5 carries device ID, login type and the account string.
		_handleID = AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent , 5 , new String[]{GetDeviceID(), Integer.toString(loginType), emailAccount});
	}
	
    /**
     * Used by RequestDispatcherSns for mode 0; same arguments as the older call but command 8.
     */
    public void RequestHashedAccountIdBySnsV2(int loginType, String emailAccount)
	{
        UjLog.LogInfo("RequestHashedAccountIdBySnsV2");
		_handleID = AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent , 8 , new String[]{GetDeviceID(), Integer.toString(loginType), emailAccount});
	}
    
    /**
     * Unlike the other senders this does not record a handle in _handleID.
     */
    public void RequestHashedAccountIdByPlayerId(String playerId)
    {
        AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 4, new String[]{playerId});
    }
    
    /**
     * Sends the stored player ID as the account string with login type 0.
     */
    public void LoginByUsername()
    {
        Instance().RequestHashedAccountIdBySns(0, GetPlayerID());
    }
    
	/**
	 * Shows a toast and sends nothing when either the player ID or the password fails its format
	 * check.
	 */
	public void LoginByPlayerIDWithPassword(String playerId, String password)
	{
		if(!UjTools.CheckPlayerIdFormat(playerId))
		{
            UjTools.SafeToast(UjTools.GetStringResource("MailAPI_WrongAccountFormat"));
			return;
		}
		if(!UjTools.CheckPasswordFormat(password))
		{
            UjTools.SafeToast(UjTools.GetStringResource("PasswordFormatError"));
			return;
		}
        // Held so a later SetOnClickPassword with a blank password can store this one.
        InputPassword = password;
		// Platform 13 with getNewSession true always goes through the user-rule request first.
		Instance().LoginBySNS( 13, true , new String[]{ playerId , password} );
	}
	
	/**
	 * Falls back to the system copy only when the stored preference is empty and
	 * CheckUseSysAccount allows it.
	 */
	public String GetMobileMailAccount()
    {
        String temp = MarsPreferences.getInstance().getString("MobileMail_Account", "");
        if(temp.equals("") && CheckUseSysAccount())
        {
            return GetSysMobileMailAccount();
        }
        return temp;
    }
	
	public void SetMobileMailAccount(String acc)
	{
        MarsPreferences.getInstance().setString("MobileMail_Account", acc);
	}
	
	////////////////Sys
	public String GetSysMobileMailAccount()
	{
        
		// Reads the "SYS_MailAcount" setting, the same key ClearMarsInfoForLogin and
		// ClearInfoForLogin blank.
		return SystemSettings.getInstance().getSetting("SYS_MailAcount");
	}
	
	public void SetSysMobileMailAccount(String acc)
	{
        SystemSettings.getInstance().setSetting("SYS_MailAcount", acc);
	}
	///////////////////////////////////////////////////////////////////////////////////////////
	
	public void SetAccountID(String accID)
	{
		// Written both to the field and to preferences, while GetAccountID reads only preferences.
		_accountID = accID;
		MarsPreferences.getInstance().setString("Mars_AccountId", _accountID);
	}
	
	public void SetPlayerID(String accID)
	{
		_playerID = accID;
		MarsPreferences.getInstance().setString("Mars_PlayerId", _playerID);
	}
	
	/**
	 * Example: with the preference empty, system use allowed and "SYS_ACC" holding "A", this
	 * returns "A"; with the preference "B" it returns "B" without checking system settings.
	 */
	public String GetAccountID()
	{
		String temp = MarsPreferences.getInstance().getString("Mars_AccountId", "");
        if(temp.equals("") && CheckUseSysAccount())
        {
            return GetSysAccount();
        }
        return temp;
	}
	
	public String GetPlayerID()
	{
		String temp = MarsPreferences.getInstance().getString("Mars_PlayerId", "");
        if(temp.equals("") && CheckUseSysAccount())
        {
            return GetSysPlayerID();
        }
        return temp;
	}
	
	/**
	 * Stores the value as given; GetDeviceID later generates a new one only if this is empty.
	 */
	public void SetDeviceID(String deviceID)
    {
		_deviceID = deviceID;
        MarsPreferences.getInstance().setString("Mars_DeviceId", _deviceID);
	}
	
	/**
	 * Creates a random UUID when none is stored and persists it, so every later call returns the
	 * same ID until preferences are cleared.
	 */
	public String GetDeviceID()
	{
		// The order matters: a one-off request is served before any stored ID is read back.
		if(MarsPreferences.getInstance().getString("Mars_DeviceId", "").equals("") || _needNewID)
		{
			UUID id = UUID.randomUUID();
			UjLog.LogInfo("Create DeviceID : " + id.toString());
			// A one-off ID is returned without being stored
			if(_needNewID)
			{
				_needNewID = false;
				return id.toString();
			}
			// Stored first and then reread below, so the field and preferences always agree on
			// return.
			MarsPreferences.getInstance().setString("Mars_DeviceId", id.toString());
		}
		_deviceID = MarsPreferences.getInstance().getString("Mars_DeviceId", "");
		UjLog.LogInfo("DeviceID : " + _deviceID);
		return _deviceID;
	}
    
    ///////////////////////////////////////////////////////////////////////////DETECT IN/OUT
	public void SetOnClickPassword (String pwd)
	{
        //InputDetect Out→in
        if(InputPassword == null && (pwd == null || pwd.trim().length() == 0))
        {
            // No password given and none typed earlier: an empty string is stored unencrypted.
            _password = "";
            MarsPreferences.getInstance().setString("Mars_Password", _password);
        }
        else if(InputPassword != null && (pwd == null || pwd.trim().length() == 0))
        {
            // Blank input with a pending typed password: the typed one is stored and the pending
            // copy is consumed.
            _password = InputPassword;
            InputPassword = null;
            MarsPreferences.getInstance().setString("Mars_Password", PayloadCipher.encrypt(_password, GetPlayerID()));
        }
        else
        {
            // A non-blank pwd wins over any pending InputPassword, which is left as it was.
            _password = pwd;
            MarsPreferences.getInstance().setString("Mars_Password", PayloadCipher.encrypt(_password, GetPlayerID()));
        }
	}
	
	/**
	 * Returns "" without a player ID, because the stored value is encrypted with the player ID as
	 * key and cannot be read without it.
	 */
	public String GetOneClickPassword ()
	{
        //InputDetect In→out
        if(GetPlayerID() == null || GetPlayerID().equals(""))
            return "";
        
        // An empty stored value is returned as is instead of being decrypted.
        if(MarsPreferences.getInstance().getString("Mars_Password", "").equals(""))
            return MarsPreferences.getInstance().getString("Mars_Password", "");
        else
            return PayloadCipher.decrypt(MarsPreferences.getInstance().getString("Mars_Password", ""), GetPlayerID());
	}
	///////////////////////////////////////////////////////////////////////////DETECT IN/OUT
    
	public String GetLoginSession()
	{
		return _session;
	}
    
	public void SetLoginSession( String session )
	{
		_session = session;
	}
	
    /**
     * Wraps the single pass key in a one-element JSON array.
     */
    public JSONArray GetPassKey_JsonArray()
	{
		JSONArray pkeys = new JSONArray();
		pkeys.put(GetPassKey());
		return pkeys;
	}
    
	public String GetPassKey()
    {
		return _passKey;
	}
    
	public void SetPassKey( String key )
	{
		_passKey = key;
	}
    
	public String GetAccessToken()
	{
		return _accessToken;
	}
    
	public void SetAccessToken( String token )
	{
		_accessToken = token;
	}
	
	/**
	 * Static helper that sends the current access token to the game agent with command 1.
	 */
	public static void SendSessionToGameServer()
	{
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.GameAgent , 1 , new String[]{ LoginMgr.Instance().GetAccessToken() });
		// Leaves the token as an empty string rather than null, unlike ClearAccessToken.
		LoginMgr.Instance().SetAccessToken("");
	}
    
	/**
	 * Null here matches the value ClearMarsInfoForLogin and ClearInfoForLogin set.
	 */
	public void ClearAccessToken()
    {
		_accessToken = null;
	}
    
    ///////////////////////////////////////////////////////////////////////////MOBILE MAIL
    public void LoginByMobileMailAccount(String mail, String pwd)
    {
        // Platform 19 with a new session always takes the user-rule request path in LoginBySNS.
        LoginBySNS(19, true, new Object[]{mail, pwd} );
    }
    
    /**
     * Binds with platform 19 and bind status 0.
     */
    public void BindByMobileMailAccount(String mail, String pwd)
    {
        BindBySNS(19,0, new String[]{ mail , pwd} );
    }
    
    
	/**
	 * Sends command 102 with the device ID, mail account and password; no handle is kept.
	 */
	public void CreateMobileMailAccount(String mailAcc, String password) {
		AgentManager.getInstance().sendCommand(
				NetworkDefine.AgentType.MarsAgent, 102,
				new String[] { Instance().GetDeviceID(), mailAcc, password });
	}
    
	/**
	 * Sends command 103 with device ID, mail account and both passwords.
	 */
	public void ModifyMobileMailAccountPassword(String mailAcc,
			String oldPassword, String newPassword) {
		AgentManager.getInstance().sendCommand(
				NetworkDefine.AgentType.MarsAgent, 103,
				new String[] { Instance().GetDeviceID(), mailAcc,
						oldPassword, newPassword });
	}
    
	/**
	 * Sends command 104 with device ID and mail account.
	 */
	public void ForgotMobileMailAccountPassword(String mailAcc) {
		AgentManager.getInstance().sendCommand(
				NetworkDefine.AgentType.MarsAgent, 104,
				new String[] { Instance().GetDeviceID(), mailAcc });
	}

    
	/**
	 * Refuses with a toast unless both a session and a pass key exist.
	 */
	public void ModifyMarsPassword(String oldPassword,String newPassword) {
		if (GetLoginSession() == null || GetLoginSession().equals("") || GetPassKey() == null || GetPassKey().equals("")) {
            UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
            return;
		}
        
		// Command 14 is sent with newPassword in both argument slots.
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent , 14 , new String[]{newPassword,newPassword});
	}
    ///////////////////////////////////////////////////////////////////////////MOBILE MAIL

    //////////////////////FACEBOOK
    ///////////////////////////////////////////////////////////////////////////LOGIN
    public void LoginByFacebook(){ Instance().LoginByFacebook(false); }
    /**
     * Requests only the "public_profile" permission by default.
     */
    public void LoginByFacebook(boolean getNewSession){
        Instance().LoginByFacebook(new String[]{"public_profile"}, getNewSession);
    }
    
    /**
     * Defaults to reusing an existing session.
     */
    public void LoginByFacebook(String[] valueList){ Instance().LoginByFacebook(valueList, false); }
    /**
     * Goes through LoginBySNS with platform 1.
     */
    public void LoginByFacebook(String[] valueList, boolean getNewSession)
    {
        Instance().LoginBySNS(1, getNewSession , valueList);
    }
    
    public void LoginByPribevanFacebook(){ Instance().LoginByPribevanFacebook(false); }
    public void LoginByPribevanFacebook(boolean getNewSession){
        Instance().LoginByPribevanFacebook(new String[]{"public_profile"}, getNewSession);
    }
    
    public void LoginByPribevanFacebook(String[] valueList){ Instance().LoginByPribevanFacebook(valueList, false); }
    /**
     * Chooses platform 16 when MarsDefine.USE_PRIBEVAN_FACEBOOK is set and platform 1 otherwise.
     */
    public void LoginByPribevanFacebook(String[] valueList, boolean getNewSession)
    {
        if( MarsDefine.USE_PRIBEVAN_FACEBOOK )
            Instance().LoginBySNS( 16 , getNewSession , valueList);
        else
            Instance().LoginBySNS( 1 , getNewSession , valueList);
    }
    ///////////////////////////////////////////////////////////////////////////LOGIN
    
	///////////////////////////////////////////////////////////////////////////BIND
	public void BindByFacebook(){ Instance().BindByFacebook(false); }
    /**
     * Uses "public_profile" as the only permission.
     */
    public void BindByFacebook(boolean getNewSession)
    {
		Instance().BindByFacebook(new String[]{"public_profile"}, getNewSession);
	}
	
	/**
	 * Always binds with status 0 through platform 1; getNewSession plays no part here.
	 */
	public void BindByFacebook(String[] valueList, boolean getNewSession)
    {
		Instance().BindBySNS(1 , 0 , valueList);
	}
	
	public void BindByPribevanFacebook(){ Instance().BindByPribevanFacebook(false); }
    public void BindByPribevanFacebook(boolean getNewSession)
    {
		Instance().BindByPribevanFacebook(new String[]{"public_profile"}, getNewSession);
	}
	
	/**
	 * Same flag check as LoginByPribevanFacebook, choosing platform 16 or 1 with bind status 0.
	 */
	public void BindByPribevanFacebook(String[] valueList, boolean getNewSession)
    {
		if( MarsDefine.USE_PRIBEVAN_FACEBOOK )
			Instance().BindBySNS( 16 , 0 , valueList );
		else
			Instance().BindBySNS(1, 0, valueList);
	}
	///////////////////////////////////////////////////////////////////////////BIND
	//////////////////////FACEBOOK

    ///////////////////////////////////////////////////////////////////////////NICKNAME
    public void SetNickname(String oldName, String newName)
    {
        // Only newName is sent, with command 16.
        AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent , 16 , new String[]{newName});
    }
    
    /**
     * Goes to the game agent with command 5 and the account ID.
     */
    public void GetNickname(String accountId)
	{
        AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.GameAgent , 5 , new String[]{accountId});
	}
    ///////////////////////////////////////////////////////////////////////////NICKNAME
    
    public String GetIsBindResult = null;
    /**
     * Together with GetIsBindResult, reset to null by both clear methods; this class never fills
     * them.
     */
    public String GetIsBindPlatform = null;
    /**
     * Sends command 6 to the game agent with the user ID.
     */
    public void GetIsBind(String userId)
	{
        AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.GameAgent , 6 , new String[]{userId});
	}
    
    /**
     * Changes the shared service URL that GetServiceURL returns.
     */
    public void SetServiceURL( String url )
	{
		NetworkDefine.URL_MARS_SERVICE = url;
        
		// The agent is registered again with the new URL before the first command is sent to it.
		AgentManager.getInstance().registerAgent(NetworkDefine.AgentType.MarsAgent , NetworkDefine.URL_MARS_SERVICE);
        // Command 0 sends the device ID, creating and storing one if none exists.
        AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent , 0 , new String[]{Instance().GetDeviceID()});
	}
    
    /**
     * Updates the shared URL and registers the voice download agent again so it uses the new
     * address.
     */
    public void SetDSSDownloadURL( String url )
    {
        NetworkDefine.URL_VOICE_DOWNLOAD_API = url;
        AgentManager.getInstance().registerAgent(NetworkDefine.AgentType.VoiceDownloadAgent, NetworkDefine.URL_VOICE_DOWNLOAD_API);
    }
    public String GetDSSDownloadURL()
    {
        return NetworkDefine.URL_VOICE_DOWNLOAD_API;
    }
    /**
     * Same pattern for the voice upload agent.
     */
    public void SetDSSUploadURL( String url )
    {
        NetworkDefine.URL_VOICE_UPLOAD_API = url;
        AgentManager.getInstance().registerAgent(NetworkDefine.AgentType.VoiceUploadAgent, NetworkDefine.URL_VOICE_UPLOAD_API);
    }
    //HEADIMAGE JOYHEADIMAGE
    public void SetImagePersonalUploadURL( String url )
    {
        NetworkDefine.URL_IMAGE_PERSONAL_UPLOAD_API = url;
        AgentManager.getInstance().registerAgent(NetworkDefine.AgentType.ImagePersonalUploadAgent, NetworkDefine.URL_IMAGE_PERSONAL_UPLOAD_API);
    }
    /**
     * Same pattern for the message image upload agent.
     */
    public void SetImageMessageUploadURL( String url )
    {
        NetworkDefine.URL_IMAGE_MESSAGE_UPLOAD_API = url;
        AgentManager.getInstance().registerAgent(NetworkDefine.AgentType.ImageMessageUploadAgent, NetworkDefine.URL_IMAGE_MESSAGE_UPLOAD_API);
    }
    
    /**
     * Returns MarsDefine.SwitchController when no "Flags" value is stored.
     */
    public int GetSwitchFlags()
    {
        return MarsPreferences.getInstance().getInt("Flags", MarsDefine.SwitchController);
    }
    
    public void SetSwitchFlags(int value)
    {
        MarsPreferences.getInstance().setInt("Flags", value);
    }
    
    public void RequestSetNickname()
    {
        RequestSetNickname(true);
    }
    
    /**
     * XOR flips only the nickname bit, so each branch checks it first to move the bit just one
     * way: needRequest true clears it and false sets it.
     */
    public void RequestSetNickname(boolean needRequest)
    {
        int flags = GetSwitchFlags();
        if(needRequest)
        {
            // Example with a flag bit of 4: flags 5 (binary 101) becomes 5 ^ 4 = 1, clearing only
            // that bit.
            if((MarsDefine.FLAG_SET_NICKNAME & flags) == MarsDefine.FLAG_SET_NICKNAME)
            {
                SetSwitchFlags(flags ^ MarsDefine.FLAG_SET_NICKNAME);
            }
        }
        else
        {
            // Example with a flag bit of 4: flags 1 becomes 1 ^ 4 = 5, setting only that bit.
            if((MarsDefine.FLAG_SET_NICKNAME & flags) != MarsDefine.FLAG_SET_NICKNAME)
            {
                SetSwitchFlags(flags ^ MarsDefine.FLAG_SET_NICKNAME);
            }
        }
    }
    
    /**
     * Sends the nickname only while the bit is clear, which is the state RequestSetNickname(true)
     * produces.
     */
    public void CheckRequestSetNickname(String oldName, String newName)
    {
        int flags = GetSwitchFlags();
        if((flags & MarsDefine.FLAG_SET_NICKNAME) != MarsDefine.FLAG_SET_NICKNAME)
        {
            UjLog.LogInfo("Nickname Need To Send");
            SetNickname(oldName, newName);
        }
    }
    
    public void SetLoginedMarsUrl(String url)
    {
        MarsPreferences.getInstance().setString("Logined_Mars_Url", url);
    }
    
    /**
     * Exact string match against the stored URL; an unset value is "", so only an empty checkUrl
     * matches then.
     */
    public boolean CheckMatchLoginedMarsUrl(String checkUrl)
    {
        String logined_url = MarsPreferences.getInstance().getString("Logined_Mars_Url", "");
        return checkUrl.equals(logined_url);
    }
    
    public void SetSysAccount(String value)
    {
        SystemSettings.getInstance().setSetting("SYS_ACC", value);
    }
    
    public void SetSysPlayerID(String value)
    {
        SystemSettings.getInstance().setSetting("SYS_PID", value);
    }
    
    public void SetSysDeviceID(String value)
    {
        SystemSettings.getInstance().setSetting("SYS_DID", value);
    }
    
    public String GetSysAccount()
    {
        return SystemSettings.getInstance().getSetting("SYS_ACC");
    }
    
    public String GetSysPlayerID()
    {
        return SystemSettings.getInstance().getSetting("SYS_PID");
    }
    
    public String GetSySDeviceID()
    {
        return SystemSettings.getInstance().getSetting("SYS_DID");
    }
    
    /**
     * Needs both the system account and the system player ID to be non-empty.
     */
    public boolean HasSysSettingsLoginInfo()
    {
        return !GetSysAccount().equals("") && !GetSysPlayerID().equals("");
    }
    
    /**
     * Decides whether stored-identity getters may fall back to SystemSettings; it returns false
     * whenever the feature flag is off or storage permission is missing.
     */
    public boolean CheckUseSysAccount()
    {
        if(!MarsDefine.USE_SYSTEM_DATA)
            return false;
        
        // On API 23 and later, reading the shared settings needs runtime storage permission, so
        // that is checked first.
        if(Build.VERSION.SDK_INT >= 23)
        {
            // Callbacks for the system permission request started from the explanation dialog
            // below.
            PermissionManager.PermissionRequestCallbacks callbacks = new PermissionManager.PermissionRequestCallbacks()
            {
                @Override
                public void OnDenied(String[] deniedPermissions)
                {
                    // A denial resets the status so a later check can ask again, and offers a
                    // dialog that opens the app's permission settings.
                    PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                    UjAlertDialog.Event cb = new UjAlertDialog.Event()
                    {
                        @Override
                        public void OnConfirm()
                        {
                            PermissionManager.Instance().OpenPermissionSetting();
                        }
                        
                        @Override
                        public void OnCancel()
                        {
                        }
                    };
                    UjAlertDialog.Instance().Create(UjTools.GetStringResource("gotopermissionsetting"), cb);
                }
                
                @Override
                public void OnConfirm(String[] permissions)
                {
                    UjLog.LogInfo("permission request OnConfirm");
                    // The check runs again after the answer, but its result is discarded; callers
                    // only see the new state on their next call.
                    LoginMgr.this.CheckUseSysAccount();
                    PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                }
                
                @Override
                public void OnCancel(String[] permissions)
                {
                    UjLog.LogInfo("permission request OnCancel");
                    LoginMgr.this.CheckUseSysAccount();
                    PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                }
            };
            // Both external storage read and write permissions are required.
            final String[] permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE , android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The explanation dialog is posted only if no other dialog is showing and status is
            // not 2; the call itself returns false right away.
            if(!PermissionManager.Instance().CheckPermissions(permissions))
            {
                // 2 means the permission dialog is already being shown
                if(!UjAlertDialog.Instance().IsShowing() && PermissionManager.PERMISSION_REQUEST_STATUS != 2)
                MarsMain.Instance().GetActivity().runOnUiThread(new Runnable()
                                                                {
                                                                    @Override
                                                                    public void run()
                                                                    {
                                                                        UjAlertDialog.Event cb = new UjAlertDialog.Event()
                                                                        {
                                                                            @Override
                                                                            public void OnConfirm()
                                                                            {
                                                                                // Confirming the explanation starts the real
                                                                                // permission request with the callbacks above.
                                                                                PermissionManager.Instance().RequestPermissions(permissions, callbacks, true);
                                                                            }
                                                                            
                                                                            @Override
                                                                            public void OnCancel()
                                                                            {
                                                                                PermissionManager.PERMISSION_REQUEST_STATUS = 0;
                                                                            }
                                                                        };
                                                                        // Checked again on the UI thread because another
                                                                        // dialog may have opened between posting and
                                                                        // running.
                                                                        if(!UjAlertDialog.Instance().IsShowing() && PermissionManager.PERMISSION_REQUEST_STATUS != 2)
                                                                        {
                                                                            UjAlertDialog.Instance().Create(UjTools.GetStringResource("needpermission"), cb);
                                                                            PermissionManager.PERMISSION_REQUEST_STATUS = 2;
                                                                        }
                                                                    }
                                                                });
                // False for now, even if the user later grants permission.
                return false;
            }
            else
            {
                // Same rule as on older versions below.
                if(!HasSysSettingsLoginInfo())
                    return false;
                else
                {
                    // Example: system settings hold account "A" and player "P"; a stored player of
                    // "" or "P" gives true, while "Q" gives false, keeping another player's stored
                    // data from being mixed with the system copy.
                    if(MarsPreferences.getInstance().getString("Mars_PlayerId", "").equals("")
                       ||
                       MarsPreferences.getInstance().getString("Mars_PlayerId", "").equals(GetSysPlayerID())
                       )
                        return true;
                    else
                        return false;
                }
            }
        }
        else
        {
            // Before API 23 no runtime permission is needed, so only the stored data decides.
            if(!HasSysSettingsLoginInfo())
                return false;
            else
            {
                if(MarsPreferences.getInstance().getString("Mars_PlayerId", "").equals("")
                   ||
                   MarsPreferences.getInstance().getString("Mars_PlayerId", "").equals(GetSysPlayerID())
                   )
                    return true;
                else
                    return false;
            }
        }
    }
    
    //BINDSTATUS
    public boolean IsBindPlatform(int platformId)
    {
        // Only platforms 1, 3, 6 and 18 are checked; every other ID reports false.
        boolean result = false;
        switch(platformId)
        {
            case 1:
                result = FacebookPlatform.IsBindFacebook();
                break;
            case 3:
                result = GooglePlatform.IsBindGoogle();
                break;
            case 6:
                result = TwitterPlatform.IsBindTwitter();
                break;
            case 18:
                result = TelephoneVerifyPlatform.Instance().IsBind();
                break;
        }
        return result;
    }
    
    /**
     * Returns the lowest platform ID from 1 to 24 that IsBindPlatform reports as bound, or 9 when
     * none is.
     */
    public int GetLastLoginPlatformType()
    {
        int loginPlatformType = 9;
        // Example: bound to both 3 and 18 gives 3, since the loop stops at the first match.
        for (int i = 1; i < 25; i++)
        {
            if( Instance().IsBindPlatform( i ) )
            {
                loginPlatformType = i;
                break;
            }
        }
        return loginPlatformType;
    }
    
    /**
     * Only platforms 1 and 3 have display names; any other ID gets the "text_guest" resource.
     */
    public String getPlatformDisplayName(int platformId)
    {
        String result;
        switch(platformId)
        {
            case 1:
                result = FacebookPlatform.GetFacebookDisplayName();
                break;
            case 3:
                result = GooglePlatform.GetGoogleAccountDisplayName();
                break;
            default:
                result = UjTools.GetStringResource("text_guest");
                break;
        }
        return result;
    }
    
    /**
     * False when the list serializes as "{}" or as an empty string; any other content counts as
     * bound.
     */
    public boolean IsBindAnyPlatform()
    {
        return (GetBindPlatformList().toString().equals(new JSONObject().toString())
         || GetBindPlatformList().toString().equals("")) ? false : true;
    }
    
    public void SetBindPlatformList(JSONObject list)
    {
        MarsPreferences.getInstance().setJsonObject("BindPlatformList", list);
    }
    
    /**
     * Same fallback rule as GetBindPlatformList, returned as a JSON string.
     */
    public String GetBindPlatformListString()
    {
        JSONObject temp = MarsPreferences.getInstance().getJsonObject("BindPlatformList", new JSONObject());
        if((temp.toString().equals("") || temp.toString().equals(new JSONObject().toString())) && CheckUseSysAccount())
            return GetSysBindPlatformList().toString();
        return temp.toString();
    }
    
    /**
     * An empty stored list falls back to the system copy only when CheckUseSysAccount allows it.
     */
    public JSONObject GetBindPlatformList()
    {
        JSONObject temp = MarsPreferences.getInstance().getJsonObject("BindPlatformList", new JSONObject());
        if((temp.toString().equals("") || temp.toString().equals(new JSONObject().toString())) && CheckUseSysAccount())
            return GetSysBindPlatformList();
        return temp;
    }
    
    public void SetSysBindPlatformList(JSONObject list)
    {
        SystemSettings.getInstance().setSetting("SYS_BindPlatformList", list.toString());
    }
    
    /**
     * Returns an empty object when the setting is null or cannot be parsed, including the empty
     * string written by ClearMarsInfoForLogin, since parsing "" throws JSONException.
     */
    public JSONObject GetSysBindPlatformList()
    {
        try
        {
            // The setting is read twice, once for the null check and once for parsing.
            if(SystemSettings.getInstance().getSetting("SYS_BindPlatformList") != null)
                return new JSONObject(SystemSettings.getInstance().getSetting("SYS_BindPlatformList"));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return new JSONObject();
    }
    
    public void SetPasswordVersion(String value)
    {
        MarsPreferences.getInstance().setString("Mars_Password_Version", value);
    }
    
    /**
     * Defaults to "1"; only that default value is replaced, and only by a non-empty system version
     * when system use is allowed.
     */
    public String GetPasswordVersion()
    {
        String temp = MarsPreferences.getInstance().getString("Mars_Password_Version", "1");
        // Example: with nothing stored and "SYS_Mars_Password_Version" set to "2", this returns
        // "2"; a stored "3" is returned as is.
        if(temp.equals("1") && CheckUseSysAccount())
        {
            if(!GetSysPasswordVersion().equals(""))
                 return GetSysPasswordVersion();
        }
        return temp;
    }
    
    public void SetSysPasswordVersion(String value)
    {
        SystemSettings.getInstance().setSetting("SYS_Mars_Password_Version", value);
    }
    
    public String GetSysPasswordVersion()
    {
        return SystemSettings.getInstance().getSetting("SYS_Mars_Password_Version");
    }
    
    /**
     * Platform 3 with a new session always sends the user-rule request first.
     */
    public void LoginByGooglePlay()
    {
        LoginMgr.Instance().LoginBySNS(3, true);
    }
    
    public void BindByGooglePlay()
    {
        LoginMgr.Instance().BindBySNS(3, 0);
    }
    
    public void UnBindMobileMailAccount(String acc, String pwd)
    {
        UnBindSNS(19, new String[]{acc , pwd});
    }
    
    public void UnBindGooglePlay()
    {
        LoginMgr.Instance().UnBindSNS(3, null);
    }
    
    public void UnBindFacebook()
    {
		Instance().UnBindFacebook(new String[]{"public_profile"});
	}
	
	public void UnBindFacebook(String[] valueList)
    {
		Instance().UnBindSNS(1, valueList);
	}
	
    /**
     * Marks the pending request as an unbind and starts the platform login; the unbind command is
     * sent by RequestDispatcherSns once the session arrives.
     */
    public boolean UnBindSNS(int platformId, Object[] params)
    {
        _sns_request_mode = 2;
        return PlatformMgr.Instance().Get(platformId).Login(params);
    }
    
    /**
     * Command 18 carries only the platform ID and session string, without the device ID.
     */
    public void RequestUnBindPlatform( int platformId , String sessionId )
    {
        _handleID = AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 18, new String[]{ Integer.toString( platformId ) , sessionId });
    }
    //BINDSTATUS
    
    public LoginState GetLoginState()
    {
        LoginState con;
        // A missing session or pass key overrides CurrentLoginState; otherwise that field is
        // returned as is.
        if (Instance().GetLoginSession() == null || Instance().GetLoginSession().equals("")
            ||
            Instance().GetPassKey() == null || Instance().GetPassKey().equals("")
            )
        {
            con = LoginState.NOT_LOGIN;
        }
        else
        {
            con = CurrentLoginState;
        }
        return con;
    }
    
    /**
     * Shows a toast for each failing state and, for DUPLICATE and DIRTY, asks the agent to relogin
     * with the matching server error code.
     */
    public boolean CheckLoginState()
    {
        switch(Instance().GetLoginState())
        {
            case NOT_LOGIN:
                UjTools.SafeToast(UjTools.GetStringResource("PleaseLoginFirst"));
                return false;
            case DUPLICATE:
                UjTools.SafeToast(UjTools.GetStringResource("IllegalSession"));
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{Integer.toString(ServerErrCode.SESSION_ILLEGAL)});
                return false;
            case DIRTY:
                MarsMain.Instance().SendMessage(OperationBase.PLATFORM_MARS_AGENT, MarsPlatform.MARS_PLATFORM_MSG_NEED_RELOGIN, new String[]{Integer.toString(ServerErrCode.SESSION_PASSKEYFAIL)});
                UjTools.SafeToast(UjTools.GetStringResource("IllegalPasskey"));
                return false;
            // Covers LOGIN_SUCCESS, the only state left after the cases above.
            default:
                return true;
        }
    }
}
