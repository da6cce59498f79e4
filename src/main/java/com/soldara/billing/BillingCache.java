/*
 * Keeps in-memory maps of SKU details and purchases, each keyed by product id, so callers can look
 * up one SKU or filter purchases by type without another query. Adding an entry whose product id
 * is already present replaces the earlier entry.
 */
package com.soldara.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingCache {
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    BillingCache() {
    }

    public SkuDetails getSkuDetails(String sku){
        return skuDetailsMap.get(sku);
    }
    public Purchase getPurchase(String sku){
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku){
        return purchaseMap.containsKey(sku);
    }

    /**
     * Walks every cached purchase and keeps the product ids whose type equals the given string;
     * the result follows HashMap iteration order, not insertion order, and is empty when nothing
     * matches.
     */
    List<String> getPurchaseIdsOfType(String type){
        List<String> results = new ArrayList<String>();
        for(Purchase purchase: purchaseMap.values()){
            if(purchase.getType().equals(type)){
                results.add(purchase.getProductId());
            }
        }
        return results;
    }

    void addSkuDetails(SkuDetails skd){
        skuDetailsMap.put(skd.getProductId(), skd);
    }

    void addPurchase(Purchase purchase){
        purchaseMap.put(purchase.getProductId(), purchase);
    }


}
