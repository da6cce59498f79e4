package com.soldara.views;

import android.animation.ValueAnimator;

class ProgressFillUpdater implements ValueAnimator.AnimatorUpdateListener {
	final TriggerWizardProgressView progressView;
	
	ProgressFillUpdater(TriggerWizardProgressView progressView) {
		this.progressView = progressView;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// The animated value is a pixel width, and requestLayout makes the new width take effect.
		progressView.progressView.getLayoutParams().width = (Integer) animation.getAnimatedValue();
		progressView.progressView.requestLayout();
	}
}
