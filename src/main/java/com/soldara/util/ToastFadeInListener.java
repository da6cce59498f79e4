package com.soldara.util;

import android.animation.Animator;

/**
 * On fade-in completion, fades the toast out again after a delay.
 */
final class ToastFadeInListener implements Animator.AnimatorListener {
	@Override
	public void onAnimationStart(Animator animation) {
		// Do nothing
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The toast stays fully visible for 2000 ms, then fades for 500 ms. Together with the
		// fade-in, it shows for about 2.8 s.
		ToastHelper.toastView.animate()
				.alpha(0f)
				.setStartDelay(2000l)
				.setDuration(500l)
				.setListener(new ToastDismissListener(this))
				.start();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		// Do nothing
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		// Do nothing
	}
}
