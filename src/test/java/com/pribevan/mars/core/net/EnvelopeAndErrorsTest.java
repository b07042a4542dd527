/*
 * Exercises BatchDataRequest and ModifyPasswordRequest directly, building a request body and
 * feeding replies into handleBatchReply. It then reads the game messages, login state, pass key,
 * settings status and toasts that follow. Replies are sealed with PayloadCipher and the shared
 * keys, so the tests show which sealing the client accepts. Other tests cover the NetworkManager
 * request queue, refusals made before sending, and a request sent without the phone-state
 * permission.
 */
package com.pribevan.mars.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.PayloadCipher;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.UrlBase64;
import com.pribevan.mars.core.common.utils.XxteaCipher;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.marsagent.reply.ModifyPasswordRequest;
import com.pribevan.mars.net.marsagent.request.BatchDataRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The encrypted envelope the account jobs travel in, and the error and refusal branches they rest on. */
public class EnvelopeAndErrorsTest extends MarsTestBase {
    // the keys the server shares with the client (net-login.md §1.2)
    private static final String REQUEST_KEY = "P6XbZbLUD_I", REPLY_KEY = "uMtz4bNirqo", PROTO_KEY = "o3J1zdHRpZhU1AvX";

    @Test
    public void requestCarriesTheEncryptedJsonAndTheProtoCheck() throws Exception {
        LoginMgr.Instance().SetPassKey("pk-1");
        // Builds the form body for command 5 and splits it into its &-separated fields.
        String body = new BatchDataRequest(1002, 5).getTransmitData(new JSONObject().put("cmd", 5));
        String[] form = body.split("&");
        // Each field value drops a two-character prefix and is URL-decoded; the first decrypts
        // with REQUEST_KEY to JSON holding the pass key, package name and os 1.
        JSONObject json = new JSONObject(PayloadCipher.decrypt(URLDecoder.decode(form[0].substring(2), StandardCharsets.UTF_8), REQUEST_KEY));
        assertEquals("pk-1", json.getJSONArray("keys").getString(0));
        assertEquals(activity.getPackageName(), json.getString("bundle_name"));
        assertEquals(1, json.getInt("os"));
        // The second decrypts with XXTEA under PROTO_KEY to a comma list whose first two numbers
        // must sum to 666 and whose third is "3".
        String[] proto = XxteaCipher.decryptString(URLDecoder.decode(form[1].substring(2), StandardCharsets.UTF_8), PROTO_KEY).split(",");
        assertEquals(666, Integer.parseInt(proto[0]) + Integer.parseInt(proto[1]));
        assertEquals("3", proto[2]);
    }

    @Test
    public void onlyAReplySealedWithTheReplyKeyIsRead() throws Exception {
        String reply = "{\"SVRCB\":{\"0\":{\"reply\":501,\"n\":1}}}";
        // Plain text, a reply sealed with the request key and a hand-built base64 string are each
        // ignored.
        new BatchDataRequest(1002, 500).handleBatchReply("not encrypted");
        new BatchDataRequest(1002, 500).handleBatchReply(PayloadCipher.encrypt(reply, REQUEST_KEY));
        String forged = "1," + UrlBase64.toBase64(reply.getBytes()) + ",2," + XxteaCipher.encryptString(REPLY_KEY, "2") + ",3";
        new BatchDataRequest(1002, 500).handleBatchReply(UrlBase64.toBase64UrlNoPadding(forged.getBytes()));
        // Sealed with the reply key, the SVRCB entry reaches the game as type 9 carrying the
        // entry's JSON.
        new BatchDataRequest(1002, 500).handleBatchReply(PayloadCipher.encrypt(reply, REPLY_KEY));
        assertEquals("1@@@9@@@{\"reply\":501,\"n\":1}", await("1@@@9@@@"));
        // There is one type 9 message in all, so none of the other three got through.
        assertEquals(1, unity.stream().filter(m -> m.startsWith("1@@@9@@@")).count());
    }

    @Test
    public void serverErrorsReachTheGame() throws Exception {
        // For each code, a reply 56 gives type 23 and type 2 messages with that code; 17 sets
        // DUPLICATE and 19 DIRTY.
        for (String code : new String[]{"17", "19", "29"}) {
            new BatchDataRequest(1002, 500).handleBatchReply(PayloadCipher.encrypt(
                    "{\"SVRCB\":{\"0\":{\"reply\":56,\"0\":\"" + code + "\"}}}", REPLY_KEY));
            assertEquals("1@@@23@@@" + code, await("1@@@23@@@"));
            assertEquals("1@@@2@@@" + code, await("1@@@2@@@"));
            if (code.equals("17")) assertEquals(LoginMgr.LoginState.DUPLICATE, LoginMgr.Instance().CurrentLoginState);
            if (code.equals("19")) assertEquals(LoginMgr.LoginState.DIRTY, LoginMgr.Instance().CurrentLoginState);
        }
        idle();
        // The latest toast, shown after code 29, is the account-lock text.
        assertEquals(UjTools.GetStringResource("MailAPI_AccountLock"), ShadowToast.getTextOfLatestToast());
        ModifyPasswordRequest modify = new ModifyPasswordRequest(1002);
        // Reply 71 with status 71002 passes the status to the game and shows the password-mismatch
        // toast.
        modify.handleBatchReply(PayloadCipher.encrypt("{\"SVRCB\":{\"0\":{\"reply\":71,\"status\":71002}}}", REPLY_KEY));
        assertEquals("1@@@2@@@71002", await("1@@@2@@@"));
        idle();
        assertEquals(UjTools.GetStringResource("PasswordNotMatch"), ShadowToast.getTextOfLatestToast());
        // settings refused: the panels ask for them again (G18)
        new BatchDataRequest(1002, 0).handleBatchReply(PayloadCipher.encrypt("{\"SVRCB\":{\"0\":{\"reply\":12,\"status\":1}}}", REPLY_KEY));
        // Settings reply 12 with status 1 leaves the settings status at 0.
        assertEquals(0, MarsDefine.CLIENT_SETTING_STATUS);
    }

    @Test
    public void aRefusedSettingsEntryLeavesTheRestOfTheBatchRead() throws Exception {
        // Entry 0 refuses the settings; entries 1 and 2 must still be read, giving the pass key
        // from reply 51 and the type 9 message for 501.
        new BatchDataRequest(1002, 500).handleBatchReply(PayloadCipher.encrypt(
                "{\"SVRCB\":{\"0\":{\"reply\":12,\"status\":1},\"1\":{\"reply\":51,\"keys\":\"pk-2\"},\"2\":{\"reply\":501}}}", REPLY_KEY));
        assertEquals(0, MarsDefine.CLIENT_SETTING_STATUS);
        assertEquals("pk-2", LoginMgr.Instance().GetPassKey());
        assertEquals("1@@@9@@@{\"reply\":501}", await("1@@@9@@@"));
    }

    @Test
    public void requestsRunOneAtATimeAndWaitForTheActivity() throws Exception {
        PluginBase plugin = PluginBase.Instance();
        PluginBase.Instance().RequestSettings();
        PluginBase.Instance().RequestSettings();
        // Without a plugin the requests wait; the 1.6 s sleeps let the poll tick first without it
        // and then with it.
        MarsMain.Instance().SetPlugin(null); // no activity to start them on for a while
        Thread.sleep(1600); // the poll ticks meanwhile
        MarsMain.Instance().SetPlugin(plugin);
        Thread.sleep(1600); // the poll ticks while the main thread is busy
        idle();
        // Reads the agent's private runningTasks list by reflection: one task, so the second
        // request waits for the first.
        Field running = NetworkManager.class.getDeclaredField("runningTasks");
        running.setAccessible(true);
        assertEquals(1, ((List<?>) running.get(AgentManager.getInstance().getAgent(NetworkDefine.AgentType.MarsAgent))).size());
        // Both settings replies still arrive.
        await("1@@@22@@@");
        await("1@@@22@@@");
    }

    @Test
    public void requestsAreRefusedBeforeTheyAreSent() throws Exception {
        LoginMgr.Instance().ClearMarsInfoForLogin();
        await("1@@@10@@@");
        server.clearReceived();
        // Logged out: setting a nickname is refused with a toast, and nothing is sent.
        LoginMgr.Instance().SetNickname("", "Hero");
        idle();
        assertEquals(UjTools.GetStringResource("PleaseLoginFirst"), ShadowToast.getTextOfLatestToast());
        // A player id with letters fails the account format check.
        LoginMgr.Instance().LoginByPlayerIDWithPassword("12ab", "secret12");
        idle();
        assertEquals(UjTools.GetStringResource("MailAPI_WrongAccountFormat"), ShadowToast.getTextOfLatestToast());
        // A password with "!" fails the password format check.
        LoginMgr.Instance().LoginByPlayerIDWithPassword("1000000001", "bad!");
        idle();
        assertEquals(UjTools.GetStringResource("PasswordFormatError"), ShadowToast.getTextOfLatestToast());
        // Half a second lets any stray request reach the server before checking that it received
        // nothing.
        settle(500);
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void requestsGoOutWithoutThePhoneStatePermission() throws Exception {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The telephony service reports no phone-state permission, yet the settings request must
        // still complete.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        PluginBase.Instance().RequestSettings();
        await("1@@@22@@@");
    }
}
