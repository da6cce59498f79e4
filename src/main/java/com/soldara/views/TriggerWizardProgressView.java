/*
 * Wizard progress bar with a fill view and a centre spacer, both sized as fractions of a width
 * split into stepCount equal parts. updateProgressWidths sets the widths directly from a given
 * total. setCurrentStep animates the fill to its new share of the measured width, and setStepCount
 * animates the spacer between zero and one third. setProgress only stores the two counts; the
 * widths change on the next of those calls.
 */
package com.soldara.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.soldara.R;

public class TriggerWizardProgressView extends LinearLayout {
    int stepCount = 3;
    int currentStep = 1;

    final View progressView;
    final View centerSpacerView;

    private final float spacingWidth;

    public TriggerWizardProgressView(Context context) {
        this(context, null);
    }

    public TriggerWizardProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TriggerWizardProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_wizard_progress, this);

        progressView = findViewById(R.id.v_progress);
        centerSpacerView = findViewById(R.id.v_center_spacer);

        spacingWidth = getResources().getDimension(R.dimen.wizard_spacing_width);
    }

    public void updateProgressWidths(int sw) {
        // Integer arithmetic: with sw = 1080, three steps and step 2, 1080 / 3 = 360 and × 2 = 720
        // px. The spacer gets 360 px with three steps and 0 with two.
        progressView.getLayoutParams().width = sw/stepCount*currentStep;
        int spaceWidth = stepCount == 3 ? sw/stepCount : 0;
        centerSpacerView.getLayoutParams().width = spaceWidth;
    }

    public void setProgress(int stepCount, int currentStep) {
        this.stepCount = stepCount;
        this.currentStep = currentStep;
    }

    public void setCurrentStep(int currentStep) {
        if (currentStep != this.currentStep) {
            this.currentStep = currentStep;
            int targetWidth = getWidth() / stepCount * this.currentStep;
            // Animates from the fill's current measured width, so the view must already be laid
            // out. ProgressFillUpdater is called on each animation frame.
            ValueAnimator animator = ValueAnimator.ofInt(progressView.getWidth(), targetWidth);
            animator.addUpdateListener(new ProgressFillUpdater(progressView));
            animator.setDuration(200);
            animator.start();
        }
    }

    public void setStepCount(int steps) {
        // Only 2 or 3 steps are allowed. Any other stepCount throws, whatever the argument.
        if(stepCount != 2 && stepCount != 3)
            throw new IllegalArgumentException("Invalid StepCount");

        if (steps != stepCount) {
            // Switches between two and three steps
            stepCount = stepCount == 2 ? 3 : 2;
            int targetWidth = stepCount == 2 ? 0 : getWidth() / 3;
            ValueAnimator animator = ValueAnimator.ofInt(centerSpacerView.getWidth(), targetWidth);
            animator.addUpdateListener(new ProgressSplitUpdater(this));
            animator.setDuration(200);
            animator.start();
        }
    }
}
