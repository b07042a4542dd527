package com.calrinia.antibst;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.unity.UnityPlugin;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import accountserver.AccountServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): launches the game's activity under Robolectric as Android launches it, then does the
 * Unity engine's part, what the game's scripts do. Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Running the class through JUnitCore gives the code the Android environment Robolectric
        // builds; the exit code is 0 only when it succeeds.
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Started before the activity so the plugin's settings request has a server to answer it;
        // stopped at the end.
        AccountServer server = new AccountServer();
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // the device's Play Store billing service: an account that has paid for nothing
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                new InAppBillingServiceStandIn(app));
        // The same launch intent the launcher would use.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("MainActivity started: API " + activity.GetApiVersion()
                + ", BlueStacks check " + activity.GetSimulatorCode());

        // the game's script: the Mars plugin, which asks the account server for its settings
        new UnityPlugin(activity, () -> System.out.println("Mars button clicked"));
        // Up to 200 rounds of 50 ms, about 10 s; the sleep lets the server answer while idle runs
        // the callbacks posted to the main thread.
        for (int i = 0; i < 200 && !MarsPlatform.IsGetSettingComplete(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One more idle runs callbacks posted after the settings flag was set.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }
}
