/*
 * Once the handle has faded back in, makes the overlay window touchable again by replacing its
 * flags with only FLAG_NOT_FOCUSABLE, which drops the FLAG_NOT_TOUCHABLE set after a fade-out.
 */
package com.soldara.notifications;

import android.animation.Animator;
import android.view.WindowManager;

class HandleFadeInListener implements Animator.AnimatorListener {
    private final SlothOverlay owner;

    HandleFadeInListener(SlothOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.overlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The flag change only takes effect once it is sent to the window manager.
        owner.windowManager.updateViewLayout(owner, owner.overlayLayoutParams);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
