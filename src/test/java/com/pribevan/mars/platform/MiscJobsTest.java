/*
 * Robolectric tests for the smaller platform entry points: Instagram photo sharing through
 * PlatformProxyActivity, web billing and the web extension, the real-time voice host calls,
 * MakeWebAPIURL requests, and sending the session to the game server. Outcomes are read from the
 * messages given to the game, the intents the proxy starts, the requests the server recorded, or
 * the web view on screen. The until helper polls a condition through settle for results that
 * arrive later. shareScreen builds the proxy activity from the intent the platform started.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.net.MakeWebAPIURL;
import com.pribevan.mars.view.FrameManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

public class MiscJobsTest extends MarsTestBase {
    private static final String INSTAGRAM = "com.instagram.android";

    @Test
    public void instagramSharesThePhoto() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = INSTAGRAM;
        // Registers the Instagram package so that SharePhoto takes the share path rather than the
        // store path of the next test.
        shadowOf(activity.getPackageManager()).installPackage(app);
        File photo = new File(activity.getFilesDir(), "shot.png");
        // Three bytes are enough, since only the file's path and its URI are checked.
        try (FileOutputStream out = new FileOutputStream(photo)) { out.write(new byte[]{1, 2, 3}); }

        InstagramPlatform.SharePhoto(photo.getPath());
        PlatformProxyActivity proxy = shareScreen();
        Intent share = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(INSTAGRAM, share.getPackage());
        // The file under getFilesDir is given out as a content URI under files/, and the
        // read-grant flag lets the receiving app open it.
        assertEquals(Uri.parse("content://com.pribevan.eopand.resources.provider/files/shot.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // An OK result gives 8@@@1@@@SharePhoto and finishes the proxy.
        shadowOf(proxy).receiveResult(share, Activity.RESULT_OK, null);
        assertEquals("8@@@1@@@SharePhoto", await("8@@@"));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void instagramMissingOpensTheStore() {
        // No Instagram package is installed here, so the proxy opens the market page for it.
        InstagramPlatform.SharePhoto(new File(activity.getFilesDir(), "shot.png").getPath());
        PlatformProxyActivity proxy = shareScreen();
        Intent store = shadowOf(proxy).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + INSTAGRAM, store.getDataString());
        // started in a new task, the store answers at once: the photo was not shared
        shadowOf(proxy).receiveResult(store, Activity.RESULT_CANCELED, null);
        // The cancelled store result is reported as 8@@@3@@@.
        assertEquals("8@@@3@@@SharePhoto", await("8@@@"));
    }

    @Test
    public void webBillingOpensTheWebFrameOnTheServersPage() throws Exception {
        loginAsNewPlayer();
        PribevanPlatform.StartWebBilling("tok", "set7", "fb1", "f");
        // The web frame loads its page later, so this waits for a web view with a loaded URL.
        until(() -> webPage() != null && shadowOf(webPage()).getLastLoadedUrl() != null);
        // sent: the seven values and the mode (0: the SDK's own frame)
        JSONObject sent = server.lastRequest(86);
        // Request 86 carries the logged-in player and the set id, and redirectno is 3 in this
        // call.
        assertEquals(LoginMgr.Instance().GetPlayerID(), sent.getString("playerid"));
        assertEquals("set7", sent.getString("setid"));
        assertEquals("3", sent.getString("redirectno"));
        String url = shadowOf(webPage()).getLastLoadedUrl();
        // The URL is the server's webbilling page with a token, ending with the set id, an empty
        // characterID and showtype=1. Passing url as the assert message shows it on failure.
        assertTrue(url, url.startsWith(server.baseUrl() + "/page/webbilling?token=") && url.endsWith("&setid=set7&characterID=&showtype=1"));
    }

    @Test
    public void ujWebPassesTheUrlToTheGame() throws Exception {
        loginAsNewPlayer();
        // With OptionPassURL, the URL goes to the game in a 1@@@20@@@ message, and the redirect
        // URL is sent as redirectno.
        PribevanPlatform.StartUJWebExtend("tok", "set9", "https://game/shop", "en", "", "", PribevanPlatform.OptionPassURL);
        String message = await("1@@@20@@@");
        assertTrue(message, message.startsWith("1@@@20@@@" + server.baseUrl() + "/page/webbilling?token=")
                && message.endsWith("&setid=set9&characterID=&showtype=1"));
        assertEquals("https://game/shop", server.lastRequest(86).getString("redirectno"));
    }

    @Test
    public void realTimeVoiceHostInfo() throws Exception {
        loginAsNewPlayer();
        RealTimeVoicePlatform.CheckHostInfo("room1");
        assertEquals("10@@@1@@@room1###0", await("10@@@"));  // a new host

        // another host's information committed to the server; checking it brings the server's data
        RealTimeVoicePlatform.CommitHostInfo("room2", "{\"title\":\"Night\"}");
        // Committing reports 10@@@3@@@1 and stores the text as the host's information.
        assertEquals("10@@@3@@@1", await("10@@@"));
        assertEquals("{\"title\":\"Night\"}", server.host("room2").getString("information"));
        RealTimeVoicePlatform.CheckHostInfo("room2");
        // The check now returns 1, matching the version that SyncAllHostInfo shows, then the
        // information and an empty list.
        assertEquals("10@@@1@@@room2###1###{\"title\":\"Night\"}###[]", await("10@@@"));

        RealTimeVoicePlatform.SyncAllHostInfo();
        // substring(9) strips the nine characters of 10@@@2@@@, leaving the JSON of every host
        // keyed by host id.
        JSONObject all = new JSONObject(await("10@@@2@@@").substring(9));
        assertEquals(0, all.getJSONObject("room1").getInt("version"));
        assertEquals(1, all.getJSONObject("room2").getInt("version"));
        assertEquals("{\"title\":\"Night\"}", all.getJSONObject("room2").getString("information"));

        // an image the host does not have: refused
        RealTimeVoicePlatform.DeleteRecentImage("room2/5_pic.png");
        assertEquals("10@@@4@@@0", await("10@@@"));
    }

    @Test
    public void webApiCallReachesTheServerSigned() throws Exception {
        MakeWebAPIURL.CreateGetHostInfo("room3", 2);
        until(() -> server.lastWebApi("getHostInfo") != null);  // recorded only when the signature matches
        JSONObject q = server.lastWebApi("getHostInfo");
        // The server sees operator MarsClient and the host id passed in.
        assertEquals("MarsClient", q.getString("operator"));
        assertEquals("room3", q.getString("hostID"));
    }

    @Test
    public void webApiCallsInARowEachSendTheirOwn() throws Exception {
        server.clearReceived();
        // called off the UI thread, as the game calls: each call posts its request to the UI thread
        Thread game = new Thread(() -> { MakeWebAPIURL.CreateGetHostInfo("room4", 1); MakeWebAPIURL.CreateIsHost("p", "s", "c"); });
        game.start();
        // Joining makes both calls finish posting before the polling starts.
        game.join();
        until(() -> server.lastWebApi("getHostInfo") != null && server.lastWebApi("isHost") != null);
        // room4 proves that the second call did not overwrite the first call's request.
        assertEquals("room4", server.lastWebApi("getHostInfo").getString("hostID"));
    }

    @Test
    public void sessionLoginKeepsTheSessionOutOfTheLog() throws Exception {
        // Splits on @@@ at most three times and cuts the third part at ###. For example,
        // 1@@@1@@@abc###x gives the token abc.
        String token = loginAsNewPlayer().split("@@@", 3)[2].split("###")[0];
        // The log is cleared so that only lines written while sending the session are checked.
        ShadowLog.clear();
        LoginMgr.SendSessionToGameServer();
        until(() -> server.lastWebApi("login") != null);
        assertEquals(token, server.lastWebApi("login").getString("session"));
        // No log line may contain the session token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(token));
    }

    /** The share screen InstagramPlatform started, created. */
    private PlatformProxyActivity shareScreen() {
        idle();
        // The started activity must be PlatformProxyActivity. It is then built from that intent
        // and taken through setup.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlatformProxyActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PlatformProxyActivity.class, started).setup().get();
    }

    /** The web view of the frame on screen, if any. */
    private WebView webPage() {
        // Looks up the view whose resource name is webview in FrameManager's dialog.
        return FrameManager.getInstance().getDialog()
                .findViewById(activity.getResources().getIdentifier("webview", "id", activity.getPackageName()));
    }

    private void until(BooleanSupplier done) {
        // Runs up to 500 rounds of settle(20), 10000 in total, and stops once the condition holds.
        // The final assert fails the test if it never does.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) settle(20);
        assertTrue(done.getAsBoolean());
    }
}
