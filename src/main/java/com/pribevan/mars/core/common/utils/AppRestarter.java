/*
 * Restarts the running app from the current Unity activity. findUnityActivity reads the static
 * UnityPlayer.currentActivity field by reflection into activity. restartApp then starts a
 * background thread that launches the package's launch intent and kills the process, while the
 * calling thread finishes that activity.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;

public class AppRestarter {

    public Activity activity;

    private Class<?> unityPlayerClass;
    private Field currentActivityField;

    /**
     * On any reflection failure, the exception text is logged and activity keeps its previous
     * value.
     */
    void findUnityActivity() {

        try {
            unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            currentActivityField = unityPlayerClass
                    .getField("currentActivity");
            activity = (Activity) currentActivityField.get(unityPlayerClass);
        }
        catch (Exception e) {
            UjLog.LogInfo(e.toString());
        }
    }

    public void restartApp()
    {
        findUnityActivity();
        Thread thread = new Thread() {
            @Override
            public void run() {
                Intent launchIntent = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(launchIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        };
        thread.start();
        activity.finish();
    }
}
