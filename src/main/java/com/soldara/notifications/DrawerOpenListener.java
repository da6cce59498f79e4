/*
 * Mirrors the drawer open animation into the overlay's shared flags; the end handler uses
 * animationCancelled, set when a touch cancels the slide, to either keep the partial offset or
 * mark the drawer fully open.
 */
package com.soldara.notifications;

import android.animation.Animator;

class DrawerOpenListener implements Animator.AnimatorListener {
    private final SlothOverlay owner;

    DrawerOpenListener(SlothOverlay owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.opening = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (owner.animationCancelled) {
            owner.drawerOffset = (int) (owner.drawerWidth - owner.slideoutContainer.getTranslationX());
        } else {
            // A completed open leaves the offset at drawerWidth, the fully open state.
            owner.showDrawer();
            owner.drawerOffset = owner.drawerWidth;
        }
        owner.opening = false;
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
