// Stand-in for the Play Store's in-app billing service (the Play Store is not to be had here). It answers as an
// account that has paid for nothing: billing is supported, nothing is owned, SKU details exist only for the SKUs
// registered with addSku, and its buy screen (PurchaseScreenStandIn) ends as "user cancelled". Only a test's own
// holdPurchase call changes that: the next buy of that SKU then returns the purchase data and signature the test
// gave (signed with the test's own key), and getPurchases lists it until it is consumed. It signs nothing itself.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingServiceStandIn extends IInAppBillingService.Stub {
    static final String EXTRA_BUY_ID = "buyId";
    // Buys whose screen has not ended yet: buy id -> the service that started it
    private static final Map<String, InAppBillingServiceStandIn> openBuys = new HashMap<>();
    private static int buyCount = 0;

    private final Context context;
    private final Map<String, String> skuDetails = new LinkedHashMap<>();
    // sku -> {purchase data, signature}
    private final Map<String, String[]> heldPurchases = new HashMap<>();
    private final Map<String, String[]> ownedPurchases = new LinkedHashMap<>();

    public InAppBillingServiceStandIn(Context context) {
        this.context = context;
    }

    /** Registers an in-app SKU that getSkuDetails describes and getBuyIntent sells. */
    public synchronized void addSku(String sku, String price, String priceCurrencyCode) {
        Map<String, String> details = new LinkedHashMap<>();
        details.put("productId", sku);
        details.put("type", "inapp");
        details.put("price", price);
        details.put("price_currency_code", priceCurrencyCode);
        details.put("title", sku);
        details.put("description", "");
        skuDetails.put(sku, new JSONObject(details).toString());
    }

    /** Test hook: the next buy of sku succeeds with this purchase data and signature (made by the test). */
    public synchronized void holdPurchase(String sku, String originalJson, String signature) {
        heldPurchases.put(sku, new String[]{originalJson, signature});
    }

    @Override
    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle reply = new Bundle();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            reply.putInt("RESPONSE_CODE", 5);
            return reply;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            if ("inapp".equals(type) && skuDetails.containsKey(sku)) {
                details.add(skuDetails.get(sku));
            }
        }
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle reply = new Bundle();
        if (!"inapp".equals(type) || !skuDetails.containsKey(sku)) {
            reply.putInt("RESPONSE_CODE", 4);
            return reply;
        }
        if (ownedPurchases.containsKey(sku)) {
            reply.putInt("RESPONSE_CODE", 7);
            return reply;
        }
        int buyNo;
        String buyId;
        synchronized (openBuys) {
            buyNo = ++buyCount;
            buyId = String.valueOf(buyNo);
            openBuys.put(buyId, this);
        }
        Intent screen = new Intent(context, PurchaseScreenStandIn.class);
        screen.putExtra(EXTRA_BUY_ID, buyId);
        screen.putExtra("sku", sku);
        screen.putExtra("developerPayload", developerPayload);
        reply.putInt("RESPONSE_CODE", 0);
        reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, buyNo, screen,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        return reply;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (Map.Entry<String, String[]> e : ownedPurchases.entrySet()) {
                skus.add(e.getKey());
                data.add(e.getValue()[0]);
                signatures.add(e.getValue()[1]);
            }
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", 0);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> e : ownedPurchases.entrySet()) {
            try {
                if (new JSONObject(e.getValue()[0]).optString("purchaseToken").equals(purchaseToken)) {
                    ownedPurchases.remove(e.getKey());
                    return 0;
                }
            } catch (JSONException ex) {
                // not a purchase this token can name
            }
        }
        return 8;
    }

    /** The end of a buy screen: fills data with the outcome and returns the screen's result code. */
    static int finishBuy(Intent screen, Intent data) {
        InAppBillingServiceStandIn service;
        synchronized (openBuys) {
            service = openBuys.remove(screen.getStringExtra(EXTRA_BUY_ID));
        }
        if (service == null) {
            data.putExtra("RESPONSE_CODE", 1);
            return Activity.RESULT_CANCELED;
        }
        return service.completeBuy(screen.getStringExtra("sku"), data);
    }

    private synchronized int completeBuy(String sku, Intent data) {
        String[] purchase = heldPurchases.remove(sku);
        if (purchase == null) {
            data.putExtra("RESPONSE_CODE", 1);
            return Activity.RESULT_CANCELED;
        }
        ownedPurchases.put(sku, purchase);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchase[0]);
        data.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
        return Activity.RESULT_OK;
    }
}
