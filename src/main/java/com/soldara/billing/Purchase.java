/*
 * Parses one purchase's JSON data once, at construction, and keeps the raw string next to the two
 * fields read from it.
 */
package com.soldara.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as reported by the billing service, parsed from its JSON purchase data.
 */
public class Purchase {

    String itemType;
    String productId;
    int purchaseState;
    /**
     * The unparsed purchase data, exactly as passed to the constructor.
     */
    String json;

    /**
     * Malformed JSON, or data without a purchase state, throws JSONException.
     */
    Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        // itemType is stored as the caller gives it; it is not read from the JSON.
        this.itemType = itemType;
        this.json = jsonPurchaseInfo;
        JSONObject o = new JSONObject(this.json);
        // optString gives an empty string rather than an exception when productId is absent, so
        // only the purchase state is mandatory.
        this.productId = o.optString("productId");
        this.purchaseState = o.getInt("purchaseState");
    }

    /**
     * The item type, "inapp" for a one-time product.
     */
    public String getType() {
        return this.itemType;
    }

    /**
     * The id of the product bought.
     */
    public String getProductId() {
        return this.productId;
    }

    /**
     * The SKU is the product id.
     */
    public String getSku() {
        return this.productId;
    }

    /**
     * 0 means purchased.
     */
    public int getPurchaseState() {
        return this.purchaseState;
    }
}
