/*
 * Bridges the engine to Google billing, Google Play game services, local notifications and Google
 * sign-in. Results come in as a string message id plus a String[] payload. DoMessageProcess looks
 * the id up in a reflection table that the constructor fills, then invokes the matching MsgProcess
 * handler on the singleton. That handler passes the payload to the static Callback, or logs an
 * error when none is set. Outgoing requests are static pass-throughs to GoogleIABPlugin,
 * GooglePlayService, AlarmScheduler and a proxy login activity, and account details are kept in
 * two stores, app preferences and system settings, with the getters choosing between them.
 */
package com.pribevan.mars.platform;

import android.content.Intent;

import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.GooglePlay.GoogleLoginProxyActivity;
import com.pribevan.mars.GooglePlay.GooglePlayService;
import com.pribevan.mars.LocalNotification.AlarmScheduler;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.MarsPreferences;
import com.pribevan.mars.core.common.SystemSettings;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.net.AgentManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlatform extends BasePlatform{
	
	/**
	 * Lazily creates the shared instance on first call; DoMessageProcess always invokes handlers
	 * on this instance, even when called through another object built with the public constructor.
	 */
	public static GooglePlatform Instance() {
		if (_instance == null) {
			_instance = new GooglePlatform();
		}
    	return _instance;
    }
	
	public GooglePlatform()
	{
		try
		{
			// Each entry maps a message id to a public handler taking String[]; getMethod finds
			// only public methods, so renaming a handler or changing its visibility or parameter
			// type makes this lookup throw.
			mMsgProcesses.put(GOOGLE_PLATFORM_INIT_FINISHED_MSG, getClass().getMethod("MsgProcessInitFinished", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, getClass().getMethod("MsgProcessPurchaseFinished", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, getClass().getMethod("MsgProcessCancelPurchase", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, getClass().getMethod("MsgProcessPurchaseFail", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG, getClass().getMethod("MsgProcessDeviceNotSupportGooglePlayService", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, getClass().getMethod("MsgProcessMissGoogleAccount", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, getClass().getMethod("MsgProcessRSAKeyNotMatch", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_VERIFY_FAIL_MSG, getClass().getMethod("MsgProcessVerifyFail", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST, getClass().getMethod("MsgProcessUJOrderListCount", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG, getClass().getMethod("MsgProcessGooglePlayApiInitResult", new Class[]{String[].class}));
			
			// Ids 12 to 15 map to the sign-in handlers, which forward to the login, fail, cancel
			// and revoke callbacks.
			mMsgProcesses.put(GOOGLE_LOGIN_SUCCESS_MSG, getClass().getMethod("MsgProcessLoginSuccess", new Class[]{String[].class}));		
			mMsgProcesses.put(GOOGLE_LOGIN_FAIL_MSG, getClass().getMethod("MsgProcessLoginFail", new Class[]{String[].class}));		
			mMsgProcesses.put(GOOGLE_LOGIN_CANCEL_MSG, getClass().getMethod("MsgProcessLoginCancel", new Class[]{String[].class}));
			mMsgProcesses.put(GOOGLE_REVOKE_ACCESS_MSG, getClass().getMethod("MsgProcessRevokeAccess", new Class[]{String[].class}));
		}
		catch (NoSuchMethodException e)
		{
			// All puts share one try block, so a failed lookup skips every registration after it
			// and those ids are left without a handler.
			e.printStackTrace();
		}
	}
	
	@Override
    protected boolean DoInitialize(Object... ps) {
    	// Does no setup here and reports success; billing and Play API setup are started
    	// separately through InitGoogleIAB and InitGooglePlayApi.
    	UjLog.LogInfo("GooglePlatform : do init");
		return true;
    }
	
	@Override
    protected boolean DoLogin(Object... ps) {
    	UjLog.LogInfo("GooglePlatform : do init");
    	// Returns false without launching sign-in when AgentManager reports no network; otherwise
    	// true means only that the proxy activity was started, not that sign-in succeeded.
    	if( AgentManager.getInstance().checkNetwork() == false)
    		return false;
    	
    	LoginGooglePlay();
		return true;
    }

	public void DoMessageProcess(String msgId, String[] values) {
		try
		{
			// The payload is wrapped as the single argument so Method.invoke does not spread the
			// String[] as its varargs array.
			Object[] args = new Object[1];
			args[0] = values;
			// An unknown msgId yields a null Method and a NullPointerException; that, and any
			// exception from a handler (arriving wrapped in InvocationTargetException), is caught
			// and printed, so nothing propagates to the sender.
			mMsgProcesses.get(msgId).invoke(Instance(), args);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	private static GooglePlatform _instance;
    public static MessageProcess Callback;
	
	/**
	 * Tracks billing availability: set true by a successful init message, false by a failed one or
	 * by an RSA key mismatch.
	 */
	private boolean isSupplied = false;
	
	/**
	 * Although declared after the constructor, this instance field initializer runs before the
	 * constructor body, so the puts above write into an existing map.
	 */
	private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
	
	public void MsgProcessInitFinished(String[] values)
	{
        // "1" means success and any other integer means failure, e.g. the "0" that InitGoogleIAB
        // sends on error; a non-numeric or missing values[0] throws here and no callback runs.
        int booleanValue = Integer.parseInt(values[0]);
        if(booleanValue == 1)
        {
        	isSupplied = true;
        	if(Callback == null)
        		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventInitSucceeded");
        	else
        		Callback.doEventInitSucceeded(values);
        }
        else
        {
        	isSupplied = false;
        	if(Callback == null)
        		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventInitFailed");
        	else
        		Callback.doEventInitFailed(values);
        }
	}
	public void MsgProcessPurchaseFinished(String[] values)
	{
    	// Like every forwarder below, a missing Callback only produces a log line; the event is
    	// not kept for a listener set later.
    	if(Callback == null)
    		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchaseSucceeded");
    	else
    		Callback.doEventPurchaseSucceeded(values);
	}
	public void MsgProcessCancelPurchase(String[] values)
	{
    	if(Callback == null)
    		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventUserCanceled");
    	else
    		Callback.doEventUserCanceled(values);
	}
	public void MsgProcessPurchaseFail(String[] values)
	{
        // values[0] must parse as an int even though the callback receives the whole array; if
        // parsing fails the call aborts before the callback.
        int error = Integer.parseInt(values[0]);
    	if(Callback == null)
    		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventPurchaseFailed");
    	else
    		Callback.doEventPurchaseFailed(values);
	}
	public void MsgProcessUJOrderListCount(String[] values)
	{
        int size = Integer.parseInt(values[0]);
        // Only a positive count is forwarded; "0" or a negative count produces neither a callback
        // nor a log.
        if(size > 0)
        {
        	if(Callback == null)
        		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventRequestGold");
        	else
        		Callback.doEventRequestGold(values);
        }
	}
	public void MsgProcessDeviceNotSupportGooglePlayService(String[] values)
	{
    	if(Callback == null)
    		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventDeviceNotSupportGooglePlayService");
    	else
    		Callback.doEventDeviceNotSupportGooglePlayService(values);
	}
	public void MsgProcessMissGoogleAccount(String[] values)
	{
    	if(Callback == null)
    		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventMissGoogleAccount");
    	else
    		Callback.doEventMissGoogleAccount(values);
	}
	public void MsgProcessRSAKeyNotMatch(String[] values)
	{
    	// Marks billing unavailable before notifying, leaving the same state as a failed init.
    	isSupplied = false;
    	UjLog.LogErr("Google RSA Key is not match between server and client.");
    	if(Callback == null)
    		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventRSAKeyNotMatch");
    	else
    		Callback.doEventRSAKeyNotMatch(values);
	}
	public void MsgProcessVerifyFail(String[] values)
	{
    	if(Callback == null)
    		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventVerifyFail");
    	else
    		Callback.doEventVerifyFail(values);
	}
	public void MsgProcessGooglePlayApiInitResult(String[] values)
	{
        int booleanValue = Integer.parseInt(values[0]);
        // "1" is reported as connected; any other integer is reported as connection suspended.
        if(booleanValue == 1)
        {
        	if(Callback == null)
        		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayApiConnected");
        	else
        		Callback.doEventGooglePlayApiConnected(values);
        }
        else
        {
        	if(Callback == null)
        		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayApiConnectionSuspended");
        	else
        		Callback.doEventGooglePlayApiConnectionSuspended(values);
        }
	}
	
	public void MsgProcessLoginSuccess(String[] values)
	{		
    	if(Callback == null)
    		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginSuccess");
    	else
    		Callback.doEventGooglePlayLoginSuccess(values);
	}
	
	public void MsgProcessLoginFail(String[] values)
	{
    	if(Callback == null)
    		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginFail");
    	else
    		Callback.doEventGooglePlayLoginFail(values);
	}	
	
	public void MsgProcessLoginCancel(String[] values)
	{
    	if(Callback == null)
    		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayLoginCancel");
    	else
    		Callback.doEventGooglePlayLoginCancel(values);
	}
	
	public void MsgProcessRevokeAccess(String[] values)
	{
    	if(Callback == null)
    		UjLog.LogErr("[Interface not implement exception] Please implement an instance for GooglePlatform.Callback doEventGooglePlayRevokeAccess");
    	else
    		Callback.doEventGooglePlayRevokeAccess(values);
	}
	
	/*
	' Function Name - InitGoogleIAB
	' Input - (string) base64EncodedPublicKey
	' Output - none
	' Description : Initialize for IAB
	'*/
	public static void InitGoogleIAB(final String base64EncodedPublicKey)
	{
		try 
		{
			// If setup throws, the catch below dismisses progress and reports init failure instead
			// of letting the exception escape.
			GoogleIABPlugin.getInstance().setup(base64EncodedPublicKey);
		} catch (Exception e) 
		{			
			UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
			
			// Closes the shared wait dialog that would otherwise stay up after the failed setup.
			WaitProgress.Instance().DismissProgress();
			UjLog.LogWarn(e.getMessage());
			// Posts init-finished with "0", the value MsgProcessInitFinished treats as failure, so
			// a setup exception is reported under the same id as any other init result.
			MarsMain.Instance().SendMessage(OperationBase.PLATFORM_GOOGLE_AGENT, GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[]{"0"});	
		}
	}
	
	/*
	' Function Name - DoPurchase
	' Input - (string) strSKU, (string) productID, (string) serverID, (string) strUserData1, (string) strUserData2
	' Output - none
	' Description : Request an order and start the purchase
	'*/
	public static void DoPurchase(final String strSKU, 
			final String productID,
			final String serverID,
			final String strUserData1, 
			final String strUserData2)
	{
		UjLog.LogInfo("request uj order id");
		// The plugin takes the SKU as its last argument, unlike this method where it comes first.
		GoogleIABPlugin.getInstance().requestOrder(productID, serverID, strUserData1, strUserData2, strSKU);
	}
	/*
	' Function Name - RequestUJOrderList
	' Input - (string) productList, (string) national, (string) currencyCode
	' Output - none
	' Description : Report the purchase info
	'*/
	public static void RequestUJOrderList(final String productList, 
			String national, 
			String currencyCode)
	{
		// Hands the product list, region and currency straight to the plugin, without checking or
		// changing them here.
		GoogleIABPlugin.getInstance().reportPurchaseInfo(productList, national, currencyCode);
	}	
	
	/*
	' Function Name - RecheckProductList
	' Input - none
	' Output - none
	' Description : Rescan the receipt info
	'*/
	public static void RecheckProductList()
	{
		GoogleIABPlugin.getInstance().recheckProductList();
	}
	
	/*
	' Function Name - GetSkuPrice
	' Input - (string)strSku
	' Output - (string)
	' Description : Get the price of specific SKU
	'*/
	public static String GetSkuPrice(final String strSku)
	{
		// The three SKU getters return whatever the plugin holds for that SKU; nothing is cached
		// in this class.
		return GoogleIABPlugin.getInstance().getPrice(strSku);
	}
	
	/*
	' Function Name - GetSkuCurrency
	' Input - (string)strSKU
	' Output - (string)
	' Description : Get the currency of specific SKU
	'*/
	public static String GetSkuCurrency(final String strSKU)
	{
		return GoogleIABPlugin.getInstance().getPriceCurrencyCode(strSKU);	
	}
	
	/*
	' Function Name - GetSkuFormatPrice
	' Input - (string)strSKU
	' Output - (string)
	' Description : Get the format price of specific SKU
	'*/
	public static String GetSkuFormatPrice(final String strSKU)
	{
		return GoogleIABPlugin.getInstance().getFormattedPrice(strSKU);
	}
	
	/*
	' Function Name - ConsumeAllForTest
	' Input - none
	' Output - none
	' Description : Consume all of in app product list
	'*/
	public static void ConsumeAllForTest()
	{
		// Consumes purchases through the plugin; nothing in this method limits it to a test build.
		GoogleIABPlugin.getInstance().consumePurchases();
	}
	
	/***** Google Play API ***** Start *****/
	
	/*
	' Function Name - InitGooglePlayApi
	' Description : Init Google Play API
	'*/
	public static void InitGooglePlayApi()
	{
		// Sets up the Play games client; its connection result later arrives as message 11 and is
		// handled by MsgProcessGooglePlayApiInitResult.
		GooglePlayService.getInstance().initClient();
	}
	
	/*
	' Function Name - ShowArchievemet
	' Description : Show Achievement(Feature of Game Play)
	'*/
	public static void ShowArchievemet()
	{
		GooglePlayService.getInstance().showAchievements();
	}
	
	/*
	' Function Name - UnlockAchievement
	' Input - (String)strAchievementID, (boolean)bShowToast
	' Output - none
	' Description : Unlock Achievements
	'*/
	public static void UnlockAchievement(final String strAchievementID, boolean bShowToast)
	{
		// The bShowToast flag is passed through unchanged; this class does not show anything
		// itself.
		GooglePlayService.getInstance().unlockAchievement(strAchievementID, bShowToast);
	}
	
	/*
	' Function Name - IncrementAchievements
	' Input - (String)strAchievementID, (int)iStep
	' Output - none
	' Description : Change progression of Achievements (Use for accumulated ones).
	'*/
	public static void IncrementAchievements(final String strAchievementID, int iStep)
	{
		// iStep is handed to the service as is, without any range check here.
		GooglePlayService.getInstance().incrementAchievement(strAchievementID, iStep);
	}
	/***** Google Play API ***** end *****/
	
	
	/***** Local Notification ***** Start *****/
	/*
	' Function Name - Notify
	' Input - (String)channel, iNotifyChannelID, (String)strTitle, (String)strMsg, (long)iIntervalMinutes
	' Output - none
	' Description : Send out a local notification
	'*/
	public static void Notify(String channel, int iNotifyChannelID, String strTitle, String strMsg, long iIntervalMinutes) {
		// Scheduling and delivery are left to AlarmScheduler; iNotifyChannelID is the same id
		// CancelNotify takes to cancel this notification.
		AlarmScheduler.getInstance().schedule(channel, iNotifyChannelID, strTitle, strMsg, iIntervalMinutes);
    }
	
	/*
	' Function Name - NotifyWithImage
	' Input - (String)channel, iNotifyChannelID, (String)strTitle, (String)strMsg, (long)iIntervalMinutes, img
	' Output - none
	' Description : Send out a local notification with ICON image
	'*/
	public static void NotifyWithImage(String channel, int iNotifyChannelID, String strTitle, String strMsg, long iIntervalMinutes, byte[] img) {
		// Same as Notify, but the image bytes are also passed to the scheduler.
		AlarmScheduler.getInstance().scheduleWithImage(channel, iNotifyChannelID, strTitle, strMsg, iIntervalMinutes, img);
    }
	
	/*
	' Function Name - NotifyWithURL
	' Input - (String)channel, iNotifyChannelID, (String)strTitle, (String)strMsg, (long)iIntervalMinutes, strURL
	' Output - none
	' Description : Send out a local notification with a URL
	'*/
	public static void NotifyWithURL(String channel, int iNotifyChannelID, String strTitle, String strMsg, long iIntervalMinutes, String strURL) {
		// Same as Notify, but the URL string is also passed to the scheduler.
		AlarmScheduler.getInstance().scheduleWithUrl(channel, iNotifyChannelID, strTitle, strMsg, iIntervalMinutes, strURL);
    }

	/*
	' Function Name - CancelNotify
	' Input - (int)iNotifyChannelID
	' Output - none
	' Description : Cancel specific notification by notify channel ID.
	'*/
	public static void CancelNotify(int iNotifyChannelID){
		AlarmScheduler.getInstance().cancel(iNotifyChannelID);
	}

	/*
	' Function Name - CancelAllNotify
	' Input - none
	' Output - none
	' Description : Cancel all notification.
	'*/
	public static void CancelAllNotify(){
		// No ids are passed; AlarmScheduler decides from its own history which notifications to
		// cancel.
		AlarmScheduler.getInstance().cancelAllFromHistory();
	}
	/***** Local Notification ***** end *****/
    
    /***** Google Login ***** start *****/
    /*
	' Function Name - LoginGooglePlay
	' Description : Login Google Play
	'*/
    public static void LoginGooglePlay()
    {
    	// Sign-in, sign-out and revoke all start GoogleLoginProxyActivity and differ only in the
    	// "action" extra: Login, Logout or RevokeAccess.
    	Intent intent = new Intent(MarsMain.Instance().GetContext(), GoogleLoginProxyActivity.class);
    	
		intent.putExtra("action", "Login");
    	// Started from MarsMain's current activity, so one must exist when this is called.
    	MarsMain.Instance().GetActivity().startActivity(intent);
    }
    
    /*
	' Function Name - SignOut
	' Description : LogOut Google Play
	'*/
    public static void SignOut()
    {
    	UjLog.LogErr("Googleplay SignOut");
    	
    	Intent intent = new Intent(MarsMain.Instance().GetContext(), GoogleLoginProxyActivity.class);
    	
		intent.putExtra("action", "Logout");
    	MarsMain.Instance().GetActivity().startActivity(intent);
    }
    
    /*
	' Function Name - RevokeAccess
	' Description : Revoke access Google Play
	'*/
    public static void RevokeAccess()
    {
    	UjLog.LogErr("Googleplay RevokeAccess");
    	
    	Intent intent = new Intent(MarsMain.Instance().GetContext(), GoogleLoginProxyActivity.class);
    	
		intent.putExtra("action", "RevokeAccess");
    	MarsMain.Instance().GetActivity().startActivity(intent);
    }
    
    public static void SetGoogleAccountDisplayName(String value)
    {
    	// Writes only the preference copy; the system copy is written by the matching SetSys
    	// method.
    	MarsPreferences.getInstance().setString("Google_Display_Name", value);
    }
    
    public static String GetGoogleAccountDisplayName()
    {
    	// Example: preference "x", system "y": with USE_SYSTEM_DATA set the result is "y"; if the
    	// system value is "" or the flag is off, the result is "x"; an absent preference gives "".
    	String value = MarsPreferences.getInstance().getString("Google_Display_Name", "");
    	if(MarsDefine.USE_SYSTEM_DATA)
    	{
    		if(!GetSysGoogleAccountDisplayName().equals(""))
    			return GetSysGoogleAccountDisplayName();
    	}
    	return value;
    }
    
    public static void SetGoogleAccountEmail(String value)
    {
    	MarsPreferences.getInstance().setString("Google_Email", value);
    }
    
    public static String GetGoogleAccountEmail()
    {
    	// Same rule as the display name: a non-empty system value wins when USE_SYSTEM_DATA is
    	// set.
    	String value = MarsPreferences.getInstance().getString("Google_Email", "");
    	if(MarsDefine.USE_SYSTEM_DATA)
    	{
    		if(!GetSysGoogleAccountEmail().equals(""))
    			return GetSysGoogleAccountEmail();
    	}
    	return value;
    }
    
    public static void SetGoogleAccountUID(String value)
    {
    	MarsPreferences.getInstance().setString("Google_Uid", value);
    }
    
    public static String GetGoogleAccountUID()
    {
    	// Same precedence: a non-empty system UID overrides the stored preference when
    	// USE_SYSTEM_DATA is set.
    	String value = MarsPreferences.getInstance().getString("Google_Uid", "");
    	if(MarsDefine.USE_SYSTEM_DATA)
    	{
    		if(!GetSysGoogleAccountUID().equals(""))
    			return GetSysGoogleAccountUID();
    	}
    	return value;
    }
    
    public static void SetGoogleAccountType(String value)
    {
    	MarsPreferences.getInstance().setString("Google_Type", value);
    }
    
    public static String GetGoogleAccountType()
    {
    	// Same precedence for the account type.
    	String value = MarsPreferences.getInstance().getString("Google_Type", "");
    	if(MarsDefine.USE_SYSTEM_DATA)
    	{
    		if(!GetSysGoogleAccountType().equals(""))
    			return GetSysGoogleAccountType();
    	}
    	return value;
    }
    
    public static void SetGoogleAccountPhotoUri(String value)
    {
    	MarsPreferences.getInstance().setString("Google_Photo_Uri", value);
    }
    
    public static String GetGoogleAccountPhotoUri()
    {
    	// Same precedence for the photo URI.
    	String value = MarsPreferences.getInstance().getString("Google_Photo_Uri", "");
    	if(MarsDefine.USE_SYSTEM_DATA)
    	{
    		if(!GetSysGoogleAccountPhotoUri().equals(""))
    			return GetSysGoogleAccountPhotoUri();
    	}
    	return value;
    }
    
    public static void SetSysGoogleAccountDisplayName(String value)
    {
    	// System copies are kept in SystemSettings under SYS_-prefixed keys, separate from the
    	// preference keys used above.
    	SystemSettings.getInstance().setSetting("SYS_Google_Display_Name", value);
    }
    
    public static String GetSysGoogleAccountDisplayName()
    {
    	return SystemSettings.getInstance().getSetting("SYS_Google_Display_Name");
    }
    
    public static void SetSysGoogleAccountEmail(String value)
    {
    	SystemSettings.getInstance().setSetting("SYS_Google_Email", value);
    }
    
    public static String GetSysGoogleAccountEmail()
    {
    	return SystemSettings.getInstance().getSetting("SYS_Google_Email");
    }
    
    public static void SetSysGoogleAccountUID(String value)
    {
    	SystemSettings.getInstance().setSetting("SYS_Google_Uid", value);
    }
    
    public static String GetSysGoogleAccountUID()
    {
    	return SystemSettings.getInstance().getSetting("SYS_Google_Uid");
    }
    
    public static void SetSysGoogleAccountType(String value)
    {
    	SystemSettings.getInstance().setSetting("SYS_Google_Type", value);
    }
    
    public static String GetSysGoogleAccountType()
    {
    	return SystemSettings.getInstance().getSetting("SYS_Google_Type");
    }
    
    public static void SetSysGoogleAccountPhotoUri(String value)
    {
    	SystemSettings.getInstance().setSetting("SYS_Google_Photo_Uri", value);
    }
    
    public static String GetSysGoogleAccountPhotoUri()
    {
    	return SystemSettings.getInstance().getSetting("SYS_Google_Photo_Uri");
    }
    
    public static String GetBindGoogleUID()
    {
		String uid = "";
		try {
			// optString returns "" when the bind list has no Google entry.
			uid = LoginMgr.Instance().GetBindPlatformList().optString(PlatformDefine.GOOGLE_PLATFORM_NAME);
			// Both an empty JSON object ("{}") and an empty string count as unbound and trigger
			// the fallback.
			if(uid.equals(new JSONObject().toString()) || uid.equals("")){
				
				// Falls back to the system bind list only when LoginMgr allows the system account;
				// getString throws if the key is absent, which is caught below and leaves uid at
				// the primary list's value, e.g. "" or "{}".
				if(LoginMgr.Instance().CheckUseSysAccount())
					uid = LoginMgr.Instance().GetSysBindPlatformList().getString(PlatformDefine.GOOGLE_PLATFORM_NAME);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return uid;
    }
    
    public static boolean IsBindGoogle()
    {
    	// Checks only whether the key is present in the primary list, so an entry holding "" or
    	// "{}" counts as bound here, even though GetBindGoogleUID would then try the system list.
    	return LoginMgr.Instance().GetBindPlatformList().has(PlatformDefine.GOOGLE_PLATFORM_NAME);
    }
    
    
    /***** Google Login ***** end *****/
    
    
    public static String GOOGLE_PLATFORM_INIT_FINISHED_MSG = "1";
    /**
     * Message ids are compared as strings; senders must pass these exact values, which are also
     * the keys registered in the constructor.
     */
    public static String GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG = "2";
    public static String GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG = "3";
    public static String GOOGLE_PLATFORM_PURCHASE_FAIL_MSG = "4";
    public static String GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG = "5";
    public static String GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG = "6";
    public static String GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH = "7";   

    public static String GOOGLE_PLATFORM_VERIFY_FAIL_MSG = "9";
    public static String GOOGLE_PLATFORM_SEND_UJ_ORDER_LIST = "10";

	public static String GOOGLE_PLATFORM_GOOGLE_PLAY_API_INIT_RESULT_MSG = "11";
	
	public static String GOOGLE_LOGIN_SUCCESS_MSG = "12";
	public static String GOOGLE_LOGIN_FAIL_MSG = "13";
	public static String GOOGLE_LOGIN_CANCEL_MSG = "14";
	public static String GOOGLE_REVOKE_ACCESS_MSG = "15";
	
	/**
	 * Listener for every forwarded event, each method receiving the raw payload; for init, Play
	 * API result and login, the handlers pick the success or failure method from the payload.
	 */
	public interface MessageProcess {
        void doEventInitSucceeded(String[] data);
        void doEventInitFailed(String[] data);
        void doEventPurchaseSucceeded(String[] data);
        void doEventPurchaseFailed(String[] data);
        void doEventUserCanceled(String[] data);
    	void doEventDeviceNotSupportGooglePlayService(String[] data);
    	void doEventMissGoogleAccount(String[] data);
    	void doEventRSAKeyNotMatch(String[] data);
    	
        void doEventVerifyFail(String[] data);
        void doEventRequestGold(String[] data);
        
    	void doEventGooglePlayApiConnected(String[] data);
    	void doEventGooglePlayApiConnectionSuspended(String[] data);
    	
    	void doEventGooglePlayLoginSuccess(String[] data);		
		void doEventGooglePlayLoginFail(String[] data);		
		void doEventGooglePlayLoginCancel(String[] data);
    	void doEventGooglePlayRevokeAccess(String[] data);
    }
}
