package com.pribevan.mars.core;

public class MarsSettings {
    public static boolean ToastSwitch = true;
    public static boolean UNITY_VIEW = false;

    public static int SwitchController = 0;

    public static boolean Debug_SendErrToServer = true;
    public static int Debug_Threadhold = 2;
}
