package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.view.FrameManager;

import org.junit.Before;

import java.lang.reflect.Field;

/**
 * MarsTestBase, with what a game start has fresh and the earlier tests of the class leave behind: the wait dialog
 * and the frames' dialog are made once, for the activity of the first test (statics), and each test has a new
 * activity; opening a frame leaves the login-UI mode on (nothing turns it off), and a frame may leave an action
 * for the next login.
 */
public abstract class FreshGameTestBase extends MarsTestBase {

    @Before
    public void freshGame() throws Exception {
        renew(WaitProgress.class, "_instance");
        renew(FrameManager.class, "instance");
        LoginMgr.Instance().SetIsUJLoginUI(false);
        LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    /** Drops a singleton kept in a static field, so that it is made again as at a game start. */
    static void renew(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A new guest player: the account an earlier test left (statics, preferences) is cleared first. */
    protected void newPlayer() throws Exception {
        LoginMgr.Instance().ClearMarsInfoForLogin();
        loginAsNewPlayer();
    }

    /** The frame on screen, which must be frame id. */
    protected FrameBase frame(int id) {
        idle();
        assertEquals(id, FrameManager.dismissClosedFrames().getCurrentFrameId());
        return FrameManager.dismissClosedFrames().getCurrentFrame();
    }

    protected static void type(FrameBase frame, String input, String text) {
        ((EditText) frame.findViewByName(input)).setText(text);
    }
}
