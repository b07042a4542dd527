package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.plugin.PluginBase;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Facebook and Google jobs: a device nobody is logged in on, in a game whose server asks no rules to be agreed to. */
public abstract class SignInTestBase extends MarsTestBase {

    /**
     * Each test starts with the storage permissions granted, the rule settings reloaded and no
     * saved login.
     */
    @Before
    public void freshDevice() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both set to 0 so no sign-in waits on a rules screen.
        server.setting.put("TermsOfServices", 0).put("PrivacyPolicy", 0);
        PluginBase.Instance().RequestSettings();
        // Settings arrive asynchronously; waiting for this message keeps the next steps off the
        // old settings.
        await("1@@@22@@@");
        LoginMgr.Instance().ClearMarsInfoForLogin(); // the login statics outlive a test
        // Drains every activity started so far, so start() sees only the ones started later.
        while (shadowOf(activity).getNextStartedActivity() != null) { } // its Google sign-out
    }

    /** Waits until the game starts an activity of this class, starts it as Android would and lets it run. */
    protected <T extends Activity> T start(Class<T> cls) {
        // Polls up to 250 times and fails if nothing is started.
        for (int i = 0; i < 250; i++) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                // The first started activity must be the expected one; any other fails at once.
                assertEquals(cls.getName(), intent.getComponent().getClassName());
                T started = Robolectric.buildActivity(cls, intent).setup().get();
                // Lets the new activity's posted work run before it is handed back.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return started;
            }
            settle(40);
        }
        throw new AssertionError("not started: " + cls.getName());
    }
}
