/*
 * Provides a platform adapter plus static helpers for opening screens and starting web and billing
 * sessions. Initialization and login only log and report success. The panel helpers ask
 * FrameManager to open a frame by numeric id. The web and purchase helpers build a device label
 * from the Android brand and model, fill in a locale from the SDK language when needed, and send
 * command 15 to the Mars agent. The receiver reads that command's string array by position.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.FrameManager;

public class PribevanPlatform extends BasePlatform  {
	
	public PribevanPlatform(){	
	}
	
	@Override
	protected boolean DoInitialize(Object[] args){
		UjLog.LogInfo("PribevanPlatform : do init");		
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] args){
		UjLog.LogInfo("PribevanPlatform : do login");
		return true;
	}
	
	/////////////////////////////////////////////////////////////////////
	// const
	/////////////////////////////////////////////////////////////////////
	public static final int OptionAutoOpenURL = 0;
	public static final int OptionPassURL = 1;
	
	/////////////////////////////////////////////////////////////////////
	// extend function 
	/////////////////////////////////////////////////////////////////////
	public static void OpenFirstLoginPanel(){ FrameManager.getInstance().openFrame(109); }
	public static void OpenDevLoginPanel(){ FrameManager.getInstance().openFrame(108); }
	public static void OpenLoginUJAccountPanel(){ FrameManager.getInstance().openFrame(102); }
	public static void OpenCreateUJAccountPanel(){ FrameManager.getInstance().openFrame(101); }
	public static void OpenModifyUJPasswordPanel(){ FrameManager.getInstance().openFrame(105); }
	public static void OpenForgotWebview(){ FrameManager.getInstance().openFrame(104); }
	
	public static void StartWebBilling(String token, String userID, String facebookID, String gender){
		// For example, brand "Acme" and model "X1" give the label "Acme_X1".
		String Device = android.os.Build.BRAND + "_" +  android.os.Build.MODEL; 
		// This uses the same eight-slot command as StartUJWeb. Here the fourth to sixth slots
		// carry facebookID, gender and the fixed "3" instead of locale, preLoadUrl and url.
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 15, new String[]{token, Device, userID, facebookID, gender, "3", "", "0"});
	}
	
	/**
	 * Sends an empty passURL and keeps the caller's locale and preload URL.
	 */
	public static void StartUJWeb(String token, String userID, String url, String locale, String preLoadUrl){
		StartUJWeb(token, userID, url, locale, preLoadUrl, "");
	}
	
	/**
	 * Sends an empty locale and preLoadUrl, so the six-argument version derives the locale from
	 * the SDK language.
	 */
	public static void StartUJWeb(String token, String userID, String url, String passURL){
		StartUJWeb(token, userID, url, "", "", passURL);
	}
	
	public static void StartUJWeb(String token, String userID, String url, String locale, String preLoadUrl, String passURL){
		String Device = android.os.Build.BRAND + "_" +  android.os.Build.MODEL;
		// A locale that is null or empty is replaced by the converted SDK language. Any non-empty
		// value is sent unchanged.
		if(locale == null || locale.equals("")){
			locale = UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage());
		}
		// The last slot is fixed at "0". StartUJWebExtend puts its style value in that slot
		// instead.
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 15, new String[]{token, Device, userID, locale, preLoadUrl, url, passURL, "0"});
	}
	
	public static void StartUJWebExtend(String token, String userID, String url, String locale, String preLoadUrl, String passURL, int style){
		String Device = android.os.Build.BRAND + "_" +  android.os.Build.MODEL;
		if(locale == null || locale.equals("")){
			locale = UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage());
		}
		// The style number is sent as decimal text, e.g. 2 becomes "2".
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 15, new String[]{token, Device, userID, locale, preLoadUrl, url, passURL, ""+style});
	}
	
	/**
	 * Sends a ten-slot array whose order differs from the web commands. platformID comes first and
	 * token third. The locale always comes from the SDK language, and the swap user slot is always
	 * empty.
	 */
	public static void DoPurchase(String token, String userID, String platformID, String billingID, String productId){
		String swapUserID = "";
		String Device = android.os.Build.BRAND + "_" +  android.os.Build.MODEL;
		String locale = UjTools.LanguageCodeConverter(UjTools.GetSDKLanguage());
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 15, new String[]{platformID, Device, token, locale, swapUserID, "3", userID, "0", billingID, productId});
	}
	
	public static void OpenGetBackPanel() {FrameManager.getInstance().openFrame(1);}

	/**
	 * Sends frame message 0 with a null payload through FrameManager.
	 */
	public static void CloseAllPanell() {FrameManager.getInstance().sendFrameMessage(0, null);}
}
