/*
 * Reads the laid-out probe window's screen Y and removes the probe. It fades the handle only when
 * the top-of-screen state changed, and it clears layoutPending so scheduleProbe can post the next
 * probe.
 */
package com.soldara.notifications;

import android.view.View;
import android.view.ViewTreeObserver;

class ProbeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final OverlayProbeTask probeTask;
    private final View probeView;

    ProbeLayoutListener(OverlayProbeTask probeTask, View probeView) {
        this.probeTask = probeTask;
        this.probeView = probeView;
    }

    @Override
    public void onGlobalLayout() {
        final int[] outLoc = new int[2];
        probeView.getLocationOnScreen(outLoc);

        probeTask.owner.windowManager.removeView(probeView);

        // A Y of 0 means the window reached the very top edge.
        boolean isTopOfScreen = outLoc[1] == 0;
        if (probeTask.owner.topOfScreen != isTopOfScreen) {
            probeTask.owner.animateHandle(isTopOfScreen);
            probeTask.owner.topOfScreen = isTopOfScreen;
        }

        probeTask.owner.layoutPending = false;
    }
}
