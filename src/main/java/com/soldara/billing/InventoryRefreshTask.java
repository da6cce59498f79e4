/*
 * Runs one inventory query through BillingHelper and posts the outcome to the callback via a
 * Handler, wrapped in a CallbackRunnable.
 */
package com.soldara.billing;

import android.os.Handler;

import java.util.List;

class InventoryRefreshTask implements Runnable {
    final BillingHelper manager;
    final List items;
    final InventoryCallback callback;
    final Handler handler;
    final boolean forceRefresh;

    InventoryRefreshTask(BillingHelper manager, boolean forceRefresh, List items,
                         InventoryCallback callback, Handler handler) {
        this.manager = manager;
        this.forceRefresh = forceRefresh;
        this.items = items;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void run() {
        BillingCache inventory = null;
        // Stays the code-0 success result unless queryInventory throws an InventoryException,
        // whose BillingResult replaces it and leaves inventory null.
        BillingResult result = new BillingResult(0, "Inventory refresh successful.");

        try {
            inventory = manager.queryInventory(forceRefresh, items);
        } catch (InventoryException e) {
            result = e.getError();
        }

        // Signals the helper before the callback is queued, after both success and a caught
        // InventoryException.
        manager.notifyRefreshFinished();

        // Nothing is posted once the helper is disposed.
        if (!manager.disposed && callback != null) {
            handler.post(new CallbackRunnable(this, result, inventory));
        }
    }
}
