// Stand-in for the Unity engine's UnityPlayer (Unity is not to be had here): holds the running activity and
// prints each message sent to the game's scripts as one line "object method message", so that a run shows
// what the game would receive.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String obj, String method, String msg) {
        System.out.println(obj + " " + method + " " + msg);
    }
}
