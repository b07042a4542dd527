/*
 * Writes messages to the Android log under the tag MARS, with overloads that fill in a null
 * throwable and a false system-error flag. Each level is written only when
 * MarsSettings.Debug_Threadhold is at or below that level's Log constant. A system error can also
 * be reported to the server through AgentManager.
 */
package com.pribevan.mars.core.common.utils;

import android.util.Log;

import com.pribevan.mars.core.MarsSettings;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.net.NetworkDefine;

/**
 * Log
 */
public class UjLog {

    private static final String TAG = "MARS";

    /** Error **/
    public static void LogErr(String msg) {
        LogErr(msg, false);
    }

    /** Error **/
    public static void LogErr(String msg, boolean isSystemErr) {
        LogErr(msg, null, isSystemErr);
    }

    /** Error **/
    public static void LogErr(String msg, Throwable tr) {
        LogErr(msg, tr, false);
    }

    /** Error **/
    public static void LogErr(String msg, Throwable tr, boolean isSystemErr) {
        // The Log constants rise from DEBUG 3 to ERROR 6, so a threshold of Log.WARN (5) writes
        // errors and warnings and drops info and debug messages; above Log.ERROR, even a system
        // error is neither logged nor sent.
        if (MarsSettings.Debug_Threadhold <= Log.ERROR) {
            if (tr != null) {
                Log.e(TAG, msg, tr);
            } else {
                Log.e(TAG, msg);
            }
            if (isSystemErr) {
                // 如果確定可以把錯誤訊息傳給MARS Server,就會使用到這行function
                if(MarsSettings.Debug_SendErrToServer) {
                    // Clearing the flag after sending means only the first system error is sent
                    // until Debug_SendErrToServer is set again.
                    AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 6, new String[]{msg, "", "0"});
                    MarsSettings.Debug_SendErrToServer = false;
                }
            }
        }
    }

    /** Warning **/
    public static void LogWarn(String msg) {
        LogWarn(msg, null);
    }

    /** Warning **/
    public static void LogWarn(String msg, Throwable tr) {
        if (MarsSettings.Debug_Threadhold <= Log.WARN) {
            if (tr != null) {
                Log.w(TAG, msg, tr);
            } else {
                Log.w(TAG, msg);
            }
        }
    }

    /** Information **/
    public static void LogInfo(String msg) {
        LogInfo(msg, null);
    }

    /** Information **/
    public static void LogInfo(String msg, Throwable tr) {
        if (MarsSettings.Debug_Threadhold <= Log.INFO) {
            if (tr != null) {
                Log.i(TAG, msg, tr);
            } else {
                Log.i(TAG, msg);
            }
        }
    }

    /** Debug **/
    public static void LogDebug(String msg) {

        if (MarsSettings.Debug_Threadhold <= Log.DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
