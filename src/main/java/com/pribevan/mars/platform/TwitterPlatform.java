/*
 * Routes server messages keyed "1", "2" and "3" through reflection to the success, cancel and
 * error handlers. Each handler forwards the raw argument array to the static Callback, or logs an
 * error when none is set. Login reports failure when the network check fails and otherwise
 * succeeds after casting its arguments. IsBindTwitter always returns false and GetTwitterUserID an
 * empty string, while Compose and LogOut return without doing anything.
 */
package com.pribevan.mars.platform;

import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.net.AgentManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TwitterPlatform extends BasePlatform  {
	
	public interface MessageProcess
	{
		public void doTwitterCallbackOnSuccess(String[] args);
		public void doTwitterCallbackOnCancel(String[] args);
		public void doTwitterCallbackOnError(String[] args);
	}
	
	public static MessageProcess Callback;
	
	public static String LOGIN_API = "login";
	public static String COMPOSE_API = "Compose";
	
	private static TwitterPlatform _instance;	
	/**
	 * Lazy and unsynchronized. DoMessageProcess invokes handlers on this instance.
	 */
	public static TwitterPlatform Instance()
	{
		if(_instance == null) _instance = new TwitterPlatform();
		return _instance;
	}
	
	public static String TWITTER_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
	public static String TWITTER_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
	public static String TWITTER_PLATFORM_CALLBACK_ONERROR_MSG = "3";

	private Map<String, Method> mMsgProcesses;
	
	public TwitterPlatform(){
		// Handlers are resolved by method name. A mismatch prints the error and leaves the
		// remaining keys unmapped.
		mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());
		try {
			mMsgProcesses.put(TwitterPlatform.TWITTER_PLATFORM_CALLBACK_ONSUCCESS_MSG, this.getClass().getMethod("MsgProcessOnSuccess", String[].class));
			mMsgProcesses.put(TwitterPlatform.TWITTER_PLATFORM_CALLBACK_ONCANCEL_MSG, this.getClass().getMethod("MsgProcessOnCancel", String[].class));
			mMsgProcesses.put(TwitterPlatform.TWITTER_PLATFORM_CALLBACK_ONERROR_MSG, this.getClass().getMethod("MsgProcessOnError", String[].class));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	public void DoMessageProcess(String key, String[] args){
		try {
			Object[] paramList = {args};			
			// An unknown key yields a null Method, and the resulting exception is caught and
			// printed, as are handler exceptions.
			mMsgProcesses.get(key).invoke(Instance(), paramList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void MsgProcessOnSuccess(String[] args){
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterCallbackOnSuccess");
		}
		else
		{
			// The server's arguments pass through unchanged, and the callback must interpret them
			// itself.
			Callback.doTwitterCallbackOnSuccess(args);
		}
	}
	
	public void MsgProcessOnCancel(String[] args){
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterCallbackOnCancel");
		}
		else
		{
			Callback.doTwitterCallbackOnCancel(args);
		}
	}
	
	public void MsgProcessOnError(String[] args){
		if(Callback == null)
		{
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for TwitterPlatform.Callback doTwitterCallbackOnError");
		}
		else
		{
			Callback.doTwitterCallbackOnError(args);
		}

	}
	
	
	@Override
	protected boolean DoInitialize(Object[] args){
		UjLog.LogInfo("TwitterPlatform : do init");		
		return true;
	}

	@Override
	protected boolean DoLogin(Object[] args){
		// Returns false without logging when the network check fails.
		if(AgentManager.getInstance().checkNetwork() == false){
			return false;
		}
		UjLog.LogInfo("TwitterPlatform : do login");
		// The cast throws ClassCastException unless args is a String[] at runtime. The result is
		// not used afterwards.
		@SuppressWarnings("unused")
		String[] prams = (String[]) args;
		
		return true;
	}
	
	/////////////////////////////////////////////////////////////////////
	// custom function 
	/////////////////////////////////////////////////////////////////////
	public static boolean IsBindTwitter(){ return false; }
	
	public static String GetTwitterUserID(){ return ""; }
	
	public static void Compose(String text, String urlstring)
	{
        return;
	}
	
	public static void LogOut()
	{
        return;
		
	}	
}
