/*
 * Receives an inventory refresh outcome; inventory is null when the refresh failed.
 */
package com.soldara.billing;

public interface InventoryCallback {
    void onInventory(BillingResult result, BillingCache inventory);
}
