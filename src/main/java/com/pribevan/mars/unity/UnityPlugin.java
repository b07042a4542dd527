/*
 * Connects the Unity side to the Mars core. Construction registers two message processors, which
 * open frames 1 and 3 through FrameManager, and installs a UnityOperation as the core's operation
 * so outgoing messages reach Unity. It also forces the app's font scale to 1.0. The listener
 * passed in is only stored and returned by GetListner.
 */
package com.pribevan.mars.unity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.core.view.MsgBody;
import com.pribevan.mars.view.FrameManager;

public class UnityPlugin extends PluginBase {

    public static int MESSAGE_OPEN_MAIN_FRAME = 0;
    public static int MESSAGE_OPEN_WEB_FRAME = 1;
    public static int MESSAGE_OPEN_FIRSTLOGIN_PANEL = 2;
    /**
     * This shares value 0 with MESSAGE_OPEN_MAIN_FRAME; no processor is registered here for
     * MESSAGE_OPEN_FIRSTLOGIN_PANEL.
     */
    public static int MESSAGE_SEND_SESSION_TO_UNITY = 0;

    private UnityOperation _operation = null;
    /* Interface*/
    public interface Listner{
        void onButtonClicked();
    }
    private Listner _unityListner = null;
    public Listner GetListner(){ return _unityListner;}

    public UnityPlugin(Activity activity, Listner listner) {
        super(activity);
        _unityListner = listner;
        // The processor fields below are initialized right after super() returns, so they are
        // already non-null when these slots of the base class's table are filled.
        _msgProcessers[MESSAGE_OPEN_MAIN_FRAME] = _msgProcesser_OpenMainFrame;
        _msgProcessers[MESSAGE_OPEN_WEB_FRAME] = _msgProcesser_OpenWebFrame;

        // set operation
        _operation = new UnityOperation();
        // Replaces the core's operation, so later core messages go out through UnityOperation.
        MarsMain.Instance().SetOperation(_operation);

        // init font scale 1.0
        Configuration configuration = GetContext().getResources().getConfiguration();
        configuration.fontScale = 1.0F; //0.85 small size, 1 normal size, 1,15 big etc
        // Up to API 24, the scaled density is recomputed from the fixed scale and pushed with
        // updateConfiguration; for example, density 2.0 gives scaledDensity 2.0 whatever the
        // user's font setting. Newer versions copy the display metrics from a context built with
        // the adjusted configuration.
        if(Build.VERSION.SDK_INT <= 24) {
            DisplayMetrics metrics = new DisplayMetrics();
            GetActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            GetContext().getResources().updateConfiguration(configuration, metrics);
        } else{
            GetContext().getResources().getDisplayMetrics().setTo(GetContext().createConfigurationContext(configuration).getResources().getDisplayMetrics());
        }
    }

    /**
     * 說明：開啟FrameManager
     */
    private PluginBase.MessageProcesser _msgProcesser_OpenMainFrame = new PluginBase.MessageProcesser() {
        @Override
        public void DoProcess(MsgBody msgBody) {
            FrameManager.getInstance().openFrame(1);
        }
    };

    /**
     * 說明：開啟FrameManager
     */
    private PluginBase.MessageProcesser _msgProcesser_OpenWebFrame = new PluginBase.MessageProcesser() {
        @Override
        public void DoProcess(MsgBody msgBody) {
            FrameManager.getInstance().openFrame(3);
        }
    };
}
