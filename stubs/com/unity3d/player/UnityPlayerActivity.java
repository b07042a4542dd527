// Stand-in for the Unity engine's UnityPlayerActivity (Unity is not to be had here): a plain Activity
// that the game's MainActivity subclasses. It renders nothing.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
