/*
 * Extends the Unity player activity with public helpers that read device state (status bar height,
 * SDK level, battery, connectivity, free internal storage), show a two-button dialog or a toast,
 * end the app, and return the result of the native isBst method. The native library is loaded when
 * the class is initialized, before any instance exists. onCreate stores the activity in mContext
 * and creates mHandler, and several helpers dereference one of these, so they must not be called
 * before onCreate. Dialog button presses are reported through UnitySendMessage rather than as
 * return values.
 */
package com.calrinia.antibst;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

public class MainActivity extends UnityPlayerActivity  {

    /**
     * Set to this activity in onCreate and null before that, so GetStatusBarHeight, ShowDialog and
     * both network checks throw NullPointerException if called earlier.
     */
    private Context mContext = null;
    private InitStatus initStatus;

    // Used to load the 'native-lib' library on application startup.
    static {
        // If the library cannot be found, this throws UnsatisfiedLinkError and the class fails to
        // initialize.
        System.loadLibrary("native-lib");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mContext = this;
        // The no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread, so work posted by showToast runs there.
        mHandler = new Handler();

    }

    public int GetStatusBarHeight()
    {
        Resources resources = mContext.getResources();
        // getIdentifier returns 0 when the platform defines no such dimen, and
        // getDimensionPixelSize then throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        Log.v("dbw", "StatusHeight:" + height);

        return height;
    }
    public int GetApiVersion()
    {
        return Build.VERSION.SDK_INT;
    }
    public String GetPower() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver nothing is registered; the call only returns the current sticky
        // battery intent, or null if none has been broadcast.
        Intent batteryStatus = UnityPlayer.currentActivity.getApplicationContext().registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
        int state = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        String str = "";
        // An empty string is returned when level or scale is missing or zero, which also keeps the
        // division from dividing by zero. Otherwise the format is percent|scale|status with
        // truncating integer math: level 45 and scale 50 give 4500 / 50 = 90, so "90|50|" followed
        // by the status code.
        if (level > 0 && scale > 0) {
            str += (level * 100 / scale);
            str += "|";
            str += scale;
            str += "|";
            str += state;
        }

        return str;
    }

    /**
     * The dialog is built on the UI thread, because views may only be created there, so this
     * method returns before the dialog appears. The positive button sends "left" and the negative
     * button sends "right" to method _callbackFun on Unity object _componentName. Cancelling the
     * dialog sends nothing.
     */
    public void ShowDialog(final String _dialogInfo, final String _positiveInfo, final String _negativeInfo, final String _callbackFun, final String _componentName, final boolean _cancelable)
    {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage(_dialogInfo)

                        // 设置确定、取消按钮的文字与回调
                        .setPositiveButton(_positiveInfo, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                UnityPlayer.UnitySendMessage(_componentName, _callbackFun, "left");
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(_negativeInfo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UnityPlayer.UnitySendMessage(_componentName, _callbackFun, "right");
                                dialog.dismiss();
                            }
                        })
                        .create();

                dialog.setCancelable(_cancelable);
                // show() must come first because the message view and the buttons exist only after
                // the dialog creates its content; before that, the lookups below return null.
                dialog.show();
                // 使 alert 内容居中
                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);

                TextView message = (TextView)dialog.findViewById(android.R.id.message);
                message.setGravity(Gravity.CENTER_HORIZONTAL);
                Button button1 = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                Button button2 = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

                // The same params object with weight 10 is applied to both buttons, so they get
                // equal weight in their row. The cast assumes the buttons sit in a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button1.getLayoutParams();
                params.weight = 10;
                button1.setLayoutParams(params);
                button2.setLayoutParams(params);
            }
        });

    }

    /**
     * Returns true at the first Wi-Fi or mobile network that is connected. Other network types are
     * ignored, and a missing service or a null list gives false.
     */
    public boolean CheckNetworkConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo [] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if ((info[i].getType() == ConnectivityManager.TYPE_WIFI && info[i].isConnected()) ||
                            (info[i].getType() == ConnectivityManager.TYPE_MOBILE && info[i].isConnected())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same scan as CheckNetworkConnect, but only connected Wi-Fi counts.
     */
    public boolean CheckWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo [] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getType() == ConnectivityManager.TYPE_WIFI && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String GetFreeInternalSpace() {
        File dataDir = Environment.getDataDirectory();
        long free = dataDir.getFreeSpace();
        // Free bytes on the data partition are divided by 1024 twice and truncated, giving whole
        // MiB as text; 1,610,612,736 bytes gives "1536".
        return Long.toString(free/1024/1024);
    }

    Handler mHandler;
    public void showToast(final String paramString)
    {
        // Posting through mHandler lets callers on any thread show a toast, because the toast is
        // made on the thread that created the handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, paramString, Toast.LENGTH_LONG).show();
            }
        });
    }

    // 结束app
    public void androidKillProcess() {
        Log.d("fastaccess", "androidKillProcess");
        // The steps run in order: move the task to the back, finish the activity, bring the home
        // screen forward, then kill this process.
        moveTaskToBack(true);
        finish();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        Process.killProcess(Process.myPid());
    }

    public int GetSimulatorCode() {
        // Passes the native result through unchanged.
        return isBst();
    }

    public native int isBst();


    enum InitStatus
    {
        INITING,
        SUCCESS,
        FAIL
    }

    /**
     * Key and value are set only by the constructor, and the class has no setters.
     */
    private class Entry
    {
        private String key;
        private Object value;

        public Entry(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }
    }
}
