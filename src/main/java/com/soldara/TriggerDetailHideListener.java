package com.soldara;

import android.animation.Animator;
import android.view.View;

// animation listener for hide animations on the trigger detail screen
class TriggerDetailHideListener implements Animator.AnimatorListener {

    final TriggerDetailActivity activity;

    TriggerDetailHideListener(TriggerDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // Marks the activity as busy until the hide animation finishes.
        activity.animating = true;
    }


    @Override
    public void onAnimationEnd(Animator animation) {
        // bring the button back if there are unsaved changes, hide it otherwise
        if (activity.hasUnsavedChanges) {
            activity.animateFabIn(300);
        }
        else {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so nothing
            // shifts.
            activity.fabOk.setVisibility(View.INVISIBLE);
        }
        // Reset last, after the button's final state is decided.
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
