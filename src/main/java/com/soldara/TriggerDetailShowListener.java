package com.soldara;

import android.animation.Animator;

// animation listener for show animations on the trigger detail screen
class TriggerDetailShowListener implements Animator.AnimatorListener {

    final TriggerDetailActivity activity;

    TriggerDetailShowListener(TriggerDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Set for as long as the show animation runs.
        activity.animating = true;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        // With nothing unsaved there is nothing to confirm, so the OK button leaves once the
        // screen is shown.
        if (!activity.hasUnsavedChanges) activity.animateFabOut();
        // Cleared only after the button animation has been started.
        activity.animating = false;
    }


    @Override
    public void onAnimationCancel(Animator animation) {
        // intentionally left blank
    }


    @Override
    public void onAnimationRepeat(Animator animation) {
        // intentionally left blank
    }
}
