/*
 * Holds one purchase parsed from the service's purchase JSON. orderId, productId and purchaseToken
 * are read with optString, so a missing field becomes an empty string, while invalid JSON makes
 * the constructor throw JSONException. The raw JSON and its signature are kept as received,
 * because the signature matches only those exact bytes.
 */
package com.pribevan.mars.GoogleIAB.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    String itemType;
    String orderId;
    String sku;
    String token;
    String originalJson;
    String signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(originalJson);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
        this.signature = signature;
    }

    public String getItemType() { return itemType; }
    public String getOrderId() { return orderId; }
    public String getSku() { return sku; }
    public String getToken() { return token; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
}
