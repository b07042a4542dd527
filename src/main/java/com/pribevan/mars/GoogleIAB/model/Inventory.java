package com.pribevan.mars.GoogleIAB.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    /**
     * Both maps are keyed by SKU, so adding a second entry for a SKU replaces the first.
     */
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public Inventory() { }

    /**
     * Returns the listing details for an in-app product.
     * @param sku The SKU of the item.
     * @return The listing details for the requested SKU, or null if no such
     *     SKU is available.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetailsMap.get(sku);
    }

    /**
     * Returns whether or not there exists a SkuDetails for the given sku.
     */
    public boolean hasSkuDetails(String sku) {
        return skuDetailsMap.containsKey(sku);
    }

    /**
     * @param itemType
     * @return a list of purchased skus for given type
     */
    List<String> getPurchasedSkus(String itemType){
        // Returns a new list, empty when nothing matches; order follows the HashMap and is not
        // stable.
        List<String> list = new ArrayList<String>();
        for (Purchase p : purchaseMap.values()) {
            if (p.getItemType().equals(itemType)) {
                list.add(p.getSku());
            }
        }
        return list;
    }

    /** Returns a list of all purchases. */
    public List<Purchase> getAllPurchases() {
        // A copy: changing the returned list leaves the inventory unchanged.
        return new ArrayList<Purchase>(purchaseMap.values());
    }

    public void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getProductId(), d);
    }

    public void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }
}
