package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.view.FrameManager;

/** MarsTestBase, with a new guest player and the frame on screen for the mail and phone tests. */
public abstract class FreshGameTestBase extends MarsTestBase {

    /** A new guest player: the account an earlier test left (statics, preferences) is cleared first. */
    protected void newPlayer() throws Exception {
        // The old account's state is cleared before the login, so the guest login creates a new
        // player.
        LoginMgr.Instance().ClearMarsInfoForLogin();
        loginAsNewPlayer();
    }

    /** The frame on screen, which must be frame id. */
    protected FrameBase frame(int id) {
        // Idle first, so a frame opened by a posted task is on screen before its id is checked.
        idle();
        assertEquals(id, FrameManager.getInstance().getCurrentFrameId());
        return FrameManager.getInstance().getCurrentFrame();
    }

    /**
     * A ClassCastException here means the named view is not an EditText.
     */
    protected static void type(FrameBase frame, String input, String text) {
        ((EditText) frame.findViewByName(input)).setText(text);
    }
}
