/*
 * Runnable posted with a delay so the overlay window size is recomputed later.
 */
package com.soldara.notifications;

class LayoutRefreshTask implements Runnable {
    private final SlothOverlay owner;

    LayoutRefreshTask(SlothOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.updateSize();
    }
}
