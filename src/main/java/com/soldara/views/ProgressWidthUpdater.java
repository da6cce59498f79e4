package com.soldara.views;

import android.animation.ValueAnimator;

/**
 * Animates the width of a HowToWizardProgressIndicator's progress bar, like ProgressFillUpdater
 * does for TriggerWizardProgressView.
 */
class ProgressWidthUpdater implements ValueAnimator.AnimatorUpdateListener {
	final HowToWizardProgressIndicator indicator;
	
	ProgressWidthUpdater(HowToWizardProgressIndicator indicator) {
		this.indicator = indicator;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The animated value is a pixel width, and requestLayout makes the new width take effect.
		indicator.progressView.getLayoutParams().width = (Integer) animation.getAnimatedValue();
		indicator.progressView.requestLayout();
	}
}
