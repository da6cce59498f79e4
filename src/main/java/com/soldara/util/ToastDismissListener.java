package com.soldara.util;

import android.animation.Animator;
import android.view.View;

/**
 * On fade-out completion, hides the toast and removes it from the WindowManager.
 */
class ToastDismissListener implements Animator.AnimatorListener {
	final ToastFadeInListener owner;

	ToastDismissListener(ToastFadeInListener owner) {this.owner = owner;}

	@Override
	public void onAnimationStart(Animator animation) {
		// Do nothing
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The view is removed only if it is still attached, so removeView never gets a detached
		// view.
		if (ToastHelper.toastView.getParent() != null) {
			ToastHelper.toastView.setVisibility(View.GONE);
			ToastHelper.windowManager.removeView(ToastHelper.toastView);
		}
		// Cleared even when nothing was removed, so the next showToast is accepted.
		ToastHelper.isShowing = false;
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
