/*
 * Runs MainActivity under Robolectric and checks its device queries and game-facing calls against
 * values set through the framework shadows. setUp swaps System.out for a buffer before building
 * the activity, so the dialog test can read what the activity prints, and tearDown restores the
 * real stream. Tests whose code posts work to the main looper call idle() before asserting, so the
 * posted tasks have run.
 */
package com.calrinia.antibst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    /**
     * JUnit makes a new instance for each test, so this buffer starts empty in every test but
     * collects all output within one test.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() {
        stdout = System.out;
        // Autoflush is on so each print reaches the buffer at once.
        System.setOut(new PrintStream(out, true));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    @Test
    public void statusBarHeightIsTheFrameworkDimension() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The activity's value must equal the framework's status_bar_height dimension in pixels.
        assertEquals(activity.getResources().getDimensionPixelSize(id), activity.GetStatusBarHeight());
        assertTrue(activity.GetStatusBarHeight() > 0);
    }

    @Test
    public void apiVersionIsTheDevicesSdk() {
        assertEquals(35, activity.GetApiVersion());
    }

    @Test
    public void powerReportsPercentScaleAndStatus() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 150)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        activity.sendStickyBroadcast(battery);
        // Traced: level 150 of scale 200 gives 75 percent, followed by the scale 200 and the
        // status 2, which is BATTERY_STATUS_CHARGING.
        assertEquals("75|200|2", activity.GetPower());
    }

    @Test
    public void freeInternalSpaceIsInMegabytes() {
        long expected = Environment.getDataDirectory().getFreeSpace() / 1024 / 1024;
        // The 64 MB delta allows for free space changing between the two reads; integer division
        // floors both values to whole megabytes.
        assertEquals(expected, Long.parseLong(activity.GetFreeInternalSpace()), 64);
    }

    @Test
    public void networkChecksFollowTheConnectedNetworks() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        // Clearing the shadow's default networks leaves only the ones set below.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // With only a disconnected mobile network, both checks must be false.
        assertFalse(activity.CheckNetworkConnect());
        assertFalse(activity.CheckWifiConnected());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Adding a connected wifi network must turn both checks true.
        assertTrue(activity.CheckNetworkConnect());
        assertTrue(activity.CheckWifiConnected());
    }

    @Test
    public void dialogButtonsAnswerTheGame() {
        activity.ShowDialog("Quit?", "Yes", "No", "OnQuit", "GameRoot", false);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Quit?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the last argument false, the positive button must print the object, method and
        // "left", and must close the dialog.
        assertTrue(out.toString().contains("GameRoot OnQuit left"));
        assertFalse(dialog.isShowing());

        activity.ShowDialog("Quit?", "Yes", "No", "OnQuit", "GameRoot", true);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the last argument true, the negative button must print "right".
        assertTrue(out.toString().contains("GameRoot OnQuit right"));
    }

    @Test
    public void toastShowsTheText() {
        activity.showToast("Saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void killProcessFinishesAndKills() {
        activity.androidKillProcess();
        assertTrue(activity.isFinishing());
        // The started intent must carry the home category as its first category.
        assertEquals(Intent.CATEGORY_HOME,
                shadowOf(activity).getNextStartedActivity().getCategories().iterator().next());
        // ShadowProcess records the kill, so the test JVM keeps running and the kill can be
        // asserted.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void simulatorCodeIsTheNativeCheck() {
        // this host is no BlueStacks device: none of its files, devices or mounts are here
        assertEquals(0, activity.GetSimulatorCode());
    }
}
