/*
 * Robolectric tests for MobileMailPlatform's mail accounts and for the mail frames that
 * PribevanPlatform and MobileMailPlatform open. The direct-call tests create, log in, reset,
 * change, bind and unbind an account. They check the 9@@@ or bind messages given to the game, the
 * passwords and binds the server keeps, and the toast shown. The panel tests type into a frame's
 * named fields, tap btnSend, confirm the alert the SDK shows and check which frame id comes next.
 * Tests that log in first call noRulesToAgree, and tests that need a guest player call newPlayer.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.SystemSettings;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.view.frame.account.AccountLoginFrame;
import com.pribevan.mars.view.frame.account.MailCreateFrame;
import com.pribevan.mars.view.frame.account.MailForgotFrame;
import com.pribevan.mars.view.frame.account.MailLoginFrame;
import com.pribevan.mars.view.frame.account.MailModifyFrame;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MailJobsTest extends FreshGameTestBase {

    /** Taps the confirm button of the alert the SDK showed last. */
    private void confirm() {
        // Idles first so that the dialog posted by the reply is on screen before it is looked up.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The server's settings ask no rules to be agreed to, so a login goes straight on (as in loginAsNewPlayer). */
    private void noRulesToAgree() throws Exception {
        // Both are set to 0 on the server. RequestSettings then fetches them, and the await holds
        // until that reply is in, so a login that follows sees them.
        server.setting.put("TermsOfServices", 0).put("PrivacyPolicy", 0);
        PluginBase.Instance().RequestSettings();
        await("1@@@22@@@");
    }

    @Test
    public void createEmailAccount() {
        // Mixed case on purpose: the server keeps the address lowercased, as the lookup below
        // shows.
        MobileMailPlatform.CreateEmailAccount("New.Player@Example.com", "secret12");
        assertEquals("9@@@1@@@CreateAccount###1", await("9@@@"));
        assertEquals("secret12", server.mailPassword("new.player@example.com"));
        // After creation, a toast with the mailauthtoast string is shown.
        assertEquals(UjTools.GetStringResource("mailauthtoast"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginEmailAccount() throws Exception {
        // createMailAccount returns the game account that owns the address, which is checked
        // against the player's _UJ_MM_ bind after login.
        String gameAccount = server.createMailAccount("login@example.com", "secret12");
        noRulesToAgree();
        MobileMailPlatform.LoginEmailAccount("Login@Example.com", "secret12");
        assertEquals("9@@@1@@@Login###1", await("9@@@"));
        await("1@@@1@@@");
        assertEquals(gameAccount, server.playerOfSession(LoginMgr.Instance().GetLoginSession()).binds.getString("_UJ_MM_"));
        assertEquals("login@example.com", MobileMailPlatform.GetMobileMailAccount());
        // SetMobileMailAccount replaces the stored address that GetMobileMailAccount returns.
        MobileMailPlatform.SetMobileMailAccount("other@example.com");
        assertEquals("other@example.com", MobileMailPlatform.GetMobileMailAccount());
    }

    @Test
    public void loginWithWrongPasswordGetsTheServersCode() throws Exception {
        server.createMailAccount("wrong@example.com", "secret12");
        noRulesToAgree();
        MobileMailPlatform.LoginEmailAccount("wrong@example.com", "secret13");
        String wrongPassword = UjTools.GetStringResource("MailAPI_WrongPassword");
        // A wrong password gives the server's code -9 with the localised text, and the same text
        // appears as a toast.
        assertEquals("9@@@2@@@Login###-9###" + wrongPassword, await("9@@@"));
        assertEquals(wrongPassword, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotEmailAccountPassword() {
        server.createMailAccount("forgot@example.com", "secret12");
        MobileMailPlatform.ForgotEmailAccountPassword("forgot@example.com");
        assertEquals("9@@@1@@@ForgotPassword###1", await("9@@@"));
        // The reset changes the password on the server, so the old one no longer matches.
        assertNotEquals("secret12", server.mailPassword("forgot@example.com"));
        assertEquals(UjTools.GetStringResource("mailsendtoast"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modifyEmailAccountPassword() throws Exception {
        server.createMailAccount("modify@example.com", "secret12");
        // The guest is logged in before the change, and the new password then works for a login.
        newPlayer();
        MobileMailPlatform.ModifyEmailAccountPassword("modify@example.com", "secret12", "newpass34");
        assertEquals("9@@@1@@@ModifyPassword###1", await("9@@@"));
        assertEquals("newpass34", server.mailPassword("modify@example.com"));
        MobileMailPlatform.LoginEmailAccount("modify@example.com", "newpass34");
        assertEquals("9@@@1@@@Login###1", await("9@@@"));
        await("1@@@1@@@");
    }

    @Test
    public void bindAndUnbindEmailAccount() throws Exception {
        String gameAccount = server.createMailAccount("bind@example.com", "secret12");
        newPlayer();
        String playerId = LoginMgr.Instance().GetPlayerID();
        MobileMailPlatform.BindEmailAccount("bind@example.com", "secret12");
        // The bind reply reports the player id ending in ###19, and the player's _UJ_MM_ bind
        // points to the mail's game account.
        assertEquals("1@@@4@@@" + playerId + "###19", await("1@@@4@@@"));
        assertTrue(MobileMailPlatform.IsBindEmail());
        assertEquals(gameAccount, server.player(playerId).binds.getString("_UJ_MM_"));

        MobileMailPlatform.UnBindEmailAccount("bind@example.com", "secret12");
        assertEquals("1@@@21@@@" + playerId + "###19", await("1@@@21@@@"));
        assertFalse(MobileMailPlatform.IsBindEmail());
        assertFalse(server.player(playerId).binds.has("_UJ_MM_"));
    }

    @Test
    public void theDevicesMailBindIsReadWhenTheGamesListLacksIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's shared settings
        forget(SystemSettings.class);
        // Read and write storage permissions let the device-wide settings be used by the steps
        // that follow.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        newPlayer();
        LoginMgr.Instance().SetSysBindPlatformList(new JSONObject().put("_UJ_MM_", "mail-account")); // bound in another game
        LoginMgr.Instance().SetBindPlatformList(new JSONObject().put("_FB_", "fb-account"));
        // The game's own list has only _FB_, so GetBindMailUID falls back to the _UJ_MM_ value of
        // the device-wide list.
        assertEquals("mail-account", MobileMailPlatform.GetBindMailUID());
    }

    @Test
    public void unbindReplyWithoutTheBindListStillUnbinds() throws Exception {
        server.createMailAccount("list@example.com", "secret12");
        newPlayer();
        MobileMailPlatform.BindEmailAccount("list@example.com", "secret12");
        await("1@@@4@@@");
        // Alters the server's next reply for request 38 so that, as the test name has it, the
        // unbind reply carries no bind list.
        server.changeNextReply(38, "5", null);
        MobileMailPlatform.UnBindEmailAccount("list@example.com", "secret12");
        // The unbind is still reported, and IsBindEmail turns false.
        assertEquals("1@@@21@@@" + LoginMgr.Instance().GetPlayerID() + "###19", await("1@@@21@@@"));
        assertFalse(MobileMailPlatform.IsBindEmail());
    }

    @Test
    public void notAnEmailOrABadPasswordIsRefusedWithoutARequest() {
        // The request count is taken before the three refused calls.
        int requests = server.received().size();
        // A malformed address, a short password and a short new password each give their own error
        // toast. Idling lets each toast show before it is read.
        MobileMailPlatform.CreateEmailAccount("not-an-email", "secret12");
        idle();
        assertEquals(UjTools.GetStringResource("MailFormatError"), ShadowToast.getTextOfLatestToast());
        MobileMailPlatform.CreateEmailAccount("a@example.com", "bad");
        idle();
        assertEquals(UjTools.GetStringResource("PasswordFormatError"), ShadowToast.getTextOfLatestToast());
        MobileMailPlatform.ModifyEmailAccountPassword("a@example.com", "secret12", "bad");
        idle();
        assertEquals(UjTools.GetStringResource("NewPasswordFormatError"), ShadowToast.getTextOfLatestToast());
        // Gives time for any request to go out. The count staying the same proves none was sent.
        settle(300);
        assertEquals(requests, server.received().size());
    }

    @Test
    public void createPanel() {
        MobileMailPlatform.OpenCreatePanel();
        // Frame 101 is where OpenCreatePanel lands, and its fields are found by name.
        FrameBase frame = frame(101);
        type(frame, "ipMail", "panel.new@example.com");
        type(frame, "ipPwd", "secret12");
        frame.findViewByName("btnSend").performClick();
        assertEquals("9@@@1@@@CreateAccount###1", await("9@@@"));
        assertEquals("secret12", server.mailPassword("panel.new@example.com"));
        confirm(); // registered: log in now
        frame(102);
    }

    @Test
    public void forgotPanel() {
        server.createMailAccount("panel.forgot@example.com", "secret12");
        MobileMailPlatform.OpenForgotPanel();
        // OpenForgotPanel lands on frame 103.
        FrameBase frame = frame(103);
        type(frame, "ipMail", "panel.forgot@example.com");
        frame.findViewByName("btnSend").performClick();
        assertEquals("9@@@1@@@ForgotPassword###1", await("9@@@"));
        assertNotEquals("secret12", server.mailPassword("panel.forgot@example.com"));
        confirm(); // mail sent: back to the login
        frame(102);
    }

    @Test
    public void modifyPanelThenLoginPanelWithTheAccount() throws Exception {
        server.createMailAccount("panel.modify@example.com", "secret12");
        // Rules are cleared so that the first login goes straight through before the modify frame
        // opens.
        noRulesToAgree();
        MobileMailPlatform.LoginEmailAccount("panel.modify@example.com", "secret12");
        await("1@@@1@@@");
        MobileMailPlatform.OpenModifyPanel();
        FrameBase frame = frame(105);
        type(frame, "ipMail", "panel.modify@example.com");
        type(frame, "ipPwd", "secret12");
        type(frame, "ipNewPwd", "newpass34");
        frame.findViewByName("btnSend").performClick();
        assertEquals("9@@@1@@@ModifyPassword###1", await("9@@@"));
        assertEquals("newpass34", server.mailPassword("panel.modify@example.com"));
        confirm(); // changed: log in again, on the login frame with the account filled in
        frame = frame(102);
        // The login frame comes back with the changed account already in ipMail, so only the
        // password is typed.
        assertEquals("panel.modify@example.com", ((EditText) frame.findViewByName("ipMail")).getText().toString());
        type(frame, "ipPwd", "newpass34");
        frame.findViewByName("btnSend").performClick();
        assertEquals("9@@@1@@@Login###1", await("9@@@"));
        await("1@@@1@@@");
    }

    @Test
    public void panelCallsOpenTheMailFrames() {
        MobileMailPlatform.OpenLoginPanel();
        // Each open call must land on the expected frame id and class. OpenForgotWebview gives
        // frame 104, while OpenForgotPanel gives 103 in forgotPanel.
        assertTrue(frame(102) instanceof MailLoginFrame);
        PribevanPlatform.OpenCreateUJAccountPanel();
        assertTrue(frame(101) instanceof MailCreateFrame);
        PribevanPlatform.OpenLoginUJAccountPanel();
        assertTrue(frame(102) instanceof MailLoginFrame);
        PribevanPlatform.OpenModifyUJPasswordPanel();
        assertTrue(frame(105) instanceof MailModifyFrame);
        PribevanPlatform.OpenForgotWebview();
        assertTrue(frame(104) instanceof MailForgotFrame);
        PribevanPlatform.OpenDevLoginPanel();
        assertTrue(frame(108) instanceof AccountLoginFrame);
    }
}
