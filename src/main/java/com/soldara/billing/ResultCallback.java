/*
 * Receives a BillingResult together with the Purchase it concerns.
 */
package com.soldara.billing;

public interface ResultCallback {
    void onResult(BillingResult result, Purchase purchase);
}
