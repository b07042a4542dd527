/*
 * Runs the game in native mode: each test launches MainActivity, creates AndroidPlugin itself and
 * passes the platforms' callback interfaces as dynamic proxies, so every callback is recorded in
 * calls as "method [args]". await pumps the main looper until a recorded call with a given prefix
 * turns up past the last one matched, which lets a test wait for callbacks in order. One
 * AccountServer is shared by all tests in the JVM. Setup installs the MarsPlatform recorder before
 * the plugin exists and waits for its settings callback, so each test starts with settings
 * complete.
 */
package com.pribevan.mars.AndroidJava;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.util.TypedValue;

import com.calrinia.antibst.MainActivity;
import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.platform.ExtendedPlatform;
import com.pribevan.mars.platform.InstagramPlatform;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PlatformProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import accountserver.AccountServer;

/** The game in native mode: its own code creates AndroidPlugin and implements the platforms' callbacks. */
@RunWith(RobolectricTestRunner.class)
public class NativeModeTest {
    /**
     * Static, so the first test's setup starts it and every later test reuses it; nothing here
     * stops it.
     */
    private static AccountServer server;
    private Activity activity;
    /** The callbacks the game received, "method [args]", oldest first. */
    private final List<String> calls = new ArrayList<>();
    /**
     * Index of the first recorded call await has not yet passed; it lets a second await of the
     * same prefix find a later call.
     */
    private int seen;

    @Before
    public void startNativeGame() throws Exception {
        // Only the first test makes the server, so the two settings are written once and kept by
        // later tests.
        if (server == null) {
            server = new AccountServer();
            server.start();
            server.setting.put("TermsOfServices", 0).put("PrivacyPolicy", 0);
        }
        // singletons that keep the activity of their first use; every test launches the game anew
        MarsTestBase.forget(WaitProgress.class, PermissionManager.class);
        // Set before the plugin is created, because the settings-complete call awaited below
        // arrives through this callback.
        MarsPlatform.Callback = recorder(MarsPlatform.MessageProcess.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new AndroidPlugin(activity);
        // Every test body starts only after this plugin's settings request has ended.
        await("doMsgProcessGetSettingComplete");
    }

    @Test
    public void messagesReachThePlatformsCallbacks() {
        LoginMgr.Instance().LoginByOneClickV2();
        // The one argument is an array of token, session and pass key, so deepToString gives
        // "[[token, session, passKey]]", checked against the server's record for this device.
        String login = await("doMsgProcessDelegateSuccess");
        AccountServer.Player player = server.playerOfDevice(LoginMgr.Instance().GetDeviceID());
        assertEquals("doMsgProcessDelegateSuccess [[" + player.accessToken + ", " + player.session + ", "
                + player.passKey + "]]", login);

        // With the permission already granted, the request ends in OnConfirm, whose one argument
        // holds the permission's name.
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        PermissionManager.Instance().RequestPermission(RECORD_AUDIO, recorder(PermissionManager.PermissionRequestCallbacks.class));
        assertEquals("OnConfirm [[" + RECORD_AUDIO + "]]", await("OnConfirm"));

        InstagramPlatform.Callback = recorder(InstagramPlatform.MessageProcess.class);
        InstagramPlatform.SharePhoto(activity.getFilesDir() + "/shot.png");
        // Lets the share's posted work run so the started intent is there to read.
        idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        PlatformProxyActivity proxy = Robolectric.buildActivity(PlatformProxyActivity.class, share).setup().get();
        // The proxy's own started activity is answered with RESULT_CANCELED and no data; the
        // prefix below matches any of the On… callbacks, so the assertion shows it was the error
        // for SharePhoto.
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("doInstagramCallbackOnError [[SharePhoto]]", await("doInstagramCallbackOn"));
    }

    @Test
    public void oneStoreMessagesPassThrough() {
        ExtendedPlatform.OneStorePassMessage = recorder(ExtendedPlatform.PassMessage.class);
        MarsMain.Instance().SendExtendMessage("1", new String[]{"shop", "buy", "gem10"});
        MarsMain.Instance().SendExtendMessage("1", new String[0]);  // no sender: nothing to pass
        MarsMain.Instance().SendExtendMessage("1", new String[]{"shop"});
        // The first word is the sender and the rest the message: {"shop","buy","gem10"} gives
        // "DoPass [shop, [buy, gem10]]", and {"shop"} gives "DoPass [shop, []]".
        assertEquals("DoPass [shop, [buy, gem10]]", await("DoPass"));
        assertEquals("DoPass [shop, []]", await("DoPass"));
        // Exactly two DoPass calls prove the empty message produced none.
        assertEquals(2, calls.stream().filter(c -> c.startsWith("DoPass")).count());
    }

    @Test
    public void thePluginKeepsTextAtItsOwnSizeWhateverTheDevicesFontScale() {
        Resources res = activity.getResources();
        Configuration large = res.getConfiguration();
        large.fontScale = 1.3f;                          // the user chose large text
        res.updateConfiguration(large, res.getDisplayMetrics());
        // A second plugin is made after the font scale change, so it meets the large text setting.
        new AndroidPlugin(activity);
        await("doMsgProcessGetSettingComplete"); // its settings request ends before the next launch
        // At density 2, 10 sp must come out as 20 px, not the 26 px a 1.3 font scale would give.
        assertEquals(10 * res.getDisplayMetrics().density,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, res.getDisplayMetrics()), 0.01f);
    }

    /** An implementation of the game's callback interface that records each call. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // The handler records each call as its method name and deepToString of its arguments.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Locked, because await reads the list under the same lock.
            synchronized (calls) {
                calls.add(method.getName() + " " + Arrays.deepToString(args));
            }
            // Null suits the void callbacks used here; a callback returning a primitive would fail
            // unboxing it.
            return null;
        });
    }

    /** Runs the main looper until a callback starting with prefix arrives (after those already awaited). */
    private String await(String prefix) {
        // Deadline of 15 seconds, measured with nanoTime.
        long end = System.nanoTime() + 15_000_000_000L;
        while (System.nanoTime() < end) {
            // Runs the main-thread tasks due now, which is where posted callbacks are delivered.
            idle();
            synchronized (calls) {
                for (int i = seen; i < calls.size(); i++) {
                    if (calls.get(i).startsWith(prefix)) {
                        // Calls between the old position and the match are skipped for good, not
                        // kept for a later await.
                        seen = i + 1;
                        return calls.get(i);
                    }
                }
            }
            try {
                // A short pause lets background threads move on before the next pass.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop keeps going until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // fail throws, so the return below is reached only to satisfy the compiler.
        fail("no callback " + prefix + " in " + calls);
        return null;
    }

    /**
     * Runs every main-looper task that is due now.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
