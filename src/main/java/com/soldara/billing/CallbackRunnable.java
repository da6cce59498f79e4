/*
 * Delivers a finished inventory refresh: run hands the stored result and inventory to the task's
 * callback on whichever thread executes this runnable.
 */
package com.soldara.billing;

class CallbackRunnable implements Runnable {
    final InventoryRefreshTask task;
    final BillingResult result;
    final BillingCache inventory;

    CallbackRunnable(InventoryRefreshTask task, BillingResult result, BillingCache inventory) {
        this.task = task;
        this.result = result;
        this.inventory = inventory;
    }

    @Override
    public void run() {
        this.task.callback.onInventory(result, inventory);
    }
}
