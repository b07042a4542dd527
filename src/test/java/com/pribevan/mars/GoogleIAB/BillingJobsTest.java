/*
 * Tests Google in-app billing through GooglePlatform, with InAppBillingServiceStandIn bound as the
 * Play Store billing service and the account server taking the game's requests. Setup registers
 * the SKU gold100 in the store and as server product 101, makes an RSA key pair whose public half
 * the server also holds, and logs in a fresh player. Each test inits billing, often buys through
 * buy(), which walks the proxy activity and the store's purchase screen, then checks the game's
 * type-2 messages and the "action" of the server's last command-67 request. hold() arranges a
 * signed purchase; owned() reads what the store still holds, so an empty list means consumed.
 */
package com.pribevan.mars.GoogleIAB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.android.vending.billing.PurchaseScreenStandIn;
import com.pribevan.mars.MarsTestBase;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.net.AgentManager;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

/** Google in-app billing jobs, against the billing-service stand-in (unpaid unless a test holds a purchase). */
public class BillingJobsTest extends MarsTestBase {
    /**
     * The same object the binding hands out, so tests can arrange purchases on it and read what is
     * owned.
     */
    private InAppBillingServiceStandIn store;
    /**
     * Signs held purchases; its public half is both passed to InitGoogleIAB and set on the server.
     */
    private KeyPair key;
    private String publicKey;
    private String playerId;

    @Before
    public void loggedInWithStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        store = new InAppBillingServiceStandIn(app);
        // Binding the billing BIND action in the com.android.vending package now yields store.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
        // DoPurchase calls later pass "gold100" and "101", which these two entries tie together.
        store.addSku("gold100", "$0.99", "USD");
        server.addProduct(101, "gold100");
        key = newKey();
        // NO_WRAP keeps the key on one line, so it is compared whole with the request's
        // googleRSAKey.
        publicKey = Base64.encodeToString(key.getPublic().getEncoded(), Base64.NO_WRAP);
        server.setGoogleRsaKey(publicKey);
        LoginMgr.Instance().ClearOldMarsInfo(); // a new install: the one-click login makes a new player
        loginAsNewPlayer();
        // Read after login, so lastOrder reads this player's orders.
        playerId = LoginMgr.Instance().GetPlayerID();
    }

    @Test
    public void initChecksTheKeyWithTheServer() throws Exception {
        GooglePlatform.InitGoogleIAB(publicKey);
        // The game's message type 2, code 1, parameter 1; after it the plugin reports billing
        // ready.
        await("2@@@1@@@1");
        JSONObject request = server.lastRequest(67);
        // The key check is the action-6 request of command 67.
        assertEquals(6, request.getInt("action"));
        assertEquals(publicKey, request.getString("googleRSAKey"));
        assertTrue(GoogleIABPlugin.getInstance().isBillingReady());
    }

    @Test
    public void keyMismatchBlocksPurchases() throws Exception {
        // The server now holds another key than the one InitGoogleIAB gets, so the game receives
        // code 7 then code 1, both with parameter 0.
        server.setGoogleRsaKey(Base64.encodeToString(newKey().getPublic().getEncoded(), Base64.NO_WRAP));
        GooglePlatform.InitGoogleIAB(publicKey);
        await("2@@@7@@@0");
        await("2@@@1@@@0");
        GooglePlatform.DoPurchase("gold100", "101", "s1", "c1", "Hero");
        // With the key refused, DoPurchase sends no order: the last command-67 request is still
        // the key check and the player has no orders.
        assertEquals(6, server.lastRequest(67).getInt("action"));
        assertEquals(0, server.orders(playerId).length());
    }

    @Test
    public void unpaidPurchaseIsCancelled() throws Exception {
        GooglePlatform.InitGoogleIAB(publicKey);
        await("2@@@1@@@1");
        // Nothing is held, so the store's screen ends unpaid and the game gets code 3 with -1005.
        buy(true);
        await("2@@@3@@@-1005");
        JSONObject order = server.lastRequest(67);
        // The order is action 1 and carries the item id, server, character and SKU (as
        // extraInformation) from DoPurchase.
        assertEquals(1, order.getInt("action"));
        assertEquals(101, order.getInt("itemId"));
        assertEquals("s1", order.getString("serverID"));
        assertEquals("c1", order.getString("characterID"));
        assertEquals("Hero", order.getString("characterName"));
        assertEquals("gold100", order.getString("extraInformation"));
        assertFalse(lastOrder().getBoolean("verified"));
    }

    @Test
    public void signedPurchaseIsVerifiedAndConsumed() throws Exception {
        GooglePlatform.InitGoogleIAB(publicKey);
        await("2@@@1@@@1");
        // Signed with the key the game was given, so the signature check passes.
        String purchase = hold("gold100", key);
        buy(true);
        await("2@@@10@@@1");
        await("2@@@2@@@1");
        JSONObject verify = server.lastRequest(67);
        assertEquals(2, verify.getInt("action"));
        // The verify (action 2) sends the purchase JSON exactly as it was signed.
        assertEquals(purchase, verify.getString("originalJson"));
        assertTrue(lastOrder().getBoolean("verified"));
        // An empty store list shows the purchase was consumed after the server verified it.
        assertTrue(owned().isEmpty());
    }

    @Test
    public void purchaseWithABadSignatureIsRefused() throws Exception {
        GooglePlatform.InitGoogleIAB(publicKey);
        await("2@@@1@@@1");
        // A freshly made key the game does not know signs this one, so the check fails on the
        // device: code 4 with -1003.
        hold("gold100", newKey());
        buy(true);
        await("2@@@4@@@-1003");
        assertEquals(1, server.lastRequest(67).getInt("action")); // never sent to the server's verify
        assertFalse(lastOrder().getBoolean("verified"));
    }

    @Test
    public void purchaseTheServerRefusesIsRetriedThreeTimes() throws Exception {
        GooglePlatform.InitGoogleIAB(publicKey);
        await("2@@@1@@@1");
        hold("gold999", key); // paid for a product the server has no order of
        // Clears the record so the count below covers only this purchase.
        server.clearReceived();
        buy(true);
        // One 67013 message for each of the three verify tries.
        for (int i = 0; i < 3; i++) await("2@@@9@@@67013");
        // Waits a little more so a fourth try, if any, would be counted; the purchase stays owned.
        settle(500);
        int verifies = 0;
        for (JSONObject r : server.received())
            if (r.getInt("cmd") == 67 && r.getJSONObject("request").getInt("action") == 2) verifies++;
        assertEquals(3, verifies);
        assertEquals(1, owned().size());
        assertTrue(logged("try to verify fail"));
    }

    @Test
    public void recheckRestoresAnUnfinishedPurchase() throws Exception {
        GooglePlatform.InitGoogleIAB(publicKey);
        await("2@@@1@@@1");
        hold("gold100", key);
        buy(false); // paid, but the result never came back
        await("2@@@3@@@-1005");
        // Recheck finds the purchase the store still holds and verifies and consumes it.
        GooglePlatform.RecheckProductList();
        await("2@@@10@@@1");
        await("2@@@2@@@1");
        assertTrue(lastOrder().getBoolean("verified"));
        assertTrue(owned().isEmpty());
    }

    @Test
    public void orderListCountsThePaidOrders() throws Exception {
        GooglePlatform.InitGoogleIAB(publicKey);
        await("2@@@1@@@1");
        hold("gold100", key);
        buy(true);
        await("2@@@2@@@1");
        // The order list request goes out as action 5.
        GooglePlatform.RequestUJOrderList("", "", "");
        await("2@@@10@@@1");
        assertEquals(5, server.lastRequest(67).getInt("action"));
    }

    @Test
    public void pricesOfTheUnfinishedOrdersSkus() throws Exception {
        GooglePlatform.InitGoogleIAB(publicKey);
        await("2@@@1@@@1");
        buy(true);
        await("2@@@3@@@-1005");
        // Dropping the plugin makes the next InitGoogleIAB run as in a newly started game.
        newGameSession(); // the next start of the game: the server lists the unfinished order's SKU
        GooglePlatform.InitGoogleIAB(publicKey);
        await("2@@@1@@@1");
        // Prices load in the background; polls up to 250 times, 20 ms apart, until gold100 stops
        // reading "-1".
        for (int i = 0; i < 250 && GooglePlatform.GetSkuPrice("gold100").equals("-1"); i++) settle(20);
        assertEquals("$0.99", GooglePlatform.GetSkuPrice("gold100"));
        assertEquals("USD", GooglePlatform.GetSkuCurrency("gold100"));
        assertEquals("$0.99", GooglePlatform.GetSkuFormatPrice("gold100"));
        // An SKU never listed reads "-1" for price, currency and formatted price alike.
        assertEquals("-1", GooglePlatform.GetSkuPrice("gold200"));
        assertEquals("-1", GooglePlatform.GetSkuCurrency("gold200"));
        assertEquals("-1", GooglePlatform.GetSkuFormatPrice("gold200"));
    }

    @Test
    public void consumeAllForTestConsumesThePurchaseBeingVerified() throws Exception {
        GooglePlatform.InitGoogleIAB(publicKey);
        await("2@@@1@@@1");
        hold("gold100", key);
        buy(true); // its server verify is on its way
        // Called while the verify is still pending, so the consume has to reach the held purchase
        // first.
        GooglePlatform.ConsumeAllForTest();
        for (int i = 0; i < 250 && !owned().isEmpty(); i++) settle(20);
        assertTrue(owned().isEmpty());
        settle(200);
        // The log lists each SKU with its result.
        assertTrue(logged("consume all result:{\"gold100\":\"consume success\"}"));
    }

    @Test
    public void verifiedOrderTakesTheWaitAway() throws Exception {
        // The server's next reply to command 111 has orderListCount set to "1".
        server.changeNextReply(111, "orderListCount", "1");
        AgentManager.getInstance().sendCommand(NetworkDefine.AgentType.MarsAgent, 42, new String[]{"signature", "{}"});
        // Polls up to 500 times, 20 ms apart, until command 111 has been asked and the latest
        // dialog is hidden.
        for (int i = 0; i < 500 && (server.lastRequest(111) == null || ShadowDialog.getLatestDialog().isShowing()); i++) settle(20);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * DoPurchase up to the end of the store's buy screen; its result goes back to the purchase proxy, or if
     * resultArrives is false the proxy gets "cancelled" without data instead.
     */
    private void buy(boolean resultArrives) {
        GooglePlatform.DoPurchase("gold100", "101", "s1", "c1", "Hero");
        // DoPurchase starts GoogleIABProxyActivity from the game's activity; its intent builds the
        // proxy.
        Intent proxyIntent = nextStarted(shadowOf(activity));
        Activity proxy = Robolectric.buildActivity(GoogleIABProxyActivity.class, proxyIntent).setup().get();
        // The proxy starts the store's buy screen through the application, so the intent is read
        // there.
        Intent buyIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(PurchaseScreenStandIn.class, buyIntent).setup().get());
        // Feeding the screen's own result code and data back to the proxy acts out the store
        // returning.
        if (resultArrives) shadowOf(proxy).receiveResult(buyIntent, screen.getResultCode(), screen.getResultIntent());
        else shadowOf(proxy).receiveResult(buyIntent, Activity.RESULT_CANCELED, null);
    }

    /** Makes the store's next buy of gold100 succeed with a purchase of productId signed by signer; returns its data. */
    private String hold(String productId, KeyPair signer) throws Exception {
        // Purchase JSON with purchaseState 0 and fields derived from productId, e.g. orderId
        // "GPA.1234-gold100" and purchaseToken "token-gold100".
        String data = new JSONObject().put("orderId", "GPA.1234-" + productId).put("packageName", activity.getPackageName())
                .put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("purchaseToken", "token-" + productId).toString();
        // SHA1withRSA over the UTF-8 bytes of exactly that string; the signature goes base64
        // without line breaks.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        // Always held under gold100, the SKU buy() buys, whatever productId the data names; this
        // is how gold999 gets paid.
        store.holdPurchase("gold100", data, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        return data;
    }

    private List<String> owned() {
        // Billing API version 3, type "inapp", no continuation token; returns the held purchases'
        // JSON strings.
        return store.getPurchases(3, activity.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    }

    private JSONObject lastOrder() throws Exception {
        JSONArray orders = server.orders(playerId);
        // The newest order is last; a player without orders makes this throw.
        return orders.getJSONObject(orders.length() - 1);
    }

    private static boolean logged(String text) {
        // A substring match over every log entry made so far.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.msg.contains(text)) return true;
        return false;
    }

    private Intent nextStarted(ShadowActivity from) {
        // Polls up to 500 times, 20 ms apart.
        for (int i = 0; i < 500; i++) {
            settle(20);
            Intent intent = from.getNextStartedActivity();
            if (intent != null) return intent;
        }
        throw new AssertionError("no activity started");
    }

    /** A new session of the game: the billing plugin as a newly started game has it. */
    private static void newGameSession() throws Exception {
        // Drops both singletons, so the next use makes them anew.
        forget(GoogleIABPlugin.class, WaitProgress.class);
    }

    private static KeyPair newKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 2048-bit RSA keys.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }
}
