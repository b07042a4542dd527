/*
 * Sets up the host side of the SDK around one Activity. The constructor registers the object as
 * the static instance and with MarsMain, builds a full-screen FrameLayout and observes the app
 * process lifecycle. It then posts a block to the UI thread that runs under _syncLock: it
 * initialises shared singletons and requests settings, overlays the layout on the activity,
 * creates the Handler and wakes waiters. After that, SendMessageToPlugin wraps strings in a
 * MsgBody and routes them through the Handler to the processor at the message index.
 */
package com.pribevan.mars.core.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.view.FrameManager;

public class PluginBase implements LifecycleObserver
{
	private static PluginBase _instance;
	private Activity _mainActivity = null;
	private LayoutInflater _layoutInflater = null;
	private FrameLayout _mainlayout = null;

	/**
	 * Threads waiting on this lock are woken by notifyAll once the Handler exists, so code that
	 * needs GetHandler() can wait here.
	 */
	protected final Object _syncLock = new Object();

	public interface MessageProcesser
	{
		void DoProcess(MsgBody data);
	}

	public static PluginBase Instance()
	{
		return _instance;
	}
	
	private Handler _handler = null;
	/**
	 * Returns null until the UI-thread block posted by the constructor has run.
	 */
	public Handler GetHandler()
	{
		return _handler;
	}	

	public PluginBase(Activity activity)
	{	
		_instance = this;
		_mainActivity = activity;

		try
        {
           // Loads AsyncTask's class up front; any failure, including an Error, is caught and only
           // logged.
           Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore)
        {
            UjLog.LogErr("Preload Class Error",true);
        }

		MarsMain.Instance().SetPlugin(_instance);
		_layoutInflater = activity.getLayoutInflater();
		_mainlayout = new FrameLayout(activity);

		ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

		// There are 256 slots, one per message index, and unreplaced slots keep the logging
		// default, so msg.what must lie in 0..255.
		_msgProcessers = new MessageProcesser[256];
		for(int i = 0; i < _msgProcessers.length; i++)
		{
			_msgProcessers[i] = _default;
		}	

		// View work and Handler creation are posted to the UI thread, so the constructor can
		// return before they happen.
		_mainActivity.runOnUiThread(new Runnable(){
        	@Override
        	public void run()
        	{
            	synchronized(_syncLock)
            	{
            		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            		
					InitInstances();

            		_mainActivity.addContentView(_mainlayout, params);         		

	            	// This Handler is created on the UI thread, so it uses that thread's Looper
	            	// and every processor runs there.
	            	_handler = new Handler()
	        		{
	        			@Override
		        		public void handleMessage(Message msg) 
		        		{
		        			MsgBody msgBody = (MsgBody) msg.obj;
		        			_msgProcessers[msg.what].DoProcess(msgBody);
                		}
		        	};

	        		_syncLock.notifyAll();
	        	}
	        }
		});

		UjLog.LogInfo("[MarsSDK] Set plugin for => "+(MarsMain.Instance().GetPluginType()==OperationBase.PLUGIN_NATIVE?"NativePlugin":"UnityPlugin"));
	}
		
	public Context GetContext()
	{
		return _mainActivity;
	}

	public Activity GetActivity()
	{
		return _mainActivity;
    }

	public FrameLayout MainLayout()
	{
		return _mainlayout;
	}

	public LayoutInflater GetLayoutInflater()
	{
		return _layoutInflater;
	}

	public Object GetSyncLock()
	{
		return _syncLock;
	}

	/**
	 * Requires the Handler to exist and msgIndex to be in 0..255; for example, msgIndex 5 runs
	 * _msgProcessers[5].DoProcess on the UI thread with the wrapped body.
	 */
	public void SendMessageToPlugin(int msgIndex, String[] body)
	{
		MsgBody data = new MsgBody(body);
    	Message msg = GetHandler().obtainMessage(msgIndex, data);
    	msg.sendToTarget();
	}

	protected MessageProcesser[] _msgProcessers;
	/**
	 * Fallback for every unregistered index; it only logs. Field initialisers run before the
	 * constructor body, so it is already set when the array is filled.
	 */
	protected MessageProcesser _default = new MessageProcesser()
	{
		public void DoProcess (MsgBody data) {UjLog.LogErr("!!!!! None process message");}
	};

	// Consumes touch events so they do not reach the views underneath
	protected View.OnTouchListener BlockTouchEvent = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			return true;
		}
	};

	/**
	 * Empty handler; attaching any click listener also makes the view clickable, so clicks stop at
	 * it.
	 */
	protected View.OnClickListener BlockClickEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {}
	};

	private int _frameID = 0;
	private boolean _hide = false;
	private boolean _destroy = false;

	protected void InitInstances()
	{
		FrameManager.getInstance();
		WaitProgress.Instance();
		UjTools.SetSDKLanguage(UjTools.GetSDKLanguage());
		RequestSettings();
	}

	public void RequestSettings()
	{
		/****************************
		Desc: Request server "Setting".
		Usage:
			<param1> AgentType ==> Target agent.
			<param2> int ==> CMD for target agent.
			<param3> String[] ==> Messages.
		*****************************/
		AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 0
		, new String[]{LoginMgr.Instance().GetDeviceID()});
    }

	/**
	 * These callbacks come from ProcessLifecycleOwner, so they follow the whole app process rather
	 * than this activity; they only log.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void OnLifeCreate()
    {
    	UjLog.LogDebug("Main - ON_CREATE");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void OnLifeDestroy()
    {
    	UjLog.LogDebug("Main - ON_DESTROY");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void OnLifeResume()
    {
    	UjLog.LogDebug("Main -ON_RESUME");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void OnLifePause()
    {
    	UjLog.LogDebug("Main - ON_PAUSE");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void OnLifeStop()
    {
    	UjLog.LogDebug("Main - ON_STOP");
    }
}
