/*
 * Routes Instagram share results to a listener and starts a photo share. A singleton maps message
 * ids "1" to "3" to success, cancel and error handlers through a reflection table, and each
 * handler forwards the payload to the static Callback or logs when none is set. SharePhoto
 * launches PlatformProxyActivity on the UI thread with the image path and a protocol code.
 */
package com.pribevan.mars.platform;

import android.content.Intent;
import android.os.Bundle;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InstagramPlatform {
	private static InstagramPlatform _instance;
	
	public InstagramPlatform()
	{
		try
		{
			mMsgProcesses.put(INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG, getClass().getMethod("MsgProcessOnSuccess", new Class[]{String[].class}));
			mMsgProcesses.put(INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG, getClass().getMethod("MsgProcessOnCancel", new Class[]{String[].class}));
			mMsgProcesses.put(INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG, getClass().getMethod("MsgProcessOnError", new Class[]{String[].class}));

		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
	}

	
	public static InstagramPlatform Instance() {
		if (_instance == null) {
			_instance = new InstagramPlatform();
		}
    	return _instance;
    }
	
	public void DoMessageProcess(String msgId, String[] values) {
		try
		{
			Object[] args = new Object[1];
			args[0] = values;
			// An unknown id gives a null Method; that exception, like any thrown by a handler, is
			// caught and printed.
			mMsgProcesses.get(msgId).invoke(Instance(), args);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

    /**
     * This instance field initializer runs before the constructor body, so the map exists when the
     * constructor fills it.
     */
    private Map<String, Method> mMsgProcesses = Collections.synchronizedMap(new HashMap<String, Method>());

    public static MessageProcess Callback;
	
	public void MsgProcessOnSuccess(String[] values)
	{
		// With no Callback set, the event is only logged and then lost.
		if(Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for InstagramPlatform.Callback doInstagramCallbackOnSuccess");
    	else
    		Callback.doInstagramCallbackOnSuccess(values);
	}
	public void MsgProcessOnCancel(String[] values)
	{
		if(Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for InstagramPlatform.Callback doInstagramCallbackOnCancel");
    	else
    		Callback.doInstagramCallbackOnCancel(values);
	}
	public void MsgProcessOnError(String[] values)
	{
		if(Callback == null)
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for InstagramPlatform.Callback doInstagramCallbackOnError");
    	else
    		Callback.doInstagramCallbackOnError(values);
	}
	
    public interface MessageProcess {
        void doInstagramCallbackOnSuccess(String[] data);
        void doInstagramCallbackOnCancel(String[] data);
        void doInstagramCallbackOnError(String[] data);
    }
    
	public static final int INSTAGRAM_SHAREPHOTO = 1;
	
	public static String SharePhoto_API = "SharePhoto";
    
    public static String INSTAGRAM_PLATFORM_CALLBACK_ONSUCCESS_MSG = "1";
    public static String INSTAGRAM_PLATFORM_CALLBACK_ONCANCEL_MSG = "2";
    public static String INSTAGRAM_PLATFORM_CALLBACK_ONERROR_MSG = "3";
    
	public static void SharePhoto(String imgpath){		

		// Posted to the UI thread so the activity is started there whatever thread calls
		// SharePhoto; imgpath is captured by the Runnable.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			public void run() {
					Intent intent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
				    
				    Bundle extras = new Bundle();
				    
				    // Extras name the target app, the image path and protocol INSTAGRAM_SHAREPHOTO
				    // (1) for PlatformProxyActivity to act on.
				    extras.putString("appPackage", PlatformProxyActivity.INSTAGRAM);
	            	extras.putString("imgPath", imgpath);
				    extras.putInt("protocol", INSTAGRAM_SHAREPHOTO);
				    
				    intent.putExtras(extras);
				    
					MarsMain.Instance().GetActivity().startActivity(intent);
			}
		});
	}

}
