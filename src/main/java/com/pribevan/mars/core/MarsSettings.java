/*
 * Static, mutable settings shared by the whole process: toast and view flags, a controller switch,
 * and debug options whose log threshold starts at Log.VERBOSE.
 */
package com.pribevan.mars.core;

import android.util.Log;

public class MarsSettings {
    public static boolean ToastSwitch = true;
    public static boolean UNITY_VIEW = false;

    public static int SwitchController = 0;

    public static boolean Debug_SendErrToServer = true;
    public static int Debug_Threadhold = Log.VERBOSE;
}
