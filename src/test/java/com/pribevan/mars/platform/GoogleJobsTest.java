/*
 * Robolectric tests for GooglePlatform and the Google Play paths of LoginMgr: sign-in and its
 * cancel, failure and expiry cases, bind and unbind, sign-out and revoke, Play Games achievements,
 * and Google bind data kept on the server. Most tests call the platform and then run the sign-in
 * proxy through signIn, which hands the sign-in screen's result back to the proxy. The outcome is
 * then read from the messages given to the game through await. GooglePlayStandIn is reset before
 * each test and given an account with a fresh id. GooglePlayService.client is cleared so that no
 * Play Games connection carries over.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.GooglePlayStandIn;
import com.pribevan.mars.GooglePlay.GoogleLoginProxyActivity;
import com.pribevan.mars.GooglePlay.GooglePlayAPIProxyActivity;
import com.pribevan.mars.GooglePlay.GooglePlayService;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.SystemSettings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

import accountserver.AccountServer;

public class GoogleJobsTest extends SignInTestBase {
    private static final String PHOTO = "https://lh3.example.com/ann.png";
    private static int users;
    /**
     * JUnit makes a new instance for each test, so the first gets 117000001 and the next
     * 117000002.
     */
    private final String googleId = String.valueOf(117000000 + ++users); // the server keeps who is bound to whom

    @Before
    public void googleAccount() {
        GooglePlayStandIn.reset();
        // A live account with a photo. Other tests pass nulls to refuse the sign-in, or a negative
        // last value, as in anExpiredAccountIsSignedOut, to make it expired.
        GooglePlayStandIn.setAccount(googleId, "Ann Lee", "ann@example.com", Uri.parse(PHOTO), 3600_000);
        GooglePlayService.client = null; // no Play Games connection yet in this launch
    }

    @Test
    public void loginByGooglePlay() throws Exception {
        LoginMgr.Instance().LoginByGooglePlay();
        Activity proxy = signIn();
        // The sign-in success message comes first, and the game login follows in the next await.
        assertEquals("2@@@12@@@0###SUCCESS", await("2@@@"));
        await("1@@@1@@@");
        assertTrue(proxy.isFinishing());
        // The server binds the player to the Google id under _GO_, and the account getters return
        // the values set in googleAccount.
        assertEquals(googleId, server.player(LoginMgr.Instance().GetPlayerID()).binds.getString("_GO_"));
        assertEquals(googleId, GooglePlatform.GetGoogleAccountUID());
        assertEquals("Ann Lee", GooglePlatform.GetGoogleAccountDisplayName());
        assertEquals("ann@example.com", GooglePlatform.GetGoogleAccountEmail());
        assertEquals("com.google", GooglePlatform.GetGoogleAccountType());
        assertEquals(PHOTO, GooglePlatform.GetGoogleAccountPhotoUri());
    }

    @Test
    public void loginGooglePlaySignsTheAccountIn() {
        GooglePlatform.LoginGooglePlay();
        signIn();
        assertEquals("2@@@12@@@0###SUCCESS", await("2@@@"));
        // LoginGooglePlay signs the account in without a game login, and the signed-in account is
        // the one set above.
        assertEquals(googleId, GooglePlayStandIn.signedIn.getId());
        assertEquals(googleId, GooglePlatform.GetGoogleAccountUID());
    }

    @Test
    public void aCancelledSignInReportsTheCancel() {
        // Null values leave the sign-in screen without an account, which is reported as a cancel.
        GooglePlayStandIn.setAccount(null, null, null, null, 0);
        LoginMgr.Instance().LoginByGooglePlay();
        assertTrue(signIn().isFinishing());
        assertEquals("2@@@14@@@12501###SIGN_IN_CANCELLED", await("2@@@"));
        assertEquals("", LoginMgr.Instance().GetPlayerID());
    }

    @Test
    public void aSignInScreenLeftWithoutDataReportsTheCancel() {
        LoginMgr.Instance().LoginByGooglePlay();
        GoogleLoginProxyActivity proxy = start(GoogleLoginProxyActivity.class);
        // The screen answers RESULT_CANCELED with no data. This still finishes the proxy and gives
        // the same cancel message as a refused account.
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("2@@@14@@@12501###SIGN_IN_CANCELLED", await("2@@@"));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void aFailedSignInIsShownThenReported() {
        GooglePlayStandIn.signInFailure = 7; // network error
        LoginMgr.Instance().LoginByGooglePlay();
        signIn();
        // The failure is first shown in an alert. Only tapping its positive button sends the
        // failure message, which carries the code 7.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await("2@@@").startsWith("2@@@13@@@7###"));
        assertEquals("", LoginMgr.Instance().GetPlayerID());
    }

    @Test
    public void anExpiredAccountIsSignedOut() {
        GooglePlayStandIn.setAccount(googleId, "Ann Lee", "ann@example.com", null, -1000);
        LoginMgr.Instance().LoginByGooglePlay();
        assertTrue(signIn().isFinishing());
        // Lets the sign-out that follows the expired sign-in run before the checks.
        settle(300);
        assertNull(GooglePlayStandIn.signedIn);
        // No message with the 2@@@ prefix is sent at all: the expired account is signed out
        // without a report, and no player is logged in.
        assertFalse(unity.stream().anyMatch(m -> m.startsWith("2@@@")));
        assertEquals("", LoginMgr.Instance().GetPlayerID());
    }

    @Test
    public void bindAndUnbindGooglePlay() throws Exception {
        loginAsNewPlayer();
        String player = LoginMgr.Instance().GetPlayerID();
        LoginMgr.Instance().BindByGooglePlay();
        signIn();
        // The bind message holds the player id and ends in ###3.
        assertEquals("1@@@4@@@" + player + "###3", await("1@@@4@@@"));
        assertTrue(GooglePlatform.IsBindGoogle());
        assertEquals(googleId, server.player(player).binds.getString("_GO_"));
        LoginMgr.Instance().UnBindGooglePlay();
        // The unbind goes through the sign-in proxy again before its message arrives.
        signIn();
        assertEquals("1@@@21@@@" + player + "###3", await("1@@@21@@@"));
        assertFalse(GooglePlatform.IsBindGoogle());
        assertFalse(server.player(player).binds.has("_GO_"));
    }

    @Test
    public void signOutAndRevokeAccess() {
        GooglePlatform.LoginGooglePlay();
        signIn();
        assertNotNull(GooglePlayStandIn.signedIn);
        GooglePlatform.SignOut();
        // Sign-out needs no screen: the proxy finishes at once and the account is signed out.
        assertTrue(start(GoogleLoginProxyActivity.class).isFinishing());
        assertNull(GooglePlayStandIn.signedIn);
        GooglePlatform.RevokeAccess();
        start(GoogleLoginProxyActivity.class);
        // Revoking is reported as 2@@@15@@@ with nothing after it.
        assertEquals("2@@@15@@@", await("2@@@15"));
    }

    @Test
    public void playGamesAchievements() {
        GooglePlayStandIn.connectNeedsResolution = true; // the user's consent first
        GooglePlatform.InitGooglePlayApi();
        // The API proxy handles the consent and finishes, after which the resolution flag is
        // clear.
        assertTrue(start(GooglePlayAPIProxyActivity.class).isFinishing());
        assertFalse(GooglePlayStandIn.connectNeedsResolution);
        GooglePlatform.UnlockAchievement("CgkI_first_win", false);
        GooglePlatform.IncrementAchievements("CgkI_ten_games", 2);
        GooglePlatform.IncrementAchievements("CgkI_ten_games", 3);
        GooglePlatform.ShowArchievemet();
        assertEquals(1, (int) GooglePlayStandIn.unlocked.get("CgkI_first_win"));
        // Two increments of the same achievement add up: 2 plus 3 is recorded as 5.
        assertEquals(5, (int) GooglePlayStandIn.incremented.get("CgkI_ten_games"));
        // ShowArchievemet starts the achievements screen for a result, with request code 1000.
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
        assertEquals(1000, screen.requestCode);
    }

    @Test
    public void aRefusedPlayGamesConsentClosesItsScreenAndIsAskedAgainLater() {
        GooglePlayStandIn.setAccount(null, null, null, null, 0); // the user refuses the consent
        GooglePlayStandIn.connectNeedsResolution = true;
        GooglePlatform.InitGooglePlayApi();
        // The refused consent still finishes the proxy, so a later InitGooglePlayApi can start a
        // new one.
        assertTrue(start(GooglePlayAPIProxyActivity.class).isFinishing());
        GooglePlayStandIn.setAccount(googleId, "Ann Lee", "ann@example.com", null, 3600_000); // and gives it later
        GooglePlatform.InitGooglePlayApi();
        assertTrue(start(GooglePlayAPIProxyActivity.class).isFinishing());
        GooglePlatform.UnlockAchievement("CgkI_first_win", false);
        // With the consent now given, the connection works and the unlock is recorded.
        assertEquals(1, (int) GooglePlayStandIn.unlocked.get("CgkI_first_win"));
    }

    @Test
    public void theServersGoogleBindDataIsStoredForTheDeviceToo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's settings are readable
        Field settings = SystemSettings.class.getDeclaredField("instance"); // it looks at the storage once
        settings.setAccessible(true);
        // Clearing the cached instance makes its next use read the storage state set just above.
        // Without this, a settings object made earlier would be kept.
        settings.set(null, null);
        loginAsNewPlayer();
        AccountServer.Player player = server.player(LoginMgr.Instance().GetPlayerID());
        player.binds.put("_GO_", googleId); // bound to Google on another device
        // The _GO_ profile holds the id, name and photo that the Sys getters return below.
        player.profiles.put("_GO_", new JSONObject().put("uid", googleId).put("displayName", "Ann Lee").put("photoURL", PHOTO));
        // A fresh login by hashed account id brings the server's binds and profiles down to the
        // device.
        LoginMgr.Instance().LoginByHashAccountId();
        await("1@@@1@@@");
        assertEquals(googleId, GooglePlatform.GetSysGoogleAccountUID());
        assertEquals("Ann Lee", GooglePlatform.GetSysGoogleAccountDisplayName());
        assertEquals(PHOTO, GooglePlatform.GetSysGoogleAccountPhotoUri());
    }

    /** The game's sign-in screen of Google: its result comes back to the proxy as the screen would give it. */
    private GoogleLoginProxyActivity signIn() {
        GoogleLoginProxyActivity proxy = start(GoogleLoginProxyActivity.class);
        // The intent the proxy started for a result. Handing it back with RESULT_OK and an empty
        // intent completes the sign-in the way the screen would.
        ShadowActivity.IntentForResult screen = shadowOf(proxy).getNextStartedActivityForResult();
        shadowOf(proxy).receiveResult(screen.intent, Activity.RESULT_OK, new android.content.Intent());
        return proxy;
    }
}
