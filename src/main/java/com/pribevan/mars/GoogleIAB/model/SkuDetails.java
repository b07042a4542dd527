/*
 * Parses one product listing from JSON and keeps the raw text for toString, along with the item
 * type the caller gives. optString turns absent fields into empty strings, so only malformed JSON
 * throws.
 */
package com.pribevan.mars.GoogleIAB.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String productId;
    String type;
    String price;
    String title;
    String description;
    String json;
    String itemType;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId(){return productId; }
    public String getPrice() { return price; }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
