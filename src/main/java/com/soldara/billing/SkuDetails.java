/*
 * Parses one SKU details JSON string at construction into plain string fields, keeping the raw
 * text for toString and the billing type passed in beside it.
 */
package com.soldara.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper around the org.json.JSONObject for holding parsed properties of a Sku.
 */
public class SkuDetails {

    String productId;
    String type;
    String price;
    String title;
    String description;
    String json;
    String billingType;

    public SkuDetails(String billingType, String jsonSkuDetails) throws JSONException {
        this.billingType = billingType;
        this.json = jsonSkuDetails;
        // Malformed JSON throws JSONException here; a missing key does not, because optString
        // returns an empty string for it.
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }
    public String getProductId(){
        return this.productId;
    }

    public String getTitle(){
        return this.title;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
