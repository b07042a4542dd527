/*
 * Drives the account jobs of LoginMgr, MarsPlatform and PluginBase through their game-facing calls
 * and checks two sides. One side is the game messages of the form type@@@code@@@params that await
 * hands back. The other is the player records the local account server keeps, looked up by
 * session. Most tests start from loginAsNewPlayer, whose login message carries the game-server
 * session at parameter 0, the account-server session at 1 and the pass key at 2. Tests that move
 * endpoints, storage or data sources put them back in finally blocks so later tests see the usual
 * setup.
 */
package com.pribevan.mars.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.common.MarsPreferences;
import com.pribevan.mars.core.common.SystemData;
import com.pribevan.mars.core.common.SystemDataStore;
import com.pribevan.mars.core.common.SystemSettings;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.view.FrameManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

/** The Mars account jobs as the game calls them, against the account-server stand-in. */
public class AccountJobsTest extends MarsTestBase {

    @Test
    public void settingsAreAskedAgainByThePanelsAfterAFailedRequest() throws Exception {
        // A logged-in player first, so the panels open on a live account; failSettings then leaves
        // the settings flag false before each panel is opened.
        loginAsNewPlayer();
        failSettings();
        MarsPlatform.OpenUserCenterPanel();
        // Opening the panel must itself ask for the settings again: the failed request ended in an
        // error message, so this settings reply can come from the panel's new request alone.
        await("1@@@22@@@");
        until(() -> FrameManager.getInstance().getCurrentFrameId() == 111);
        failSettings();
        MarsPlatform.OpenLoginAccountPanel();
        await("1@@@22@@@");
        until(() -> FrameManager.getInstance().getCurrentFrameId() == 109);
        // After the second panel's request the settings flag is set again, so the failure did not
        // stick.
        assertTrue(MarsPlatform.IsGetSettingComplete());
    }

    @Test
    public void oneClickLoginV2MakesAGuestAccountAndLogsItInAgain() throws Exception {
        // Clearing the stored login first makes the one-click path create a new guest instead of
        // reusing an account.
        newDevice();
        String[] login = params(loginAsNewPlayer());
        AccountServer.Player p = server.playerOfSession(login[1]);
        // The ids the client stored must match the record the server made for that session, and
        // the account is flagged as new.
        assertEquals(p.playerId, LoginMgr.Instance().GetPlayerID());
        assertEquals(LoginMgr.Instance().GetDeviceID(), p.deviceId);
        assertEquals(p.password, LoginMgr.Instance().GetOneClickPassword());
        assertTrue(LoginMgr.Instance().IsNewAccount());
        // A second one-click call must reach the same player, shown by mapping the new login's
        // session back to it.
        LoginMgr.Instance().LoginByOneClickV2();
        assertEquals(p.playerId, server.playerOfSession(params(await("1@@@1@@@"))[1]).playerId);
    }

    @Test
    public void oneClickReplyWithoutAPasswordVersionStillLogsIn() throws Exception {
        newDevice();
        // The next reply 69 has its key "4" set to null; loginAsNewPlayer still completing a full
        // login shows the client gets by without that value.
        server.changeNextReply(69, "4", null);
        loginAsNewPlayer();
    }

    @Test
    public void oneClickReplyOfAnotherPlatformLogsNoStoredAccountIn() throws Exception {
        loginAsNewPlayer();
        // Earlier requests are dropped so the request-44 check below sees just what follows this
        // reply.
        server.clearReceived();
        // The next reply 40 reports platformId 1, which the client must treat as not a one-click
        // account.
        server.changeNextReply(40, "platformId", 1);
        // Sends command 2 straight through the Mars agent with the device id and "0"; the client's
        // log line is the sign its reply was handled.
        AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 2, new String[]{LoginMgr.Instance().GetDeviceID(), "0"});
        until(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("platform is not onclick")));
        MarsPlatform.AdditionalMarsProtocol(500, new String[]{"a"}); // sent after anything the reply asked for
        // Requests run one at a time, so this reply arriving means any request the platform reply
        // queued has already gone out, and the null check on request 44 does not race it.
        await("1@@@9@@@");
        assertNull(server.lastRequest(44));
    }

    @Test
    public void oneClickLoginV1MakesAGuestAccountAndLogsItInAgain() throws Exception {
        newDevice();
        // Version 1 of the one-click login on a cleared device binds a new player to the device id
        // on the server.
        LoginMgr.Instance().LoginByOneClick();
        AccountServer.Player p = server.playerOfSession(params(await("1@@@1@@@"))[1]);
        assertEquals(p, server.playerOfDevice(LoginMgr.Instance().GetDeviceID()));
        // The same call again reaches that same player instead of making another.
        LoginMgr.Instance().LoginByOneClick();
        assertEquals(p, server.playerOfSession(params(await("1@@@1@@@"))[1]));
    }

    @Test
    public void storedAccountLogsInAgainWithANewSession() throws Exception {
        String[] first = params(loginAsNewPlayer());
        // Logging in again with the stored hashed account id must issue a fresh session and pass
        // key.
        LoginMgr.Instance().LoginByHashAccountId();
        String[] second = params(await("1@@@1@@@"));
        assertNotEquals(first[1], second[1]);
        assertEquals(second[2], LoginMgr.Instance().GetPassKey());
        assertEquals(LoginMgr.Instance().GetPlayerID(), server.playerOfSession(second[1]).playerId);
        // The server drops the first session once the second is issued.
        assertNull(server.playerOfSession(first[1]));
    }

    @Test
    public void playerIdAndPasswordLogIn() throws Exception {
        // Rules off, so no agreement step comes between the password logins.
        rulesOff();
        AccountServer.Player p = server.createPlayer("right123");
        LoginMgr.Instance().LoginByPlayerIDWithPassword(p.playerId, "wrong123");
        // A wrong password comes back as code 2 with parameters ["41004", "2"], together with the
        // password-error toast.
        assertEquals("1@@@2@@@41004###2", await("1@@@2@@@"));
        assertEquals(UjTools.GetStringResource("AccountPasswordError"), ShadowToast.getTextOfLatestToast());
        LoginMgr.Instance().LoginByPlayerIDWithPassword(p.playerId, "right123");
        assertEquals(p, server.playerOfSession(params(await("1@@@1@@@"))[1]));
        assertEquals(p.playerId, LoginMgr.Instance().GetPlayerID());
    }

    @Test
    public void loginByUsernameAndBySnsSession() throws Exception {
        String[] login = params(loginAsNewPlayer());
        AccountServer.Player p = server.playerOfSession(login[1]);
        LoginMgr.Instance().LoginByUsername();
        assertEquals(p, server.playerOfSession(params(await("1@@@1@@@"))[1]));
        // another player's id from this device: refused, and no login with the stored account follows (G14)
        server.clearReceived();
        // Asking for the hashed account id by SNS with another player's id is refused as code 2
        // with parameters ["41004", "1"].
        LoginMgr.Instance().RequestHashedAccountIdBySns(0, server.createPlayer("other123").playerId);
        assertEquals("1@@@2@@@41004###1", await("1@@@2@@@"));
        // Gives any follow-up request a second to reach the server before checking that none was a
        // request 44.
        settle(1000);
        assertNull(server.lastRequest(44));
    }

    @Test
    public void accountLookUpByPlayerIdStoresItsIds() throws Exception {
        AccountServer.Player p = server.createPlayer("lookup12");
        // The look-up by player id stores that player's ids locally; until polls because the reply
        // arrives asynchronously.
        LoginMgr.Instance().RequestHashedAccountIdByPlayerId(p.playerId);
        until(() -> p.playerId.equals(LoginMgr.Instance().GetPlayerID()));
        assertEquals(p.accountId, LoginMgr.Instance().GetAccountID());
        // The stored ids alone are then enough to log that player in.
        LoginMgr.Instance().LoginByHashAccountId();
        assertEquals(p, server.playerOfSession(params(await("1@@@1@@@"))[1]));
    }

    @Test
    public void changedRulesAskForAgreementUnchangedRulesGoOn() throws Exception {
        String[] login = params(loginAsNewPlayer());
        AccountServer.Player p = server.playerOfSession(login[1]);
        // Turns the terms of service on and the privacy policy off, and the settings round trip
        // applies them before the login.
        server.setting.put("TermsOfServices", 1).put("PrivacyPolicy", 0);
        PluginBase.Instance().RequestSettings();
        await("1@@@22@@@");
        // Rule update times 100 seconds past now, in seconds: at now 1000 both are 1100 and the
        // game message reads 1@@@19@@@1100###1100.
        long time = System.currentTimeMillis() / 1000 + 100;
        server.setUserRuleTimes(time, time);
        // Zeroing the locally saved update time makes the server's times newer, so the login must
        // stop for agreement.
        MarsPreferences.getInstance().setLong("Mars_UserRule_UpdateTime", 0L);
        LoginMgr.Instance().LoginByOneClickV2();
        assertEquals("1@@@19@@@" + time + "###" + time, await("1@@@19@@@"));
        // The rules panel's frame is awaited before the next login is asked for.
        until(() -> FrameManager.getInstance().getCurrentFrameId() == 115);
        // the rules agreed to are unchanged: the login asked for goes on
        LoginMgr.Instance().LoginByPlayerIDWithPassword(p.playerId, p.password);
        assertEquals(p, server.playerOfSession(params(await("1@@@1@@@"))[1]));
    }

    @Test
    public void telephoneLoginOfferedByTheServerStartsFromTheLoginStep() throws Exception {
        rulesOff();
        // With rules off, SNS 18 with true answers the game with type 11, code 1 and parameter 1,
        // the first login step.
        LoginMgr.Instance().LoginBySNS(18, true);
        assertEquals("11@@@1@@@1", await("11@@@1@@@"));
    }

    @Test
    public void marsPasswordChangeWorksOnTheNextLogin() throws Exception {
        String[] login = params(loginAsNewPlayer());
        AccountServer.Player p = server.playerOfSession(login[1]);
        // The change replies 0 with the new password, and the server's record, held by p, is
        // updated in place, which the next assertion reads.
        MarsPlatform.ModifyMarsPassword(p.password, "newpass99");
        assertEquals("1@@@5@@@0###newpass99", await("1@@@5@@@"));
        assertEquals("newpass99", p.password);
        // The client keeps the server's new password version as a string.
        assertEquals(String.valueOf(p.pwdVersion), LoginMgr.Instance().GetPasswordVersion());
        LoginMgr.Instance().LoginByPlayerIDWithPassword(p.playerId, "newpass99");
        assertEquals(p, server.playerOfSession(params(await("1@@@1@@@"))[1]));
    }

    @Test
    public void nicknameIsSetOnceAndReadBack() throws Exception {
        AccountServer.Player p = server.playerOfSession(params(loginAsNewPlayer())[1]);
        LoginMgr.Instance().SetSwitchFlags(0);
        // An empty old name sets the name for the first time; both the server record and the
        // static LoginMgr.Nickname must show it.
        LoginMgr.Instance().CheckRequestSetNickname("", "Hero");
        until(() -> "Hero".equals(p.nickname) && "Hero".equals(LoginMgr.Nickname));
        // Drops the first set request so the final check covers what follows alone.
        server.clearReceived();
        // A second set from an existing name sends no request 101, as the final assertion shows.
        LoginMgr.Instance().CheckRequestSetNickname("Hero", "Again");
        // The server-side name is changed directly, so reading "Renamed" back shows GetNickname
        // fetches from the server instead of echoing the last set.
        p.nickname = "Renamed";
        LoginMgr.Instance().GetNickname(p.playerId);
        until(() -> "Renamed".equals(LoginMgr.Nickname));
        assertNull(server.lastRequest(101));
    }

    @Test
    public void bindQueryAndSessionReachTheGameWebServer() throws Exception {
        String[] login = params(loginAsNewPlayer());
        AccountServer.Player p = server.playerOfSession(login[1]);
        // The bind query ends with result "0" and an empty platform, both read as LoginMgr fields.
        LoginMgr.Instance().GetIsBind(p.playerId);
        until(() -> "0".equals(LoginMgr.Instance().GetIsBindResult));
        assertEquals("", LoginMgr.Instance().GetIsBindPlatform);
        // The session posted to the game web server's login api must be parameter 0 of the login
        // message.
        LoginMgr.SendSessionToGameServer();
        until(() -> server.lastWebApi("login") != null);
        assertEquals(login[0], server.lastWebApi("login").getString("session"));
        assertEquals("", LoginMgr.Instance().GetAccessToken());
    }

    @Test
    public void gameProtocolsAnswerThroughEachAgent() throws Exception {
        String playerId = server.playerOfSession(params(loginAsNewPlayer())[1]).playerId;
        // Three protocols on three agents; the replies may arrive in any order, hence the set.
        MarsPlatform.AdditionalMarsProtocol(500, new String[]{"a", "b"});
        MarsPlatform.AdditionalGameProtocol(600, new String[]{"c"});
        MarsPlatform.AdditionalApiProtocol(700, new String[]{"d"});
        Set<Integer> replies = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // Each reply's parameter 0 is JSON carrying the player id and a reply code one above
            // the request's: 500 gives 501, 600 gives 601, 700 gives 701.
            JSONObject reply = new JSONObject(params(await("1@@@9@@@"))[0]);
            assertEquals(playerId, reply.getString("playerId"));
            replies.add(reply.getInt("reply"));
        }
        // Three distinct codes also show each await returned a different message.
        assertEquals(new HashSet<>(Arrays.asList(501, 601, 701)), replies);
    }

    @Test
    public void webBillingTestSendsTradeData() throws Exception {
        String playerId = server.playerOfSession(params(loginAsNewPlayer())[1]).playerId;
        // The billing test posts trade data whose gid is the logged-in player id.
        MarsPlatform.WebBillingTest_SendTradeData();
        until(() -> server.lastWebApi("SendTradeData") != null);
        assertEquals(playerId, server.lastWebApi("SendTradeData").getString("gid"));
    }

    @Test
    public void clearingTheAccountForgetsTheLogin() throws Exception {
        loginAsNewPlayer();
        // Clearing answers with a type 10 message with no parameters and leaves the client logged
        // out with an empty system player id.
        LoginMgr.Instance().ClearMarsInfoForLogin();
        assertEquals("1@@@10@@@", await("1@@@10@@@"));
        assertFalse(LoginMgr.Instance().HasInfoForLogin());
        assertEquals(LoginMgr.LoginState.NOT_LOGIN, LoginMgr.Instance().GetLoginState());
        assertEquals("", LoginMgr.Instance().GetSysPlayerID());
    }

    @Test
    public void endpointsChangedAtRunTimeTakeTheNextRequest() throws Exception {
        loginAsNewPlayer();
        // The static service URL is saved so the finally block can put it back for later tests.
        String service = NetworkDefine.URL_MARS_SERVICE;
        AccountServer.Player p = server.createPlayer("moved123");
        try {
            // Moving the service URL makes the next Mars request, command 0, fail with 404; the
            // parameters are 2, the status, the agent and the command id.
            LoginMgr.Instance().SetServiceURL(server.baseUrl() + "/moved");
            assertEquals("1@@@3@@@2###404###agentID=MarsAgent###cmdID=0", await("1@@@3@@@"));
            // the rule check fails: the password login asked for still goes on (G21)
            LoginMgr.Instance().LoginByPlayerIDWithPassword(p.playerId, "moved123");
            // The password login's requests, command 40 then command 8, both fail on the moved
            // URL, in that order.
            assertEquals("1@@@3@@@2###404###agentID=MarsAgent###cmdID=40", await("1@@@3@@@"));
            assertEquals("1@@@3@@@2###404###agentID=MarsAgent###cmdID=8", await("1@@@3@@@"));
            // The image upload agent has its own URL; moving it fails that agent's command 1 the
            // same way.
            LoginMgr.Instance().SetImageMessageUploadURL(server.baseUrl() + "/moved");
            MarsPlatform.UploadMessageImage(new byte[]{1}, new byte[]{2});
            assertEquals("1@@@3@@@2###404###agentID=ImageMessageUploadAgent###cmdID=1", await("1@@@3@@@"));
        } finally {
            // Restored in finally so a failed assertion doesn't leave later tests on the moved
            // URLs; the image URL is rebuilt from the server base, not saved.
            LoginMgr.Instance().SetServiceURL(service);
            LoginMgr.Instance().SetImageMessageUploadURL(server.baseUrl() + "/image/message");
        }
        // A settings reply is awaited after the service URL is restored, just as a command-0
        // request followed moving it, so the reply isn't left for a later step.
        await("1@@@22@@@");
    }

    @Test
    public void systemErrorIsUploadedOnce() throws Exception {
        loginAsNewPlayer();
        server.clearReceived();
        // The debug flag lets errors logged with true be uploaded to the server as request 30.
        MarsDefine.Debug_SendErrToServer = true;
        UjLog.LogErr("first failure", true);
        UjLog.LogErr("second failure", true);
        until(() -> server.lastRequest(30) != null);
        // Waits half a second more so a second upload, had one been sent, would be counted.
        settle(500);
        // The upload carries the first error's text, and one request 30 arrives for the two
        // errors.
        assertEquals("first failure", server.lastRequest(30).getString("l2s_log"));
        assertEquals(1, server.received().stream().filter(r -> r.optInt("cmd") == 30).count());
    }

    @Test
    public void staleSessionIsToldToLogInAgain() throws Exception {
        String[] old = params(loginAsNewPlayer());
        // A second login makes the first session stale on the server.
        LoginMgr.Instance().LoginByHashAccountId();
        await("1@@@1@@@");
        // Putting the old session and pass key back locally makes the next request use them.
        LoginMgr.Instance().SetLoginSession(old[1]);
        LoginMgr.Instance().SetPassKey(old[2]);
        MarsPlatform.AdditionalMarsProtocol(500, new String[]{"a"});
        // The request is answered with type 23 code 17, which moves the login state to DUPLICATE
        // and shows the illegal-session toast.
        assertEquals("1@@@23@@@17", await("1@@@23@@@"));
        assertEquals(LoginMgr.LoginState.DUPLICATE, LoginMgr.Instance().GetLoginState());
        assertEquals(UjTools.GetStringResource("IllegalSession"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localSettingsAndSystemData() throws Exception {
        // a device's shared storage, mounted and granted (Robolectric's is "removed"; the settings read it once)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // So the settings read the storage again, now in its mounted state.
        forget(SystemSettings.class);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String playerId = server.playerOfSession(params(loginAsNewPlayer())[1]).playerId;
        // A system setting written is read back as the same string.
        MarsPlatform.SetValue_SystemSetting("volume", "7");
        assertEquals("7", MarsPlatform.GetValue_SystemSetting("volume"));
        assertEquals("Trunk", MarsPlatform.GetEnvironment());
        MarsPreferences.getInstance().clearLoginData(); // the app's data is gone, the device's copy stays
        // With the app's login data cleared, the player id still comes from the device copy.
        assertEquals(playerId, LoginMgr.Instance().GetPlayerID());
        try {
            // Turning the device copy off leaves no player id; the finally block turns it back on
            // for later tests.
            MarsPlatform.UseSystemData(false);
            assertEquals("", LoginMgr.Instance().GetPlayerID());
        } finally {
            MarsPlatform.UseSystemData(true);
        }
    }

    @Test
    public void theDeviceCopyIsReadBackAndNoOtherObject() throws Exception {
        SystemData data = new SystemData();
        data.putValue("k", "v");
        // Two entries are written: a SystemData and a plain Date.
        SystemDataStore.getInstance().writeData("copy", data);
        SystemDataStore.getInstance().writeData("other", new Date(0));
        forget(SystemDataStore.class); // a new launch reads the files
        // The SystemData reads back with its value.
        assertEquals("v", ((SystemData) SystemDataStore.getInstance().readData("copy")).getValue("k"));
        // The Date entry reads back as null, so a non-SystemData object is not handed back.
        assertNull(SystemDataStore.getInstance().readData("other"));
    }

    // ------------------------------------------------------------------------------------------ helpers

    /** The parameters of a game message "type@@@code@@@p0###p1…". */
    private static String[] params(String message) {
        // Takes everything after the second @@@, with the limit of 3 keeping any later @@@ inside
        // the parameters. It then splits on ### with -1 so trailing empty parameters stay:
        // "1@@@3@@@1###" gives ["1", ""] and "1@@@10@@@" gives [""]. A message with fewer than two
        // @@@ throws ArrayIndexOutOfBoundsException.
        return message.split("@@@", 3)[2].split("###", -1);
    }

    /** A device that has never logged in. */
    private void newDevice() throws Exception {
        // The type 10 reply confirms the clearing before the test goes on, so the next login
        // starts with no stored account.
        LoginMgr.Instance().ClearMarsInfoForLogin();
        await("1@@@10@@@");
    }

    private void rulesOff() throws Exception {
        // Both rule switches at 0, applied through a settings round trip, so logins skip the
        // agreement step.
        server.setting.put("TermsOfServices", 0).put("PrivacyPolicy", 0);
        PluginBase.Instance().RequestSettings();
        await("1@@@22@@@");
    }

    /** A settings request the server does not answer. */
    private void failSettings() throws Exception {
        // With the server stopped, the request fails with type 3, code 1 and an empty second
        // parameter, and the settings flag stays false.
        server.stop();
        PluginBase.Instance().RequestSettings();
        await("1@@@3@@@1###");
        assertFalse(MarsPlatform.IsGetSettingComplete());
        // Restarted before returning so the next settings request can succeed.
        server.start();
    }

    private void until(BooleanSupplier condition) {
        // Polls every 50 ms for up to 15 s (15_000_000_000 ns) on the monotonic nanoTime clock; on
        // timeout it fails and shows the game messages received so far.
        long end = System.nanoTime() + 15_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) fail("condition not met; messages " + unity);
            settle(50);
        }
    }
}
