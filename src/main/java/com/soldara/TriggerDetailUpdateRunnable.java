/*
 * Runnable that removes the trigger detail screen's snackbar through the activity, but only when
 * one is present.
 */
package com.soldara;

class TriggerDetailUpdateRunnable implements Runnable {

    final TriggerDetailActivity activity;

    TriggerDetailUpdateRunnable(TriggerDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.snackbarView != null) {
            // remove the existing snackbar
            activity.removeSnackbar();
        }
    }
}
