package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.plugin.PluginBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class MailJobsTest extends MarsTestBase {

    /** The wait dialog is made once for the activity of the first test (a static); each test has a new activity. */
    @Before
    public void newWaitDialog() throws Exception {
        Field instance = WaitProgress.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The server's settings ask no rules to be agreed to, so a login goes straight on (as in loginAsNewPlayer). */
    private void noRulesToAgree() throws Exception {
        server.setting.put("TermsOfServices", 0).put("PrivacyPolicy", 0);
        PluginBase.Instance().RequestSettings();
        await("1@@@22@@@");
    }

    @Test
    public void createEmailAccount() {
        MobileMailPlatform.CreateEmailAccount("New.Player@Example.com", "secret12");
        assertEquals("9@@@1@@@CreateAccount###1", await("9@@@"));
        assertEquals("secret12", server.mailPassword("new.player@example.com"));
        assertEquals(UjTools.GetStringResource("mailauthtoast"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginEmailAccount() throws Exception {
        String gameAccount = server.createMailAccount("login@example.com", "secret12");
        noRulesToAgree();
        MobileMailPlatform.LoginEmailAccount("Login@Example.com", "secret12");
        assertEquals("9@@@1@@@Login###1", await("9@@@"));
        await("1@@@1@@@");
        assertEquals(gameAccount, server.playerOfSession(LoginMgr.Instance().GetLoginSession()).binds.getString("_UJ_MM_"));
        assertEquals("login@example.com", MobileMailPlatform.GetMobileMailAccount());
        MobileMailPlatform.SetMobileMailAccount("other@example.com");
        assertEquals("other@example.com", MobileMailPlatform.GetMobileMailAccount());
    }

    @Test
    public void loginWithWrongPasswordGetsTheServersCode() throws Exception {
        server.createMailAccount("wrong@example.com", "secret12");
        noRulesToAgree();
        MobileMailPlatform.LoginEmailAccount("wrong@example.com", "secret13");
        String wrongPassword = UjTools.GetStringResource("MailAPI_WrongPassword");
        assertEquals("9@@@2@@@Login###-9###" + wrongPassword, await("9@@@"));
        assertEquals(wrongPassword, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotEmailAccountPassword() {
        server.createMailAccount("forgot@example.com", "secret12");
        MobileMailPlatform.ForgotEmailAccountPassword("forgot@example.com");
        assertEquals("9@@@1@@@ForgotPassword###1", await("9@@@"));
        assertNotEquals("secret12", server.mailPassword("forgot@example.com"));
        assertEquals(UjTools.GetStringResource("mailsendtoast"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modifyEmailAccountPassword() throws Exception {
        server.createMailAccount("modify@example.com", "secret12");
        loginAsNewPlayer();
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
        loginAsNewPlayer();
        String playerId = LoginMgr.Instance().GetPlayerID();
        MobileMailPlatform.BindEmailAccount("bind@example.com", "secret12");
        assertEquals("1@@@4@@@" + playerId + "###19", await("1@@@4@@@"));
        assertTrue(MobileMailPlatform.IsBindEmail());
        assertEquals(gameAccount, server.player(playerId).binds.getString("_UJ_MM_"));

        MobileMailPlatform.UnBindEmailAccount("bind@example.com", "secret12");
        assertEquals("1@@@21@@@" + playerId + "###19", await("1@@@21@@@"));
        assertFalse(MobileMailPlatform.IsBindEmail());
        assertFalse(server.player(playerId).binds.has("_UJ_MM_"));
    }

    @Test
    public void notAnEmailOrABadPasswordIsRefusedWithoutARequest() {
        int requests = server.received().size();
        MobileMailPlatform.CreateEmailAccount("not-an-email", "secret12");
        idle();
        assertEquals(UjTools.GetStringResource("MailFormatError"), ShadowToast.getTextOfLatestToast());
        MobileMailPlatform.LoginEmailAccount("a@example.com", "bad");
        idle();
        assertEquals(UjTools.GetStringResource("PasswordFormatError"), ShadowToast.getTextOfLatestToast());
        settle(300);
        assertEquals(requests, server.received().size());
    }
}
