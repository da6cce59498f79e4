/*
 * Runnable that starts the background service through the trigger list activity whenever it runs.
 */
package com.soldara;

class TriggerListRefreshRunnable implements Runnable {

    final TriggerListActivity activity;

    TriggerListRefreshRunnable(TriggerListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startBackgroundService();
    }
}
