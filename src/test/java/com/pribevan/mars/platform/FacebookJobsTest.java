/*
 * Robolectric tests that drive the Facebook paths of FacebookPlatform and LoginMgr: login and
 * logout, bind and unbind, permission requests, sharing, friend lists, game requests and app
 * events. Each test calls a platform method, then opens the activity that the call needs with
 * start, and reads the outcome from the messages given to the game through await, matched by their
 * @@@-separated prefixes. FacebookStandIn is reset before each test and given a fresh account id.
 * Its recorded posts, game requests and events are checked alongside the server's binds. Several
 * tests end with loginAsNewPlayer to show that a failed Facebook step did not leave the network
 * blocked.
 */
package com.pribevan.mars.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.FacebookStandIn;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.facebook.FacebookGameRequestActivity;
import com.pribevan.mars.facebook.FacebookLoginActivity;
import com.pribevan.mars.facebook.FacebookRequestData;
import com.pribevan.mars.facebook.FacebookSharePhotoActivity;
import com.pribevan.mars.facebook.FacebookSharerActivity;
import com.pribevan.mars.facebook.RequestExtendedPermissionActivity;
import com.pribevan.mars.unity.UnityPlugin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class FacebookJobsTest extends SignInTestBase {
    /**
     * Shared by every instance: JUnit builds a new instance for each test, so the pre-increment
     * below gives each test its own number.
     */
    private static int users;
    /**
     * Worked example: the first instance gets 100200301 and the next gets 100200302, so no test
     * meets a bind an earlier test left on the server.
     */
    private final String fbId = String.valueOf(100200300 + ++users); // the server keeps who is bound to whom

    @Before
    public void facebookUser() {
        // Cleared first so that accounts, posts, friends, game requests and events from an earlier
        // test cannot leak in before this test's account is set.
        FacebookStandIn.reset();
        FacebookStandIn.setAccount(fbId, "Ann Lee");
    }

    @Test
    public void loginByFacebook() throws Exception {
        String player = facebookLogin();
        // The server ties the player to this Facebook user by keeping fbId under the _FB_ key of
        // its binds.
        assertEquals(fbId, server.player(player).binds.getString("_FB_"));
        assertTrue(FacebookPlatform.IsBindFacebook());
    }

    @Test
    public void theSameFacebookUserLogsInToTheSamePlayerAfterALogOut() throws Exception {
        String player = facebookLogin();
        // After LogOut the Facebook sign-in is gone, so the next login has to pass through the
        // login screen again.
        FacebookPlatform.LogOut();
        LoginMgr.Instance().LoginByPribevanFacebook(true);
        start(FacebookLoginActivity.class); // logged out: Facebook asks again
        await("1@@@1@@@");
        // The same fbId maps back to the player bound in facebookLogin, so no new player is made.
        assertEquals(player, LoginMgr.Instance().GetPlayerID());
    }

    @Test
    public void identityGettersGiveTheSignedInUser() throws Exception {
        facebookLogin();
        // All three id getters agree with the account right after login, and the photo URI is
        // built from the id with a 960 by 960 size.
        assertEquals(fbId, FacebookPlatform.GetGameFBUserID());
        assertEquals(fbId, FacebookPlatform.GetBindFacebookUID());
        assertEquals(fbId, FacebookPlatform.GetFacebookUID());
        assertEquals("Ann Lee", FacebookPlatform.GetFacebookDisplayName());
        assertEquals("https://graph.facebook.com/" + fbId + "/picture?width=960&height=960",
                FacebookPlatform.GetFacebookPhotoUri());
    }

    @Test
    public void aCancelledSignInReportsTheCancelAndLogsNobodyIn() {
        // With no account set, the login screen ends without a user, which the test treats as the
        // cancel.
        FacebookStandIn.setAccount(null, null);
        // Emptied so that the null check below sees only requests sent during this test.
        server.clearReceived();
        LoginMgr.Instance().LoginByFacebook();
        Activity login = start(FacebookLoginActivity.class);
        assertEquals("4@@@2@@@Login", await("4@@@"));
        assertTrue(login.isFinishing());
        // No request of kind 72 reached the server and the player id stays empty, so the cancel
        // never got past Facebook.
        assertNull(server.lastRequest(72));
        assertEquals("", LoginMgr.Instance().GetPlayerID());
    }

    @Test
    public void aLoginWithoutPermissionsFinishesAndLeavesTheNetworkFree() throws Exception {
        // The cast passes a null permission array.
        LoginMgr.Instance().LoginByFacebook((String[]) null);
        // The login screen finishes at once when it has no permissions to ask for.
        assertTrue(start(FacebookLoginActivity.class).isFinishing());
        loginAsNewPlayer(); // its request would wait behind a login poll that never ends
    }

    @Test
    public void aLoginWhoseProfileNeverLoadsFailsAndLeavesTheNetworkFree() throws Exception {
        FacebookStandIn.setProfileLoads(false); // Graph can't be reached
        LoginMgr.Instance().LoginByFacebook();
        start(FacebookLoginActivity.class);
        // Moves the main looper's clock 30 seconds ahead, so a delayed wait for the profile that
        // was posted on the main thread runs out and reports the failure below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("4@@@3@@@Login###Profile not loaded", await("4@@@"));
        loginAsNewPlayer(); // its request would wait behind a login poll that never ends
    }

    @Test
    public void aPermissionErrorDuringALoginEndsTheLogin() {
        FacebookStandIn.setLoginError("network error");
        // Built by hand the way a login opens the permission screen: type 1, a single permission
        // and isLogin true, so the error is handled as part of a login.
        Intent ask = new Intent(activity, RequestExtendedPermissionActivity.class).putExtra("type", 1)
                .putExtra("permission", new String[] {"public_profile"}).putExtra("isLogin", true);
        Robolectric.buildActivity(RequestExtendedPermissionActivity.class, ask).setup();
        // A permission error inside a login gives two messages: first the permission failure with
        // its error text, then the login failure for the game.
        assertEquals("4@@@3@@@Request_Pemissions###network error", await("4@@@"));
        assertEquals("1@@@2@@@31", await("1@@@2@@@"));
    }

    @Test
    public void aRefusedPermissionEndsTheFriendListRequest() throws Exception {
        // With no account, the friend permission is refused and the permission screen finishes
        // without granting it.
        FacebookStandIn.setAccount(null, null);
        FacebookPlatform.RequestFriendList();
        assertTrue(start(RequestExtendedPermissionActivity.class).isFinishing());
        assertEquals("4@@@2@@@Request_Pemissions", await("4@@@"));
        loginAsNewPlayer(); // not stuck behind the request's wait for the permission
        // No FriendList success message was sent, so the refusal ended the request instead of
        // going on to fetch friends.
        assertFalse(unity.stream().anyMatch(m -> m.startsWith("4@@@1@@@FriendList")));
    }

    @Test
    public void bindAndUnbindFacebook() throws Exception {
        loginAsNewPlayer();
        String player = LoginMgr.Instance().GetPlayerID();
        LoginMgr.Instance().BindByFacebook();
        start(FacebookLoginActivity.class);
        // The bind message carries the guest's player id and ends in ###1.
        assertEquals("1@@@4@@@" + player + "###1", await("1@@@4@@@"));
        assertTrue(FacebookPlatform.IsBindFacebook());
        assertEquals(fbId, server.player(player).binds.getString("_FB_"));
        LoginMgr.Instance().UnBindFacebook(); // still signed in to Facebook: no sign-in screen
        // The unbind reply removes _FB_ from the server's binds, and IsBindFacebook turns false.
        assertEquals("1@@@21@@@" + player + "###1", await("1@@@21@@@"));
        assertFalse(FacebookPlatform.IsBindFacebook());
        assertFalse(server.player(player).binds.has("_FB_"));
    }

    @Test
    public void aPermissionStepAfterABindReportsNoBind() throws Exception {
        loginAsNewPlayer();
        LoginMgr.Instance().BindByFacebook();
        start(FacebookLoginActivity.class);
        await("1@@@4@@@");
        // Right after the bind, asking for friends passes through the permission screen again.
        FacebookPlatform.RequestFriendList();
        start(RequestExtendedPermissionActivity.class);
        await("4@@@1@@@FriendList###0");
        // Exactly one bind message: the permission step after a bind must not report the bind a
        // second time.
        assertEquals(1, unity.stream().filter(m -> m.startsWith("1@@@4@@@")).count());
    }

    @Test
    public void shareLink() {
        // Without this installed package, ShareLink opens the store page instead, as the next test
        // shows.
        installFacebookApp();
        FacebookPlatform.ShareLink("https://example.com/event");
        Activity share = start(FacebookSharerActivity.class);
        String message = await("4@@@");
        Bundle post = FacebookStandIn.posts().get(0);
        // The success message ends with the post id that FacebookStandIn recorded for its first
        // post.
        assertEquals("4@@@1@@@Sharer###" + post.getString("postId"), message);
        assertEquals("https://example.com/event", post.getString("contentUrl"));
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareWithoutTheFacebookAppOpensItsStorePage() {
        FacebookPlatform.ShareLink("https://example.com/event");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.facebook.katana", store.getDataString());
        assertTrue(FacebookStandIn.posts().isEmpty());
    }

    @Test
    public void sharePhoto() {
        installFacebookApp();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Compresses an 8 by 8 bitmap so that SharePhoto receives real PNG bytes.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        FacebookPlatform.SharePhoto(png.toByteArray());
        Activity share = start(FacebookSharePhotoActivity.class);
        String message = await("4@@@");
        Bundle post = FacebookStandIn.posts().get(0);
        assertEquals("4@@@1@@@SharePhoto###" + post.getString("postId"), message);
        // The posted content holds exactly one photo, made from the bytes above.
        assertEquals(1, post.getParcelableArrayList("photos").size());
        assertTrue(share.isFinishing());
    }

    @Test
    public void friendListAsksForTheMissingPermissionFirst() {
        // Two friends are added in this order, and GetFriendList returns them in the same order
        // below.
        FacebookStandIn.addFriend("555", "Bob");
        FacebookStandIn.addFriend("556", "Cid");
        FacebookPlatform.RequestFriendList();
        start(RequestExtendedPermissionActivity.class);
        // Without the friend permission, the permission screen runs first. Its grant message
        // carries fbId, and only then does the FriendList message follow, ending in ###0.
        assertEquals("4@@@1@@@Request_Pemissions###" + fbId, await("4@@@"));
        assertEquals("4@@@1@@@FriendList###0", await("4@@@"));
        assertEquals(Arrays.asList("555", "556"), Arrays.asList(FacebookPlatform.GetFriendList()));
        assertEquals("Cid", FacebookPlatform.GetFriendName("556"));
    }

    @Test
    public void gameRequestGoesToTheFriends() {
        FacebookStandIn.addFriend("555", "Bob");
        // With false as the last argument, the request that is sent carries the APP_NON_USERS
        // filter and goes to the one friend added.
        FacebookPlatform.SendGameRequest("Join", "Come and play", false);
        start(RequestExtendedPermissionActivity.class); // not signed in to Facebook yet
        start(FacebookGameRequestActivity.class);
        // A longer prefix is awaited so that a permission message, which also starts with
        // 4@@@1@@@, is not taken instead.
        assertEquals("4@@@1@@@Send_Game_Request", await("4@@@1@@@Send"));
        Bundle sent = FacebookStandIn.sentGameRequests().get(0);
        assertEquals("Come and play", sent.getString("message"));
        assertEquals("APP_NON_USERS", sent.getString("filters"));
        assertEquals(Arrays.asList("555"), sent.getStringArrayList("to"));
    }

    @Test
    public void gameRequestsAreReadAndDeleted() {
        FacebookStandIn.addGameRequest("9001", "555", "Bob", "Help me");
        FacebookStandIn.addGameRequest("9002", "556", "Cid", "A gift");
        FacebookPlatform.GetGameRequestList();
        start(RequestExtendedPermissionActivity.class);
        // The text after the prefix is the raw request data given to the game, and it contains the
        // second request id in quotes.
        String raw = await("4@@@1@@@Send_Request_Data###").substring("4@@@1@@@Send_Request_Data###".length());
        List<FacebookRequestData> list = FacebookPlatform.Instance().GetFacebookRequestDataList();
        assertEquals(2, list.size());
        assertTrue(raw.contains("\"9002\""));
        // The parsed list keeps FacebookStandIn's order, and each entry's toId is the signed-in
        // user.
        assertEquals("9001", list.get(0).requestId);
        assertEquals("Bob", list.get(0).fromName);
        assertEquals(fbId, list.get(0).toId);
        FacebookPlatform.DeleteGameRequest("9001");
        assertEquals("4@@@1@@@Delete_Request", await("4@@@1@@@Delete"));
        // Deleting 9001 leaves only 9002 among FacebookStandIn's game requests.
        assertEquals(Arrays.asList("9002"), FacebookStandIn.gameRequestIds());
    }

    @Test
    public void appEventsAreLogged() {
        new UnityPlugin(activity, null); // the game's start activates the app
        FacebookPlatform.InitAppEventLogger();
        // The value string 2.5 becomes _valueToSum as a double, and the JSON parameters become
        // bundle entries, with level as the int 3.
        FacebookPlatform.LogEvent("fb_mobile_level_achieved", "2.5", "{\"level\":3}");
        // An empty value and empty parameters still log the event under its name, third after
        // activate-app and the level event.
        FacebookPlatform.LogEvent("tutorial_done", "", "");
        List<Bundle> events = FacebookStandIn.events();
        assertEquals("fb_mobile_activate_app", events.get(0).getString("_eventName"));
        assertEquals(2.5, events.get(1).getDouble("_valueToSum"), 0);
        assertEquals(3, events.get(1).getInt("level"));
        assertEquals("tutorial_done", events.get(2).getString("_eventName"));
    }

    /** Logs in by Facebook; returns the player. */
    private String facebookLogin() {
        LoginMgr.Instance().LoginByFacebook();
        Activity login = start(FacebookLoginActivity.class);
        // The Facebook login message with the user's id arrives before the game's own login
        // message, which the next await takes.
        assertEquals("4@@@1@@@Login###" + fbId, await("4@@@"));
        await("1@@@1@@@");
        assertTrue(login.isFinishing());
        return LoginMgr.Instance().GetPlayerID();
    }

    /**
     * Registers the Facebook app's package in Robolectric's package manager, with applicationInfo
     * carrying the same name, so share calls find the app installed.
     */
    private void installFacebookApp() {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.facebook.katana";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        shadowOf(activity.getPackageManager()).installPackage(app);
    }
}
