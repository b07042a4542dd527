/*
 * Holds one lazily created, process-wide instance that stores the active plugin and operation
 * objects. Context, activity, layout inflater and main layout all come from the plugin, so
 * SetPlugin must run before any of those getters. Outgoing messages to named handlers are passed
 * on to the operation.
 */
package com.pribevan.mars.core;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pribevan.mars.AndroidJava.AndroidPlugin;
import com.pribevan.mars.core.plugin.OperationBase;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.facebook.FacebookManager;

public class MarsMain {
    protected static MarsMain _instance = null;

    /**
     * The first caller creates the instance, and there is no synchronization.
     */
    public static MarsMain Instance() {
        if (_instance == null) {
            _instance = new MarsMain();
        }
        return _instance;
    }

    private PluginBase _plugin = null;
    private OperationBase _operation = null;
    public void SetPlugin(PluginBase plugin) {
        _plugin = plugin;
    }

    /**
     * Each call also starts app-event logging and records an activation event, so setting the
     * operation again logs the event again.
     */
    public void SetOperation(OperationBase operation) {
        _operation = operation;
        FacebookManager.getInstance().initAppEventLogger();
        FacebookManager.getInstance().logEvent("fb_mobile_activate_app");
    }

    public OperationBase GetOperation() {
        return _operation;
    }

    public PluginBase GetPlugin() {
        return _plugin;
    }

    public Context GetContext() {
        return _plugin.GetContext();
    }

    public Activity GetActivity() {
        return _plugin.GetActivity();
    }

    public LayoutInflater LayoutInflater() {
        return _plugin.GetLayoutInflater();
    }

    public FrameLayout MainLayout() {
        return _plugin.MainLayout();
    }

    /**
     * Compares exact runtime classes, so a subclass of AndroidPlugin is reported as the Unity
     * type.
     */
    public int GetPluginType() {
        if(GetPlugin().getClass().equals(AndroidPlugin.class)) {
            return OperationBase.PLUGIN_NATIVE;
        }
        else {
            return OperationBase.PLUGIN_UNITY;
        }
    }

    /**
     * When no operation has been set yet, the message is dropped and nothing is reported.
     */
    public void SendMessage(String handlerName, String methodName, String... param) {
        if(_operation != null) {
            _operation.SendMessage(handlerName, methodName, param);
        }
    }

    /**
     * The handler name is fixed to the extended agent constant from OperationBase.
     */
    public void SendExtendMessage(String methodName, String[] param) {
        _operation.SendMessage(OperationBase.PLATFORM_EXTENDED_AGENT, methodName, param);
    }

}
