/*
 * Stand-in for Google Play's in-app billing service (IInAppBillingService, version 3, bound from
 * the Play Store app), which can't be had here. It answers as Play answers for an account that has
 * bought nothing: billing is supported, the account owns only what was added to it, no product
 * details are known (the app's product list lives in the Play Console), and a purchase can't be
 * started: getBuyIntent answers BILLING_UNAVAILABLE (3), as there is no Play Store to pay in.
 * Nothing in the app adds a purchase; only a test's own call to addPurchaseForTest does.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** The items the account owns: purchase data (JSON) by product id, per app package. */
    private static final Map<String, Map<String, String>> owned =
            new HashMap<String, Map<String, String>>();
    private static int orderCount = 0;

    /**
     * Only one-time products ("inapp") are sold here.
     */
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? BILLING_RESPONSE_RESULT_OK
                : BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * The purchase data of the items of the given type the account owns for the package, under
     * INAPP_PURCHASE_DATA_LIST.
     */
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        // Only INAPP_PURCHASE_DATA_LIST is filled, and the continuation token is ignored, so
        // everything comes at once; Play's answer also carries INAPP_PURCHASE_ITEM_LIST and
        // INAPP_DATA_SIGNATURE_LIST, plus INAPP_CONTINUATION_TOKEN when more items follow.
        ArrayList<String> data = new ArrayList<String>();
        if ("inapp".equals(type)) {
            synchronized (owned) {
                Map<String, String> items = owned.get(packageName);
                if (items != null)
                    data.addAll(items.values());
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return bundle;
    }

    /**
     * Details of the products named under ITEM_ID_LIST, under DETAILS_LIST. The product list of
     * the Play Console can't be had, so no product is known and the list is empty.
     */
    public Bundle getSkuDetails(int apiVersion, String packageName, String type,
            Bundle skusBundle) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return bundle;
    }

    /**
     * Play would answer with the intent of its payment screen under BUY_INTENT. There is no Play
     * Store to pay in here, so the answer is always BILLING_UNAVAILABLE.
     */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return bundle;
    }

    /**
     * For tests only: records that the account owns the one-time product sku of the package, in
     * the given purchase state (0 purchased, 1 cancelled, 2 refunded). Replaces an earlier entry.
     */
    public static void addPurchaseForTest(String packageName, String sku, int purchaseState) {
        synchronized (owned) {
            JSONObject data = new JSONObject();
            try {
                // Play's purchase data also holds a purchaseToken and the developerPayload, which
                // this stub leaves out.
                data.put("orderId", "test." + (++orderCount));
                data.put("packageName", packageName);
                data.put("productId", sku);
                data.put("purchaseTime", System.currentTimeMillis());
                data.put("purchaseState", purchaseState);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            Map<String, String> items = owned.get(packageName);
            if (items == null) {
                items = new LinkedHashMap<String, String>();
                owned.put(packageName, items);
            }
            items.put(sku, data.toString());
        }
    }

    /**
     * For tests only: the account owns nothing again.
     */
    public static void clearPurchasesForTest() {
        synchronized (owned) {
            owned.clear();
        }
    }
}
