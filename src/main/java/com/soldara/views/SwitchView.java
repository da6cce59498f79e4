/*
 * A two-state switch made of three inflated parts: a circle that slides between x 0 and
 * activePosition, a line, and an inner circle that shrinks to nothing when on and grows back when
 * off. setToggleStatus places the parts instantly and marks the view initialized. animateToggle
 * animates the same change, or falls back to setToggleStatus if the view was never initialized.
 * The activated state of all three parts follows toggleStatus: it is set at once when jumping, and
 * only after the inner-circle animation ends when animating.
 */
package com.soldara.views;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.soldara.R;

public class SwitchView extends FrameLayout implements Animator.AnimatorListener {
    private boolean toggleStatus = false;
    private boolean initialized = false;
    private final View circleView;
    private final View lineView;
    private final View innerCircleView;
    /**
     * Horizontal translation in pixels of the circle when the switch is on, read from a dimension
     * resource.
     */
    private final int activePosition;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_switch, this);

        // Must be read after inflating, because setToggleStatus and animateToggle both use it as
        // the on position.
        activePosition = (int) getResources().getDimension(R.dimen.switch_circle_active_position);
        circleView = findViewById(R.id.fl_circle);
        lineView = findViewById(R.id.v_line);
        innerCircleView = findViewById(R.id.v_inner_circle);
    }

    public boolean getToggleStatus() {
        return toggleStatus;
    }

    public void setToggleStatus(boolean isOn) {
        this.toggleStatus = isOn;
        initialized = true;

        if(isOn) {
            circleView.setTranslationX(activePosition);
            innerCircleView.setScaleX(0);
            innerCircleView.setScaleY(0);
        }
        else {
            circleView.setTranslationX(0);
            innerCircleView.setScaleX(1);
            innerCircleView.setScaleY(1);
        }

        updateActivatedState();
    }

    private void updateActivatedState() {
        circleView.setActivated(toggleStatus);
        lineView.setActivated(toggleStatus);
        innerCircleView.setActivated(toggleStatus);
    }

    public void animateToggle(boolean isOn) {
        if(!initialized)
            setToggleStatus(isOn);
        else {
            if(isOn) {
                circleView.animate().translationX(activePosition).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
                // The listener attached to the inner circle's animator is what calls
                // updateActivatedState when the animation ends.
                innerCircleView.animate().scaleX(0).scaleY(0).setDuration(200).setListener(this).start();
            }
            else {
                circleView.animate().translationX(0).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
                innerCircleView.animate().scaleX(1).scaleY(1).setListener(this).setDuration(200).start();
            }

            // toggleStatus changes immediately, so getToggleStatus reports the new value while the
            // animation is still running; the activated state catches up in onAnimationEnd.
            this.toggleStatus = isOn;
        }
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        updateActivatedState();
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
