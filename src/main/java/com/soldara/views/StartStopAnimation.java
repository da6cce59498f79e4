/*
 * Animation that moves the view's progress linearly from previousProgress toward targetProgress by
 * the interpolated time, then invalidates the view so it redraws at that progress.
 */
package com.soldara.views;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class StartStopAnimation extends Animation {
	final StartStopTransformView view;
	
	StartStopAnimation(StartStopTransformView view) {
		this.view = view;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		this.view.progress = this.view.previousProgress + (this.view.targetProgress - this.view.previousProgress) * interpolatedTime;
		
		this.view.invalidate();
	}
}
