/*
 * Receives the BillingResult passed when an error is reported.
 */
package com.soldara.billing;

public interface ErrorCallback {
    void onError(BillingResult result);
}
