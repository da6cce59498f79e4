/*
 * Mirrors the drawer close animation into the overlay's shared flags; Android calls onAnimationEnd
 * after a cancel too, so the end handler uses animationCancelled to either keep the partial offset
 * or finish collapsing.
 */
package com.soldara.notifications;

import android.animation.Animator;

class DrawerCloseListener implements Animator.AnimatorListener {
    private final SlothOverlay owner;

    DrawerCloseListener(SlothOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.closing = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (owner.animationCancelled) {
            // Width 300 and translationX 200 give offset 100.
            owner.drawerOffset = (int) (owner.drawerWidth - owner.slideoutContainer.getTranslationX());
        } else {
            owner.collapseDrawer();
            owner.drawerOffset = 0;
        }
        owner.closing = false;
        owner.animationCancelled = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        owner.animationCancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
