/*
 * Removes the drawer window when the short fade started by collapseDrawer ends; Android also calls
 * onAnimationEnd after a cancel, so the window is removed either way.
 */
package com.soldara.notifications;

import android.animation.Animator;

class RemoveViewListener implements Animator.AnimatorListener {
    private final SlothOverlay owner;

    RemoveViewListener(SlothOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.removeDrawer();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
