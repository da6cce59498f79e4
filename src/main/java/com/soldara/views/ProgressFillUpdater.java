/*
 * Animator listener that sets a view's width to each animated Integer value and asks for a new
 * layout.
 */
package com.soldara.views;

import android.animation.ValueAnimator;
import android.view.View;

class ProgressFillUpdater implements ValueAnimator.AnimatorUpdateListener {
	final View progressView;
	
	ProgressFillUpdater(View progressView) {
		this.progressView = progressView;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		progressView.getLayoutParams().width = (Integer) animation.getAnimatedValue();
		progressView.requestLayout();
	}
}
