/*
 * Draws a progress bar for a six-step wizard by setting the width of the inflated progress child
 * to the current step's share of this view's width. onSizeChanged sets that width directly, and
 * setCurrentStep animates to the new width over 200 ms.
 */
package com.soldara.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldara.R;

public class HowToWizardProgressIndicator extends FrameLayout {
  final View progressView;
  private final int stepCount = 6;
  /**
   * Starts at 1, matching the width onSizeChanged sets before any step change, so
   * setCurrentStep(1) does nothing.
   */
  private int currentStep = 1;

  public HowToWizardProgressIndicator(Context context) {
    this(context, null);
  }

  public HowToWizardProgressIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, -1);
  }

  public HowToWizardProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    inflate(context, R.layout.view_welcome_wizard_progress, this);
    progressView = findViewById(R.id.v_progress);
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    ViewGroup.LayoutParams params = progressView.getLayoutParams();
    // The current step's width: a 600 px wide view at step 3 gives 300 px.
    params.width = (w / stepCount) * currentStep;
  }

  public void setCurrentStep(int step) {
    if (step != currentStep) {
      currentStep = step;
      // Starts from the child's current width, so a step change during an earlier animation
      // continues from wherever that animation left it.
      ValueAnimator animator = ValueAnimator.ofInt(progressView.getWidth(), (getWidth() / stepCount) * currentStep);
      animator.addUpdateListener(new ProgressFillUpdater(progressView));
      animator.setDuration(200);
      animator.start();
    }
  }
}
