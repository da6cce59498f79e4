/*
 * After the handle fades out, adds FLAG_NOT_TOUCHABLE to the overlay window, so touches on the
 * invisible handle pass through to the window beneath it until a fade-in restores touch.
 */
package com.soldara.notifications;

import android.animation.Animator;
import android.view.WindowManager;

class HandleFadeOutListener implements Animator.AnimatorListener {
    private final SlothOverlay owner;

    HandleFadeOutListener(SlothOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.overlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Changed params only apply once they are sent to the window manager.
        owner.windowManager.updateViewLayout(owner, owner.overlayLayoutParams);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
