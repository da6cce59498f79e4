/*
 * Runs shortly after the overlay moves or rotates. It adds an empty window pinned to the top-right
 * corner at y 0 and hands it to ProbeLayoutListener, which reads where the system placed that
 * window once it is laid out and then removes it.
 */
package com.soldara.notifications;

import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

class OverlayProbeTask implements Runnable {
    final SlothOverlay owner;

    OverlayProbeTask(SlothOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Temporary window at the top edge; its screen position tells whether the status bar is shown
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;

        View check = new View(owner.getContext());
        owner.windowManager.addView(check, layoutParams);

        final ViewTreeObserver observer = check.getViewTreeObserver();
        // The window's position is only valid after layout, so it is read in the global layout
        // callback rather than here.
        observer.addOnGlobalLayoutListener(new ProbeLayoutListener(this, check));
    }
}
