package com.pribevan.mars;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.calrinia.antibst.MainActivity;
import com.pribevan.mars.GoogleIAB.GoogleIABPlugin;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.utils.UjAlertDialog;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.unity.UnityPlugin;
import com.pribevan.mars.view.FrameManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;

/**
 * The game as the tests run it: the account-server stand-in, MainActivity launched, the Mars plugin created by
 * the game's script, and the messages the game receives (UnityPlayer.UnitySendMessage prints them) collected.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MarsTestBase {
    /**
     * Prefix of every printed game message; only the text after it is kept in unity.
     */
    private static final String UNITY = "MarsObject MsgReceiver ";

    /**
     * Static, so a single server is started once and shared by every test in this JVM.
     */
    protected static AccountServer server;
    protected MainActivity activity;
    /** The messages the game received, "type@@@code@@@params", oldest first. */
    protected final List<String> unity = new ArrayList<>();
    /**
     * Index of the first message in unity that await has not passed yet. Messages before it are
     * never matched again.
     */
    private int seen;
    private PrintStream stdout;

    @Before
    public void startGame() throws Exception {
        if (server == null) {
            server = new AccountServer();
            server.start();
        }
        stdout = System.out;
        // Every line still reaches the real stdout, and lines with the prefix are also recorded.
        // The list is locked because await reads it while other threads may print.
        System.setOut(new PrintStream(stdout, true) {
            @Override
            public void println(String line) {
                if (line != null && line.startsWith(UNITY)) {
                    synchronized (unity) {
                        unity.add(line.substring(UNITY.length()));
                    }
                }
                super.println(line);
            }
        });
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the device's launcher icon of the game (Robolectric's package manager has none)
        shadowOf(activity.getPackageManager()).setApplicationIcon(activity.getPackageName(), new ColorDrawable());
        new UnityPlugin(activity, null);
        // The plugin's settings request ends with 1@@@22, so every test starts with the server's
        // settings applied.
        await("1@@@22@@@");
        // each test is a new launch of the game, while the SDK's statics live on in this JVM: the singletons that
        // hold an earlier test's activity are made anew, no login screen is open, nothing waits for a login
        forget(WaitProgress.class, FrameManager.class, UjAlertDialog.class, PermissionManager.class,
                GoogleIABPlugin.class);
        FrameManager.getInstance();
        WaitProgress.Instance();
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
        LoginMgr.ShowSuccessFrame = false;
    }

    /** Drops the singleton of each class (its static field of its own type): it is made again on its next use. */
    public static void forget(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                // Only a field declared as exactly this class counts. Fields of a supertype or
                // interface type are left as they are.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @After
    public void restoreOut() {
        // Without this, later lines would still be collected into this test's list.
        System.setOut(stdout);
    }

    /**
     * A new player logs in by one click, in a game whose server settings ask no rules to be agreed to (the
     * settings are asked for again); returns the login message 1@@@1@@@token###session###passKey.
     */
    protected String loginAsNewPlayer() throws Exception {
        // Changes the server's settings, then asks for them again so the client has them before
        // the login.
        server.setting.put("TermsOfServices", 0).put("PrivacyPolicy", 0);
        PluginBase.Instance().RequestSettings();
        await("1@@@22@@@");
        LoginMgr.Instance().LoginByOneClickV2();
        // The first 1@@@1 after the settings reply; its parameters are token, session and passKey.
        return await("1@@@1@@@");
    }

    /** Runs the main looper until the game receives a message starting with prefix (after those already awaited). */
    protected String await(String prefix) {
        // Gives up after 15 s, with a failure listing every message received.
        long end = System.nanoTime() + 15_000_000_000L;
        while (System.nanoTime() < end) {
            idle();
            synchronized (unity) {
                for (int i = seen; i < unity.size(); i++) {
                    if (unity.get(i).startsWith(prefix)) {
                        // Skipped messages between the old seen and this one are passed for good,
                        // even if a later await would have matched them. Two awaits of the same
                        // prefix need two messages.
                        seen = i + 1;
                        return unity.get(i);
                    }
                }
            }
            sleep(20);
        }
        fail("no message " + prefix + " in " + unity);
        return null;
    }

    /** Lets the background work run for a while and the main looper take its results. */
    protected void settle(long millis) {
        // The loop runs at least once, so even settle(10) sleeps 20 ms.
        long end = System.nanoTime() + millis * 1_000_000L;
        while (System.nanoTime() < end) {
            idle();
            sleep(20);
        }
        // A last idle takes whatever the final sleep let the background work finish.
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
