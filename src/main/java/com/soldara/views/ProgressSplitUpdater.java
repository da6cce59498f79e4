/*
 * Drives TriggerWizardProgressView's center spacer to each animated Integer width and resizes its
 * progress bar to match. The view's width is split into three parts when stepCount is 2, otherwise
 * into two; in the second case, width 300, currentStep 1 and spacer 20 give 300/2*1 - 20/2 = 140
 * pixels.
 */
package com.soldara.views;

import android.animation.ValueAnimator;

class ProgressSplitUpdater implements ValueAnimator.AnimatorUpdateListener {
	final TriggerWizardProgressView progressView;
	
	ProgressSplitUpdater(TriggerWizardProgressView progressView) {
		this.progressView = progressView;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		int spacerWidth = (Integer) animation.getAnimatedValue();
		
		int totalSpacers = progressView.stepCount == 2 ? 3 : 2;
		
		int progressWidth;

		progressView.centerSpacerView.getLayoutParams().width = spacerWidth;
		progressView.centerSpacerView.requestLayout();
		
		if (progressView.stepCount == 2) {
			int centerStart = progressView.getWidth()/totalSpacers*progressView.currentStep;
			int availableWidth = progressView.getWidth()/totalSpacers*progressView.currentStep - spacerWidth;

			progressWidth = centerStart + availableWidth/2;
		}
		else
			progressWidth = progressView.getWidth()/totalSpacers*progressView.currentStep - spacerWidth/2;
		
		progressView.progressView.getLayoutParams().width = progressWidth;
		progressView.progressView.requestLayout();
	}
}
