/*
 * Drives the phone-number jobs end to end against the in-process account server: requesting a bind
 * code, binding, the verify pass and phone login. Each test calls the platform singletons, then
 * waits with await for the game message that begins with a given prefix, and checks the result
 * against the server's player record. Requests that the client refuses itself are proven by
 * counting the server's received requests before and after. Fields in a message are split by "@@@"
 * and "###", and its last field ends in 1 on success and 0 on refusal.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.telephone.TelephoneVerifyStore;
import com.pribevan.mars.view.frame.account.PhoneVerifyFrame;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import accountserver.AccountServer;

/** The phone clock (TelephoneVerifyStore.currentTimeSeconds, System.currentTimeMillis) is Robolectric's clock here. */
@Config(instrumentedPackages = "com.pribevan.mars.telephone")
public class PhoneJobsTest extends FreshGameTestBase {
    private final TelephoneVerifyPlatform phone = TelephoneVerifyPlatform.Instance();

    /** The phone's state as at a game start. */
    @Before
    public void freshPhone() throws Exception {
        // The phone statics outlive a test, so they are reset here before each test runs.
        forget(TelephoneVerifyStore.class, TelephoneLoginPlatform.class);
        TelephoneVerifyStore.listener = null;
        TelephoneVerifyPlatform.Callback = null;
    }

    private AccountServer.Player player() {
        return server.playerOfSession(LoginMgr.Instance().GetLoginSession());
    }

    /** A code for a new number: 7@@@4@@@0, the server keeps the code it would send. */
    private String codeSentTo(String number) {
        // The local checks must pass before the request goes out. The code itself only arrives
        // later, in the server's reply.
        assertEquals(TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_SUCCESS, phone.StartTelephoneBind(number));
        assertEquals("7@@@4@@@0", await("7@@@4@@@"));
        // The test reads the code from the server, because the client never receives it in plain
        // form.
        return server.phoneCode(number);
    }

    private void assertNoRequestSince(int requests) {
        // Waiting first lets any request that was wrongly queued reach the server before the count
        // is compared.
        settle(300);
        assertEquals(requests, server.received().size());
    }

    @Test
    public void telephoneVerifyStatus() throws Exception {
        newPlayer();
        player().phone = "0912345000";
        player().codesSent = 2;
        phone.GetTelephoneVerifyStatus();
        // The status reply has to arrive before the local bound flag and the counts are read.
        assertEquals("7@@@1@@@1###0###0###0###2###0", await("7@@@1@@@"));
        assertTrue(phone.IsBind());
        // The five codes allowed in a day, less the 2 already sent, leave 3.
        assertEquals(3, phone.GetBindCodeRemainingCount());
    }

    @Test
    public void startTelephoneBind() throws Exception {
        newPlayer();
        codeSentTo("+8860912345001");
        // The 0 after +886 is dropped, so +8860912345001 is stored as +886912345001.
        assertEquals("+886912345001", player().pendingPhone); // the Taiwan mobile number normalised
        // a second code only once this one's time is over
        assertEquals(TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_RUNING, phone.StartTelephoneBind("+886912345001"));
    }

    @Test
    public void aRefusedCodeRequestTellsTheCallback() throws Exception {
        List<String> events = new ArrayList<>();
        // The proxy records the name of each callback method that is called, so the test can show
        // that only the failure event fires.
        TelephoneVerifyPlatform.Callback = (TelephoneVerifyPlatform.MessageProcess) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TelephoneVerifyPlatform.MessageProcess.class}, (proxy, method, args) -> events.add(method.getName()) ? null : null);
        newPlayer();
        player().resendUntil = System.currentTimeMillis() / 1000 + 60; // a code was sent from another device just now
        // The client knows nothing of the other device's send, so it accepts locally. Only the
        // server refuses.
        assertEquals(TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_SUCCESS, phone.StartTelephoneBind("0912345010"));
        String refused = await("7@@@4@@@");
        assertEquals("7@@@4@@@1", refused);
        // The reply "7@@@4@@@1" splits to "1", then to the array ["1"], which is passed in with
        // message type "4".
        phone.DoMessageProcess("4", refused.split("@@@")[2].split("###")); // as the Android plugin hands it on
        assertEquals(Arrays.asList("doEventBindFailed"), events);
    }

    @Test
    public void doTelephoneBind() throws Exception {
        newPlayer();
        String code = codeSentTo("0912345002");
        assertEquals(TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_SUCCESS, phone.DoTelephoneBind(code));
        assertEquals("7@@@2@@@1", await("7@@@2@@@"));
        assertEquals("0912345002", player().phone);
        assertTrue(phone.IsBind());
        // Once a number is bound, any new bind request is refused locally, whatever number it
        // carries.
        assertEquals(TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_HAS_BINDED, phone.StartTelephoneBind("0912345003"));
    }

    @Test
    public void telephoneVerifyPass() throws Exception {
        newPlayer();
        player().phone = "0912345004"; // bound earlier, its pass time over
        // The status has to be read first, so that the client learns a number is bound before it
        // asks for a pass.
        phone.GetTelephoneVerifyStatus();
        await("7@@@1@@@1###");
        phone.RequestTelephoneVerifyPass();
        assertEquals("7@@@4@@@0", await("7@@@4@@@"));
        phone.DoTelephoneVerifyPass(server.phoneCode("0912345004"));
        assertEquals("7@@@3@@@1", await("7@@@3@@@"));
        // passUntil is kept in epoch seconds, the same unit as the Robolectric clock divided by
        // 1000.
        assertTrue(player().passUntil > System.currentTimeMillis() / 1000);
        // the next pass waits for this one's time
        int requests = server.received().size();
        phone.RequestTelephoneVerifyPass();
        assertNoRequestSince(requests);
    }

    @Test
    public void badNumberNoCodeOrLockIsRefusedWithoutARequest() throws Exception {
        newPlayer();
        int requests = server.received().size();
        // "12345" fails the number format check, and no code has been sent, so the bind answers
        // timeout.
        assertEquals(TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_FORMAT_ERROR, phone.StartTelephoneBind("12345"));
        assertEquals(TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_CODE_TIMEOUT, phone.DoTelephoneBind("123456"));
        phone.RequestTelephoneVerifyPass(); // no number bound
        assertNoRequestSince(requests);

        player().codesSent = TelephoneVerifyPlatform.MAX_DAY_FAIL_COUNT; // five codes today, the last one just now
        player().resendUntil = System.currentTimeMillis() / 1000 + 60;
        // The status refresh brings the daily count and the resend time to the client, which then
        // locks locally.
        phone.GetTelephoneVerifyStatus();
        await("7@@@1@@@");
        requests = server.received().size();
        assertEquals(TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_LOCKED, phone.StartTelephoneBind("0912345009"));
        assertNoRequestSince(requests);
    }

    @Test
    public void wrongOrExpiredCodeDoesNotBind() throws Exception {
        newPlayer();
        String code = codeSentTo("0912345005");
        // This picks a code that cannot equal the real one.
        phone.DoTelephoneBind(code.equals("000000") ? "000001" : "000000");
        assertEquals("7@@@2@@@0", await("7@@@2@@@"));
        // 301 seconds on, the client treats the code as expired.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(301));
        int requests = server.received().size();
        // An expired code is refused by the client with CODE_TIMEOUT, and no request goes out.
        assertEquals(TelephoneVerifyPlatform.STATUS_UI_MOBILE_VERTIFY_CODE_TIMEOUT, phone.DoTelephoneBind(code));
        assertNoRequestSince(requests);
        assertEquals("", player().phone);
        assertEquals(1, phone.GetBindFailCount()); // the expired code counts
    }

    @Test
    public void phoneVerifyFrameBindsFromItsButtons() throws Exception {
        newPlayer();
        MarsPlatform.OpenTelephoneVertifyPanel();
        // frame fetches the open frame by its number, and the check that follows confirms the
        // panel opened the phone verify frame.
        FrameBase frame = frame(123);
        assertTrue(frame instanceof PhoneVerifyFrame);
        type(frame, "ipPhoneNumber", "0912345007");
        frame.findViewByName("btnGetVertifyCode").performClick();
        assertEquals("7@@@4@@@0", await("7@@@4@@@"));
        // The number is read back from the server, so the test does not depend on how the typed
        // number is normalised.
        String number = player().pendingPhone;
        type(frame, "ipVerifyCode", server.phoneCode(number));
        frame.findViewByName("btnPhoneVerfiySend").performClick();
        assertEquals("7@@@2@@@1", await("7@@@2@@@"));
        assertEquals(number, player().phone);
        // Success is shown to the user as a toast with the "phone_verify_success" string.
        assertEquals(UjTools.GetStringResource("phone_verify_success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void telephoneLogin() throws Exception {
        TelephoneLoginPlatform login = TelephoneLoginPlatform.Instance();
        // No player is created first. The phone login makes the session that player() later reads.
        login.StartTelephoneLogin();
        assertEquals("11@@@1@@@1", await("11@@@1@@@"));
        // GetIAmNotARobot supplies the check value that RequestSendMessage needs. Any other value
        // is refused, as the refusals test shows.
        login.RequestSendMessage(login.GetIAmNotARobot(), "0912345006");
        assertEquals("11@@@2@@@1", await("11@@@2@@@"));
        login.VerifyMessage(server.phoneCode("0912345006"));
        assertEquals("11@@@3@@@1", await("11@@@3@@@"));
        // A successful phone verification is followed by the game's general login message.
        await("1@@@1@@@");
        assertEquals("0912345006", player().phone);
    }

    @Test
    public void telephoneLoginReplyWithoutAPasswordVersionStillLogsIn() throws Exception {
        TelephoneLoginPlatform login = TelephoneLoginPlatform.Instance();
        login.StartTelephoneLogin();
        await("11@@@1@@@");
        login.RequestSendMessage(login.GetIAmNotARobot(), "0912345009");
        await("11@@@2@@@1");
        // This clears one field of the next server reply, for the reply code given, to show that
        // login still completes without it.
        server.changeNextReply(109, "data.4", null);
        login.VerifyMessage(server.phoneCode("0912345009"));
        assertEquals("11@@@3@@@1", await("11@@@3@@@"));
        await("1@@@1@@@");
    }

    @Test
    public void telephoneLoginRefusals() throws Exception {
        TelephoneLoginPlatform login = TelephoneLoginPlatform.Instance();
        login.StartTelephoneLogin();
        await("11@@@1@@@");
        int requests = server.received().size();
        // These three calls are each refused locally. Since no Callback is set, the refusals leave
        // no trace except the request count.
        login.VerifyMessage("123456"); // no code sent yet: timed out (no Callback set)
        login.RequestSendMessage("not-the-check", "0912345008");
        login.RequestSendMessage(login.GetIAmNotARobot(), "12345");
        assertNoRequestSince(requests);

        login.RequestSendMessage(login.GetIAmNotARobot(), "0912345008");
        await("11@@@2@@@1");
        String code = server.phoneCode("0912345008");
        login.VerifyMessage(code.equals("000000") ? "000001" : "000000");
        assertEquals("11@@@3@@@0", await("11@@@3@@@"));
        requests = server.received().size();
        // At the failure limit, verifying is refused locally, even with the right code.
        login.SetVerifyMessageFailedCount(TelephoneLoginPlatform.MaxVerifyFailedCount);
        login.VerifyMessage(code);
        // The count is reset, so the next refusal comes only from the expired code.
        login.SetVerifyMessageFailedCount(0);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(301));
        login.VerifyMessage(code);
        assertNoRequestSince(requests);
    }
}
