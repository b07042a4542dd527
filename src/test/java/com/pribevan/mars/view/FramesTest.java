/*
 * Drives the account frames end to end under Robolectric, using the activity, server, await, idle
 * and settle provided by MarsTestBase. Each test opens a panel through MarsPlatform, LoginMgr or
 * FrameManager, then waits with awaitFrame until the expected frame class is current and the
 * FrameManager dialog is showing. It then reads or taps views found by resource-id name, and
 * checks them against the in-memory AccountServer and the messages that await returns. Server
 * values reach the client only through settings(), which edits server.setting and asks the client
 * to fetch it again. A test that changes server.platform or server.fanpages must therefore fetch
 * settings for the change to show.
 */
package com.pribevan.mars.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribevan.mars.CodeRegistry;
import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.MarsPreferences;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.plugin.PluginBase;
import com.pribevan.mars.core.view.FrameBase;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.view.frame.WebFrame;
import com.pribevan.mars.view.frame.account.AccountBindingFrame;
import com.pribevan.mars.view.frame.account.AccountInfoFrame;
import com.pribevan.mars.view.frame.account.AccountLoginFrame;
import com.pribevan.mars.view.frame.account.AccountManagementFrame;
import com.pribevan.mars.view.frame.account.ChangePasswordFrame;
import com.pribevan.mars.view.frame.account.FanPageFrame;
import com.pribevan.mars.view.frame.account.LoginMainFrame;
import com.pribevan.mars.view.frame.account.PhoneVerifyFrame;
import com.pribevan.mars.view.frame.account.ReadmeFrameView;
import com.pribevan.mars.view.frame.account.UserCenterFrameView;
import com.pribevan.mars.view.frame.account.WebViewFrame;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import accountserver.AccountServer;

/** The account screens (frames) as the game opens them, and the taps on them. */
public class FramesTest extends MarsTestBase {

    /** Rules not asked. */
    @Before
    public void freshScreens() throws Exception {
        // Both TermsOfServices and PrivacyPolicy are 0 at the start of each test; only the
        // agreement tests set them to 1, which brings up the ReadmeFrameView step.
        settings(0, 0);
        // The screenshot in the new-account test writes to external storage, so both storage
        // permissions are granted up front.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // J1
    @Test
    public void loginMenuListsTheServersPlatformsAndLogsInByOneClick() throws Exception {
        server.platform.remove("2"); // no Google Play: the quick login is the one-click login
        // The client learns the platform list only from a settings fetch, so the list is fetched
        // while key 2 is missing and then restored on the server; the client keeps the reduced
        // list.
        settings(0, 0);
        server.platform.put("2", "GooglePlay");
        LoginMgr.Instance().ClearMarsInfoForLogin();
        MarsPlatform.OpenLoginAccountPanel();
        awaitFrame(LoginMainFrame.class);
        assertEquals(s("main_title"), text("textTitleBar"));
        assertEquals(s("main_quick_login"), text("textQuickLogin"));
        // Rows for keys 1 and 3 of server.platform; key 2 was absent when the settings were
        // fetched.
        assertEquals(Arrays.asList(s("menu_platform_facebook"), s("menu_platform_telephone")), items());
        // Switching account and coming back by the title-bar back button returns to the main
        // frame.
        tap("btnSwitchAccount");
        awaitFrame(AccountLoginFrame.class);
        tap("btnTitleBarBack");
        awaitFrame(LoginMainFrame.class);
        tap("btnQuickLogin");
        awaitFrame(AccountInfoFrame.class);
        // The quick login made a guest account keyed by this device id, and the info frame shows
        // its player id.
        AccountServer.Player player = server.playerOfDevice(LoginMgr.Instance().GetDeviceID());
        assertEquals(player.playerId, text("textAccountValue"));
    }

    // J2
    @Test
    public void newAccountInfoShowsIdAndPasswordSavesTheScreenAndStartsTheGame() throws Exception {
        LoginMgr.Instance().ClearMarsInfoForLogin();
        MarsPlatform.OpenLoginAccountPanel();
        awaitFrame(LoginMainFrame.class);
        tapItem(s("main_quick_login"));
        awaitFrame(AccountInfoFrame.class);
        AccountServer.Player player = server.player(LoginMgr.Instance().GetPlayerID());
        assertEquals(player.playerId, text("textAccountValue"));
        assertEquals(player.password, text("textPwdValue"));
        tap("btnScreenshot");
        // The picture goes to a folder named after the application under the public Pictures
        // directory; exactly one file there means one save for the tap.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                UjTools.GetApplicationName(activity));
        assertEquals(1, folder.listFiles().length);
        // Once the picture is saved, the button is disabled.
        assertFalse(view("btnScreenshot").isEnabled());
        tap("btnStartGame");
        // The message after the prefix holds the access token, the session and the pass key joined
        // by ###: tokens T, S and K give 1@@@1@@@T###S###K.
        assertEquals("1@@@1@@@" + LoginMgr.Instance().GetAccessToken() + "###" + player.session + "###"
                + LoginMgr.Instance().GetPassKey(), await("1@@@1@@@"));
        await("1@@@14@@@");
        // Starting the game also closes the frame dialog.
        assertFalse(frames().getDialog().isShowing());
    }

    // J3
    @Test
    public void passwordLoginRefusesBadInputAndLogsIn() throws Exception {
        AccountServer.Player player = server.createPlayer("pass1234");
        LoginMgr.Instance().ClearMarsInfoForLogin();
        MarsPlatform.OpenLoginPasswordPanel();
        awaitFrame(AccountLoginFrame.class);
        // With both fields empty, the account check refuses first.
        tap("btnSend");
        assertEquals(s("MailAPI_WrongAccountFormat"), ShadowToast.getTextOfLatestToast());
        type("ipAccount", player.playerId);
        // A four-character password with a valid id gives the password-format toast, whereas
        // pass1234 below is accepted.
        type("ipPwd", "pass");
        tap("btnSend");
        assertEquals(s("PasswordFormatError"), ShadowToast.getTextOfLatestToast());
        type("ipPwd", "pass1234");
        tap("btnSend");
        await("1@@@1@@@");
        await("1@@@14@@@");
        // The client's ids must equal those the server stored on this player object at login.
        assertEquals(player.playerId, LoginMgr.Instance().GetPlayerID());
        assertEquals(player.session, LoginMgr.Instance().GetLoginSession());
    }

    // J4 (and the info frame showing the new password)
    @Test
    public void changePasswordRefusesAMismatchAndChangesIt() throws Exception {
        LoginMgr.Instance().ClearMarsInfoForLogin();
        loginAsNewPlayer();
        AccountServer.Player player = server.player(LoginMgr.Instance().GetPlayerID());
        // Kept to show that the mismatched attempt leaves the server's password untouched.
        String old = player.password;
        MarsPlatform.OpenModifyPasswordPanel();
        awaitFrame(ChangePasswordFrame.class);
        assertEquals(player.playerId, text("textAccountValue"));
        type("ipNewPwd", "newPass1");
        type("ipNewPwdConfirm", "newPass2");
        tap("btnSend");
        assertEquals(s("PasswordConfirmError"), ShadowToast.getTextOfLatestToast());
        assertEquals(old, player.password);
        type("ipNewPwdConfirm", "newPass1");
        tap("btnSend");
        // The change message reports 0, then the new password after ###.
        assertEquals("1@@@5@@@0###newPass1", await("1@@@5@@@"));
        // player is the server's live object, so the change shows without a new lookup.
        assertEquals("newPass1", player.password);
        awaitFrame(AccountInfoFrame.class);
        assertEquals("newPass1", text("textPwdValue"));
    }

    // J5 (and J7: the management frame lists the server's items and opens them)
    @Test
    public void userCenterListsTheServersMenuAndOpensEachItem() throws Exception {
        loginAsNewPlayer();
        MarsPlatform.OpenUserCenterPanel();
        awaitFrame(UserCenterFrameView.class);
        // The client orders these rows itself, because the order is not the key order of
        // server.menu.
        assertEquals(Arrays.asList(s("title_bind_account"), s("title_acc_profile"), s("menu_news"), s("title_fan_page"),
                s("menu_report"), s("menu_faq"), s("main_changeaccount")), items());
        tapItem(s("title_bind_account"));
        awaitFrame(AccountBindingFrame.class);
        tap("btnTitleBarBack");
        awaitFrame(UserCenterFrameView.class);
        tapItem(s("title_acc_profile"));
        awaitFrame(AccountManagementFrame.class);
        // The management rows come from server.management, keys 1 and 2.
        assertEquals(Arrays.asList(s("title_change_pwd"), s("title_phone_vertify")), items());
        tapItem(s("title_change_pwd"));
        awaitFrame(ChangePasswordFrame.class);
        // Back from the password frame returns to the management list, so the next row can be
        // tapped there.
        tap("btnTitleBarBack");
        tapItem(s("title_phone_vertify"));
        awaitFrame(PhoneVerifyFrame.class);
        tap("btnTitleBarBack");
        // The second back goes from management to the user center.
        tap("btnTitleBarBack");
        awaitFrame(UserCenterFrameView.class);
        tapItem(s("menu_news"));
        // The server's settings reply prefixes each setting value that starts with / with baseUrl,
        // so the test server serves the page.
        assertEquals(server.baseUrl() + "/page/news", shownUrl());
        tap("btnTitleBarBack");
        tapItem(s("title_fan_page"));
        // The fan-page row opens the Facebook entry of server.fanpages, not the FanPageURL
        // setting.
        assertEquals(server.baseUrl() + "/page/fanpage_facebook", shownUrl());
        tap("btnTitleBarBack");
        tapItem(s("menu_faq"));
        assertEquals(server.baseUrl() + "/page/faq", shownUrl());
        tap("btnTitleBarBack");
        tapItem(s("menu_report")); // asks the server for the report page; the menu stays usable meanwhile
        tapItem(s("main_changeaccount"));
        awaitFrame(LoginMainFrame.class);
        // Opened from the user center, the main frame takes the change-account title and shows a
        // back button.
        assertEquals(s("main_changeaccount"), text("textTitleBar"));
        assertEquals(View.VISIBLE, view("btnTitleBarBack").getVisibility());
        // The answer to the report request arrives after the account change and opens a WebFrame
        // on the server's webbilling page. Its token differs each time, so only the prefix is
        // checked.
        awaitFrame(WebFrame.class);
        assertTrue(shownUrl().startsWith(server.baseUrl() + "/page/webbilling?token="));
    }

    // J6: the user-rule step of a first login
    @Test
    public void agreementOfAFirstLoginEnablesAgreeAfterTheCountdownOrScrollAndContinuesTheLogin() throws Exception {
        LoginMgr.Instance().ClearMarsInfoForLogin();
        // With both agreements required, the one-click login stops at the user-rule page.
        settings(1, 1);
        LoginMgr.Instance().LoginByOneClickV2();
        await("1@@@19@@@");
        awaitFrame(ReadmeFrameView.class);
        assertEquals(s("readmetitle_agreement"), text("textTitleBar"));
        // Agree stays disabled until the page has loaded and then either the countdown has run out
        // or the page is scrolled.
        assertFalse(view("readme_ask_agree").isEnabled());
        pageFinished();
        // With the default AgreementCountDown of 5, the label reads (5s).
        assertEquals("(" + server.setting.getInt("AgreementCountDown") + "s)", text("text_countdown"));
        // Advancing the main looper by the whole countdown enables Agree and hides the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(server.setting.getInt("AgreementCountDown")));
        assertTrue(view("readme_ask_agree").isEnabled());
        assertEquals(View.INVISIBLE, view("text_countdown").getVisibility());
        tap("readme_ask_agree");
        // Agreeing moves the same frame on to the privacy page, where Agree is disabled again.
        assertEquals(s("readmetitle_privacy"), text("textTitleBar"));
        assertFalse(view("readme_ask_agree").isEnabled());
        pageFinished();
        view("webview").scrollTo(0, 100); // the reader reaches the bottom of the page
        // The scroll alone enables Agree, without waiting for the countdown.
        assertTrue(view("readme_ask_agree").isEnabled());
        assertEquals(View.INVISIBLE, view("text_countdown").getVisibility());
        tap("readme_ask_agree");
        await("1@@@14@@@");
        awaitFrame(AccountInfoFrame.class);
        // Only after both agreements does the guest account appear.
        assertEquals(server.playerOfDevice(LoginMgr.Instance().GetDeviceID()).playerId, text("textAccountValue"));
        tap("btnStartGame");
        await("1@@@1@@@");
    }

    // J6: decline
    @Test
    public void decliningTheAgreementClosesAndLogsNobodyIn() throws Exception {
        LoginMgr.Instance().ClearMarsInfoForLogin();
        // Only the terms step is on here.
        settings(1, 0);
        LoginMgr.Instance().LoginByOneClickV2();
        await("1@@@19@@@");
        awaitFrame(ReadmeFrameView.class);
        // Cleared after the frame is up, so the emptiness check below covers only what the decline
        // sends.
        server.clearReceived();
        tap("readme_ask_decline");
        await("1@@@14@@@");
        // Gives any late request time to reach the server before the check.
        settle(300);
        assertTrue(server.received().isEmpty());
        assertFalse(LoginMgr.Instance().HasInfoForLogin());
        // Read with default 1, so the assertion passes only if 0 was stored; a missing key would
        // give 1.
        assertEquals(0L, (long) MarsPreferences.getInstance().getLong("UserRuleUpdateTime", 1L));
    }

    // J8
    @Test
    public void bindingFrameListsThePlatformsWithTheirLinkState() throws Exception {
        loginAsNewPlayer();
        MarsPlatform.OpenPlatformBindingPanel();
        awaitFrame(AccountBindingFrame.class);
        // All three platforms are listed because @Before left key 2 in server.platform.
        assertEquals(Arrays.asList(s("menu_platform_facebook"), s("menu_platform_google"), s("menu_platform_telephone")),
                items());
        assertEquals(s("text_guest"), text("textUserName"));
        // A new player has no binds, so Facebook shows the unlinked state.
        assertEquals(s("menu_bind_unlinked"), state(s("menu_platform_facebook")));
    }

    // J9
    @Test
    public void phoneVerifyFrameOpensWithTheAreaCodes() throws Exception {
        loginAsNewPlayer();
        MarsPlatform.OpenTelephoneVertifyPanel();
        awaitFrame(PhoneVerifyFrame.class);
        Spinner areas = (Spinner) view("spinner_Areacode");
        assertEquals(3, areas.getAdapter().getCount());
        assertEquals("+886(Taiwan)", areas.getAdapter().getItem(0));
    }

    // J10
    @Test
    public void webPagesShowInTheirLayouts() throws Exception {
        MarsPlatform.OpenURL("https://example.com/a", true, "Title A");
        awaitFrame(WebViewFrame.class);
        assertEquals("https://example.com/a", shownUrl());
        assertEquals("Title A", text("textTitleBar"));
        MarsPlatform.OpenURLwithFullScreen("https://example.com/b", false, "");
        assertEquals("https://example.com/b", shownUrl());
        // The full-screen layout shows imageButton, which is tapped at the end to close.
        assertEquals(View.VISIBLE, view("imageButton").getVisibility());
        MarsPlatform.OpenPrivacyPanel();
        // Both panels load the URL that the Mars settings hold for the SDK language.
        assertEquals(UjTools.GetMarsSettingWithSDKLanguage("PrivacyPolicy"), shownUrl());
        MarsPlatform.OpenReadmePanel();
        assertEquals(UjTools.GetMarsSettingWithSDKLanguage("UserRule"), shownUrl());
        tap("imageButton");
        await("1@@@14@@@");
    }

    // J11
    @Test
    public void fanPageFrameListsTheFanPagesAndOpensOne() throws Exception {
        loginAsNewPlayer();
        // As in the login-menu test, NaverCafe exists on the server only during the settings
        // fetch, so the client keeps it after it is removed.
        server.fanpages.put("NaverCafe", "/page/fanpage_navercafe");
        settings(0, 0);
        server.fanpages.remove("NaverCafe");
        MarsPlatform.OpenFanPagePanel();
        awaitFrame(FanPageFrame.class);
        // NaverCafe comes before Facebook even though it was added later.
        assertEquals(Arrays.asList(s("menu_fanpage_navercafe"), s("menu_fanpage_facebook")), items());
        tapItem(s("menu_fanpage_navercafe"));
        assertEquals(server.baseUrl() + "/page/fanpage_navercafe", shownUrl());
    }

    @Test
    public void aFanPageOfTypeOneOpensItsPage() throws Exception {
        loginAsNewPlayer();
        // Registers the URL for fan-page type 1 in the client's own table, not on the server.
        CodeRegistry.getFanPageUrls().put(1, "https://example.com/fanpage_one");
        MarsPlatform.OpenFanPagePanel();
        awaitFrame(FanPageFrame.class);
        tapItem(""); // type 1 has no title of its own
        assertEquals("https://example.com/fanpage_one", shownUrl());
    }

    @Test
    public void aWebFrameOnScreenIsNotClosed() throws Exception {
        MarsPlatform.OpenReadmePanel(true, true, "", "");
        awaitFrame(ReadmeFrameView.class);
        // While the readme frame is on screen, its web view is not marked as closed.
        assertFalse(((ReadmeFrameView) frames().getCurrentFrame()).webViewClosed);
    }

    // J12
    @Test
    public void framesCloseGoBackAndRefreshOnRotation() throws Exception {
        loginAsNewPlayer();
        MarsPlatform.OpenUserCenterPanel();
        awaitFrame(UserCenterFrameView.class);
        tapItem(s("title_acc_profile"));
        awaitFrame(AccountManagementFrame.class);
        FrameBase shown = frames().getCurrentFrame();
        // A rotation rebuilds the current frame, so afterwards a new instance of the same class is
        // current.
        rotate();
        awaitFrame(AccountManagementFrame.class);
        assertNotEquals(shown, frames().getCurrentFrame());
        // The back key sent to the dialog returns to the user center in the same way as the
        // title-bar back button.
        frames().getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitFrame(UserCenterFrameView.class);
        tap("btnTitleBarClose");
        await("1@@@14@@@");
        assertFalse(frames().getDialog().isShowing());
        MarsPlatform.OpenUserCenterPanel();
        awaitFrame(UserCenterFrameView.class);
        // Each closing call is checked from an open user center.
        MarsPlatform.Instance().UnityFC_OpenMainFrame2();
        await("1@@@14@@@");
        MarsPlatform.OpenUserCenterPanel();
        awaitFrame(UserCenterFrameView.class);
        PribevanPlatform.CloseAllPanell();
        await("1@@@14@@@");
        assertFalse(frames().getDialog().isShowing());
    }

    @Test
    public void backGoesThroughAFrameKeptOverARotationAndOneMadeAnew() throws Exception {
        loginAsNewPlayer();
        // The waits show that 111 opens the user center and 121 opens the management frame.
        frames().openFrame(111);
        awaitFrame(UserCenterFrameView.class);
        frames().openFrame(121);
        awaitFrame(AccountManagementFrame.class);
        FrameBase kept = frames().getCurrentFrame();
        frames().openFrame(111);
        awaitFrame(UserCenterFrameView.class);
        rotate();
        awaitFrame(UserCenterFrameView.class);
        // The management frame kept on the back stack still has its view after the rotation.
        assertNotNull(kept.getRootView());
        frames().popBackFrame();
        awaitFrame(AccountManagementFrame.class);
        frames().popBackFrame();
        awaitFrame(UserCenterFrameView.class);
        // After two pops the first user center is current and no back frame is left.
        assertFalse(frames().hasBackFrames());
    }

    @Test
    public void unityOpensTheMainFrameAndTheWebFrame() throws Exception {
        MarsPlatform.UnityFC_OpenMainFrame();
        awaitFrame(LoginMainFrame.class);
        MarsPlatform.UnityFC_OpenWebFrame();
        awaitFrame(WebFrame.class);
    }

    // ------------------------------------------------------------------------------------------ helpers

    private void settings(int termsOfServices, int privacyPolicy) throws Exception {
        // Writes both flags into the server's setting object and makes the client fetch settings
        // again; the wait ensures the reply is handled before the test continues.
        server.setting.put("TermsOfServices", termsOfServices).put("PrivacyPolicy", privacyPolicy);
        PluginBase.Instance().RequestSettings();
        await("1@@@22@@@");
    }

    private static FrameManager frames() {
        return FrameManager.getInstance();
    }

    private static String s(String name) {
        return UjTools.GetStringResource(name);
    }

    private void awaitFrame(Class<? extends FrameBase> frame) {
        // Up to 750 rounds of idling and settling; the round returns only when the class matches
        // and the dialog is showing, since either alone is not enough.
        for (int i = 0; i < 750; i++) {
            idle();
            if (frame.isInstance(frames().getCurrentFrame()) && frames().getDialog().isShowing()) return;
            settle(20);
        }
        // Reports the frame that was current when the rounds ran out.
        fail("no " + frame.getSimpleName() + " but " + frames().getCurrentFrame());
    }

    private View view(String id) {
        // Ids are resolved by name at run time; getIdentifier gives 0 for an unknown name, so a
        // misspelt id matches no view.
        return frames().getDialog().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void tap(String id) {
        view(id).performClick();
        // Lets work posted by the click run before the test inspects the result.
        idle();
    }

    /** The titles of the rows of the frame's menu list. */
    private List<String> items() {
        RecyclerView list = (RecyclerView) view("list_menu");
        List<String> titles = new ArrayList<>();
        // Only rows laid out as children are read, so rows scrolled out of the list are missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(
                    activity.getResources().getIdentifier("textItemTitle", "id", activity.getPackageName()))).getText().toString());
        }
        return titles;
    }

    private String state(String title) {
        RecyclerView list = (RecyclerView) view("list_menu");
        // The index from items() is the child index, because both walk the same children.
        return ((TextView) list.getChildAt(items().indexOf(title)).findViewById(
                activity.getResources().getIdentifier("textItemState", "id", activity.getPackageName()))).getText().toString();
    }

    private void tapItem(String title) {
        RecyclerView list = (RecyclerView) view("list_menu");
        // A missing title makes indexOf return -1, and getChildAt(-1) returns null, so the click
        // then throws a NullPointerException.
        list.getChildAt(items().indexOf(title)).performClick();
        idle();
    }

    /** The page the frame's web view loads. */
    private String shownUrl() {
        // Idles first so that a pending load is recorded.
        idle();
        return shadowOf((WebView) view("webview")).getLastLoadedUrl();
    }

    /** The web view tells its client that the page is loaded. */
    private void pageFinished() {
        WebView web = (WebView) view("webview");
        // Robolectric's WebView loads no page, so the client's onPageFinished is called by hand
        // with the last loaded URL; in the agreement test the countdown label appears after this.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idle();
    }

    /** The device turns: the frame's view gets the size with its sides swapped. */
    private void rotate() {
        View root = frames().getCurrentFrame().getRootView();
        // Laying out 400 by 800 first makes the following 800 by 400 a size change, whatever size
        // the view had before.
        root.layout(0, 0, 400, 800);
        root.layout(0, 0, 800, 400);
        idle();
    }
}
